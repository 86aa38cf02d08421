/*
 * Leaves a strip of mSize pixels below each row of a RecyclerView and fills that strip with one
 * colour. getItemOffsets reserves the space, and onDraw paints it under the rows.
 */
package com.bratelin.dashboard.adapter.tablelist;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap of the given size and colour below each item of a RecyclerView.
 */
public class TableListItemDecoration extends RecyclerView.ItemDecoration {

	private final int mSize;
	private final Paint mPaint = new Paint();

	public TableListItemDecoration(int size, int color) {
		mSize = size;
		mPaint.setColor(color);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Only the bottom inset is set, so with a size of 2 each row is pushed 2 px above the next
		// and nothing is added at its sides.
		outRect.set(0, 0, 0, mSize);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// Only children currently laid out are visited, so strips are drawn just for visible rows.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// The rectangle spans exactly the inset reserved in getItemOffsets: from the child's
			// bottom edge down to bottom + mSize.
			c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mSize, mPaint);
		}
	}
}
