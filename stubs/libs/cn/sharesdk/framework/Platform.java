// Stand-in for the unserved ShareSDK (cn.sharesdk): a share target (WeChat, Moments, QQ, Weibo). This build has no
// sharing service, so a share sends nothing and ends in the listener's onError.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * ShareParams values are stored but never read, and share calls back at once on the calling
 * thread, or not at all without a listener, whereas ShareSDK's Platform sends the share to the
 * named service.
 */
public class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_SHARE = 9;

    private final String mName;
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void share(ShareParams params) {
        if (mListener != null) {
            mListener.onError(this, ACTION_SHARE,
                    new UnsupportedOperationException("Sharing to " + mName + " is not available in this build"));
        }
    }

    public static class ShareParams {
        private final HashMap<String, Object> mParams = new HashMap<>();

        public void setShareType(int shareType) {
            mParams.put("shareType", shareType);
        }

        public void setTitle(String title) {
            mParams.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            mParams.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            mParams.put("text", text);
        }

        public void setUrl(String url) {
            mParams.put("url", url);
        }

        public void setSiteUrl(String siteUrl) {
            mParams.put("siteUrl", siteUrl);
        }

        public void setImageUrl(String imageUrl) {
            mParams.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            mParams.put("imagePath", imagePath);
        }

        public void setImageData(Bitmap imageData) {
            mParams.put("imageData", imageData);
        }
    }
}
