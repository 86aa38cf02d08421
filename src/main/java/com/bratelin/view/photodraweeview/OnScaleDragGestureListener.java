/*
 * Callbacks for drag deltas, fling start and velocity, scale factor with focus point, and the end
 * of scaling.
 */
package com.bratelin.view.photodraweeview;

/**
 * Receives drag, fling and scale gestures.
 */
public interface OnScaleDragGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
            float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleEnd();

}
