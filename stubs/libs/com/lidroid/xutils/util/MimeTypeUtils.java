// Stand-in for the unserved xUtils 2 library (com.lidroid.xutils): the MIME type of a file name, from its extension.
package com.lidroid.xutils.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeTypeUtils {

    public static String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.US));
        return type != null ? type : "application/octet-stream";
    }
}
