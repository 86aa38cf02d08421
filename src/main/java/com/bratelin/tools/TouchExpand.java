package com.bratelin.tools;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class TouchExpand {

	/** Lets touches anywhere on parent reach the small child view. */
	public static void expandTouchArea(final View parent, final View child) {
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				parent.getHitRect(bounds);
				bounds.offsetTo(0, 0);
				parent.setTouchDelegate(new TouchDelegate(bounds, child));
			}
		});
	}
}
