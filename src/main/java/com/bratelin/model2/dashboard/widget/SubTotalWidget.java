/*
 * Subtotal dashboard widget with SubTotalValue values and SubTotalWidgetOption options, always
 * reporting SUBTOTAL whatever the base type field holds.
 */
package com.bratelin.model2.dashboard.widget;

import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.SubTotalWidgetOption;
import com.bratelin.model2.dashboard.widget.value.SubTotalValue;

public class SubTotalWidget extends Widget<SubTotalValue,SubTotalWidgetOption>{

    public Type getType(){
        return Type.SUBTOTAL;
    }
}
