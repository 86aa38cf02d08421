package com.bratelin.model2.dashboard.widget.option;

import com.bratelin.model2.Name;
import com.bratelin.model2.dashboard.Config;

/**
 * Options of a shortcut: its label and what it opens (type and config).
 */
public class SingleShortcutWidgetOption extends WidgetOption {
    private Name name;
    private String type;
    private Config config;

    public Name getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Config getConfig() {
        return config;
    }
}
