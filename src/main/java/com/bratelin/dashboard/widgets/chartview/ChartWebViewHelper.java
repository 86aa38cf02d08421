/*
 * Connects a WebView's page scripts to a ChartJsMethodInterface, through one shared instance
 * created on the first getInstance call.
 */
package com.bratelin.dashboard.widgets.chartview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebView;

/**
 * <p>Webview 相关的帮助类</p>
 * 
 *
 *
 */
@SuppressLint("JavascriptInterface")
public class ChartWebViewHelper {

	private static ChartWebViewHelper mInstance;
	
	/**
	 * Name under which the page's scripts reach the bridge on both registration paths.
	 */
	private static String JS_HUO_BAN = "bratelin";
	
	private ChartWebViewHelper(){
		
	}
	
	public static ChartWebViewHelper getInstance(){
		if(mInstance == null){
			mInstance = new ChartWebViewHelper();
		}
		return mInstance;
	}
	
    /**
     * <p>向 WebView 中添加 JS 交互接口方法。</p>
     * <p> 4.2 及以上使用原生接口，其他使用 ChartChromeSafeClient 实现</p>
     * @param webView
     * @param methodInterface
     */
    public void addChartJavascriptInterface(WebView webView, ChartJsMethodInterface methodInterface) {
        // From API 17 the interface is wrapped in a ChartJsInterceptor and registered natively;
        // below that it is stored statically in ChartSafeJsInterceptor before a
        // ChartChromeSafeClient is given the name and class. Either way the WebView's current
        // chrome client is replaced.
        if(hasJellyBeanMR1()){
            webView.setWebChromeClient(new ChartChromeClient(){});
            webView.addJavascriptInterface(new ChartJsInterceptor(webView.getContext(),methodInterface), JS_HUO_BAN);
        }else{
        	ChartSafeJsInterceptor.setChartJsMethodInterface(methodInterface);	
            webView.setWebChromeClient(new ChartChromeSafeClient(JS_HUO_BAN, ChartSafeJsInterceptor.class));
        }
    }
    
	private boolean  hasJellyBeanMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}
}
