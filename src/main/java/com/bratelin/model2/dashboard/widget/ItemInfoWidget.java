/*
 * Item-info dashboard widget with ItemInfoValue values and ItemInfoWidgetOption options, reporting
 * the ITEM_INFO type from the Widget base.
 */
package com.bratelin.model2.dashboard.widget;

import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.ItemInfoWidgetOption;
import com.bratelin.model2.dashboard.widget.value.ItemInfoValue;

public class ItemInfoWidget extends Widget<ItemInfoValue, ItemInfoWidgetOption> {
    @Override
    public Type getType() {
        return Type.ITEM_INFO;
    }
}
