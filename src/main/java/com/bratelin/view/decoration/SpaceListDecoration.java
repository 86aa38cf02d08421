/*
 * Sets the spacing of a three-column RecyclerView grid. getItemOffsets treats an item whose
 * adapter id is 0 as a header; other items get left and right gaps by column, read from the
 * CompanySection at that position while the position lies within the size given to setItemSize,
 * and from position % 3 beyond it.
 */
package com.bratelin.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bratelin.model2.CompanySection;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;

public class SpaceListDecoration extends RecyclerView.ItemDecoration {

    private final static String TAG = "SpaceListDecoration";
    public static final int DEFAULT_SPACE = HBUtils.dipToPx(8);
    private int space = DEFAULT_SPACE;
    /**
     * Gaps are split so each column gets the same total horizontal inset: with space 24, spaceLeft
     * is 16 and spaceCenter 8, so column 0 gets a right gap of 16, column 1 gets 8 on each side
     * and column 2 a left gap of 16.
     */
    private int spaceLeft = DEFAULT_SPACE * 2 / 3;
    private int spaceCenter = DEFAULT_SPACE * 2 / 6;
    private boolean[] mHeaderPosition = new boolean[0];
    private int[] mPositionIndex = new int[0];

    public SpaceListDecoration(int space) {
        this.space = space;
        this.spaceLeft = space * 2 / 3;
        this.spaceCenter = space * 2 / 6;
    }

    /**
     * Must be called with the item count for the header and CompanySection path to apply; until
     * then both arrays are empty and every item is spaced by position % 3.
     */
    public void setItemSize(int itemSize) {
        mHeaderPosition = new boolean[itemSize];
        mPositionIndex = new int[itemSize];
        for (int i = 0; i < mPositionIndex.length; i++) {
            mPositionIndex[i] = -1;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        LogUtil.d(TAG, "----------------------------------------------------------");
        int adapterPosition = parent.getChildAdapterPosition(view);
        // A view being removed or not yet bound has no adapter position and gets no offset.
        if (adapterPosition == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        boolean isCurrentPositionHeader = parent.getAdapter().getItemId(adapterPosition) == 0;
        if (adapterPosition < mHeaderPosition.length) {
            if (isCurrentPositionHeader && !mHeaderPosition[adapterPosition]) {
                mHeaderPosition[adapterPosition] = true;
            }

            if (isCurrentPositionHeader) {
                // The first header sits flush at the top; later headers get space above them to
                // set sections apart.
                if (adapterPosition == 0) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(0, space, 0, 0);
                }
            } else {
                CompanySection companySection = (CompanySection) ((BaseQuickAdapter) parent.getAdapter()).getItem(adapterPosition);
                int column = companySection.getColumn() % 3;
                if (column == 0) {
                    outRect.set(0, space, spaceLeft, 0);
                } else if (column == 1) {
                    outRect.set(spaceCenter, space, spaceCenter, 0);
                } else {
                    outRect.set(spaceLeft, space, 0, 0);
                }
            }
        } else {
            int column = adapterPosition % 3;
            if (column == 0) {
                outRect.set(0, space, spaceLeft, 0);
            } else if (column == 1) {
                outRect.set(spaceCenter, space, spaceCenter, 0);
            } else {
                outRect.set(spaceLeft, space, 0, 0);
            }
        }
    }
}
