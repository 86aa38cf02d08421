/*
 * Shares a link, text or image to WeChat chats, WeChat Moments, QQ or Weibo through ShareSDK, or
 * copies a link to the clipboard or opens it in a browser. The shareItem overloads read the target
 * type from a SharedDialog.SharedApp and dispatch to one per-target method. Each ShareSDK method
 * builds platform-specific ShareParams, attaches a PlatformActionListener and calls share.
 * Outcomes go through sharedOk and sharedFailed to toasts and the optional ShareActionListener,
 * which also hears cancels. The WeChat paths first check that WeChat is installed and show a
 * dialog instead of sharing when it is not.
 */
package com.bratelin.share;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.wxshare.SharedDialog;

import java.util.HashMap;

public class SharedHelper {


    private Context mContext;
    /**
     * Optional. Every callback checks for null, so sharing also works without a listener and only
     * shows toasts.
     */
    private ShareActionListener mShareActionListener;
    private ShareType shareType = ShareType.URL;

    /**
     * Initialises ShareSDK with the given context on every construction, before any platform
     * lookup can happen.
     */
    public SharedHelper(Context context) {
        this.mContext = context;
        ShareSDK.initSDK(context);
    }


    public ShareType getShareType() {
        return shareType;
    }

    public void setShareType(ShareType shareType) {
        this.shareType = shareType;
    }


    /**
     * Delegates to the one-argument constructor so SDK initialisation runs before the listener is
     * stored.
     */
    public SharedHelper(Context context, ShareActionListener shareActionListener) {
        this(context);
        this.mShareActionListener = shareActionListener;
    }

    /**
     * Shares a link to the app chosen by the user.
     *
     * @param titleSuffix
     * @param content
     * @param url
     * @param saredApp
     */
    public void shareItem(String titleSuffix, String content, String url, SharedDialog.SharedApp saredApp) {
        // Link sharing without a custom image passes null as the image, so each social target uses
        // its own default: the app icon for WeChat and Weibo, a fixed remote icon for QQ.
        SharedDialog.Type appType = saredApp.getType();
        if (appType == SharedDialog.Type.wechat) {
            shareToWeixin(saredApp, titleSuffix, content, url, null);
        } else if (appType.equals(SharedDialog.Type.wechat_friend)) {
            shareToWeixinFriendCircle(saredApp, titleSuffix, content, url, null);
        } else if (appType.equals(SharedDialog.Type.qq)) {
            shareToQQ(saredApp, titleSuffix, content, url, null);
        } else if (appType.equals(SharedDialog.Type.weibo)) {
            shareToWeibo(saredApp, titleSuffix, content, url, null);
        } else if (appType.equals(SharedDialog.Type.copy)) {
            shareToClipboard(saredApp, titleSuffix, content, url);
        } else if (appType.equals(SharedDialog.Type.browser)) {
            openWithBrowser(saredApp, titleSuffix, content, url);
        }

    }

    /***********
     * 图片类型的分享
     * @param imagePath
     * @param watermarkDir
     * @param sharedApp
     */
    public void shareItem(String imagePath, String watermarkDir, SharedDialog.SharedApp sharedApp) {
        SharedDialog.Type appType = sharedApp.getType();
        // wechat and wechat_friend both go to shareImageToWeiXinFriend, which picks chat or
        // Moments from the same type. weibo and copy have no case here, so nothing happens for
        // them.
        switch (sharedApp.getType()) {
            case wechat: {
                shareImageToWeiXinFriend(sharedApp, imagePath);
                break;
            }
            case wechat_friend: {
                shareImageToWeiXinFriend(sharedApp, imagePath);
                break;
            }
            case qq: {
                shareImageToQQ(sharedApp, imagePath);
                break;
            }
            // The browser case opens watermarkDir as the URI, with empty title and content;
            // imagePath is not used.
            case browser: {
                // open a browser
                openWithBrowser(sharedApp, "", "", watermarkDir);
                break;
            }
        }
    }

    /**
     * Sends the local file at path to QQ as an image-only message, without checking whether QQ is
     * installed.
     */
    private void shareImageToQQ(final SharedDialog.SharedApp sharedApp, String path) {
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImagePath(path);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        // The error, complete and cancel callbacks here follow the same pattern as every ShareSDK
        // share in this class: error goes to sharedFailed with the throwable's message, complete
        // goes to sharedOk, and cancel only reaches the listener, with no toast.
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                sharedFailed(throwable.getMessage());
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                sharedOk(sharedApp);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (mShareActionListener != null) {
                    mShareActionListener.onCancel();
                }
            }
        });

        qq.share(sp);
    }


    /**
     * Same dispatch as the link-only overload, but the image URL is passed to each social target;
     * a null imageString gives the same defaults, and shareToWeibo ignores it.
     */
    public void shareItem(String titleSuffix, String content, String url, String imageString, SharedDialog.SharedApp sharedApp) {
        SharedDialog.Type appType = sharedApp.getType();
        if (appType == SharedDialog.Type.wechat) {
            shareToWeixin(sharedApp, titleSuffix, content, url, imageString);
        } else if (appType.equals(SharedDialog.Type.wechat_friend)) {
            shareToWeixinFriendCircle(sharedApp, titleSuffix, content, url, imageString);
        } else if (appType.equals(SharedDialog.Type.qq)) {
            shareToQQ(sharedApp, titleSuffix, content, url, imageString);
        } else if (appType.equals(SharedDialog.Type.weibo)) {
            shareToWeibo(sharedApp, titleSuffix, content, url, imageString);
        } else if (appType.equals(SharedDialog.Type.copy)) {
            shareToClipboard(sharedApp, titleSuffix, content, url);
        } else if (appType.equals(SharedDialog.Type.browser)) {
            openWithBrowser(sharedApp, titleSuffix, content, url);
        }

    }

    /**
     * Decodes the file into a Bitmap and sends it as image data rather than as a path. The type
     * picks the target: wechat goes to a chat, wechat_friend to Moments.
     */
    public void shareImageToWeiXinFriend(final SharedDialog.SharedApp sharedApp, String imagePath) {
        if (isWxInstalled()) {//if install weichat
            Wechat.ShareParams sp = new Wechat.ShareParams();
            Bitmap imageData = BitmapFactory.decodeFile(imagePath);
            sp.setImageData(imageData);
            sp.setShareType(Platform.SHARE_IMAGE);
            Platform weichat = null;
            if (sharedApp.getType() == SharedDialog.Type.wechat) {
                weichat = ShareSDK.getPlatform(Wechat.NAME);

            } else if (sharedApp.getType() == SharedDialog.Type.wechat_friend) {
                weichat = ShareSDK.getPlatform(WechatMoments.NAME);
            }

            weichat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    sharedFailed(throwable.getMessage());
                }

                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    sharedOk(sharedApp);
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    if (mShareActionListener != null) {
                        mShareActionListener.onCancel();
                    }
                }
            });
            weichat.share(sp);
        }
    }

    /**
     * Sends a webpage card to a WeChat chat. A non-null imageString is used as a remote thumbnail
     * URL; otherwise the app icon bitmap is attached.
     */
    public void shareToWeixin(final SharedDialog.SharedApp sharedApp, String titleSuffix, String content, String url, String imageString) {
        if (isWxInstalled()) {//if install weichat
            final Wechat.ShareParams sp = new Wechat.ShareParams();
            sp.setTitle(titleSuffix);
            if (imageString != null) {
                sp.setImageUrl(imageString);
            } else {
                sp.setImageData(App.getInstance().getAppIcon());
            }

            sp.setText(content);
            sp.setUrl(url);
            sp.setShareType(Platform.SHARE_WEBPAGE);
            Platform weichat = ShareSDK.getPlatform(Wechat.NAME);
            weichat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    sharedFailed(throwable.getMessage());

                }

                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    sharedOk(sharedApp);
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    if (mShareActionListener != null) {
                        mShareActionListener.onCancel();
                    }
                }
            });
            weichat.share(sp);

        }


    }

    /**
     * Sends the same kind of webpage card to Moments, using a separate icon from
     * getAppIconForWxMoment when no image URL is given.
     */
    public void shareToWeixinFriendCircle(final SharedDialog.SharedApp sharedApp, String titleSuffix, String content, String url, String imageString) {

        if (isWxInstalled()) {//if install weichat
            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
            sp.setTitle(titleSuffix);
            if (imageString != null) {
                sp.setImageUrl(imageString);
            } else {
                sp.setImageData(App.getInstance().getAppIconForWxMoment());
            }

            sp.setText(content);
            sp.setUrl(url);
            sp.setShareType(Platform.SHARE_WEBPAGE);
            Platform weichat = ShareSDK.getPlatform(WechatMoments.NAME);
            weichat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                    sharedFailed(throwable.getMessage());
                }

                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    sharedOk(sharedApp);
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    if (mShareActionListener != null) {
                        mShareActionListener.onCancel();
                    }
                }
            });
            weichat.share(sp);
        }
    }


    /**
     * QQ sharing runs without an installed-app check, and the single url fills the title link, the
     * content link and the site link alike.
     */
    public void shareToQQ(final SharedDialog.SharedApp sharedApp, String titleSuffix, String content, String url, String imageString) {

        QQ.ShareParams sp = new QQ.ShareParams();

        sp.setTitle(titleSuffix);
        sp.setTitleUrl(url);//设置网址

        sp.setText(content);
        sp.setUrl(url);
        sp.setSiteUrl(url);//跳转页
        if (imageString != null) {
            sp.setImageUrl(imageString);//图片
        } else {
            // Fallback thumbnail for a null imageString, because these QQ params carry only image
            // URLs, never bitmap data.
            sp.setImageUrl("http://cdn.example/android/assets/ic_launcher_for_share.png");
        }
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                sharedFailed(throwable.getMessage());
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                sharedOk(sharedApp);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (mShareActionListener != null) {
                    mShareActionListener.onCancel();
                }
            }
        });
        qq.share(sp);
    }

    /**
     * Weibo gets only titleSuffix as its text plus the app icon bitmap; content, url and
     * imageString are not used.
     */
    public void shareToWeibo(final SharedDialog.SharedApp sharedApp, String titleSuffix, String content, String url, String imageString) {
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        // text 是分享文本，所有平台都需要这个字段
        sp.setText(titleSuffix);
        sp.setImageData(App.getInstance().getAppIcon());
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        // Errors here are only printed; unlike the other targets, this listener does not call
        // sharedFailed.
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                sharedOk(sharedApp);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (mShareActionListener != null) {
                    mShareActionListener.onCancel();
                }
            }
        });
        weibo.share(sp);


    }

    /**
     * Copies only the url, not the title or content, then shows a toast and reports success at
     * once, since there is no external result to wait for.
     */
    public void shareToClipboard(SharedDialog.SharedApp sharedApp, String titleSuffix, String content, String url) {
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(url);
        android.widget.Toast.makeText(mContext, mContext.getText(R.string.copy_to_clip_board), android.widget.Toast.LENGTH_SHORT).show();
        if (mShareActionListener != null) {
            mShareActionListener.onSuccess(sharedApp);
        }
    }

    /**
     * Starts an ACTION_VIEW intent for the parsed url and reports success as soon as the activity
     * starts. If no app can handle the intent, startActivity throws before success is reported.
     */
    public void openWithBrowser(SharedDialog.SharedApp sharedApp, String titleSuffix, String content, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mContext.startActivity(intent);
        if (mShareActionListener != null) {
            mShareActionListener.onSuccess(sharedApp);
        }
    }


    /**
     * Common success path for the ShareSDK callbacks: a toast first, then the listener's onSuccess
     * with the target that was used.
     */
    private void sharedOk(SharedDialog.SharedApp sharedApp) {
        android.widget.Toast.makeText(mContext, mContext.getText(R.string.share_message_success), android.widget.Toast.LENGTH_SHORT).show();
        if (mShareActionListener != null) {
            mShareActionListener.onSuccess(sharedApp);
        }
    }

    private void sharedFailed() {
        android.widget.Toast.makeText(mContext, mContext.getText(R.string.share_message_failed), android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * Appends the SDK's message to the failure toast after a colon and passes the same message to
     * the listener's onError.
     */
    private void sharedFailed(String s) {
        android.widget.Toast.makeText(mContext, mContext.getText(R.string.share_message_failed) + ":" + s, android.widget.Toast.LENGTH_SHORT).show();
        if (mShareActionListener != null) {
            mShareActionListener.onError(s);
        }
    }

    /**
     * Result callbacks. onSuccess receives the target that was used, onError receives the error
     * message, and onCancel receives nothing.
     */
    public interface ShareActionListener {
        void onSuccess(final SharedDialog.SharedApp saredApp);

        void onError(String message);

        void onCancel();
    }

    /**
     * Returns true when the WeChat API reports the app as installed. Otherwise it shows a dialog
     * whose positive button opens a fixed web address in a viewer, and returns false so the caller
     * skips sharing.
     */
    private boolean isWxInstalled() {
        boolean flag = true;
        if (!App.getInstance().getWxApi().isWXAppInstalled()) {
            MaterialDialog dialog = new MaterialDialog(mContext, MaterialDialog.Type.NORMAL);
            dialog.setTitle(mContext.getString(R.string.wx_unintalled));
            dialog.setMessage(mContext.getString(R.string.wx_unintalled_info));
            dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
                @Override
                public void onClick() {
                    Uri uri = Uri.parse("http://android.myapp.com/myapp/detail.htm?apkName=com.tencent.mm");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(it);
                }
            });
            dialog.show();
            flag = false;
            return flag;
        }
        return flag;
    }

    public enum ShareType {IMAGE, URL}
}
