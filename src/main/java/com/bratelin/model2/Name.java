package com.bratelin.model2;

import java.io.Serializable;

/**
 * A label of a dashboard figure and its colour.
 */
public class Name implements Serializable {
    private String value;
    private String color;

    public String getValue() {
        return value;
    }

    public String getColor() {
        return color;
    }
}
