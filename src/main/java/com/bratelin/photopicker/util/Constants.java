package com.bratelin.photopicker.util;

/**
 * Constants such as limit numbers
 */
public interface Constants {

    /**
     * KEY to return selected images list
     */
    String EXTRA_KEY_SELECTED_IMAGES = "extra_key_selected_images";

    /**
     * max select img size from the gallery
     */
    int MAX_IMAGE_UPLOAD_LIMIT_COUNT = 9;

    /**
     * default image thumbnail width when choosing image from the gallery
     */
    int THUMBNAIL_WIDTH = 200;

}
