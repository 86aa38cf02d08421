// Stand-in for the unserved ShareSDK (cn.sharesdk): the WeChat share target's name and share parameters.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public final class Wechat {
    public static final String NAME = "Wechat";

    private Wechat() {
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
