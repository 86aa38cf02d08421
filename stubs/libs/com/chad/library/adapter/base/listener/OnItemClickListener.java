// Stand-in for the unserved BRVAH 2.x library (com.chad.library): a RecyclerView touch listener that reports taps and
// long presses on the data rows of a BaseQuickAdapter, with the row's position in the adapter's data.
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemClickListener extends RecyclerView.SimpleOnItemTouchListener {
    private GestureDetector mGestureDetector;
    private RecyclerView mRecyclerView;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mGestureDetector == null || mRecyclerView != rv) {
            mRecyclerView = rv;
            mGestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View row = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                    // A tap on a clickable view inside the row belongs to that view.
                    if (row != null && !hitsClickableChild(row, e.getX() - row.getLeft(), e.getY() - row.getTop())) {
                        report(row, false);
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View row = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (row != null) {
                        report(row, true);
                    }
                }
            });
        }
        mGestureDetector.onTouchEvent(e);
        return false;
    }

    private static boolean hitsClickableChild(View view, float x, float y) {
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                // Here a tap on a clickable child gives no callback at all, whereas BRVAH's own
                // listener reports taps on child views registered with addOnClickListener through
                // onItemChildClick.
                if (child.isClickable() && child.hasOnClickListeners()) {
                    return true;
                }
                return hitsClickableChild(child, x - child.getLeft(), y - child.getTop());
            }
        }
        return false;
    }

    private void report(View row, boolean longPress) {
        if (!(mRecyclerView.getAdapter() instanceof BaseQuickAdapter)) {
            return;
        }
        BaseQuickAdapter adapter = (BaseQuickAdapter) mRecyclerView.getAdapter();
        // This is the raw adapter position, checked only against the data size, whereas BRVAH's
        // own listener subtracts the adapter's header count first, so the two differ when header
        // views are added.
        int position = mRecyclerView.getChildAdapterPosition(row);
        if (position < 0 || position >= adapter.getData().size()) {
            return;
        }
        if (longPress) {
            onItemLongClick(adapter, row, position);
        } else {
            onSimpleItemClick(adapter, row, position);
        }
    }
}
