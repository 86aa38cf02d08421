/*
 * Lets callers supply the view for each calendar cell, given its bean and selection.
 */
package com.codbking.calendar;

import android.view.View;
import android.view.ViewGroup;

public interface CalendarAdapter {
    /**
     * 用于返回自定义view
     */
    public View getView(View view, ViewGroup parent, CalendarBean bean, int moth, boolean selected);
}
