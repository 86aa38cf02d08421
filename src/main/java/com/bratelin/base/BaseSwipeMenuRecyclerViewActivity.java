/*
 * Base activity for screens whose list is a SwipeMenuRecyclerView inside a SwipeRefreshLayout,
 * with an EmptyView for errors. onCreate finds the empty view, the list and the refresh layout by
 * id, and routes retry clicks to onErrorViewClick. It sets no layout manager, adapter or item
 * listener, so subclasses configure mRecylerView themselves. Pull events go to the activity as the
 * refresh listener, and the enable and disable methods switch pull-to-refresh on and off.
 */
package com.bratelin.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.bratelin.R;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.EmptyView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public abstract class BaseSwipeMenuRecyclerViewActivity extends BaseActivity {

    protected SwipeMenuRecyclerView mRecylerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public EmptyView getEmptyView() {
        return emptyView;
    }

    private EmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must already have set a layout holding empty_view, recycler_view and
        // swipe_refresh_layout, because each init step calls into the view it finds right away.
        super.onCreate(savedInstanceState);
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

    private void initRecyclerView() {
        // Only the lookup happens here; the layout manager and adapter are left to the subclass.
        mRecylerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout(){
        return mSwipeRefreshLayout;
    }
    /**
     * 设置刷新状态
     *
     * @param isRefreshing true显示刷新false停止刷新
     */
    protected void setRefreshing(boolean isRefreshing) {
        if (mSwipeRefreshLayout!= null){
            mSwipeRefreshLayout.setRefreshing(isRefreshing);
        }

    }

    private void initSwipeRefreshLayout() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.green_2DAF5A, R.color.green_2DAF5A, R.color.green_2DAF5A, R.color.green_2DAF5A);
        // This needs the activity to be a SwipeRefreshLayout.OnRefreshListener. This class
        // declares no onRefresh, so the handler comes from BaseActivity or a subclass.
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    public void closeRefresh() {
        LogUtil.d(TAG, "closeRefresh: ");
        // Stops the spinner only if it is running.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    public void releaseRefresh(){
        LogUtil.d(TAG, "closeRefresh: ");
        if (mSwipeRefreshLayout != null) {
            // Same as enableRefresh: turns pull-to-refresh back on.
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    public void enableRefresh(){
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    public void disableRefresh(){
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Error view click event.
     */
    protected abstract void onErrorViewClick(View view);
}
