/*
 * Text range filter holding an array of keywords, read through getKeywords; it has no setter.
 */
package com.jalsalio.sdk.domain.field.range;

import java.io.Serializable;
import java.util.Arrays;

public class TextRange extends CommonRange implements Serializable {
    private String[] keywords;

    public TextRange() {
        super();
    }

    @Override
    public String toString() {
        // Arrays.toString prints a null array as null and otherwise lists each keyword in order.
        return "TextRange{" +
                "keywords=" + Arrays.toString(keywords) +
                '}';
    }

    public String[] getKeywords() {
        return keywords;
    }
}
