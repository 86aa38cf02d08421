package com.bratelin.photopicker.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

/**
 * A query of the device's media store; subclasses say what they read.
 */
public abstract class ImageQuery {

    private final Context mContext;

    public ImageQuery(Context context) {
        mContext = context;
    }

    protected ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }

    public abstract Cursor query();
}
