/*
 * Two flags for whether a page shows its navigation bar and its bottom bar; both stay false until
 * set.
 */
package com.bratelin.jsbridge.model;

import java.io.Serializable;

public class PageConfig implements Serializable {
    private boolean nav_bar;
    private boolean bottom_bar;

    public boolean isNav_bar() {
        return nav_bar;
    }

    public void setNav_bar(boolean nav_bar) {
        this.nav_bar = nav_bar;
    }

    public boolean isBottom_bar() {
        return bottom_bar;
    }

    public void setBottom_bar(boolean bottom_bar) {
        this.bottom_bar = bottom_bar;
    }
}
