/*
 * Base class for dashboard tabs that adds pull-to-refresh on top of BaseFragment. initView sets up
 * the empty view, then finds the SwipeRefreshLayout in the inflated view and registers this
 * fragment as its refresh listener, so each subclass's onRefresh runs on a pull. The enable,
 * disable and setRefreshing helpers check for null first, so calling them before the layout is
 * found does nothing. Subclasses also supply the tab title.
 */
package com.bratelin.dashboard.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;

import com.bratelin.R;
import com.bratelin.fragments.BaseFragment;

public abstract class BaseDashboardTabFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener  {

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private long navigationId;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    public long getNavigationId() {
        return navigationId;
    }

    public void setNavigationId(long navigationId) {
        this.navigationId = navigationId;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    /**
     * Replaces the layout without registering the refresh listener or colours, unlike
     * initSwipeRefreshLayout.
     */
    public void setmSwipeRefreshLayout(SwipeRefreshLayout mSwipeRefreshLayout) {
        this.mSwipeRefreshLayout = mSwipeRefreshLayout;
    }

    protected BaseDashboardTabFragment() {
        super();
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        initEmptyView(view);
        initSwipeRefreshLayout(view);
    }

    public void initSwipeRefreshLayout(View parentView) {
        // The layout must contain swipe_refresh_layout; if findViewById returns null, the next
        // line throws NullPointerException.
        mSwipeRefreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_progress_color, R.color.swipe_progress_color, R.color.swipe_progress_color, R.color.swipe_progress_color);
    }

    /**
     * 禁止刷新功能
     */
    public void disableRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    public void enableRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    public  void setRefreshing( boolean isRefreshing){
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }

    public abstract String getTitle();

}
