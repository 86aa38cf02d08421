/*
 * Renders one row of a custom filter's date group, choosing its look by list position: first the
 * field's own options, then preset options, then is-set toggles, with the last two rows of each
 * option block acting as start-date and end-date pickers. buildView fills the ViewHolder and wires
 * click listeners. Picking a date goes through showDatePickerDialog, which writes a yyyy-MM-dd
 * string to the field's selected range, clears the chosen option and notifies the
 * TitleChangeListener. The start and end timestamps used to check the range are static, so all
 * instances share them, and each dialog reloads the opposite bound before validating.
 * updateGroupView then rewrites the group header summary.
 */
package com.bratelin.view.field;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bratelin.R;
import com.bratelin.adapter.CustomFilterAdapter;
import com.bratelin.base.App;
import com.bratelin.fragments.filter.ViewFilterCustomFragment;
import com.bratelin.model.appvalue.field.AppValueDateField;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.field.AppValueIsSetField;
import com.bratelin.model.appvalue.value.AppValueDateValue;
import com.bratelin.model.appvalue.value.AppValueSetValue;
import com.bratelin.tools.HBUtils;
import com.bratelin.view.HBToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFieldView extends BaseFieldView implements View.OnClickListener{

	private ViewHolder mHolder;
	private View mView;
	
	
	/**
	 * Titles for the two picker rows; both option blocks use them.
	 */
	private final String START_DATE = "起始日期";
	private final String END_DATE = "截止日期";
	
	public static final int POS_START_DATE = 2;
	public static final int POS_END_DATE = 3;
	/**
	 * Supplies the option rows of the second block, read by an index counted from mCountFields[0].
	 */
	private AppValueDateField mPresetField;
	private AppValueDateField mField;
	private ViewFilterCustomFragment.TitleChangeListener mTitleChangeListener;
	private CustomFilterAdapter.ViewGroupHolder mGroupHolder;

	/**
	 * Captured once at construction; an option row whose label equals this label is drawn with the
	 * selected icon.
	 */
	private AppValueDateValue mSelectedValue;
	/**
	 * Stays -1 until an option row matches mSelectedValue, and is the child position reported
	 * after a date is picked.
	 */
	private int mSelectedId = -1;

	private int currentPosition = 0;
	
	/**
	 * Millisecond stamps of the chosen range bounds, shared by every instance; 0 means that bound
	 * is unset, which makes validateDate skip the check.
	 */
	private static long startDateTime = 0;
	private static long endDateTime = 0;

	public DateFieldView(View view, AppValueField field,
			AppValueField presetField, AppValueIsSetField isSetField, int[] countField, int groupId, LayoutInflater inflater, CustomFilterAdapter.ViewGroupHolder viewGroupHolder, ViewFilterCustomFragment.TitleChangeListener titleChangeListener) {
		mTitleChangeListener = titleChangeListener;
		mIsSetField = isSetField;
		mGroupId = groupId;
		mCountFields = countField;
		this.mPresetField = (AppValueDateField) presetField;
		this.mGroupId = groupId;
		this.mView = view;
		this.mGroupHolder = viewGroupHolder;
		this.mField = (AppValueDateField) field;
		// The row inflated below replaces the view passed in, so getView returns the inflated
		// layout.
		this.mSelectedValue = this.mField.getSelectedValue();
		mHolder = new ViewHolder();
		mView = inflater.inflate(R.layout.view_filter_create_date, null);
		mHolder.titleTextView = (TextView) mView.findViewById(R.id.view_filter_create_date_title);
		mHolder.dateTextView = (TextView) mView.findViewById(R.id.view_filter_create_date_date);
		mHolder.clearDate = (TextView) mView.findViewById(R.id.view_filter_date_clear);
		mHolder.dateButton = (ImageView) mView.findViewById(R.id.view_filter_date_button);
		mHolder.lineView = mView.findViewById(R.id.view_filter_create_date_line);
		mHolder.isSet = (RelativeLayout) mView.findViewById(R.id.is_set);
		mHolder.isSetTitle = (TextView) mView.findViewById(R.id.view_filter_is_set_title);
		mHolder.isSetButton = (ImageView) mView.findViewById(R.id.view_filter_is_set_button);
		// The clear control draws its glyph with the app's common typeface.
		mHolder.clearDate.setTypeface(App.getInstance().getCommnonTypeface());
		mHolder.clearDate.setText(Html.fromHtml("&#xe607"));
		mView.setTag(mHolder);
	}
	
	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	@Override
	public void buildView(final int position) {

		currentPosition = position;

		// Rows are laid out as blocks; with mCountFields {5, 4} and five default values, positions
		// 0 to 2 are options, 3 and 4 are start and end pickers, 5 and 6 are preset options, 7 and
		// 8 are pickers, and 9 onward are is-set rows with index 0, 1.
		if (position < mCountFields[0]) {
			mHolder.isSet.setVisibility(View.GONE);
			// The end row is found from the size of the default value list, not from
			// mCountFields[0], so the two must agree for the pickers to appear.
			if (position == mField.getDateDefaultValues().size() - 1) {
				final AppValueDateValue value = mField.getSelectedValues();
				mHolder.lineView.setVisibility(View.VISIBLE);
				mHolder.dateButton.setVisibility(View.GONE);
				mHolder.titleTextView.setText(END_DATE);
				mHolder.dateTextView.setVisibility(View.VISIBLE);
				// An empty end date shows the placeholder and hides the clear control; a stored
				// one shows its text with the clear control.
				if(TextUtils.isEmpty(value.getEndDate())){
					mHolder.dateTextView.setText("年-月-日");
					mHolder.clearDate.setVisibility(View.GONE);
				}else{
					mHolder.dateTextView.setText(value.getEndDate());
					mHolder.clearDate.setVisibility(View.VISIBLE);
				}
				
				mHolder.dateTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDatePickerDialog((TextView)v, false);
					}
				});
				
				mHolder.clearDate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing empties both the stored string and the shared stamp, so the
						// next validation no longer compares against this bound.
						value.setEndDate(null);
						endDateTime = 0;
						mHolder.dateTextView.setText("年-月-日");
						mHolder.clearDate.setVisibility(View.GONE);
						updateGroupView();
					}
				});
			} else if (position == mField.getDateDefaultValues().size() - 2) {
				final AppValueDateValue value = mField.getSelectedValues();
				mHolder.lineView.setVisibility(View.GONE);
				mHolder.dateButton.setVisibility(View.GONE);
				mHolder.titleTextView.setText(START_DATE);
				mHolder.dateTextView.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(value.getStartDate())){
					mHolder.clearDate.setVisibility(View.GONE);
					mHolder.dateTextView.setText("年-月-日");
				}else{
					mHolder.dateTextView.setText(value.getStartDate());
					mHolder.clearDate.setVisibility(View.VISIBLE);
				}
				
				mHolder.dateTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDatePickerDialog((TextView)v, true);
					}
				});
				
				
				mHolder.clearDate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						value.setStartDate(null);
						startDateTime = 0;
						mHolder.dateTextView.setText("年-月-日");
						mHolder.clearDate.setVisibility(View.GONE);
						updateGroupView();
					}
				});
			} else {
				// Ordinary option row: only the radio icon is shown, and the date text and clear
				// control are hidden.
				AppValueDateValue value = mField.getValue(position);
				mHolder.lineView.setVisibility(View.VISIBLE);
				mHolder.dateButton.setVisibility(View.VISIBLE);
				mHolder.dateTextView.setVisibility(View.GONE);
				mHolder.clearDate.setVisibility(View.GONE);
				mHolder.titleTextView.setText(mField.getValue(position).getLabel());
				// Matching is by label only, so two options with the same label would both look
				// selected.
				if (mSelectedValue != null && mSelectedValue.getLabel() != null && mSelectedValue.getLabel().equals(value.getLabel())) {
					mHolder.dateButton.setImageResource(R.drawable.ic_selected);
					mSelectedId = position;
				}else{
					mHolder.dateButton.setImageResource(R.drawable.noselected);
				}
			}
			// Runs on every bind so the group header always reflects the current range and is-set
			// choice.
			updateGroupView();
		} else if (mCountFields[1] > 0 && position - mCountFields[0] < mCountFields[1]) {
			mHolder.isSet.setVisibility(View.GONE);
			// Index within the preset block; for mCountFields {5, 4}, position 8 gives index 3,
			// the end picker.
			final int index = position - mCountFields[0];
			if (index == mCountFields[1] - 1) {
				final AppValueDateValue value = mField.getSelectedValues();
				mHolder.lineView.setVisibility(View.VISIBLE);
				mHolder.dateButton.setVisibility(View.GONE);
				mHolder.titleTextView.setText(END_DATE);
				mHolder.dateTextView.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(value.getEndDate())){
					mHolder.dateTextView.setText("年-月-日");
					mHolder.clearDate.setVisibility(View.GONE);
				}else{
					mHolder.dateTextView.setText(value.getEndDate());
					mHolder.clearDate.setVisibility(View.VISIBLE);
				}

				mHolder.dateTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDatePickerDialog((TextView)v, false);
					}
				});

				mHolder.clearDate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						value.setEndDate(null);
						endDateTime = 0;
						mHolder.dateTextView.setText("年-月-日");
						mHolder.clearDate.setVisibility(View.GONE);
						updateGroupView();
					}
				});
			} else if (index == mCountFields[1] - 2) {
				final AppValueDateValue value = mField.getSelectedValues();
				mHolder.lineView.setVisibility(View.VISIBLE);
				mHolder.dateButton.setVisibility(View.GONE);
				mHolder.titleTextView.setText(START_DATE);
				mHolder.dateTextView.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(value.getStartDate())){
					mHolder.dateTextView.setText("年-月-日");
					mHolder.clearDate.setVisibility(View.GONE);
				}else{
					mHolder.dateTextView.setText(value.getStartDate());
					mHolder.clearDate.setVisibility(View.VISIBLE);
				}

				mHolder.dateTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDatePickerDialog((TextView)v, true);
					}
				});


				mHolder.clearDate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						value.setStartDate(null);
						startDateTime = 0;
						mHolder.dateTextView.setText("年-月-日");
						mHolder.clearDate.setVisibility(View.GONE);
						updateGroupView();
					}
				});
			} else {
				// Preset options come from mPresetField, while the picker rows still read and
				// write mField's selected range.
				final AppValueDateValue value = mPresetField.getValue(index);
				mHolder.lineView.setVisibility(View.VISIBLE);
				mHolder.dateButton.setVisibility(View.VISIBLE);
				mHolder.dateTextView.setVisibility(View.GONE);
				mHolder.clearDate.setVisibility(View.GONE);
				mHolder.titleTextView.setText(value.getLabel());
				if (mSelectedValue != null && mSelectedValue.getLabel() != null && mSelectedValue.getLabel().equals(value.getLabel())) {
					mHolder.dateButton.setImageResource(R.drawable.ic_selected);
					// The recorded id is the overall list position, not the block index.
					mSelectedId = position;
				}else{
					mHolder.dateButton.setImageResource(R.drawable.noselected);
				}
			}
			updateGroupView();
		} else {
			mHolder.lineView.setVisibility(View.GONE);
			mHolder.dateButton.setVisibility(View.GONE);
			mHolder.dateTextView.setVisibility(View.GONE);
			mHolder.clearDate.setVisibility(View.GONE);
			mHolder.isSet.setVisibility(View.VISIBLE);
			// Index into the is-set field after both option blocks; with mCountFields {5, 4},
			// position 10 gives index 1.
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
					// Selecting one toggle clears the other, so with two entries at most one stays
					// selected; tapping a selected one just deselects it.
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
					// The listener is told which child changed, leaving the redraw to its caller.
					mTitleChangeListener.onChildChanged(mGroupId, position);
				}
			});
		}
		
	}
	
	/**
	 * Raises onChange(true) first, then shows the header summary in parentheses, or hides the
	 * summary when nothing is chosen.
	 */
	private void updateGroupView() {
		mTitleChangeListener.onChange(true);
		if(groupHasExpandableTitle()){
			mGroupHolder.fieldSelectedTextView.setVisibility(View.VISIBLE);
			mGroupHolder.fieldSelectedTextView.setText(" ("+getGroupExpandableTitle()+")");
		}else{
			mGroupHolder.fieldSelectedTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * True when an is-set toggle is selected or the field reports values of its own.
	 */
	private boolean groupHasExpandableTitle(){
		if(mIsSetField != null && mIsSetField.hasSelectedValue()){
			return true;
		}
		
		if(mField.hasValues()){
			return true;
		}
		return false;
	}
	
	/**
	 * Joins the field's value text and the selected is-set title with a comma; either part may be
	 * missing, in which case no comma is added.
	 */
	private String getGroupExpandableTitle(){
		StringBuffer stringBuffer = new StringBuffer();	
		if(mField.hasValues()){
			stringBuffer.append(mField.valuesToString());
		}
		if(mIsSetField != null && mIsSetField.hasSelectedValue()){
			if(stringBuffer.length()>0){
				stringBuffer.append(',');
			}
			stringBuffer.append(mIsSetField.getSelectedValueTitle());
		}
		
		return stringBuffer.toString();

	}
	
	public static class ViewHolder {
		TextView titleTextView;
		ImageView dateButton;
		RelativeLayout isSet;
		ImageView isSetButton;
		TextView dateTextView;
		TextView clearDate;
		TextView isSetTitle;
		View lineView;
	}
	
	

	private DatePickerDialog mDatePickerDialog;
	private TimePickerDialog mTimePickerDialog;
	
	/**
	 * The picker opens on the stored date for this bound when there is one, otherwise on today.
	 */
	private void showDatePickerDialog(final TextView v ,final boolean isStart){
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

		//如果输入框已经有值的话 就用输入框的值 不然就是当前时间
		Date storedDate = null;

		String selectedDate;
		String compareDate;
		if (isStart) {
			selectedDate = mField.getSelectedValues().getStartDate();
			compareDate = mField.getSelectedValues().getEndDate();
			// The opposite bound's stamp is zeroed first and only restored below when its string
			// is stored, so a stale stamp from another row or instance is not compared.
			endDateTime = 0;
		}else{
			selectedDate = mField.getSelectedValues().getEndDate();
			compareDate = mField.getSelectedValues().getStartDate();
			startDateTime = 0;
		}

		if (!TextUtils.isEmpty(selectedDate)) {
			// The stored string is parsed with the same yyyy-MM-dd pattern that onDateSet writes.
			storedDate = HBUtils.toDate(selectedDate, "yyyy-MM-dd");
		}

		if (!TextUtils.isEmpty(compareDate)) {
			if (isStart) {
				endDateTime = HBUtils.conertTimeToTimeStamp(compareDate, "yyyy-MM-dd");
			}else{
				startDateTime = HBUtils.conertTimeToTimeStamp(compareDate, "yyyy-MM-dd");
			}
		}

		// Without a stored date, the current year, month and day taken above are kept.
		if (storedDate != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(storedDate);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
		}
		mDatePickerDialog = new DatePickerDialog(mView.getContext(), new DatePickerDialog.OnDateSetListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Starts from the current instant, so the stored time keeps today's time of day.
				// Only the year, month and day are replaced, from the first of the month.
				Date date = new Date();
				// Setting the day to 1 first keeps the month from rolling over: on the 31st,
				// moving to month 1 would otherwise land on March 3 or 2, and the day then set
				// would stay in March.
				date.setDate(1);
				date.setYear(year - 1900);
				date.setMonth(monthOfYear);
				date.setDate(dayOfMonth);
				if (isStart) {
					startDateTime = date.getTime();
				}else{
					endDateTime = date.getTime();
				}
				// Only a valid range is written back; otherwise the row text and stored string
				// stay as they were, though the shared stamp already holds the rejected value.
				if (validateDate(startDateTime, endDateTime)) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String date_str = sdf.format(date);
					v.setText(date_str);
					if (isStart) {
						mField.getSelectedValues().setStartDate(date_str);
					} else {
						mField.getSelectedValues().setEndDate(date_str);
					}
					// A custom range replaces any chosen option, so the selected option is cleared
					// before the listener is notified.
					mField.setSelectedValue(null);
					mTitleChangeListener.onChildChanged(mGroupId, mSelectedId);
				}
			}
			// Checks the bound being picked against the other bound, and only when that other
			// bound is nonzero; equal stamps count as invalid, so a start of 1000 and an end of
			// 1000 show the range toast.
			private boolean validateDate(long startDate, long endDate) {
				boolean isValidate = true;
				if (startDateTime != 0 && !isStart || endDate != 0 && isStart) {
					if (endDate <= startDate) {
						isValidate = false;
						HBToast.showToast("范围不正确");
					}
				}
				return isValidate;
			}
		}, year, month, day);

		mDatePickerDialog.show();
	}

	/**
	 * Opens a 24-hour time picker seeded with the current time and writes the result without zero
	 * padding, so 9:05 shows as "9 : 5", then refreshes the group header.
	 */
	private void showTimePickerDialog(final TextView v ,final boolean isStart){
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		
		mTimePickerDialog = new TimePickerDialog(mView.getContext(),new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				v.setText(hourOfDay + " : " + minute);
				updateGroupView();
			}
		},hour,minute,true);
		
		mTimePickerDialog.show();
	}
}
