/*
 * Holds one page of search results: the total count, the filtered count and the returned Item
 * array. None of them has a setter, and toString prints the array through Arrays.toString, which
 * prints "null" for a null array.
 */
package com.bratelin.model2;

import java.util.Arrays;

public class SearchItem {

    @Override
    public String toString() {
        return "SearchItem{" +
                "total=" + total +
                ", filtered=" + filtered +
                ", items=" + Arrays.toString(items) +
                '}';
    }

    private int total;
    public int getFiltered() {
        return filtered;
    }

    public Item[] getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    private int filtered;
    private Item[] items;



}
