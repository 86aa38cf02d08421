/*
 * A WebView subclass whose init method sets it up to show field content. It turns off JavaScript,
 * zoom and windows opened by scripts. It also makes the background transparent, takes the initial
 * scale from Config and overlays the scrollbars on the content. The constructors only pass through
 * to WebView, so init must be called after construction.
 */
package com.bratelin.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bratelin.config.Config;

/*******************************************************************************
 * @Description 字段内容的webview显示
 ******************************************************************************/
public class FieldWebView extends WebView {

	public FieldWebView(Context context) {
		super(context);
	}

	public FieldWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FieldWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(Context _context) {

		WebSettings websettings = getSettings();

		// 禁用javaScript脚本
		websettings.setJavaScriptEnabled(false);

		// 关闭内置缩放控件
		websettings.setBuiltInZoomControls(false);
		// 不支持缩放
		websettings.setSupportZoom(false);
		// 禁止js脚本创建窗口
		websettings.setJavaScriptCanOpenWindowsAutomatically(false);

		// 设置透明背景
		setBackgroundColor(0);
		setInitialScale(Config._getWebViewScale());
		// 滚动条覆盖在内容上
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// The boolean result is ignored here.
		removeSearchBoxImpl();
	}

	private boolean removeSearchBoxImpl() {
		// The searchBoxJavaBridge_ interface is removed only on API 11 through 16. For example,
		// SDK_INT 15 passes both tests, while 10 or 17 returns false and nothing changes.
		if ((hasHoneycomb()) && (!hasJellyBeanMR1())) {
			removeJavascriptInterfaceInHoneycomb("searchBoxJavaBridge_");
			return true;
		}
		return false;
	}

	private boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= 11;
	}

	private boolean hasJellyBeanMR1() {
		return Build.VERSION.SDK_INT >= 17;
	}

	/**
	 * TargetApi(11) satisfies the lint check, because this is reached only after the API-level
	 * guard in removeSearchBoxImpl.
	 */
	@TargetApi(11)
	private void removeJavascriptInterfaceInHoneycomb(String interfaceName) {
		super.removeJavascriptInterface(interfaceName);
	}
}
