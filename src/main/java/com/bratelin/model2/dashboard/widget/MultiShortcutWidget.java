/*
 * Multi-shortcut dashboard widget that reuses SingleShortcutWidgetOption for its options, with
 * Object values and the MULTI_SHORTCUTS type.
 */
package com.bratelin.model2.dashboard.widget;

import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.SingleShortcutWidgetOption;

public class MultiShortcutWidget extends Widget<Object, SingleShortcutWidgetOption> {
    @Override
    public Type getType() {
        return Type.MULTI_SHORTCUTS;
    }
}
