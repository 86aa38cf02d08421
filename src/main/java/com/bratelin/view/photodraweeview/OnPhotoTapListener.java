package com.bratelin.view.photodraweeview;

import android.view.View;

/**
 * The listener interface for photo tap. You can use this listener if you
 * want to get tap (not double tap) event on the picture for your use cases.
 */
public interface OnPhotoTapListener {

    /**
     * A callback to receive where the view is tapped to.
     * 
     * @param view
     *            - View that was tap.
     * @param x
     *            - X co-ordinate of the tap
     * @param y
     *            - Y co-ordinate of the tap
     */
    void onPhotoTap(View view, float x, float y);

}
