package com.bratelin.photopicker.util;

import android.database.Cursor;

/**
 * wrap up interface
 */
public interface PhotoCursor {
    /**
     * Single method through which callers obtain the photo Cursor.
     */
    public Cursor getCursor();
}
