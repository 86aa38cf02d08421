package com.bratelin.view.photodraweeview;

import android.view.View;

/**
 * Callback when the view is tapped.
 */
public interface OnViewTapListener {

    /**
     * Reports the tapped view and the x and y coordinates of the tap.
     */
    void onViewTap(View view, float x, float y);

}
