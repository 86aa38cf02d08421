package com.bratelin.model2.config.base;

import java.io.Serializable;

/**
 * The filter of a preset: its query (a range or an "in" list).
 */
public class BaseFilter<T extends BaseValues> implements Serializable {
    private T query;

    public T getQuery() {
        return query;
    }
}
