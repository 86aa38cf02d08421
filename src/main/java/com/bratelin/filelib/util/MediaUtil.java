/*
 * Static helpers for local media files: reading a clip's duration through MediaMetadataRetriever,
 * turning milliseconds into a zero-padded h:mm:ss string, and making a thumbnail scaled to a
 * requested size. getDuration returns milliseconds, and formatDuration divides by 1000 first, so
 * the two can be chained.
 */
package com.bratelin.filelib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;

import java.io.File;

public class MediaUtil {
    private MediaUtil() {
    }

    /**
     * Returns milliseconds, or 0 when the file can't be opened, has no duration key, or holds a
     * non-numeric value; parseLong on a null extract throws and ends up in the catch below.
     */
    public static long getDuration(Context context, String filePath) {
        long duration = 0;

        try {
            Uri uri = Uri.fromFile(new File(filePath));

            if (uri == null) {
                throw new IllegalArgumentException("Uri may not be null.");
            } else {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(context, uri);
                    duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } finally {
                    // Released in finally so the native retriever is freed even when setDataSource
                    // or parsing throws.
                    mediaMetadataRetriever.release();
                }
            }
        } catch (Exception ex) {
            // unreadable media yields a duration of 0
        }

        return duration;
    }

    public static String formatDuration(long duration) {

        // Example: 3725000 ms becomes 3725 s, so h = 1, m = (3725 - 3600) / 60 = 2 and s = 5,
        // giving "01:02:05"; leftover milliseconds are dropped and hours are not capped, so 100
        // hours prints as "100:00:00".
        duration /= 1000;
        final long h = duration / 3600;
        final long m = (duration - h * 3600) / 60;
        final long s = duration - (h * 3600 + m * 60);
        return get2Int(h) + ":" + get2Int(m) + ":" + get2Int(s);
    }

    private static String get2Int(long s) {
        return s < 10 ? ("0" + s) : String.valueOf(s);
    }

    public static Bitmap getVideoThumbnail(String filePath, int width, int height, int kind) {
        Bitmap bitmap = null;
        // MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96
        bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        // OPTIONS_RECYCLE_INPUT lets the full-size frame be recycled once it has been cropped and
        // scaled to width by height.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
}
