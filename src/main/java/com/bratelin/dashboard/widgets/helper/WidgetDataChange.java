/*
 * A lazily created, process-wide Observable that carries widget data changes to registered
 * observers.
 */
package com.bratelin.dashboard.widgets.helper;

import java.util.Observable;

public class WidgetDataChange extends Observable {

    private static WidgetDataChange mInstance = null;

    private WidgetDataChange() {
    }

    public static WidgetDataChange getInstance() {
        if (mInstance == null) {
            mInstance = new WidgetDataChange();
        }
        return mInstance;
    }

    public void notifyUpdate(Object object) {
        // Skips setChanged when nobody listens, so the changed flag stays clear.
        if(countObservers() > 0) {
            setChanged();
            notifyObservers(object);
        }
    }
}
