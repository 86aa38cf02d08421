/*
 * A flow layout that places HBGridViewBaseItem children left to right and wraps to a new row when
 * an item's right edge would pass maxWidth. Sizes come from each item's getViewWidth and
 * getViewHeight rather than from measuring the children, and MarginLayoutParams margins set the
 * gaps. onMeasure and onLayout walk the children with the same wrap test. Call setMaxWidth first,
 * because maxWidth starts at 0 and is also the measured width.
 */
package com.bratelin.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class HBCustomLayout extends ViewGroup {

	public HBCustomLayout(Context context) {
		super(context);
	}

	public HBCustomLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HBCustomLayout(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}

	/**
	 * Only ever grows, across passes too, and gives the height of each item that starts a wrapped
	 * row.
	 */
	private int maxItemHeight = 0;
	int maxHeight = 0;
	int maxWidth = 0;

	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed on every layout pass, since this view's bounds may stay the same.
		{
			int count = getChildCount();
			int rightPos = 0, leftPos = 0, topPos = 0, bottomPos;
			int lineBottom = 0, margin_right = 0;

			for (int i = 0; i < count; i++) {
				// Every child must implement HBGridViewBaseItem, or this cast throws
				// ClassCastException.
				HBGridViewBaseItem item = ((HBGridViewBaseItem) getChildAt(i));
				MarginLayoutParams mp = (MarginLayoutParams) getChildAt(i).getLayoutParams();

				// The previous item's right margin is added before this item's left margin, so the
				// gap between neighbours is their sum.
				leftPos += margin_right;
				if (mp != null) {
					leftPos += mp.leftMargin;
					margin_right = mp.rightMargin;
					// While topPos is still 0, the item's top margin becomes the row top, which
					// gives the first row its offset.
					if (topPos == 0) {
						topPos = mp.topMargin;
					}
				} else {
					margin_right = 0;
				}
				maxItemHeight = Math.max(maxItemHeight, item.getViewHeight());
				rightPos = leftPos + item.getViewWidth();
				// Example: maxWidth 300 with items 120 wide and left margin 20. The first spans 20
				// to 140 and the second 160 to 280. The third would reach 420, so it moves to left
				// 20 on a new row starting at lineBottom.
				if (rightPos > maxWidth) {// 换行
					topPos = lineBottom;
					if (mp != null) {
						leftPos = mp.leftMargin;
						topPos += mp.topMargin;
					} else
						leftPos = 0;
					margin_right = 0;
					rightPos = leftPos + item.getViewWidth();
					// An item that starts a row gets the tallest height seen so far, not its own
					// height.
					bottomPos = topPos + maxItemHeight;
					lineBottom = bottomPos;
					if (mp != null) {
						lineBottom += mp.bottomMargin;
					}
				} else {// 不换行
					// lineBottom tracks the deepest bottom in the row, margin included, and the
					// next row starts there.
					bottomPos = topPos + item.getViewHeight();
					int itemBottom = bottomPos;
					if (mp != null) {
						itemBottom += mp.bottomMargin;
					}
					lineBottom = Math.max(lineBottom, itemBottom);
				}

				Rect rect = new Rect();
				rect.left = leftPos;
				rect.right = rightPos;
				rect.top = topPos;
				rect.bottom = bottomPos;
				getChildAt(i).layout(rect.left, rect.top, rect.right,
						rect.bottom);
				leftPos = rightPos;
			}

		}
	}

	@Override
	protected void onMeasure(int measureWidth, int measureHeight) {
		int count = getChildCount();

		int rightPos = 0, leftPos = 0, topPos = 0, bottomPos = 0;
		int margin_right = 0, margin_top = 0;
		for (int i = 0; i < count; i++) {
			HBGridViewBaseItem item = ((HBGridViewBaseItem) getChildAt(i));

			MarginLayoutParams mp = (MarginLayoutParams) getChildAt(i).getLayoutParams();

			leftPos += margin_right;
			if (mp != null) {
				leftPos += mp.leftMargin;
				margin_right = mp.rightMargin;
				if (topPos == 0) {
					topPos = mp.topMargin;
					margin_top = mp.topMargin;// 最外边的top往下移一点
				}
			} else {
				margin_right = 0;
			}
			maxItemHeight = Math.max(maxItemHeight, item.getViewHeight());
			rightPos = leftPos + item.getViewWidth();
			if (rightPos > maxWidth) {// 换行
				topPos = bottomPos;
				if (mp != null) {
					leftPos = mp.leftMargin;
					topPos += mp.topMargin;
				} else
					leftPos = 0;
				margin_right = 0;
				rightPos = leftPos + item.getViewWidth();
				bottomPos = topPos + maxItemHeight;
				if (mp != null) {
					bottomPos += mp.bottomMargin;
				}
			} else {// 不换行
				int itemBottom = topPos + item.getViewHeight();
				if (mp != null) {
					itemBottom += mp.bottomMargin;
				}
				bottomPos = Math.max(bottomPos, itemBottom);
			}
			leftPos = rightPos;
		}
		// margin_top, the first item's top margin, is added to the total height once more.
		bottomPos += margin_top;
		// The parent's measure specs are ignored: the width is always maxWidth and the height is
		// the running bottom.
		setMeasuredDimension(maxWidth, bottomPos);
	}

	public void addItem(HBGridViewBaseItem item) {
		View child = (View) item;
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// A child without its own params falls back to this layout's own params.
		addView(child, lp != null ? lp : getLayoutParams());
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}
}
