/*
 * List-screen base on TakePhotoActivity. It names activity_recycler_view as its layout and, after
 * super.onCreate, wires an EmptyView retry to onErrorViewClick, a RecyclerView whose taps and long
 * presses go to onItemViewClick and onItemViewLongClick, and a SwipeRefreshLayout that calls
 * onRefresh. Pull-to-refresh and load-more exclude each other: onRefresh turns off load-more on
 * the adapter, and a load-more request disables pull-to-refresh before calling the subclass's
 * onLoadMore. The subclass must turn each side back on, through enableRefresh or releaseRefresh
 * and the adapter's setEnableLoadMore, when its request ends.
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
import com.bratelin.ui.activity.TakePhotoActivity;
import com.bratelin.view.EmptyView;

public abstract class BaseRecyclerViewActivity extends TakePhotoActivity
                                               implements BaseQuickAdapter.RequestLoadMoreListener {
    
    public final static int PAGE_SIZE_LIMIT = 20;
    private EmptyView emptyView;
    protected RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    
    /**
     * onRefresh uses this without a check, so getAdapter must return an adapter by the time
     * onCreate runs.
     */
    private BaseQuickAdapter mAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEmptyView();
        initRecyclerView();
        initSwipeRefreshLayout();
    }
    
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }
    
    /**
     * Replacing the field does not register this activity as the new layout's listener and does
     * not set its colors; only initSwipeRefreshLayout does that.
     */
    public void setmSwipeRefreshLayout(SwipeRefreshLayout mSwipeRefreshLayout) {
        this.mSwipeRefreshLayout = mSwipeRefreshLayout;
    }
    
    private void initEmptyView() {
        // The layout must contain an EmptyView with id empty_view, since it is used unchecked.
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setOnRetryButtonClickListener(new EmptyView.OnRetryButtonClickListener() {
            @Override
            public void onRetryButtonClick(View v) {
                onErrorViewClick(v);
            }
        });
    }
    
    public EmptyView getEmptyView() {
        return emptyView;
    }
    
    /**
     * Nothing in this class reverses this swap, so callers restore visibility themselves.
     */
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.GONE);
    }
    
    protected abstract void onErrorViewClick(View v);
    
    protected void setRefreshing(boolean isRefreshing) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }
    
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }
    
    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Read once here, so overriding getLayoutManager later has no effect on this view.
        mRecyclerView.setLayoutManager(getLayoutManager());
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                onItemViewClick(adapter, view, position);
            }
            
            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                onItemViewLongClick(adapter, view, position);
            }
        });
        // getAdapter is called twice, and the second result is the one configured and attached.
        // Returning a cached instance keeps mAdapter and the attached adapter the same.
        if (getAdapter() != null) {
            mAdapter = getAdapter();
            configAdapter(mAdapter);
            mRecyclerView.setAdapter(mAdapter);
        }
      
    }
    
    protected void onItemViewLongClick(BaseQuickAdapter adapter, View view, int position) {
        
    }
    
    private void configAdapter(BaseQuickAdapter mAdapter) {
        // Only adapters that already have load-more enabled get this activity as listener and the
        // loading footer from Config; others are attached unchanged.
        if (mAdapter.isLoadMoreEnable()) {
            mAdapter.setOnLoadMoreListener(this);
            mAdapter.setLoadMoreView(Config.getLoadingMoreView());
        }
    }
    
    private void initSwipeRefreshLayout() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The same color four times, so the spinner does not change color as it turns.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.green_2DAF5A, R.color.green_2DAF5A,
                                                    R.color.green_2DAF5A, R.color.green_2DAF5A);
        // Pulling down calls the onRefresh override below.
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }
    
    protected abstract void onItemViewClick(BaseQuickAdapter adapter, View view, int position);
    
    public abstract BaseQuickAdapter getAdapter();
    
    public abstract void onLoadMore();
    
    protected void onLoadMoreRetry() {
    
    }
    
    /**
     * Default vertical list; override it to supply another layout manager.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this);
    }
    
    public void closeRefresh() {
        LogUtil.d(TAG, "closeRefresh: ");
        // Stops the spinner only if it is running, and leaves the enabled state as it is.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Re-enables pull-to-refresh after onLoadMoreRequested disabled it; the effect is the same as
     * enableRefresh.
     */
    public void releaseRefresh() {
        LogUtil.d(TAG, "closeRefresh: ");
        if (mSwipeRefreshLayout != null) {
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
     * An override must call super or disable load-more itself, and must turn load-more back on
     * when the refresh ends.
     */
    @Override
    public void onRefresh() {
        mAdapter.setEnableLoadMore(false);
    }
    
    @Override
    public void onLoadMoreRequested() {
        disableRefresh();
        onLoadMore();
    }
    
}
