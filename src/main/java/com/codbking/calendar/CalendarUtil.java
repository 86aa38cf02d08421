package com.codbking.calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date helpers of the month grid.
 */
public class CalendarUtil {

    /** Year, month (1..12) and day of the date. */
    public static int[] getYMD(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * The 42 days (6 weeks, Sunday first) of the grid of a month (1..12): the month's days with the end of the
     * month before and the start of the month after around them.
     */
    public static List<CalendarBean> getMonthDays(int year, int moth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, moth - 1, 1);
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        List<CalendarBean> days = new ArrayList<>(42);
        for (int i = 0; i < 42; i++) {
            CalendarBean bean = new CalendarBean(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            int months = (bean.year - year) * 12 + bean.moth - moth;
            bean.mothFlag = Integer.signum(months);
            days.add(bean);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
