/*
 * A BaseWebView for charts that runs script text in its page; init and onPageFinished add nothing
 * to the base class. invokeJsMethod chooses how to run the script by platform version.
 */
package com.bratelin.dashboard.widgets.chartview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.bratelin.dashboard.widgets.chartview.base.BaseWebView;
import com.bratelin.dashboard.widgets.chartview.base.WebViewLoadListener;

public class ChartWebView extends BaseWebView implements WebViewLoadListener {
    
    private View             mProgressbarView;
    
    public ChartWebView(Context context)
    {
        super(context);
    }
    
    public ChartWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public ChartWebView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected void init(Context context)
    {
        super.init(context);
    }
    
    @Override
    public void onPageFinished(boolean isReady)
    {
        
    }
    
    /**
    * 调用js的方法
    * @param jsMethodStr
    */
    public void invokeJsMethod(String jsMethodStr)
    {
        // From KitKat, evaluateJavascript runs the script with no result callback, so any return
        // value is dropped; older versions load it as a javascript: URL, so jsMethodStr must be
        // bare script without that prefix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(jsMethodStr,null);
        } else {
            loadUrl("javascript:" + jsMethodStr);
        }
 
    }
}
