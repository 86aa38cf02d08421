/*
 * Shows the rows of one table as a paged, pull-to-refresh list with view, filter, sort, count and
 * bulk-delete controls, and can swap that list for web apps installed on the table, each in its
 * own ExWebView picked from a bottom tab bar. onCreate reads the intent, then getTable,
 * refreshData and updateData load the table, its layout, rights, saved views and apps before the
 * first page is requested. Every item request goes through the shared mFilterPush and returns
 * through mItemCallback into mStateHolder's PageHelper and then the adapter. Filter, sort and
 * manage screens report back through onActivityResult, which edits mFilterPush or mViewId and
 * calls onRefresh.
 */
package com.bratelin.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.ItemListAdapter;
import com.bratelin.base.BaseListActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderWithTypeCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.AppConstants;
import com.bratelin.config.Config;
import com.bratelin.core.adapter.MoreBaseAdapter;
import com.bratelin.core.helper.PageHelper;
import com.bratelin.enums.RequestViewType;
import com.bratelin.fragments.ItemListViewFilterFragment;
import com.bratelin.jsbridge.BridgeAction;
import com.bratelin.jsbridge.BridgeCallbackAction;
import com.bratelin.jsbridge.cache.BridgeDataBox;
import com.bratelin.jsbridge.cache.TicketManager;
import com.bratelin.jsbridge.core.CallbackHandler;
import com.bratelin.jsbridge.core.CallbackResult;
import com.bratelin.jsbridge.core.ExWebView;
import com.bratelin.jsbridge.model.BridgeData;
import com.bratelin.jsbridge.model.InitCallBack;
import com.bratelin.jsbridge.model.ShareCallbackResult;
import com.bratelin.jsbridge.observer.IJSMessageObserver;
import com.bratelin.jsbridge.observer.JSMessageHandler;
import com.bratelin.jsbridge.utils.JSBridgeCallBackUtils;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.manager.ViewManager;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.field.AppValueIsSetField;
import com.bratelin.model2.HBView;
import com.bratelin.model2.Item;
import com.bratelin.model2.ItemResult;
import com.bratelin.model2.OrderField;
import com.bratelin.model2.Table;
import com.bratelin.model2.TableLayout;
import com.bratelin.model2.TableShare;
import com.bratelin.model2.Ticket;
import com.bratelin.model2.User;
import com.bratelin.model2.ViewResult;
import com.bratelin.model2.post.Filter;
import com.bratelin.model2.post.ViewPublish;
import com.bratelin.model3.App;
import com.bratelin.share.SharedHelper;
import com.bratelin.tools.AppDataCache;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ShortcutHelper;
import com.bratelin.tools.ToastUtil;
import com.bratelin.view.BottomAppsTabLayout;
import com.bratelin.view.CompatSRLScrollListener;
import com.bratelin.view.HBToast;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.guidingpop.GuidingPopUpWindow;
import com.bratelin.view.wxshare.SharedDialog;
import com.bratelin.wxapi.IWXCallBack;
import com.bratelin.wxapi.WeiXinShareUtils;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.Field;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWXCallBack to react to share results from the list's share header, and
 * IJSMessageObserver so each ExWebView registered with JSMessageHandler can send bridge actions,
 * broadcasts and its init handshake back here.
 */
public class ItemListActivity extends BaseListActivity
        implements
        IWXCallBack, IJSMessageObserver {


    /**
     * Intent action for opening the table with a Serializable Filter stored under
     * PARAM_KEY_FILTER; initIntentData then replaces mFilterPush with it, switches to FILTER
     * requests and shows the synthetic filter-result entry once the views arrive.
     */
    public static final String ACTION_OPEN_TABLE_BY_FILTER = "com.bratelin.intent.action.open.talble.by.filter";

    /**
     * Intent action for opening a specific saved view; the view id travels under
     * PARAM_KEY_DEFAULT_VIEWID, and refreshData then does not overwrite mViewId with the table's
     * last used view.
     */
    public static final String ACTION_OPEN_TABLE_BY_VIEWID = "com.bratelin.intent.action.open.talble.by.viewid";


    /**
     * Read into mApplicationId; after a market install or scan install the tab whose application
     * id or app id matches it is selected once, after which it is reset to 0 so later app reloads
     * do not jump again.
     */
    public static final String PARAM_KEY_APPLICATION_ID = "applicationId";

    public static final String PARAM_KEY_OPEN_URL = "openUrl";

    /**
     * table name
     */
    public static final String PARAM_KEY_TABLE_NAME = "appName";

    /**
     * table id
     */
    public static final String PARAM_KEY_TABLE_ID = "tableId";

    /**
     * default view id
     */
    public static final String PARAM_KEY_DEFAULT_VIEWID = "defaultViewId";

    /**
     * Read with getStringExtra; only the value "sync" counts, giving type code 1 for a normal
     * table or 2 for a data-warehouse table.
     */
    public static final String PARAM_KEY_TABLE_TYPE = "type";

    /**
     * When true, mTypeCode becomes 2 (sync) or 3 (any other type), which disables views, search,
     * apps and the custom filter entry throughout this class.
     */
    public static final String PARAM_KEY_FROM_DATA_WAREHOUSE = "fromDataWareHouse";

    public static final String CREATED_ON = "created_on";
    /**
     * Key for the Serializable Filter carried by ACTION_OPEN_TABLE_BY_FILTER; the same key is
     * reused by startForFilter and startForBITable.
     */
    public static final String PARAM_KEY_FILTER = "filter";

    public static final String PARAM_KEY_LAYOUT = "richListLayout";

    private static final String TAG = ItemListActivity.class.getSimpleName() + " --- ";

    /** 所有筛选视图 */
    private List<HBView> allfilterViews = new ArrayList<HBView>();
    public static final int CUSTOM_FILTER_ITEM_VIEW = 104;
    private static final int REQ_CODE_MANAGE_APPS = 106;
    private static final int REQ_CODE_UPDATE_TABLE = 107;
    private static final int REQ_CODE_UPDATE_PERMISSION = 108;
    public static final int REQ_CODE_MANAGE_TABLE = 109;
    public static final int REQUEST_CODE_VIEW = 12100;
    /**
     * Page length used both as the request limit and in the offset formula. For page 3 with
     * nothing deleted the offset is (3 - 1) * 20 = 40.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Compared with currentPageMode: MODE_ITEM_LIST shows the item list and refreshes items,
     * MODE_APP_LIST shows a web app and refreshes it through the bridge instead.
     */
    private static final int MODE_ITEM_LIST = 0;
    private static final int MODE_APP_LIST = 1;

    public static final String ACTION_OPEN_APP = "com.bratelin.intent.action.open.app";
    public static final String KEY_APP_DATA = "KEY_APP_DATA";
    private Context mContextSelf;
    /**
     * Set to true in updateData when the table share is open and not reset anywhere in this class;
     * showOrHideWxHeader changes the share header only while it is true.
     */
    public boolean isWeixinOn;
    private TextView tvAppExternalService;
    /**
     * Written by isTableShareServiceOn from the board and form share models; when a model is null
     * the field keeps its previous value.
     */
    private boolean isFormServiceOn, isBoardServiceOn;
    private Table mTable;
    /**
     * 过滤管理
     */
    private final static int COUSTOM_FILTER_ID = -10;
    private String mAppName;
    private int mTableId;
    private int mApplicationId;
    private String mType;
    private int mViewId;
    /**
     * The most recently loaded Table, null until the first table callback; click handlers check it
     * because the filter, sort and count screens need its space id.
     */
    private Table mDeliverTable;
    private ItemListAdapter mItemAdapter;
    private Toolbar toolbar;
    /**
     * Holds the PageHelper that tracks page number, total and results for the item list across
     * requests.
     */
    private StateHolder mStateHolder = new StateHolder();

    /**
     * Request types handed to the item and view loaders and passed back to the callbacks; only
     * REQUEST_TYPE_INIT makes mItemCallback release the paging lock and stop the refresh spinner.
     */
    private static final int REQUEST_TYPE_INIT = 100;
    private static final int REQUEST_TYPE_NEXT = 102;
    private static final int REQUEST_TYPE_LAYOUT_CHANGE = 103;
    private static final int REQUEST_TYPE_ORDER = 105;
    /**
     * Offset of the latest item request; 0 means first page, which lets cached results be shown
     * and makes the error handler use the empty view instead of the retry footer.
     */
    private int mOffset;
    /**
     * Set when an initial view-id request starts and cleared when it finishes or fails, so
     * scrolling to the bottom cannot request the next page while the first page is still loading.
     */
    private boolean mNextPageLock;
    /**
     * True from onRefresh until network data arrives; while set, cached results are not shown and
     * item clicks and long presses are ignored.
     */
    private boolean mIsRefresh;
    private boolean mIsAdmin;
    private boolean mHasRightItemDelete;
    private boolean mHasRightAppDelete;
    private boolean mHasRightItemCreate;
    private boolean mHasUpdatePreferenceRight;
    /**
     * Granted by the "bulk_delete" right in setFabAndMenuByAppRight; long presses enter bulk
     * delete mode only when it is true.
     */
    private boolean mBulkDeleteEditable = false;
    private boolean mHasWxShare;
    private View headerView;
    private View mHeaderContainer;
    private View mBottomAppsParentView;
    private BottomAppsTabLayout mBottomAppsTabLayout;
    private TextView mInviteGudingTextView;
    /**
     * MODE_ITEM_LIST or MODE_APP_LIST; decides what onRefresh reloads. It is set by the bottom tab
     * listener and when exactly one tab exists.
     */
    private int currentPageMode = MODE_ITEM_LIST;

    //bulk delete
    private boolean mIsInBulkDeleteStatus = false;
    private boolean mIsSelectAll = false;
    private MenuItem mMenuItemDelete;
    private MenuItem mMenuSearch;
    private MenuItem mMenuItemCancle;
    private MenuItem mMenuAddShortcut;
    private MenuItem mMenuItemManageTable;
    //---------

    //筛选
    private Filter mFilterPush = new Filter();
    /**
     * Field values returned by ItemListFilterActivity; sent back when the filter screen is
     * reopened so it shows the previous choices, and set to null whenever a saved view is
     * selected.
     */
    private ArrayList<AppValueField> mFieldValues;
    private AppValueField[] mPresetFields;
    private AppValueIsSetField[] mIsSetFields;

    /**
     * FILTER sends requests through getFilteredItems with mFilterPush, any other value goes
     * through getItemsData with mViewId.
     */
    private RequestViewType mRequestViewType = RequestViewType.DEFAULT_VIEW;

    /**
     * Set once mTypeCode is above 0; sync tables hide the FAB, ignore the item rights and check
     * admin status on the space instead of the table rights.
     */
    private boolean isSyncTable = false;
    private boolean mIsFromDataWarehouse = false;
    private int mTypeCode = 0; //默认为普通表格 1 同步表格 2、3 来自数据仓库的表格


    //筛选自定义View
    private ItemListViewFilterFragment itemListViewFilterFragment;
    //--------------------------
    private DataLoaderWithTypeCallback<ViewResult> mViewCallback = new DataLoaderWithTypeCallback<ViewResult>() {
        @Override
        public void onLoadCacheFinished(ViewResult views, int requestType) {
        }

        // Only network results are used: the view list is stored in ViewManager, the filter
        // spinner is rebuilt from it and then the first-use guide may be shown.
        @Override
        public void onLoadDataFinished(ViewResult views, int requestType) {
            //缓存所有视图数据 views
            ViewManager.getInstance().setViewRequest(views);
            initViewFilterMenu(views);
            showGuidingPop();
        }


    };

    /**
     * When views cannot be loaded the FAB is made invisible and the filter bar is hidden, since no
     * view can be chosen.
     */
    private ErrorListener mViewError = new ErrorListener() {
        @Override
        public void onErrorOccured(HBException e) {
            showOrHideMenuItemsVisibility(false);
            if (itemListViewFilterFragment != null && itemListViewFilterFragment.getView() != null) {
                itemListViewFilterFragment.getView().setVisibility(View.GONE);
            }

        }
    };
    /**
     * Tracks the last list operation: 110 after a filter, 201 after a sort, 0 otherwise.
     * setItemData only updates the filter result count for 0 or 110 and then resets it to 0.
     */
    private int mCurrentOperateCode = 0;
    private DataLoaderWithTypeCallback<ItemResult> mItemCallback = new DataLoaderWithTypeCallback<ItemResult>() {

        @Override
        public void onLoadCacheFinished(ItemResult object, int requestType) {
            LogUtil.d(TAG, "onLoadCacheFinished: object = " + object);

            // Cached results are shown only for the first page, outside a user refresh and when
            // they contain rows, so stale cache never replaces rows being refreshed or mixes into
            // later pages.
            if (mOffset == 0 && !mIsRefresh && object != null && object.getTotal() > 0) {
                setItemData(object);
            }
        }

        @Override
        public void onLoadDataFinished(ItemResult object, int requestType) {
            LogUtil.d(TAG, "onLoadDataFinished: object = " + object);
            setItemData(object);
            mIsRefresh = false;

            // Next-page results leave the lock and spinner alone; the scroll listener checks the
            // lock only as a guard for the initial load.
            if (REQUEST_TYPE_INIT == requestType) {
                mNextPageLock = false;
                refreshFinish();
            }
        }

    };

    private ErrorListener mItemError = new ErrorListener() {

        @Override
        public void onErrorOccured(HBException e) {


            //Deal with View Request data
            refreshFinish();
            mNextPageLock = false;


            //Deal withItem Request data
            setHidenEmptyView();
            setErrorView(R.string.message_loading_error);
            // On the first page the empty view with the error message appears only if the adapter
            // holds no rows; on later pages the footer switches to state 3 with a reload label
            // that calls exItemCallback.
            if (mOffset == 0) {
                if (mItemAdapter.getListCount() <= 0) {
                    setEmptyView(e.getMessage(), "&#xe62c");
                }
            } else {
                mItemAdapter.setMoreState(3, exItemCallback, getResources().getString(R.string.loading_reload));
            }
        }
    };

    /**
     * Tapping the reload footer restores the page's more state and, if the adapter still offers
     * more, marks the next page and requests it again through getItemsData.
     */
    private MoreBaseAdapter.Callback exItemCallback = new MoreBaseAdapter.Callback() {
        @Override
        public void handleEx() {

            mItemAdapter.setMoreState(mStateHolder.mItemPage.isMoreState());
            if (mItemAdapter.isMoreClick()) {
                EventLogAgent.insertEventLog("v4_item_list_loadmore", String.valueOf(mDeliverTable.getSpaceId()), String.valueOf(mTableId));
                mStateHolder.mItemPage.setNextPage(true);
                getItemsData(REQUEST_TYPE_NEXT);
            }
        }
    };

    /**
     * Subtracted from the view-id offset so rows removed from earlier pages do not cause rows to
     * be skipped; reset to 0 on every refresh.
     */
    private int mDeleteCount;
    private SwitchCompat weixinSwitch;
    /**
     * Set when the manage screen returns RESULT_OK; decides whether this screen finishes with
     * RESULT_OK or RESULT_CANCELED.
     */
    private boolean hasEdited;
    private boolean mHasSetFilterView = false;
    /**
     * Set to true by refreshData once any field is text, number, calculation or location, and not
     * cleared afterwards; it is one of the conditions for showing the search menu item.
     */
    private boolean isSearchFieldsAvailable = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Shows a short message naming the new orientation before the framework handles the
        // change.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:

                show("横屏");
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                show("竖屏");
                break;
            default:

                break;
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_item_list_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initIntentData must fill mTableId, mTypeCode and the action flags before loadData uses
        // them; the list, adapter and filter fragment set up afterwards are used by the table
        // callbacks that loadData starts.
        super.onCreate(savedInstanceState);
        WeiXinShareUtils.register(this);
        mContextSelf = this;
        toolbar = getActionBarToolbar();
        // Elevation starts at 0 because the filter bar sits directly under the toolbar; changeMode
        // raises it only while a web app is shown.
        setAppBarElevation(0);
        //This shoud be before  other init method.
        initIntentData();
        loadData();
        initView();
        initListView();
        refreshToolbar();
        initItemViewFilterFragment();
        // BI tables (codes 2 and 3) never get a search entry, so the field check is skipped for
        // them.
        if (mTypeCode < 2) {
            setSearchVisibilityByAppFields();
        }

    }

    /**
     * 初始化Activity的Intent数据,因为涉及到AppAction  和 正常的Item跳转。
     */
    private void initIntentData() {

        // Action flags stay false when the intent has no action, which is the normal opening path.
        if (!TextUtils.isEmpty(getIntent().getAction())) {
            isActionFromMarketInstall = getIntent().getAction().equals("com.bratelin.market_install.action");
            isActionFromScanInstall = getIntent().getAction().equals(ACTION_OPEN_APP);
            isActionOpenTableByFilter = getIntent().getAction().equals(ACTION_OPEN_TABLE_BY_FILTER);
            isActionOpenTableByViewId = getIntent().getAction().equals(ACTION_OPEN_TABLE_BY_VIEWID);
        }
        mAppName = getIntent().getStringExtra(PARAM_KEY_TABLE_NAME);


        mTableId = getIntent().getIntExtra(PARAM_KEY_TABLE_ID, 0);
        mViewId = getIntent().getIntExtra(PARAM_KEY_DEFAULT_VIEWID, 0);
        mApplicationId = getIntent().getIntExtra(PARAM_KEY_APPLICATION_ID, 0);
        mOpenUrl = getIntent().getStringExtra(PARAM_KEY_OPEN_URL);
        mType = getIntent().getStringExtra(PARAM_KEY_TABLE_TYPE);
        mIsFromDataWarehouse = getIntent().getBooleanExtra(PARAM_KEY_FROM_DATA_WAREHOUSE, false);
        // Examples: data warehouse plus "sync" gives 2, data warehouse with any other or no type
        // gives 3, plain "sync" gives 1, anything else keeps 0, which refreshData can still raise
        // to 1 if the loaded table says "sync".
        if (mIsFromDataWarehouse) { //来自大数据平台的BIReport
            if ("sync".equals(mType)) {
                mTypeCode = 2;
            } else {
                mTypeCode = 3;
            }
        } else if (null != mType && mType.equals("sync")) {
            mTypeCode = 1;
        }
        if (isActionOpenTableByFilter) {

            // The intent filter replaces the default mFilterPush, and operate code 110 makes the
            // first result update the filter count label.
            mFilterPush = (Filter) getIntent().getSerializableExtra(PARAM_KEY_FILTER);
            mRequestViewType = RequestViewType.FILTER;
            filterType = ItemListViewFilterFragment.FilterType.CUSTOM;
            mCurrentOperateCode = 110;
        }
        if (isActionOpenTableByViewId) {

            // Opening by view id forces VIEW requests so mViewId, taken from the extras, drives
            // the first item request.
            mRequestViewType = RequestViewType.VIEW;
            filterType = ItemListViewFilterFragment.FilterType.VIEW;
        }
    }


    /**
     * 加载数据
     */
    private void loadData() {
        // Shows the loading view, restores the saved sort and asks for the table with isOnCreate
        // true, isFromCache false and cacheFirst true; the table result continues in refreshData.
        showLoadingView();
        prepareFilterParams();
        getTable(true, false, true);
    }

    /**
     * 生成新的过滤参数 主要是排序的数据
     */
    private void prepareFilterParams() {
        // The saved sort is restored only for normal openings, so a filter passed in the intent
        // keeps its own order. A null or empty stored string leaves order_by untouched; otherwise
        // order_by becomes a one-entry list copied from the stored sort.
        if (!isActionOpenTableByFilter) {
            String filterStr = AppDataCache.getAppSort(mTableId);
            if (filterStr != null && !filterStr.isEmpty()) {
                Filter.FilterSort filterSort = JsonParser.fromJson(filterStr, Filter.FilterSort.class);
                ArrayList<Filter.FilterSort> sorts = new ArrayList<Filter.FilterSort>();
                Filter.FilterSort sort = new Filter.FilterSort();
                sort.setField(filterSort.getField());
                sort.setSort(filterSort.getSort());
                sorts.add(sort);
                mFilterPush.setOrder_by(sorts);
            }
        }

    }

    public View getWxHeaderView() {
        // The share header starts hidden; refreshWxHeaderView shows it when an enabled share
        // exists, and tapping it opens the share list settings for this table.
        headerView = View.inflate(this, R.layout.adapter_item_list_share_header, null);
        mHeaderContainer = headerView.findViewById(R.id.header_container);
        mHeaderContainer.setVisibility(View.GONE);
        mHeaderContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TableShareListSettingActivity.start(ItemListActivity.this, mTableId);
            }
        });
        return headerView;
    }

    private void initListView() {

        // Returning true while refreshing consumes touches on the swipe layout so the list cannot
        // be used mid-refresh.
        mSwipLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return mSwipLayout != null && mSwipLayout.isRefreshing();
            }
        });

        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        mListView.addHeaderView(getWxHeaderView());
        mItemAdapter = new ItemListAdapter(this, mTypeCode);

        mListView.setAdapter(mItemAdapter);
        mItemAdapter.setOnSelectAllListener(getSelectAllListener());
        mListView.setOnScrollListener(mOnScrollListener);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Long presses are ignored during a refresh or without the bulk_delete right. In
                // bulk mode a long press leaves the mode; otherwise it enters it with the pressed
                // row preselected. Returning true consumes the event so no click follows.
                if (!mIsRefresh && mBulkDeleteEditable) {
                    // Positions include the header view, whose entry is not an Item and is
                    // filtered out by the instanceof check.
                    Object object = adapterView.getItemAtPosition(i);
                    if (object instanceof Item) {
                        Item item = null;
                        if (mIsInBulkDeleteStatus) {
                            inBulkDeleteStatus(0);
                        } else {
                            item = (Item) object;
                            inBulkDeleteStatus(item.getItemId());
                        }
                    }
                }
                return true;
            }
        });
    }

    private ItemListAdapter.OnSelectAllListener getSelectAllListener() {
        return new ItemListAdapter.OnSelectAllListener() {
            @Override
            public void onSelectAll(boolean isSelectAll) {
                setIsSelectAll(isSelectAll);
            }
        };
    }

    private CompatSRLScrollListener mOnScrollListener = new CompatSRLScrollListener(mSwipLayout) {
        // Index one past the last visible row, recorded in onScroll and compared with the list
        // count when scrolling stops.
        private int lastVisibleItemIndex = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Loads the next page only when the last row is on screen, the adapter still
                    // offers more and no initial load is running. Example: first visible 12 plus 9
                    // visible equals a count of 21, so the request starts.
                    if (view.getChildAt(0) != null && lastVisibleItemIndex == view.getCount() && mItemAdapter != null && mItemAdapter.isMoreClick() && !mNextPageLock) {
                        mStateHolder.mItemPage.setNextPage(true);
                        requestByViewType(mRequestViewType, REQUEST_TYPE_NEXT);

                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            LogUtil.d(TAG, "onScroll: ");
            // In bulk mode the pull-to-refresh lock set by inBulkDeleteStatus is kept, so the
            // scroll position is not tracked.
            if (!mIsInBulkDeleteStatus) {
                lastVisibleItemIndex = (firstVisibleItem + visibleItemCount);
                if (mListView != null && mListView.isEnabled() && mListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = (view.getChildCount() > 0 && firstVisibleItem == 0 && view.getChildAt(0).getTop() >= mListView.getPaddingTop());
                    if (firstItemVisible) {
                        releaseClockReresh();
                        LogUtil.d(TAG, "onScroll: 1");
                    } else {
                        clockRefresh();
                    }
                } else {
                    clockRefresh();
                    LogUtil.d(TAG, "onScroll: 2");
                }
            }

        }
    };

    private View mSyncBar;

    /**
     * 是否是来自应用商店安装的Action的ItemList页面
     */
    private boolean isActionFromMarketInstall = false;
    private boolean isActionFromScanInstall = false;

    //通过HBWebview 打开表格（单filter 查询 ） 特有key
    private boolean isActionOpenTableByFilter = false;

    private boolean isActionOpenTableByViewId = false;

    private boolean isFromFilterItemClick = false;

    /**
     * Passed to setFilterResultNumber so the count label can show whether the list is unfiltered,
     * a saved view or a custom filter.
     */
    private ItemListViewFilterFragment.FilterType filterType = ItemListViewFilterFragment.FilterType.NORMAL;

    private boolean supportSearch = false;

    private View mWholeItemListView;
    /**
     * Permission for a view saved from the current filter; only admins can toggle it in the save
     * dialog, and initViewPublish copies it into the request.
     */
    private ViewPublish.Permission mPermission = ViewPublish.Permission.PRIVATE;

    /**
     * Tab index of the table's default app; showOrHideFilterView acts only while it is 0, so the
     * filter bar is not shown over an app opened by default.
     */
    private int mDefaultAppTabPosition = 0;


    //-------- Html5 ExWebView -----

    private App mCurrentApp = null;
    /**
     * One ExWebView per tab with a nonzero app id, keyed by the App objects of the latest list;
     * getApps rebuilds it and every bridge callback looks up the view for mCurrentApp here.
     */
    private HashMap<App, ExWebView> mAppWebViewCachedMap = new HashMap<App, ExWebView>();
    /**
     * The web view most recently selected in onAppClicked; onBroadCastReceived sends broadcasts to
     * it.
     */
    private ExWebView mCurrentExWebView;
    private FrameLayout mWebViewsContainer; //应用模式下 ExWebView 的容器
    private View view_permission_setting;
    private String mOpenUrl;
    /**
     * True while a web app tab is selected; hides the table-only menu items and is passed to the
     * manage screen.
     */
    private boolean inAppPage = false;
    /**
     * JSON from the page's share action; holds the callback name and the url, title, content,
     * image and via values read when sharing.
     */
    private JSONObject mSharedData;
    /**
     * Each outcome reads the page's callback name from mSharedData and emits a CallbackResult to
     * the current app's web view: success carries the target type name, failure wraps the message,
     * cancel sets a cancelled flag. A missing callback key is logged and sent as null.
     */
    private SharedHelper.ShareActionListener mWebViewShareActionListener = new SharedHelper.ShareActionListener() {
        @Override
        public void onSuccess(SharedDialog.SharedApp sharedapp) {
            String callbackStr = null;
            try {
                callbackStr = mSharedData.getString("callback");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CallbackResult callback = new CallbackResult();
            callback.result = new ShareCallbackResult(sharedapp.getType().name());
            callback.callback = callbackStr;
            CallbackHandler.getInstance().hook(mAppWebViewCachedMap.get(mCurrentApp)).bridgeEmit(JsonParser.toJson(callback));
        }

        @Override
        public void onError(String error) {
            String callbackStr = null;
            try {
                callbackStr = mSharedData.getString("callback");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CallbackResult callback = new CallbackResult();
            callback.error = "{message:\"" + error + "\"}";
            callback.callback = callbackStr;
            CallbackHandler.getInstance().hook(mAppWebViewCachedMap.get(mCurrentApp)).bridgeEmit(JsonParser.toJson(callback));
        }

        @Override
        public void onCancel() {
            String callbackStr = null;
            try {
                callbackStr = mSharedData.getString("callback");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CallbackResult callback = new CallbackResult();
            callback.error = "{cancelled:true}";
            callback.callback = callbackStr;
            CallbackHandler.getInstance().hook(mAppWebViewCachedMap.get(mCurrentApp)).bridgeEmit(JsonParser.toJson(callback));
        }
    };
    private SharedDialog mWebViewSharedDialog;
    /**
     * App ids whose page has received its init data in callbackData; onAppClicked does not reload
     * these, so switching tabs keeps page state. It is cleared when the app list is reloaded.
     */
    private Set<Integer> appCachedList = new HashSet<Integer>();
    /**
     * Set when a view was just created or restored; initViewFilterMenu uses it to refresh the
     * filter bar for the selected view and then clears it.
     */
    private boolean isFromCreateView = false;
    private List<App> mAppsList;
    /**
     * -1 until the user picks a tab; after an app list reload the last picked tab is reselected
     * instead of the default one.
     */
    private int mCurrentSelectedBottomTabPos = -1;
    //-------------

    private void initView() {

        mWebViewsContainer = (FrameLayout) findViewById(R.id.fl_exWebView_container);
        // The web app container stays hidden until changeMode switches to app mode.
        mWebViewsContainer.setVisibility(View.GONE);

        mWholeItemListView = bindView(R.id.rl_item_list_whole);
        mBottomAppsParentView = bindView(R.id.hsv_apps_tab);
        mBottomAppsTabLayout = (BottomAppsTabLayout) bindView(R.id.mBottomAppsTabLayout);
        view_permission_setting = bindView(R.id.view_permission_setting);


        mFabAdd = (FloatingActionButton) findViewById(R.id.fab);
        mFabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the add-item guide as seen and hides its hint before opening the editor in
                // create mode; a RESULT_OK for ITEM_CREATE_REQUEST triggers a refresh in
                // onActivityResult.
                EventLogAgent.insertEventLog("v4_item_create_click");
                ItemListActivity.this.getSettings().IS_ADD_ITEM_SHOW.setValue(true);
                if (mInviteGudingTextView != null) {
                    mInviteGudingTextView.setVisibility(View.GONE);
                }
                Intent intent = new Intent(mContextSelf, ItemEditActivity.class);
                intent.putExtra("EXTRA_CREAT_APP", true);
                intent.putExtra("EXTRA_APP_ID", mTableId);
                startActivityForResult(intent, ItemActivity.ITEM_CREATE_REQUEST);

            }

        });
        mSyncBar = bindView(R.id.sync_bar);
    }


    /**
     * 必要参数 获取所以视图数据的参数 在tableRequest请求之前设置好
     */
    private void initItemViewFilterFragment() {
        // The fragment comes from the layout and shares the refresh layout and list so it can
        // coordinate with scrolling; its listener drives filter, sort, view selection, edit and
        // count actions.
        itemListViewFilterFragment = (ItemListViewFilterFragment) getSupportFragmentManager().findFragmentById(R.id.item_view_filter_fragment);

        itemListViewFilterFragment.compatRefreshLayout(mSwipLayout);
        itemListViewFilterFragment.compatListView(mListView);

        itemListViewFilterFragment.setTableId(mTableId, mTypeCode);
        itemListViewFilterFragment.setOnItemSpinnerClickListener(new ItemListViewFilterFragment.OnItemListViewFilterClickListener() {
            @Override
            public void onCustomFilterViewClick() {
                // The filter, sort and view actions need mDeliverTable, since the screens they
                // open read its space id; taps before the table loads are ignored.
                if (mDeliverTable != null) {
                    showFilterView(null, "ACTION_FILTER_MODE");

                }
            }

            @Override
            public void onOrderViewClick() {
                if (mDeliverTable != null) {
                    showOrderView();
                }
            }

            @Override
            public void onCustomFilterItemViewClick(View vAnchor, final HBView pubHBView) {
                if (mDeliverTable != null) {
                    EventLogAgent.insertEventLog("v4_filter_edit_public_submit", String.valueOf(mDeliverTable.getSpaceId()), String.valueOf(mTableId));
                    filterType = ItemListViewFilterFragment.FilterType.VIEW;
                    // Choosing a saved view drops any ad hoc filter fields and where clause, so
                    // the request uses only the view's own filter.
                    mFieldValues = null;
                    itemListViewFilterFragment.updateFilterView(false);
                    mFilterPush.setWhere(null);
                    // While the synthetic filter entry is selected, choosing another view removes
                    // that entry from index 0, where it is always inserted, then reselects the
                    // chosen view and refreshes. Choosing the synthetic entry itself changes
                    // nothing.
                    if (mViewId == COUSTOM_FILTER_ID) {
                        if (pubHBView.getViewId() != COUSTOM_FILTER_ID) {
                            allfilterViews.remove(0);
                            mViewId = pubHBView.getViewId();
                            HBView selectedHBViewData = null;
                            if (allfilterViews != null) {
                                for (HBView allfilterView : allfilterViews) {
                                    if (mViewId == allfilterView.getViewId()) {
                                        selectedHBViewData = allfilterView;
                                        break;
                                    }
                                }
                            }
                            if (selectedHBViewData != null) {
                                itemListViewFilterFragment.setData(allfilterViews, selectedHBViewData);
                                mRequestViewType = RequestViewType.VIEW;
                                ItemListActivity.this.onRefresh();
                            }
                        }
                    } else {
                        updateSelectedView(pubHBView.getViewId());
                    }
                }
            }

            @Override
            public void onEditButtonClick(View view) {
                final HBView hbView = (HBView) view.getTag();
                // The edit button on the synthetic entry saves the current filter as a new view;
                // on a real view it opens the filter screen in edit mode, with mViewId set first
                // so the intent carries that view.
                if (hbView.getViewId() == COUSTOM_FILTER_ID) {
                    showSaveFilterDialog();
                } else {
                    mViewId = hbView.getViewId();
                    showFilterView(hbView, "ACTION_EDIT_MODE");
                }
            }

            @Override
            public void onCountViewClick() {
                showCountView();
            }
        });
    }

    /**
     * 计数统计
     */
    private void showCountView() {
        // Opens the count screen for the current view or filter. With mViewId 0 the "all" entry at
        // index 1 is sent, because initViewFilterMenu puts the public header at 0; an empty list
        // returns without opening. Other ids are searched by id and may remain null.
        if (mDeliverTable != null) {
            insertEventLog("v4_item_list_count", String.valueOf(mDeliverTable.getSpaceId()), String.valueOf(mTableId));
        }
        Intent intent = new Intent();
        intent.setClass(this, ItemListCountActivity.class);

        HBView selectedHBViewData = null;

        if (mViewId == 0) { //查询all
            if (allfilterViews.isEmpty()) {
                // if allfilterViews is empty
                return;
            }
            selectedHBViewData = allfilterViews.get(1);
        } else {
            for (HBView allfilterView : allfilterViews) {
                if (mViewId == allfilterView.getViewId()) {
                    selectedHBViewData = allfilterView;
                    break;

                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("viewData", selectedHBViewData);
        bundle.putInt("appId", mTableId);
        bundle.putString("appName", mAppName);
        bundle.putInt("totalItem", mStateHolder.mItemPage.getItemTotal());
        bundle.putInt("viewId", mViewId);
        bundle.putInt("typeCode", mTypeCode);
        // For an ad hoc filter the where clause is sent so the counts match the list; viewId is
        // already in the bundle in either case.
        if (mRequestViewType == RequestViewType.FILTER) {
            bundle.putSerializable("filter", mFilterPush.getWhere());
        } else {
            bundle.putInt("viewId", mViewId);
        }

        intent.putExtra("bundle", bundle);
        // The bundle is sent both nested under "bundle" and flattened into the extras, so the
        // count screen can read either form.
        intent.putExtras(bundle);

        // Shares the request code with the sort screen; onActivityResult dispatches on the result
        // code, so these screens must return distinct result codes.
        startActivityForResult(intent, REQUEST_TYPE_ORDER);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }


    private void setSearchVisibilityByAppFields() {

        // Uses the table held locally by tableHelper; search is supported when any field is text
        // or number. The menu item may not exist yet, and onCreateOptionsMenu recomputes
        // visibility with its own conditions.
        Table table = Bratelin.tableHelper.getAppByAppId(mTableId, mTypeCode);
        if (table != null) {
            List<Field> fields = table.getFields();
            if (!HBUtils.isEmpty(fields)) {
                List<Long> supportFieldIds = new ArrayList<Long>();
                for (Field field : fields) {
                    if (field.getType() == Field.Type.text || field.getType() == Field.Type.number) {
                        supportFieldIds.add(Long.valueOf(field.getFieldId()));
                    }
                }
                supportSearch = !HBUtils.isEmpty(supportFieldIds);
                if (null != mMenuSearch)
                    mMenuSearch.setVisible(supportSearch);
            }
        }
    }

    public boolean isTableShareServiceOn(Table table) {
        // Returns true when the board or form share is open and records both states in
        // isBoardServiceOn and isFormServiceOn as a side effect.
        boolean flag = false;
        if (table != null) {
            Table.TableShare tableShare = table.getTableShare();
            if (tableShare != null) {
                Table.TableShare.ShareModel board = tableShare.getBoard();
                Table.TableShare.ShareModel form = tableShare.getForm();
                if (board != null) {
                    isBoardServiceOn = board.isOpen();
                }
                if (form != null) {
                    isFormServiceOn = form.isOpen();
                }
                if (isBoardServiceOn || isFormServiceOn) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    private ProgressDialog mFilterEditProgressDialog;

    private AlertDialog mSaveFilterDialog;
    private String mViewName;

    /**
     * 将当前筛选保存为视图的对话框
     */
    private void showSaveFilterDialog() {
        AlertDialog.Builder builder = HBUtils.getDialogBuilder(this);
        View dialogsLayout = LayoutInflater.from(this).inflate(
                R.layout.dialogs_save_view, null);
        final TextView dialogsStatusTv = (TextView) dialogsLayout.findViewById(R.id.dialog_status1);
        final TextView dialogsStatusTv2 = (TextView) dialogsLayout.findViewById(R.id.dialog_status2);
        dialogsStatusTv2.setTypeface(com.bratelin.base.App.getInstance().getCommnonTypeface());
        final EditText dialogEditName = (EditText) dialogsLayout.findViewById(R.id.dialog_edit_name);
        final View viewStatusLayout = dialogsLayout.findViewById(R.id.dialog_status_layout);
        final TextView cancelButton = (TextView) dialogsLayout.findViewById(R.id.dialog_cancel);
        final TextView saveButton = (TextView) dialogsLayout.findViewById(R.id.dialog_save);
        dialogsStatusTv.setTypeface(com.bratelin.base.App.getInstance().getCommnonTypeface());
        // Only admins can tap the status row to flip between public and private; setViewStatus
        // then repaints both icons from mPermission.
        if (mIsAdmin) {
            dialogsStatusTv.setTextColor(getResources().getColor(R.color.default_blue));
            viewStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPermission = mPermission == ViewPublish.Permission.PUBLIC ? ViewPublish.Permission.PRIVATE : ViewPublish.Permission.PUBLIC;
                    setViewStatus(dialogsStatusTv, dialogsStatusTv2);
                }
            });
        } else {
            dialogsStatusTv.setTextColor(getResources().getColor(R.color.gray_666666));
            dialogsStatusTv.setText(Html.fromHtml("&#xe606"));
            dialogsStatusTv2.setTextColor(getResources().getColor(R.color.gray_666666));
            dialogsStatusTv2.setText(Html.fromHtml("&#xe61d"));
        }
        // Paints the initial state from mPermission, which is private unless an admin changed it
        // earlier.
        setViewStatus(dialogsStatusTv, dialogsStatusTv2);

        builder.setView(dialogsLayout);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSaveFilterDialog.cancel();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed name must be 1 to 10 characters; "Weekly open" has 11 and is
                // rejected with a toast, leaving the dialog open.
                mViewName = dialogEditName.getText().toString().trim();
                if (TextUtils.isEmpty(mViewName)) {
                    HBToast.showToast(getResources().getString(R.string.filter_dialog_title_is_empter));
                } else if (mViewName.length() > 10) {
                    HBToast.showToast(getResources().getString(R.string.filter_dialog_title_is_big));
                } else {
                    createFilter(mViewName);
                }
            }
        });

        mSaveFilterDialog = builder.create();
        mSaveFilterDialog.show();
        // The keyboard is requested 200 ms after show(), on the main thread that owns the dialog's views.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                // The view is made focusable before requestFocus so the soft keyboard can attach
                // to it.
                if (dialogEditName != null) {
                    dialogEditName.setFocusable(true);
                    dialogEditName.setFocusableInTouchMode(true);
                    dialogEditName.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) dialogEditName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(dialogEditName, 0);
                }
            }
        }, 200);
    }

    /**
     * 创建新的筛选列表
     *
     * @param viewName
     */
    private void createFilter(String viewName) {

        // Shows an indeterminate progress while the view is created from the current where clause.
        // On success both dialogs close, the view is added to ViewManager's private or public list
        // by its permission and then selected; on failure only the progress closes so the user can
        // retry.
        mFilterEditProgressDialog = new ProgressDialog(this);
        mFilterEditProgressDialog.setIndeterminate(true);
        mFilterEditProgressDialog.show();
        ViewPublish viewPublish = initViewPublish(viewName);
        Bratelin.viewHelper.createView(mTableId, viewPublish, new DataLoaderCallback<HBView>() {

            @Override
            public void onLoadCacheFinished(HBView object) {
            }

            @Override
            public void onLoadDataFinished(HBView hbview) {

                mSaveFilterDialog.dismiss();
                mFilterEditProgressDialog.dismiss();


                if (hbview != null) {
                    if ("private".equals(hbview.getPermission())) {
                        ViewManager.getInstance().addPrivateView(hbview);
                    } else {
                        ViewManager.getInstance().addPublicView(hbview);
                    }
                    finishCeatedView(hbview.getViewId());
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException e) {
                mFilterEditProgressDialog.dismiss();
                HBToast.showToast(e.getMessage());
            }
        });
    }

    private boolean hasInstalledApps;

    private void getApps(final Table table) {
        // Builds the bottom tab bar and one ExWebView per app. Apps are kept only if their status
        // is set, not "disable", and they have an Android url; none left means item-list-only
        // mode, one means no tab bar, several mean a tab bar.
        Bratelin.appsHelper.getApps(mTableId, new DataLoaderCallback<List<App>>() {
            @Override
            public void onLoadCacheFinished(List<App> object) {
            }

            @Override
            public void onLoadDataFinished(final List<App> appsList) {
                setHidenEmptyView();
                hasInstalledApps = !HBUtils.isEmpty(appsList);
                invalidateOptionsMenu();
                //Interaction With Apps List TabBar
                mAppsList = appsList;
                appCachedList.clear();
                LogUtil.d(TAG, "------------------------------------------------");
                LogUtil.d(TAG, "已安装的应用数量: " + JsonParser.toJson(appsList));

                if (HBUtils.isEmpty(appsList)) {
                    mBottomAppsParentView.setVisibility(View.GONE);
                } else {
                    mBottomAppsParentView.setVisibility(View.VISIBLE);
                    mBottomAppsTabLayout.reset();
                    List<App> exAppsList = new ArrayList<App>();
                    for (App app : appsList) {
                        // Apps without an application, urls or Android url are skipped because
                        // onAppClicked would have nothing to load.
                        if (!TextUtils.isEmpty(app.getStatus()) && !"disable".equals(app.getStatus())) {
                            if (app.getApplication() == null || app.getApplication().getUrls() == null || TextUtils.isEmpty(app.getApplication().getUrls().getAndroid())) {
                                continue;
                            }
                            exAppsList.add(app);
                        }
                    }
                    if (HBUtils.isEmpty(exAppsList)) {
                        mBottomAppsTabLayout.reset();
                        mBottomAppsParentView.setVisibility(View.GONE);
                        changeMode(MODE_ITEM_LIST, true);
                    } else {
                        // The placeholder App for the table list is added first only when the
                        // table's app status is "enable"; tabs whose app id is 0 are treated as
                        // the table list everywhere below.
                        if (table != null && table.getTable_app_status().equals("enable")) {
                            exAppsList.add(0, new App("表格"));
                        }
                        // For normal openings the default tab is the one matching the table's
                        // default app id; when opened by filter or view id it keeps its previous
                        // value, initially 0.
                        if (!isActionOpenTableByFilter && !isActionOpenTableByViewId) {
                            for (int i = 0; i < exAppsList.size(); i++) {
                                App app = exAppsList.get(i);
                                if (app.getApp_id() == table.getDefault_app_id()) {
                                    mDefaultAppTabPosition = i;
                                    break;
                                }
                            }
                        }
                        // Old web views are unregistered from JSMessageHandler before being
                        // discarded, so their messages no longer reach this activity.
                        for (ExWebView oldWebView : mAppWebViewCachedMap.values()) {
                            JSMessageHandler.getInstance().remove(ItemListActivity.this, oldWebView);
                        }
                        mAppWebViewCachedMap.clear();
                        mWebViewsContainer.removeAllViews();
                        for (final App app : exAppsList) {
                            // Entries with app id 0 get no web view, since they stand for the item
                            // list.
                            if (app.getApp_id() != 0) {
                                ExWebView exWebView = new ExWebView(mContextSelf);
                                exWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                exWebView.setVisibility(View.GONE);
                                // In develop mode each web view offers a replace button; a
                                // nonempty url removes the app from appCachedList so the next
                                // selection reloads it.
                                if (Config.isAppInDevelopMode) {
                                    exWebView.setOnReplaceButtonClickListener(new ExWebView.OnReplaceButtonClickListener() {
                                        @Override
                                        public void onReplaceBUttonClick(View v, String url) {
                                            if (TextUtils.isEmpty(url)) {
                                                show("无效的url");
                                            } else {
                                                //移除已经缓存的url
                                                appCachedList.remove(app.getApp_id());
                                            }
                                        }
                                    });
                                }
                                mWebViewsContainer.addView(exWebView);
                                mAppWebViewCachedMap.put(app, exWebView);
                            }
                        }
                        // With a single tab the bar is hidden and that tab is opened directly: the
                        // item list if its app id is 0, otherwise the app with its web view
                        // loaded.
                        if (exAppsList.size() == 1) {
                            mBottomAppsParentView.setVisibility(View.GONE);
                            if (exAppsList.get(0).getApp_id() == 0) {
                                inAppPage = false;
                                currentPageMode = 0;
                                changeMode(MODE_ITEM_LIST, true);
                            } else {
                                inAppPage = true;
                                currentPageMode = 1;
                                mCurrentApp = exAppsList.get(0);
                                changeMode(MODE_APP_LIST, true);
                                onAppClicked(mCurrentApp);
                            }
                        } else {
                            mBottomAppsParentView.setVisibility(View.VISIBLE);
                            mBottomAppsTabLayout.setApps(exAppsList);
                            mBottomAppsTabLayout.setOnTabSelectedListener(new BottomAppsTabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(App app, RadioButton radioButton, int position) {
                                    LogUtil.d(TAG, "onTabSelected: position = " + position);
                                    LogUtil.d(TAG, "app: = " + JsonParser.toJson(app));

                                    // The chosen position is remembered for later reloads; an app
                                    // tab loads its page before changeMode shows the web view
                                    // container.
                                    mCurrentSelectedBottomTabPos = position;
                                    if (app.getApp_id() == 0) {
                                        inAppPage = false;
                                        currentPageMode = 0;
                                    } else {
                                        inAppPage = true;
                                        currentPageMode = 1;
                                        mCurrentApp = app;
                                        onAppClicked(mCurrentApp);
                                    }
                                    changeMode(currentPageMode);
                                }
                            });
                            // First load selects the default tab, later reloads restore the user's
                            // last choice.
                            if (mCurrentSelectedBottomTabPos == -1) {
                                mBottomAppsTabLayout.setTabSelected(mDefaultAppTabPosition);
                            } else {
                                mBottomAppsTabLayout.setTabSelected(mCurrentSelectedBottomTabPos);
                            }

                            // After a market install the tab whose application id matches is
                            // selected, after a scan install the tab whose app id matches; both
                            // flags and mApplicationId are then cleared so this happens only once.
                            if (isActionFromMarketInstall) {
                                for (int i = 0; i < exAppsList.size(); i++) {
                                    App app = exAppsList.get(i);
                                    if (app.getApplication_id() == mApplicationId) {
                                        mBottomAppsTabLayout.setTabSelected(i);
                                    }
                                }
                                mApplicationId = 0;
                                isActionFromMarketInstall = false;
                            }
                            if (isActionFromScanInstall) {
                                for (int i = 0; i < exAppsList.size(); i++) {
                                    App app = exAppsList.get(i);
                                    if (app.getApp_id() == mApplicationId) {
                                        mBottomAppsTabLayout.setTabSelected(i);
                                    }
                                }
                                mApplicationId = 0;
                                isActionFromScanInstall = false;
                            }
                        }
                    }
                }
            }

            // Tab switches keep the bottom bar visible.
            private void changeMode(int pageMode) {
                changeMode(pageMode, false);
            }

            private void changeMode(int pageMode, boolean isPure) {
                // App mode raises the toolbar elevation, disables pull-to-refresh and hides the
                // list, FAB and filter bar; list mode reverses this and shows the FAB only with
                // the item_create right. isPure also hides the bottom bar, for the cases with at
                // most one tab.
                if (pageMode == MODE_APP_LIST) {
                    ItemListActivity.this.setAppBarElevationShown(true);
                    mSwipLayout.setEnabled(false);
                    mWholeItemListView.setVisibility(View.GONE);
                    mFabAdd.setVisibility(View.GONE);
                    mWebViewsContainer.setVisibility(View.VISIBLE);
                    if (mCurrentApp != null && mCurrentApp.getApplication() != null) {
                        setTitle(mCurrentApp.getApplication().getName());
                    }
                    if (itemListViewFilterFragment != null && itemListViewFilterFragment.getView() != null && itemListViewFilterFragment.isVisible()) {
                        itemListViewFilterFragment.getView().setVisibility(View.GONE);
                    }
                } else {
                    ItemListActivity.this.setAppBarElevationShown(false);
                    if (itemListViewFilterFragment.getView() != null) {
                        itemListViewFilterFragment.getView().setVisibility(View.VISIBLE);
                    }
                    mWebViewsContainer.setVisibility(View.GONE);
                    mWholeItemListView.setVisibility(View.VISIBLE);
                    if (mHasRightItemCreate) {
                        mFabAdd.show();
                    } else {
                        mFabAdd.hide();
                    }
                    mSwipLayout.setEnabled(true);
                    setTitle(mAppName);
                }
                if (isPure) {
                    mBottomAppsParentView.setVisibility(View.GONE);
                }
                invalidateOptionsMenu();

            }

        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException e) {
                // If apps cannot be loaded the tab bar is hidden and the item list stays in place.
                setHidenEmptyView();
                mBottomAppsParentView.setVisibility(View.GONE);
            }
        });
    }


    private void onAppClicked(App mCurrentApp) {
        // Shows only the selected app's web view and registers it with JSMessageHandler. A page
        // already initialized is left as is; otherwise the stored ticket is used if valid, or a
        // new one is fetched, stored with the app id and current time, and appended to the url.
        // Any exception is logged with the url.
        LogUtil.d(TAG, "onAppClicked: ");
        insertEventLog("v4_item_list_application_switch");
        String url = null;
        try {
            url = mCurrentApp.getApplication().getUrls().getAndroid();
            if (TextUtils.isEmpty(url)) {
                show(R.string.tip_message_invalid_url);
            } else {
                mCurrentExWebView = mAppWebViewCachedMap.get(mCurrentApp);
                JSMessageHandler.getInstance().add(this, mCurrentExWebView);
                mCurrentExWebView.setVisibility(View.VISIBLE);
                for (App app : mAppWebViewCachedMap.keySet()) {
                    if (app.getApp_id() == mCurrentApp.getApp_id()) {
                        mAppWebViewCachedMap.get(app).setVisibility(View.VISIBLE);
                    } else {
                        mAppWebViewCachedMap.get(app).setVisibility(View.GONE);
                    }
                }
                if (appCachedList.contains(mCurrentApp.getApp_id())) {
                    //ignore
                } else {
                    final String finalUrl = url;
                    Ticket ticket = TicketManager.get(mCurrentApp.getApp_id());
                    // A new ticket is fetched when none is stored for this app or TicketManager
                    // reports it as out of date.
                    if (ticket == null || TicketManager.isTicketOutOfDate(ticket)) {
                        Bratelin.ticketHelper.getTicket(mCurrentApp.getApp_id(), new DataLoaderCallback<Ticket>() {
                            @Override
                            public void onLoadCacheFinished(Ticket object) {
                            }

                            @Override
                            public void onLoadDataFinished(Ticket ticket) {
                                LogUtil.d(TAG, "Get ticket from server");
                                ticket.app_id = mCurrentApp.getApp_id();
                                ticket.expires = String.valueOf(System.currentTimeMillis());
                                TicketManager.put(mCurrentApp.getApp_id(), ticket);
                                String url = getConcatUrl(mCurrentApp, finalUrl, ticket);
                                LogUtil.d(TAG, "onAppClicked: url = " + finalUrl);
                                mCurrentExWebView.loadUrl(url);
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorOccured(HBException hase) {
                                show(hase.getMessage());
                            }
                        });
                    } else {
                        //ticket 直接有效
                        url = getConcatUrl(mCurrentApp, finalUrl, ticket);
                        LogUtil.d(TAG, "onAppClicked: url = " + finalUrl);
                        mCurrentExWebView.loadUrl(url);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage() + " url: " + url);
        }
    }

    @NonNull
    private String getConcatUrl(App mCurrentApp, String url, Ticket ticket) {
        // Appends the query to the base url. Example: base "X", ticket "t1", table 5, app 9 gives
        // "X?ticket=t1&table_id=5&app_id=9".
        return url.concat("?" + "ticket=" + ticket.getTicket() + "&table_id=" + mTableId + "&app_id=" + mCurrentApp.getApp_id());
    }


    /**
     * 创建新视图结束后刷新
     *
     * @param viewId
     */
    private void finishCeatedView(int viewId) {
        // Clears the ad hoc filter, selects the new view and reloads the view list so the spinner
        // contains it; an id of -1 throws instead.
        isFromCreateView = true;
        mFieldValues = null;
        mFilterPush.setWhere(null);
        if (viewId == -1) {
            throw new NullPointerException("viewId is miss");
        }
        filterType = ItemListViewFilterFragment.FilterType.VIEW;
        updateSelectedView(viewId);
        requestViewData(REQUEST_TYPE_INIT);
    }

    /**
     * 初始化视图信息
     *
     * @param name
     * @return
     */
    private ViewPublish initViewPublish(String name) {
        // Only the name, permission and current where clause are sent; the sort order is not part
        // of the saved view.
        ViewPublish viewPublish = new ViewPublish();
        //设置视图名称
        viewPublish.setName(name);
        //设置视图权限
        viewPublish.setPermission(mPermission);
        if (mFilterPush.getWhere() != null) {
            viewPublish.setFilter(mFilterPush.getWhere());
        }
        return viewPublish;
    }

    /**
     * 设置视图权限
     *
     * @param tv
     * @param status
     */
    private void setViewStatus(TextView tv, TextView status) {
        // Gives the blue color to whichever of the two status views matches mPermission and the
        // gray color to the other, swapping their icon glyphs to match.
        if (mPermission == ViewPublish.Permission.PRIVATE) {
            tv.setTextColor(getResources().getColor(R.color.default_blue));
            tv.setText(Html.fromHtml("&#xe606"));
            status.setTextColor(getResources().getColor(R.color.gray_666666));
            status.setText(Html.fromHtml("&#xe61d"));
        } else {
            tv.setTextColor(getResources().getColor(R.color.gray_666666));
            tv.setText(Html.fromHtml("&#xe61d"));
            status.setTextColor(getResources().getColor(R.color.default_blue));
            status.setText(Html.fromHtml("&#xe606"));
        }
    }

    /**
     * 批量删除备用
     *
     * @param itemId
     */
    private void inBulkDeleteStatus(int itemId) {
        // Toggles the mode. When exiting or when no row is pressed, itemId is 0. The adapter's
        // more footer is hidden while selecting, refresh is locked, the FAB and guide pops are
        // dismissed, and the filter bar and share header are hidden; leaving the mode restores
        // them.
        mIsInBulkDeleteStatus = !mIsInBulkDeleteStatus;
        mIsSelectAll = false;
        refreshToolbar();
        invalidateOptionsMenu();
        mItemAdapter.setIsInBulkDeleteStatus(mIsInBulkDeleteStatus);
        mItemAdapter.setMoreState(!mIsInBulkDeleteStatus && mStateHolder.mItemPage.isMoreState());
        // Called after the adapter's mode flag is set, so a long-pressed row becomes the first
        // selected row.
        mItemAdapter.setItem(itemId);
        if (mIsInBulkDeleteStatus) {
            clockRefresh();
            mFabAdd.hide();
        } else {
            releaseClockReresh();
            if (mHasRightItemCreate) {
                mFabAdd.show();
            }
        }
        if (mIsInBulkDeleteStatus) {
            if (mInviteGudingTextView != null && mInviteGudingTextView.isShown()) {
                mInviteGudingTextView.setVisibility(View.GONE);
            }
            if (mFilterPop != null) {
                mFilterPop.dismiss();
            }
            if (mPermissionSettingsPop != null) {
                mPermissionSettingsPop.dismiss();
            }
        }
        showOrHideFilterView(!mIsInBulkDeleteStatus);
        showOrHideWxHeader(mIsInBulkDeleteStatus ? false : true);
    }

    private void initViewFilterMenu(ViewResult views) {

        if (views != null) {
            // Rebuilds the spinner list as: public header (id -100), "all" (id 0), the public
            // views, then, if private views exist, a private header (id -101) and those views.
            // Example: public 7 and 9, private 12 gives ids -100, 0, 7, 9, -101, 12.
            allfilterViews.clear();
            final HBView pubHBView = new HBView(-1, "公共筛选");
            pubHBView.setViewId(-100);
            allfilterViews.add(pubHBView);
            allfilterViews.add(new HBView(0, "全部"));
            if (!HBUtils.isEmpty(views.getViewInPublic())) {
                allfilterViews.addAll(views.getViewInPublic());
            }
            if (!HBUtils.isEmpty(views.getViewInPrivate())) {
                final HBView myHBView = new HBView(-1, "我的筛选");
                myHBView.setViewId(-101);
                allfilterViews.add(myHBView);
                allfilterViews.addAll(views.getViewInPrivate());
            }
            HBView selectedHBViewData = null;
            if (allfilterViews != null) {
                for (HBView allfilterView : allfilterViews) {
                    if (mViewId == allfilterView.getViewId()) {
                        selectedHBViewData = allfilterView;
                        break;
                    }
                }
            }
            // When mViewId is not in the list, for example a deleted view, it falls back to 0 and
            // the "all" entry is selected.
            if (selectedHBViewData == null) { //默认是全部 并且 mViewId = 0
                mViewId = 0;
                if (allfilterViews != null) {
                    for (HBView allfilterView : allfilterViews) {
                        if (mViewId == allfilterView.getViewId()) {
                            selectedHBViewData = allfilterView;
                            break;
                        }
                    }
                }
            }
            itemListViewFilterFragment.setData(allfilterViews, selectedHBViewData);
            // With "all" selected, an opening by filter adds the synthetic filter entry; otherwise
            // the prompt shows "all" at index 1. For a real view the prompt shows that view and,
            // after a creation or restore, the filter bar is updated once before the flag is
            // cleared.
            if (mViewId == 0) {
                if (isActionOpenTableByFilter) {
                    //show Filter
                    setFilterViewByIntentFilter();
                } else {
                    itemListViewFilterFragment.setPrompt(allfilterViews.get(1));
                    itemListViewFilterFragment.updateFilterView(false);
                }
            } else {
                itemListViewFilterFragment.setPrompt(selectedHBViewData);
                if (isFromCreateView) {
                    itemListViewFilterFragment.updateFilterView(false);
                } else if (isFromCreateView && mRequestViewType == RequestViewType.FILTER) {
                    itemListViewFilterFragment.updateFilterView(true);
                }
                isFromCreateView = false;
            }


        }

    }

    private void setFilterViewByIntentFilter() {
        // The synthetic entry is added at index 0 and selected only for table types below 2; BI
        // tables only update the filter bar.
        mHasSetFilterView = true;
        if (mTypeCode < 2) {
            final HBView filterHBView = new HBView(COUSTOM_FILTER_ID, "筛选结果");
            filterHBView.setViewId(COUSTOM_FILTER_ID);
            allfilterViews.add(0, filterHBView);
            mViewId = COUSTOM_FILTER_ID;

            HBView selectedHBViewData = null;
            if (allfilterViews != null) {
                for (HBView allfilterView : allfilterViews) {
                    if (mViewId == allfilterView.getViewId()) {
                        selectedHBViewData = allfilterView;
                        break;
                    }
                }
            }
            itemListViewFilterFragment.setData(allfilterViews, selectedHBViewData);
        }
        itemListViewFilterFragment.updateFilterView(false);
    }

    private void showOrHideFilterView(boolean b) {
        if (itemListViewFilterFragment != null && itemListViewFilterFragment.getView() != null) {
            // Acts only when the default tab is the table list and no market install tab switch is
            // pending, so the filter bar is not shown over a web app.
            if (mDefaultAppTabPosition == 0 && !isActionFromMarketInstall) {
                itemListViewFilterFragment.getView().setVisibility(b ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void showOrHideWxHeader(boolean b) {
        LogUtil.d(TAG, "showOrHideWxHeader: isToShow =" + b);
        // Nothing changes while isWeixinOn is false, so the header stays hidden for tables without
        // an open share.
        if (isWeixinOn) {
            if (mHeaderContainer != null) {
                mHeaderContainer.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        }

    }

    @Override
    public void onBackPressed() {

        // Back first leaves bulk delete mode; only a second back finishes with a result that tells
        // the caller whether the table was edited.
        if (mIsInBulkDeleteStatus) {
            inBulkDeleteStatus(0);
        } else {
            setResult(hasEdited ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            finish();
            super.onBackPressed();
        }
    }

    public void setIsSelectAll(boolean isSelectAll) {
        mIsSelectAll = isSelectAll;
        refreshToolbar();
    }

    private void refreshToolbar() {
        // In bulk mode the title shows a select-all or deselect-all label, the navigation icon is
        // a checkbox reflecting mIsSelectAll and tapping it toggles the adapter's selection;
        // otherwise the title is the table name and the navigation finishes the screen. Both
        // listeners are created once and reused.
        String title;
        int id;
        View.OnClickListener listener;
        if (mIsInBulkDeleteStatus) {
            title = mIsSelectAll ? "取消全选" : "全选";
            if (mNavigationOnClickCheckBoxListener == null) {
                mNavigationOnClickCheckBoxListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mIsSelectAll = !mIsSelectAll;
                        mItemAdapter.setIsSelectAll(mIsSelectAll);
                        refreshToolbar();
                    }
                };
            }
            listener = mNavigationOnClickCheckBoxListener;
            id = mIsSelectAll ? R.drawable.ic_ab_checkbox_checked : R.drawable.ic_ab_checkbox_unchecked;

        } else {
            title = mAppName;
            id = R.drawable.ic_up;
            if (mNavigationOnClickFinishListener == null) {
                mNavigationOnClickFinishListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        setResult(hasEdited ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                        finish();
                    }
                };
            }
            listener = mNavigationOnClickFinishListener;
        }

        setTitle(title);
        toolbar.setNavigationIcon(id);
        toolbar.setNavigationOnClickListener(listener);
    }

    private void getTable(final boolean isOnCreate, final boolean isFromCache, final boolean cacheFirst) {
        LogUtil.d(TAG, "getTable...");
        // Cache and network results both go to refreshData, so when both arrive the table data,
        // layout and items are processed twice, first from the cache.
        Bratelin.tableHelper.getTable(mTableId, isFromCache, cacheFirst, mTypeCode, new DataLoaderCallback<Table>() {
            @Override
            public void onLoadCacheFinished(Table mTable) {
                refreshData(mTable, isOnCreate);
            }

            @Override
            public void onLoadDataFinished(Table mTable) {
                refreshData(mTable, isOnCreate);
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
    public void setErrorView(String error) {
        // Any table or item error also hides the filter bar and stops the refresh spinner.
        super.setErrorView(error);

        showOrHideFilterView(false);
        refreshFinish();

    }

    /**
     * 刷新table信息
     */
    private void getTable() {
        // Refresh path: getRealTable goes to refreshTableData, which calls updateData with
        // isOnCreate false, so items are reloaded by the current request type and the view list is
        // not fetched again.
        Bratelin.tableHelper.getRealTable(mTableId, false, mTypeCode, new DataLoaderCallback<Table>() {
            @Override
            public void onLoadCacheFinished(Table table) {
                refreshTableData(table);
            }

            @Override
            public void onLoadDataFinished(Table table) {
                refreshTableData(table);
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

    private void refreshTableData(Table table) {
        // Unlike refreshData, keeps the current mViewId instead of restoring the table's last used
        // view, so a refresh stays on the chosen view.
        mDeliverTable = table;
        AppConstants.sTable = mDeliverTable;
        mItemAdapter.setTable(table);
        mAppName = table.getName();
        setTitle(mAppName);
        if (mTypeCode == 0) {
            if (mDeliverTable.getType() != null && mDeliverTable.getType().equals("sync")) {
                mTypeCode = 1;
            }
        }
        if (mTypeCode > 0) {
            isSyncTable = true;
            mType = table.getType();
            // Sync and BI tables show their last sync time as the toolbar subtitle.
            toolbar.setSubtitle(getString(R.string.last_sync_time) + HBUtils.convertTimeStampToDateTime(HBUtils.conertTimeToTimeStamp(table.getLast_sync_on())));
        }
        showOrHideFilterView(true);
        updateData(table, false);

    }

    private void refreshData(Table table, boolean isOnCreate) {
        LogUtil.d(TAG, "refreshData: ");
        mDeliverTable = table;
        AppConstants.sTable = mDeliverTable;

        if (table != null) {
            final List<Field> fields = table.getFields();
            // Search is offered once any field is text, number, calculation or location; the loop
            // stops at the first match.
            for (int i = 0; i < fields.size(); i++) {
                Field.Type type = fields.get(i).getType();
                if (type == Field.Type.text
                        || type == Field.Type.number
                        || type == Field.Type.calculation
                        || type == Field.Type.location) {
                    isSearchFieldsAvailable = true;
                    break;
                }
            }
        }

        if (mTypeCode == 0) {
            if (mDeliverTable.getType() != null && mDeliverTable.getType().equals("sync")) {
                mTypeCode = 1;
            }
        }
        if (table.getLayout() != null) {
            // For normal openings the table's last used view is restored; a nonzero id marks VIEW
            // mode and sets isFromCreateView so initViewFilterMenu updates the filter bar for it.
            if (!isActionOpenTableByViewId && !isActionOpenTableByFilter) {
                mViewId = mDeliverTable.getLastViewId();
                if (mViewId != 0) {
                    filterType = ItemListViewFilterFragment.FilterType.VIEW;
                    isFromCreateView = true;
                }
            }
            mItemAdapter.setTable(table);

        }

        mAppName = table.getName();
        setTitle(mAppName);
        if (mTypeCode > 0) {
            isSyncTable = true;
            mType = table.getType();
            toolbar.setSubtitle(getString(R.string.last_sync_time) + HBUtils.convertTimeStampToDateTime(HBUtils.conertTimeToTimeStamp(table.getLast_sync_on())));
        }
        updateData(table, isOnCreate);
    }

    private void updateData(final Table table, final boolean isOnCreate) {
        // Items are requested only after the layout arrives, because the adapter needs it to draw
        // rows. On creation both the first page and the view list are requested; afterwards only
        // items, by request type.
        Bratelin.tableLayoutHelper.getTableLayout(mTableId, mTypeCode, new NetDataLoaderCallback<TableLayout>() {
            @Override
            public void onLoadDataFinished(TableLayout tableLayout) {
                mItemAdapter.setTableLayout(tableLayout.getLayout());
                if (isOnCreate) {
                    getItemsData(REQUEST_TYPE_INIT);
                    requestViewData(REQUEST_TYPE_INIT);
                } else {
                    requestByViewType(mRequestViewType, REQUEST_TYPE_INIT);
                }

            }

        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                // 304 未修改
                if (e.getErrorCode() != HttpURLConnection.HTTP_NOT_MODIFIED) {
                    Toast.makeText(mContextSelf, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        });
        // The share flag, rights, admin state, filter bar and apps are applied immediately,
        // without waiting for the layout request.
        if (table.getShare().isOpen()) {
            isWeixinOn = true;
        }
        setFabAndMenuByAppRight(table);
        setMenuByAdmin(table);
        showOrHideFilterView(true);
        // BI tables (codes 2 and 3) never load apps, so they have no tab bar.
        if (mTypeCode < 2) {
            getApps(table);
        }
    }

    /**
     * 根据分享列表状态显示或隐藏分享头部
     */
    private void refreshWxHeaderView() {
        // Asks for the first 20 shares from offset 0 and shows the header when any of them has
        // status "enable"; errors leave the header as it was.
        Bratelin.tableHelper.requestTableShareList(mTableId, 20, 0, new DataLoaderCallback<List<TableShare>>() {

            @Override
            public void onLoadCacheFinished(List<TableShare> object) {
            }

            @Override
            public void onLoadDataFinished(List<TableShare> object) {
                if (!HBUtils.isEmpty(object)) {
                    boolean isShareEnable = false;
                    for (TableShare tableShare : object) {
                        if (tableShare.getStatus().equals("enable")) {
                            isShareEnable = true;
                            break;
                        }
                    }
                    mHeaderContainer.setVisibility(isShareEnable ? View.VISIBLE : View.GONE);
                } else {
                    mHeaderContainer.setVisibility(View.GONE);
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException e) {
            }
        });

    }

    /**
     * 表格中的状态标识
     *
     * @param app
     */
    private void setFabAndMenuByAppRight(Table app) {
        // Sync tables never get the FAB, and their right flags keep their previous values, false
        // unless set before.
        if (isSyncTable) {
            mFabAdd.hide();
        } else {
            // Right strings map to flags: "item_create" for the FAB, "item_delete" for the delete
            // icon, "delete" for deleting the table, "bulk_delete" for long-press selection and
            // "update_preference" for the manage screen's share settings.
            mHasRightItemCreate = app.getRights().contains("item_create");
            mHasRightItemDelete = app.getRights().contains("item_delete");
            mHasRightAppDelete = app.getRights().contains("delete");
            mBulkDeleteEditable = app.getRights().contains("bulk_delete");
            mHasUpdatePreferenceRight = app.getRights().contains("update_preference");
            if (mHasRightItemCreate) {
                mFabAdd.show();
            } else {
                mFabAdd.hide();
            }
        }

        invalidateOptionsMenu();

    }

    private void setMenuByAdmin(final Table table) {
        // Reset first so an earlier true does not survive a reload. Sync tables ask whether the
        // user administers the space; other tables check for the "manage" right. Both paths then
        // refresh the share header and the menu.
        mIsAdmin = false;
        if (isSyncTable) {
            Bratelin.spaceHelper.isAdmin(table.getSpaceId(), new NetDataLoaderCallback<Boolean>() {
                @Override
                public void onLoadDataFinished(Boolean isAdmin) {
                    mIsAdmin = isAdmin;
                    LogUtil.d(TAG, "onLoadDataFinished: mIsAdmin = " + mIsAdmin);
                    refreshWxHeaderView();
                    invalidateOptionsMenu();
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    mIsAdmin = false;
                    refreshWxHeaderView();
                    invalidateOptionsMenu();
                    ToastUtil.showToast(mContextSelf, e.getMessage(), Toast.LENGTH_SHORT);

                }
            });
        } else {
            final List<String> rights = table.getRights();
            for (int i = 0; i < rights.size(); i++) {
                if (rights.get(i).equals("manage")) {
                    mIsAdmin = true;
                }
            }
            if (mIsAdmin) {
                refreshWxHeaderView();
                invalidateOptionsMenu();
            } else {
                refreshWxHeaderView();
                invalidateOptionsMenu();
            }
        }

    }

    private GuidingPopUpWindow.Builder mFilterPop, mPermissionSettingsPop;
    private View.OnClickListener mNavigationOnClickCheckBoxListener;
    private View.OnClickListener mNavigationOnClickFinishListener;

    private void showGuidingPop() {
        // Skips the guides when the activity is going away; isDestroyed exists only from API 17,
        // so older devices check isFinishing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? !isFinishing() : !isDestroyed()) {
            final boolean hasFilterShown = getSettings().IS_FILTER_SHOW.getValue();
            // The filter guide points at the filter bar until IS_FILTER_SHOW is set by
            // showFilterView. After that, the add-item hint shows while IS_ADD_ITEM_SHOW is false
            // and the FAB is visible.
            if (!hasFilterShown) {
                if (mFilterPop == null) {
                    mFilterPop = new GuidingPopUpWindow.Builder(this);
                    mFilterPop.setContent(R.string.guiding_text_filter).setStyle(GuidingPopUpWindow.STYLE_WITH_ARROW)
                            .create().show(itemListViewFilterFragment.getFilterView(), GuidingPopUpWindow.Direction.BOTTOM, Gravity.CENTER);
                }
            } else {
                mInviteGudingTextView = (TextView) bindView(R.id.tv_guiding_popup_content);
                final boolean hasAddItemPopShown = getSettings().IS_ADD_ITEM_SHOW.getValue();
                if (!hasAddItemPopShown && hasFilterShown) {
                    if (mFabAdd != null && mFabAdd.isShown()) {
                        mInviteGudingTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mInviteGudingTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again on every invalidateOptionsMenu, so all item visibility is recomputed from the
        // current state.
        getMenuInflater().inflate(R.menu.menu_itemlist2, menu);


        mMenuSearch = menu.findItem(R.id.menu_search);
        // Search needs the list mode, a loaded table, no bulk mode, a non-BI table, at least one
        // row and a searchable field.
        mMenuSearch.setVisible(
                !inAppPage
                        && isTableAvailable()
                        && !mIsInBulkDeleteStatus
                        && mTypeCode < 2
                        && !mItemAdapter.isEmpty()
                        && isSearchFieldsAvailable
        );


        mMenuItemDelete = menu.findItem(R.id.menu_delete);
        // Delete and cancel appear only in bulk mode on non-sync tables; without the delete right
        // the icon is the disabled one but still tappable.
        mMenuItemDelete.setVisible(!inAppPage && isTableAvailable() && mIsInBulkDeleteStatus && !isSyncTable);
        mMenuItemDelete.setIcon(mHasRightItemDelete ? R.drawable.ic_ab_delete : R.drawable.ic_ab_delete_disabled);
        mMenuItemCancle = menu.findItem(R.id.menu_cancel);
        mMenuItemCancle.setVisible(!inAppPage && isTableAvailable() && mIsInBulkDeleteStatus && !isSyncTable);
        mMenuAddShortcut = menu.findItem(R.id.menu_table_add_shortcut);
        // Non-admins get the shortcut entry, admins get the manage entry.
        mMenuAddShortcut.setVisible(!inAppPage && isTableAvailable() && !mIsInBulkDeleteStatus && !mIsAdmin);
        mMenuItemManageTable = menu.findItem(R.id.menu_table_manage);
        mMenuItemManageTable.setVisible(mIsAdmin && !mIsInBulkDeleteStatus);

        return super.onCreateOptionsMenu(menu);
    }

    private boolean isTableAvailable() {
        return mDeliverTable != null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.menu_search) {
            // Search receives the ad hoc filter in FILTER mode and the view id otherwise; the
            // adapter's layout is copied onto mDeliverTable so search results use the same row
            // layout.
            EventLogAgent.insertEventLog("v4_item_list_search", String.valueOf(mDeliverTable.getSpaceId()), String.valueOf(mTableId));
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("appIdKey", mTableId);
            if (mRequestViewType == RequestViewType.FILTER) { //筛选类型为一次性筛选
                intent.putExtra("intentFilter", mFilterPush);
                intent.putExtra("intentRequestTypeIsView", false);
            } else {
                intent.putExtra("intentViewIdKey", mViewId);
                intent.putExtra("intentRequestTypeIsView", true);
            }
            mDeliverTable.setLayout(mItemAdapter.getAppLayout());
            intent.putExtra("intentTypeCode", mTypeCode);
            startActivity(intent);
        } else {
            if (id == R.id.menu_cancel) {
                onBackPressed();
            } else if (id == R.id.menu_delete) {
                // Delete with nothing selected just leaves bulk mode. With the right, a
                // confirmation dialog sends the ids in the selection map's keys; success leaves
                // bulk mode and refreshes, failure only shows the message. Without the right a
                // toast is shown.
                if (mItemAdapter.getIdSelectedItemMap().size() == 0) {
                    inBulkDeleteStatus(0);
                } else if (mHasRightItemDelete) {

                    MaterialDialog dialog = new MaterialDialog(mContextSelf, MaterialDialog.Type.NORMAL);
                    dialog.setTitle("删除数据");
                    dialog.setMessage("数据删除后将无法恢复，确定要删除吗？");
                    dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            List<Integer> itemList = new ArrayList<>();
                            for (Map.Entry<Integer, Void> entry : mItemAdapter.getIdSelectedItemMap().entrySet()) {
                                itemList.add(entry.getKey());
                            }
                            Bratelin.itemHelper.bulkDeleteItem(mTableId, itemList, new NetDataLoaderCallback<Void>() {
                                @Override
                                public void onLoadDataFinished(Void object) {
                                    inBulkDeleteStatus(0);
                                    ItemListActivity.this.onRefresh();
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorOccured(HBException e) {
                                    ToastUtil.showToast(mContextSelf, e.getMessage(), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    });
                    dialog.show();


                } else {

                    ToastUtil.showToast(mContextSelf, "无删除权限", Toast.LENGTH_SHORT);
                }

            } else if (id == R.id.menu_table_manage) {
                jumpToManageTableActivity();

            } else if (id == R.id.menu_table_add_shortcut) {
                ShortcutHelper.getInstance().init(this).generateTableShortcut(mAppName, mTableId, mType, mIsFromDataWarehouse, mDeliverTable.getIcon());
            }
            // Search returns true without calling super; every other item returns the superclass
            // result.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void jumpToManageTableActivity() {
        // Tables below code 2 go to ManageTableActivity with apps and rights, code 2 to
        // ManageSyncTableActivity without a result, code 3 to ManageAggTableActivity. The first
        // loaded item is passed as a sample, or null when the list is empty.
        ArrayList<Item> itemList;
        if (mTypeCode < 2) {
            itemList = this.mStateHolder.mItemPage.getResult();
            Intent starter = new Intent(this, ManageTableActivity.class);
            starter.putExtra("apps", (Serializable) mAppsList);
            starter.putExtra("items", itemList.size() > 0 ? (Serializable) itemList.get(0) : null);
            starter.putExtra("inApp", inAppPage);
            starter.putExtra("EXTRA_KEY_SHARE_TABLE_RIGHTS", !inAppPage && mIsAdmin && mHasUpdatePreferenceRight);
            starter.putExtra("EXTRA_KEY_TABLE_TYPE_CODE", mTypeCode);
            starter.putExtra("EXTRA_KEY_TABLE_DELETE_RIGHTS", mHasRightAppDelete);
            startActivityForResult(starter, REQ_CODE_MANAGE_TABLE);

        } else if (mTypeCode == 2) {
            Intent starter = new Intent(this, ManageSyncTableActivity.class);
            starter.putExtra("table", mDeliverTable);
            starter.putExtra("EXTRA_KEY_TABLE_TYPE_CODE", mTypeCode);
            startActivity(starter);

        } else {
            itemList = this.mStateHolder.mItemPage.getResult();
            Intent starter = new Intent(this, ManageAggTableActivity.class);
            starter.putExtra("table", mDeliverTable);
            starter.putExtra("items", itemList.size() > 0 ? (Serializable) itemList.get(0) : null);
            starter.putExtra("EXTRA_KEY_TABLE_TYPE_CODE", mTypeCode);
            startActivityForResult(starter, REQ_CODE_MANAGE_TABLE);
        }
    }


    private void showOrderView() {
        if (mDeliverTable != null) {
            insertEventLog("v4_item_list_order_button_click", String.valueOf(mDeliverTable.getSpaceId()), String.valueOf(mTableId));
        }
        Intent intent = new Intent();
        intent.putExtra("intentAppIdKey", mTableId);
        intent.putExtra("intentSpaceIdKey", mDeliverTable.getSpaceId());
        intent.putExtra("intentAppIdKey", mTableId);
        // The whole mFilterPush is passed so the sort screen starts with the current order; the
        // new order returns under RESULT_ORDER_CODE.
        intent.putExtra("intentKeyFilter", mFilterPush);
        intent.putExtra("intentTypeCode", mTypeCode);
        intent.putExtra("intentAppFilterIsAdmin", mIsAdmin);
        intent.setClass(this, ItemListSortActivity.class);
        startActivityForResult(intent, REQUEST_TYPE_ORDER);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    private void showFilterView(HBView hbview, String action) {
        if (mDeliverTable != null) {
            insertEventLog("v4_filter_custom_click", String.valueOf(mDeliverTable.getSpaceId()), String.valueOf(mTableId));
        }

        Intent intent = new Intent();
        // Edit mode also carries the view being edited; the filter mode opens empty unless an ad
        // hoc filter is active, whose where clause is then sent.
        if (action.equals("ACTION_EDIT_MODE")) {
            intent.setAction(action);
            intent.putExtra("INTENT_KEY_VIEW_DATA", hbview);
        } else {
            intent.setAction(action);
        }
        if (mRequestViewType == RequestViewType.FILTER) {
            intent.putExtra("filter", mFilterPush.getWhere());
        }
        intent.putExtra("intentViewIdKey", mViewId);
        intent.putExtra("intentSpaceIdKey", mDeliverTable.getSpaceId());
        intent.putExtra("intentAppIdKey", mTableId);
        // Previous field values, presets and is-set fields are sent so the filter screen reopens
        // with the last choices.
        intent.putExtra("intentAppFilterKey", mFieldValues);
        intent.putExtra("intentAppFilterPresetKey", mPresetFields);
        intent.putExtra("intentAppFilterIsSetKey", mIsSetFields);
        intent.putExtra("intentAppFilterIsAdmin", mIsAdmin);
        intent.putExtra("intentTableTypeCode", mTypeCode);
        intent.setClass(this, ItemListFilterActivity.class);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        // Opening the filter screen once is enough to retire the filter guide for good.
        if (!getSettings().IS_FILTER_SHOW.getValue()) {
            getSettings().IS_FILTER_SHOW.setValue(true);
            if (mFilterPop != null) {
                mFilterPop.dismiss();
            }
        }
    }


    private int currentShareType;

    @Override
    public void onWxShareSuccess() {
        if (currentShareType == 0) {

        }
        // Each share outcome refreshes the share header because the share list may have changed;
        // success also logs an event, with an empty space id when the table is not loaded.
        refreshWxHeaderView();
        if (mDeliverTable != null) {
            EventLogAgent.insertEventLog("v4_app_wechat_share_open", String.valueOf(mDeliverTable.getSpaceId()), String.valueOf(mTableId));
        } else {
            EventLogAgent.insertEventLog("v4_app_wechat_share_open", "", String.valueOf(mTableId));
        }
        show(R.string.share_message_success);
    }

    @Override
    public void onWxShareCancel() {
        refreshWxHeaderView();
        show(R.string.share_message_cancel);
    }

    @Override
    public void onWxShareFailed() {
        show(R.string.share_message_failed);
        refreshWxHeaderView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results go through a fixed order: request 202 refreshes the share header, every result
        // is forwarded to the current app's bridge, then item creation, table management and item
        // viewing are handled, and last the filter and sort screens are dispatched by result code.
        if (requestCode == 202) {
            refreshWxHeaderView();
        }

        JSBridgeCallBackUtils.getInstance().hook(mAppWebViewCachedMap.get(mCurrentApp))
                .onActivityResult(requestCode, resultCode, data);

        // A created item refreshes the list only on RESULT_OK; the return stops the later
        // result-code dispatch.
        if (ItemActivity.ITEM_CREATE_REQUEST == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                onRefresh();
            }
            return;
        }
        if (REQ_CODE_MANAGE_TABLE == requestCode) {
            LogUtil.d(TAG, "onActivityResult: --- REQ_CODE_MANAGE_TABLE");
            refreshWxHeaderView();
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // A manage screen result of OK marks the table as edited and refreshes; a
                    // table deletion is passed on to the caller and this screen closes.
                    hasEdited = true;
                    onRefresh();
                    break;
                case ManageTableActivity.RESULT_CODE_DELETE_TABLE:
                    setResult(ManageTableActivity.RESULT_CODE_DELETE_TABLE);
                    finish();
                    break;
                default:
                    break;

            }
        }
        // Deleting or modifying an item in the detail screen reloads the list from the first page.
        if (REQUEST_CODE_VIEW == requestCode && (resultCode == ItemActivity.RESULT_DELETE || resultCode == ItemActivity.RESULT_MODIFIED)) {
            onRefresh();
            return;
        }


        switch (resultCode) {
            case ItemListFilterActivity.RESULT_VIEW_SELECTED_CODE:
                break;
            //筛选结果
            case ItemListFilterActivity.RESULT_FILTER_CODE: {
                mCurrentOperateCode = 110;
                boolean isDelete = data.getBooleanExtra("intentAppFilterDeleteView", false);
                // When the filter screen deleted the edited view, that view is removed by id, the
                // selection falls back to "all" and the list refreshes.
                if (isDelete) {
                    filterType = ItemListViewFilterFragment.FilterType.NORMAL;
                    if (allfilterViews != null) {
                        for (int i = 0; i < allfilterViews.size(); i++) {
                            if (mViewId == allfilterViews.get(i).getViewId()) {
                                allfilterViews.remove(i);
                                break;
                            }
                        }

                    }
                    mViewId = 0;
                    HBView selectedHBViewData = null;
                    if (allfilterViews != null) {
                        for (HBView allfilterView : allfilterViews) {
                            if (mViewId == allfilterView.getViewId()) {
                                selectedHBViewData = allfilterView;
                                break;

                            }
                        }
                    }
                    itemListViewFilterFragment.setData(allfilterViews, selectedHBViewData);
                    itemListViewFilterFragment.resetToDefaultCheckItem();
                    onRefresh();
                    return;
                }
                filterType = ItemListViewFilterFragment.FilterType.CUSTOM;
                mRequestViewType = RequestViewType.FILTER;
                // The returned field values, presets and is-set fields are stored for the next
                // opening of the filter screen, with the arrays copied element by element into
                // typed arrays.
                mFieldValues = (ArrayList<AppValueField>) data.getSerializableExtra("intentAppFilterKey");
                Object[] presets = (Object[]) data.getSerializableExtra("intentAppFilterPresetKey");
                mPresetFields = new AppValueField[presets.length];
                for (int i = 0; i < presets.length; i++) {
                    mPresetFields[i] = (AppValueField) presets[i];
                }
                Object[] isSetFields = (Object[]) data.getSerializableExtra("intentAppFilterIsSetKey");
                mIsSetFields = new AppValueIsSetField[isSetFields.length];
                for (int i = 0; i < isSetFields.length; i++) {
                    mIsSetFields[i] = (AppValueIsSetField) isSetFields[i];
                }
                // Every non-null screening item and selected item from the three sources is
                // appended to one And clause; null preset or is-set entries are skipped. Example:
                // two field values with one screening item each plus one preset with a selected
                // item give an And of three conditions.
                Filter.And and = new Filter.And();
                if (mFieldValues != null) {
                    for (int i = 0; i < mFieldValues.size(); i++) {
                        Filter.FilterItem item = mFieldValues.get(i).getScreeningPushData();
                        if (item != null) {
                            and.addAnd(item);
                        }
                        Filter.FilterItem selectedPushData = mFieldValues.get(i).getSelectedPushData();
                        if (selectedPushData != null) {
                            and.addAnd(selectedPushData);
                        }
                    }
                    for (int i = 0; i < mPresetFields.length; i++) {
                        if (mPresetFields[i] != null) {
                            Filter.FilterItem item = mPresetFields[i].getScreeningPushData();
                            if (item != null) {
                                and.addAnd(item);
                            }
                            Filter.FilterItem selectedPushData = mPresetFields[i].getSelectedPushData();
                            if (selectedPushData != null) {
                                and.addAnd(selectedPushData);
                            }
                        }
                    }
                    for (int i = 0; i < mIsSetFields.length; i++) {
                        if (mIsSetFields[i] != null) {
                            Filter.FilterItem item = mIsSetFields[i].getScreeningPushData();
                            if (item != null) {
                                and.addAnd(item);
                            }
                            Filter.FilterItem selectedPushData = mIsSetFields[i].getSelectedPushData();
                            if (selectedPushData != null) {
                                and.addAnd(selectedPushData);
                            }
                        }
                    }
                    mFilterPush.setWhere(and);
                    // An empty clause means no filter: the selection goes back to "all" and
                    // requests switch to VIEW. A non-empty clause keeps FILTER mode and, unless
                    // already shown, inserts and selects the synthetic filter entry for table
                    // types below 2.
                    if (and.getAnd().isEmpty()) {
                        //空数组
                        filterType = ItemListViewFilterFragment.FilterType.NORMAL;
                        mViewId = 0;
                        if (mTypeCode < 2) {
                            HBView selectedHBViewData = null;
                            if (allfilterViews != null) {
                                for (HBView allfilterView : allfilterViews) {
                                    if (mViewId == allfilterView.getViewId()) {
                                        selectedHBViewData = allfilterView;
                                        break;

                                    }
                                }
                            }
                            itemListViewFilterFragment.setData(allfilterViews, selectedHBViewData);
                            itemListViewFilterFragment.resetToDefaultCheckItem();
                        } else {
                            itemListViewFilterFragment.updateFilterView(false);
                        }
                        mRequestViewType = RequestViewType.VIEW;
                    } else {
                        if (mViewId != COUSTOM_FILTER_ID) {
                            if (mTypeCode < 2) {
                                final HBView filterHBView = new HBView(COUSTOM_FILTER_ID, "筛选结果");
                                filterHBView.setViewId(COUSTOM_FILTER_ID);
                                allfilterViews.add(0, filterHBView);
                                mViewId = COUSTOM_FILTER_ID;
                                HBView selectedHBViewData = null;
                                if (allfilterViews != null) {
                                    for (HBView allfilterView : allfilterViews) {
                                        if (mViewId == allfilterView.getViewId()) {
                                            selectedHBViewData = allfilterView;
                                            break;
                                        }
                                    }
                                }
                                itemListViewFilterFragment.setData(allfilterViews, selectedHBViewData);
                                itemListViewFilterFragment.setPrompt(allfilterViews.get(1));
                            }
                            itemListViewFilterFragment.updateFilterView(true);

                        }
                    }
                    // The refresh ends in requestByViewType, so in FILTER mode the new where
                    // clause is sent through getFilteredItems.
                    onRefresh();
                }
                return;
            }
            // A view created in the filter screen is selected by the common code after the switch,
            // and the flag makes the filter bar update for it.
            case ItemListFilterActivity.RESULT_VIEW_CREATE_CODE:
                isFromCreateView = true;
                break;
            //排序结果
            case ItemListSortActivity.RESULT_ORDER_CODE: {

                // Code 201 stops setItemData from changing the filter count, since a sort does not
                // change it.
                mCurrentOperateCode = 201;

                Filter filter = (Filter) data.getSerializableExtra("intentKeyFilter");

                mFilterPush.setOrder_by(filter.getOrder_by());

                onRefresh();

                if (filter.getOrder_by() != null && !filter.getOrder_by().isEmpty()) {
                    itemListViewFilterFragment.updateOrderView(true);

                    ArrayList<Filter.FilterSort> order = filter.getOrder_by();

                    if (order != null && !order.isEmpty()) {

                        // The order icon follows the first sort entry: a value containing "asc"
                        // shows ascending, one containing "desc" descending, anything else leaves
                        // the icon.
                        String sort = order.get(0).getSort();
                        if (sort.contains("asc")) {
                            itemListViewFilterFragment.updateOrderIcon(OrderField.Order.ASC);
                        } else if (sort.contains("desc")) {
                            itemListViewFilterFragment.updateOrderIcon(OrderField.Order.DESC);
                        }

                    }
                }
                return;
            }
            default:
                return;
        }

        // Common path for view selection and view creation: the ad hoc filter is dropped, the
        // returned view id is selected and the view list is reloaded. A missing view id comes back
        // as -1 and throws.
        mFieldValues = null;
        mFilterPush.setWhere(null);
        int viewId = data.getIntExtra("intentViewIdKey", -1);
        if (viewId == -1) {
            throw new NullPointerException("viewId is miss");
        }
        updateSelectedView(viewId);
        requestViewData(REQUEST_TYPE_INIT);
    }


    /**
     * 视图刷新
     *
     * @param viewId
     */
    private void updateSelectedView(int viewId) {
        // Switching to a saved view always uses VIEW requests, even if an ad hoc filter was
        // active.
        mViewId = viewId;
        mRequestViewType = RequestViewType.VIEW;
        onRefresh();
    }


    @Override
    public void onRefresh() {
        super.onRefresh();

        // In list mode the page, delete count and offset are reset and mIsRefresh is set before
        // the table is reloaded, which chains to the item request.
        if (currentPageMode == MODE_ITEM_LIST) {

            if (mDeliverTable != null) {
                EventLogAgent.insertEventLog("v4_item_list_refresh", String.valueOf(mDeliverTable.getSpaceId()), String.valueOf(mTableId));
            }
            mStateHolder.mItemPage.initPage();
            mDeleteCount = 0;
            mOffset = 0;
            mIsRefresh = true;
            getTable();
        } else if (currentPageMode == MODE_APP_LIST) {
            // In app mode nothing reloads the list, so the spinner is stopped after 300 ms; the
            // current page receives the RELOAD action and the app list is fetched again.
            mSwipLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipLayout.setRefreshing(false);
                }
            }, 300);
            CallbackHandler.getInstance().hook(mAppWebViewCachedMap.get(mCurrentApp)).bridgeEmit(BridgeCallbackAction.RELOAD.action);
            refreshApps();
        }
    }

    private void refreshApps() {
        // Only the network result is used; it updates both mDeliverTable and AppConstants.sTable
        // before the tab bar is rebuilt.
        Bratelin.tableHelper.getRealTable(mTableId, false, mTypeCode, new DataLoaderCallback<Table>() {
            @Override
            public void onLoadCacheFinished(Table table) {
            }

            @Override
            public void onLoadDataFinished(Table table) {
                AppConstants.sTable = mDeliverTable = table;
                getApps(table);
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

    private void requestByViewType(RequestViewType mRequestViewType, int requestInit) {
        // The parameter has the same name as the field; callers pass the field's current value.
        if (mRequestViewType == RequestViewType.FILTER) {
            getFilteredItems(requestInit);
        } else {
            getItemsData(requestInit);
        }
    }


    public static void startForOpenTable(Context context, int tableId) {
        // Uses application id 0, so opening the table this way still carries the app-opening
        // action.
        startForOpenApp(context, tableId, 0);
    }

    public static void startForOpenApp(Context context, int tableId, int applicationId) {
        // A tableId of 0 opens nothing.
        if (tableId != 0) {
            Intent intent = new Intent(context, ItemListActivity.class);
            intent.setAction(ItemListActivity.ACTION_OPEN_APP);
            intent.putExtra(ItemListActivity.PARAM_KEY_TABLE_ID, tableId);
            intent.putExtra(ItemListActivity.PARAM_KEY_APPLICATION_ID, applicationId);
            context.startActivity(intent);
        }
    }

    public static void startForFilter(Context context, int tableId, Filter filter) {
        if (tableId != 0) {
            Intent intent = new Intent(context, ItemListActivity.class);
            intent.setAction(ItemListActivity.ACTION_OPEN_TABLE_BY_FILTER);
            intent.putExtra(ItemListActivity.PARAM_KEY_TABLE_ID, tableId);
            intent.putExtra(PARAM_KEY_FILTER, filter);
            context.startActivity(intent);

        }
    }

    public static void startForBITable(Context context, int tableId, Filter filter) {
        Intent intent = new Intent(context, ItemListActivity.class);
        intent.putExtra(ItemListActivity.PARAM_KEY_TABLE_ID, tableId);
        // The type is put as an int, not the string "sync", so initIntentData computes code 3 for
        // this table.
        intent.putExtra(PARAM_KEY_TABLE_TYPE, 2);
        intent.putExtra(PARAM_KEY_FROM_DATA_WAREHOUSE, true);
        if (filter != null) {
            intent.setAction(ItemListActivity.ACTION_OPEN_TABLE_BY_FILTER);
            intent.putExtra(PARAM_KEY_FILTER, filter);
        }
        context.startActivity(intent);

    }

    public static void startByViewId(Context context, int tableId, int viewId) {
        if (tableId != 0) {
            Intent intent = new Intent(context, ItemListActivity.class);
            intent.setAction(ItemListActivity.ACTION_OPEN_TABLE_BY_VIEWID);
            intent.putExtra(ItemListActivity.PARAM_KEY_TABLE_ID, tableId);
            intent.putExtra(ItemListActivity.PARAM_KEY_DEFAULT_VIEWID, viewId);
            context.startActivity(intent);
        }
    }

    private void requestViewData(int requestType) {


        // Only normal and sync tables have saved views; BI tables keep no view list.
        if (mTypeCode < 2) {
            //表格类型：普通表格和同步表格
            Bratelin.viewHelper.getViewsByAppId2(mTableId, mViewCallback, mViewError, requestType);
        }


    }


    private void getItemsDataByViewId(int requestType) {
        if (requestType == REQUEST_TYPE_INIT) {
            mNextPageLock = true;
        }
        // Example: page 2 with 3 rows deleted gives (2 - 1) * 20 - 3 = 17, so the next page starts
        // right after the rows still on the server.
        mOffset = (mStateHolder.mItemPage.getPageNo() - 1) * PAGE_SIZE - mDeleteCount;
        mFilterPush.setOffset(mOffset);
        mFilterPush.setLimit(PAGE_SIZE);
        /**
         * 这种情况 比较特殊，所以单处理.
         */
        if (mTypeCode > 1) {
            mFilterPush.toBiFilter();
        }

        // The synthetic filter entry is sent as view 0, so the server applies only the where
        // clause in mFilterPush.
        if (mViewId == COUSTOM_FILTER_ID) {
            Bratelin.itemHelper.getItemsByVIewId2(mTableId, 0, mFilterPush, mTypeCode, mItemCallback, mItemError, requestType, mRequestViewType);
        } else {
            Bratelin.itemHelper.getItemsByVIewId2(mTableId, mViewId, mFilterPush, mTypeCode, mItemCallback, mItemError, requestType, mRequestViewType);
        }
    }

    private void getFilteredItems(int requestType) {
        LogUtil.d(TAG, "getFilteredItems: requestType = " + requestType);

        // Unlike the view-id path, this offset ignores mDeleteCount, and the limit keeps whatever
        // value mFilterPush already holds; requestType is not forwarded to getFilterItems.
        if (REQUEST_TYPE_INIT == requestType) {
            mStateHolder.mItemPage.initPage();
        }
        mOffset = (mStateHolder.mItemPage.getPageNo() - 1) * PAGE_SIZE;
        mFilterPush.setOffset(mOffset);
        /**
         * 这种情况 比较特殊，所以单处理.
         */
        if (mTypeCode > 1) {
            mFilterPush.toBiFilter();
        }

        Bratelin.itemHelper.getFilterItems(mTableId, mFilterPush, mTypeCode, mItemCallback, mItemError);
    }

    private void getItemsData(int requestType) {
        LogUtil.d(TAG, "getItemsData: isFirstPage =" + requestType);
        // Any type other than REQUEST_TYPE_INIT is treated as REQUEST_TYPE_NEXT, so only the
        // initial load sets the paging lock.
        if (REQUEST_TYPE_INIT == requestType) {
            getItemsDataByViewId(REQUEST_TYPE_INIT);
        } else {

            getItemsDataByViewId(REQUEST_TYPE_NEXT);
        }
    }

    private void setItemData(ItemResult viewItem) {


        // The filtered count decides emptiness: 0 with no total recorded yet shows the empty view
        // and a zero count.
        int totalNumber = viewItem.getFiltered();
        if (totalNumber <= 0 && mStateHolder.mItemPage.getItemTotal() == 0) {
            setEmptyView();
            itemListViewFilterFragment.setFilterResultNumber(viewItem.getFiltered(), filterType);
        } else {
            PageHelper<Item> pageHelper = mStateHolder.mItemPage;
            pageHelper.setResult(new ArrayList<>(viewItem.getItems()));
            // A short page means the end was reached, so the more state is set from the rows held;
            // a full page of 20 uses the filtered total. Example: filtered 45 with 20 rows
            // returned sets the more state to 45.
            if (viewItem.getItems().size() < 20) {
                pageHelper.setMoreState(pageHelper.getResult().size());
            } else {
                pageHelper.setMoreState(totalNumber);
            }
            pageHelper.commit();
            putResultsInAdapter();
            showOrHideFilterView(true);
            // The count label is updated only for loads that are not sorts, and the operate code
            // is cleared for the next request.
            if (mCurrentOperateCode == 110 || mCurrentOperateCode == 0) {
                itemListViewFilterFragment.setFilterResultNumber(viewItem.getFiltered(), filterType);
            }
            mCurrentOperateCode = 0;

        }

    }

    private void showOrHideMenuItemsVisibility(boolean b) {
        // Hidden as INVISIBLE rather than GONE, and shown only with the item_create right.
        mFabAdd.setVisibility(b && mHasRightItemCreate ? View.VISIBLE : View.INVISIBLE);
    }

    private void putResultsInAdapter() {
        LogUtil.d(TAG, "putResultsInAdapter: ");
        PageHelper<Item> pageHelper = mStateHolder.mItemPage;
        if (pageHelper.getResult().size() == 0) {
            setEmptyView();
        } else {
            // The menu is rebuilt because search visibility depends on the adapter having rows.
            invalidateOptionsMenu();
            mItemAdapter.setValue(pageHelper.getResult());
            mItemAdapter.setMoreState(pageHelper.isMoreState());
            setHidenEmptyView();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Clicks are ignored during a refresh; in bulk mode they toggle the row's selection,
        // otherwise they open the item.
        if (!mIsRefresh) {
            Item item = null;
            Object object = adapterView.getItemAtPosition(position);
            if (object instanceof Item) {
                if (mIsInBulkDeleteStatus) {
                    item = (Item) object;
                    mItemAdapter.setItem(item.getItemId());
                } else {
                    item = (Item) object;
                    int itemId = item.getItemId();
                    toNew(itemId);


                }
            }
        }
    }

    private FloatingActionButton mFabAdd;

    private void toNew(int itemId) {
        if (mDeliverTable != null) {
            EventLogAgent.insertEventLog("v4_item_view", String.valueOf(mDeliverTable.getSpaceId()), String.valueOf(mTableId));
        } else {
            EventLogAgent.insertEventLog("v4_item_view", "", String.valueOf(mTableId));
        }

        // Opened with REQUEST_CODE_VIEW, so a deletion or change in the detail screen refreshes
        // the list.
        Intent intent = new Intent(ItemListActivity.this, ItemActivity.class);
        intent.putExtra("EXTRA_APP_ID", mTableId);
        intent.putExtra("EXTRA_ITEM_VIEW_TYPE", true);
        intent.putExtra("EXTRA_ITEM_ID", itemId);
        intent.putExtra("EXTRA_TABLE_TYPE_CODE", mTypeCode);
        startActivityForResult(intent, REQUEST_CODE_VIEW);
    }


    @Override
    protected void onDestroy() {
        // Unregisters share callbacks and every web view from JSMessageHandler, and clears the
        // init data stored for the pages.
        WeiXinShareUtils.unRegister(this);
        for (ExWebView exWebView : mAppWebViewCachedMap.values()) {
            JSMessageHandler.getInstance().remove(this, exWebView);
        }
        BridgeDataBox.clear();
        super.onDestroy();
    }

    @Override
    public void onActionReceived(ExWebView exWebView, BridgeAction action, JSONObject param) {
        LogUtil.d(TAG, "onActionReceived: action=" + action);
        try {
            // A BROADCAST is sent back to the web view that raised it, wrapped as an action/params
            // object; OPEN_SHARE stores the page's parameters and opens sharing. Other actions are
            // ignored.
            switch (action) {
                case BROADCAST:
                    JSONObject broadCastJson = new JSONObject();
                    broadCastJson.put("action", "broadcast");
                    broadCastJson.put("params", param);
                    CallbackHandler.getInstance().hook(exWebView).bridgeEmit(broadCastJson.toString());
                    break;
                case OPEN_SHARE: {
                    this.mSharedData = param;
                    openShareBoard();
                }
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void openShareBoard() {
        // A nonempty "via" value shares straight to that target without the dialog; a missing or
        // unreadable value falls back to the dialog, which is created once and reused.
        if (mSharedData != null && mSharedData.has("via")) {
            try {
                String via = mSharedData.getString("via");
                if (!TextUtils.isEmpty(via)) {
                    SharedDialog shareApp = new SharedDialog(this);
                    shareByWebView(shareApp.getShareAppByVia(via));
                    return;
                }
            } catch (JSONException e) {
            }
        }
        if (mWebViewSharedDialog == null) {
            mWebViewSharedDialog = new SharedDialog(this);
            mWebViewSharedDialog.setOnItemClickListener(mWebViewSharedAppClickListener);
        }
        mWebViewSharedDialog.show();
    }

    private SharedDialog.SharedAppClickListener mWebViewSharedAppClickListener = new SharedDialog.SharedAppClickListener() {
        @Override
        public void onSharedAppClick(AdapterView<?> adapterView, View view, int i, SharedDialog.SharedApp app) {
            mWebViewSharedDialog.dismiss();
            shareByWebView(app);
        }
    };

    private SharedDialog mSharedDialog;

    private void shareByWebView(SharedDialog.SharedApp app) {
        User mUser = ContactsManager2.getInstance().getUser();
        String userName = "";
        if (mUser != null) {
            userName = mUser.getName();
        }
        String url = null;
        String titleData = null;
        String description = null;
        String imageUrl = null;
        try {
            // url, title and content must exist or a parse-error toast aborts the share; image is
            // optional. The user name is read only for logging.
            url = mSharedData.getString("url");
            titleData = mSharedData.getString("title");
            description = mSharedData.getString("content");
            if (mSharedData.has("image")) {
                imageUrl = mSharedData.getString("image");
            }
            if (titleData == null) {
                titleData = "";
            }
        } catch (JSONException e) {
            ToastUtil.showToast(this, getString(R.string.error_gson_parse), Toast.LENGTH_LONG);
            return;
        }
        LogUtil.d(TAG, "username = " + userName + ", title = " + titleData);
        SharedHelper shareManager = new SharedHelper(this, mWebViewShareActionListener);
        shareManager.shareItem(titleData, description, url, imageUrl, app);
    }

    @Override
    public void onBroadCastReceived(JSONObject param) {
        try {
            JSONObject broadCastJson = new JSONObject();
            broadCastJson.put("action", "broadcast");
            broadCastJson.put("params", param);
            // Broadcasts from elsewhere go to the currently selected web view rather than a
            // specific sender.
            CallbackHandler.getInstance().hook(mCurrentExWebView).bridgeEmit(broadCastJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // All touches are dropped while the refresh runs, together with the swipe layout's touch
        // listener.
        if (mSwipLayout != null && mSwipLayout.isRefreshing()) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }


    @Override
    public void onWebViewInitDone(final ExWebView exWebView, final String callbackString, JSONObject param) {
        LogUtil.d(TAG, "onWebViewInitDone: callback = " + callbackString);
        // Answers the page's init request with the current app's ticket and table data. App id 0
        // is used when no app is selected. A missing or out-of-date ticket is fetched first; if
        // that fails the page gets error "404".
        final CallbackResult callback = new CallbackResult();
        int app_id = 0;
        if (mCurrentApp != null) {
            app_id = mCurrentApp.getApp_id();
        }
        LogUtil.d(TAG, "onWebViewInitDone: app_id =" + app_id);
        final Ticket ticket = TicketManager.get(app_id);
        callback.callback = callbackString;
        if (ticket == null || TicketManager.isTicketOutOfDate(ticket)) {
            Bratelin.ticketHelper.getTicket(app_id, new DataLoaderCallback<Ticket>() {
                @Override
                public void onLoadCacheFinished(Ticket object) {
                }
                @Override
                public void onLoadDataFinished(Ticket ticket) {
                    LogUtil.d(TAG, "Get ticket from server");
                    ticket.app_id = mCurrentApp.getApp_id();
                    ticket.expires = String.valueOf(System.currentTimeMillis());
                    TicketManager.put(mCurrentApp.getApp_id(), ticket);
                    callbackData(exWebView, callback, ticket);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    show(e.getMessage());
                    callback.error = "404";
                    CallbackHandler.getInstance().hook(exWebView).bridgeCallBack(JsonParser.toJson(callback));
                }
            });
        } else {
            LogUtil.d(TAG, "Get ticket from cache");
            callback.error = "";
            callbackData(exWebView, callback, ticket);
        }
    }

    private void callbackData(ExWebView exWebView, CallbackResult callback, Ticket ticket) {
        // The local variable is the same object as mDeliverTable, so permissions, table share,
        // layout fields and share are cleared on the activity's table itself until the next table
        // load.
        final Table table = mDeliverTable;
        table.setAppId(mDeliverTable.getTableId());
        table.setPermissions(null);
        table.setTableShare(null);
        table.setLayoutFields(null);
        table.setShare(null);
        InitCallBack initCallBack = new InitCallBack(table, ticket.getTicket(), ContactsManager2.getInstance().getUser(), HBUtils.getVersionName(ItemListActivity.this), ticket.app_id);
        callback.result = initCallBack;
        callback.error = "";
        // The init data is also stored in BridgeDataBox under "KEY_INIT_DATA", and the app is
        // marked initialized so later tab switches do not reload it.
        BridgeDataBox.put("KEY_INIT_DATA", new BridgeData(initCallBack,table.getSpaceId(),mCurrentApp.getApp_id(),initCallBack.user.getUserId()));
        CallbackHandler.getInstance().hook(exWebView).bridgeCallBack(JsonParser.toJson(callback));
        LogUtil.d(TAG, "callbackData: callback = " + callback);
        appCachedList.add(mCurrentApp.getApp_id());
    }

    /**
     * Holds the list's PageHelper, created with PAGE_SIZE so its page numbers match the offsets
     * computed for requests.
     */
    static class StateHolder {
        PageHelper<Item> mItemPage = new PageHelper<Item>(PAGE_SIZE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded to JSMessageHandler for this observer.
        JSMessageHandler.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JSMessageHandler.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        // Guide pops are dismissed when the screen stops so they are not left attached to a hidden
        // window.
        if (mFilterPop != null) {
            mFilterPop.dismiss();
        }
        if (mPermissionSettingsPop != null) {
            mPermissionSettingsPop.dismiss();
        }
        super.onStop();
    }

}
