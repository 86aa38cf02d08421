/*
 * Lists the aggregate tables tied to one table id and opens any of them in ItemListActivity.
 * onCreate reads the id, shows a loading view and calls loadData. loadData asks
 * biTableHelper.getAggTables and reports back through the shared callback and errorListener
 * fields. updateData creates the adapter on the first load and replaces its data on later loads.
 * When an opened table returns the delete result code, the list is reloaded through onRefresh.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bratelin.R;
import com.bratelin.base.BaseRecyclerViewActivity3;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.dashboard.adapter.DataWareHouseAdapter;
import com.bratelin.model2.SpaceTable;
import com.bratelin.tools.HBDebug;

import java.util.List;

public class AggTableListActivity extends BaseRecyclerViewActivity3 {
    private DataWareHouseAdapter mAdapter;
    private int mTableId;
    public static final String EXTRA_KEY_TABLE_ID = "EXTRA_KEY_TABLE_ID";
    public static int REQUEST_CODE_OPEN_TABLE = 14;
    private boolean isAggedTable;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_agg_table_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBarWithTitle(R.string.manage_synctable);
        // Defaults to 0 when the extra is absent, and that 0 is passed straight to getAggTables.
        mTableId = getIntent().getIntExtra(EXTRA_KEY_TABLE_ID, 0);
        mRecyclerView.setHasFixedSize(true);
        // Pull-to-refresh is turned off, so onRefresh is reached only from onActivityResult here.
        disableRefresh();
        showLoadingView();
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        HBDebug.v("jeff", "onActivityResult:" + requestCode + " " + resultCode);
        // Only a return from ItemListActivity carrying
        // ManageTableActivity.RESULT_CODE_DELETE_TABLE triggers a reload. Any other result leaves
        // the list as it is.
        if (requestCode == REQUEST_CODE_OPEN_TABLE && resultCode == ManageTableActivity.RESULT_CODE_DELETE_TABLE)
            onRefresh();
    }

    /**
     * These listeners are held in fields, so every loadData call, including reloads, reuses the
     * same callback pair.
     */
    private NetDataLoaderCallback callback = new NetDataLoaderCallback<List<SpaceTable>>() {

        @Override
        public void onLoadDataFinished(List<SpaceTable> object) {
            setRefreshing(false);
            updateData(object);
        }
    };

    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorOccured(HBException e) {
            setRefreshing(false);
            // e.getMessage() is called without a null check, so this listener expects a non-null
            // exception.
            setErrorView(e.getMessage());
        }
    };


    private void updateData(List<SpaceTable> object) {
        // Only a null list shows the empty view. An empty but non-null list goes to the adapter
        // and hides the empty view.
        if (object == null) {
            setEmptyView(getString(R.string.alert_no_agg_table_list), "&#xe95e");
        } else {
            // The adapter is created and attached once. Later loads swap the list through
            // setNewData, and load-more stays disabled because onLoadMore does nothing.
            if (mAdapter == null) {
                mAdapter = new DataWareHouseAdapter(this, object);
                mAdapter.setLoadMoreView(Config.getLoadingMoreView());
                mAdapter.setEnableLoadMore(false);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.setNewData(object);
            }
            setHidenEmptyView();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    private void loadData() {
        Bratelin.biTableHelper.getAggTables(mTableId, callback, errorListener);
    }

    @Override
    protected void onErrorViewClick(View v) {

    }

    @Override
    protected void onItemViewClick(BaseQuickAdapter adapter, View view, int position) {
        SpaceTable spaceTable = mAdapter.getData().get(position);

        Intent intent = new Intent(this, ItemListActivity.class);
        intent.putExtra("tableId", spaceTable.getTableId());
        intent.putExtra("appName", spaceTable.getName());
        intent.putExtra("type", spaceTable.getType());

        // fromDataWareHouse is always true from this screen. tableId, type and fromDataWareHouse
        // use the same keys as the table shortcut intent built in ShortcutHelper.
        intent.putExtra("fromDataWareHouse", true);
        intent.putExtra("defaultViewId", spaceTable.getDefaultViewId());
        // The result comes back to onActivityResult under REQUEST_CODE_OPEN_TABLE, where a delete
        // result reloads the list.
        startActivityForResult(intent, REQUEST_CODE_OPEN_TABLE);
    }

    @Override
    public void onRefresh() {
        // Reloads with the same callbacks, so updateData reuses the existing adapter instead of
        // creating a new one.
        loadData();
    }

    @Override
    public void onLoadMore() {

    }
}
