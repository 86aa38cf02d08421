/*
 * Raw-typed Widget subclass that always reports the Undefined type.
 */
package com.bratelin.model2.dashboard.widget;

import com.bratelin.model2.dashboard.widget.base.Widget;

public class UnDefineWidget extends Widget {
    @Override
    public Type getType() {
        return Type.Undefined;
    }
}
