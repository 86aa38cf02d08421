// Stand-in for the unserved SwipeRecyclerView 1.0.x library (com.yanzhenjie): a RecyclerView whose rows slide left to
// show the right-hand menu made by a SwipeMenuCreator, reporting taps on its items, and whose rows can be dragged to a
// new place through an ItemTouchHelper.
package com.yanzhenjie.recyclerview.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMovementListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;

public class SwipeMenuRecyclerView extends RecyclerView implements Closeable {
    private static final int RIGHT_DIRECTION = -1;

    private SwipeMenuCreator mSwipeMenuCreator;
    private OnSwipeMenuItemClickListener mSwipeMenuItemClickListener;
    private OnItemMoveListener mOnItemMoveListener;
    private OnItemMovementListener mOnItemMovementListener;
    private OnItemStateChangedListener mOnItemStateChangedListener;
    private boolean mLongPressDragEnabled;

    private final int mTouchSlop;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDownX;
    private float mDownY;
    private View mTouchRow;
    private View mMenuRow;
    private SwipeMenu mMenu;
    private boolean mSwiping;
    private boolean mMenuTap;
    private float mStartTranslation;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        setWillNotDraw(false);
        new ItemTouchHelper(new DragCallback()).attachToRecyclerView(this);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A recycled row must come back closed.
                view.setTranslationX(0);
                if (view == mMenuRow) {
                    mMenuRow = null;
                    mSwiping = false;
                }
            }
        });
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        mSwipeMenuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(OnSwipeMenuItemClickListener listener) {
        mSwipeMenuItemClickListener = listener;
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        mOnItemMoveListener = listener;
    }

    public void setOnItemMovementListener(OnItemMovementListener listener) {
        mOnItemMovementListener = listener;
    }

    public void setOnItemStateChangedListener(OnItemStateChangedListener listener) {
        mOnItemStateChangedListener = listener;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        mLongPressDragEnabled = enabled;
    }

    @Override
    public void smoothCloseMenu() {
        if (mMenuRow != null) {
            slide(mMenuRow, 0);
            mMenuRow = null;
        }
    }

    private void slide(final View row, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(row.getTranslationX(), to).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                row.setTranslationX((Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        animator.start();
    }

    private void notifyState(View row, int state) {
        if (mOnItemStateChangedListener != null) {
            mOnItemStateChangedListener.onSelectedChanged(getChildViewHolder(row), state);
        }
    }

    /** Builds the right-hand menu of the row, or returns null when the row has none or may not swipe. */
    private SwipeMenu buildMenu(View row) {
        if (mSwipeMenuCreator == null) {
            return null;
        }
        ViewHolder holder = getChildViewHolder(row);
        if (mOnItemMovementListener != null
                && (mOnItemMovementListener.onSwipeFlags(this, holder) & (ItemTouchHelper.START | ItemTouchHelper.LEFT)) == 0) {
            return null;
        }
        SwipeMenu right = new SwipeMenu();
        // The left menu the creator fills goes into a throwaway SwipeMenu and is never shown, and
        // a rightward swipe only closes a row that is already open, unlike the library, which also
        // opens a left-hand menu when a row is swiped right.
        mSwipeMenuCreator.onCreateMenu(new SwipeMenu(), right, holder.getItemViewType());
        return right.items.isEmpty() ? null : right;
    }

    private boolean inOpenMenu(float x, float y) {
        return mMenuRow != null && x >= mMenuRow.getRight() + mMenuRow.getTranslationX() && x < mMenuRow.getRight()
                && y >= mMenuRow.getTop() && y < mMenuRow.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mSwiping || mMenuTap) {
            return true;
        }
        float x = e.getX();
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mTouchRow = findChildViewUnder(x, y);
                if (inOpenMenu(x, y)) {
                    mMenuTap = true;
                    return true;
                }
                if (mMenuRow != null && mTouchRow != mMenuRow) {
                    smoothCloseMenu();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(e)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    /** Starts sliding the touched row once the finger has moved sideways far enough and the row has a menu. */
    private boolean startSwipe(MotionEvent e) {
        float dx = e.getX() - mDownX;
        if (mTouchRow == null || Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(e.getY() - mDownY)
                || (dx > 0 && mTouchRow != mMenuRow)) {
            return false;
        }
        SwipeMenu menu = mTouchRow == mMenuRow ? mMenu : buildMenu(mTouchRow);
        if (menu == null) {
            return false;
        }
        mMenu = menu;
        mMenuRow = mTouchRow;
        mSwiping = true;
        mStartTranslation = mTouchRow.getTranslationX();
        mDownX = e.getX();
        getParent().requestDisallowInterceptTouchEvent(true);
        notifyState(mTouchRow, ItemTouchHelper.ACTION_STATE_SWIPE);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        // Rows that take no clicks leave the gesture to the list, so a swipe may start here too.
        if (!mSwiping && !mMenuTap && action == MotionEvent.ACTION_MOVE && startSwipe(e)) {
            return true;
        }
        if (mMenuTap) {
            if (action == MotionEvent.ACTION_UP && inOpenMenu(e.getX(), e.getY())) {
                int left = mMenuRow.getRight() - mMenu.getWidth();
                for (int i = 0; i < mMenu.items.size(); i++) {
                    left += mMenu.items.get(i).width;
                    if (e.getX() < left) {
                        if (mSwipeMenuItemClickListener != null) {
                            mSwipeMenuItemClickListener.onItemClick(this, getChildAdapterPosition(mMenuRow), i, RIGHT_DIRECTION);
                        }
                        break;
                    }
                }
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mMenuTap = false;
            }
            return true;
        }
        if (mSwiping && mMenuRow != null) {
            int width = mMenu.getWidth();
            float translation = Math.max(-width, Math.min(0, mStartTranslation + e.getX() - mDownX));
            if (action == MotionEvent.ACTION_MOVE) {
                mMenuRow.setTranslationX(translation);
                invalidate();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mSwiping = false;
                View row = mMenuRow;
                boolean open = translation < -width / 2f;
                slide(row, open ? -width : 0);
                if (!open) {
                    mMenuRow = null;
                }
                notifyState(row, ItemTouchHelper.ACTION_STATE_IDLE);
            }
            return true;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        if (mMenuRow == null || mMenuRow.getTranslationX() >= 0) {
            return;
        }
        // The menu is painted straight onto the list's canvas behind the slid row, using only each
        // item's background, text, text color, width and height, rather than being built from
        // views inside the row as the library does.
        int left = mMenuRow.getRight() - mMenu.getWidth();
        for (SwipeMenuItem item : mMenu.items) {
            int top = mMenuRow.getTop();
            int bottom = mMenuRow.getBottom();
            if (item.height > 0) {
                top += (bottom - top - item.height) / 2;
                bottom = top + item.height;
            }
            if (item.background != null) {
                item.background.setBounds(left, top, left + item.width, bottom);
                item.background.draw(c);
            }
            if (item.text != null) {
                mTextPaint.setColor(item.textColor);
                float baseline = (top + bottom) / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
                c.drawText(item.text, left + item.width / 2f, baseline, mTextPaint);
            }
            left += item.width;
        }
    }

    private class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public boolean isLongPressDragEnabled() {
            return mLongPressDragEnabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            if (mOnItemMovementListener != null) {
                return makeMovementFlags(mOnItemMovementListener.onDragFlags(recyclerView, viewHolder),
                        mOnItemMovementListener.onSwipeFlags(recyclerView, viewHolder));
            }
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, ViewHolder current, ViewHolder target) {
            // A row the listener gives no drag flags (a header) is no drop target.
            return mOnItemMovementListener == null || mOnItemMovementListener.onDragFlags(recyclerView, target) != 0;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder source, ViewHolder target) {
            return mOnItemMoveListener != null
                    && mOnItemMoveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }

        /**
         * The move listener's onItemDismiss is never called in this stub, whereas the library
         * passes the position of a row swiped away to it.
         */
        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
            // Swiping a row away is never enabled: a swipe opens the row's menu instead.
        }

        @Override
        public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (mOnItemStateChangedListener != null) {
                mOnItemStateChangedListener.onSelectedChanged(viewHolder, actionState);
            }
        }
    }
}
