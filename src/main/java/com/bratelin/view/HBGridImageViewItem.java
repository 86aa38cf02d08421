/*
 * A square ImageView grid cell: its width and height both report the size from setViewSize, which
 * is 0 until set. The context-only constructor adds fixed 20-pixel left and top margins, which
 * HBCustomLayout reads as gaps.
 */
package com.bratelin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class HBGridImageViewItem extends ImageView implements HBGridViewBaseItem {

	public HBGridImageViewItem(Context context) {
		super(context);
		ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(
				ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
		p.leftMargin = 20;
		p.topMargin = 20;
		this.setLayoutParams(p);
	}

	/**
	 * The attribute constructors set no margin params.
	 */
	public HBGridImageViewItem(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public HBGridImageViewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private int size;

	@Override
	public int getViewWidth() {
		return size;
	}

	public void setViewSize(int size) {
		this.size = size;
	}

	@Override
	public int getViewHeight() {
		return size;
	}
}
