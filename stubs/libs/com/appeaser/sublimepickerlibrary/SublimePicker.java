// Stand-in for the unserved SublimePicker library (com.appeaser.sublimepickerlibrary): a view with the platform's date
// and/or time picker and a button row; with date ranges allowed, the first tapped day starts the range and the second
// ends it. OK reports the pick (the picked time also set on the dates), Cancel reports the cancel.
package com.appeaser.sublimepickerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.appeaser.sublimepickerlibrary.common.ButtonHandler;
import com.appeaser.sublimepickerlibrary.common.ButtonLayout;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Unlike the library, it reads from the options only which pickers are active, whether ranges are
 * allowed and which picker shows first, so it always opens on today with a 24-hour clock. It
 * offers no recurrence: OK always reports DOES_NOT_REPEAT with a null rule. With a range allowed
 * but no day tapped, OK reports today as both start and end.
 */
public class SublimePicker extends LinearLayout {
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private TextView mRangeView;
    private Calendar mRangeStart;
    private Calendar mRangeEnd;

    public SublimePicker(Context context) {
        this(context, null);
    }

    public SublimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void initializePicker(final SublimeOptions options, final SublimeListenerAdapter listener) {
        removeAllViews();
        mDatePicker = null;
        mTimePicker = null;
        mRangeView = null;
        final boolean range = options.canPickDateRange() && options.isDatePickerActive();
        if (range) {
            mRangeView = new TextView(getContext());
            mRangeView.setGravity(Gravity.CENTER);
            addView(mRangeView);
        }
        if (options.isDatePickerActive()) {
            mDatePicker = new DatePicker(getContext());
            Calendar today = Calendar.getInstance();
            mRangeStart = day(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            mRangeEnd = null;
            mDatePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
                            if (range) {
                                onRangeDay(day(year, month, dayOfMonth));
                            }
                        }
                    });
            addView(mDatePicker);
            showRange();
        }
        if (options.isTimePickerActive()) {
            mTimePicker = new TimePicker(getContext());
            mTimePicker.setIs24HourView(true);
            addView(mTimePicker);
        }
        boolean both = mDatePicker != null && mTimePicker != null;
        if (both) {
            boolean time = options.getPickerToShow() == SublimeOptions.Picker.TIME_PICKER;
            mDatePicker.setVisibility(time ? GONE : VISIBLE);
            mTimePicker.setVisibility(time ? VISIBLE : GONE);
        }
        ButtonLayout buttons = new ButtonLayout(getContext());
        buttons.applyOptions(both, new ButtonHandler.Callback() {
            @Override
            public void onOkay() {
                SelectedDate selectedDate = getSelectedDate(range);
                int hour = mTimePicker != null ? mTimePicker.getCurrentHour() : -1;
                int minute = mTimePicker != null ? mTimePicker.getCurrentMinute() : -1;
                listener.onDateTimeRecurrenceSet(SublimePicker.this, selectedDate, hour, minute,
                        SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT, null);
            }

            @Override
            public void onCancel() {
                listener.onCancelled();
            }

            @Override
            public void onSwitch() {
                boolean showTime = mTimePicker.getVisibility() != VISIBLE;
                mTimePicker.setVisibility(showTime ? VISIBLE : GONE);
                mDatePicker.setVisibility(showTime ? GONE : VISIBLE);
            }
        });
        addView(buttons);
    }

    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar;
    }

    private void onRangeDay(Calendar day) {
        if (mRangeEnd != null) {
            mRangeStart = day;
            mRangeEnd = null;
        } else if (day.before(mRangeStart)) {
            mRangeEnd = mRangeStart;
            mRangeStart = day;
        } else {
            mRangeEnd = day;
        }
        showRange();
    }

    private void showRange() {
        if (mRangeView != null) {
            DateFormat format = DateFormat.getDateInstance();
            mRangeView.setText(format.format(mRangeStart.getTime()) + " ~ "
                    + (mRangeEnd != null ? format.format(mRangeEnd.getTime()) : ""));
        }
    }

    private SelectedDate getSelectedDate(boolean range) {
        Calendar start;
        if (mDatePicker == null) {
            start = Calendar.getInstance();
        } else if (range) {
            start = (Calendar) mRangeStart.clone();
        } else {
            start = day(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        }
        Calendar end = range && mRangeEnd != null ? (Calendar) mRangeEnd.clone() : (Calendar) start.clone();
        if (mTimePicker != null) {
            for (Calendar calendar : new Calendar[]{start, end}) {
                calendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
                calendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            }
        }
        return new SelectedDate(start, end);
    }
}
