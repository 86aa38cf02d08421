/*
 * Base class holding only the widget type, which the option classes here inherit together with its
 * getter and setter.
 */
package com.bratelin.model2.dashboard.widget.option;

import com.bratelin.model2.dashboard.widget.base.Widget;

import java.io.Serializable;

public class WidgetOption implements Serializable, Cloneable {
    private Widget.Type widgetType;

    public Widget.Type getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(Widget.Type widgetType) {
        this.widgetType = widgetType;
    }
}
