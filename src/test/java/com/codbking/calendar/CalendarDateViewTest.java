/*
 * Exercises CalendarDateView with an adapter that records every cell it binds. Each bean is logged
 * under the grid that asked for it, each cell is kept by the bean's date string plus its month
 * flag, and the selected bean's date is noted. setUp selects a fixed day and idles the main looper
 * so the month pages exist before any test runs. monthOf then finds one month's 42-cell page among
 * the recorded grids, and the tests check that page, clicks and month moves.
 */
package com.codbking.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CalendarDateViewTest {

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Beans per parent grid in the order getView was called; a grid bound more than once collects
     * more than 42 entries.
     */
    private final Map<ViewGroup, List<CalendarBean>> months = new HashMap<>();
    /**
     * The key is the bean's toString date followed by its mothFlag, so a day also shown as a
     * trailing cell of a neighbouring month (flag -1 or 1) does not overwrite its in-month cell
     * (flag 0).
     */
    private final Map<String, View> cells = new HashMap<>();
    private String selected;
    private CalendarDateView view;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CalendarDateView(activity);
        view.setCalendarAdapter(new CalendarAdapter() {
            @Override
            public View getView(View convertView, ViewGroup parent, CalendarBean bean, int position, boolean isSelected) {
                TextView cell = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
                cell.setText(String.valueOf(bean.day));
                if (!months.containsKey(parent)) {
                    months.put(parent, new ArrayList<CalendarBean>());
                }
                months.get(parent).add(bean);
                cells.put(bean.toString() + bean.mothFlag, cell);
                if (isSelected) {
                    selected = bean.toString();
                }
                return cell;
            }
        });
        activity.setContentView(view);
        view.setSelectDay(format.parse("2021-02-10"));
        // Idling the main looper lets the view lay out its pages, which is when the adapter gets
        // called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<CalendarBean> monthOf(String firstDay) {
        List<CalendarBean> found = null;
        for (List<CalendarBean> days : months.values()) {
            // Only the last 42 beans of each grid are read, six rows of seven days from its latest
            // binding; a grid with fewer is skipped.
            int start = days.size() - 42;
            // Cell 7 starts the second row; for the checked month it lies inside the month, so
            // flag 0 plus a match on the first eight characters of the date string (year, month
            // and the following dash) picks the page.
            if (start >= 0 && days.get(start + 7).toString().startsWith(firstDay.substring(0, 8))
                    && days.get(start + 7).mothFlag == 0) {
                // A later matching grid replaces an earlier one.
                found = days.subList(start, days.size());
            }
        }
        return found;
    }

    @Test
    public void showsTheMonthOfTheSelectedDayWithTheWeeksAroundIt() {
        List<CalendarBean> february = monthOf("2021-02-01");
        assertEquals(42, february.size());
        // The page opens with the previous month's last day, flagged -1, so the month's first day
        // falls in cell 1, its 28th day in cell 28 with flag 0, and cell 29 is the next month's
        // first day with flag 1.
        assertEquals("2021-01-31", february.get(0).toString());
        assertEquals(-1, february.get(0).mothFlag);
        assertEquals("2021-02-01", february.get(1).toString());
        assertEquals("2021-02-28", february.get(28).toString());
        assertEquals(0, february.get(28).mothFlag);
        assertEquals("2021-03-01", february.get(29).toString());
        assertEquals(1, february.get(29).mothFlag);
        assertEquals("2021-02-10", selected);
        assertEquals("2021-02-10", format.format(view.getCurrentDate()));
    }

    @Test
    public void clickingADaySelectsItAndMonthsMove() throws Exception {
        final CalendarBean[] clicked = new CalendarBean[1];
        view.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, CalendarBean bean) {
                clicked[0] = bean;
            }
        });
        // The key is the clicked day's date string followed by flag 0, its cell inside the shown
        // month.
        cells.get("2021-02-140").performClick();
        assertEquals("2021-02-14", clicked[0].toString());
        assertEquals("2021-02-14", format.format(view.getCurrentDate()));

        view.toNextMonth();
        // Moving a month sets the current date to the first day of that month, not to the same day
        // number, so going back twice from there lands on the first of the month before the
        // selected one.
        assertEquals("2021-03-01", format.format(view.getCurrentDate()));
        view.toPreviousMonth();
        view.toPreviousMonth();
        assertEquals("2021-01-01", format.format(view.getCurrentDate()));
        view.today();
        // today() goes back to the system's current date.
        assertEquals(format.format(new Date()), format.format(view.getCurrentDate()));
    }
}
