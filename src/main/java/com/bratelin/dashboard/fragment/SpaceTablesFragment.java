/*
 * Shows one workspace's tables as a draggable, swipe-deletable list with a notice header and a
 * feed section, and switches between that list and an empty-workspace screen. Loading is chained:
 * getJoinedSpaceData picks a Space from the cached or network list, and updateSpaceShow then
 * fetches the feed and the tables for that space and applies its rights. Table results pass
 * through onTableChanged, which splits them into banner and non-banner groups and feeds the
 * adapter. Shared fields such as mSpaceId, mIsAdmin and the pending-jump flags tie these
 * asynchronous callbacks together. Drag, delete and create actions send network requests whose
 * results reload or patch the list.
 */
package com.bratelin.dashboard.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.recyclertablelist.RecyclerTableListAdapter;
import com.bratelin.base.App;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.creater.table.CreateTableActivity;
import com.bratelin.dashboard.base.BaseDashboardTabFragment;
import com.bratelin.fragments.main.space.SpaceListFragment;
import com.bratelin.fragments.main.space.TableListFragment;
import com.bratelin.model2.Notice;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceStream;
import com.bratelin.model2.SpaceTable;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.ManageTableActivity;
import com.bratelin.view.MaterialDialog;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMovementListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;

import java.util.ArrayList;
import java.util.List;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

/**
 * 业务流程的Fragment
 */
public class SpaceTablesFragment extends BaseDashboardTabFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TableListFragment.TableListDataLoader, RecyclerTableListAdapter.OnItemClickListener {

    private static View mToolbarIcon;

    public static final String BUNDLE_KEY_IN_TABLAYOUT = "bundleInTablayout";
    public static final String BUNDLE_KEY_TABLE_ID = "bundleTableId";
    public static final String BUNDLE_KEY_APP_ID = "bundleAppId";
    public static final int REQ_CODE_SPACE_LIST_DIALOG = 18;
    public static final int REQ_CODE_ITEM_LIST = 24;
    public static final int REQ_CODE_MANAGE_SPACE = 48;
    public static final int RESULT_CODE_EXIT = 10;
    public static final String INTENT_KEY_SPACE_ID = "intentSpaceId";
    public static final String ACTION_FROM_MARKET_INSTALL = "com.bratelin.market_install.action";
    public static final String ACTION_FROM_TABLE_LIST = "com.bratelin.table_list.action";
    public static final String TAG = "SpaceFragment3";
    private Activity mActivity;
    /**
     * Full table list of the current space as last loaded, including tables hidden from the
     * banner; toItemListApp searches this list rather than the adapter's filtered rows.
     */
    private List<SpaceTable> mTableList;
    private String mToken;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int mSpaceId;
    private String mAccount;
    private SwipeMenuRecyclerView mRecylerView;
    private RecyclerTableListAdapter mAdapter;
    private String mType;
    private String mInviteCode;
    private String mInvitedSpaceId;
    private Notice mNotice;
    private View mHeader;
    private boolean mIsHeaderSHow;
    private FloatingActionButton mFabCreateTable;
    private View mTableListEmptyView;
    private boolean mDealIntent;
    private TextView mPopEmptySpaceList;
    private TextView mPopEmptySpace;
    private View mCreateSpace;
    private View mEmptySpaceList;
    /**
     * True while the create-table hint bubble should be shown; updateSpaceByRight uses it to show
     * the bubble again when rights are re-applied.
     */
    private boolean mCreateTableIndicatorIsShow;
    /**
     * Set from the arguments when a table id is given; consumed once by toItemListByAppId after
     * the first space is shown.
     */
    private boolean mNeedToItemListApp;
    /**
     * Set when toItemListApp could not find its table yet; onTableChanged retries the jump with
     * mTableId and mAppId once a non-empty list arrives.
     */
    private boolean mNeedJumpToItemList;
    /**
     * Target table for a pending jump; 0 (the argument default) means no jump was requested.
     */
    private int mTableId;
    private CreateSpaceListener mCreatSpace;
    public boolean mSpaceListShowStatus;
    /**
     * One-shot flag from setToLastPosition: the next network table load scrolls to the end instead
     * of the top, then clears it.
     */
    private boolean mToLastPosition = false;
    private boolean mInitFinished = false;
    /**
     * While true, refreshData does nothing; showEmptySpaceList sets it and hideEmptySpaceList
     * clears it.
     */
    private boolean mSpaceListIsEmpty = false;
    private boolean mInTablayout = false;
    /**
     * Tables not shown in the banner; rebuilt on every table load and appended after the visible
     * rows when the order is sent to the server.
     */
    private List<SpaceTable> displayNotInBannerAppList = new ArrayList<>();
    /**
     * True when the current space's rights include "manage"; gates drag, swipe-delete, the create
     * button and the create hint.
     */
    private boolean mIsAdmin;
    /**
     * Application id forwarded to ItemListActivity; 0 selects the table-list action, any other
     * value the market-install action.
     */
    private int mAppId;
    /**
     * Builds a single delete item on the right-hand menu of every row; updateSpaceByRight removes
     * this creator for non-admins so no menu appears.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // The menu width comes from a dimension resource, while the height matches the row so
            // the red button fills it.
            int width = getResources().getDimensionPixelSize(R.dimen.table_delete_margin);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity)
                    .setBackgroundDrawable(R.drawable.table_delete_selector_red)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧侧菜单。

        }
    };

    /**
     * RecyclerView的Item的Menu点击监听。
     */
    private OnSwipeMenuItemClickListener mMenuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            closeable.smoothCloseMenu();// 关闭被点击的菜单。

            // Index 0 is the delete item, the only one mSwipeMenuCreator adds, so any click on it
            // asks for confirmation before deleting.
            if (menuPosition == 0) {
                showDeleteDialog(adapterPosition);
            }
        }
    };

    private Space mSpace;
    private List<SpaceStream> mSpaceStream;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read here, before the base class builds the view, so the pending-jump
        // state is ready when the first space loads.
        Bundle args = getArguments();
        if (args != null) {
            mInTablayout = args.getBoolean(BUNDLE_KEY_IN_TABLAYOUT);
            mTableId = args.getInt(BUNDLE_KEY_TABLE_ID, 0);
            mAppId = args.getInt(BUNDLE_KEY_APP_ID);
            // A non-zero table id means the host wants that table opened as soon as the space list
            // is shown.
            if (mTableId != 0) {
                mNeedToItemListApp = true;
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Called repeatedly while a row is dragged; each call swaps the adapter's data one step, and
     * the server is told about the final order only when the drag ends.
     */
    private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {
        /**
         * 移动。
         */
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            LogUtil.d(TAG, "onItemMove: fromPosition= "
                    + fromPosition + ", ");

            HBDebug.v("jeff", "onItemMove fromPosition:" + fromPosition + " toPosition:" + toPosition);
            // Returning true lets the view move the row; the adapter records that a move happened,
            // which mOnItemStateChangedListener checks afterwards.
            mAdapter.onItemMove(fromPosition, toPosition);
            return true;// 返回true，表示数据交换成功，ItemView可以交换位置。
        }

        @Override
        public void onItemDismiss(int position) {

        }
    };
    /**
     * Decides per row whether drag or swipe may start: only admins, and never on the header row.
     */
    private OnItemMovementListener mOnItemMovementListener = new OnItemMovementListener() {

        @Override
        public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            HBDebug.v("jeff", "onDragFlags");
            if (mIsAdmin && !(viewHolder instanceof RecyclerTableListAdapter.HeaderViewHolder)) {
                // Pull-to-refresh is turned off while a drag may start, so a downward drag is not
                // taken as a refresh; it is turned back on when the row returns to idle.
                mSwipeRefreshLayout.setEnabled(false);
                return ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            return 0;
        }

        @Override
        public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (mIsAdmin && !(viewHolder instanceof RecyclerTableListAdapter.HeaderViewHolder)) {
                mSwipeRefreshLayout.setEnabled(false);
                HBDebug.v("jeff", "onSwipeFlags");
                // Only START is allowed, so a row swipes toward the start to reveal the right-hand
                // delete menu.
                return ItemTouchHelper.START;
            }
            return 0;
        }
    };
    /**
     * Runs when a dragged or swiped row changes state; the idle state marks the end of a gesture.
     */
    private OnItemStateChangedListener mOnItemStateChangedListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            HBDebug.v("jeff", "onSelectedChanged:" + actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                mSwipeRefreshLayout.setEnabled(true);

                // The order is sent only if the adapter saw a move, so a long press without
                // movement makes no request.
                if (mAdapter.hasMoved()) {

                    updateAppOrder();
                }
            }
        }
    };

    public SpaceTablesFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement CreateSpaceListener, otherwise this cast throws
        // ClassCastException on attach.
        this.mCreatSpace = (CreateSpaceListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);//防止屏幕旋转使fragment销毁 重新创建问题
        // Needed for onOptionsItemSelected to be called; the invalidateOptionsMenu calls elsewhere
        // make the host rebuild the menu after the empty state or rights change.
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_space_tables;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        initEmptyView(view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.green_2DAF5A, R.color.green_2DAF5A, R.color.green_2DAF5A, R.color.green_2DAF5A);
        // The header is inflated without a parent because the adapter hosts it as its header row;
        // the table-list empty view lives inside it.
        mHeader = LayoutInflater.from(getContext()).inflate(R.layout.header_space, null);
        mTableListEmptyView = mHeader.findViewById(R.id.empty);
        mRecylerView = (SwipeMenuRecyclerView) view.findViewById(R.id.recycler_view);
        mFabCreateTable = (FloatingActionButton) view.findViewById(R.id.add_app_fab);
        mEmptySpaceList = view.findViewById(R.id.empty_space_list);
        mCreateSpace = view.findViewById(R.id.create_space);
        mPopEmptySpaceList = (TextView) view.findViewById(R.id.pop_empty_spaces);
        mPopEmptySpace = (TextView) view.findViewById(R.id.pop_create_space);

    }

    @Override
    public String getTitle() {
        return getString(R.string.table_and_update);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mActivity is set here, before showDefaultSpace, because the swipe menu and the toasts in
        // showSpaceWithList use it.
        mActivity = getActivity();
        mFabCreateTable.setOnClickListener(this);
        mCreateSpace.setOnClickListener(this);
        initListView();
        // The first load starts at once: the base loading view shows until updateSpaceShow or
        // showEmptySpaceList replaces it.
        showLoadingView();

        showDefaultSpace();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_space_list_add:
                ((SpaceListFragment.OnSpaceItemClickListener) getActivity()).onCreateSpaceItemClick();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View view) {
        // The clicked view is mapped back to its adapter position; the null check skips positions
        // for which the adapter returns no table, and a click opens the table with app id 0.
        int childAdapterPosition = mRecylerView.getChildAdapterPosition(view);
        EventLogAgent.insertEventLog("v4_space_app_click", String.valueOf(mSpaceId));
        SpaceTable spaceTable = mAdapter.getItem(childAdapterPosition);
        if (spaceTable != null) {
            jumpToItemListActivity(spaceTable, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A RESULT_OK for request code 19 reloads the page the same way as an edited table.
        if (requestCode == 19) {
            if (resultCode == Activity.RESULT_OK) {
                updateSpaceData();
            }
        } else if (requestCode == REQ_CODE_SPACE_LIST_DIALOG) {
            if (resultCode == Activity.RESULT_OK) {
                // When a space is chosen from the list, the create-table hint is dropped before
                // anything else.
                if (mCreateTableIndicatorIsShow) {
                    mCreateTableIndicatorIsShow = false;

                    if (mPopEmptySpace.getVisibility() == View.VISIBLE) {
                        mPopEmptySpace.setVisibility(View.GONE);
                    }
                }
                Space s = (Space) data.getSerializableExtra("EXTRA_KEY_CHOSE_SPACE");//获取传过去的键 获取值
            }
        } else if (requestCode == REQ_CODE_ITEM_LIST) {
            // A table edited (RESULT_OK) or deleted (100001) from its own screen reloads the page.
            if (resultCode == Activity.RESULT_OK || resultCode == ManageTableActivity.RESULT_CODE_DELETE_TABLE) {
                updateSpaceData();
            }
        } else if (requestCode == REQ_CODE_MANAGE_SPACE) {
            // 管理工作区列表页面的结果
            if (resultCode == Activity.RESULT_OK || resultCode == 100001) {

                // Reloads the joined spaces but keeps the current space; an exit result instead
                // passes null, so the first joined space is shown.
                getJoinedSpaceData(String.valueOf(mSpaceId));

            } else if (resultCode == RESULT_CODE_EXIT) {
                // 切换账号

                getFirstJoinedSpaceData();
            }
        }


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * In this file onRefresh is reached through updateSpaceData; pull-to-refresh uses the listener
     * set in initListView instead.
     */
    @Override
    public void onRefresh() {
        setRefreshing(true);
        refreshData();
    }

    private void refreshData() {
        // With no joined spaces there is nothing to reload; creating a space is the only way out
        // of the empty state.
        if (!mSpaceListIsEmpty) {
            showDefaultSpace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before initListView creates the adapter, hence the null check; the
        // adapter receives the current visibility.
        if (mAdapter != null) {
            mAdapter.setVisible(getUserVisibleHint());
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Each time the tab becomes visible the last loaded stream is pushed to the adapter again;
        // no new request is made.
        showFeed();
    }

    private void showDefaultSpace() {
        // The stored default space id is passed on as a string; showSpaceWithList falls back to
        // the first joined space when that id is not found.
        String defaultSpaceId = App.getInstance().getSettings().DEDAULT_SPACE.getValue();
        getJoinedSpaceData(defaultSpaceId);
    }

    private void getFirstJoinedSpaceData() {
        getJoinedSpaceData(null);
    }

    private void getJoinedSpaceData(final String spaceId) {
        // A one-element array lets the anonymous callbacks record that cached data was shown,
        // since a local variable they capture must stay final.
        final boolean[] cacheShowed = {false};

        Bratelin.spaceHelper.getJoined(new DataLoaderCallback<List<Space>>() {
            @Override
            public void onLoadCacheFinished(List<Space> object) {
                // Cached spaces are shown with hasAlert false, so a missing space gives no toast
                // until network data arrives.
                cacheShowed[0] = true;
                showSpaceWithList(spaceId, object, false);
            }

            @Override
            public void onLoadDataFinished(List<Space> object) {
                showSpaceWithList(spaceId, object, true);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException error) {
                // A null error falls back to the local database, but only if no cached list was
                // shown yet, so the screen is not drawn twice from stale data.
                if (error == null) {
                    // 缓存尚未显示时，从DB中查询工作区列表
                    if (!cacheShowed[0]) {
                        getSpaceListFromDB(spaceId);
                    }
                } else {
                    // Errors with code 100 are not shown; every other error's message is shown as
                    // a toast.
                    if (error.getErrorCode() != 100) {
                        ToastUtil.showToast(getActivity(), error.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    private void getSpaceListFromDB(final String spaceId) {
        // Database results are treated like network data (hasAlert true), so a missing space here
        // does show the toast.
        Bratelin.spaceHelper.asyncQueryAllSpaces(new CacheDataLoaderCallback<List<Space>>() {
            @Override
            public void onLoadCacheFinished(List<Space> object) {
                showSpaceWithList(spaceId, object, true);
            }
        });
    }

    private void getTableList() {
        // Loads the tables of mSpaceId, which updateSpaceShow must set first; cache and network
        // results both end in onTableChanged, with isCache telling them apart.
        Bratelin.spaceAppHelper.getSpaceTableBySpaceId(mSpaceId, new DataLoaderCallback<List<SpaceTable>>() {
            @Override
            public void onLoadCacheFinished(List<SpaceTable> object) {
                // The full list is stored before filtering so a pending jump can find tables that
                // are not in the banner.
                mTableList = object;
                onTableChanged(object, true);
            }

            @Override
            public void onLoadDataFinished(List<SpaceTable> object) {
                mTableList = object;
                onTableChanged(object, false);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException error) {
                // A failed table load replaces the content with the base error view carrying the
                // server message.
                setErrorView(error.getMessage());
            }
        });

    }


    @Override
    public void setRefreshing(boolean refreshing) {
        if (mSwipeRefreshLayout != null) {
            // Setting false only when a refresh is running avoids touching an idle indicator; true
            // is always applied.
            if (!refreshing && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(refreshing);
            } else if (refreshing) {
                mSwipeRefreshLayout.setRefreshing(refreshing);
            }
        }
    }


    private void initListView() {
        // Pull-to-refresh is ignored while mSpaceId is still 0, that is, before any space has been
        // shown.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mSpaceId != 0) {
                    refreshData();
                }
            }
        });
        mRecylerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Item的布局不改变RecyclerView的高度时，设置这个属性可以提高性能。
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setSwipeMenuCreator(mSwipeMenuCreator);
        mRecylerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        mAdapter = new RecyclerTableListAdapter(getActivity());
        mAdapter.setOnItemClickListener(this);
        mAdapter.setHeaderView(mHeader);
        mRecylerView.setAdapter(mAdapter);

        mRecylerView.setOnItemMovementListener(mOnItemMovementListener);
        mRecylerView.setOnItemStateChangedListener(mOnItemStateChangedListener);
        // Drag is enabled here for everyone, but onDragFlags returns 0 for non-admins and
        // updateSpaceByRight turns it off for them.
        mRecylerView.setLongPressDragEnabled(true);

        mRecylerView.setOnItemMoveListener(onItemMoveListener);
    }


    /**
     * 更新业务流程顺序
     */
    private void updateAppOrder() {


        // Sends the full id order of the space; success needs no UI change because the adapter
        // already shows the new order, and failures only show a toast.
        Bratelin.spaceHelper.updateAppOrder(mSpaceId, getSortingAppIdList(), new NetDataLoaderCallback<Void>() {
            @Override
            public void onLoadDataFinished(Void object) {

            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException error) {
                if (error != null) {
                    ToastUtil.showToast(getActivity(), error.getMessage(), Toast.LENGTH_SHORT);
                }
            }
        });


    }

    private List<Long> getSortingAppIdList() {
        // Builds the order as adapter rows then hidden tables: rows A(1), B(2) dragged to B, A
        // with hidden C(3) give [2, 1, 3].
        List<SpaceTable> data = mAdapter.getItems();
        List<Long> appIdList = new ArrayList<>(data.size());

        for (SpaceTable app : data) {
            appIdList.add(Long.valueOf(app.getTableId()));
        }
        for (SpaceTable spaceTable : displayNotInBannerAppList) {
            appIdList.add(Long.valueOf(spaceTable.getTableId()));
        }

        return appIdList;
    }

    /**
     * Configures a DragSortListView controller: drag starts on touch-down at the drag_handle view,
     * click_remove views remove rows, and sorting is enabled.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DOWN);
        return controller;
    }


    private void showDeleteDialog(final int adapterPosition) {

        // The table is captured now, because after the async delete the same position may hold
        // another row.
        final SpaceTable spaceTable = mAdapter.getItem(adapterPosition);

        if (spaceTable != null) {
            MaterialDialog materialDialog = new MaterialDialog(getActivity(), MaterialDialog.Type.NORMAL);
            materialDialog.setMessage(getString(R.string.delete_space_alert));
            materialDialog.setTitle(getString(R.string.delete) + spaceTable.getName() + " ？");
            materialDialog.setPositiveButton(new MaterialDialog.OnClickListener() {
                @Override
                public void onClick() {
                    // The refresh indicator runs while the delete request is in flight and is
                    // cleared on both success and error.
                    mSwipeRefreshLayout.setRefreshing(true);
                    LogUtil.d("tata", "删除表delete格的Id = "+spaceTable.getTableId());
                    Bratelin.tableHelper.delete(spaceTable.getTableId(), new NetDataLoaderCallback<Void>() {
                        @Override
                        public void onLoadDataFinished(Void object) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            // The deleted table's row is looked up again, since the list may have
                            // been reloaded while the request was running.
                            mAdapter.removeTable(spaceTable.getTableId());

                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorOccured(HBException error) {
                            setRefreshing(false);
                            ToastUtil.showToast(getActivity(), error.getMessage(), Toast.LENGTH_SHORT);
                        }
                    });
                }
            });
            materialDialog.show();
        }


    }

    public void onTableChanged(List<SpaceTable> appList, boolean isCache) {

        // Callbacks can arrive after the fragment is detached; without this check getResources and
        // the views would be used without a host.
        if (!isAdded()) {
            return;
        }

        setRefreshing(false);

        if (appList != null) {

            // Only tables flagged for the banner become adapter rows, for example [A(banner),
            // B(hidden)] gives rows [A] and hidden [B].
            List<SpaceTable> filteringAppList = new ArrayList<>(appList.size());
            displayNotInBannerAppList.clear();

            for (SpaceTable spaceTable : appList) {
                if (spaceTable.isDisplayInBanner()) {
                    filteringAppList.add(spaceTable);
                } else {
                    displayNotInBannerAppList.add(spaceTable);
                }
            }


            if (filteringAppList != null && filteringAppList.size() > 0) {
            }
            // An empty banner list shows the adapter's empty view, and admins also get the create
            // hint unless the "popEmptySpace" preference is already true.
            if (filteringAppList.size() == 0) {
                mAdapter.setTableListEmptyView();
                if (mIsAdmin && !SharedPreferenceUtil.getInstance().getBoolean("popEmptySpace")) {
                    showCreateTableIndicator();
                }
            } else {
                mAdapter.hiedTableListEmptyView();
                hideCreateTableIndicator();
            }
            // The space id is set before the data so the adapter can use it while rebinding rows.
            mAdapter.setSpaceId(mSpaceId);
            mAdapter.setData(filteringAppList);
            // Scrolling happens only for network results, so a cache result followed by network
            // data does not jump twice.
            if (!isCache && filteringAppList.size() != 0) {
                if (mToLastPosition) {
                    HBDebug.v("jeff", "mToLastPosition:" + mAdapter.getItemCount());
                    mToLastPosition = false;
                    // The position is the adapter's full item count minus one, so the last adapter
                    // row is shown.
                    mRecylerView.scrollToPosition(mAdapter.getItemCount() - 1);
                } else {
                    mRecylerView.scrollToPosition(0);
                }
            }
            // A jump postponed by toItemListApp is retried here; a list with no banner tables does
            // not trigger it.
            if (mNeedJumpToItemList && filteringAppList.size() != 0) {
                toItemListApp(mTableId, mAppId);
            }
        }
    }

    public void toItemListApp(int tableId, int appId) {
        // Searches by table id; on a match it opens the table and clears the pending flag,
        // otherwise it keeps the ids so the next table load can try again.
        if (mTableList != null) {
            for (int i = 0; i < mTableList.size(); i++) {
                if (mTableList.get(i).getTableId() == tableId) {
                    SpaceTable spaceTable = mTableList.get(i);
                    jumpToItemListActivity(spaceTable, appId);
                    mNeedJumpToItemList = false;
                    return;
                }
            }
        }
        // Reached when the table list is not loaded yet or holds no such table.
        mNeedJumpToItemList = true;
        mTableId = tableId;
        mAppId = appId;
    }

    private void jumpToItemListActivity(SpaceTable spaceTable, int appId) {

        Intent intent = new Intent(getActivity(), ItemListActivity.class);
        // With app id 0 the list screen is told it was opened from the table list, otherwise from
        // a market install.
        intent.setAction(appId == 0 ? ACTION_FROM_TABLE_LIST : ACTION_FROM_MARKET_INSTALL);
        intent.putExtra("tableId", spaceTable.getTableId());
        intent.putExtra("appName", spaceTable.getName());
        intent.putExtra("defaultViewId", spaceTable.getDefaultViewId());
        intent.putExtra("applicationId", appId);
        intent.putExtra("type", spaceTable.getType());
        // The result returns under REQ_CODE_ITEM_LIST, where an edit or delete reloads the space.
        startActivityForResult(intent, REQ_CODE_ITEM_LIST);
    }

    private void getFeed() {
        // Requests the first page of the space stream: offset 0, at most LIMIT_COUNT (20) entries;
        // both cached and network pages replace mSpaceStream and redraw.
        Bratelin.streamHelper.getSpaceStream(mSpaceId, 0L, LIMIT_COUNT, 0, new DataLoaderCallback<List<SpaceStream>>() {
            @Override
            public void onLoadCacheFinished(List<SpaceStream> object) {
                mSpaceStream = object;
                showFeed();
            }

            @Override
            public void onLoadDataFinished(List<SpaceStream> object) {
                mSpaceStream = object;
                showFeed();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException error) {
                setErrorView(error.getMessage());
            }
        });
    }

    private void showHeader() {
        // The notice is loaded only once; while HBUtils returns null, later calls try again.
        if (mNotice == null) {
            Notice notice = HBUtils.getNotice();
            if (notice != null) {
                mNotice = notice;
                mAdapter.showNotice(mNotice);
            }
        }
    }

    private void showFeed() {
        if (mAdapter != null) {
            // The stream may still be null before getFeed answers; it is handed to the adapter as
            // is.
            mAdapter.setSpaceStream(mSpaceStream);
            mAdapter.showFeed();
        }
    }

    private static final int LIMIT_COUNT = 20;


    /**
     * @param hasAlert 当前拿到的是否是网络最新数据，否则是从缓存拿的
     */
    private void showSpaceWithList(String spaceId, List<Space> object, boolean hasAlert) {
        // Like onTableChanged: a page the home replaced may still get the answer.
        if (!isAdded()) {
            return;
        }
        // A null or empty list of joined spaces switches to the empty-workspace screen.
        if (object == null || object.size() == 0) {
            // 空列表的情况
            showEmptySpaceList();
        } else {

            // A requested id selects the matching space; null, as from getFirstJoinedSpaceData,
            // always takes the first one.
            if (spaceId != null) {
                boolean hasSpaceId = false;
                for (int i = 0; i < object.size(); i++) {
                    // The string id is parsed for each comparison; for "7" and spaces with ids [3,
                    // 7] the second space is chosen.
                    if (object.get(i).getSpaceId() == Integer.parseInt(spaceId)) {
                        mSpace = object.get(i);
                        hasSpaceId = true;
                        break;
                    }
                }
                // With no match and no space shown before, the first space is shown instead of
                // leaving the screen empty.
                if (mSpace == null) {
                    // object 里面竟然没有。 取第一个..
                    mSpace = object.get(0);
                    updateSpaceShow();
                    return;
                }
                // With no match but a space already shown, the current one stays; a toast is shown
                // only for network or database data.
                if (!hasSpaceId) {
                    if (hasAlert)
                        ToastUtil.showToast(mActivity, "被打开的工作区不存在", Toast.LENGTH_SHORT);
                    return;
                }
            } else {
                // 第一次加载，取第一个。
                mSpace = object.get(0);
            }

            // A matched space, or the first one when no id was given, is then displayed.
            updateSpaceShow();
        }
    }


    private void showEmptySpaceList() {
        HBDebug.v("jeff", "showEmptySpaceList");
        // This blocks refreshData until hideEmptySpaceList clears it.
        mSpaceListIsEmpty = true;
        getActivity().invalidateOptionsMenu();
        // The list is hidden here; hideEmptySpaceList shows it again when a space appears.
        if (mRecylerView.getVisibility() == View.VISIBLE) {
            mRecylerView.setVisibility(View.GONE);
        }
        // Nothing can be created without a space, so the create button and both hint bubbles are
        // hidden.
        mFabCreateTable.setVisibility(View.GONE);
        if (mPopEmptySpace.getVisibility() == View.VISIBLE) {
            mPopEmptySpace.setVisibility(View.GONE);
        }
        if (mPopEmptySpaceList.getVisibility() == View.VISIBLE) {
            mPopEmptySpaceList.setVisibility(View.GONE);
        }
        mEmptySpaceList.setVisibility(View.VISIBLE);

        if (!mDealIntent)
            mDealIntent = true;

        setHidenEmptyView();


    }


    /**
     * 根据当前工作区更新显示信息
     */
    public void updateSpaceShow() {

        // The default space is the home's (SpaceFragment4) to store: a page it has replaced, or one
        // showing a cached list that lacks the chosen space, would store another space over it.
        mSpaceId = mSpace.getSpaceId();
        // The header, feed and tables load in that order, and the two fetches are asynchronous, so
        // their results may arrive after this method returns.
        showHeader();
        getFeed();
        getTableList();
        if (!mInitFinished) {
            mInitFinished = true;
            if (!mDealIntent)
                mDealIntent = true;
        }

        // Rights are applied on every space change, since the same user may manage one space and
        // not another.
        updateSpaceByRight();
        toItemListByAppId();
        hideEmptySpaceList();
        setRefreshing(false);
    }


    private void updateSpaceByRight() {


        boolean isManage = false;
        // A single "manage" entry is enough to make the user an admin of this space.
        for (String right : mSpace.getRights()) {
            if (right.equals("manage")) {
                isManage = true;
                break;
            }
        }

        this.mIsAdmin = isManage;
        if (isManage) {
            mFabCreateTable.setVisibility(View.VISIBLE);
            if (mCreateTableIndicatorIsShow) {
                mPopEmptySpace.setVisibility(View.VISIBLE);
            }

            // Admins get long-press drag and the delete menu back, in case an earlier space had
            // removed them.
            mRecylerView.setLongPressDragEnabled(true);
            mRecylerView.setSwipeMenuCreator(mSwipeMenuCreator);

            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();

        } else {
            mFabCreateTable.setVisibility(View.GONE);
            if (mPopEmptySpace.getVisibility() == View.VISIBLE) {
                mPopEmptySpace.setVisibility(View.GONE);
            }

            mRecylerView.setLongPressDragEnabled(false);
            // A null creator removes the swipe menu; notifyDataSetChanged rebinds rows so visible
            // ones drop or regain it.
            mRecylerView.setSwipeMenuCreator(null);

            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();

        }
        // Refreshes the host menu only while attached, because getActivity is null otherwise.
        if (isAdded())
            getActivity().invalidateOptionsMenu();

    }


    private void toItemListByAppId() {
        // Runs once per argument-driven jump; toItemListApp either opens the table now or leaves
        // it pending for onTableChanged.
        if (mNeedToItemListApp) {
            hideEmptySpaceList();
            mNeedToItemListApp = false;
            toItemListApp(mTableId, mAppId);
        }
    }

    @Override
    public void tableListDataLoaded() {
        hideEmptySpaceList();

    }

    public void showCreateTableIndicator() {
        // The hint is shown only when the empty-space-list bubble is gone, and only to admins.
        if (mPopEmptySpaceList.getVisibility() == View.GONE) {
            if (mIsAdmin) {
                mCreateTableIndicatorIsShow = true;
                mPopEmptySpace.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideCreateTableIndicator() {
        // Only changes the view when the hint was shown, so repeated table loads do nothing extra.
        if (mCreateTableIndicatorIsShow) {
            mCreateTableIndicatorIsShow = false;
            mPopEmptySpace.setVisibility(View.GONE);
        }
    }

    public void showCreatedFristSpace(int spaceId) {
        // The listener is the host activity set in onAttach; the host decides how to show the new
        // space.
        if (mCreatSpace != null) {
            mCreatSpace.onSpaceCreated(spaceId);
        }
    }

    private void hideEmptySpaceList() {
        // The base empty view is always hidden, while the empty-space screen is hidden only when
        // it is visible.
        super.setHidenEmptyView();
        if (mEmptySpaceList.getVisibility() == View.VISIBLE) {
            // Clearing the flag lets refreshData reload again, and the options menu is rebuilt for
            // the non-empty state.
            mSpaceListIsEmpty = false;
            getActivity().invalidateOptionsMenu();
            mEmptySpaceList.setVisibility(View.GONE);
            // showEmptySpaceList hid the list with it
            mRecylerView.setVisibility(View.VISIBLE);
        }
    }

    private void updateSpaceData() {
        // Runs the same path as a manual refresh: the indicator starts and the default space
        // reloads.
        onRefresh();
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.add_app_fab) {
            insertEventLog("v4_app_create_button_click", String.valueOf(mSpace.getSpaceId()));
            // Tapping the button while the hint shows saves "popEmptySpace" as true, so
            // onTableChanged no longer offers it.
            if (mPopEmptySpace.getVisibility() == View.VISIBLE) {
                mPopEmptySpace.setVisibility(View.GONE);
                SharedPreferenceUtil.getInstance().putBoolean("popEmptySpace", true);
                mCreateTableIndicatorIsShow = false;
            }
            // The new table is created for the current mSpaceId.
            CreateTableActivity.startForCreate(getActivity(), mSpaceId);
        } else if (v.getId() == R.id.create_space) {
            createSpace();
        }
    }

    public void createSpace() {

        final MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.Type.EDIT_INPUT);
        dialog.setTitle(getString(R.string.title_create_space));
        dialog.setEditTextHint(getString(R.string.et_hint_space_name));
        dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                String spaceName = dialog.getInput();
                // An empty name only shows a toast and sends no request.
                if (spaceName.isEmpty()) {
                    ToastUtil.showToast(getActivity(), getString(R.string.empty_input), Toast.LENGTH_SHORT);
                } else {
                    Bratelin.spaceHelper.create(spaceName, new NetDataLoaderCallback<Space>() {
                        @Override
                        public void onLoadDataFinished(Space object) {
                            // Only the new space's id is passed on; this fragment does not reload
                            // itself here.
                            showCreatedFristSpace(object.getSpaceId());
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorOccured(HBException error) {
                            ToastUtil.showToast(getActivity(), error.getMessage(), Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    public void setToLastPosition() {
        // Consumed by the next network table load in onTableChanged, which scrolls to the last row
        // and clears it.
        mToLastPosition = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Implemented by the host activity, which onAttach requires; it is told the id of a space
     * created from the empty screen.
     */
    public interface CreateSpaceListener {
        public void onSpaceCreated(int spaceId);
    }


}
