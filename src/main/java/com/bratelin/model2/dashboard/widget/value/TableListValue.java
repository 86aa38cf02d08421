package com.bratelin.model2.dashboard.widget.value;

import com.bratelin.model2.Item;
import com.bratelin.model2.Table;

import java.util.List;

/**
 * The values of a table list widget: a page of items, their total and the table they belong to.
 */
public class TableListValue extends BaseWidgetValue {
    private int total;
    private List<Item> items;
    private Table table;

    public int getTotal() {
        return total;
    }

    public List<Item> getItems() {
        return items;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }
}
