package com.bratelin.model2.dashboard.widget.value;

import com.bratelin.model2.Name;

/**
 * One figure of a multi-figure widget: its label, value and unit.
 */
public class MultiStatValue extends BaseWidgetValue {
    private Name name;
    private String value;
    private String unitName;

    public Name getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getUnit_name() {
        return unitName;
    }
}
