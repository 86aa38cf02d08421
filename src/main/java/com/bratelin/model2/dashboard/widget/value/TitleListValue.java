package com.bratelin.model2.dashboard.widget.value;

import com.bratelin.model2.Item;

import java.util.List;

/**
 * The values of a title list widget: its items.
 */
public class TitleListValue extends BaseWidgetValue {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
