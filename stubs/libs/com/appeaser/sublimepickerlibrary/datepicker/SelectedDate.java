// Stand-in for the unserved SublimePicker library (com.appeaser.sublimepickerlibrary): the picked day or range of days.
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

public class SelectedDate {
    private final Calendar mStartDate;
    private final Calendar mEndDate;

    public SelectedDate(Calendar startDate, Calendar endDate) {
        mStartDate = startDate;
        mEndDate = endDate;
    }

    public Calendar getFirstDate() {
        return mStartDate;
    }

    public Calendar getStartDate() {
        return mStartDate;
    }

    public Calendar getEndDate() {
        return mEndDate;
    }
}
