/*
 * Abstract base that acts as a java.util Observer accepting Bundle payloads in update, and
 * requires subclasses to implement onDestroy.
 */
package com.bratelin.manager;

import android.os.Bundle;

import java.util.Observable;
import java.util.Observer;

abstract class BaseXMPPManager implements Observer {
    @Override
    public void update(Observable observable, Object data) {
        if (data != null && data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            bundle.keySet();
        }
    }

    public abstract void onDestroy();
}
