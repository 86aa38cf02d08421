/*
 * Lists the tables of one space in pages of 20, lets the user drag them into a new order, and
 * starts and tracks a table sync. loadData requests the page at mCurrentPage * 20. The shared
 * callback hands the result to updateData, which builds the adapter on the first load, replaces
 * the list on later page-0 loads, and appends for later pages. showSyncBar marks a sync as
 * running, schedules one delayed status check and listens for a SYNC_FINISHED_ACTION broadcast.
 * hideSyncBar undoes all of that and reloads page 0 when a running sync ends. mCurrentPage is
 * shared by paging, error rollback and refresh.
 */
package com.bratelin.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.bratelin.R;
import com.bratelin.base.BaseRecyclerViewActivity3;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.dashboard.adapter.DataWareHouseAdapter;
import com.bratelin.model2.BITablesResult;
import com.bratelin.model2.SpaceTable;
import com.bratelin.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DataWarehouseActivity extends BaseRecyclerViewActivity3 {

    /**
     * Read from the intent extra, and 0 when the extra is missing. It is sent with every request
     * and compared with the space id carried by the sync broadcast.
     */
    private int mSpaceId;
    private DataWareHouseAdapter mAdapter;
    private View mSyncBar;
    private List<SpaceTable> mTableList = new ArrayList<>();
    /**
     * Zero-based page index. Load-more increments it before loading, a failed later page
     * decrements it, and refresh and sync completion reset it to 0.
     */
    private int mCurrentPage = 0;
    private int mTotal;
    private BroadcastReceiver mSyncFinishedReceiver;
    private MenuItem mSyncTable;
    /**
     * True from showSyncBar until hideSyncBar. It blocks new sync requests and tells hideSyncBar
     * whether a reload is due.
     */
    private boolean mSyncStatus;
    private Timer mTimer;
    /**
     * setTimerTask schedules at most this many delayed checks, and hideSyncBar resets the count.
     */
    private final int maxCheckSyncStatusNumber = 1;
    private int mCurrentCheckNumber = 0;
    /**
     * Keeps registration and unregistration paired, because unregisterReceiver throws for a
     * receiver that is not registered.
     */
    private boolean mHasRegisterReceiver = false;

    public static final String EXTRA_KEY_SPACE_ID = "EXTRA_KEY_SPACE_ID";
    public static int REQUEST_CODE_OPEN_TABLE = 12;

    /**
     * The receiver also expects a String extra under EXTRA_KEY_SPACE_ID that equals mSpaceId.
     */
    public static final String SYNC_FINISHED_ACTION = "com.bratelin.ui.activity.DataWarehouseActivity";

    private NetDataLoaderCallback callback = new NetDataLoaderCallback() {
        @Override
        public void onLoadDataFinished(Object o) {
            setRefreshing(false);
            updateData((BITablesResult) o);
        }
    };

    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorOccured(HBException e) {
            setRefreshing(false);
            if (e != null) {
                // A failure on the first page replaces the list with the error view. On a later
                // page, it undoes the increment from onLoadMoreRequested, so the next load-more
                // asks for the same page again.
                if (mCurrentPage == 0) {
                    setErrorView(e.getMessage());
                } else {
                    mCurrentPage--;
                    mAdapter.loadMoreFail();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBarWithTitle(R.string.data_warehouse);
        mSpaceId = getIntent().getIntExtra(EXTRA_KEY_SPACE_ID, 0);
        mRecyclerView.setHasFixedSize(true);
        mSyncBar = findViewById(R.id.sync_bar);
        showLoadingView();
        loadData();
        // isInit is true, so if no sync is running, hideSyncBar does not start a second load on
        // top of the loadData call above.
        checkSyncStatus(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_data_warehouse, menu);
        mSyncTable = menu.findItem(R.id.menu_sync);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sync:
                // Taps are ignored while a sync is in progress.
                if (!mSyncStatus) {
                    syncTable();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateData(BITablesResult object) {
        mTotal = object.getTotal();
        // A total of zero shows the empty view on any page and leaves the adapter unchanged.
        if (mTotal == 0) {
            setEmptyView(R.string.bitable_empty);
        } else {
            if (mCurrentPage == 0) {
                // On the first load, the adapter is built once with load-more. Load-more stays on
                // while the list holds fewer than total, e.g. 20 of 45 keeps it enabled.
                if (mAdapter == null) {
                    mTotal = object.getTotal();
                    mTableList.addAll(object.getTables());
                    mAdapter = new DataWareHouseAdapter(DataWarehouseActivity.this, mTableList);
                    mAdapter.setLoadMoreView(Config.getLoadingMoreView());
                    mAdapter.setOnLoadMoreListener(mRequestLoadMoreListener);

                    if (mTableList.size() < mTotal) {
                        mAdapter.setEnableLoadMore(true);
                    } else {
                        mAdapter.setEnableLoadMore(false);
                    }
                    // Dragging is attached only when there is more than one table. The true
                    // argument lets a long press start a drag.
                    if (mTotal > 1) {
                        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mAdapter);
                        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
                        itemTouchHelper.attachToRecyclerView(mRecyclerView);
                        mAdapter.enableDragItem(itemTouchHelper, 0, true);
                        mAdapter.setOnItemDragListener(onItemDragListener);
                    }
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    mTotal = object.getTotal();
                    mTableList.clear();
                    mTableList.addAll(object.getTables());
                    mAdapter.setNewData(mTableList);
                    mAdapter.notifyDataSetChanged();
                    if (mTableList.size() < mTotal) {
                        mAdapter.setEnableLoadMore(true);
                    } else {
                        mAdapter.setEnableLoadMore(false);
                    }
                }
                setHidenEmptyView();
            } else {
                // Later pages are appended. For example, 40 of 45 keeps load-more enabled, and 45
                // of 45 turns it off.
                mTableList.addAll(object.getTables());
                mAdapter.notifyDataSetChanged();
                mAdapter.loadMoreComplete();
                if (mTableList.size() < mTotal) {
                    mAdapter.setEnableLoadMore(true);
                } else {
                    mAdapter.setEnableLoadMore(false);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loadData() {
        // Offset is page * 20, e.g. page 2 requests offset 40 with limit 20.
        Bratelin.biTableHelper.getTables(mSpaceId, mCurrentPage * 20, 20, callback, errorListener);
    }

    private void checkSyncStatus(final boolean isInit) {
        Bratelin.biTableHelper.checkSyncStatus(mSpaceId, new NetDataLoaderCallback<Object>() {
            @Override
            public void onLoadDataFinished(Object syncStatus) {
                try {
                    // The response is turned into text and parsed as JSON with a boolean
                    // is_syncing. Bad JSON or a missing key ends in the catch and shows the error
                    // view.
                    JSONObject isSyncing = new JSONObject(syncStatus.toString());
                    boolean isSyncingValue = isSyncing.getBoolean("is_syncing");
                    if (isSyncingValue) {
                        showSyncBar();
                    } else {
                        hideSyncBar(isInit);
                    }
                } catch (JSONException e) {
                    if (e != null) {
                        setErrorView(e.getMessage());
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                if (e != null) {
                    setErrorView(e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onErrorViewClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from a table after a delete or RESULT_OK reloads page 0 and rechecks the
        // sync status.
        if (requestCode == REQUEST_CODE_OPEN_TABLE) {
            if (resultCode == ManageTableActivity.RESULT_CODE_DELETE_TABLE || resultCode == RESULT_OK) {
                onRefresh();
            }
        }
    }

    @Override
    protected void onItemViewClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes the adapter's current data, which already reflects any drag reordering.
        SpaceTable spaceTable = mAdapter.getData().get(position);
        Intent intent = new Intent(this, ItemListActivity.class);
        intent.putExtra("tableId", spaceTable.getTableId());
        intent.putExtra("appName", spaceTable.getName());
        intent.putExtra("type", spaceTable.getType());
        intent.putExtra("fromDataWareHouse", true);
        intent.putExtra("defaultViewId", spaceTable.getDefaultViewId());
        startActivityForResult(intent, REQUEST_CODE_OPEN_TABLE);
    }

    private void syncTable() {
        if (!mSyncStatus) {
            // The bar is shown before the request, so mSyncStatus is true at once. The success
            // callback does nothing, because completion is detected by the status check or the
            // broadcast.
            showSyncBar();
            Bratelin.biTableHelper.syncTables(mSpaceId, new NetDataLoaderCallback<Void>() {
                @Override
                public void onLoadDataFinished(Void object) {

                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    if (e != null) {
                        // Error code 22000016 leaves the bar shown. Any other error hides the bar
                        // with isInit false, which also reloads page 0 because mSyncStatus is
                        // still true.
                        if (e.getErrorCode() != 22000016) {
                            hideSyncBar(false);
                            ToastUtil.showToast(DataWarehouseActivity.this, e.getMessage(), Toast.LENGTH_LONG);
                        }
                    }
                }
            });
        }
    }

    /**
     * This may run again when a later check still reports syncing. setTimerTask adds no second
     * timer while mCurrentCheckNumber is 1, and the receiver is registered only once.
     */
    private void showSyncBar() {
        mSyncStatus = true;
        mSyncTable.setIcon(R.drawable.ic_ab_sync_selected);
        mSyncBar.setVisibility(View.VISIBLE);
        setTimerTask();
        registerSyncNotification();
        disableRefresh();
    }

    private void registerSyncNotification() {
        if (mSyncFinishedReceiver == null) {
            mSyncFinishedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(SYNC_FINISHED_ACTION)) {
                        String spaceId = intent.getStringExtra(EXTRA_KEY_SPACE_ID);
                        // The extra is compared as text, so the sender must put the space id as a
                        // String of the int value.
                        if (spaceId.equals(String.valueOf(mSpaceId))) {
                            checkSyncStatus(false);
                        }
                    }
                }
            };
        }
        if (!mHasRegisterReceiver) {
            mHasRegisterReceiver = true;
            IntentFilter filter_dynamic = new IntentFilter();
            filter_dynamic.addAction(SYNC_FINISHED_ACTION);
            registerReceiver(mSyncFinishedReceiver, filter_dynamic);
        }
    }

    private void unRegisterSyncNotification() {
        if (mHasRegisterReceiver) {
            mHasRegisterReceiver = false;
            unregisterReceiver(mSyncFinishedReceiver);
        }
    }

    /**
     * The teardown runs before the reload decision, and the decision reads mSyncStatus, so
     * mSyncStatus is cleared only afterwards. Initial and refresh checks pass isInit true because
     * they already load data themselves.
     */
    private void hideSyncBar(boolean isInit) {
        mSyncTable.setIcon(R.drawable.ic_ab_sync_unselected);
        mSyncBar.setVisibility(View.GONE);
        mCurrentCheckNumber = 0;
        stopTimerTask();
        unRegisterSyncNotification();
        if (!isInit) {
            if (mSyncStatus) {
                mCurrentPage = 0;
                loadData();
            }
        }
        mSyncStatus = false;
        enableRefresh();
    }

    private void updateTableOrder(int from, int to) {
        Bratelin.biTableHelper.updateTableOrder(mSpaceId, getSortingAppIdList(from, to), new NetDataLoaderCallback<Void>() {
            @Override
            public void onLoadDataFinished(Void object) {
                ToastUtil.showToast(DataWarehouseActivity.this, getString(R.string.tip_message_update_app_list_order_succeed), Toast.LENGTH_SHORT);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                if (e != null) {
                    ToastUtil.showToast(DataWarehouseActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    // Maps the ids of the tables from the drop position up to the top to consecutive new orders
    private HashMap<String, String> getSortingAppIdList(int from, int to) {
        // The adapter has already moved the item when this runs. Moving up sets the base to one
        // above the order of the item below the drop. For example, with to=2 and data[3].order=7,
        // positions 2, 1 and 0 get 8, 9 and 10. Moving down starts from the order of the item
        // above the drop. The LinkedHashMap keeps entries from the drop position to the top.
        List<SpaceTable> data = mAdapter.getData();
        int minOrder;
        if (from > to) {
            minOrder = data.get(to + 1).getOrder() + 1;
        } else {
            minOrder = data.get(to - 1).getOrder();
        }
        HashMap<String, String> tableIds = new LinkedHashMap<>(to + 1);
        for (int i = to, j = 0; i >= 0; i--, j++) {
            tableIds.put(String.valueOf(data.get(i).getTableId()), String.valueOf(minOrder + j));
        }
        return tableIds;
    }

    OnItemDragListener onItemDragListener = new OnItemDragListener() {
        private int from = 0;
        private int to = 0;

        @Override
        public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            // Only the last step's positions are kept. from is used only to tell whether the move
            // went up or down.
            this.from = from;
            this.to = to;
        }

        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            if (from != to) {
                updateTableOrder(from, to);
            }
            // Resetting means a drag that never moves leaves from equal to to, so no request is
            // sent.
            from = to = 0;
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_data_warehouse;
    }

    @Override
    public void onRefresh() {
        // Refresh rechecks the sync status with isInit true, so finding no sync does not trigger a
        // second load.
        mCurrentPage = 0;
        loadData();
        checkSyncStatus(true);
    }

    @Override
    public void onLoadMore() {
    }

    private BaseQuickAdapter.RequestLoadMoreListener mRequestLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            // Load-more is requested only while updateData has left it enabled.
            if (mAdapter.isLoadMoreEnable()) {
                mCurrentPage = mCurrentPage + 1;
                loadData();
            }
        }
    };

    private void setTimerTask() {
        if (mCurrentCheckNumber < maxCheckSyncStatusNumber) {
            mCurrentCheckNumber++;
            mTimer = new Timer();
            // The task runs once, after 5000 ms, on the Timer's own thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkSyncStatus(false);
                }
            }, 5000);
        }
    }

    private void stopTimerTask() {
        if (mTimer != null) {
            // Cancelling drops a pending check. mTimer is not cleared, and calling cancel on an
            // already-cancelled Timer has no effect.
            mTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending check and the broadcast listener so neither reaches the activity after
        // it is destroyed.
        stopTimerTask();
        unRegisterSyncNotification();
    }
}
