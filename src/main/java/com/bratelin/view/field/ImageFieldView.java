/*
 * Builds one row of a custom-filter group for an image-valued field and decides, for each position
 * passed to buildView, whether the row shows a named value or an is-set toggle. The two counts in
 * mCountFields split positions into bands. Below mCountFields[0] the row shows mField's value at
 * that position, and past both bands it indexes mIsSetField. Clicking an is-set row changes the
 * shared set values, reports the position through mTitleChangeListener and then refreshes the
 * group header's summary through updateGroupView. The holder lookups in the constructor must run
 * before buildView, which reads them without checks.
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
import com.bratelin.model.appvalue.field.AppValueImageField;
import com.bratelin.model.appvalue.field.AppValueIsSetField;
import com.bratelin.model.appvalue.value.AppValueImageValue;
import com.bratelin.model.appvalue.value.AppValueSetValue;

import java.util.List;

public class ImageFieldView extends BaseFieldView {

	/**
	 * Caches the views found once in the constructor, so buildView only switches visibility, text
	 * and listeners.
	 */
	public static class ViewHolder {
		RelativeLayout isSet;
		TextView isSetTitle;
		ImageView isSetButton;

		TextView nameTextView;
		ImageView categoryButton;
		View lineView;
	}

	private View mView;
	private ViewHolder mHolder;
	private AppValueImageField mField;
	private AppValueImageField mPresetField;
	private List<AppValueImageValue> mSelectedList;
	private List<AppValueImageValue> mValues;

	public ImageFieldView(View view, AppValueField field,
			AppValueField presetField, AppValueIsSetField isSetField,
			int[] countFields, int groupId, LayoutInflater inflater,
			CustomFilterAdapter.ViewGroupHolder groupHolder,
			ViewFilterCustomFragment.TitleChangeListener titleChangeListener) {
		super();
		mTitleChangeListener = titleChangeListener;
		this.mView = view;
		this.mIsSetField = isSetField;
		this.mGroupId = groupId;
		this.mCountFields = countFields;
		this.mPresetField = (AppValueImageField) presetField;
		this.mGroupHolder = groupHolder;

		this.mField = (AppValueImageField) field;
		mValues = mField.getValue();
		mSelectedList = (List) mField.getSelectedValues();
		mHolder = new ViewHolder();
		// The inflated layout replaces the view passed in, so getView returns this new view rather
		// than the constructor argument.
		mView = inflater.inflate(R.layout.view_filter_category, null);
		mHolder.nameTextView = (TextView) mView
				.findViewById(R.id.view_filter_category_name);
		mHolder.categoryButton = (ImageView) mView
				.findViewById(R.id.view_filter_category_button);
		mHolder.lineView = (View) mView
				.findViewById(R.id.view_filter_category_line);

		mHolder.isSet = (RelativeLayout) mView.findViewById(R.id.is_set);
		mHolder.isSetTitle = (TextView) mView
				.findViewById(R.id.view_filter_is_set_title);
		mHolder.isSetButton = (ImageView) mView
				.findViewById(R.id.view_filter_is_set_button);

	}

	@Override
	public void buildView(final int position) {
		// In the first band the position indexes mField's value list directly, so it must also be
		// below that list's size or get throws.
		if (position < mCountFields[0]) {
			mHolder.lineView.setVisibility(View.VISIBLE);
			mHolder.nameTextView.setVisibility(View.VISIBLE);
			mHolder.categoryButton.setVisibility(View.VISIBLE);
			mHolder.isSet.setVisibility(View.GONE);
			mHolder.nameTextView.setText(mField.getValue().get(position)
					.getValue());
		} else if (mCountFields[1] > 0) {

		} else {
			mHolder.lineView.setVisibility(View.GONE);
			mHolder.nameTextView.setVisibility(View.GONE);
			mHolder.categoryButton.setVisibility(View.GONE);
			mHolder.isSet.setVisibility(View.VISIBLE);
			// Reached only when mCountFields[1] is not positive. With counts {3, 0}, position 4
			// maps to set value 1.
			final int index = position - mCountFields[0] - mCountFields[1];
			final AppValueSetValue setValue = mIsSetField.getValue(index);
			mHolder.isSetTitle.setText(setValue.getLabel());
			if (setValue.isHasSelected()) {
				mHolder.isSetButton.setImageResource(R.drawable.ic_selected);
			} else {
				mHolder.isSetButton.setImageResource(R.drawable.noselected);
			}
			// The listener captures setValue, index and position from this call, and
			// setOnClickListener replaces any earlier listener on the row.
			mHolder.isSet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Set values 0 and 1 form an exclusive pair: selecting one clears the other,
					// and deselecting leaves the other as it was. mIsSetField must hold at least
					// two values.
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
					mTitleChangeListener.onChildChanged(mGroupId, position);
					updateGroupView();
				}
			});
		}

	}

	/**
	 * Notifies the listener first. It then shows the group header's summary as " (text)" when
	 * anything is chosen, or hides it when nothing is.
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
	 * Joins mField's own summary and the selected set title with a comma, so "a,b" and "None" give
	 * "a,b,None". Either part alone appears without a comma.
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
