// Stand-in for the unserved xUtils 2 library (com.lidroid.xutils): where a loaded image came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    DISK_CACHE, URI
}
