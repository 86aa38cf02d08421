/*
 * Base activity for list screens that wires a RecyclerView, a SwipeRefreshLayout and an EmptyView
 * looked up by id. onCreate finds the three views and hooks their callbacks: retry clicks go to
 * onErrorViewClick, item taps and long presses go to onItemViewClick and onItemViewLongClick, and
 * a pull calls onRefresh on the activity itself. A load-more request turns pull-to-refresh off
 * before delegating to onLoadMore, so a subclass turns it back on with enableRefresh or
 * releaseRefresh once its page arrives. showEmptyView and setHidenEmptyView swap between the empty
 * view and the refresh layout.
 */
package com.bratelin.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.EmptyView;

public abstract class BaseRecyclerViewActivity3 extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {

    public static final int PAGE_SIZE_LIMIT = 20;

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    public void setmSwipeRefreshLayout(SwipeRefreshLayout mSwipeRefreshLayout) {
        this.mSwipeRefreshLayout = mSwipeRefreshLayout;
    }

    protected RecyclerView mRecyclerView;
    private BaseQuickAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    public EmptyView getEmptyView() {
        return emptyView;
    }

    private EmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which must already have set a layout holding empty_view,
        // recycler_view and swipe_refresh_layout. Each init step calls a method on the view it
        // finds right away, so a missing id fails there.
        initEmptyView();
        initRecyclerView();
        initSwipeRefreshLayout();

    }

    private void initEmptyView() {
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setOnRetryButtonClickListener(new EmptyView.OnRetryButtonClickListener() {
            @Override
            public void onRetryButtonClick(View v) {
                onErrorViewClick(v);
            }
        });
    }

    @Override
    public void showLoadingView() {
        getEmptyView().showLoadingView();
    }

    @Override
    public void setHidenEmptyView() {
        getEmptyView().hideEmptyView();
        // Makes the refresh layout visible again, undoing showEmptyView.
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 用于显示空页面
     */
    public void showEmptyView() {
        // Sets the visibility directly instead of using EmptyView's own show methods, then hides
        // the whole refresh layout, list included.
        emptyView.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * 设置刷新状态
     *
     * @param isRefreshing true显示刷新false停止刷新
     */
    protected void setRefreshing(boolean isRefreshing) {
        // Does nothing while the refresh layout is null, for example before onCreate has found it.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(isRefreshing);
        }

    }


    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // getLayoutManager is called during onCreate, so an override runs before any field a
        // subclass sets after super.onCreate. The default LinearLayoutManager gives a vertical
        // list.
        mRecyclerView.setLayoutManager(getLayoutManager());
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                onItemViewClick(adapter, view, position);
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Keeps the listener's own long-click handling before passing the event to the
                // subclass hook.
                super.onItemLongClick(adapter, view, position);
                onItemViewLongClick(adapter, view, position);
            }
        });
    }

    protected void onItemViewLongClick(BaseQuickAdapter adapter, View view, int position) {
    }

    private void configAdapter(BaseQuickAdapter mAdapter) {
        if (mAdapter.isLoadMoreEnable()) {
            mAdapter.setOnLoadMoreListener(this);
            mAdapter.setLoadMoreView(Config.getLoadingMoreView());
        }
    }

    private void initSwipeRefreshLayout() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.green_2DAF5A, R.color.green_2DAF5A, R.color.green_2DAF5A, R.color.green_2DAF5A);
        // The activity itself is the listener, so a pull calls onRefresh below.
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }
    protected void onLoadMoreRetry() {
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this);
    }

    public void closeRefresh() {
        LogUtil.d(TAG, "closeRefresh: ");
        // Stops the spinner only when one is running; an idle layout is left as it is.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    public void releaseRefresh() {
        LogUtil.d(TAG, "closeRefresh: ");
        if (mSwipeRefreshLayout != null) {
            // Same effect as enableRefresh: turns pull-to-refresh back on after
            // onLoadMoreRequested disabled it.
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    public void enableRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    public void disableRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    public boolean isRefreshing() {
        return mSwipeRefreshLayout != null ? mSwipeRefreshLayout.isRefreshing() : false;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_recycler_view;
    }

    /**
     * Item view click event.
     */
    protected abstract void onItemViewClick(BaseQuickAdapter adapter, View view, int position);

    /**
     * Error view click event.
     */
    protected abstract void onErrorViewClick(View view);

    @Override
    public void onRefresh() {
        // mAdapter is never assigned in this class
        if (mAdapter != null) {
            // Turns off load-more on the adapter, so no page load can start while the list
            // refreshes.
            mAdapter.setEnableLoadMore(false);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // If onLoadMore's result never leads to enableRefresh or releaseRefresh, pulling stays
        // disabled.
        disableRefresh();
        onLoadMore();
    }

    public abstract void onLoadMore();




}
