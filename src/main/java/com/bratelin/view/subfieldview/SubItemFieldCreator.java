/*
 * Builds the read-only view of an item's fields inside a vertical layout. generatorUI adds a top
 * spacer, then walks the field list in order and passes each field to a factory method chosen by
 * its type. Each factory creates the matching AbstractFieldView subclass, marks whether it is the
 * first or last field, and calls show() to append its row. It then records the view by field id.
 * setSpaceId must be called before generatorUI for user fields to receive the space id.
 */
package com.bratelin.view.subfieldview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bratelin.R;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.configuration.TextConfiguration;

import java.util.LinkedHashMap;
import java.util.List;

public class SubItemFieldCreator {

	private Activity mContext;
	private LinearLayout mMainLayout;
	private List<Field> mAppFields;
	private String mItemId;
	private int mSpaceId;// for user field Detail
	/**
	 * Keyed by field id in creation order. A second field with the same id replaces the earlier
	 * view but keeps the earlier position.
	 */
	private LinkedHashMap<Long, AbstractFieldView> mViewFields = new LinkedHashMap<Long, AbstractFieldView>();

	public SubItemFieldCreator(Activity context, LinearLayout linearLayout,
			List<Field> appField, String itemId) {
		mItemId = itemId;
		mContext = context;
		mMainLayout = linearLayout;
		this.mAppFields = appField;
	}

	public void setSpaceId(int spaceId) {
		mSpaceId = spaceId;
	}

	/**
	 * Views are appended to mMainLayout, so calling this twice adds a second copy of every row.
	 */
	public void generatorUI() {
		addTopEmpty();
		for (int i = 0; i < mAppFields.size(); i++) {
			boolean isLastField = false;
			boolean isFirstField = false;
			Field field = mAppFields.get(i);
			Field.Type type = field.getType();

			// A one-field list marks that field as both first and last; an empty list adds only
			// the spacer.
			if (i == mAppFields.size() - 1) {
				isLastField = true;
			}
			if(i == 0){
				isFirstField = true;
			}

			// Field types without a branch here get no view and no map entry.
			if (type == Field.Type.text) {
				addTextView(field, isFirstField, isLastField);
			} else if (type == Field.Type.number) {
				addNumber(field, isFirstField, isLastField);
			} else if (type == Field.Type.date) {
				addDate(field, isFirstField, isLastField);
			} else if (type == Field.Type.calculation) {
				addCaculator(field, isFirstField, isLastField);
			} else if (type == Field.Type.user) {
				addUser(field, isFirstField, isLastField);
			} else if (type == Field.Type.category) {
				addCategory(field, isFirstField, isLastField);
			} else if (type == Field.Type.file) {
				addFile(field, isFirstField, isLastField);
			} else if (type == Field.Type.relation) {
				addRelation(field, isFirstField, isLastField);
			}else if (type == Field.Type.image){
				addImage(field, isFirstField, isLastField);
			}

		}

	}

	public void addTextView(Field field, boolean isFirstField, boolean isLastField) {
		TextConfiguration config = (TextConfiguration) field
				.getConfiguration();
		// Only a configuration type of exactly "rich" gets the HTML view; every other text type
		// uses the plain view.
		if (config.getType().equals("rich")) {
			RichTextFieldViewImpl richTextViewImpl = new RichTextFieldViewImpl(
					mContext, mMainLayout, field, mItemId);
			// The first and last flags are set before show(), which calls setLine() as its last
			// step.
			richTextViewImpl.setIsLastField(isLastField);
			richTextViewImpl.setIsFirst(isFirstField);
			richTextViewImpl.show();
			mViewFields.put(field.getFieldId(),
					richTextViewImpl);
		} else {
			SimpleTextFieldViewImpl textViewImpl = new SimpleTextFieldViewImpl(
					mContext, mMainLayout, field, mItemId);
			textViewImpl.setIsLastField(isLastField);
			textViewImpl.setIsFirst(isFirstField);
			textViewImpl.show();
			mViewFields.put(field.getFieldId(),	textViewImpl);
		}

	}

	public void addImage(Field field, boolean isFirstField , boolean isLastField){
		ImageFieldViewImpl imageImpl = new ImageFieldViewImpl(mContext,mMainLayout, field, mItemId);
		imageImpl.setIsFirst(isFirstField);
		imageImpl.setIsLastField(isLastField);
		imageImpl.show();
		mViewFields.put(field.getFieldId(),	imageImpl);
	}
	
	public void addNumber(Field field, boolean isFirstField, boolean isLastField) {
		NumberFieldViewImpl numberImpl =  new NumberFieldViewImpl(mContext,mMainLayout, field, mItemId);
		numberImpl.setIsLastField(isLastField);
		numberImpl.setIsFirst(isFirstField);
		numberImpl.show();
		mViewFields.put(field.getFieldId(),	numberImpl);

	}

	public void addDate(Field field, boolean isFirstField, boolean isLastField) {
		DateFieldViewImpl dateImpl =  new DateFieldViewImpl(mContext, mMainLayout, field, mItemId);
		dateImpl.setIsLastField(isLastField);
		dateImpl.setIsFirst(isFirstField);
		dateImpl.show();
		mViewFields.put(field.getFieldId(), dateImpl);
	}

	public void addRelation(Field field, boolean isFirstField,
			boolean isLastField) {
		RelationFieldViewImpl relationViewImpl =  new RelationFieldViewImpl(mContext, mMainLayout, field, mItemId);
		relationViewImpl.setIsFirst(isFirstField);
		relationViewImpl.setIsLastField(isLastField);
		relationViewImpl.show();
		mViewFields.put(field.getFieldId(), relationViewImpl);
	}


	public void addUser(Field field, boolean isFirstField, boolean isLastField) {
		UserFieldViewImpl userViewImpl =  new UserFieldViewImpl(mContext, mMainLayout, field, mItemId);
		userViewImpl.setIsFirst(isFirstField);
		userViewImpl.setIsLastField(isLastField);
		// The user view gets the space id stored by setSpaceId; it is 0 if setSpaceId was never
		// called.
		userViewImpl.setSpaceId(mSpaceId);
		userViewImpl.show();
		mViewFields.put(field.getFieldId(), userViewImpl);
	}

	public void addCategory(Field field, boolean isFirstField,
			boolean isLastField) {
		CategoryFieldViewImpl categoryViewImpl =  new CategoryFieldViewImpl(mContext, mMainLayout, field, mItemId);
		categoryViewImpl.setIsFirst(isFirstField);
		categoryViewImpl.setIsLastField(isLastField);
		categoryViewImpl.show();
		mViewFields.put(field.getFieldId(), categoryViewImpl);
	
	}

	public void addCaculator(Field field, boolean isFirstField, boolean isLastField) {
		CalculateFieldViewImpl calculateViewImpl =  new CalculateFieldViewImpl(mContext, mMainLayout, field, mItemId);
		calculateViewImpl.setIsFirst(isFirstField);
		calculateViewImpl.setIsLastField(isLastField);
		calculateViewImpl.show();
		mViewFields.put(field.getFieldId(), calculateViewImpl);
	}

	
	public void addFile(Field field, boolean isFirstField, boolean isLastField) {
		AttachFieldViewImpl fileViewImpl = new AttachFieldViewImpl(mContext,mMainLayout, field, mItemId);
		fileViewImpl.setIsFirst(isFirstField);
		fileViewImpl.setIsLastField(isLastField);
		fileViewImpl.show();
		mViewFields.put(field.getFieldId(), fileViewImpl);
	}

	/**
	 * The spacer height is the item_up_space dimension in pixels, truncated to an int, and the
	 * spacer spans the full width.
	 */
	private void addTopEmpty() {
		int height = (int) mContext.getResources().getDimension(
				R.dimen.item_up_space);
		View emptyView = LayoutInflater.from(mContext).inflate(
				R.layout.subfield_empty, null);
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		mMainLayout.addView(emptyView, rlp);
	}

}
