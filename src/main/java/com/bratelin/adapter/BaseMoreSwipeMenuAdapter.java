/*
 * Base for swipe-menu list adapters that append one load-more footer row after the real items. A
 * single state value (empty, start, loading, exception) decides whether the footer exists and
 * which of its layouts is visible. getCount, isMorePosition and getItemViewType all derive from
 * that state, and each setter calls notifyDataSetChanged so the list redraws. Subclasses supply
 * getListCount for the real items and render the footer through getMoreView. The footer's retry
 * link forwards to the callback given with the exception state.
 */
package com.bratelin.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.core.adapter.MoreBaseAdapter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

public abstract class BaseMoreSwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends SwipeMenuAdapter {

    /**
     * Set only by the three-argument setMoreState. The retry click handler calls it directly, so
     * it must be set before the exception footer can be tapped.
     */
    private MoreBaseAdapter.Callback mCallback;

    /**
     * 上拉加载更多状态-无
     */
    public static final int MORE_STATE_EMPTY = 0;

    /**
     * 上拉加载更多状态-开启
     */
    public static final int MORE_STATE_START = 1;

    /**
     * 上拉加载更多状态-加载中
     */
    public static final int MORE_STATE_LOADING = 2;

    /**
     * 上拉加载更多状态-异常状态
     */
    public static final int MORE_STATE_EXCEPTION = 3;

    /**
     * 上拉加载更多状态(0,无;1,开始;2,加载中;3,异常状态)
     */
    private int mMoreState = MORE_STATE_EMPTY;

    /**
     * LayoutInflater
     */
    protected LayoutInflater mInflater;

    /**
     * Point at the footer views from the latest inflation, and each new inflation overwrites them.
     */
    private TextView mTextRetry;
    private TextView mTextEx;
    private String mExMsg;

    /**
     * 获取更多listview状态
     *
     * @return 状态
     */
    public int getMoreState() {
        return mMoreState;
    }

    public int getCount() {
        // Any state above EMPTY adds the footer row: 10 items with state LOADING give 11.
        return mMoreState > MORE_STATE_EMPTY ? getListCount() + 1 : getListCount();
    }

    /**
     * 设置状态
     *
     * @param state
     */
    public void setMoreState(int state) {
        this.mMoreState = state;
        notifyDataSetChanged();

    }

    /**
     * 设置state,如果设置错误信息也传递进来
     *
     * @param state
     */
    public void setMoreState(int state, MoreBaseAdapter.Callback callback, String exMsg) {
        this.mMoreState = state;
        // The callback and message are replaced together with the state. A later change through
        // the other setters keeps them as they are.
        mCallback = callback;
        mExMsg = exMsg;
        notifyDataSetChanged();
    }

    /**
     * 设置状态
     *
     * @param isMoreState
     */
    public void setMoreState(boolean isMoreState) {
        // true maps to START and false to EMPTY, so this form never selects LOADING or EXCEPTION.
        this.mMoreState = isMoreState ? MORE_STATE_START : MORE_STATE_EMPTY;
        notifyDataSetChanged();
    }

    /**
     * 检查位置是否为最后一个
     *
     * @param position
     * @return
     */
    public boolean isMorePosition(int position) {
        // The footer is always the last row. With getCount 11, only position 10 matches, and no
        // position matches when the state is EMPTY.
        return mMoreState > MORE_STATE_EMPTY && getCount() - 1 == position;
    }

    /**
     * 是否单击更多文本
     */
    public boolean isMoreClick() {
        // Moves START to LOADING and returns true only on that transition. Repeated taps while
        // loading, or in any other state, return false and do not start a second load.
        if (getMoreState() == MORE_STATE_START) {
            setMoreState(MORE_STATE_LOADING);
            return true;
        }
        return false;
    }

    public abstract int getListCount();

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * get more view
     */
    public View getMoreView(int position, View convertView, ViewGroup parent) {
        MoreHolder moreHolder;
        // Three branches: no view to reuse, a reusable footer view, or a recycled view of another
        // kind. The last is discarded and reinflated just as in the first branch.
        if (convertView == null) {
            moreHolder = new MoreHolder();
            // Inflated without a parent, so the layout's root layout parameters are ignored.
            convertView = mInflater.inflate(R.layout.item_more_list, null);
            moreHolder.moreTextLayout = (LinearLayout) convertView.findViewById(R.id.more_text_layout);
            moreHolder.noMoreTextLayout = (LinearLayout) convertView.findViewById(R.id.nomore_text_layout);
            moreHolder.moreLoadLayout = (LinearLayout) convertView.findViewById(R.id.more_load_layout);
            moreHolder.moreExceptionLayout = (LinearLayout) convertView.findViewById(R.id.more_exception_layout);
            mTextRetry = (TextView) moreHolder.moreExceptionLayout.findViewById(R.id.text_retry);
            mTextEx = (TextView) moreHolder.moreExceptionLayout.findViewById(R.id.text_ex);
            mTextRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.handleEx();
                }
            });
            convertView.setTag(moreHolder);
        } else if (convertView.getTag() instanceof MoreHolder) {
            moreHolder = (MoreHolder) convertView.getTag();
        } else {
            moreHolder = new MoreHolder();
            convertView = mInflater.inflate(R.layout.item_more_list, null);
            moreHolder.moreTextLayout = (LinearLayout) convertView.findViewById(R.id.more_text_layout);
            moreHolder.noMoreTextLayout = (LinearLayout) convertView.findViewById(R.id.nomore_text_layout);
            moreHolder.moreLoadLayout = (LinearLayout) convertView.findViewById(R.id.more_load_layout);
            moreHolder.moreExceptionLayout = (LinearLayout) convertView.findViewById(R.id.more_exception_layout);
            mTextRetry = (TextView) moreHolder.moreExceptionLayout.findViewById(R.id.text_retry);
            mTextEx = (TextView) moreHolder.moreExceptionLayout.findViewById(R.id.text_ex);
            mTextRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.handleEx();
                }
            });
            convertView.setTag(moreHolder);
        }
        // All four layouts are hidden first because a reused view may still show the previous
        // state. The switch then shows at most one, and EMPTY shows none; noMoreTextLayout is
        // never made visible here.
        moreHolder.moreTextLayout.setVisibility(View.GONE);
        moreHolder.moreLoadLayout.setVisibility(View.GONE);
        moreHolder.moreExceptionLayout.setVisibility(View.GONE);
        moreHolder.noMoreTextLayout.setVisibility(View.GONE);

        switch (mMoreState) {
            case MORE_STATE_START:
                moreHolder.moreTextLayout.setVisibility(View.VISIBLE);
                break;
            case MORE_STATE_LOADING:
                moreHolder.moreLoadLayout.setVisibility(View.VISIBLE);
                break;
            case MORE_STATE_EXCEPTION:
                ((TextView) moreHolder.moreExceptionLayout.findViewById(R.id.text_retry)).setText(Html.fromHtml("<u>重试</u>"));
                ((TextView) moreHolder.moreExceptionLayout.findViewById(R.id.text_ex)).setText(mExMsg);
                moreHolder.moreLoadLayout.setVisibility(View.GONE);
                moreHolder.moreExceptionLayout.setVisibility(View.VISIBLE);
                break;
        }
        return convertView;

    }

    /**
     * adapter view Type
     */
    public int getViewTypeCount() {
        // Type 0 is for list rows and type 1 for the footer, matching what getItemViewType
        // returns.
        return 2;
    }

    /**
     * adapter getItem view type
     */
    @Override
    public int getItemViewType(int position) {
        if (isMorePosition(position))
            return 1;
        return 0;

    }

    /**
     * Caches the four footer layouts on the view's tag, so reuse skips the findViewById calls.
     */
    static class MoreHolder {
        LinearLayout moreTextLayout;
        LinearLayout noMoreTextLayout;
        LinearLayout moreLoadLayout;
        LinearLayout moreExceptionLayout;
    }

    {
        // This instance initializer runs for every subclass instance before its constructor body,
        // and uses the application instance as the inflation context.
        mInflater = LayoutInflater.from(App.getInstance());
    }

    /**
     * Separate from MoreBaseAdapter.Callback, which is the type mCallback and the retry handler
     * use.
     */
    public interface Callback {
        void handleEx();
    }
}
