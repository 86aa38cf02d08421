package com.bratelin.jsbridge.model;

import com.bratelin.model2.post.Filter;

import java.io.Serializable;

/**
 * Serializable holder that wraps a single Filter under the name filters.
 */
public class FitlerWrapper implements Serializable {
    public Filter filters;
}
