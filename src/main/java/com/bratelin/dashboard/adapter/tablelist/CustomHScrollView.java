/*
 * Gives a horizontal scroll view a list of scroll listeners, so that other views can follow its
 * scroll position. AddOnScrollChangedListener appends to the list, and each scroll passes the new
 * and old offsets to every registered listener in the order they were added.
 */
package com.bratelin.dashboard.adapter.tablelist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A HorizontalScrollView that tells its listeners when it scrolls, so a table's rows can follow its header.
 */
public class CustomHScrollView extends HorizontalScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * Listeners are only ever added, never removed, so a listener stays notified for as long as
	 * this view lives.
	 */
	private final List<OnScrollChangedListener> mListeners = new ArrayList<OnScrollChangedListener>();

	public CustomHScrollView(Context context) {
		super(context);
	}

	public CustomHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void AddOnScrollChangedListener(OnScrollChangedListener listener) {
		mListeners.add(listener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base view updates its own state first, then the listeners receive the same left/top
		// offsets the view now has.
		super.onScrollChanged(l, t, oldl, oldt);
		for (OnScrollChangedListener listener : mListeners) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
