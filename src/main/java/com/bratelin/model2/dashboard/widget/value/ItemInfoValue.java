package com.bratelin.model2.dashboard.widget.value;

import com.bratelin.model2.Item;
import com.bratelin.model2.Table;

/**
 * The values of an item detail widget: the item and its table.
 */
public class ItemInfoValue extends BaseWidgetValue {
    private Item item;
    private Table table;

    public Item getItem() {
        return item;
    }

    public Table getTable() {
        return table;
    }
}
