// Stand-in for the unserved ShareSDK (cn.sharesdk): the QQ share target's name and share parameters.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public final class QQ {
    public static final String NAME = "QQ";

    private QQ() {
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
