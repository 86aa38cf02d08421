/*
 * Callback for a date filter dialog: a preset DateType, a start/end range with its display text,
 * or a variable-and-unit expression with a mode.
 */
package com.bratelin.dashboard.widgets.view;

import com.bratelin.dashboard.widgets.model.DateType;

public interface OnDateFilterDialogListener
{
    public void onDateSelected(DateType.Type type);
    public void onRangeDateSelected(String startDate,String endDate,String selectText);
    public void onExpressionDateSelected(String dateVariable,String dateUnit,String selectText,int mode);
}
