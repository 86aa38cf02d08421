/*
 * Configures a WebView subclass for chart pages when it is built: every constructor calls init,
 * which applies baseConfiguration to the view's WebSettings. The settings turn on JavaScript, DOM
 * storage and the database, and choose a hardware or software layer by API level. File URLs are
 * kept from reaching other origins through setAllowFileAccess, and named JavaScript interfaces are
 * removed. Subclasses may override init or baseConfiguration, but that code runs inside the super
 * constructor, before the subclass's own field initializers.
 */
package com.bratelin.dashboard.widgets.chartview.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        init(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseWebView(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Hook run by each constructor; an override that does not call super skips baseConfiguration
     * entirely.
     */
    protected void init(Context context) {
        baseConfiguration(context);
    }

    @SuppressWarnings("deprecation")
    protected void baseConfiguration(Context context) {
        WebSettings settings = getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(false);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);// 设置使用够DOMStorage

        settings.setDatabaseEnabled(true); // 设置开启DataBase

        settings.setDefaultTextEncodingName("utf-8");
        // 设置是否可访问文件 本地数据
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // This calls the class's own setAllowFileAccess, not the WebSettings method, so plain file
        // access stays on while access from file URLs is turned off.
        setAllowFileAccess(false);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // KitKat and later render through a hardware layer; older versions use a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Only before KitKat is an explicit database path set, built from the app's package name
        // under its private data directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.setDatabasePath("/data/data/" + context.getPackageName() + "/databases/");
        }

        removeSearchBoxImpl();
    }

    /**
     * Sets both file-URL access flags together; below Jelly Bean neither flag is touched, so the
     * call has no effect there.
     */
    public void setAllowFileAccess(boolean allow) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowFileAccessFromFileURLs(allow);
            getSettings().setAllowUniversalAccessFromFileURLs(allow);
        }
    }

    /**
     * On Jelly Bean MR1 and later three named interfaces are removed, and on older versions only
     * searchBoxJavaBridge_; returns true just on the older branch.
     */
    private boolean removeSearchBoxImpl() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
            return false;
        } else {
            removeJavascriptInterfaceInHoneycomb("searchBoxJavaBridge_");
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void removeJavascriptInterfaceInHoneycomb(String name) {
        super.removeJavascriptInterface(name);
    }

}
