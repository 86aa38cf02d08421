package com.bratelin.model2.dashboard.widget.value;

import com.bratelin.model2.Item;

import java.util.List;

/**
 * The values of a calendar widget: the dates that hold items, and the items of the chosen day.
 */
public class CalendarValue extends BaseWidgetValue {
    private List<String> dates;
    private List<Item> items;
    private int total;

    public List<String> getDates() {
        return dates;
    }

    public List<Item> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }
}
