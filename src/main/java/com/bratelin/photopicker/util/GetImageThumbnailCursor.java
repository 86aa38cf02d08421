/*
 * Supplies a cursor over the platform's external-storage image thumbnails, reading only each
 * thumbnail's file path and the id of the image it belongs to, through the content resolver that
 * the ImageQuery parent exposes.
 */
package com.bratelin.photopicker.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class GetImageThumbnailCursor extends ImageQuery {
    public GetImageThumbnailCursor(Context context) {
        super(context);
    }

    @Override
    public Cursor query() {
        Uri thumbnailsUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Thumbnails.DATA,
                MediaStore.Images.Thumbnails.IMAGE_ID};
        return MediaStore.Images.Thumbnails.query(
                getContentResolver(),
                thumbnailsUri,
                projection
        );
    }
}
