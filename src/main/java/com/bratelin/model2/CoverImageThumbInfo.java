/*
 * Serializable wrapper around one CoverImageSource, which stays null until set.
 */
package com.bratelin.model2;

import java.io.Serializable;

public class CoverImageThumbInfo implements Serializable {
    private CoverImageSource source;

    public CoverImageSource getSource() {
        return source;
    }

    public void setSource(CoverImageSource source) {
        this.source = source;
    }
}
