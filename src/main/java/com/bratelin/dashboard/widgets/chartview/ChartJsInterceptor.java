/*
 * Receives a chart page's script calls on API 17 and up, and passes each one unchanged to the
 * ChartJsMethodInterface given to the constructor. Methods without @JavascriptInterface are not
 * visible to the page on those versions, so each method the page calls carries it.
 */
package com.bratelin.dashboard.widgets.chartview;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * The object a chart page's scripts call (API 17 and up): each call goes on to the ChartJsMethodInterface.
 */
public class ChartJsInterceptor {

	private final Context mContext;
	/**
	 * Every call from the page ends here, on the thread the WebView uses for script calls.
	 */
	private final ChartJsMethodInterface mMethodInterface;

	public ChartJsInterceptor(Context context, ChartJsMethodInterface methodInterface) {
		mContext = context;
		mMethodInterface = methodInterface;
	}

	@JavascriptInterface
	public void toast(String str) {
		mMethodInterface.toast(str);
	}

	@JavascriptInterface
	public void setTotal(String total, String appName) {
		mMethodInterface.setTotal(total, appName);
	}

	@JavascriptInterface
	public void colors(String coustomColor) {
		mMethodInterface.colors(coustomColor);
	}

	@JavascriptInterface
	public void hideColors() {
		mMethodInterface.hideColors();
	}

	@JavascriptInterface
	public void hideTotal() {
		mMethodInterface.hideTotal();
	}

	@JavascriptInterface
	public void onTableFilter(int colIndex, String fieldId) {
		mMethodInterface.onTableFilter(colIndex, fieldId);
	}

	@JavascriptInterface
	public void onTableFilter(String payload) {
		mMethodInterface.onTableFilter(payload);
	}

	@JavascriptInterface
	public void onTableClick(int row, int cell) {
		mMethodInterface.onTableClick(row, cell);
	}

	@JavascriptInterface
	public void onDrillClick(int level, int rowIndex, String fieldId, int fieldIndex, int subIndex) {
		mMethodInterface.onDrillClick(level, rowIndex, fieldId, fieldIndex, subIndex);
	}

	@JavascriptInterface
	public void clearWidgetFilter(int widgetId, String type) {
		mMethodInterface.clearWidgetFilter(widgetId, type);
	}
}
