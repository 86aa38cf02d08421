/*
 * Base for the field range types: it implements BaseValues and carries one boolean flag, em, which
 * every subclass inherits.
 */
package com.jalsalio.sdk.domain.field.range;

import com.bratelin.model2.config.base.BaseValues;

public class CommonRange implements BaseValues {
    protected boolean em;

    public boolean isEm() {
        return em;
    }

    public void setEm(boolean em) {
        this.em = em;
    }
}
