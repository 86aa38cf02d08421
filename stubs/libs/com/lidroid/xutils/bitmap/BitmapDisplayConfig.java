// Stand-in for the unserved xUtils 2 library (com.lidroid.xutils): the display settings handed to the load callbacks;
// the stand-in shows every image as decoded, so it holds no settings.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
