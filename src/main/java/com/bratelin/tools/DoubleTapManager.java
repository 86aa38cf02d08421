/*
 * Sends double taps on registered views to one callback along with the view's tag. Every added
 * view gets the same touch listener. That listener records the touched view in the shared gesture
 * listener and feeds the event to a single GestureDetector. When a double tap is detected, the
 * gesture listener reports the last touched view and its tag.
 */
package com.bratelin.tools;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class DoubleTapManager {
	private Context context;
	private DefaultTouchListener mDefaultTouchListener;
	private GestureDetector gestureDetector;
	private Map<String, View> viewMapContainer;
	OnDoubleTapListener onDoubleTapListener;

	// 自定义的双击回调
	public interface OnDoubleTapListener {
		public void onDoubleTap(View view, String tag);
	}

	public DoubleTapManager(Context context) {
		viewMapContainer = new HashMap<String, View>();
		this.context = context;
		mDefaultTouchListener = new DefaultTouchListener(context);
	}

	public DoubleTapManager add(String tag, View view) {
		view.setOnTouchListener(mDefaultTouchListener);
		// Overwrites any tag already on the view; this string is what the callback receives, and
		// reusing a tag replaces the earlier view in the map.
		view.setTag(tag);
		viewMapContainer.put(tag, view);
		return this;
	}

	// 设置自定义的双击监听调
	public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
		this.onDoubleTapListener = onDoubleTapListener;
	}

	public class DefaultGestureListener extends GestureDetector.SimpleOnGestureListener {
		private View targetView;

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (onDoubleTapListener != null) {
				// The cast to String holds for views registered through add(), which set a String
				// tag.
				onDoubleTapListener.onDoubleTap(targetView, (String) targetView.getTag());
			}
			return super.onDoubleTap(e);
		}

		public void setView(View v) {
			targetView = v;
		}
	}

	public class DefaultTouchListener implements View.OnTouchListener {
		private Context context;
		final DefaultGestureListener defaultGestureListener;

		public DefaultTouchListener(Context context) {
			this.context = context;
			defaultGestureListener = new DefaultGestureListener();
			// Assigns the outer manager's detector, so all views share one detector whose tap
			// state spans touches on different views.
			gestureDetector = new GestureDetector(context, defaultGestureListener);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			defaultGestureListener.setView(v);
			return gestureDetector.onTouchEvent(event);
		}
	}

}
