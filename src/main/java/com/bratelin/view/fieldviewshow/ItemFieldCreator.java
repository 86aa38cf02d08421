/*
 * Builds the read-only detail layout for an item by turning each field in the list into its
 * matching field view, appended to one shared linear layout in list order. generatorUI walks the
 * fields once, works out whether each one closes its group, and dispatches on the field type to
 * one add method. Every add method sets that flag, calls show and records the view in mViewFields
 * under the field id. setSpaceId has to be called before generatorUI for user fields to receive
 * the space id.
 */
package com.bratelin.view.fieldviewshow;

import android.widget.LinearLayout;

import com.bratelin.ui.activity.ItemActivityNewActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.RelationshipField;
import com.jalsalio.sdk.domain.field.configuration.RelationshipConfiguration;
import com.jalsalio.sdk.domain.field.configuration.TextConfiguration;

import java.util.LinkedHashMap;
import java.util.List;

public class ItemFieldCreator {
	private ItemActivityNewActivity mContext;
	private LinearLayout mMainLayout;
	private List<Field> mAppFields;
	private int mSpaceId;
	/**
	 * Insertion-ordered, so iteration follows display order; a second field with the same id
	 * replaces the earlier map entry while both views stay on screen.
	 */
	private LinkedHashMap<Long, AbstractFieldView> mViewFields = new LinkedHashMap<Long, AbstractFieldView>();

	public ItemFieldCreator(ItemActivityNewActivity context,
			LinearLayout linearLayout, List<Field> appField) {
		mContext = context;
		mMainLayout = linearLayout;
		mAppFields = appField;
	}

	public void setSpaceId(int spaceId) {
		mSpaceId = spaceId;
	}

	public void generatorUI() {
		for (int i = 0; i < mAppFields.size(); i++) {
			boolean isLast = false;
			Field appField = mAppFields.get(i);
			Field.Type type = appField.getType();
			// A field closes its group when it is the last one or the next field is a separator:
			// for text, number, separator, date, both number and date get true.
			if (i == mAppFields.size() - 1) {
				isLast = true;
			} else {
				if (mAppFields.get(i + 1).getType() == Field.Type.separator) {
					isLast = true;
				}
			}

			// Types with no branch here produce no view and no map entry.
			if (type == Field.Type.text) {// 文本
				this.addTextView(appField, isLast);
			} else if (type == Field.Type.number) {// 数字
				this.addNumber(appField, isLast);
			} else if (type == Field.Type.date) {// 日期
				this.addDate(appField,  isLast);
			} else if (type == Field.Type.calculation) {// 计算
				this.addCaculator(appField,  isLast);
			} else if (type == Field.Type.user) {// 用户
				this.addUser(appField,  isLast);
			} else if (type == Field.Type.category) {// 分类
				this.addCategory(appField, isLast);
			} else if (type == Field.Type.file) {// 附件
				this.addFile(appField, isLast);
			} else if (type == Field.Type.relation) {// 关联
				this.addRelation(appField,  isLast);
			} else if (type == Field.Type.image) {// 图片
				this.addImage(appField, isLast);
			} else if (type == Field.Type.separator) {// 分割
				this.addSeparator(appField, isLast);
			}
		}

	}

	public void update() {

	}

	// 文本
	public void addTextView(Field field, boolean isLastField) {

		// Configuration type "rich" chooses the rich text view; any other value falls back to the
		// simple one.
		TextConfiguration textConfiguration = (TextConfiguration) field
				.getConfiguration();

		if (textConfiguration.getType().equals("rich")) {// 如果富文本
			RichTextFieldViewImpl textFieldImpl = new RichTextFieldViewImpl(
					mContext, mMainLayout, field);
			// The flag is set before show because show ends by calling setLastLine, as in the
			// image and number views, so the last-line state is known when the row is built.
			textFieldImpl.setIsLastField(isLastField);
			textFieldImpl.show();
			mViewFields.put(field.getFieldId(), textFieldImpl);

		} else {// 如果简单文本
			SimpleTextFieldViewImpl textFieldImpl = new SimpleTextFieldViewImpl(
					mContext, mMainLayout, field);
			textFieldImpl.setIsLastField(isLastField);
			textFieldImpl.show();
			mViewFields.put(field.getFieldId(), textFieldImpl);
		}

	}

	// 图片
	public void addImage(Field field, boolean isLastField) {

		ImageFieldViewImpl imageFieldView = new ImageFieldViewImpl(mContext,
				mMainLayout, field);
		imageFieldView.setIsLastField(isLastField);
		imageFieldView.show();

		mViewFields.put(field.getFieldId(), imageFieldView);
	}

	// 数字
	public void addNumber(Field field, boolean isLastField) {

		NumberFieldViewImpl numberFieldView = new NumberFieldViewImpl(mContext,
				mMainLayout, field);
		numberFieldView.setIsLastField(isLastField);
		numberFieldView.show();
		mViewFields.put(field.getFieldId(), numberFieldView);

	}

	// 日期
	public void addDate(Field field, boolean isLastField) {

		DateFieldViewImpl dateFieldView = new DateFieldViewImpl(mContext,
				mMainLayout, field);
		dateFieldView.setIsLastField(isLastField);
		dateFieldView.show();
		mViewFields.put(field.getFieldId(), dateFieldView);

	}

		// 关联
		public void addRelation(Field field, boolean isLastField) {
			RelationshipConfiguration relationshipConfiguration = (RelationshipConfiguration) field
					.getConfiguration();
			// The single view is used only when the configuration type is "single" and the field
			// has at least one relationship field; any other type, or "single" with none, falls
			// back to the list view.
			if (relationshipConfiguration.getType().equals("single")
					&& ((RelationshipField) field).getRelationship_fields()
							.size() > 0) {
	
				SingleRelationFieldViewImpl relationFieldView = new SingleRelationFieldViewImpl(
						mContext, mMainLayout, field);
				relationFieldView.setIsLastField(isLastField);
				relationFieldView.show();
				mViewFields.put(field.getFieldId(), relationFieldView);
	
			} else {
				RelationFieldViewImpl relationFieldView = new RelationFieldViewImpl(
						mContext, mMainLayout, field);
				relationFieldView.setIsLastField(isLastField);
				relationFieldView.show();
				mViewFields.put(field.getFieldId(), relationFieldView);
	
			}
		}

	// 用户
	public void addUser(Field field, boolean isLastField) {

		UserFieldViewImpl userFieldView = new UserFieldViewImpl(mContext,
				mMainLayout, field);
		userFieldView.setIsLastField(isLastField);
		// The space id must be set before show so the user view has it while building; it is zero
		// if setSpaceId was never called.
		userFieldView.setSpaceId(  mSpaceId);
		userFieldView.show();
		mViewFields.put(field.getFieldId(), userFieldView);

	}

	// 分类
	public void addCategory(Field field, boolean isLastField) {

		CategoryFieldViewImpl categoryFieldView = new CategoryFieldViewImpl(
				mContext, mMainLayout, field);
		categoryFieldView.setIsLastField(isLastField);
		categoryFieldView.show();
		mViewFields.put(field.getFieldId(), categoryFieldView);

	}

	// 计算
	public void addCaculator(Field field, boolean isLastField) {

		CalculateFieldViewImpl calculateFieldView = new CalculateFieldViewImpl(
				mContext, mMainLayout, field);
		calculateFieldView.setIsLastField(isLastField);
		calculateFieldView.show();
		mViewFields.put(field.getFieldId(), calculateFieldView);

	}

	// 附件
	public void addFile(Field field, boolean isLastField) {

		AttachFieldViewImpl attachFieldView = new AttachFieldViewImpl(mContext,
				mMainLayout, field);
		attachFieldView.setIsLastField(isLastField);
		attachFieldView.show();
		mViewFields.put(field.getFieldId(), attachFieldView);

	}
	
	// 分割
	private void addSeparator(Field field, boolean isLastField) {
		// Separators take the same path as other fields, so they also get a view and a map entry
		// under their field id.
		SeparatorLineFieldViewImpl separatorLineField = new SeparatorLineFieldViewImpl(
				mContext, mMainLayout, field);
		separatorLineField.setIsLastField(isLastField);
		separatorLineField.show();
		mViewFields.put(field.getFieldId(), separatorLineField);
	}

}
