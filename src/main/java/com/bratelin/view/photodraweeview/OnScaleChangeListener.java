package com.bratelin.view.photodraweeview;

/**
 * Notified with the scale factor and the focus point the scale was applied around.
 */
public interface OnScaleChangeListener {

    /**
     * A callback to receive a change of the scale.
     *
     * @param scaleFactor
     *            - the scale factor
     * @param focusX
     *            - the X coordinate of the focus
     * @param focusY
     *            - the Y coordinate of the focus
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);

}
