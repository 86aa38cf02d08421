/*
 * Shows one row of a date filter and edits the field's selected date value. Rows 0 and 1 are the
 * preset ranges, checked when the stored last value is last_week or last_month. Rows 2 and 3 are
 * start and end dates, which open a date picker and a time picker. A date pick is validated
 * against the static start and end millis that every instance shares. If valid, it is written back
 * as a yyyy-MM-dd string, and then updateGroupView restyles the group header. A time pick only
 * changes the shown text.
 */
package com.bratelin.view.field;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bratelin.R;
import com.bratelin.adapter.CustomFilterAdapter;
import com.bratelin.base.App;
import com.bratelin.fragments.ViewFilterCustomFragment;
import com.bratelin.model.appvalue.field.AppValueDateField;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.value.AppValueDateValue;
import com.bratelin.view.HBToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataFieldView implements FieldViewInterface,View.OnClickListener {

    /**
     * Titles shown on the end-date row and the start-date row.
     */
    private final String END_DATE = "截止日期";
    private final String START_DATE = "起始日期";
    /**
     * Positions 0 and 1 are preset-range rows; only these two positions are custom date rows.
     */
    public final static int POS_START_DATE = 2;
    public final static int POS_END_DATE = 3;

    private View mView;
    /**
     * Records the last position given to buildView.
     */
    private int currentPosition = 0;
    private AppValueDateField mField;
    private ViewHolder mHolder;
    private DatePickerDialog mDatePickerDialog;
    private TimePickerDialog mTimePickerDialog;

    /**
     * Static, so the start row and the end row see each other's picks during validation; 0 means
     * no date has been picked yet. These values change only in onDateSet and are not loaded from
     * the field's stored strings.
     */
    private static long startDateTime = 0;
    private static long endDateTime = 0;

    /**
     * Header views of the group this row belongs to, restyled by updateGroupView.
     */
    private CustomFilterAdapter.ViewGroupHolder mGroupHolder;
    private ViewFilterCustomFragment.TitleChangeListener mTitleChangeListener;

    public DataFieldView(View v, AppValueField f, LayoutInflater inflater, CustomFilterAdapter.ViewGroupHolder groupHodler
            , ViewFilterCustomFragment.TitleChangeListener listener){
        this.mView = v;
        this.mTitleChangeListener = listener;
        this.mGroupHolder = groupHodler;
        this.mField = (AppValueDateField) f;

        mHolder = new ViewHolder();
        // The row is inflated here, and the holder and tag refer to this inflated view.
        mView = inflater.inflate(R.layout.view_filter_create_date,null);
        mHolder.titleTextView = (TextView) mView.findViewById(R.id.view_filter_create_date_title);
        mHolder.dateTextView = (TextView)mView.findViewById(R.id.view_filter_create_date_date);
        mHolder.timeTextView = (TextView)mView.findViewById(R.id.view_filter_create_date_time);
        mHolder.selectedTextView = (TextView)mView.findViewById(R.id.view_filter_create_date_selected);
        mHolder.unselectedTextView = (TextView)mView.findViewById(R.id.view_filter_create_date_unselected);
        mHolder.lineView = mView.findViewById(R.id.view_filter_create_date_line);
        mHolder.selectedTextView.setTypeface(App.getInstance().getCommnonTypeface());
        mHolder.unselectedTextView.setTypeface(App.getInstance().getCommnonTypeface());
        mHolder.selectedTextView.setText(Html.fromHtml("&#xe606"));
        mHolder.unselectedTextView.setText(Html.fromHtml("&#xe61d"));
        mView.setTag(mHolder);
    }
    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void buildView(int position) {
        this.currentPosition = position;

        // A single value object holds the start date, end date and last-value strings for the
        // whole field.
        final AppValueDateValue value = mField.getSelectedValues();
        // The start row hides the divider and both marks, and shows the date and time views.
        if(position == POS_START_DATE){
            mHolder.lineView.setVisibility(View.GONE);
            mHolder.unselectedTextView.setVisibility(View.GONE);
            mHolder.selectedTextView.setVisibility(View.GONE);
            mHolder.titleTextView.setText(START_DATE);
            mHolder.dateTextView.setVisibility(View.VISIBLE);
            mHolder.timeTextView.setVisibility(View.VISIBLE);

            // With no stored start date, the date view shows a year-month-day placeholder.
            if(TextUtils.isEmpty(value.getStartDate())){
                mHolder.dateTextView.setText("年-月-日");
            }else{
                String startDate = value.getStartDate();
                if(!TextUtils.isEmpty(startDate)){
                    mHolder.dateTextView.setText(startDate);
                }
            }

            // Listeners are set again on each build, so the isStart flag always matches the
            // position currently shown.
            mHolder.dateTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePickerDialog((TextView)v,true);
                }
            });
            mHolder.timeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePickerDialog((TextView)v,true);
                }
            });
        }
        else if(position == POS_END_DATE){
            // Unlike the start row, the end row keeps its divider visible.
            mHolder.lineView.setVisibility(View.VISIBLE);
            mHolder.unselectedTextView.setVisibility(View.GONE);
            mHolder.selectedTextView.setVisibility(View.GONE);
            mHolder.titleTextView.setText(END_DATE);
            mHolder.dateTextView.setVisibility(View.VISIBLE);
            mHolder.timeTextView.setVisibility(View.VISIBLE);

            // With no stored end date, the same placeholder is shown.
            if(TextUtils.isEmpty(value.getEndDate())){
                mHolder.dateTextView.setText("年-月-日");
            }else{
                String endDate = value.getEndDate();
                if(!TextUtils.isEmpty(endDate)){
                    mHolder.dateTextView.setText(endDate);
                }
            }

            mHolder.dateTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePickerDialog((TextView)v,false);
                }
            });
            mHolder.timeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePickerDialog((TextView)v,false);
                }
            });
        }
        else{
            // Preset rows hide the date and time views; the check mark follows the stored last
            // value. A position outside 0 to 3 changes no row views, but the header is still
            // refreshed.
            if(position == 0){
                mHolder.lineView.setVisibility(View.VISIBLE);
                String lastValue = value.getLastValue();
                if("last_week".equals(lastValue)){
                    mHolder.selectedTextView.setVisibility(View.VISIBLE);
                    mHolder.unselectedTextView.setVisibility(View.GONE);
                }
                else {
                    mHolder.selectedTextView.setVisibility(View.GONE);
                    mHolder.unselectedTextView.setVisibility(View.VISIBLE);
                }
                mHolder.dateTextView.setVisibility(View.GONE);
                mHolder.timeTextView.setVisibility(View.GONE);
                mHolder.titleTextView.setText("7天");
            }
            else if(position == 1){
                mHolder.lineView.setVisibility(View.VISIBLE);
                String lastValue = value.getLastValue();
                if("last_month".equals(lastValue)){
                    mHolder.selectedTextView.setVisibility(View.VISIBLE);
                    mHolder.unselectedTextView.setVisibility(View.GONE);
                }
                else {
                    mHolder.selectedTextView.setVisibility(View.GONE);
                    mHolder.unselectedTextView.setVisibility(View.VISIBLE);
                }

                mHolder.dateTextView.setVisibility(View.GONE);
                mHolder.timeTextView.setVisibility(View.GONE);
                mHolder.titleTextView.setText("30天");
            }
        }
        // The header is refreshed after every build, whatever the position.
        updateGroupView();
    }

    /**
     * First notifies the title listener with true. When the field has values, the header shows the
     * selected text in blue as a full-width opening parenthesis followed by valuesToString, and
     * shows the right mark. Otherwise both are hidden and the field name turns gray.
     */
    private void updateGroupView(){
        mTitleChangeListener.onChange(true);
        if(mField.hasValues()){
            mGroupHolder.fieldSelectedTextView.setVisibility(View.VISIBLE);
            mGroupHolder.rightMarkTextView.setVisibility(View.VISIBLE);
            mGroupHolder.fieldNameTextView.setTextColor(mView.getResources().getColor(R.color.blue_157efb));
            mGroupHolder.fieldSelectedTextView.setTextColor(mView.getResources().getColor(R.color.blue_157efb));
            mGroupHolder.fieldSelectedTextView.setText("（"+mField.valuesToString());
        }else{
            mGroupHolder.fieldSelectedTextView.setVisibility(View.GONE);
            mGroupHolder.rightMarkTextView.setVisibility(View.GONE);
            mGroupHolder.fieldNameTextView.setTextColor(mView.getResources().getColor(R.color.gray_999999));
        }
    }

    /**
     * 显示年月日 选择器
     * @param v
     */
    private void showDatePickerDialog(final TextView v, final boolean isStart){

        //Get current date and time
        int mYear = Calendar.getInstance().get(Calendar.YEAR);
        // Defaults to today; Calendar.MONTH is 0-based, as DatePickerDialog expects.
        int mMonth = Calendar.getInstance().get(Calendar.MONTH);
        int mDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        Date date = null;

        //Use the previously selected date, if any
        String dataString;
        if(isStart){
            dataString = mField.getSelectedValues().getStartDate();
        }else{
            dataString = mField.getSelectedValues().getEndDate();
        }
        // A stored yyyy-MM-dd string overrides the defaults. On a parse failure the stack trace is
        // printed and today's date is kept.
        if(!TextUtils.isEmpty(dataString)){
            try {
                date = new SimpleDateFormat("yyyy-MM-dd").parse(dataString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Date.getYear counts from 1900 and getMonth is 0-based, so adding 1900 gives the full
        // year the dialog needs.
        if(date != null){
            mYear = date.getYear() + 1900;
            mMonth = date.getMonth();
            mDay = date.getDate();
        }
        mDatePickerDialog = new DatePickerDialog(mView.getContext(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Day 1 is set first so changing year and month cannot roll over. For example, on
                // day 31, moving to a 30-day month would otherwise spill into the next month. The
                // new Date keeps the current clock time, so stored millis include the time of day
                // of the pick.
                Date date = new Date();
                date.setDate(1);
                date.setYear(year - 1900);
                date.setMonth(monthOfYear);
                date.setDate(dayOfMonth);

                // The old value is kept so that a rejected pick can put the shared field back.
                long previousTime = isStart ? startDateTime : endDateTime;
                if(isStart){
                    startDateTime = date.getTime();
                }else{
                    endDateTime = date.getTime();
                }
                // Only a valid pick updates the text, the stored date string and the header. An
                // invalid pick leaves them unchanged and restores the shared millis.
                if(validateDate(startDateTime,endDateTime))
                {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String dateString = format.format(date);

                    v.setText(dateString);
                    if(isStart){
                        mField.getSelectedValues().setStartDate(dateString);
                    }else{
                        mField.getSelectedValues().setEndDate(dateString);
                    }
                    updateGroupView();
                }else if(isStart){
                    startDateTime = previousTime;
                }else{
                    endDateTime = previousTime;
                }
            }

            // The order is checked only when the other bound is set: picking the end needs a
            // nonzero start, and picking the start needs a nonzero end. It then rejects end <=
            // start with a toast. Because both values carry the clock time of the pick, the same
            // day chosen for both passes only if the end's clock time is later.
            private boolean validateDate(long startDate,long endDate){
                boolean isValid = true;
                if(((startDateTime != 0 && !isStart) || (endDate != 0 && isStart)) && endDate <= startDate){
                    isValid = false;
                    HBToast.showToast("范围不正确");
                }

                return isValid;
            }
        }, mYear, mMonth, mDay);

        mDatePickerDialog.show();
    }

    /**
     * 显示时分 选择器
     * @param v
     */
    private void showTimePickerDialog(final TextView v, final boolean isStart){
        //Get current date and time
        int mHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Defaults to the current hour and minute; the true argument selects 24-hour mode.
        int mMin = Calendar.getInstance().get(Calendar.MINUTE);
        //Create Picker
        mTimePickerDialog = new TimePickerDialog(mView.getContext(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The text is not zero-padded, so 9 hours 5 minutes shows as "9 : 5". The time is
                // not stored in the field's selected value.
                String timeString = hourOfDay + " : " + minute;
                v.setText(timeString);
                updateGroupView();
            }
        }, mHour, mMin, true);

        mTimePickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    /**
     * Child views cached by the constructor.
     */
    public static class ViewHolder{
        TextView titleTextView;
        TextView dateTextView;
        TextView timeTextView;
        TextView selectedTextView;
        TextView unselectedTextView;
        View lineView;
    }
}
