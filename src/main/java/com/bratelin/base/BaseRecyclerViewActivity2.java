/*
 * List-screen base built directly on BaseActivity around an UltimateRecyclerView. After
 * BaseActivity inflates the subclass's getContentViewId layout, onCreate finds an EmptyView whose
 * retry calls onErrorViewClick, the list view, and a SwipeRefreshLayout that calls BaseActivity's
 * onRefresh. No layout manager or adapter is set here: subclasses call configLinearLayoutManager,
 * enableEmptyViewPolicy and enableLoadMore themselves after onCreate. A load-more request reaches
 * the subclass's onLoadmore after a 500 ms delay, and status_progress marks that wait.
 */
package com.bratelin.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.bratelin.R;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.EmptyView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.layoutmanagers.ScrollSmoothLineaerLayoutManager;

public abstract class BaseRecyclerViewActivity2 extends BaseActivity {



    private EmptyView emptyView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    protected boolean isDrag = true;
    protected boolean isEnableAutoLoadMore = true;
    
    protected UltimateRecyclerView mRecylerView;
    
    //加载更多
    protected boolean status_progress = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEmptyView();
        initRecyclerView();
        initSwipeRefreshLayout();
    }
    
    /**
     * 空页面
     * */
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
    
    private void initRecyclerView(){
    	// Only finds the view; the layout manager, adapter, empty layout and load-more are left to
    	// the helpers below.
    	mRecylerView = (UltimateRecyclerView)findViewById(R.id.recycler_view);
    }
    
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }
    
    protected void enableEmptyViewPolicy(){
   	 	// This is the list's own empty layout inside UltimateRecyclerView and is separate from the
   	 	// EmptyView field.
   	 	mRecylerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_CLEAR_ALL);
    }
    
    protected void enableLoadMore(){
    	mRecylerView.setLoadMoreView(R.layout.item_bottom_progressbar);
        mRecylerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
			@Override
			public void loadMore(int itemsCount, int maxLastVisiblePosition) {
				HBDebug.v("jeff", "loadMore itemsCount:" + itemsCount + " maxLastVisiblePosition:" + maxLastVisiblePosition);
				status_progress = true;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoadmore();
					status_progress = false;
				}
				}, 500);

				
			}
		});
    }

    
    protected abstract void onErrorViewClick(View v);
    protected abstract void onLoadmore();
    
    /**
     * Final, so subclasses cannot change it. It applies a vertical, non-reversed smooth-scrolling
     * manager to the given view, which need not be mRecylerView.
     */
    protected final void configLinearLayoutManager(UltimateRecyclerView rv) {
         ScrollSmoothLineaerLayoutManager mgm = new ScrollSmoothLineaerLayoutManager(this,LinearLayoutManager.VERTICAL,false,300);
         rv.setLayoutManager(mgm);
    }
    
    public EmptyView getEmptyView() {
        return emptyView;
    }

    /**
     * Does nothing if the refresh layout was not found.
     */
    protected void setRefreshing(boolean isRefreshing) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }
    
    private void initSwipeRefreshLayout() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.green_2DAF5A, R.color.green_2DAF5A,
                                                    R.color.green_2DAF5A, R.color.green_2DAF5A);
        // BaseActivity's onRefresh is empty unless overridden. Unlike BaseRecyclerViewActivity,
        // nothing here blocks load-more during a refresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }


    public void closeRefresh() {
        LogUtil.d(TAG, "closeRefresh: ");
        // Stops the spinner only if it is running, and leaves the enabled state as it is.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Re-enables pull-to-refresh; the effect is the same as enableRefresh.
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

    /**
     * Stops pull gestures from starting a refresh until enableRefresh or releaseRefresh is called.
     */
    public void disableRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }
    
}
