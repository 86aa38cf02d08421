package com.bratelin.model2.dashboard;

import com.bratelin.model2.dashboard.widget.base.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Body asking for the values of the given widgets.
 */
public class WidgetsPost {
    private List<Widget> widgets = new ArrayList<>();

    public void setWidgets(List<Widget> widgets) {
        this.widgets = widgets;
    }

    public void addWidget(Widget widget) {
        widgets.add(widget);
    }
}
