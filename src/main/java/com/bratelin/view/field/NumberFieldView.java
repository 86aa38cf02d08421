/*
 * Builds one row of a custom-filter group for a numeric range field. The first band of positions
 * shows min and max text inputs, and positions past both count bands show is-set toggles from
 * mIsSetField. Each text edit is checked as an integer range, written into mField's selected value
 * through setFrom or setTo, and summarized in the group header through updateGroupView. The
 * selected value read in the constructor fills the initial text, while the watchers call
 * getSelectedValues again on each edit. buildView ends by refreshing the group header for every
 * kind of row.
 */
package com.bratelin.view.field;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.CustomFilterAdapter;
import com.bratelin.fragments.filter.ViewFilterCustomFragment;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.field.AppValueIsSetField;
import com.bratelin.model.appvalue.field.AppValueNumberField;
import com.bratelin.model.appvalue.value.AppValueNumberValue;
import com.bratelin.model.appvalue.value.AppValueSetValue;
import com.bratelin.view.HBToast;

public class NumberFieldView extends BaseFieldView {

	public static class ViewHolder {
		EditText minEditText;
		EditText maxEditText;
		RelativeLayout isSet;
		TextView isSetTitle;
		ImageView isSetButton;
	}

	private ViewHolder mHolder;
	/**
	 * Declared in this class, so its methods read and write these fields rather than any inherited
	 * members with the same names.
	 */
	private ViewFilterCustomFragment.TitleChangeListener mTitleChangeListener;
	private CustomFilterAdapter.ViewGroupHolder mGroupHolder;
	private AppValueNumberField mField;
	private AppValueNumberField mPresetField;
	/**
	 * mValue supplies the bounds shown in hints and may be null. mSelectedValue supplies the
	 * user's current from and to text and must not be null when buildView runs.
	 */
	private AppValueNumberValue mValue;
	private AppValueNumberValue mSelectedValue;

	public NumberFieldView(View view, AppValueField field,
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
		this.mPresetField = (AppValueNumberField) presetField;
		mHolder = new ViewHolder();
		this.mGroupHolder = groupHolder;
		this.mField = (AppValueNumberField) field;
		mValue = mField.getValue();
		mSelectedValue = mField.getSelectedValues();

		// The inflated layout replaces the view passed in, and getView returns it.
		mView = inflater.inflate(R.layout.view_filter_number, null);
		mHolder.minEditText = (EditText) mView
				.findViewById(R.id.view_filter_number_min);
		mHolder.maxEditText = (EditText) mView
				.findViewById(R.id.view_filter_number_max);

		mHolder.isSet = (RelativeLayout) mView.findViewById(R.id.is_set);
		mHolder.isSetTitle = (TextView) mView
				.findViewById(R.id.view_filter_is_set_title);
		mHolder.isSetButton = (ImageView) mView
				.findViewById(R.id.view_filter_is_set_button);
		mGroupId = groupId;
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void buildView(final int position) {

		if (position < mCountFields[0]) {
			mHolder.minEditText.setVisibility(View.VISIBLE);
			mHolder.maxEditText.setVisibility(View.VISIBLE);
			mHolder.isSet.setVisibility(View.GONE);

			Resources res=mView.getResources();
			
			// An empty selected bound leaves the input blank and shows a hint instead. If the
			// field value's from is "5", the hint becomes the min label followed by "(5)". A
			// non-empty selected bound is placed as text.
			if(TextUtils.isEmpty(mSelectedValue.getFrom())){
				if(mValue==null || TextUtils.isEmpty(mValue.getFrom())){
					mHolder.minEditText.setHint(res.getString(R.string.number_min));
				}else{
					mHolder.minEditText.setHint(res.getString(R.string.number_min)+"("+mValue.getFrom()+")");
				}
			}else{
				mHolder.minEditText.setText(mSelectedValue.getFrom());
			}
			
			if(TextUtils.isEmpty(mSelectedValue.getTo())){
				if(mValue==null || TextUtils.isEmpty(mValue.getTo())){
					mHolder.maxEditText.setHint(res.getString(R.string.number_max));
				}else{
					mHolder.maxEditText.setHint(res.getString(R.string.number_max)+"("+mValue.getTo()+")");
				}
			}else{
				mHolder.maxEditText.setText(mSelectedValue.getTo());
			}

			// Each afterTextChanged first checks the pair against the current text of the other
			// input, then stores the new text even if the check fails. The model can therefore
			// hold an out-of-order range that is marked only by setHasError.
			mHolder.minEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Passes the edited text as the minimum and the other input as the maximum,
					// with the min input receiving any error.
					validateMinAndMaxValue(mHolder.minEditText, s.toString(),
							mHolder.maxEditText.getText().toString());
					mField.getSelectedValues().setFrom(s.toString());
					updateGroupView();
				}
			});

			mHolder.maxEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Here the edited text is the maximum, and the max input receives any error.
					validateMinAndMaxValue(mHolder.maxEditText,
							mHolder.minEditText.getText().toString(),
							s.toString());
					mField.getSelectedValues().setTo(s.toString());
					updateGroupView();
				}
			});
		} else if (mCountFields[1] > 0) {

		} else {

			mHolder.minEditText.setVisibility(View.GONE);
			mHolder.maxEditText.setVisibility(View.GONE);
			mHolder.isSet.setVisibility(View.VISIBLE);
			// Index counts from the end of both bands: counts {2, 0} and position 3 give set value
			// 1.
			final int index = position - mCountFields[0] - mCountFields[1];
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
					// and deselecting changes nothing else. The click reports only through
					// onChildChanged and does not call updateGroupView.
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
				}
			});

		}
		// Runs for every branch, so building any row calls onChange(true) and recomputes the
		// header summary.
		updateGroupView();
	}

	/**
	 * Checks the range only when both texts are non-empty; if either is empty, the error flag
	 * keeps its previous value. Both texts are trimmed and parsed as int. Min "12" with max "3"
	 * sets an error on targetEditText and flags the field, while "3" and "12" clear the flag. Text
	 * that is not an int, including numbers beyond int range, shows a toast and flags the field.
	 */
	private void validateMinAndMaxValue(EditText targetEditText,
			String minValueStr, String maxValueStr) {
		try {
			if (!TextUtils.isEmpty(minValueStr)
					&& !TextUtils.isEmpty(maxValueStr)) {
				int minValue = Integer.parseInt(minValueStr.trim());
				int maxValue = Integer.parseInt(maxValueStr.trim());
				if (maxValue < minValue) {
					targetEditText.setError("范围不正确");
					mField.setHasError(true);
				} else {
					mField.setHasError(false);
				}
			}
		} catch (NumberFormatException e) {
			HBToast.showToast("输入有误!");
			mField.setHasError(true);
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

	private boolean groupHasExpandableTitle() {
		if (mIsSetField != null && mIsSetField.hasSelectedValue()) {
			return true;
		}
		return mField.hasValues();
	}

	/**
	 * Puts mField's summary first and the selected set title after a comma, so "1-10" and "None"
	 * give "1-10,None". Either part alone has no comma.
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

}
