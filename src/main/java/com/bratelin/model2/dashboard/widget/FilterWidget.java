/*
 * Filter dashboard widget holding a date type string and a reference to another widget, reporting
 * the FITLER constant, whose key is "filter".
 */
package com.bratelin.model2.dashboard.widget;

import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.FilterWidgetOption;
import com.bratelin.model2.dashboard.widget.value.FilterValue;

public class FilterWidget extends Widget<FilterValue, FilterWidgetOption> {
    private String dateType;
    /**
     * Raw Widget type, so a widget of any subclass and value type can be linked here.
     */
    private Widget  relationWidget;

    @Override
    public Type getType() {
        return Type.FITLER;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public String getDateType() {
        return dateType;
    }

    public Widget getRelationWidget() {
        return relationWidget;
    }

    public void setRelationWidget(Widget relationWidget) {
        this.relationWidget = relationWidget;
    }
}
