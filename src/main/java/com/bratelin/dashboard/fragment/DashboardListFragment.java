/*
 * Shows the dashboards of one space as a list of names and opens the tapped one in
 * DashboardActivity. The space id must be set through setSpaceId before onActivityCreated, which
 * starts the load; pull-to-refresh repeats the same load. Only the network result is used: it is
 * kept in mDashboards and a new adapter is built from its names, so list positions match array
 * indexes. A null or empty result shows the empty message, and a failure shows the exception
 * message as the error view.
 */
package com.bratelin.dashboard.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.dashboard.adapter.BIDashboardAdapter;
import com.bratelin.dashboard.base.BaseDashboardTabFragment;
import com.bratelin.model2.dashboard.Dashboard;
import com.bratelin.ui.activity.DashboardActivity;

import java.util.Arrays;
import java.util.List;

public class DashboardListFragment extends BaseDashboardTabFragment implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    /**
     * Stays 0 if setSpaceId is never called, and that value is then sent with every request.
     */
    private int mSpaceId;
    private BIDashboardAdapter mBIDashboardAdapter;
    /**
     * The last network result, in the order the adapter shows it; onItemViewClick indexes it by
     * adapter position.
     */
    private Dashboard[] mDashboards;
    /**
     * Used with errorListener by getDataWarehouse; both outcomes only stop the refresh indicator.
     */
    private NetDataLoaderCallback callback = new NetDataLoaderCallback() {

        @Override
        public void onLoadDataFinished(Object netData) {
            setRefreshing(false);
        }
    };
    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorOccured(HBException exception) {
            setRefreshing(false);
        }
    };


    public DashboardListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, which is how mSpaceId and mDashboards are
        // kept, since neither is written to a bundle.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDashboards();
        showLoadingView();
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        super.initView(rootView, inflater);
        // Sets how far the user must pull before a refresh starts, taken from a dimension
        // resource.
        getSwipeRefreshLayout().setDistanceToTriggerSync(getResources().getDimensionPixelSize(R.dimen.dashboard_refresh_height));
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        initRecyclerView();
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(getLayoutManager());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                onItemViewClick(baseQuickAdapter, view, i);
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                super.onItemLongClick(baseQuickAdapter, view, i);
                onItemViewLongClick(baseQuickAdapter, view, i);
            }
        });
    }

    private RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    private void getDashboards() {
        Bratelin.dashboardHelper.getDashboards(mSpaceId, new DataLoaderCallback<Dashboard[]>() {
            @Override
            public void onLoadCacheFinished(Dashboard[] cache) {

            }

            @Override
            public void onLoadDataFinished(Dashboard[] netData) {
                setRefreshing(false);
                // The empty view is hidden first so that initRecyclerViewAdapter can show it again
                // when the new result is empty.
                setHidenEmptyView();
                mDashboards = netData;
                initRecyclerViewAdapter();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                setRefreshing(false);
                setHidenEmptyView();
                setErrorView(exception.getMessage());
            }
        });

    }

    private void initRecyclerViewAdapter() {
        // Builds one name per dashboard in array order; for three dashboards the names array has
        // length 3, and tapping row 1 later opens mDashboards[1].
        if (mDashboards != null && mDashboards.length > 0) {
            String[] dashboardNames = new String[mDashboards.length];
            for (int i = 0; i < mDashboards.length; i++) {
                dashboardNames[i] = mDashboards[i].getName();
            }
            List<String> dashboardNameList = Arrays.asList(dashboardNames);
            mBIDashboardAdapter = new BIDashboardAdapter(getContext(), dashboardNameList);
            mRecyclerView.setAdapter(mBIDashboardAdapter);
        } else {
            // Covers both a null result and a zero-length array.
            setEmptyView(R.string.alert_dashboard_empty);
        }
    }


    @Override
    public String getTitle() {
        return getString(R.string.tab_dashboard);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dashboard_list;
    }

    @Override
    public void onRefresh() {
        getDashboards();
    }

    private void getDataWarehouse() {
        Bratelin.biTableHelper.getTablesNumber(mSpaceId, callback, errorListener);
    }


    public void setSpaceId(String spaceId) {
        // Throws NumberFormatException for text that is not a plain integer; "42" gives 42.
        mSpaceId = Integer.parseInt(spaceId);
    }

    @Override
    public void onClick(View v) {

    }


    protected void onItemViewClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        // Position i is a valid index because the adapter was built from mDashboards in the same
        // order; the dashboard is passed under the key "dashboard".
        intent.putExtra("dashboard", mDashboards[i]);
        startActivity(intent);
    }

    protected void onItemViewLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

    }
}
