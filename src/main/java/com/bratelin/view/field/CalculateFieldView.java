/*
 * Builds a filter row for a calculated field, either as a min/max number pair or as a date
 * section, with one inflated layout per instance. The constructor picks the mode from the field's
 * display mode and inflates the matching layout. buildView then binds the row for a position,
 * whose meaning comes from mCountFields: positions below the first count are value rows, the next
 * block of the second count holds preset and start/end date rows, and later positions map to
 * is-set options. Edits write into the field's selected values. Changes reach the host through the
 * TitleChangeListener, and updateGroupView refreshes the group header summary.
 */
package com.bratelin.view.field;

import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.CustomFilterAdapter;
import com.bratelin.base.App;
import com.bratelin.fragments.filter.ViewFilterCustomFragment;
import com.bratelin.model.appvalue.field.AppValueCalculationField;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.field.AppValueIsSetField;
import com.bratelin.model.appvalue.value.AppValueCalculationValue;
import com.bratelin.model.appvalue.value.AppValueSetValue;
import com.bratelin.tools.HBUtils;
import com.bratelin.view.HBToast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalculateFieldView extends BaseFieldView{
	/**
	 * Recreated on each tap of a date row; only the latest dialog is kept.
	 */
	private DatePickerDialog mDatePickerDialog;
	private LayoutInflater mInflater;
	private AppValueCalculationField mField;
	/**
	 * Source of the preset date rows, read by block index in bindDateView.
	 */
	private AppValueCalculationField mPresetField;
	private AppValueCalculationValue mValue;
	/**
	 * The field's selected range; the number watchers and the date picker write into it through
	 * mField.getSelectedValues().
	 */
	private AppValueCalculationValue mSelectedValue;
	/**
	 * True when the display mode is "number"; decides both the layout inflated and which bind
	 * method buildView runs.
	 */
	private boolean isNumber;
	private final String END_DATE = "截止日期";
	private final String START_DATE = "起始日期";
	/**
	 * Static, so the start and end rows' instances share them; showDatePickerDialog first sets the
	 * other bound from this field's stored date, and its range check reads both.
	 */
	private static long startDateTime = 0;
	private static long endDateTime = 0;
	/**
	 * Position of the last preset row bound as matching the field's value, or -1; passed to
	 * onChildChanged after a date is picked.
	 */
	private int mSelectedId = -1;
	/**
	 * One holder per instance; only the widgets of the chosen mode are looked up, so the other
	 * mode's entries stay null.
	 */
	private ViewHolder mHolder;
	private ViewFilterCustomFragment.TitleChangeListener mTitleChangeListener;
	private View mView;
	private CustomFilterAdapter.ViewGroupHolder mGroupHolder;
	public CalculateFieldView(View view, AppValueField field,AppValueField  presetField ,AppValueIsSetField isSetField, int[] countField,int groupId, LayoutInflater inflater,CustomFilterAdapter.ViewGroupHolder holder,ViewFilterCustomFragment.TitleChangeListener listener) {
		this.mTitleChangeListener = listener;
		this.mView = view;
		this.mIsSetField = isSetField;
		this.mGroupId = groupId;
		this.mCountFields = countField;
		this.mPresetField = (AppValueCalculationField)presetField;
		this.mHolder = new ViewHolder();
		this.mGroupHolder = holder;
		this.mField = (AppValueCalculationField)field;
		this.mValue = mField.getValue();
		this.mSelectedValue = mField.getSelectedValues();
		// Any display mode other than "number" takes the date layout.
		if (mField.getDisplayMode().equals("number")) {
			isNumber = true;
    		mView = inflater.inflate(R.layout.view_filter_number,null);
    		mHolder.minEditText = (EditText) mView.findViewById(R.id.view_filter_number_min);
    		mHolder.maxEditText = (EditText) mView.findViewById(R.id.view_filter_number_max);
    		mHolder.isSet = (RelativeLayout) mView.findViewById(R.id.is_set);
    		mHolder.isSetTitle = (TextView) mView.findViewById(R.id.view_filter_is_set_title);
    		mHolder.isSetButton = (ImageView) mView.findViewById(R.id.view_filter_is_set_button);
    	}else{
    		mView = inflater.inflate(R.layout.view_filter_create_date, null);
    		mHolder.titleTextView = (TextView) mView.findViewById(R.id.view_filter_create_date_title);
    		mHolder.dateTextView = (TextView) mView.findViewById(R.id.view_filter_create_date_date);
    		mHolder.clearDate = (TextView) mView.findViewById(R.id.view_filter_date_clear);
    		mHolder.dateButton = (ImageView) mView.findViewById(R.id.view_filter_date_button);
    		mHolder.lineView = mView.findViewById(R.id.view_filter_create_date_line);
    		mHolder.isSet = (RelativeLayout) mView.findViewById(R.id.is_set);
    		mHolder.isSetTitle = (TextView) mView.findViewById(R.id.view_filter_is_set_title);
    		mHolder.isSetButton = (ImageView) mView.findViewById(R.id.view_filter_is_set_button);
    		// The clear control is a glyph: an HTML character entity drawn in the app's common
    		// typeface.
    		mHolder.clearDate.setTypeface(App.getInstance().getCommnonTypeface());
    		mHolder.clearDate.setText(Html.fromHtml("&#xe607"));
    		// Only the date layout is tagged with its holder.
    		mView.setTag(mHolder);
    	}
		
		mGroupId = groupId;
		mInflater = inflater;
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void buildView(int position) {
		// The choice matches the layout inflated in the constructor, so each bind method touches
		// only widgets that were looked up for it.
		if (isNumber) {
			bindNumberView(position);
		}else{
			bindDateView(position);
		}
	}

	/**
	 * Positions below mCountFields[0] show the min/max pair. Other positions show an is-set option
	 * only when there are no date rows (mCountFields[1] <= 0). The group header is refreshed at
	 * the end in every case.
	 */
	private void bindNumberView(int position) {
		if (position < mCountFields[0]) {
			mHolder.minEditText.setVisibility(View.VISIBLE);
    		mHolder.maxEditText.setVisibility(View.VISIBLE);
    		mHolder.isSet.setVisibility(View.GONE);

    		Resources res = mView.getResources();
    		// A selected bound goes into the box as text; otherwise the hint shows the field's own
    		// bound in parentheses, so a from of "10" gives the min label followed by "(10)".
    		if (TextUtils.isEmpty(mSelectedValue.getFrom())) {
				if (mValue == null || TextUtils.isEmpty(mValue.getFrom())) {
					mHolder.minEditText.setHint(res.getString(R.string.number_min));
				}else{
					mHolder.minEditText.setHint(res.getString(R.string.number_min) + "(" + mValue.getFrom() + ")");
				}
			}else{
				mHolder.minEditText.setText(mSelectedValue.getFrom());
			}

			if (TextUtils.isEmpty(mSelectedValue.getTo())) {
				if (mValue == null || TextUtils.isEmpty(mValue.getTo())) {
					mHolder.maxEditText.setHint(res.getString(R.string.number_max));
				}else{
					mHolder.maxEditText.setHint(res.getString(R.string.number_max) + "(" + mValue.getTo() + ")");
				}
			}else{
				mHolder.maxEditText.setText(mSelectedValue.getTo());
			}

			// Each watcher checks the pair and stores the edited text as the selected bound even
			// when the range is flagged, then refreshes the header.
			mHolder.minEditText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					validateMinAndMaxValue(mHolder.minEditText,s.toString(),mHolder.maxEditText.getText().toString());
					mField.getSelectedValues().setFrom(s.toString());
					updateGroupView();
				}
			});

			mHolder.maxEditText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Here the edited box is the max box, so the error goes on it, while the min
					// text is read from its own box.
					validateMinAndMaxValue(mHolder.maxEditText,mHolder.minEditText.getText().toString(),s.toString());
					mField.getSelectedValues().setTo(s.toString());
					updateGroupView();
				}
			});

		}else if(mCountFields[1] <= 0){
			mHolder.minEditText.setVisibility(View.GONE);
    		mHolder.maxEditText.setVisibility(View.GONE);
    		mHolder.isSet.setVisibility(View.VISIBLE);
    		
    		// Is-set options follow both earlier blocks; with counts {2, 0}, position 3 maps to
    		// option 1.
    		final int index = position - mCountFields[0] - mCountFields[1];
    		
    		final AppValueSetValue setValue = mIsSetField.getValue(index);
    		
    		mHolder.isSetTitle.setText(setValue.getLabel());
    		
    		if (setValue.isHasSelected()) {
				mHolder.isSetButton.setImageResource(R.drawable.ic_selected);
			}else{
				mHolder.isSetButton.setImageResource(R.drawable.noselected);
			}
    		
    		mHolder.isSet.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Selecting option 0 or 1 clears the other, so at most one of the pair is on;
					// tapping a selected option only clears it.
					if (setValue.isHasSelected()) {
						setValue.setHasSelected(false);
					}else{
						setValue.setHasSelected(true);
						if (index == 0) {
							mIsSetField.getValue(1).setHasSelected(false);
						}else{
							mIsSetField.getValue(0).setHasSelected(false);
						}
					}
					// Reports the change for this group and position to the host.
					mTitleChangeListener.onChildChanged(mGroupId, position);
				}
			});
		}
		
		// Runs for every position, including ones that bind nothing.
		updateGroupView();
	}
	
	/**
	 * Date mode ignores positions below mCountFields[0]. The block of mCountFields[1] rows after
	 * them ends with the start-date row and then the end-date row; earlier block indexes are
	 * preset rows, and positions past the block are is-set options. With counts {0, 5}, positions
	 * 0 to 2 are presets, 3 is start, 4 is end and 6 is option 1.
	 */
	private void bindDateView(int position) {
		if (position < mCountFields[0]) {
    		return;
    	}
    	
    	if (mCountFields[1] > 0 && position - mCountFields[0]  < mCountFields[1] ) {
    		mHolder.isSet.setVisibility(View.GONE);
    		int index = position - mCountFields[0];
    		// The last block row edits the end date; a blank stored date shows the placeholder and
    		// hides the clear control.
    		if (index == mCountFields[1] - 1) {
    			final AppValueCalculationValue value = mField.getSelectedValues();
    			mHolder.lineView.setVisibility(View.VISIBLE);
        		mHolder.dateButton.setVisibility(View.GONE);
    			mHolder.titleTextView.setText(END_DATE);
        		mHolder.dateTextView.setVisibility(View.VISIBLE);
        		if (TextUtils.isEmpty(value.getEndDate())) {
        			mHolder.dateTextView.setText("年-月-日");
					mHolder.clearDate.setVisibility(View.GONE);
				}else{
					mHolder.dateTextView.setText(value.getEndDate());
					mHolder.clearDate.setVisibility(View.VISIBLE);
				}
        		
        		// false asks the picker for the end bound.
        		mHolder.dateTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDatePickerDialog((TextView)v,false);
					}
				});
        		// Clearing sets the stored end date to null, restores the placeholder and
        		// refreshes the header.
        		mHolder.clearDate.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						value.setEndDate(null);
						mHolder.dateTextView.setText("年-月-日");
						mHolder.clearDate.setVisibility(View.GONE);
						updateGroupView();
					}
				});
			}else if (index == mCountFields[1] - 2) {
				final AppValueCalculationValue value = mField.getSelectedValues();
				mHolder.lineView.setVisibility(View.VISIBLE);
        		mHolder.dateButton.setVisibility(View.GONE);
        		mHolder.titleTextView.setText(START_DATE);
        		mHolder.dateTextView.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(value.getStartDate())) {
					mHolder.dateTextView.setText("年-月-日");
					mHolder.clearDate.setVisibility(View.GONE);
				}else{
					mHolder.dateTextView.setText(value.getStartDate());
					mHolder.clearDate.setVisibility(View.VISIBLE);
				}
				mHolder.dateTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDatePickerDialog((TextView)v,true);
					}
				});
				mHolder.clearDate.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						value.setStartDate(null);
						mHolder.dateTextView.setText("年-月-日");
						mHolder.clearDate.setVisibility(View.GONE);
						updateGroupView();
					}
				});
			}else{
				
				// Preset rows read the preset field at the block index; a row is marked when its
				// label equals the label of the field's current value.
				final AppValueCalculationValue value = mPresetField.getValue(index);
				
				AppValueCalculationValue selectedValue = mField.getValue();
				
				mHolder.lineView.setVisibility(View.VISIBLE);
        		mHolder.dateButton.setVisibility(View.VISIBLE);
        		mHolder.dateTextView.setVisibility(View.GONE);
        		mHolder.clearDate.setVisibility(View.GONE);
        		mHolder.titleTextView.setText(value.getLabel());
        		
        		if(selectedValue != null && selectedValue.getLabel() != null && selectedValue.getLabel().equals(value.getLabel())){
        			mHolder.dateButton.setImageResource(R.drawable.ic_selected);
        			// Remembered so that a later date pick reports this position.
        			mSelectedId = position;
        		}else{
        			mHolder.dateButton.setImageResource(R.drawable.noselected);
        		}
			}
    
    		// Refreshes the header for every row in the date block.
    		updateGroupView();
		
    	}else{
    		mHolder.lineView.setVisibility(View.GONE);
    		mHolder.dateButton.setVisibility(View.GONE);
    		mHolder.dateTextView.setVisibility(View.GONE);
    		mHolder.clearDate.setVisibility(View.GONE);
    		mHolder.isSet.setVisibility(View.VISIBLE);
    		// Same mapping and the same exclusion of options 0 and 1 as the number mode's is-set
    		// rows.
    		int index = position - mCountFields[0] - mCountFields[1];
    		final int mIndex = index;
    		final AppValueSetValue setValue = mIsSetField.getValue(index);
    		
    		mHolder.isSetTitle.setText(setValue.getLabel());
    		
    		if (setValue.isHasSelected()) {
				mHolder.isSetButton.setImageResource(R.drawable.ic_selected);
			}else{
				mHolder.isSetButton.setImageResource(R.drawable.noselected);
			}
    		
    		mHolder.isSet.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (setValue.isHasSelected()) {
						setValue.setHasSelected(false);
					}else{
						setValue.setHasSelected(true);
						if (mIndex == 0) {
							mIsSetField.getValue(1).setHasSelected(false);
						}else{
							mIsSetField.getValue(0).setHasSelected(false);
						}
					}
					mTitleChangeListener.onChildChanged(mGroupId, position);
				}
			});
    	}
	}

	/**
	 * Checks only when both strings are non-empty, and equal values pass. With min "5" and max
	 * "3", the edited box gets an error and the field is flagged. Text that Integer.parseInt
	 * rejects, such as "1.5", shows a toast and clears the flag. If either string is empty, the
	 * flag is left as it was.
	 */
	private void validateMinAndMaxValue(EditText targetEditText,String minString,String maxString) {
		try {
			if (!TextUtils.isEmpty(minString) && !TextUtils.isEmpty(maxString)) {
				int minValue = Integer.parseInt(minString.trim());
				int maxValue = Integer.parseInt(maxString.trim());
				if (maxValue < minValue) {
					targetEditText.setError("范围不正确");
					mField.setHasError(true);
				}else{
					mField.setHasError(false);
				}
			}
		} catch (NumberFormatException e) {
			HBToast.showToast("输入有误!");
			mField.setHasError(false);
		}
	}

	/**
	 * Opens the picker at the stored date for this bound, or today when none is stored or it does
	 * not parse. It first reloads the opposite static bound from its stored yyyy-MM-dd string, so
	 * the range check compares against the saved other date.
	 */
	private void showDatePickerDialog(final TextView v,final boolean isStart) {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		Date date = null;
		
		String dataString;
		if (isStart) {
			dataString = mField.getSelectedValues().getStartDate();
			endDateTime = HBUtils.conertTimeToTimeStamp(mField.getSelectedValues().getEndDate(), "yyyy-MM-dd");
		}else{
			dataString = mField.getSelectedValues().getEndDate();
			startDateTime = HBUtils.conertTimeToTimeStamp(mField.getSelectedValues().getStartDate(), "yyyy-MM-dd");
		}
		
		if (!TextUtils.isEmpty(dataString)) {
			try {
				date = DateFormat.getDateTimeInstance().parse(dataString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		if (date != null) {
			// Date.getYear() counts from 1900; getDate() is the day of the month
			year = date.getYear() + 1900;
			month = date.getMonth();
			day = date.getDate();
		}
		
		mDatePickerDialog = new DatePickerDialog(mView.getContext(), new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
				// Day is set to 1 before year and month, so a current day such as 31 cannot roll
				// the date into the next month when a shorter month is set; the time of day stays
				// that of now.
				Date date = new Date();
				date.setDate(1);
				date.setYear(year - 1900);
				date.setMonth(monthOfYear);
				date.setDate(dayOfMonth);
				
				// Kept so that a rejected pick can restore the static bound.
				long previousTime = isStart ? startDateTime : endDateTime;
				if (isStart) {
					startDateTime = date.getTime();
				}else{
					endDateTime = date.getTime();
				}
				
				// A rejected range leaves the text and stored date unchanged, and the static time
				// goes back to its previous value.
				if (validateDate(startDateTime, endDateTime)){
					
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					String dateString = format.format(date);
					v.setText(dateString);
					if (isStart) {
						mField.getSelectedValues().setStartDate(dateString);
					}else{
						mField.getSelectedValues().setEndDate(dateString);
					}
					// A picked date replaces any preset choice, so the field's value is cleared
					// before the host is told about the last matching preset position.
					mField.setValue(null);
    				mTitleChangeListener.onChildChanged(mGroupId, mSelectedId);
				} else if (isStart) {
					startDateTime = previousTime;
				} else {
					endDateTime = previousTime;
				}
			}
			
			// Compares only when the other bound is known: an end pick needs startDateTime
			// nonzero, and a start pick needs endDate nonzero. The end must then be strictly
			// later, so an end equal to or before the start is rejected with a toast.
			private boolean validateDate(long startDate,long endDate) {
            	if ( ( startDateTime != 0 && !isStart ) || (endDate != 0&& isStart ) ){
            		if (endDate <= startDate) {
            			HBToast.showToast("范围不正确");
            			return false;
            		}
            	}
            	return true;
			}
		}, year, month, day);
		mDatePickerDialog.show();
	}

	/**
	 * Tells the host something changed, then shows the group header suffix as " (summary)", or
	 * hides it when there is nothing to show.
	 */
	private void updateGroupView(){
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
	 * Returns true if a title is available with any possible expandable text
	 * appended
	 */
	private boolean groupHasExpandableTitle() {

		// A selected is-set option is enough on its own; otherwise the result depends on the field
		// having values.
		return (mIsSetField != null && mIsSetField.hasSelectedValue()) ? true : mField
				.hasValues();
	}

	/**
	 * Returns the expandable portion of the title that should be shown when this
	 * group is collapsed
	 */
	private String getGroupExpandableTitle() {
		// Joins the field's values text and the is-set title with a comma, so "A" and "B" give
		// "A,B", which the header shows as " (A,B)".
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
	
	/**
	 * Widgets for both layouts: number mode fills the edit boxes and the is-set widgets, and date
	 * mode fills the rest and the is-set widgets.
	 */
	public static class ViewHolder{
		TextView titleTextView;
		TextView dateTextView;
		EditText minEditText;
		EditText maxEditText;
		ImageView dateButton;
		TextView clearDate;
		View lineView;
		RelativeLayout isSet;
		TextView isSetTitle;
		ImageView isSetButton;
	}
}
