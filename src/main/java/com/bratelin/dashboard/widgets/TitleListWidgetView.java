/*
 * Shows a dashboard widget that lists items using the configured layout fields, with paging,
 * keyword search, quick filters and item creation. Every bind goes through updateBindWidgetData,
 * which reads mWidget's values, copies them into mOriginItemList and fills the adapter. In full
 * screen a load-more listener asks findWidgetValue for further pages of 20, either by keyword or
 * without one depending on inSearchMode. Fetched pages go through putResultInAdapter, which
 * replaces the list at offset 0, appends at any other offset, and advances mCurrentPage after a
 * full page. Filter changes and updateWidgetValue fetch new values, store them in mWidget and bind
 * again.
 */
package com.bratelin.dashboard.widgets;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.dashboard.activity.QuickFilterActivity;
import com.bratelin.dashboard.adapter.SingleLineTitleListAdapter;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.dashboard.widgets.base.IWidget;
import com.bratelin.dashboard.widgets.base.WidgetConfig;
import com.bratelin.dashboard.widgets.helper.WidgetClickEventHandler;
import com.bratelin.dashboard.widgets.helper.WidgetDataChange;
import com.bratelin.model2.Item;
import com.bratelin.model2.dashboard.WidgetValuePost;
import com.bratelin.model2.dashboard.widget.QuickFilter;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.TitleListWidgetOption;
import com.bratelin.model2.dashboard.widget.value.TitleListValue;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.jalsalio.sdk.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class TitleListWidgetView extends AbstractWidget {

    /**
     * START_PAGE - 1 is 0, the value that marks nothing loaded yet. With it, requestItems and
     * search hide the list and show the loading view.
     */
    public static final int START_PAGE = 1;
    private RecyclerView mRecyclerView;
    private SingleLineTitleListAdapter mAdapter;
    private TitleListWidgetOption mTitleListWidgetOption;
    TitleListValue mTitleListValue;

    /**
     * Count of 20-item pages loaded, with offset = mCurrentPage * 20. After a non-empty bind it is
     * 1, so the next request uses offset 20; a full page there raises it to 2, so the following
     * request uses offset 40.
     */
    private int mCurrentPage = 0;
    /**
     * Query from the last doSearchJob. search treats an empty value as a restore, and the
     * empty-result message includes it.
     */
    String keyword;

    @Override
    public int getLayoutId() {
        return R.layout.widget_title_list_layout;
    }

    @Override
    protected void onCreateWidgetView(View view) {
        initEmptyView(view);
        initRecyclerView(view);
        if (isFullScreen()) {
            // Paging is wired only in full screen, and the adapter starts with load-more switched
            // off.
            mAdapter.setOnLoadMoreListener(getLoadMoreListener());
        }
        mAdapter.setEnableLoadMore(false);
    }


    private void initRecyclerView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Created with no data. The field layout is applied on each bind through setLayout.
        mAdapter = new SingleLineTitleListAdapter(0, null);
        mAdapter.setLoadMoreView(Config.getLoadingMoreView());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(getItemClickListener());
    }

    private RecyclerView.OnItemTouchListener getItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                //add Observer
                WidgetDataChange.getInstance().addObserver(TitleListWidgetView.this);
                WidgetClickEventHandler.targetWidgetId = mWidget.getWidget_id();
                WidgetClickEventHandler.toItem(getActivity(),
                        mTitleListWidgetOption.getTable_id(),
                        ((Item) baseQuickAdapter.getItem(i)).getItemId());
            }
        };
    }

    @Override
    public IWidget updateValue(Widget widget) {
        setWidget(widget);
        // Binds without initDataByFilter, so an active user filter does not trigger a fetch here.
        updateBindWidgetData();
        return super.updateValue(widget);
    }

    @Override
    protected void onBindWidgetData() {
        LogUtil.d(TAG, "onBindWidgetData: ");
        updateBindWidgetData();
        // After the values from mWidget are shown, a fetch follows if a user filter is active.
        initDataByFilter();

    }

    private void updateBindWidgetData() {
        // Reads mTitleListWidgetOption, which setWidget must have set beforehand.
        List<Object> layout_field_ids = HBUtils.convertFieldIdFromObject(mTitleListWidgetOption.getLayout_field_ids());
        titleListValue =(TitleListValue) mWidget.getValues();
        items = titleListValue.getItems();
        // The list to restore is refreshed on every bind, as a copy of the bound items. Cancel
        // and an empty search restore this snapshot.
        mOriginItemList = new ArrayList<>(items);
        LogUtil.d(TAG, "updateBindWidgetData: items = " + items.size());

        // A non-empty bind counts as the first page. An empty bind keeps the previous page count.
        if (!HBUtils.isEmpty(items)) {
            mCurrentPage = 1;
        }
        mAdapter.setEnableLoadMore(false);
        mAdapter.setLayout(layout_field_ids);
        // Full screen always shows the list, even when it is empty, and marks paging as finished.
        // The card form shows the empty message instead of an empty list.
        if (isFullScreen()) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.setNewData(items);
            mAdapter.loadMoreEnd();
        } else {
            //以下逻辑是非全屏时
            if (HBUtils.isEmpty(items)) {
                setEmptyView(getResources().getString(R.string.widget_content_is_empty));
                mRecyclerView.setVisibility(View.GONE);
                return;
            }
                hideEmptyView();
                mRecyclerView.setVisibility(View.VISIBLE);
                mAdapter.setNewData(items);

        }

    }

    private void initDataByFilter() {
        // Only a user filter that has conditions triggers a fetch.
        if (!getFilter().filterAndIsEmpty()) {
            updateListByFilter();
        }
    }

    private BaseQuickAdapter.RequestLoadMoreListener getLoadMoreListener() {
        return new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                LogUtil.d(TAG, "onLoadMoreRequested: ");
                if (mAdapter.isLoadMoreEnable()) {
                    // Pages are 20 items long, matching the full-page check in putResultInAdapter.
                    int offset = mCurrentPage * 20;
                    if (inSearchMode()) {
                        search(offset);
                    } else {
                        requestItems(offset);
                    }
                }
            }
        };
    }

    private void requestItems(final int offset) {
        LogUtil.d(TAG, "requestItems: page = " + offset);
        // On the first page the list is made INVISIBLE, keeping its layout space, while the
        // loading view shows.
        if (mCurrentPage == 0) {
            mRecyclerView.setVisibility(View.INVISIBLE);
            showLoadingView();
        }
        Bratelin.dashboardHelper.findWidgetValue(mWidget.getDashboard_id(), mWidget.getWidget_id(), offset,
                getWidgetFilter(),
                new DataLoaderCallback<Widget>() {
                    @Override
                    public void onLoadCacheFinished(Widget object) {

                    }

                    @Override
                    public void onLoadDataFinished(Widget object) {
                        updateData(object, offset);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException e) {
                        // A failure is reported to the adapter as a failed load-more; the list and
                        // data stay as they were.
                        mAdapter.loadMoreFail();
                    }
                });
    }

    private void updateData(Widget object, int offset) {
        LogUtil.d(TAG, "updateData: object= " + JsonParser.toJson(object));
        mRecyclerView.setVisibility(View.VISIBLE);
        mAdapter.loadMoreComplete();
        // A null result is handled like an empty page: the list is hidden, the empty message names
        // the keyword, and paging ends.
        if (object != null) {
            hideEmptyView();
            TitleListValue titleListValue = (TitleListValue) object.getValues();
            List<Item> items = titleListValue.getItems();
            putResultInAdapter(offset, items);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            setEmptyView(getResources().getString(R.string.empty_search_result_with_args, keyword));
            mAdapter.loadMoreEnd();
        }
    }

    private void putResultInAdapter(int offset, List<Item> items) {
        // Works on a copy, so the adapter never holds the caller's list, such as mOriginItemList.
        ArrayList<Item> itemsLIst = new ArrayList<>(items);
        LogUtil.d(TAG, "putResultInAdapter: items = " + items.size() + " , offset = " + offset);
        if (!HBUtils.isEmpty(items)) {
            hideEmptyView();
            mRecyclerView.setVisibility(View.VISIBLE);
            // Offset 0 replaces the shown data. The snapshot is set here only if none exists, and
            // updateBindWidgetData normally creates one first.
            if (offset == 0) {
                if(mOriginItemList == null) {
                    mOriginItemList = new ArrayList<>(itemsLIst);
                }
                mAdapter.setNewData(itemsLIst);
            } else {
                mAdapter.addData(itemsLIst);
            }
            // A page shorter than 20 items is the last one. A full page moves mCurrentPage on; for
            // example, 20 items at offset 20 take it from 1 to 2.
            if (items.size() < 20) {
                mAdapter.loadMoreEnd(true);
            } else {
                mCurrentPage++;
            }
        } else {
            // An empty page hides the list, shows the keyword message and ends paging, even at an
            // offset past 0.
            mRecyclerView.setVisibility(View.GONE);
            setEmptyView(getResources().getString(R.string.empty_search_result_with_args, keyword));
            mAdapter.loadMoreEnd();
        }
    }

    /**
     * Values and items from the last bind, read by updateBindWidgetData.
     */
    private TitleListValue  titleListValue;
    private List<Item> items;
    /**
     * Items restored by cancel and by an empty search.
     */
    private List<Item> mOriginItemList;
    private Widget mOriginWidgetData = null;

    @Override
    public IWidget setWidget(Widget widget) {

        // Takes the first option and also passes its quick filter into the shared filter state.
        if (widget.getOptions() != null && widget.getOptions().size() > 0) {
            mTitleListWidgetOption = (TitleListWidgetOption) widget.getOptions().get(0);
            getFilter().setQuickFilter(mTitleListWidgetOption.getQuick_filter());
        }
        return super.setWidget(widget);
    }

    @Override
    public void onSeeAllViewClick(View v) {
        List<Filter.FilterSort> orderByList = mTitleListWidgetOption.getOrder_by();
        Filter.And and = mTitleListWidgetOption.getFilter();
        Filter filterPush = new Filter();
        // The user's sort list wins over the option's sort list, which is cast to ArrayList for
        // setOrder_by.
        if (getFilter().getOrderByList() != null) {
            filterPush.setOrder_by(getFilter().getOrderByList());
        } else if (orderByList != null) {
            filterPush.setOrder_by((ArrayList<Filter.FilterSort>) orderByList);
        }
        // A non-empty user filter replaces the option's filter rather than joining it.
        if (!getFilter().filterAndIsEmpty()) {
            filterPush.setWhere(getFilter().getFilterAnd());
        } else {
            filterPush.setWhere(and);
        }
        if (getWidgetFilter() != null) {
            WidgetValuePost.WidgetFilter widgetFilter = getWidgetFilter();
            if (widgetFilter.getFilter() != null) {
                // The widget filter's conditions are appended to an existing where clause, or
                // become the where clause when there is none.
                if (filterPush.getWhere() != null) {
                    filterPush.setWhere(filterPush.getWhere().with(widgetFilter.getFilter().getAnd()));
                } else {
                    filterPush.setWhere(widgetFilter.getFilter());
                }
            }
        }
        if (getSearchKeyword() != null) {
            String[] searchs = {getSearchKeyword()};
            Filter.Search search = new Filter.Search(searchs);
            filterPush.setSearch(search);
        }
        WidgetClickEventHandler.toTable(getActivity(), mTitleListWidgetOption.getTable_id(), filterPush);
    }

    @Override
    public void onSearchViewClick(View v) {
        super.onSearchViewClick(v);
        // Resets to 0 so the next search starts at the first page and replaces the list.
        mCurrentPage = START_PAGE - 1;
        if (isFullScreen()) {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCancelViewClick(View v) {
        super.onCancelViewClick(v);
        // The snapshot is re-shown as offset 0. If it holds 20 or more items, putResultInAdapter
        // advances mCurrentPage to 1, so load-more resumes at offset 20.
        mCurrentPage = START_PAGE - 1;
        mRecyclerView.smoothScrollToPosition(0);
        putResultInAdapter(0, mOriginItemList);
    }

    @Override
    public void doSearchJob(String query) {
        LogUtil.d(TAG, "doSearchJob: query = " + query);
        keyword = query;
        // Each new query starts at offset 0, so its results replace the current list.
        int offset = 0;
        mCurrentPage = offset;
        search(offset);
    }

    private void search(final int offset) {
        LogUtil.d(TAG, "search: keyword=" + keyword);
        // An empty keyword restores the snapshot without a request; an empty snapshot shows the
        // empty message.
        if (TextUtils.isEmpty(keyword)) {
            putResultInAdapter(0, mOriginItemList);
            return;
        }
        if (mCurrentPage == 0) {
            mRecyclerView.setVisibility(View.INVISIBLE);
            // On the first page the adapter's data is cleared before the loading view appears.
            mAdapter.getData().clear();
            showLoadingView();
        }
        Bratelin.dashboardHelper.findWidgetValue(mWidget.getDashboard_id(), mWidget.getWidget_id(), keyword, offset,
                getWidgetFilter(),
                new DataLoaderCallback<Widget>() {
                    @Override
                    public void onLoadCacheFinished(Widget object) {
                    }

                    @Override
                    public void onLoadDataFinished(Widget object) {
                        updateData(object, offset);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException e) {
                        // A failed first page undoes the hiding done above, so the previous view
                        // comes back.
                        if (offset == 0) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            hideEmptyView();
                        }
                        mAdapter.loadMoreFail();
                    }
                });
    }


    @Override
    public void onAddViewClick(View v) {
        super.onAddViewClick(v);
        // Records this widget's id before the create screen opens.
        WidgetClickEventHandler.targetWidgetId = mWidget.getWidget_id();
        WidgetClickEventHandler.createItem(getActivity(), mTitleListWidgetOption.getTable_id());
    }

    @Override
    public void onFilterViewClick(View v) {
        // Nothing happens without an option or without a quick-filter type.
        if (mTitleListWidgetOption == null)
            return;
        QuickFilter quickFilter = mTitleListWidgetOption.getQuick_filter();
        if (quickFilter.getType() == null)
            return;
        LogUtil.d(TAG, "onFilterViewClick: quickFilter=" + quickFilter);
        super.onFilterViewClick(v);
        // USER_DEFINED opens the quick-filter picker at the last selected position, and FIELD
        // opens the field filter screen with the current filter.
        switch (quickFilter.getType()){
            case USER_DEFINED:
                QuickFilterActivity.start(getActivity(), quickFilter,getFilter().getLastSelectPos());
                break;
            case FIELD:
                WidgetClickEventHandler.toFilter(getActivity(),mTitleListWidgetOption.getTable_id(),getFilter());
                break;
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        super.update(observable, o);
    }

    @Override
    public void updateListByFilter() {
        LogUtil.d(TAG, "updateListByFilter: ");
        // The filter indicator shows whether the user filter has conditions, and the list is then
        // fetched with that filter.
        if (!getFilter().filterAndIsEmpty()) {
            setFilterState(true);
        } else {
            setFilterState(false);
        }
        refreshItemByFilter(getFilter().getFilterAnd());
    }

    private void refreshItemByFilter(Filter.And and) {
        // The list stays hidden behind the loading view until the fetch succeeds or fails.
        showLoadingView();
        mRecyclerView.setVisibility(View.INVISIBLE);
        Bratelin.dashboardHelper.findWidgetValue(mWidget.getDashboard_id(), mWidget.getWidget_id(), and, new DataLoaderCallback<Widget>() {
            @Override
            public void onLoadCacheFinished(Widget object) {

            }

            @Override
            public void onLoadDataFinished(Widget object) {
                mRecyclerView.setVisibility(View.VISIBLE);
                hideEmptyView();
                if (object != null) {
                    // The fetched values replace mWidget's values, so later binds and the snapshot
                    // logic read them. On error the previous list is shown again.
                    mWidget.setValues(object.getValues());
                    updateBindWidgetData();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                mRecyclerView.setVisibility(View.VISIBLE);
                hideEmptyView();
            }
        });
    }

    @Override
    public void updateWidgetValue() {
        LogUtil.d(TAG, "updateWidgetValue: ");
        // Fetches from offset 0 with empty text arguments, the user filter, the user sort and the
        // widget filter. A result replaces mWidget's values and is bound again, and the empty view
        // is hidden either way.
        Bratelin.dashboardHelper.findWidgetValue(mWidget.getDashboard_id(), mWidget.getWidget_id(), "", "", 0,
                getFilter().getFilterAnd(), getFilter().getOrderByList(), getWidgetFilter(),
                new DataLoaderCallback<Widget>() {
                    @Override
                    public void onLoadCacheFinished(Widget object) {

                    }

                    @Override
                    public void onLoadDataFinished(Widget object) {
                        if (object != null) {
                            mWidget.setValues(object.getValues());
                            updateBindWidgetData();
                        }
                        hideEmptyView();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException e) {
                        hideEmptyView();
                    }
                });
    }

    @Override
    public Widget.Type getType() {
        return Widget.Type.TITLE_LIST;
    }

    @Override
    public WidgetConfig getWidgetConfig() {
        // The filter button needs an option, a quick filter and a quick-filter type. The search
        // and add buttons follow the option's display flags.
        return new WidgetConfig.Builder().setFooterVisible(true)
                .setFilterButtonVisible(mTitleListWidgetOption != null &&
                        mTitleListWidgetOption.getQuick_filter() != null &&
                        mTitleListWidgetOption.getQuick_filter().getType() != null
                        && mTitleListWidgetOption.getQuick_filter().getType() != null)
                .setSearchButtonVisible(mTitleListWidgetOption != null && mTitleListWidgetOption.isDisplay_search())
                .setAddButtonVisible(mTitleListWidgetOption != null && mTitleListWidgetOption.isDisplay_create())
                .build();
    }
}
