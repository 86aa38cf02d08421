/*
 * Routes JavaScript prompt() calls into the bridge and starts the system file picker for file
 * inputs. The Context given at construction must be an Activity. The openFileChooser overloads
 * also cast it to OnFilePathCallBackListener, hand it the single-Uri upload callback and launch
 * the picker. onShowFileChooser notifies the listener only when the host is
 * ExWebTaskDetailActivity. Each picker is started with FILE_CHOOSER_REQ_CODE, so its result
 * arrives in that Activity's onActivityResult.
 */
package com.bratelin.jsbridge.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.bratelin.tools.LogUtil;
import com.bratelin.ui.activity.ExWebTaskDetailActivity;

/**
 * 拦截 JS交互数据,js 对 native 操作
 */

@SuppressWarnings({"deprecation", "UnusedDeclaration"})
public class JSBridgeWebChromeClient extends WebChromeClient {
    public static final int FILE_CHOOSER_REQ_CODE = 100;
    public static final String SUPPORTED_MIME_TYPE = "*/*";
    private static final String TAG = "JSBridgeWebChromeClient";
    private Context context;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> uploadMessage;

    public JSBridgeWebChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        LogUtil.d(TAG, "onProgressChanged: " + " newProgress=" + newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

        // Every prompt is treated as a bridge call, and true is always returned, so the default
        // dialog never shows. The prompt's message is the bridge URL, and confirm receives
        // callJava's null return. Any exception cancels the prompt instead.
        try {
            /**
             * message:bratelin://hybrid?action=hbAddModuleRecord
             */
            result.confirm(JSBridge.callJava(view, message));
        } catch (Exception e) {
            LogUtil.e(TAG, "onJsPrompt: error : " + e.getMessage());
            result.cancel();
        }
        return true;
    }

    // Not marked @Override. Each of the three overloads passes the single-Uri callback to the
    // listener, stores it in mUploadMessage and opens a chooser for any MIME type.
    protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {

        mUploadMessage = uploadMsg;
        ((OnFilePathCallBackListener) context).onFilePathCallBack(uploadMsg);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(SUPPORTED_MIME_TYPE);
        ((Activity) context).startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_REQ_CODE);

    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        ((OnFilePathCallBackListener) context).onFilePathCallBack(uploadMsg);
        mUploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(SUPPORTED_MIME_TYPE);
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, "File Browser"), FILE_CHOOSER_REQ_CODE);
    }

    protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
        ((OnFilePathCallBackListener) context).onFilePathCallBack(uploadMsg);
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(SUPPORTED_MIME_TYPE);
        ((Activity) context).startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQ_CODE);
    }

    /**
     * For Android 5.0+
     */
    @Override
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // The array callback is kept in uploadMessage and is also handed to the listener only when
        // the host is ExWebTaskDetailActivity.
        uploadMessage = filePathCallback;
        LogUtil.d(TAG, "onShowFileChooser: uploadmessage = " + uploadMessage);

        if (context instanceof ExWebTaskDetailActivity) {
            ((OnFilePathCallBackListener) context).onFilePathArrayCallBack(filePathCallback);
        }
        boolean success = true;
        Intent intent = fileChooserParams.createIntent();
        try {
            ((Activity) context).startActivityForResult(intent, FILE_CHOOSER_REQ_CODE);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, the stored callback is dropped, a toast is shown
            // and false is returned to the WebView.
            uploadMessage = null;
            Toast.makeText(context.getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
            success = false;
        }
        return success;
    }


    public interface OnFilePathCallBackListener {
        void onFilePathCallBack(ValueCallback<Uri> uploadMsg);

        void onFilePathArrayCallBack(ValueCallback<Uri[]> filePathCallback);
    }
}
