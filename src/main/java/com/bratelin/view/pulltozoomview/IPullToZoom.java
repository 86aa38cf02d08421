/*
 * Declares what a pull-to-zoom view exposes: its header, zoom and root views, styled-attribute
 * setup, and state queries.
 */
package com.bratelin.view.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

	View getHeaderView();

	T getPullRootView();

	View getZoomView();

	void handleStyledAttributes(TypedArray appearAttrs);

	boolean isHideHeader();

	boolean isParallax();

	boolean isPullToZoomEnabled();

	boolean isZooming();
}
