package com.bratelin.dashboard.widgets.chartview;

import android.webkit.WebChromeClient;

/**
 * The chrome client of a chart page whose scripts reach the app through the native JavaScript interface
 * (ChartJsInterceptor).
 */
public class ChartChromeClient extends WebChromeClient {
}
