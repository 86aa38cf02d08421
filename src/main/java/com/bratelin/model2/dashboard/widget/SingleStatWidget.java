/*
 * Single-stat dashboard widget pairing SingleStatValue values with SingleStatWidgetOption options;
 * its getType fixes the type to SINGLE_STAT.
 */
package com.bratelin.model2.dashboard.widget;

import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.SingleStatWidgetOption;
import com.bratelin.model2.dashboard.widget.value.SingleStatValue;

public class SingleStatWidget extends Widget<SingleStatValue,SingleStatWidgetOption> {

    @Override
    public Type getType() {
        return Type.SINGLE_STAT;
    }
}
