package com.bratelin.model2;

import java.io.Serializable;

/**
 * The size of the cropped part of a space's cover image.
 */
public class CoverCrop implements Serializable {
    private float width;
    private float height;

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
