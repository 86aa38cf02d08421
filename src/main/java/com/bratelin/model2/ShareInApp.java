package com.bratelin.model2;

import java.io.Serializable;

/**
 * Whether an app is shared within the space.
 */
public class ShareInApp implements Serializable {
    private boolean open;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
