package com.bratelin.model2.dashboard.widget.value;

import com.bratelin.model2.Name;

/**
 * One bar of a progress widget: its label, how much is done of the target, and how it is shown
 * (type "num", "num_to_percent" or "percent").
 */
public class ProgressbarValue extends BaseWidgetValue {
    private Name name;
    private String type;
    private int complete;
    private int target;
    private String percent;

    public Name getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getComplete() {
        return complete;
    }

    public int getTarget() {
        return target;
    }

    public String getPercent() {
        return percent;
    }
}
