/*
 * A process-wide lazy singleton holding a space fragment and a bundle, so widgets can ask that
 * fragment to switch dashboards and pass extra data along.
 */
package com.bratelin.dashboard.widgets.helper;

import android.os.Bundle;

import com.bratelin.fragments.main.SpaceFragment4;

/**
 * Helper used to navigate to another dashboard of the space.
 */
public class WidgetNavigatorHelper {
    private SpaceFragment4 mSpaceFragment;
    private static WidgetNavigatorHelper instance;
    private Bundle mBundle;

    private WidgetNavigatorHelper() {
    }

    public static WidgetNavigatorHelper getInstance() {
        if (instance == null) {
            instance = new WidgetNavigatorHelper();
        }
        return instance;
    }

    public void setSpaceFragment(SpaceFragment4 spaceFragment4) {
        mSpaceFragment = spaceFragment4;
    }

    public void switchToDashboard(int dashboardId) {
        // setSpaceFragment must run first, because the call is passed straight to the held
        // fragment.
        mSpaceFragment.switchToDashboard(dashboardId);
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    /**
     * Returns whatever setBundle stored last, or null if it was never set.
     */
    public Bundle getBundle() {
        return mBundle;
    }
}
