/*
 * Android Handler that holds its Activity only through a WeakReference, so the handler does not
 * keep that Activity strongly reachable.
 */
package com.bratelin.tools;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private WeakReference<Activity> mActivityWeakReference = null;

    public WeakHandler(Activity activity) {
        mActivityWeakReference = new WeakReference(activity);
    }
}
