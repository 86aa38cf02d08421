/*
 * Dashboard tab that lists a space's data tables 20 at a time and tracks a server-side table sync.
 * onActivityCreated loads page 0 and checks sync status; the shared callback fills the summary
 * line and the list, and load-more appends further pages through the same callback. Dragging a
 * table sends new order values for the moved range. Pressing the sync icon starts a sync and shows
 * the sync bar; that bar schedules one status check after five seconds and listens for a
 * sync-finished broadcast for this space. When a later check reports the sync has ended, page 0 is
 * reloaded.
 */
package com.bratelin.dashboard.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.dashboard.adapter.DataWareHouseAdapter;
import com.bratelin.dashboard.base.BaseDashboardTabFragment;
import com.bratelin.model2.BITablesResult;
import com.bratelin.model2.SpaceTable;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.ItemListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BIFragment extends BaseDashboardTabFragment implements View.OnClickListener {
	/**
	 * Passed to startActivityForResult when a table is opened and matched again in
	 * onActivityResult.
	 */
	public static int REQUEST_CODE_OPEN_TABLE = 12;
	public static final String EXTRA_KEY_SPACE_ID = "EXTRA_KEY_SPACE_ID";
	/**
	 * Action of the sync-finished broadcast; its EXTRA_KEY_SPACE_ID extra must equal mSpaceId as a
	 * string for the receiver to react.
	 */
	public static final String SYNC_FINISHED_ACTION = "com.bratelin.dashboard.fragment.BIFragment";
	/**
	 * Set by setSpaceId; if that is not called before onActivityCreated, requests go out with 0.
	 */
	private int mSpaceId;
	private TextView mDataWarehouseWrong;
	private TextView mDataWarehouseOk;
	private TextView mSyncInfo;
	private ImageView mSyncImage;
	private View mStatusBar;
	private View mStatusBarLine;
	private LinearLayout mDataWarehouseInfo;
	private DataWareHouseAdapter mAdapter;
	private RecyclerView mRecyclerView;
	/**
	 * Server-reported table count; it decides whether load-more stays on and whether dragging is
	 * enabled.
	 */
	private int mTotal;
	private List<SpaceTable> mTableList = new ArrayList<>();
	/**
	 * Zero-based page number; the request offset is page times 20, so page 2 asks for rows from
	 * offset 40.
	 */
	private int mCurrentPage = 0;
	/**
	 * True from showSyncBar until hideSyncBar; it blocks a second sync and tells hideSyncBar
	 * whether to reload.
	 */
	private boolean mSyncStatus;
	private Timer mTimer;
	/**
	 * Limits timed re-checks to one per sync-bar cycle; hideSyncBar resets the counter.
	 */
	private final int maxCheckSyncStatusNumber = 1;
	private int mCurrentCheckNumber = 0;
	private BroadcastReceiver mSyncFinishedReceiver;
	/**
	 * Guards against registering the receiver twice or unregistering it when it is not registered;
	 * Android throws IllegalArgumentException for the latter.
	 */
	private boolean mHasRegisterReceiver = false;

	public BIFragment() {
	}

	/**
	 * Shared by the first load, refresh and load-more; the result is cast to BITablesResult.
	 */
	private NetDataLoaderCallback callback = new NetDataLoaderCallback() {

		@Override
		public void onLoadDataFinished(Object object) {
			setRefreshing(false);
			showStatusBar();
			updateData((BITablesResult) object);
		}
	};
	/**
	 * A failed first page shows the error view; a failed later page rolls mCurrentPage back so the
	 * next load-more asks for the same page again.
	 */
	private ErrorListener errorListener = new ErrorListener() {

		@Override
		public void onErrorOccured(HBException e) {
			setRefreshing(false);
			showStatusBar();
			if (e != null) {
				if (mCurrentPage == 0) {
					setErrorView(e.getMessage());
				} else {
					mCurrentPage = mCurrentPage - 1;
					mAdapter.loadMoreFail();
				}
			}
		}
	};
	private BaseQuickAdapter.RequestLoadMoreListener mRequestLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
		@Override
		public void onLoadMoreRequested() {
			if (mAdapter.isLoadMoreEnable()) {
				// The page is advanced before the request, which is why errorListener steps it
				// back on failure.
				mCurrentPage = mCurrentPage + 1;
				getDataWarehouse();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps mAdapter and mTableList across activity recreation while the
		// views are rebuilt, which is what the adapter check in updateRecycleData handles.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loading view shows until the callback or errorListener replaces it; the sync check
		// runs as a separate request.
		showLoadingView();
		getDataWarehouse();
		checkSyncStatus(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either result code starts onRefresh, which resets to page 0 and re-checks sync status.
		if (requestCode == REQUEST_CODE_OPEN_TABLE && (resultCode == 100001 || resultCode == Activity.RESULT_OK)) {
			onRefresh();
		}
	}
	@Override
	protected void initView(View view, LayoutInflater inflater) {
		super.initView(view, inflater);
		mStatusBar = view.findViewById(R.id.status_bar);
		mStatusBarLine = view.findViewById(R.id.status_bar_line);
		mDataWarehouseInfo = (LinearLayout) view.findViewById(R.id.data_warehouse);
		mDataWarehouseWrong = (TextView) view.findViewById(R.id.data_warehouse_wrong);
		mDataWarehouseOk = (TextView) view.findViewById(R.id.data_warehouse_ok);
		mSyncInfo = (TextView) view.findViewById(R.id.sync_info);
		mSyncImage = (ImageView) view.findViewById(R.id.sync_icon);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		// Taps on the sync icon go to onClick.
		mSyncImage.setOnClickListener(this);
		initRecyclerView();
	}

	private void initRecyclerView() {
		mRecyclerView.setLayoutManager(getLayoutManager());
		mRecyclerView.setHasFixedSize(true);
		// Clicks reach the item hooks below; a long click runs the library's default handling
		// before onItemViewLongClick.
		mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
			@Override
			public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
				onItemViewClick(adapter, view, position);
			}

			@Override
			public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
				super.onItemLongClick(adapter, view, position);
				onItemViewLongClick(adapter, view, position);
			}
		});
	}

	private RecyclerView.LayoutManager getLayoutManager() {
		return new LinearLayoutManager(getActivity());
	}

	private void updateData(BITablesResult object) {
		updateTitleData(object);
		updateRecycleData(object);

	}

	private void showStatusBar() {
		// Only the first response changes anything: the bar and its divider line become visible
		// together.
		if (mStatusBar.getVisibility() == View.GONE) {
			mStatusBar.setVisibility(View.VISIBLE);
			mStatusBarLine.setVisibility(View.VISIBLE);
		}
	}

	private void updateTitleData(BITablesResult object) {
		// For example, 3 exceptions out of 40 tables shows the error text with "3" and the ok1
		// text with "40"; with no exceptions the error text is hidden and ok2 shows "40".
		if (object.getExceptionNumber() > 0) {
			mDataWarehouseWrong.setVisibility(View.VISIBLE);
			mDataWarehouseWrong.setText(getString(R.string.data_warehouse_status_wrong, String.valueOf(object.getExceptionNumber())));
			mDataWarehouseOk.setText(getString(R.string.data_warehouse_status_ok1, String.valueOf(object.getTotal())));
		} else {
			mDataWarehouseWrong.setVisibility(View.GONE);
			mDataWarehouseOk.setText(getString(R.string.data_warehouse_status_ok2, String.valueOf(object.getTotal())));
		}
	}

	private void updateRecycleData(BITablesResult object) {
		mTotal = object.getTotal();
		// With no tables the empty view shows and the list and adapter are left as they were.
		if (mTotal == 0) {
			setEmptyView(R.string.bitable_empty);
		} else {
			if (mCurrentPage == 0) {
				// The adapter is built once, and the drag helper once per list view. Later
				// first-page loads replace the list contents instead.
				if (mAdapter == null) {
					mTotal = object.getTotal();
					mTableList.addAll(object.getTables());
					mAdapter = new DataWareHouseAdapter(getContext(), mTableList);
					mAdapter.setLoadMoreView(Config.getLoadingMoreView());
					mAdapter.setOnLoadMoreListener(mRequestLoadMoreListener);
					// For example, a first page of 20 with a total of 45 leaves load-more on.
					if (mTableList.size() < mTotal) {
						mAdapter.setEnableLoadMore(true);
					} else {
						mAdapter.setEnableLoadMore(false);
					}
					attachAdapter();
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
					// After the view is rebuilt the new RecyclerView has no adapter, so it is
					// attached again together with a new drag helper.
					if (mRecyclerView.getAdapter() != mAdapter) {
						attachAdapter();
					}
				}
				setHidenEmptyView();
			} else {
				// Later pages are appended to the same list; after three pages of 20 against a
				// total of 45, load-more turns off.
				mTableList.addAll(object.getTables());
				mAdapter.setNewData(mTableList);
				mAdapter.notifyDataSetChanged();
				if (mTableList.size() < mTotal) {
					mAdapter.setEnableLoadMore(true);
				} else {
					mAdapter.setEnableLoadMore(false);
				}
			}
		}
	}

	/**
	 * Hands the adapter to the list view.
	 */
	private void attachAdapter() {
		// Dragging is set up only when there is more than one table in total.
		if (mTotal > 1) {
			ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mAdapter);
			ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
			itemTouchHelper.attachToRecyclerView(mRecyclerView);
			mAdapter.enableDragItem(itemTouchHelper, 0, true);
			mAdapter.setOnItemDragListener(onItemDragListener);
		}
		mRecyclerView.setAdapter(mAdapter);
	}

	/**
	 * Each moving event overwrites from and to, so at drag end they hold the last reported pair.
	 */
	OnItemDragListener onItemDragListener = new OnItemDragListener() {
		private int from = 0;
		private int to = 0;

		@Override
		public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
			// Reset so that a drag with no move event leaves from equal to to and sends nothing.
			from = 0;
			to = 0;
		}

		@Override
		public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
			this.from = from;
			this.to = to;
		}

		@Override
		public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
			if (from != to) {
				updateTableOrder(from, to);
			}
		}
	};

	/**
	 * Sends the new orders for this space; success and failure each only show a toast, and the
	 * local order is not reverted on failure.
	 */
	private void updateTableOrder(int from, int to) {
		Bratelin.biTableHelper.updateTableOrder(mSpaceId, getSortingAppIdList(from, to), new NetDataLoaderCallback<Void>() {
			@Override
			public void onLoadDataFinished(Void object) {
				ToastUtil.showToast(getActivity(), getString(R.string.tip_message_update_app_list_order_succeed), Toast.LENGTH_SHORT);

			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
				if (e != null) {
					ToastUtil.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
				}
			}
		});

	}

	/**
	 * Works on the adapter data after the move and gives consecutive order values to positions to
	 * down to 0. Moving up from 3 to 1 with order 7 at index 2 gives minOrder 8, so index 1 gets 8
	 * and index 0 gets 9. Moving down from 0 to 2 with order 5 at index 1 gives index 2 order 5,
	 * index 1 order 6 and index 0 order 7. The neighbour read always exists, because it lies
	 * between from and to. Rows below to are not sent.
	 */
	private HashMap<String, String> getSortingAppIdList(int from, int to) {
		List<SpaceTable> data = mAdapter.getData();
		int minOrder;
		if(from > to){
			minOrder = data.get(to + 1).getOrder() + 1;
		} else{
			minOrder = data.get(to - 1).getOrder();
		}
		// The LinkedHashMap keeps the entries in insertion order, from position to up to position
		// 0.
		HashMap<String, String> tableIds = new LinkedHashMap<>(to + 1);
		int j = 0;
		for (int i = to; i >= 0; i--) {
			tableIds.put(String.valueOf(data.get(i).getTableId()), String.valueOf(minOrder + j));
			j++;
		}
		return tableIds;
	}

	@Override
	public String getTitle() {
		return getString(R.string.statistics_and_analysis);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_bi;
	}

	@Override
	public void onRefresh() {
		// Page 0 is loaded, so the success callback replaces the list instead of appending to it.
		mCurrentPage = 0;
		checkSyncStatus(true);
		getDataWarehouse();
	}

	private void getDataWarehouse() {
		// Fixed page size of 20 rows.
		Bratelin.biTableHelper.getTables(mSpaceId, mCurrentPage * 20, 20, callback, errorListener);
	}

	public void setSpaceId(String spaceId) {
		// Integer.parseInt throws NumberFormatException for null or non-numeric ids.
		mSpaceId = Integer.parseInt(spaceId);
	}

	@Override
	public void onClick(View view) {
		if (!mSyncStatus) {
			syncTable();
		}
	}

	/**
	 * The sync bar is shown before the request; success does nothing here, because the end of a
	 * sync is found by the timed check or the broadcast.
	 */
	private void syncTable() {
		if (!mSyncStatus) {
			showSyncBar();
			Bratelin.biTableHelper.syncTables(mSpaceId, new NetDataLoaderCallback<Void>() {
				@Override
				public void onLoadDataFinished(Void object) {
				}
			}, new ErrorListener() {
				@Override
				public void onErrorOccured(HBException e) {
					if (e != null) {
						// For error code 22000016 the sync bar stays shown; any other error hides
						// it with isInit false, which reloads page 0 because mSyncStatus is still
						// true.
						if (e.getErrorCode() == 22000016) {
						} else {
							hideSyncBar(false);
							ToastUtil.showToast(getContext(), e.getMessage(), Toast.LENGTH_LONG);
						}
					}
				}
			});
		}
	}

	protected void onItemViewClick(BaseQuickAdapter adapter, View view, int position) {
		SpaceTable spaceTable = mAdapter.getData().get(position);
		Intent intent = new Intent(getActivity(), ItemListActivity.class);
		intent.putExtra("tableId", spaceTable.getTableId());
		intent.putExtra("appName", spaceTable.getName());
		intent.putExtra("type", spaceTable.getType());
		intent.putExtra("fromDataWareHouse", true);
		intent.putExtra("defaultViewId", spaceTable.getDefaultViewId());
		// Opened for a result so that returning to this tab can trigger a refresh in
		// onActivityResult.
		startActivityForResult(intent, REQUEST_CODE_OPEN_TABLE);
	}

	/**
	 * Empty hook for subclasses.
	 */
	protected void onItemViewLongClick(BaseQuickAdapter adapter, View view, int position) {
	}

	private void unRegisterSyncNotification(){
	    if(mHasRegisterReceiver){
			mHasRegisterReceiver = false;
			// Uses the application context, the same context used for registration.
			getActivity().getApplicationContext().unregisterReceiver(mSyncFinishedReceiver);
		}
	}

	/**
	 * Parses the response as JSON and reads is_syncing; a missing key or bad JSON throws
	 * JSONException and shows the error view. isInit stops hideSyncBar from reloading during the
	 * first load and during refresh, since both already fetch page 0.
	 */
	private void checkSyncStatus(final boolean isInit) {
		Bratelin.biTableHelper.checkSyncStatus(mSpaceId, new NetDataLoaderCallback<Object>() {
			@Override
			public void onLoadDataFinished(Object syncStatus) {
				try {
					boolean isSyncing = new JSONObject(syncStatus.toString()).getBoolean("is_syncing");

					if (isSyncing) {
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

	/**
	 * While syncing, the summary line is swapped for the sync text and pull-to-refresh is
	 * disabled.
	 */
	private void showSyncBar() {
		mSyncStatus = true;
		mSyncImage.setBackgroundResource(R.drawable.ic_ab_sync_selected);
		mDataWarehouseInfo.setVisibility(View.GONE);
		mSyncInfo.setVisibility(View.VISIBLE);
		setTimerTask();
		registerSyncNotification();
		disableRefresh();
	}

	private void hideSyncBar(boolean isInit) {
		mSyncImage.setBackgroundResource(R.drawable.ic_ab_sync_unselected);
		mDataWarehouseInfo.setVisibility(View.VISIBLE);
		mSyncInfo.setVisibility(View.GONE);
		mCurrentCheckNumber = 0;
		stopTimerTask();
		unRegisterSyncNotification();
		// Reloads only when a sync was in progress and this is not an initial check, so
		// mSyncStatus must be cleared after this test, not before.
		if (!isInit && mSyncStatus) {
			mCurrentPage = 0;
			getDataWarehouse();
		}
		mSyncStatus = false;
		enableRefresh();
	}

	private void registerSyncNotification() {
		// The receiver is created once and reused for later cycles.
		if (mSyncFinishedReceiver == null) {
			mSyncFinishedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (SYNC_FINISHED_ACTION.equals(intent.getAction())) {
						String spaceId = intent.getStringExtra(EXTRA_KEY_SPACE_ID);
						if (String.valueOf(mSpaceId).equals(spaceId)){
							checkSyncStatus(false);
						}
					}
				}
			};
		}
		if(!mHasRegisterReceiver){
			mHasRegisterReceiver = true;
			IntentFilter filter_dynamic = new IntentFilter();
			filter_dynamic.addAction(SYNC_FINISHED_ACTION);
			// Registered on the application context, so unRegisterSyncNotification must use the
			// same context.
			getActivity().getApplicationContext().registerReceiver(mSyncFinishedReceiver, filter_dynamic);
		}
	}


	private void setTimerTask() {
		// mCurrentCheckNumber starts at 0 and the limit is 1, so repeated showSyncBar calls
		// schedule only one check until hideSyncBar resets the counter.
		if (mCurrentCheckNumber < maxCheckSyncStatusNumber) {
			mCurrentCheckNumber++;
			mTimer = new Timer();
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
			// Timer.cancel drops any pending task; cancelling a timer that is already cancelled
			// has no effect.
			mTimer.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any pending timed check and the broadcast receiver when the fragment is destroyed.
		stopTimerTask();
		unRegisterSyncNotification();
	}
}
