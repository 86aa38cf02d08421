/*
 * Shows one table's items as a paged list, with saved filter views, an unsaved custom filter,
 * sorting, counts, bulk delete and a share header, inside a tab whose parent is SpaceFragment4.
 * onActivityCreated builds the adapter and the filter child fragment, then loadData restores a
 * stored sort and fetches the table. refreshData and updateData then load the layout, rights,
 * admin flag, apps, the first page of items and the view list. Pages accumulate in the PageHelper
 * held by StateHolder before reaching the adapter, and every request reuses the shared mFilterPush
 * for offset, limit, order and where clause. Results from the edit, filter, sort and manage
 * screens update mViewId, mRequestViewType or mFilterPush and then call onRefresh, which resets
 * paging and reloads.
 */
package com.bratelin.dashboard.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.ItemListAdapter;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderWithTypeCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.AppConstants;
import com.bratelin.core.adapter.MoreBaseAdapter;
import com.bratelin.core.helper.PageHelper;
import com.bratelin.dashboard.base.BaseDashboardTabFragment;
import com.bratelin.enums.RequestViewType;
import com.bratelin.fragments.ItemListViewFilterFragment;
import com.bratelin.fragments.main.SpaceFragment4;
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
import com.bratelin.model2.ViewResult;
import com.bratelin.model2.post.Filter;
import com.bratelin.model2.post.ViewPublish;
import com.bratelin.model3.App;
import com.bratelin.tools.AppDataCache;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemEditActivity;
import com.bratelin.ui.activity.ItemListCountActivity;
import com.bratelin.ui.activity.ItemListFilterActivity;
import com.bratelin.ui.activity.ItemListSortActivity;
import com.bratelin.ui.activity.ManageTableActivity;
import com.bratelin.ui.activity.SearchActivity;
import com.bratelin.ui.activity.TableShareListSettingActivity;
import com.bratelin.view.HBToast;
import com.bratelin.view.MaterialDialog;
import com.jalsalio.sdk.JsonParser;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A fragment representing a list of Items.
 * <p/>
 */
public class ItemListFragment extends BaseDashboardTabFragment implements AdapterView.OnItemClickListener, SpaceFragment4.OnItemListFragmentBulkEditListener {
    /**
     * Used both as the PageHelper page size and as the limit of each view-id request, so one
     * request fills one page.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Marks a first-page load. Only this code sets mNextPageLock on the way out, and only a result
     * carrying it clears the lock and the refresh spinner.
     */
    private static final int REQUEST_TYPE_INIT = 100;
    /**
     * Any request code other than REQUEST_TYPE_INIT is routed as this one by getItemsData.
     */
    private static final int REQUEST_TYPE_NEXT = 102;
    /**
     * Used as the startActivityForResult request code for both the sort screen and the count
     * screen.
     */
    private static final int REQUEST_TYPE_ORDER = 105;
    /**
     * Pseudo view id of the unsaved custom-filter entry, which is inserted at index 0 of
     * allfilterViews while a custom filter is active.
     */
    private static final int COUSTOM_FILTER_ID = -10;
    //是否是云表格   0   1
    private int mTypeCode;
    /**
     * Set by refreshData when mTypeCode is above 0. While true, setFabAndMenuByAppRight hides the
     * add button and skips reading the rights, so the mHasRight flags keep their default false.
     */
    private boolean isSyncTable = false;
    /**
     * Preset filter fields returned by the filter screen, sent back to it the next time it opens
     * so it can prefill them.
     */
    private AppValueField[] mPresetFields;
    /**
     * The filter screen's is-set fields, kept and sent back the same way as mPresetFields.
     */
    private AppValueIsSetField[] mIsSetFields;
    /**
     * Entries of the view dropdown, built by initViewFilterMenu. Index 0 holds a header with id
     * -100, or the custom entry while a custom filter is active. Next come the all entry, the
     * public views and, when any exist, a header with id -101 followed by the private views.
     */
    private List<HBView> allfilterViews = new ArrayList<>();
    /**
     * Selected view, sent with every view-id item request. 0 means the all entry and
     * COUSTOM_FILTER_ID means the unsaved custom filter.
     */
    private int mViewId;

    /**
     * Nothing else in the fragment assigns tableId, so this has to run before onActivityCreated,
     * which starts the first load and passes tableId to the filter fragment.
     */
    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    private int tableId;
    /**
     * Set by onRefresh, and cleared when items arrive or when the table, layout or item request
     * fails. The item callback also reads it to keep cached rows from replacing a refresh.
     */
    private boolean mIsRefresh;
    private String mTableName;


    private ListView mListView;
    private String mType;
    private TextView tvAppExternalService;
    public boolean isWeixinOn;
    /**
     * Updated only by isTableShareServiceOn, and only when the table's share model is present.
     */
    private boolean isBoardServiceOn;//移动看板是否开启
    private boolean isFormServiceOn;//移动表单是否开启

    private ItemListAdapter mItemAdapter;

    /**
     * Subtracted from the computed offset in getItemsDataByViewId. onRefresh resets it to 0.
     */
    private int mDeleteCount;
    /**
     * Offset of the most recent item request. The item callbacks test it against 0 to tell a first
     * page from a following one.
     */
    private int mOffset;
    /**
     * True while a first page is in flight. The scroll listener will not ask for the next page
     * while it is set.
     */
    private boolean mNextPageLock;


    /**
     * Toggled only by inBulkDeleteStatus. Row clicks then select instead of opening, and scrolling
     * cannot enable pull-to-refresh.
     */
    private boolean mIsInBulkDeleteStatus = false;
    /**
     * Read from the table rights in setFabAndMenuByAppRight.
     */
    private boolean mBulkDeleteEditable = false;//是否有批量删除权限 --this.bulk_delete
    private boolean mIsSelectAll = false;
    /**
     * Latest table from either getTable path. Search, settings, sort, count and filter actions
     * read it, and the filter menu callbacks do nothing until it is set.
     */
    private Table mDeliverTable;
    private boolean mHasRightItemCreate;
    private boolean mHasRightItemDelete;
    private boolean mHasRightAppDelete;
    /**
     * Filled by getApps and passed to the manage screen. It stays null until that request
     * succeeds.
     */
    private List<App> mAppsList;
    private boolean mIsAdmin;//是否管理员
    /**
     * Created lazily on the first bulk-mode toolbar refresh and then reused.
     */
    private View.OnClickListener mNavigationOnClickCheckBoxListener;
    private View.OnClickListener mNavigationOnClickFinishListener;

    /**
     * Chooses how items are requested. FILTER sends mFilterPush's where clause through
     * getFilteredItems. VIEW and DEFAULT_VIEW request by mViewId.
     */
    private RequestViewType mRequestViewType = RequestViewType.VIEW;


    /**
     * Set after a view is created or restored from the table's last view. The next
     * initViewFilterMenu pass reads it to refresh the filter bar, then clears it.
     */
    private boolean isFromCreateView = false;
    /**
     * Last result code from the filter or sort screen. setItemData updates the filter result count
     * only when this is the filter code or 0, then resets it to 0.
     */
    private int currentOperateCode = 0;
    private ProgressDialog mFilterEditProgressDialog;
    private ItemListViewFilterFragment itemListViewFilterFragment;
    //如果进入筛选 置空
    private ArrayList<AppValueField> mFieldValues;
    /**
     * Kept in a field so the cancel button and createFilter's success path can close it.
     */
    private AlertDialog mSaveFilterDialog;//保存筛选弹出框状态
    private String mViewName;
    /**
     * List header inflated once by getWxHeaderView. mHeaderContainer inside it is what gets shown
     * or hidden.
     */
    private View headerView;//分享头部
    private View mHeaderContainer;

    /**
     * When the view list fails, the add button is made invisible and the filter bar is removed
     * from the layout.
     */
    private ErrorListener mViewError = new ErrorListener() {
        @Override
        public void onErrorOccured(HBException exception) {
            showOrHideMenuItemsVisibility(false);
            if (itemListViewFilterFragment != null && itemListViewFilterFragment.getView() != null) {
                itemListViewFilterFragment.getView().setVisibility(View.GONE);
            }
        }
    };
    /**
     * The cached result is ignored, so the dropdown is built only from network data. That data is
     * also stored in ViewManager.
     */
    private DataLoaderWithTypeCallback<ViewResult> mViewCallback = new DataLoaderWithTypeCallback<ViewResult>() {

        @Override
        public void onLoadCacheFinished(ViewResult object, int requestCode) {

        }

        @Override
        public void onLoadDataFinished(ViewResult object, int requestCode) {
            ViewManager.getInstance().setViewRequest(object);
            initViewFilterMenu(object);
        }
    };

    /**
     * Receives both cached and network item pages for both request codes. Both paths funnel into
     * setItemData.
     */
    private DataLoaderWithTypeCallback<ItemResult> mItemCallback = new DataLoaderWithTypeCallback<ItemResult>() {

        @Override
        public void onLoadCacheFinished(ItemResult object, int requestCode) {
            LogUtil.d(TAG, "onLoadCacheFinished: object = " + object);
            // Cached rows are used only for the first page of a non-refresh load and only when the
            // cache holds items. This keeps a stale cache from replacing rows during a refresh or
            // while paging.
            if (mOffset == 0 && !mIsRefresh) {
                if (object != null && object.getTotal() > 0) {
                    setItemData(object);
                }
            }
        }

        @Override
        public void onLoadDataFinished(ItemResult object, int requestCode) {
            LogUtil.d(TAG, "onLoadDataFinished: object = " + object);
            setItemData(object);
            // mIsRefresh stays true from onRefresh until data arrives or the load fails. While it is set,
            // onItemClick and the long-click listener ignore touches, because the rows are about
            // to be replaced.
            mIsRefresh = false;
            // Next-page results leave the lock and spinner alone, because they were never set for
            // them.
            if (REQUEST_TYPE_INIT == requestCode) {
                mNextPageLock = false;
                setRefreshing(false);
            }
        }
    };
    /**
     * Clears every loading flag so the user can retry. How the error is shown depends on whether
     * the first page or a later one failed.
     */
    private ErrorListener mItemError = new ErrorListener() {
        @Override
        public void onErrorOccured(HBException exception) {
            setRefreshing(false);
            mIsRefresh = false;
            mNextPageLock = false;
            setHidenEmptyView();
            setErrorView(R.string.message_loading_error);

            // A failed first page shows the empty view only when no rows are already on screen. A
            // failed later page keeps the rows and turns the footer into a retry control wired to
            // exItemCallback.
            if (mOffset == 0) {
                if (mItemAdapter.getListCount() <= 0) {
                    setEmptyView(exception.getMessage(), "&#xe62c");
                }
            } else {
                mItemAdapter.setMoreState(MoreBaseAdapter.MORE_STATE_EXCEPTION, exItemCallback, getResources().getString(R.string.loading_reload));
            }
        }
    };
    /**
     * Retry handler for the footer. It restores the footer state from the page helper, then
     * requests the next page through getItemsData, the view-id path, if the adapter still reports
     * more to load.
     */
    private MoreBaseAdapter.Callback exItemCallback = new MoreBaseAdapter.Callback() {

        @Override
        public void handleEx() {
            mItemAdapter.setMoreState(mStateHolder.mItemPage.isMoreState());
            if (mItemAdapter.isMoreClick()) {
                //加载下一页
                EventLogAgent.insertEventLog("v4_item_list_loadmore",
                        String.valueOf(mDeliverTable.getSpaceId()),
                        String.valueOf(tableId));

                mStateHolder.mItemPage.setNextPage(true);
                getItemsData(REQUEST_TYPE_NEXT);
            }
        }
    };

    //筛选条件向服务器发送的参数
    private ViewPublish.Permission mPermission = ViewPublish.Permission.PRIVATE;
    /**
     * Passed to the filter bar with each result count. NORMAL, VIEW and CUSTOM follow the kind of
     * selection made.
     */
    private ItemListViewFilterFragment.FilterType filterType = ItemListViewFilterFragment.FilterType.NORMAL;
    /**
     * One request object shared by all item requests, sort and filter screens, and view creation.
     * Offset, limit, order_by and where are changed in place, so a value set for one request
     * persists into later ones.
     */
    private Filter mFilterPush = new Filter();
    /**
     * Holds the page helper that accumulates loaded items across pages.
     */
    private StateHolder mStateHolder = new StateHolder();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_item_list;
    }

    //浮动按钮
    private FloatingActionButton mFabAdd;

    /**
     * Runs before onActivityCreated, so mListView and the add button exist before the adapter and
     * loads are set up.
     */
    @Override
    protected void initView(View view, LayoutInflater inflater) {
        super.initView(view, inflater);
        mFabAdd = (FloatingActionButton) view.findViewById(R.id.fab);
        mFabAdd.setOnClickListener(getFloatAddButtonClickListener());
        // The static counter gives each instance its own container id. The first instance uses
        // R.id.pop_content1 + 1 and the next + 2, and the pop_content view is renamed to that id
        // so several tabs' filter popups do not share a container.
        mContainerIndex++;
        mFilterContainerId = R.id.pop_content1 + mContainerIndex;
        view.findViewById(R.id.pop_content).setId(mFilterContainerId);

        initListView(view);
    }

    @Override
    public String getTitle() {
        return "表格";
    }

    /**
     * Opens the edit screen in create mode for this table. A RESULT_OK on ITEM_CREATE_REQUEST
     * makes onActivityResult refresh the list. IS_ADD_ITEM_SHOW is set to true first.
     */
    private View.OnClickListener getFloatAddButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogAgent.insertEventLog("v4_item_create_click");
                getSettings().IS_ADD_ITEM_SHOW.setValue(true);
                Intent intent = new Intent(getActivity(), ItemEditActivity.class);
                intent.putExtra("EXTRA_CREAT_APP", true);
                intent.putExtra("EXTRA_APP_ID", tableId);
                startActivityForResult(intent, ItemActivity.ITEM_CREATE_REQUEST);
            }
        };
    }

    /**
     * The order matters. loadData's callbacks write to mItemAdapter and
     * itemListViewFilterFragment, so both must exist before loading starts.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        addFragmentContainer();
        initAdapter();
        initItemViewFilterFragment();
        loadData();
    }

    /**
     * Static, so it counts instances across the whole process, not per parent.
     */
    private static int mContainerIndex = 0;
    /**
     * Container id computed in initView and handed to the filter fragment.
     */
    private int mFilterContainerId = 1;
    private FrameLayout mFilterContainer;

    private void addFragmentContainer() {
    }

    /**
     * The first load uses DEFAULT_VIEW and a sort restored from AppDataCache. getTable(true, ...)
     * means updateData will load both the items by view id and the view list.
     */
    private void loadData() {
        showLoadingView();
        mRequestViewType = RequestViewType.DEFAULT_VIEW;
        prepareFilterParams();
        getTable(true, false, true);
    }

    /**
     * Resets paging and the delete count, then fetches the table again. updateData then runs with
     * isOnCreate false, so mRequestViewType decides between the view path and the filter path.
     */
    @Override
    public void onRefresh() {
        setRefreshing(true);
        mStateHolder.mItemPage.initPage();
        mDeleteCount = 0;
        //默认加载第一页
        mOffset = 0;
        mIsRefresh = true;
        getTable();
    }
    /**
     * The refresh path reads only network data and never runs refreshData. mViewId, mTypeCode and
     * the sync flag are not re-read from the table here. A failure ends the refresh and shows the
     * error view.
     */
    private void getTable() {
        Bratelin.tableHelper.getRealTable(tableId, false, new DataLoaderCallback<Table>() {
            @Override
            public void onLoadCacheFinished(Table table) {
            }

            @Override
            public void onLoadDataFinished(Table table) {
                AppConstants.sTable = table;
                mDeliverTable = table;
                mItemAdapter.setTable(table);
                showOrHideFilterView(true);
                updateData(table, false);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                setRefreshing(false);
                mIsRefresh = false;
                if (exception != null) {
                    setErrorView(exception.getMessage());
                }
            }
        });
    }

    /**
     * With isOnCreate the items are always loaded by view id and the view list is fetched,
     * whatever mRequestViewType says. Otherwise requestByViewType picks the view or the filter
     * path. Items are requested only after the layout arrives, so a layout failure leaves the list
     * unloaded, ends any refresh and shows a toast, which is skipped for error code 304.
     */
    private void updateData(final Table table, final boolean isOnCreate) {
        HBDebug.v("dev", "getItemsDataByViewId updateData isOnCreate:" + isOnCreate);
        Bratelin.tableLayoutHelper.getTableLayout(tableId, mTypeCode, new NetDataLoaderCallback<TableLayout>() {

            @Override
            public void onLoadDataFinished(TableLayout tableLayout) {
                // The layout goes to the adapter before any item request, so incoming rows can be
                // rendered against it.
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
            public void onErrorOccured(HBException exception) {
                setRefreshing(false);
                mIsRefresh = false;
                if (exception.getErrorCode() != HttpURLConnection.HTTP_NOT_MODIFIED) {
                    Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        //setVisibility
        setFabAndMenuByAppRight(table);
        // These run straight away and do not wait for the layout request to finish.
        setMenuByAdmin(table);
        showOrHideFilterView(true);
        getApps(table);
    }

    /**
     * A failed admin check counts as not admin. Either way, the share header is refreshed
     * afterwards.
     */
    private void setMenuByAdmin(final Table table) {
        Bratelin.spaceHelper.isAdmin(table.getSpaceId(), new NetDataLoaderCallback<Boolean>() {
            @Override
            public void onLoadDataFinished(Boolean isAdmin) {
                mIsAdmin = isAdmin;
                refreshWxHeaderView(table);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                mIsAdmin = false;
                refreshWxHeaderView(table);
            }
        });
    }

    /**
     * Called once from initListView. The container starts hidden and only refreshWxHeaderView or
     * showOrHideWxHeader shows it. The click handler reads mDeliverTable, so it depends on a table
     * having loaded.
     */
    public View getWxHeaderView() {
        headerView = View.inflate(getActivity(), R.layout.adapter_item_list_share_header, null);
        mHeaderContainer = headerView.findViewById(R.id.header_container);
        mHeaderContainer.setVisibility(View.GONE);
        mHeaderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TableShareListSettingActivity.start(getActivity(), mDeliverTable.getTableId());
            }
        });
        return headerView;
    }

    /**
     * Confirms, then posts a share setting with open set to false. On success it shows a toast and
     * recomputes the header from the returned table.
     */
    private void closeShare() {
        MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.Type.NORMAL);
        dialog.setMessage(getString(R.string.close_share_alert));
        dialog.setTitle(getString(R.string.close_share_title));
        dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                Table.TableShareOpen shareOpen = new Table.TableShareOpen();
                shareOpen.setOpen(false);
                Table.TableSharePost tableSharePost = new Table.TableSharePost();
                tableSharePost.setTableShare(shareOpen);
                Bratelin.tableHelper.createAppShare(tableId, tableSharePost, new DataLoaderCallback<Table>() {
                    @Override
                    public void onLoadCacheFinished(Table table) {

                    }

                    @Override
                    public void onLoadDataFinished(Table table) {
                        Toast.makeText(getActivity(), getString(R.string.close_share), Toast.LENGTH_SHORT).show();
                        refreshWxHeaderView(table);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException exception) {

                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Fetches the first 20 shares (limit 20, offset 0). The header shows when any has status
     * "enable". For example, statuses [disable, enable] show it, and an empty list hides it. A
     * failed request leaves the header as it was.
     */
    private void refreshWxHeaderView(Table table) {
        Bratelin.tableHelper.requestTableShareList(table.getTableId(), 20, 0, new DataLoaderCallback<List<TableShare>>() {
            @Override
            public void onLoadCacheFinished(List<TableShare> o) {

            }

            @Override
            public void onLoadDataFinished(List<TableShare> o) {
                if (!HBUtils.isEmpty(o)) {
                    boolean isShareEnable = false;
                    for (TableShare tableShare : o) {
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
            public void onErrorOccured(HBException exception) {

            }
        });
    }
    /**
     * Updates the two share flags only for the share models that are present, so a missing model
     * keeps the flag's previous value. For example, a null board model with an open form model
     * returns true.
     */
    public boolean isTableShareServiceOn(Table table){
        boolean isServiceOpened = false;
        if (table != null) {
            Table.TableShare tableShare = table.getTableShare();
            if (tableShare != null) {
                Table.TableShare.ShareModel boardShare = tableShare.getBoard();
                Table.TableShare.ShareModel formShare = tableShare.getForm();
                if (boardShare != null) {
                    isBoardServiceOn = boardShare.isOpen();
                }
                if (formShare != null) {
                    isFormServiceOn = formShare.isOpen();
                }
                isServiceOpened = isBoardServiceOn == true || isFormServiceOn == true;
            }
        }
        return isServiceOpened;
    }

    /**
     * Stores the apps list for the settings screen. The cached result and any error are ignored.
     */
    private void getApps(Table table) {
        Bratelin.appsHelper.getApps(tableId, new DataLoaderCallback<List<App>>() {
            @Override
            public void onLoadCacheFinished(List<App> apps) {

            }

            @Override
            public void onLoadDataFinished(List<App> apps) {
                mAppsList = apps;
            }
        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException exception) {

            }
        });
    }

    /**
     * Results go to mViewCallback, which rebuilds the view dropdown.
     */
    private void requestViewData(int requestCode) {
        Bratelin.viewHelper.getViewsByAppId2(tableId, mViewCallback, mViewError, requestCode);
    }

    /**
     * Used for hiding on a view-list error. INVISIBLE keeps the button's layout space.
     */
    private void showOrHideMenuItemsVisibility(boolean isShow) {
        mFabAdd.setVisibility(isShow && mHasRightItemCreate ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The share header sits at position 0, and its object is not an Item, so header taps fall
     * through. In bulk mode a tap changes the row's selection instead of opening it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            int position, long id) {
        if (mIsRefresh) {
            return;
        }
        Object object = parent.getItemAtPosition(position);
        if (object instanceof Item) {
            if (mIsInBulkDeleteStatus) {
                Item item = (Item) object;
                mItemAdapter.setItem(item.getItemId());
            } else {
                Item item = (Item) object;
                int itemId = item.getItemId();
                toNew(itemId);
            }
        }
    }

    /**
     * Request code 12100 lets onActivityResult refresh the list when the item was deleted or
     * modified.
     */
    private void toNew(int itemId) {
        Intent intent = new Intent(getActivity(), ItemActivity.class);
        intent.putExtra("EXTRA_APP_ID", tableId);
        intent.putExtra("EXTRA_ITEM_VIEW_TYPE", true);
        intent.putExtra("EXTRA_ITEM_ID", itemId);
        intent.putExtra("EXTRA_TABLE_TYPE_CODE", mTypeCode);
        startActivityForResult(intent, 12100);
    }


    //创建筛选view
    private void initViewFilterMenu(ViewResult object) {

        // Example: public views with ids 5 and 6 plus one private view with id 9 give [header
        // -100, all, 5, 6, header -101, 9]. The private header is added only when private views
        // exist.
        if (object != null) {
            allfilterViews.clear();
            HBView commonView = new HBView(-1L, "公共筛选");
            commonView.setViewId(-100);
            allfilterViews.add(commonView);

            allfilterViews.add(new HBView(0L, "全部"));
            if (!HBUtils.isEmpty(object.getViewInPublic())) {
                allfilterViews.addAll(object.getViewInPublic());
            }
            if (!HBUtils.isEmpty(object.getViewInPrivate())) {
                HBView myView = new HBView(-1L, "我的筛选");
                myView.setViewId(-101);
                allfilterViews.add(myView);
                allfilterViews.addAll(object.getViewInPrivate());
            }
            HBView selectHBView = null;
            if (allfilterViews != null) {
                for (HBView allFilterView : allfilterViews) {
                    HBDebug.v("dev", "mViewId:" + mViewId + " allFilterView:" + allFilterView.getViewId());
                    if (mViewId == allFilterView.getViewId()) {
                        selectHBView = allFilterView;
                        break;
                    }
                }
            }
            // If the stored mViewId is not in the new list, mViewId is reset to 0 and the list is
            // searched again for that id.
            if (selectHBView == null) {
                mViewId = 0;
                if (allfilterViews != null) {
                    for (HBView allFilterView : allfilterViews) {
                        HBDebug.v("dev", "mViewId:" + mViewId + " allFilterView:" + allFilterView.getViewId());
                        if (mViewId == allFilterView.getViewId()) {
                            selectHBView = allFilterView;
                            break;
                        }
                    }
                }
            }
            itemListViewFilterFragment.setData(allfilterViews, selectHBView);
            // When mViewId is 0, the prompt is the entry at index 1, the one added second.
            // Otherwise it is the selected view, and a pending isFromCreateView refreshes the
            // filter bar once before being cleared.
            if (mViewId == 0) {
                itemListViewFilterFragment.setPrompt(allfilterViews.get(1));
                itemListViewFilterFragment.updateFilterView(false);
            } else {
                itemListViewFilterFragment.setPrompt(selectHBView);
                HBDebug.v("dev", "getItemsDataByViewId isFromCreateView:" + isFromCreateView);
                if (isFromCreateView) {
                    itemListViewFilterFragment.updateFilterView(false);
                } else if (isFromCreateView && mRequestViewType == RequestViewType.FILTER) {
                    itemListViewFilterFragment.updateFilterView(true);
                }
                isFromCreateView = false;
            }
        }
    }

    /**
     * Rights are plain string codes in table.getRights(). For example, a list holding item_create
     * and bulk_delete shows the add button and leaves item deletion off.
     */
    private void setFabAndMenuByAppRight(Table table) {
        if (isSyncTable) {//同步的为隐藏，不支持删除和创建
            mFabAdd.hide();
        } else {
            HBDebug.v("dev", "setFabAndMenuByAppRight:" + JsonParser.toJson(table.getRights()));
            mHasRightItemCreate = table.getRights().contains("item_create");
            mHasRightItemDelete = table.getRights().contains("item_delete");
            mHasRightAppDelete = table.getRights().contains("delete");
            mBulkDeleteEditable = table.getRights().contains("bulk_delete");


            if (mHasRightItemCreate) {
                mFabAdd.show();
            } else {
                mFabAdd.hide();
            }
        }

    }


    /**
     * Collapses any request code into one of the two that getItemsDataByViewId handles.
     */
    private void getItemsData(int requestType) {
        LogUtil.d(TAG, "getItemsData: isFirstPage =" + requestType);
        if (REQUEST_TYPE_INIT == requestType) {
            getItemsDataByViewId(REQUEST_TYPE_INIT);
        } else {
            getItemsDataByViewId(REQUEST_TYPE_NEXT);
        }
    }

    /**
     * Offset is (pageNo - 1) * PAGE_SIZE - mDeleteCount. For example, page 3 with 2 deletions
     * gives 2 * 20 - 2 = 38. The view type travels with the request, so the helper can tell VIEW
     * from DEFAULT_VIEW.
     */
    private void getItemsDataByViewId(final int requestCode) {
        if (requestCode == REQUEST_TYPE_INIT) {
            mNextPageLock = true;
        }
        mOffset = (mStateHolder.mItemPage.getPageNo() - 1) * PAGE_SIZE - mDeleteCount;
        mFilterPush.setOffset(mOffset);
        mFilterPush.setLimit(PAGE_SIZE);
        Bratelin.itemHelper.getItemsByVIewId2(tableId, mViewId, mFilterPush, mTypeCode, mItemCallback, mItemError, requestCode, mRequestViewType);

    }

    /**
     * The server's filtered count is used as the total. The empty view appears only when that
     * count is 0 or less and the page helper holds no items yet, which keeps a later empty page
     * from blanking a list that already has rows.
     */
    private void setItemData(ItemResult object) {
        HBDebug.v("dev", "setItemData =" + object);
        int totalNumber = object.getFiltered();
        if (totalNumber <= 0 && mStateHolder.mItemPage.getItemTotal() == 0) {
            setEmptyView();
            itemListViewFilterFragment.setFilterResultNumber(object.getFiltered(), filterType);
        } else {
            PageHelper<Item> page = mStateHolder.mItemPage;
            page.setResult(new ArrayList<>(object.getItems()));
            // A short page means no more data, so the more state gets the result size instead of
            // the total. For example, 5 items set it from page.getResult().size(), while 20 items
            // with 45 filtered set it from 45.
            if (object.getItems().size() < PAGE_SIZE){
                page.setMoreState(page.getResult().size());
            }else {
                page.setMoreState(totalNumber);
            }
            page.commit();
            putResultsInAdapter();
            showOrHideFilterView(true);
            //item刷新成功，不筛选 也不排序  只展示了 筛选数量
            if (currentOperateCode == ItemListFilterActivity.RESULT_FILTER_CODE || currentOperateCode == 0) {
                itemListViewFilterFragment.setFilterResultNumber(object.getFiltered(), filterType);
            }
            currentOperateCode = 0;
        }

    }

    /**
     * The child fragment is looked up from the layout, so the layout must contain
     * item_view_filter_fragment. The search, settings and filter-menu actions are all wired to it
     * here.
     */
    private void initItemViewFilterFragment() {
        itemListViewFilterFragment = (ItemListViewFilterFragment) getChildFragmentManager().findFragmentById(R.id.item_view_filter_fragment);
        itemListViewFilterFragment.setShowElevation(false);
        itemListViewFilterFragment.compatRefreshLayout(mSwipeRefreshLayout);
        itemListViewFilterFragment.setBackgroundColor(Color.WHITE);
        itemListViewFilterFragment.setShowInDashboard(true);
        itemListViewFilterFragment.setContainerId(mFilterContainerId);
        itemListViewFilterFragment.setTableId(tableId, mTypeCode);
        itemListViewFilterFragment.setOnItemListSearchClickListener(new ItemListViewFilterFragment.OnItemListSearchClickListener() {
            @Override
            public void onSearchViewClick() {
                // The adapter's layout is copied onto the table before it is passed on. In FILTER
                // mode search works on the current where clause, otherwise on mViewId.
                mDeliverTable.setLayout(mItemAdapter.getAppLayout());
                if (mRequestViewType == RequestViewType.FILTER) {
                    SearchActivity.startForFilter(getActivity(), mDeliverTable, false, mFilterPush, mTypeCode);
                } else {
                    SearchActivity.startForView(getContext(), mDeliverTable, true, mViewId, mTypeCode);
                }

            }

            @Override
            public void onSettingViewClick() {
                // Only the first loaded item is passed, or null when nothing is loaded. Request
                // code 109 refreshes the list on RESULT_OK or when the table is deleted.
                ArrayList<Item> itemList = mStateHolder.mItemPage.getResult();
                Intent starter = new Intent(getActivity(), ManageTableActivity.class);
                starter.putExtra("table", mDeliverTable);
                starter.putExtra("apps", (Serializable) mAppsList);
                starter.putExtra("items", itemList.size() > 0 ? (Serializable) itemList.get(0) : (Serializable) null);
                starter.putExtra("inApp", false);
                starter.putExtra("EXTRA_KEY_SHARE_TABLE_RIGHTS", mIsAdmin && mHasRightItemCreate);
                starter.putExtra("EXTRA_KEY_SHARE_BOARD_RIGHTS", mIsAdmin);
                starter.putExtra("EXTRA_KEY_TABLE_TYPE_CODE", mTypeCode);
                startActivityForResult(starter, 109);
            }
        });

        itemListViewFilterFragment.setOnItemSpinnerClickListener(new ItemListViewFilterFragment.OnItemListViewFilterClickListener() {

            //点击自定义筛选界面 
            @Override
            public void onCustomFilterViewClick() {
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

            // Picking a saved view clears any custom filter state. If the custom entry is active
            // and a different view is picked, that entry is taken off index 0 and the list
            // refreshes on the new view. Picking the custom entry again does nothing.
            @Override
            public void onCustomFilterItemViewClick(View view, HBView hbView) {
                if (mDeliverTable != null) {
                    EventLogAgent.insertEventLog("v4_filter_edit_public_submit",
                            String.valueOf(mDeliverTable.getSpaceId()),
                            String.valueOf(tableId));
                    filterType = ItemListViewFilterFragment.FilterType.VIEW;
                    mFieldValues = null;
                    itemListViewFilterFragment.updateFilterView(false);
                    if (mViewId == COUSTOM_FILTER_ID) {
                        if (hbView.getViewId() != COUSTOM_FILTER_ID) {//比较两个筛选是否一致
                            allfilterViews.remove(0);
                            mViewId = hbView.getViewId();
                            HBView checkedView = null;
                            if (allfilterViews != null) {
                                for (HBView allFilterView : allfilterViews) {
                                    if (mViewId == allFilterView.getViewId()) {
                                        checkedView = allFilterView;
                                        break;
                                    }
                                }
                            }
                            if (checkedView != null) {
                                itemListViewFilterFragment.setData(allfilterViews, checkedView);
                                mRequestViewType = RequestViewType.VIEW;
                                onRefresh();
                            }
                        }
                    } else {
                        updateSelectedView(hbView.getViewId());
                    }

                }
            }

            // The custom entry's edit button saves it as a new view. Any other entry opens the
            // filter screen in edit mode, with mViewId set first so the screen gets that id.
            @Override
            public void onEditButtonClick(View view) {
                HBView selectedHbView = (HBView) view.getTag();
                if (selectedHbView.getViewId() == COUSTOM_FILTER_ID) {//自定义
                    showSaveFilterDialog();
                } else {
                    mViewId = selectedHbView.getViewId();
                    showFilterView(selectedHbView, "ACTION_EDIT_MODE");
                }
            }

            @Override
            public void onCountViewClick() {
                showCountView();

            }
        });
    }

    /**
     * Only admins get the public/private toggle. Everyone else keeps the current mPermission,
     * which is PRIVATE by default. Names are trimmed and must be 1 to 10 characters. For example,
     * "  abc  " is saved as "abc", and an 11-character name is rejected with a toast.
     */
    private void showSaveFilterDialog() {
        AlertDialog.Builder builder = HBUtils.getDialogBuilder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.dialogs_save_view, null);
        final TextView dialogsStatusTv = (TextView) layout.findViewById(R.id.dialog_status1);
        final TextView dialogsStatusTv2 = (TextView) layout.findViewById(R.id.dialog_status2);
        dialogsStatusTv2.setTypeface(com.bratelin.base.App.getInstance().getCommnonTypeface());
        final EditText dialogEditName = (EditText) layout.findViewById(R.id.dialog_edit_name);
        View viewStatusLayout = layout.findViewById(R.id.dialog_status_layout);
        TextView cancelButton = (TextView) layout.findViewById(R.id.dialog_cancel);
        TextView saveButton = (TextView) layout.findViewById(R.id.dialog_save);
        dialogsStatusTv.setTypeface(com.bratelin.base.App.getInstance().getCommnonTypeface());
        if (mIsAdmin) {
            dialogsStatusTv.setTextColor(getResources().getColor(R.color.default_blue));
            viewStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips between PUBLIC and PRIVATE and redraws the two status icons.
                    mPermission = (mPermission == ViewPublish.Permission.PUBLIC) ? ViewPublish.Permission.PRIVATE : ViewPublish.Permission.PUBLIC;
                    setViewStatus(dialogsStatusTv, dialogsStatusTv2);
                }
            });
        } else {
            dialogsStatusTv.setTextColor(getResources().getColor(R.color.gray_666666));
            dialogsStatusTv.setText(Html.fromHtml("&#xe606"));
            dialogsStatusTv2.setTextColor(getResources().getColor(R.color.gray_666666));
            dialogsStatusTv2.setText(Html.fromHtml("&#xe61d"));
        }
        setViewStatus(dialogsStatusTv, dialogsStatusTv2);
        builder.setView(layout);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSaveFilterDialog.cancel();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // 200 ms after the dialog is shown, the main thread that owns its views focuses the name
        // field and asks for the soft keyboard.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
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
     * The where clause is attached only when one is set, so a view saved without a custom filter
     * carries no filter.
     */
    private ViewPublish initViewPublish(String name) {
        ViewPublish publish = new ViewPublish();
        publish.setName(name);
        publish.setPermission(mPermission);
        if (mFilterPush.getWhere() != null) {
            publish.setFilter(mFilterPush.getWhere());
        }
        return publish;
    }

    /**
     * On success both dialogs close and the new view is registered in ViewManager as private when
     * the server reports "private", otherwise as public. On failure only the progress dialog
     * closes, so the name dialog stays open for another try.
     */
    private void createFilter(final String viewName) {
        mFilterEditProgressDialog = new ProgressDialog(getActivity());
        mFilterEditProgressDialog.setIndeterminate(true);
        mFilterEditProgressDialog.show();
        ViewPublish publish = initViewPublish(viewName);
        Bratelin.viewHelper.createView(tableId, publish, new DataLoaderCallback<HBView>() {

            @Override
            public void onLoadDataFinished(HBView object) {
                mSaveFilterDialog.dismiss();
                mFilterEditProgressDialog.dismiss();
                if (object != null) {
                    if ("private".equals(object.getPermission())) {
                        ViewManager.getInstance().addPrivateView(object);
                    } else {
                        ViewManager.getInstance().addPublicView(object);
                    }
                    finishCeatedView(object.getViewId());
                }
            }

            @Override
            public void onLoadCacheFinished(HBView object) {
            }
        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException exception) {
                mFilterEditProgressDialog.dismiss();
                HBToast.showToast(exception.getMessage());
            }
        });
    }

    /**
     * Drops the custom filter, selects the new view and re-fetches the view list so the dropdown
     * includes it. The isFromCreateView flag makes that rebuild refresh the filter bar. A view id
     * of -1 raises a NullPointerException.
     */
    private void finishCeatedView(int viewId) {
        isFromCreateView = true;
        mFieldValues = null;
        mFilterPush.setWhere(null);
        if (viewId != -1) {
            filterType = ItemListViewFilterFragment.FilterType.VIEW;
            updateSelectedView(viewId);
            requestViewData(REQUEST_TYPE_INIT);
        } else {
            throw new NullPointerException("viewId is miss");
        }
    }

    /**
     * The two icons swap colour and text, so the highlighted one shows the current permission: the
     * first for PRIVATE, the second for PUBLIC.
     */
    private void setViewStatus(TextView statusTv1, TextView statusTv2) {
        if (mPermission == ViewPublish.Permission.PRIVATE) {
            statusTv1.setTextColor(getResources().getColor(R.color.default_blue));
            statusTv1.setText(Html.fromHtml("&#xe606"));
            statusTv2.setTextColor(getResources().getColor(R.color.gray_666666));
            statusTv2.setText(Html.fromHtml("&#xe61d"));
        } else {
            statusTv1.setTextColor(getResources().getColor(R.color.gray_666666));
            statusTv1.setText(Html.fromHtml("&#xe61d"));
            statusTv2.setTextColor(getResources().getColor(R.color.default_blue));
            statusTv2.setText(Html.fromHtml("&#xe606"));
        }

    }


    /**
     * Selecting any saved view always switches to the view-id path and starts a full refresh.
     */
    private void updateSelectedView(int viewId) {
        mViewId = viewId;
        mRequestViewType = RequestViewType.VIEW;
        onRefresh();
    }

    //顺序
    private void showOrderView() {
        // The sort screen receives mFilterPush, current order included. Its RESULT_ORDER_CODE is
        // handled by result code in onActivityResult.
        insertEventLog("v4_item_list_order_button_click",
                String.valueOf(mDeliverTable.getSpaceId()),
                String.valueOf(tableId));
        Intent intent = new Intent();
        intent.putExtra("intentAppIdKey", tableId);
        intent.putExtra("intentSpaceIdKey", mDeliverTable.getSpaceId());
        intent.putExtra("intentAppIdKey", tableId);
        intent.putExtra("intentKeyFilter", mFilterPush);
        intent.putExtra("intentAppFilterIsAdmin", mIsAdmin);
        intent.setClass(getActivity(), ItemListSortActivity.class);
        startActivityForResult(intent, REQUEST_TYPE_ORDER);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    //统计
    private void showCountView() {
        // With mViewId 0, the view sent is the entry at index 1. If the list has not been built
        // yet, nothing opens. In FILTER mode the where clause is also sent. The bundle goes both
        // nested under "bundle" and as top-level extras.
        insertEventLog("v4_item_list_count",
                String.valueOf(mDeliverTable.getSpaceId()),
                String.valueOf(tableId));
        Intent intent = new Intent();
        intent.setClass(getActivity(), ItemListCountActivity.class);
        HBView selectedView = null;
        if (mViewId == 0) {//全部为查询第一个视图
            if (allfilterViews.isEmpty()) {
                return;
            }
            selectedView = allfilterViews.get(1);
        } else {
            //在所有的筛选中查询点击的条目
            if (allfilterViews != null) {
                for (HBView hbView : allfilterViews) {
                    if (mViewId == hbView.getViewId()) {
                        selectedView = hbView;
                        break;
                    }
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("viewData", selectedView);
        bundle.putInt("appId", tableId);
        bundle.putString("appName", mTableName);
        HBDebug.v("dev", "total:" + mStateHolder.mItemPage.getItemTotal());
        bundle.putInt("totalItem", mStateHolder.mItemPage.getItemTotal());
        bundle.putInt("viewId", mViewId);
        if (mRequestViewType == RequestViewType.FILTER) {
            bundle.putSerializable("filter", mFilterPush.getWhere());
        } else {
            bundle.putInt("viewId", mViewId);
        }
        intent.putExtra("bundle", bundle);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_TYPE_ORDER);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Opens the filter screen in create or edit mode. The previous custom values, preset and
     * is-set fields go with it so it can prefill, and the current where clause is sent only in
     * FILTER mode. Its result is read by result code in onActivityResult.
     */
    private void showFilterView(HBView hbView, String action) {
        insertEventLog("v4_filter_custom_click",
                String.valueOf(mDeliverTable.getSpaceId()),
                String.valueOf(tableId));
        Intent intent = new Intent();


        HBDebug.v("dev", "edit_mode:" + action);
        if (action.equals("ACTION_EDIT_MODE")) {
            intent.setAction(action);
            intent.putExtra("INTENT_KEY_VIEW_DATA", hbView);
        } else {
            intent.setAction(action);
        }
        if (mRequestViewType == RequestViewType.FILTER) {
            intent.putExtra("filter", mFilterPush.getWhere());
        }
        intent.putExtra("intentViewIdKey", mViewId);
        intent.putExtra("intentSpaceIdKey", mDeliverTable.getSpaceId());
        intent.putExtra("intentAppIdKey", tableId);
        intent.putExtra("intentAppFilterKey", mFieldValues);
        intent.putExtra("intentAppFilterPresetKey", mPresetFields);
        intent.putExtra("intentAppFilterIsSetKey", mIsSetFields);
        intent.putExtra("intentAppFilterIsAdmin", mIsAdmin);
        intent.putExtra("intentTableTypeCode", mTypeCode);
        intent.setClass(getActivity(), ItemListFilterActivity.class);
        startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }


    /**
     * The adapter is updated only when the accumulated result is non-empty. Otherwise the empty
     * view is shown and the adapter is left as it was.
     */
    private void putResultsInAdapter() {
        PageHelper<Item> page = mStateHolder.mItemPage;
        if (page.getResult().size() == 0) {
            setEmptyView();
        } else {
            setHidenEmptyView();
            mItemAdapter.setValue(page.getResult());
            mItemAdapter.setMoreState(page.isMoreState());
        }

    }

    //是否请求全部数据/筛选的数据
    private void requestByViewType(RequestViewType requestViewType, int requestType) {
        // FILTER goes through getFilteredItems. Every other type requests by view id.
        if (requestViewType == RequestViewType.FILTER) {
            getFilteredItems(requestType);
        } else {
            getItemsData(requestType);
        }
    }

    /**
     * A first-page request resets the page helper here, because this path is not preceded by the
     * reset in onRefresh on every route. The offset does not subtract mDeleteCount, and the limit
     * is whatever mFilterPush last held.
     */
    private void getFilteredItems(int requestType) {
        LogUtil.d(TAG, "getFilteredItems: requestType = " + requestType);
        if (REQUEST_TYPE_INIT == requestType) {
            mStateHolder.mItemPage.initPage();
        }
        mOffset = (mStateHolder.mItemPage.getPageNo() - 1) * PAGE_SIZE;
        mFilterPush.setOffset(mOffset);
        Bratelin.itemHelper.getFilterItems(tableId, mFilterPush, 0, mItemCallback, mItemError);
    }


    /**
     * A saved sort is stored as JSON for this table. Its field and direction are copied into a new
     * single-entry order_by. A missing or empty string leaves the existing order untouched.
     */
    private void prepareFilterParams() {
        String filterStr = AppDataCache.getAppSort(tableId);
        if (filterStr != null && !filterStr.isEmpty()) {
            Filter.FilterSort filter = JsonParser.fromJson(filterStr, Filter.FilterSort.class);
            ArrayList<Filter.FilterSort> arrayList = new ArrayList<>();
            Filter.FilterSort filterSort = new Filter.FilterSort();
            filterSort.setField(filter.getField());
            filterSort.setSort(filter.getSort());
            arrayList.add(filterSort);
            mFilterPush.setOrder_by(arrayList);
        }
    }

    /**
     * Both the cached and the network table go through refreshData, so updateData and the requests
     * it starts can run twice for one load.
     */
    private void getTable(final boolean isOnCreate, boolean isFromCache, boolean prefCacheAppend) {
        LogUtil.d(TAG, "getTable...");
        Bratelin.tableHelper.getTable(tableId, isFromCache, prefCacheAppend, new DataLoaderCallback<Table>() {
            @Override
            public void onLoadCacheFinished(Table table) {
                refreshData(table, isOnCreate);
            }

            @Override
            public void onLoadDataFinished(Table table) {
                refreshData(table, isOnCreate);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                if (exception != null) {
                    setErrorView(exception.getMessage());
                }
            }
        });
    }

    /**
     * A "sync" table changes mTypeCode from 0 to 1 only once, and the filter fragment is pointed
     * at the new type. The last-used view is restored only when the table carries a layout, and a
     * nonzero one switches to VIEW filtering and marks the next menu rebuild to refresh the filter
     * bar.
     */
    private void refreshData(Table table, boolean isOnCreate) {
        AppConstants.sTable = table;
        mDeliverTable = table;
        // 类型为sync时将code置为1
        if (mTypeCode == 0) {
            if (mDeliverTable.getType() != null &&
                    mDeliverTable.getType().equals("sync")) {
                mTypeCode = 1;
                itemListViewFilterFragment.setTableId(mDeliverTable.getTableId(), mTypeCode);
            }
        }

        if (table.getLayout() != null) {
            mViewId = mDeliverTable.getLastViewId();
            HBDebug.v("dev", "getItemsDataByViewId changedViewId:" + mViewId);
            if (mViewId != 0) {
                filterType = ItemListViewFilterFragment.FilterType.VIEW;
                isFromCreateView = true;
            }
            mItemAdapter.setTable(table);
        }
        if (mTypeCode > 0) {
            isSyncTable = true;
            mType = table.getType();
        }
        updateData(table, isOnCreate);
    }

    /**
     * A long press toggles bulk mode. Entering preselects the pressed row, leaving passes 0.
     * Returning true consumes the press, so no click follows, even when it is ignored during a
     * refresh.
     */
    private void initAdapter() {
        mItemAdapter = new ItemListAdapter(getActivity(), 0);
        mItemAdapter.setOnSelectAllListener(getSelectAllListener());
        mListView.setAdapter(mItemAdapter);
        mListView.setOnScrollListener(mOnScrollListener);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mIsRefresh) {
                    return true;
                }
                Object object = parent.getItemAtPosition(position);
                if (object instanceof Item) {
                    if (mIsInBulkDeleteStatus) {
                        inBulkDeleteStatus(0);
                    } else {
                        Item item = (Item) object;
                        inBulkDeleteStatus(item.getItemId());
                    }
                }
                return true;
            }
        });
    }

    /**
     * The adapter reports select-all changes here, so the toolbar title and icon stay in step with
     * row checkboxes.
     */
    private ItemListAdapter.OnSelectAllListener getSelectAllListener() {
        return new ItemListAdapter.OnSelectAllListener() {
            @Override
            public void onSelectAll(boolean selectAll) {
                setIsSelectAll(selectAll);
            }
        };
    }

    /**
     * Sets the flag and redraws the parent toolbar from it.
     */
    public void setIsSelectAll(boolean selectAll) {
        mIsSelectAll = selectAll;
        refreshToolbar();
    }

    /**
     * Assumes the parent fragment is a SpaceFragment4. In bulk mode the parent toolbar shows a
     * select-all or clear-all toggle that flips mIsSelectAll, pushes it to the adapter and
     * redraws. Otherwise the toolbar is reset and the member view shown again.
     */
    private void refreshToolbar() {
        if (mIsInBulkDeleteStatus) {
            String title;
            if (mIsSelectAll) {
                title = "取消全选";
            } else {
                title = "全选";
            }
            if (mNavigationOnClickCheckBoxListener == null) {
                mNavigationOnClickCheckBoxListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIsSelectAll = !mIsSelectAll;
                        mItemAdapter.setIsSelectAll(mIsSelectAll);
                        refreshToolbar();
                    }
                };
            }
            int iconResId = mIsSelectAll ? R.drawable.ic_ab_checkbox_checked : R.drawable.ic_ab_checkbox_unchecked;
            ((SpaceFragment4) getParentFragment()).refreshToolbar(title, iconResId, mNavigationOnClickCheckBoxListener);
            ((SpaceFragment4) getParentFragment()).setSpaceMemberViewVisibility(View.GONE);
            ((SpaceFragment4) getParentFragment()).setInBulkEdit(true);
        } else {
            ((SpaceFragment4) getParentFragment()).resetToolbar();
            ((SpaceFragment4) getParentFragment()).setInBulkEdit(false);
            ((SpaceFragment4) getParentFragment()).setSpaceMemberViewVisibility(View.VISIBLE);
        }
    }

    public void setAppId(int appId) {

    }

    /**
     * inBulkDeleteStatus toggles, so this leaves bulk mode only when called while bulk mode is on.
     */
    @Override
    public void onCancelItemClick() {
        inBulkDeleteStatus(0);
    }

    /**
     * Checks the single-item delete right, not the bulk one. After confirmation, the selected ids
     * are taken from the keys of the adapter's selection map. Success leaves bulk mode and
     * refreshes. Failure shows a toast and stays in bulk mode.
     */
    @Override
    public void onDeleteItemClick() {
        if (mHasRightItemDelete) {
            MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.Type.NORMAL);
            dialog.setTitle(getString(R.string.dialog_delete_item_title));
            dialog.setMessage(getString(R.string.dialog_delete_item_message));
            dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
                @Override
                public void onClick() {
                    List<Integer> itemList = new ArrayList<Integer>();
                    Iterator<Map.Entry<Integer, Void>> iterator = mItemAdapter.getIdSelectedItemMap().entrySet().iterator();
                    while (iterator.hasNext()) {
                        itemList.add(iterator.next().getKey());
                    }
                    Bratelin.itemHelper.bulkDeleteItem(tableId, itemList, new NetDataLoaderCallback<Void>() {
                        @Override
                        public void onLoadDataFinished(Void object) {
                            inBulkDeleteStatus(0);
                            onRefresh();
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorOccured(HBException exception) {
                            ToastUtil.showToast(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
                        }
                    });
                }
            });
            dialog.show();
        } else {
            ToastUtil.showToast(getActivity(), getString(R.string.tip_message_no_delete_permission_denied), Toast.LENGTH_SHORT);
        }
    }


    /**
     * Toggles bulk mode and clears select-all. While bulk mode is on, the more footer,
     * pull-to-refresh, the add button, the filter bar and the share header are all hidden or
     * disabled. Leaving restores them, and the add button comes back only with the create right.
     */
    private void inBulkDeleteStatus(int itemId) {
        mIsInBulkDeleteStatus = !mIsInBulkDeleteStatus;
        mIsSelectAll = false;
        refreshToolbar();
        mItemAdapter.setIsInBulkDeleteStatus(mIsInBulkDeleteStatus);
        mItemAdapter.setMoreState(mIsInBulkDeleteStatus ? false : mStateHolder.mItemPage.isMoreState());
        mItemAdapter.setItem(itemId);
        if (mIsInBulkDeleteStatus) {
            disableRefresh();
            mFabAdd.hide();
        } else {
            enableRefresh();
            if (mHasRightItemCreate) {
                mFabAdd.show();
            }
        }

        showOrHideFilterView(!mIsInBulkDeleteStatus);
        showOrHideWxHeader(!mIsInBulkDeleteStatus);
    }

    /**
     * Does nothing unless isWeixinOn is set and the header has been inflated.
     */
    private void showOrHideWxHeader(boolean isToShow) {
        if (isWeixinOn && mHeaderContainer != null) {
            mHeaderContainer.setVisibility(isToShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Safe to call before the child fragment has a view. The call is skipped in that case.
     */
    private void showOrHideFilterView(boolean isToShow) {
        if (itemListViewFilterFragment != null && itemListViewFilterFragment.getView() != null) {
            itemListViewFilterFragment.getView().setVisibility(isToShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The share header is added here, before initAdapter sets the adapter. It takes list position
     * 0, which is why click handlers check for an Item.
     */
    private void initListView(View view) {
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.addHeaderView(getWxHeaderView());
        mListView.setOnItemClickListener(this);
        mSwipeRefreshLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //当显示右上角的loading时，不能接收滑动事件。
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    return true;
                }
                return false;
            }
        });

    }


    /**
     * onScroll records the position just past the last visible row. When scrolling stops there,
     * the next page is requested. For example, first 15 plus 6 visible gives 21, which matches a
     * count of 21 (header plus 20 rows) and triggers a load unless the adapter has no more or
     * mNextPageLock is set.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        private int lastVisibleItemIndex = 0;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {

                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://空闲状态
                    if (view.getChildAt(0) != null && lastVisibleItemIndex == view.getCount()) {
                        if (mItemAdapter == null) {
                            return;
                        }
                        if (mItemAdapter.isMoreClick() == false || mNextPageLock == true) {
                            return;
                        } else {
                            mStateHolder.mItemPage.setNextPage(true);
                            requestByViewType(mRequestViewType, REQUEST_TYPE_NEXT);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Bulk mode keeps pull-to-refresh disabled and skips the bottom-position tracking.
            if (mIsInBulkDeleteStatus) {
                disableRefresh();
                return;

            }
            lastVisibleItemIndex = (firstVisibleItem + visibleItemCount);

            //scrolling to the first item
            boolean enable = false;
            if (mListView != null && mListView.getChildCount() > 0) {
                boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                // Pull-to-refresh is enabled only when position 0 is visible and its top edge is
                // at least 3 dp down, that is, when the list is scrolled fully to the top.
                boolean topOfFirstItemVisible = HBUtils.pxToDip(view.getChildAt(0).getTop()) >= 3;
                enable = firstItemVisible && topOfFirstItemVisible;
            }
            if (enable) {
                enableRefresh();
            } else {
                disableRefresh();
            }

        }
    };

    /**
     * Routes first by request code (create, open item, settings), then by result code for the
     * filter and sort screens, whatever request started them. Unmatched result codes return
     * through the default branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        if (ItemActivity.ITEM_CREATE_REQUEST == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                onRefresh();
            }
        } else if (12100 == requestCode && (resultCode == ItemActivity.RESULT_DELETE || resultCode == ItemActivity.RESULT_MODIFIED)) {
            onRefresh();
        } else {
            // Settings results refresh here and then still pass through the result-code switch
            // below.
            if (109 == requestCode) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        onRefresh();
                        break;
                    case ManageTableActivity.RESULT_CODE_DELETE_TABLE:
                        onRefresh();
                        break;
                }
            }
            switch (resultCode) {
                default:
                    return;
                case ItemListFilterActivity.RESULT_VIEW_CREATE_CODE:
                    isFromCreateView = true;
                    break;
                case ItemListFilterActivity.RESULT_FILTER_CODE:

                    currentOperateCode = ItemListFilterActivity.RESULT_FILTER_CODE;
                    // Deleting the current view removes it from the dropdown, returns to the all
                    // entry and refreshes.
                    boolean isDeleted = data.getBooleanExtra("intentAppFilterDeleteView", false);
                    if (isDeleted) {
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
                        HBView defaultView = null;
                        if (allfilterViews != null) {
                            for (HBView allFilterView : allfilterViews) {
                                HBDebug.v("dev", "allFilterView:" + allFilterView.getViewId() + " " + mViewId);
                                if (mViewId == allFilterView.getViewId()) {
                                    defaultView = allFilterView;
                                    break;
                                }
                            }

                        }
                        itemListViewFilterFragment.setData(allfilterViews, defaultView);
                        itemListViewFilterFragment.resetToDefaultCheckItem();
                        onRefresh();
                    } else {

                        // A custom filter ANDs together the screening and selected conditions of
                        // every field value, preset field and is-set field that has one. The where
                        // clause is set and the list refreshed only when the field-value list is
                        // present.
                        filterType = ItemListViewFilterFragment.FilterType.CUSTOM;
                        mRequestViewType = RequestViewType.FILTER;
                        mFieldValues = (ArrayList<AppValueField>) data.getSerializableExtra("intentAppFilterKey");
                        Object[] appValueFields = (Object[]) data.getSerializableExtra("intentAppFilterPresetKey");
                        // The array extras come back as Object[], so each element is cast into a
                        // typed array.
                        mPresetFields = new AppValueField[appValueFields.length];
                        for (int i = 0; i < appValueFields.length; i++) {
                            mPresetFields[i] = (AppValueField) appValueFields[i];
                        }
                        Object[] appValueIsSetFields = (Object[]) data.getSerializableExtra("intentAppFilterIsSetKey");
                        mIsSetFields = new AppValueIsSetField[appValueIsSetFields.length];
                        for (int i = 0; i < appValueIsSetFields.length; i++) {
                            mIsSetFields[i] = (AppValueIsSetField) appValueIsSetFields[i];
                        }
                        Filter.And and = new Filter.And();
                        if (mFieldValues != null) {
                            for (int i = 0; i < mFieldValues.size(); i++) {
                                Filter.FilterItem pushData = mFieldValues.get(i).getScreeningPushData();
                                if (pushData != null) {
                                    and.addAnd(pushData);
                                }
                                Filter.FilterItem selectedPushData = mFieldValues.get(i).getSelectedPushData();
                                if (selectedPushData != null) {
                                    and.addAnd(selectedPushData);
                                }
                            }

                            for (int i = 0; i < mPresetFields.length; i++) {
                                if (mPresetFields[i] != null) {
                                    Filter.FilterItem pushData = mPresetFields[i].getScreeningPushData();
                                    if (pushData != null) {
                                        HBDebug.v("dev", "preset " + i + ": " + mPresetFields[i].getType() + " pushData:" + JsonParser.toJson(pushData));
                                        and.addAnd(pushData);
                                    }
                                    Filter.FilterItem selectedPushData = mPresetFields[i].getSelectedPushData();
                                    if (selectedPushData != null) {
                                        and.addAnd(selectedPushData);
                                    }
                                }

                            }
                            for (int i = 0; i < mIsSetFields.length; i++) {
                                if (mIsSetFields[i] != null) {
                                    Filter.FilterItem pushData = mIsSetFields[i].getScreeningPushData();
                                    if (pushData != null) {
                                        HBDebug.v("dev", "isset " + i + ": " + " pushData:" + JsonParser.toJson(pushData));
                                        and.addAnd(pushData);
                                    }
                                    Filter.FilterItem selectedPushData = mIsSetFields[i].getSelectedPushData();
                                    if (selectedPushData != null) {
                                        HBDebug.v("dev", "isseto " + i + ": " + " pushData:" + JsonParser.toJson(selectedPushData));
                                        and.addAnd(selectedPushData);
                                    }
                                }
                            }
                            mFilterPush.setWhere(and);
                            // The custom entry is inserted only the first time. Later custom
                            // filters reuse it and only refresh.
                            if (mViewId != COUSTOM_FILTER_ID) {
                                HBView customView = new HBView((long) COUSTOM_FILTER_ID, "筛选结果");
                                customView.setViewId(COUSTOM_FILTER_ID);
                                allfilterViews.add(0, customView);

                                mViewId = COUSTOM_FILTER_ID;
                                HBView checkedView = null;
                                if (allfilterViews != null) {
                                    for (HBView allFilterView : allfilterViews) {
                                        if (mViewId == allFilterView.getViewId()) {
                                            checkedView = allFilterView;
                                            break;
                                        }
                                    }

                                }
                                itemListViewFilterFragment.setData(allfilterViews, checkedView);
                                HBDebug.v("dev", "allfilterViews Size:" + allfilterViews.size());
                                itemListViewFilterFragment.setPrompt(allfilterViews.get(1));
                                itemListViewFilterFragment.updateFilterView(true);
                            }
                            onRefresh();
                        }
                    }
                    return;
                case ItemListSortActivity.RESULT_ORDER_CODE:
                    currentOperateCode = ItemListSortActivity.RESULT_ORDER_CODE;
                    // The returned order replaces mFilterPush's order_by, and the list refreshes.
                    // The order indicator is updated only for a non-empty order, using the first
                    // sort's direction string: "asc" is checked first, then "desc".
                    Filter filter = (Filter) data.getSerializableExtra("intentKeyFilter");
                    mFilterPush.setOrder_by(filter.getOrder_by());
                    onRefresh();
                    if (filter.getOrder_by() == null || filter.getOrder_by().isEmpty()) {
                        return;
                    }
                    itemListViewFilterFragment.updateOrderView(true);
                    ArrayList<Filter.FilterSort> filterSorts = filter.getOrder_by();
                    if (filterSorts != null && !filterSorts.isEmpty()) {
                        Filter.FilterSort filterSort = filterSorts.get(0);
                        String sort = filterSort.getSort();
                        if (sort.contains("asc")) {
                            itemListViewFilterFragment.updateOrderIcon(OrderField.Order.ASC);
                        } else if (sort.contains("desc")) {
                            itemListViewFilterFragment.updateOrderIcon(OrderField.Order.DESC);
                        }
                    }
                    return;
                case ItemListFilterActivity.RESULT_VIEW_SELECTED_CODE:
                    break;
            }
            // View create and view select results end here. The custom filter is cleared and the
            // returned view id is selected, then the view list is re-fetched. A missing id (-1)
            // raises a NullPointerException.
            mFieldValues = null;
            mFilterPush.setWhere(null);
            int viewId = data.getIntExtra("intentViewIdKey", -1);
            if (viewId != -1) {
                updateSelectedView(viewId);
                requestViewData(REQUEST_TYPE_INIT);
            } else {
                throw new NullPointerException("viewId is miss");
            }
        }
    }


    /**
     * Wraps the page helper that accumulates loaded items, created with PAGE_SIZE so its page
     * numbers line up with the offsets computed above.
     */
    static class StateHolder {

        PageHelper<Item> mItemPage = new PageHelper<Item>(PAGE_SIZE);

    }

}
