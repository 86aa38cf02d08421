package com.bratelin.model2;

import java.util.List;

/**
 * A page of items from a view or filter query: the same JSON as SearchItem (total, filtered,
 * items), with the items as a list.
 */
public class ItemResult {
    private int total;
    private int filtered;
    private List<Item> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getFiltered() {
        return filtered;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
