/*
 * Wraps android.util.Log behind a level threshold, which is V in developer-mode builds and N
 * otherwise.
 */
package com.bratelin.tools;

import android.util.Log;

import com.bratelin.BuildConfig;

public class LogUtil {
    // Log levels; a message is logged when level is at least its level, N logs nothing.
    private static final int D = 4;

    private static final int E = 1;

    private static final int I = 3;

    private static final int N = 0;

    private static final int V = 5;

    private static final int W = 2;

    /**
     * Public and changeable at runtime; setting it to W (2) keeps w and e but drops i, d and v.
     */
    public static int level = BuildConfig.IS_DEVELOPER_MODE ? V : N;

    public static void v(String tag, String msg) {
        if (level >= V)
            Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (level >= D)
            Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (level >= I)
            Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (level >= W)
            Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (level >= E)
            Log.e(tag, msg);
    }
}
