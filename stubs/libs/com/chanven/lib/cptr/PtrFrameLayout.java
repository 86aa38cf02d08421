// Stand-in for the unserved CommonPullToRefresh library (com.chanven.lib.cptr): a frame around a list (its one child)
// that, when the list is at its top and the handler agrees, lets the list be pulled down to show a spinner and start a
// refresh; and that, with load-more on, shows a spinner row at the end of a ListView and asks for more when it comes
// into sight.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

public class PtrFrameLayout extends FrameLayout {
    private final int mTouchSlop;
    private final ProgressBar mHeader;
    private View mContent;
    private PtrHandler mPtrHandler;
    private boolean mPullToRefresh;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    private OnLoadMoreListener mOnLoadMoreListener;
    private ProgressBar mFooter;
    private boolean mLoadMoreEnable;
    private boolean mLoadingMore;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new ProgressBar(context);
        mHeader.setVisibility(INVISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        addView(mHeader, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    /** With true the refresh starts as soon as the pull is long enough, without waiting for the release. */
    public void setPullToRefresh(boolean pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    private int getRefreshDistance() {
        return mHeader.getHeight() > 0 ? mHeader.getHeight() * 3 / 2 : getHeight() / 8;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing && ev.getY() - mDownY > mTouchSlop && mContent != null
                        && !mContent.canScrollVertically(-1) && mPtrHandler != null
                        && mPtrHandler.checkCanDoRefresh(this, mContent, mHeader)) {
                    mPulling = true;
                    mDownY = ev.getY();
                }
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            return super.onTouchEvent(ev);
        }
        // The pull follows the finger at a fixed half speed and refreshes at a fixed distance; the
        // library offers setResistance and setRatioOfHeaderHeightToRefresh to tune these, which
        // this stub lacks.
        float offset = Math.max(0, (ev.getY() - mDownY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mContent.setTranslationY(offset);
                mHeader.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
                if (mPullToRefresh && offset >= getRefreshDistance()) {
                    mPulling = false;
                    startRefresh();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                if (offset >= getRefreshDistance()) {
                    startRefresh();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    private void startRefresh() {
        mRefreshing = true;
        mContent.animate().translationY(mHeader.getHeight()).setDuration(200).start();
        mPtrHandler.onRefreshBegin(this);
    }

    private void settle() {
        mContent.animate().translationY(0).setDuration(200).start();
        mHeader.setVisibility(INVISIBLE);
    }

    public void refreshComplete() {
        mRefreshing = false;
        if (mContent != null) {
            settle();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
        // Load-more works here only for a ListView; the library also drives it for RecyclerView
        // and GridView content, which gets no footer or scroll listener in this stub.
        if (!(mContent instanceof ListView)) {
            return;
        }
        ListView listView = (ListView) mContent;
        if (mFooter == null) {
            mFooter = new ProgressBar(getContext());
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (mLoadMoreEnable && !mLoadingMore && mOnLoadMoreListener != null && totalItemCount > 0
                            && firstVisibleItem + visibleItemCount >= totalItemCount) {
                        mLoadingMore = true;
                        mOnLoadMoreListener.loadMore();
                    }
                }
            });
        }
        listView.removeFooterView(mFooter);
        if (enable) {
            listView.addFooterView(mFooter, null, false);
        }
    }

    /**
     * With hasMore false the footer is simply removed, while the library keeps a footer that shows
     * a no-more state.
     */
    public void loadMoreComplete(boolean hasMore) {
        mLoadingMore = false;
        setLoadMoreEnable(hasMore);
    }
}
