/*
 * Calendar dashboard widget that keeps two day strings on top of the Widget base and reports
 * CALENDAR as its type.
 */
package com.bratelin.model2.dashboard.widget;

import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.CalendarWidgetOption;
import com.bratelin.model2.dashboard.widget.value.CalendarValue;

public class CalendarWidget extends Widget<CalendarValue,CalendarWidgetOption>{
    /**
     * Held apart from day; no method here links or syncs the two.
     */
    private String selectedDay;
    private String day;

    public String getSelectedDay() {
        return selectedDay;
    }

    public void setSelectedDay(String selectedDay) {
        this.selectedDay = selectedDay;
    }

    public CalendarWidget(){
    }

    /**
     * Sets only the widget id and day, so every other base field keeps its default value.
     */
    public CalendarWidget(int widgetId,String day){
        this.setWidget_id(widgetId);
        this.day = day;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    @Override
    public Type getType() {
        return Type.CALENDAR;
    }
}
