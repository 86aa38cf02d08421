package com.bratelin.dashboard.widgets.model;

/**
 * One option of a category field in a filter widget, as the widget's JSON gives it.
 */
public class Category {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
