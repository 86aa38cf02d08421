package com.codbking.calendar;

import java.util.Locale;

/**
 * One day cell of a month grid: its date (moth is 1..12) and mothFlag, 0 for a day of the shown month, -1 for
 * one of the month before and 1 for one of the month after.
 */
public class CalendarBean {

    public int year;
    public int moth;
    public int day;
    public int mothFlag;

    public CalendarBean(int year, int moth, int day) {
        this.year = year;
        this.moth = moth;
        this.day = day;
    }

    /** The date as yyyy-MM-dd. */
    @Override
    public String toString() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, moth, day);
    }
}
