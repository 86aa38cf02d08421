/*
 * Builds one row of a custom-filter group for a relationship field, choosing for each position
 * between an add-relationship row and an is-set toggle row. Positions inside the first two count
 * bands show the add row, whose click only forwards to mTitleChangeListener.onClickRelationship.
 * Positions past both bands index mIsSetField. Is-set clicks update the shared set values and
 * report the position through onChildChanged. The header helpers combine mField's selected
 * relationships with the chosen set title into the group's summary text.
 */
package com.bratelin.view.field;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.CustomFilterAdapter;
import com.bratelin.fragments.filter.ViewFilterCustomFragment;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.field.AppValueIsSetField;
import com.bratelin.model.appvalue.field.AppValueRelationshipField;
import com.bratelin.model.appvalue.value.AppValueRelationshipValue;
import com.bratelin.model.appvalue.value.AppValueSetValue;
import com.bratelin.tools.HBDebug;
import com.bratelin.view.htmltextview.CommonIconTextView;

import java.util.ArrayList;

public class RelationFieldView extends BaseFieldView {

	public static class ViewHolder {
		TextView nameTextView;
		RelativeLayout addRelationship;
		CommonIconTextView add;

		RelativeLayout isSet;
		TextView isSetTitle;
		ImageView isSetButton;
	}

	private View mView;
	private ViewHolder mHolder;
	private AppValueRelationshipField mField;
	private AppValueRelationshipField mPresetField;
	private ArrayList<AppValueRelationshipValue> mSelectedList;

	public RelationFieldView(View view, AppValueField field,
			AppValueField presetField, AppValueIsSetField isSetField,
			int[] countField, int groupId, LayoutInflater inflater,
			CustomFilterAdapter.ViewGroupHolder groupHolder,
			ViewFilterCustomFragment.TitleChangeListener titleChangeListener) {
		super();
		mTitleChangeListener = titleChangeListener;
		this.mView = view;
		this.mIsSetField = isSetField;
		this.mGroupId = groupId;
		this.mCountFields = countField;
		this.mPresetField = (AppValueRelationshipField) presetField;
		this.mGroupHolder = groupHolder;

		this.mField = (AppValueRelationshipField) field;
		mSelectedList = mField.getSelectedValues();
		mHolder = new ViewHolder();
		// The inflated layout replaces the view passed in, and getView returns it.
		mView = inflater.inflate(R.layout.view_filter_relationship, null);
		mHolder.addRelationship = (RelativeLayout) mView
				.findViewById(R.id.view_filter_add_relationship);
		mHolder.add = (CommonIconTextView) mView
				.findViewById(R.id.view_filter_add);
		// The icon glyph is set once here because it does not change with position.
		mHolder.add.setIcon("&#xe600");

		mHolder.nameTextView = (TextView) mView
				.findViewById(R.id.view_filter_category_name);

		mHolder.isSet = (RelativeLayout) mView.findViewById(R.id.is_set);
		mHolder.isSetTitle = (TextView) mView
				.findViewById(R.id.view_filter_is_set_title);
		mHolder.isSetButton = (ImageView) mView
				.findViewById(R.id.view_filter_is_set_button);
	}

	@Override
	public void buildView(final int position) {
		// setOnClickListener replaces the earlier listener each time buildView runs, so a row
		// keeps a single active listener.
		if (position < mCountFields[0]) {
			mHolder.addRelationship.setVisibility(View.VISIBLE);
			mHolder.isSet.setVisibility(View.GONE);
			mHolder.addRelationship.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mTitleChangeListener.onClickRelationship();
				}
			});
		} else if (mCountFields[1] > 0
				&& mCountFields[0] + mCountFields[1] - position > 0) {
			// Reached when position is at least mCountFields[0] and below mCountFields[0] + mCountFields[1]. These
			// rows behave like the first ones.
			mHolder.addRelationship.setVisibility(View.VISIBLE);
			mHolder.isSet.setVisibility(View.GONE);
			mHolder.addRelationship.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mTitleChangeListener.onClickRelationship();
				}
			});
		} else {
			mHolder.addRelationship.setVisibility(View.GONE);
			mHolder.isSet.setVisibility(View.VISIBLE);
			// Index counts from the end of both bands: counts {1, 2} and position 4 give set value
			// 1.
			final int index = position - mCountFields[0] - mCountFields[1];
			// Logs the computed index before it is used to look up the set value.
			HBDebug.v("morgan", "relationFieldView iSSet:" + index);
			final AppValueSetValue setValue = mIsSetField.getValue(index);
			mHolder.isSetTitle.setText(setValue.getLabel());
			if (setValue.isHasSelected()) {
				mHolder.isSetButton.setImageResource(R.drawable.ic_selected);
			} else {
				mHolder.isSetButton.setImageResource(R.drawable.noselected);
			}
			mHolder.isSet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Set values 0 and 1 form an exclusive pair: selecting one clears the other,
					// and deselecting changes nothing else. mIsSetField needs at least two values.
					if (setValue.isHasSelected()) {
						setValue.setHasSelected(false);
					} else {
						setValue.setHasSelected(true);
						if (index == 0) {
							mIsSetField.getValue(1).setHasSelected(false);
						} else {
							mIsSetField.getValue(0).setHasSelected(false);
						}
					}
					// Only onChildChanged is notified here, and this click does not refresh the
					// group header text.
					mTitleChangeListener.onChildChanged(mGroupId, position);
				}
			});
		}

	}

	/**
	 * Calls onChange(true), then shows " (summary)" on the group header, or hides it when nothing
	 * is selected.
	 */
	private void updateGroupView() {
		mTitleChangeListener.onChange(true);
		if (groupHasExpandableTitle()) {
			mGroupHolder.fieldSelectedTextView.setVisibility(View.VISIBLE);
			mGroupHolder.fieldSelectedTextView.setText(" ("
					+ getGroupExpandableTitle() + ")");
		} else {
			mGroupHolder.fieldSelectedTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true when a set value is selected, and otherwise whatever mField.hasValues reports.
	 * mIsSetField may be null.
	 */
	private boolean groupHasExpandableTitle() {
		if (mIsSetField != null && mIsSetField.hasSelectedValue()) {
			return true;
		}
		return mField.hasValues();
	}

	/**
	 * Joins mField's relationship summary and the selected set title with a comma, so "x" and
	 * "None" give "x,None". A lone part has no comma.
	 */
	private String getGroupExpandableTitle() {
		StringBuffer stringBuffer = new StringBuffer();
		if (mField.hasValues()) {
			stringBuffer.append(mField.valuesToString());
		}
		if (mIsSetField != null && mIsSetField.hasSelectedValue()) {
			if (stringBuffer.length() > 0) {
				stringBuffer.append(',');
			}
			stringBuffer.append(mIsSetField.getSelectedValueTitle());
		}
		return stringBuffer.toString();
	}

	@Override
	public View getView() {
		return mView;
	}

}
