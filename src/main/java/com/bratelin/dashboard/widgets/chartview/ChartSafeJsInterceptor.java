/*
 * Holds the target for the static methods that ChartChromeSafeClient calls on pages below API 17.
 * Every method drops its WebView and forwards the rest to the interface stored in
 * sMethodInterface. setChartJsMethodInterface must therefore run before the page calls anything.
 */
package com.bratelin.dashboard.widgets.chartview;

import android.webkit.WebView;

/**
 * The chart page's calls below API 17, through ChartChromeSafeClient: static methods (the calling WebView
 * first) that go on to the ChartJsMethodInterface set last.
 */
public class ChartSafeJsInterceptor {

	/**
	 * This is static, so every WebView using this bridge shares the one interface set last. Until
	 * it is set, each call throws NullPointerException, which ChartChromeSafeClient answers with
	 * an empty string.
	 */
	private static ChartJsMethodInterface sMethodInterface;

	public static void setChartJsMethodInterface(ChartJsMethodInterface methodInterface) {
		sMethodInterface = methodInterface;
	}

	/**
	 * The WebView parameter is unused here. ChartChromeSafeClient only exposes static methods
	 * whose first parameter is a WebView, and it passes the calling view in that slot.
	 */
	public static void toast(WebView view, String str) {
		sMethodInterface.toast(str);
	}

	public static void setTotal(WebView view, String total, String appName) {
		sMethodInterface.setTotal(total, appName);
	}

	public static void colors(WebView view, String coustomColor) {
		sMethodInterface.colors(coustomColor);
	}

	public static void hideColors(WebView view) {
		sMethodInterface.hideColors();
	}

	public static void hideTotal(WebView view) {
		sMethodInterface.hideTotal();
	}

	public static void onTableFilter(WebView view, int colIndex, String fieldId) {
		// A page call with two arguments reaches this overload, and a call with one argument
		// reaches the next.
		sMethodInterface.onTableFilter(colIndex, fieldId);
	}

	public static void onTableFilter(WebView view, String payload) {
		sMethodInterface.onTableFilter(payload);
	}

	public static void onTableClick(WebView view, int row, int cell) {
		sMethodInterface.onTableClick(row, cell);
	}

	public static void onDrillClick(WebView view, int level, int rowIndex, String fieldId, int fieldIndex, int subIndex) {
		sMethodInterface.onDrillClick(level, rowIndex, fieldId, fieldIndex, subIndex);
	}

	public static void clearWidgetFilter(WebView view, int widgetId, String type) {
		sMethodInterface.clearWidgetFilter(widgetId, type);
	}
}
