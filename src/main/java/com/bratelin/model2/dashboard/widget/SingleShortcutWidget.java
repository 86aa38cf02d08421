/*
 * Single-shortcut dashboard widget with untyped Object values, SingleShortcutWidgetOption options,
 * and the SINGLE_SHORTCUT type.
 */
package com.bratelin.model2.dashboard.widget;

import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.SingleShortcutWidgetOption;

public class SingleShortcutWidget extends Widget<Object, SingleShortcutWidgetOption> {
    @Override
    public Type getType() {
        return Type.SINGLE_SHORTCUT;
    }
}
