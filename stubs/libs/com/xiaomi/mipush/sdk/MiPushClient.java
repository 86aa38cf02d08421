// Stand-in for the unserved MiPush SDK (com.xiaomi.mipush.sdk): this build registers with no push service, so there is
// no registration id and nothing to unregister.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {
    private MiPushClient() {
    }

    public static String getRegId(Context context) {
        return null;
    }

    public static void unregisterPush(Context context) {
    }
}
