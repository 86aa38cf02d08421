/*
 * Receives DateRangeFilterDialog2 results: the range tab's SelectedDate, or the three picker
 * values when OK is pressed.
 */
package com.bratelin.dashboard.widgets.view;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;

public interface OnFilterDateDialogListener
{
    public void onRangeDateClick(SelectedDate selectedDate);
    public void onFixedDateClick(int pickerSelected1,int pickerSelected2,int pickerSelected3);
}
