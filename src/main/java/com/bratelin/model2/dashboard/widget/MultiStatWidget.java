/*
 * Multi-stat dashboard widget whose values are a list of MultiStatValue entries and whose options
 * are MultiStatWidgetOption, typed MULTI_STATS.
 */
package com.bratelin.model2.dashboard.widget;

import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.MultiStatWidgetOption;
import com.bratelin.model2.dashboard.widget.value.MultiStatValue;

import java.util.List;

public class MultiStatWidget extends Widget<List<MultiStatValue>,MultiStatWidgetOption> {
    @Override
    public Type getType() {
        return Type.MULTI_STATS;
    }
}
