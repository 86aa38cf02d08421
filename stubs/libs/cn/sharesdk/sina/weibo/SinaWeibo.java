// Stand-in for the unserved ShareSDK (cn.sharesdk): the Sina Weibo share target's name and share parameters.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public final class SinaWeibo {
    public static final String NAME = "SinaWeibo";

    private SinaWeibo() {
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
