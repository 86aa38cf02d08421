package com.bratelin.model2.post;

import com.bratelin.model2.Table;

/**
 * Body that turns a table's warehouse sync on or off, optionally with its name, icon and item title.
 */
public class SyncTable {
    private boolean sync;
    private String name;
    private Table.Icon icon;
    private Table.ItemTitle itemTitle;

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(Table.Icon icon) {
        this.icon = icon;
    }

    public void setItemTitle(Table.ItemTitle itemTitle) {
        this.itemTitle = itemTitle;
    }
}
