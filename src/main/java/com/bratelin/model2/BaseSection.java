/*
 * Wraps a data value with an optional title and a header flag for sectioned lists.
 */
package com.bratelin.model2;

import java.io.Serializable;

public class BaseSection<T> implements Serializable {
    public boolean isHeader;
    public String title;

    public T data;

    public BaseSection(T data) {
        this.data = data;
    }

    public BaseSection(String title, T data) {
        this.title = title;
        this.data = data;
    }

    /**
     * In the header form data stays null; the other two constructors leave isHeader false.
     */
    public BaseSection(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.title = header;
    }
}
