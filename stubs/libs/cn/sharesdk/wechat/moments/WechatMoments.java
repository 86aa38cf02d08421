// Stand-in for the unserved ShareSDK (cn.sharesdk): the WeChat Moments share target's name and share parameters.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public final class WechatMoments {
    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
