/*
 * Shows the tables of one space in a drag-sortable list, with an optional notice header, and lets
 * admins reorder or delete them. Tables for mSpaceId come from Bratelin.spaceAppHelper, first from
 * cache and then from the network, and each result goes through onAppChanged. onAppChanged puts
 * tables flagged isDisplayInBanner into the adapter and keeps the rest aside. Those set-aside
 * tables are appended whenever the order is sent by updateAppOrder. An admin's long press turns on
 * edit mode, and recovery leaves it and redraws from mAppList. Tapping a row opens
 * ItemListActivity, and toItemListApp can hold such a jump until the list has loaded.
 */
package com.bratelin.fragments.main.space;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.TableListAdapter;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.fragments.BaseTabFragment;
import com.bratelin.fragments.main.SpaceFragment;
import com.bratelin.model2.Notice;
import com.bratelin.model2.SpaceTable;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.OpenURLManager;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.ManageTableActivity;
import com.bratelin.ui.activity.SpaceActivity;
import com.bratelin.view.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class TableListFragment extends BaseTabFragment implements SpaceActivity.AppListener,
        SpaceActivity.SwipeRefreshController {

    private static final String TAG = TableListFragment.class.getSimpleName();

    /**
     * Chosen by jumpToItemListActivity when appId is nonzero; ACTION_FROM_TABLE_LIST is used when
     * appId is 0.
     */
    public static final String ACTION_FROM_MARKET_INSTALL = "com.bratelin.market_install.action";
    public static final String ACTION_FROM_TABLE_LIST = "com.bratelin.table_list.action";
    /**
     * ItemListActivity is started with this code, and onActivityResult reloads the list when it
     * comes back with RESULT_CODE_DELETE_TABLE.
     */
    private static final int REQ_CODE_ITEM_LIST = 24;

    private DragSortListView mDragSortListView;
    private DragSortController mController;
    private TableListAdapter mAdapter;
    /**
     * Last full list loaded, including tables hidden from the adapter; null means nothing is
     * loaded yet, which makes initData fetch.
     */
    private List<SpaceTable> mAppList;
    private OrderChangedListener mOrderChangedListener;
    private boolean mIsAdmin;
    private boolean isEditModeOpen;
    private View mEmptyView;
    private List<Long> appIds;
    private View mHeader;
    /**
     * Once set by showHeader it is never cleared here, so a notice is placed at most once per
     * fragment instance.
     */
    private boolean mIsHeaderSHow;
    private Notice mNotice;
    private TextView mNoticeType;
    private TextView mNoticeTitle;
    private View mHeaderContainer;
    private View mHeaderNoticeContainer;
    /**
     * Pending jump recorded by toItemListApp when its table is not in mAppList yet; onAppChanged
     * retries it with mTableId and mAppId.
     */
    private boolean mNeedJumpToItemList;
    private int mTableId;
    private int mAppId;
    /**
     * One-shot request from setToLastPosition, consumed by the next onAppChanged that has visible
     * tables.
     */
    private boolean mToLastPosition = false;
    /**
     * Tables whose isDisplayInBanner is false; rebuilt on every onAppChanged and kept out of the
     * adapter, so they can never be dragged.
     */
    private List<SpaceTable> displayNotInBannerAppList = new ArrayList<SpaceTable>();

    // 自定义拖动的手势
    public DragSortController buildController(DragSortListView dslv) {
        // Dragging starts as soon as the drag_handle view is pressed, because of ON_DOWN. It stays
        // impossible until setEditMode(true), since initDSLV switches drag off.
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DOWN);
        return controller;
    }

    public void setAppIds(List<Long> appIds) {
        this.appIds = appIds;
    }

    public void setSpaceId(List<Long> appIds) {
        this.appIds = appIds;
    }

    /**
     * Sends the current order to the server for mSpaceId. It shows a success toast, or the error's
     * message, and a null error shows nothing.
     */
    public void updateAppOrder() {
        Bratelin.spaceHelper.updateAppOrder(mSpaceId, getSortingAppIdList(),
                new NetDataLoaderCallback<Void>() {

                    @Override
                    public void onLoadDataFinished(Void object) {
                        ToastUtil.showToast(getActivity(),
                                getString(R.string.tip_message_update_app_list_order_succeed), Toast.LENGTH_SHORT);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException e) {
                        if (e != null)
                            ToastUtil.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
    }

    public List<SpaceTable> getAppList() {
        return mAppList;
    }

    /**
     * Visible rows come first in their current adapter order, which already reflects drops, then
     * the hidden tables. Example: adapter [A, C, B] and hidden [D] give ids [A, C, B, D].
     */
    public List<Long> getSortingAppIdList() {
        List<SpaceTable> data = mAdapter.getData();
        List<Long> appIdList = new ArrayList<Long>(data.size());
        for (SpaceTable app : data) {
            appIdList.add(Long.valueOf(app.getTableId()));
        }
        for (SpaceTable spaceTable : displayNotInBannerAppList) {
            appIdList.add(Long.valueOf(spaceTable.getTableId()));
        }
        return appIdList;
    }

    public void setAppOrderChangedListener(OrderChangedListener orderChangedListener) {
        this.mOrderChangedListener = orderChangedListener;
    }

    /**
     * True when nothing has loaded yet or the empty view is currently showing.
     */
    public boolean isEmpty() {
        return mAppList == null || mEmptyView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initAdapter must run before initListener, whose click handlers read mAdapter. Both run
        // before initData, which may call onAppChanged at once when mAppList is already set.
        super.onActivityCreated(savedInstanceState);
        initAdapter();
        initListener();
        initData();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_list;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        initEmptyView(view);
        mEmptyView = view.findViewById(R.id.empty);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.actionbar_bg);
        // Inflated without a parent so it can be added to the list as a header row; initDSLV hides
        // both containers until a notice is shown.
        mHeader = LayoutInflater.from(getContext()).inflate(R.layout.guide_video_view, null);
        mHeaderContainer = mHeader.findViewById(R.id.header_container);
        mHeaderNoticeContainer = mHeader.findViewById(R.id.header_container_notice);
        mNoticeType = (TextView) mHeader.findViewById(R.id.tv_type);
        mNoticeTitle = (TextView) mHeader.findViewById(R.id.tv_title);
        initDSLV(inflater, view);
    }

    private void initDSLV(LayoutInflater inflater, View view) {
        mDragSortListView = (DragSortListView) view.findViewById(R.id.drag_sort_list_view);
        mHeaderContainer.setVisibility(View.GONE);
        mHeaderNoticeContainer.setVisibility(View.GONE);
        // Before KitKat, ListView accepts header views only before setAdapter, so the header is
        // added here for good. On KitKat and later, showNotice or showVideoGuider adds it and
        // hideHeader removes it.
        if (!hasKitcat()) {
            mDragSortListView.addHeaderView(mHeader);
        }
        mController = buildController(mDragSortListView);
        mDragSortListView.setOnTouchListener(mController);
        mDragSortListView.setDragEnabled(false);
        // Moves the dragged table within the adapter only, and the server hears of it when
        // updateAppOrder runs. Example: [A, B, C] with drop(0, 2) removes A to give [B, C], then
        // inserts it at 2 to give [B, C, A].
        mDragSortListView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (from != to) {
                    SpaceTable app = mAdapter.getItem(from);
                    mAdapter.remove(app);
                    mAdapter.insert(app, to);
                }
            }
        });
    }

    /**
     * On the first call the loading view shows and both the cache and the network results reach
     * onAppChanged, with isCache telling them apart. Later calls redraw the stored list without a
     * request.
     */
    private void initData() {
        if (mAppList == null) {
            showLoadingView();
            Bratelin.spaceAppHelper.getSpaceTableBySpaceId(mSpaceId,
                    new DataLoaderCallback<List<SpaceTable>>() {
                        @Override
                        public void onLoadDataFinished(List<SpaceTable> object) {
                            mAppList = object;
                            onAppChanged(object, false);
                        }

                        @Override
                        public void onLoadCacheFinished(List<SpaceTable> object) {
                            mAppList = object;
                            onAppChanged(object, true);
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorOccured(HBException e) {
                            setErrorView(e.getMessage());
                        }
                    });
        } else {
            onAppChanged(mAppList, true);
        }
    }

    /**
     * Network-only reload with no loading view; used by pull-to-refresh, onRefresh and
     * setRefresh(false).
     */
    private void refreshData() {
        Bratelin.spaceAppHelper.getSpaceTableBySpaceId(mSpaceId,
                new NetDataLoaderCallback<List<SpaceTable>>() {
                    @Override
                    public void onLoadDataFinished(List<SpaceTable> object) {
                        mAppList = object;
                        onAppChanged(object, false);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException e) {
                        setErrorView(e.getMessage());
                    }
                });
    }

    private void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // No request is made while mSpaceId is 0, so the spinner is left as the layout set
                // it.
                if (mSpaceId != 0) {
                    refreshData();
                }
            }
        });

        mDragSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header rows, so one is subtracted to reach the adapter
                // index. Example: with the header present, a tap on position 1 opens adapter item
                // 0.
                if (view != mHeader) {
                    if (mDragSortListView.getHeaderViewsCount() > 0) { // 减去headerView
                        position--;
                    }
                    // The "new" mark is cleared locally and redrawn before the item list opens.
                    if (mAdapter.getItem(position).isNew()) {
                        mAdapter.getItem(position).setNew(false);
                        mAdapter.notifyDataSetChanged();
                    }
                    EventLogAgent.insertEventLog("v4_space_app_click", String.valueOf(mSpaceId));
                    SpaceTable spaceTable = mAdapter.getItem(position);
                    jumpToItemListActivity(spaceTable);
                }
            }

        });

        mDragSortListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only admins enter edit mode, and mOrderChangedListener must be set by then.
                // Returning true consumes the press, so no click follows it.
                if (view != mHeader) {
                    if (mDragSortListView.getHeaderViewsCount() > 0) {
                        position--;
                    }
                    SpaceTable item = mAdapter.getItem(position);
                    if (mIsAdmin) {
                        setEditMode(true);
                        mOrderChangedListener.appOrderChanged();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Drag, the adapter's edit look and swipe refresh are switched together, so a pull gesture
     * cannot compete with a drag while editing.
     */
    public void setEditMode(boolean isEditModeOpen) {
        this.isEditModeOpen = isEditModeOpen;
        mDragSortListView.setDragEnabled(isEditModeOpen);
        mAdapter.setEditMode(isEditModeOpen);
        mSwipeRefreshLayout.setEnabled(!isEditModeOpen);
    }

    /**
     * Leaves edit mode and rebuilds the adapter from mAppList. The adapter holds a separate
     * filtered copy, so any drop order not yet sent by updateAppOrder is dropped.
     */
    public void recovery() {
        isEditModeOpen = false;
        mDragSortListView.setDragEnabled(false);
        mAdapter.setEditMode(isEditModeOpen);
        mSwipeRefreshLayout.setEnabled(true);
        onAppChanged(mAppList, true);
    }

    /**
     * On confirm, the row leaves the adapter before the server call and the spinner runs until a
     * reply arrives. Success tells the parent SpaceFragment, while an error only stops the spinner
     * and toasts; the row stays out until the next reload.
     */
    private void showDeleteDialog(final SpaceTable app) {
        MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.Type.NORMAL);
        dialog.setMessage(getString(R.string.delete_space_alert));
        dialog.setTitle(getString(R.string.delete) + app.getName() + " ？");
        dialog.setPositiveButton(new MaterialDialog.OnClickListener() {

            @Override
            public void onClick() {
                mAdapter.remove(app);
                mSwipeRefreshLayout.setRefreshing(true);
                LogUtil.d("tata","删除表delete格的Id = " + app.getTableId());
                Bratelin.tableHelper.delete(app.getTableId(), new NetDataLoaderCallback<Void>() {

                    @Override
                    public void onLoadDataFinished(Void object) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        ((SpaceFragment)getParentFragment()).onTableListOrderChanged(false);
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorOccured(HBException e) {
                        setRefreshing(false);
                        ToastUtil.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Needs mDragSortListView from initView. The adapter's delete buttons route through the
     * confirmation dialog instead of deleting directly.
     */
    private void initAdapter() {
        mAdapter = new TableListAdapter(getContext());
        mAdapter.setOnDeleteItemClickListener(new TableListAdapter.OnDeleteItemClickListener() {
            @Override
            public void onDeleteItemClick(SpaceTable app) {
                showDeleteDialog(app);
            }
        });
        mDragSortListView.setAdapter(mAdapter);
    }

    @Override
    protected CharSequence createName() {
        // The tab label is a single character parsed from an HTML numeric entity.
        return Html.fromHtml("&#xe604");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A table was deleted from inside the item list, so the list is reloaded from the network.
        if (requestCode == REQ_CODE_ITEM_LIST
                && resultCode == ManageTableActivity.RESULT_CODE_DELETE_TABLE) {
            onRefresh();
        }
        LogUtil.d(TAG, "onActivityResult: ");
    }

    public void setIsAdmin(boolean isAdmin) {
        this.mIsAdmin = isAdmin;
    }

    @Override
    public void onAppChanged(List<SpaceTable> appList, boolean isCache) {
        if (isAdded()) {
            setRefreshing(false);
            if (appList != null) {
                List<SpaceTable> filteringAppList = new ArrayList<SpaceTable>(appList.size());
                displayNotInBannerAppList.clear();

                for (SpaceTable spaceTable : appList) {
                    if (spaceTable.isDisplayInBanner()) {
                        filteringAppList.add(spaceTable);
                    } else {
                        displayNotInBannerAppList.add(spaceTable);
                    }
                }
                // The notice header is only considered when at least one table is visible.
                if (filteringAppList != null && filteringAppList.size() > 0) {
                    showHeader();
                }
                if (filteringAppList.size() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    setEmptyView(R.string.empty_app_list, "&#xe95e");

                    mDragSortListView.setVisibility(View.GONE);
                    // Admins get the parent's create-table indicator unless the "popEmptySpace"
                    // preference is true.
                    if (mIsAdmin && !SharedPreferenceUtil.getInstance().getBoolean("popEmptySpace")) {
                        ((SpaceFragment)getParentFragment()).showCreateTableIndicator();
                    }
                } else {
                    mDragSortListView.setVisibility(View.VISIBLE);
                    setHidenEmptyView();
                }
                mAdapter.setData(filteringAppList);

                if (mToLastPosition && filteringAppList.size() != 0) {
                    mToLastPosition = false;
                    // The target is the visible count. With one header row that is the last
                    // table's row: three tables sit at rows 1 to 3, so scrolling goes to 3.
                    mDragSortListView.smoothScrollToPosition(filteringAppList.size());
                }
                // Retries a deferred jump; toItemListApp searches the full mAppList, so a hidden
                // table can also be opened.
                if (mNeedJumpToItemList && filteringAppList.size() != 0) {
                    toItemListApp(mTableId, mAppId);
                }
            }

        }
    }

    /**
     * Takes the notice from HBUtils.getNotice and does nothing if there is none, so a later call
     * tries again. The type label's drawable is recoloured from Config. A notice with a link opens
     * it on tap and marks it read but stays visible. Without a link the button is hidden, and the
     * close control marks the notice read and removes the header.
     */
    private void showHeader() {
        if (!mIsHeaderSHow) {
            // show tip and notice
            if (mNotice == null) {
                Notice notice = HBUtils.getNotice();
                if (notice != null) {
                    mNotice = notice;
                    mNoticeType.setText(notice.getType().getName());
                    mNoticeTitle.setText(notice.getTitle());
                    GradientDrawable gd = (GradientDrawable) mNoticeType.getBackground();
                    gd.setColor(Config._getIconColor(notice.getType().getColor()));
                    if (mNotice.getLink() != null) {
                        mHeaderNoticeContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mNotice != null) {
                                    OpenURLManager.getInstance().openUrl(mNotice.getLink(), getActivity());
                                    markNoticeAsRead(HeaderType.TIP, false);
                                }
                            }
                        });
                    } else {
                        mHeader.findViewById(R.id.tv_button_click).setVisibility(View.GONE);
                    }
                    mHeaderNoticeContainer.findViewById(R.id.close).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    markNoticeAsRead(HeaderType.TIP, true);
                                }
                            });
                    mIsHeaderSHow = true;
                    showNotice();
                }
            }
        }
    }

    /**
     * TIP marks the notice read on the server and clears the stored "notice" string; VIDEO turns
     * off the "isShowVideoGuide" preference. With isClose the header is hidden and both mNotice
     * and mHeader are dropped.
     */
    private void markNoticeAsRead(HeaderType type, boolean isClose) {
        switch (type) {
            case TIP:
                Bratelin.noticeHelper.markAsRead(mNotice.getNoticeId());
                SharedPreferenceUtil.getInstance().putString("notice", null);
                break;
            case VIDEO:
                SharedPreferenceUtil.getInstance().putBoolean("isShowVideoGuide",
                        false);
                break;
            default:
                break;
        }
        if (isClose) {
            hideHeader();
            mNotice = null;
            mHeader = null;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the video container instead of the notice one, adding the header first on KitKat and
     * later.
     */
    private void showVideoGuider() {
        if (hasKitcat()) {
            mDragSortListView.addHeaderView(mHeader);
        }
        mHeaderContainer.setVisibility(View.VISIBLE);
        mHeaderNoticeContainer.setVisibility(View.GONE);
    }

    /**
     * Adds the header on KitKat and later, since initDSLV did that only for older versions, then
     * shows only the notice container.
     */
    private void showNotice() {
        if (hasKitcat()) {
            mDragSortListView.addHeaderView(mHeader);
        }
        mHeaderContainer.setVisibility(View.GONE);
        mHeaderNoticeContainer.setVisibility(View.VISIBLE);
    }

    /**
     * On KitKat and later the header row is removed; before KitKat it stays in the list with both
     * containers gone.
     */
    private void hideHeader() {
        if (hasKitcat()) {
            mDragSortListView.removeHeaderView(mHeader);
        }
        mHeaderContainer.setVisibility(View.GONE);
        mHeaderNoticeContainer.setVisibility(View.GONE);
    }

    /**
     * Looks the table up by id in the full loaded list and opens it at once if found. Otherwise,
     * including when nothing has loaded yet, the ids are stored so onAppChanged can retry after
     * the next load.
     */
    public void toItemListApp(int tableId, int appId) {
        if (mAppList != null) {
            for (int i = 0; i < mAppList.size(); i++) {
                if (mAppList.get(i).getTableId() == tableId) {
                    SpaceTable spaceTable = mAppList.get(i);
                    jumpToItemListActivity(spaceTable, appId);
                    mNeedJumpToItemList = false;
                    return;
                }
            }
        }
        // no item
        mNeedJumpToItemList = true;
        mTableId = tableId;
        mAppId = appId;
    }

    private void jumpToItemListActivity(SpaceTable spaceTable, int appId) {
        Intent intent = new Intent(getActivity(), ItemListActivity.class);
        // appId 0 marks a plain tap from this list; any other value marks the market-install path
        // and is passed on as "applicationId".
        intent.setAction(appId == 0 ? ACTION_FROM_TABLE_LIST : ACTION_FROM_MARKET_INSTALL);
        intent.putExtra("tableId", spaceTable.getTableId());
        intent.putExtra("appName", spaceTable.getName());
        intent.putExtra("defaultViewId", spaceTable.getDefaultViewId());
        intent.putExtra("applicationId", appId);
        // The result returns to onActivityResult under REQ_CODE_ITEM_LIST.
        startActivityForResult(intent, REQ_CODE_ITEM_LIST);
    }

    private void jumpToItemListActivity(SpaceTable spaceTable) {
        jumpToItemListActivity(spaceTable, 0);
    }

    /**
     * Picks which branch markNoticeAsRead takes.
     */
    private enum HeaderType {
        TIP, VIDEO;
    }

    /**
     * Told when an admin's long press turns on edit mode.
     */
    public interface OrderChangedListener {
        public void appOrderChanged();
    }

    public interface TableListDataLoader {
        void tableListDataLoaded();
    }

    /**
     * With true, only the spinner appears, posted 30 ms later on the calling thread's looper, and
     * no data is requested. With false, the spinner shows and a network reload starts at once.
     */
    @Override
    public void setRefresh(boolean refresh) {
        if (refresh) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(true);
                }
            }, 30);
        } else {
            setRefreshing(true);
            refreshData();
        }
    }

    @Override
    public void onRefresh() {
        // Public reload, also used after ItemListActivity reports a deleted table; skipped while
        // mSpaceId is 0.
        if (mSpaceId != 0) {
            setRefreshing(true);
            refreshData();
        }
    }

    /**
     * Decides where the header row is added and whether hideHeader removes it.
     */
    private boolean hasKitcat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Makes the next non-empty onAppChanged scroll to the end of the list.
     */
    public void setToLastPosition() {
        mToLastPosition = true;
    }

    /**
     * Forces the next initData to fetch again instead of redrawing the old list.
     */
    public void clearData() {
        mAppList = null;
    }

}
