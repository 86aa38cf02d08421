/*
 * Displays one related item by handing the relationship's sub-fields and the item id of the first
 * value to a SubItemFieldCreator, which builds the UI. When the field has no values, no creator is
 * made and show() adds only a full-width line. The field must be a RelationshipField. setSpaceId
 * forwards the space id to the creator.
 */
package com.bratelin.view.fieldviewshow;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bratelin.R;
import com.bratelin.ui.activity.ItemActivityNewActivity;
import com.bratelin.view.subfieldview.SubItemFieldCreator;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.RelationshipField;

import java.util.List;

public class SingleRelationFieldViewImpl extends AbstractFieldView {
	/**
	 * Sub-field definitions of the related item, passed to the creator.
	 */
	private List<Field> mRelationshipFields;
	private SubItemFieldCreator mSubItemFieldCreator;
	private int[] colors = { 0xff2fa2a4, 0xffdca50f, 0xff738fbf, 0xff2fa2a4, 0xff2fa2a4, 0xff2fa2a4 };

	public SingleRelationFieldViewImpl(ItemActivityNewActivity context, LinearLayout mainLayout, Field field) {
		super(context, mainLayout, field);
		mRelationshipFields = ((RelationshipField) field).getRelationship_fields();
		if (field.valuesCount() > 0) {
			// The creator is built only when at least one value exists, and only value 0's item id
			// is used.
			mSubItemFieldCreator = new SubItemFieldCreator(mContext, mMainLayout, mRelationshipFields, ((RelationshipField) field)
					.getValue(0).getItemId());
		}

	}

	@Override
	public Type getType() {
		return Type.relation;
	}

	public void setSpaceId(int spaceId) {
		mSubItemFieldCreator.setSpaceId(spaceId);
	}

	@Override
	public void show() {
		if (mField.valuesCount() > 0) {
			mSubItemFieldCreator.generatorUI();
		} else {

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// The last field's line spans the whole width. Every other field's line starts
			// mUpSpace pixels in from the left.
			if (mIsLastField) {
				layoutParams.setMargins(0, 0, 0, 0);
			} else {
				layoutParams.setMargins(mUpSpace, 0, 0, 0);
			}
			View view = LayoutInflater.from(mContext).inflate(R.layout.field_full_line, null);
			mMainLayout.addView(view, layoutParams);
		}
	}

	/**
	 * Only the base class sees the new field. The relation UI built in show() is left as it is.
	 */
	@Override
	public void update(Field field) {
		super.update(field);
	}

}
