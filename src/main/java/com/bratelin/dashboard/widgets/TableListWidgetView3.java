/*
 * Shows a dashboard widget's item list as a table, with one title row followed by one row per
 * loaded item. The table data is kept flat, title cells first and then each row's cells, in
 * mAllTableValues. Category cells are stored as a "category" text whose field definition and value
 * are kept in two maps keyed by the cell's flat index. In compact mode a horizontal grid shows at
 * most five rows. In full-screen mode a two-way grid pages further rows in by offset, either
 * plainly or by search keyword. Reloads after a quick filter, a search or an observed data change
 * clear all flat state and rebuild it through initTableData.
 */
package com.bratelin.dashboard.widgets;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.dashboard.activity.QuickFilterActivity;
import com.bratelin.dashboard.adapter.tablelist.FullTableListAdapter;
import com.bratelin.dashboard.adapter.tablelist.TableListAdapter;
import com.bratelin.dashboard.adapter.tablelist.TableListItemDecoration;
import com.bratelin.dashboard.adapter.tablelist.TwoWayGridLayoutManager;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.dashboard.widgets.helper.WidgetClickEventHandler;
import com.bratelin.dashboard.widgets.helper.WidgetDataChange;
import com.bratelin.dashboard.widgets.helper.WidgetUtils;
import com.bratelin.model2.Item;
import com.bratelin.model2.dashboard.widget.QuickFilter;
import com.bratelin.model2.dashboard.widget.TableListWidget;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.TableListWidgetOption;
import com.bratelin.model2.dashboard.widget.value.TableListValue;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.HBUtils;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemListActivity;
import com.jalsalio.sdk.domain.field.Field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * Acts as the row click listener for both adapters; onRowClick maps the clicked row back to the
 * loaded item.
 */
public class TableListWidgetView3 extends AbstractWidget implements TableListAdapter.RowOnClickListener {
    /**
     * Text of the title cell over the optional running-number column.
     */
    private static final String COLUMN_INDEX = "#";

    /**
     * Only the first option entry is ever read; several getters refresh this from mWidget before
     * reading it.
     */
    private List<TableListWidgetOption> mOption;
    private TableListAdapter mAdapter;
    private FullTableListAdapter mFullAdapter;
    private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
    /**
     * Maps the flat index of a category cell to the table's field definition, which is paired with
     * the item's value field in mTableValueField.
     */
    private Map<Integer, Field> mTableField = new HashMap<>();
    private Map<Integer, Field> mTableValueField = new HashMap<>();
    /**
     * Row-major cell texts: the title row first, then each item row in load order.
     */
    private List<String> mAllTableValues = new ArrayList<>();
    /**
     * Items in the same order as their rows, so a row number indexes this list directly.
     */
    private List<Item> mLoadedItems = new ArrayList<>();
    private TableListValue mTableList;
    /**
     * Marks which columns show system fields, indexed like mColumnWidth (shifted by one when the
     * number column is shown).
     */
    private boolean[] mIsSystemFields;
    private String mKeyword;
    /**
     * mTotal is the server-side item count, mItems the number of rows loaded, and mRow the number
     * of grid rows including the title row in compact mode.
     */
    private int mTotal = 0, mRow = 0, mColumn = 0, mItems = 0;
    /**
     * Width bucket per column from 0 to 4, only ever raised by setColumnWidth and
     * setColumnWidthByCategory.
     */
    private int[] mColumnWidth;
    private int mCurrentPage = 0;
    /**
     * Position of the chosen quick filter, or -1 when no named filter is active; it is handed to
     * the filter screen.
     */
    private int mLastSelectPos = -1;

    private RecyclerView mRecyclerView;
    private TextView mEmptyTextAlert;

    public TableListWidgetView3() {
    }

    @Override
    public boolean isHeaderAvailable() {
        return true;
    }

    @Override
    public boolean isFooterAvailable() {
        return true;
    }

    @Override
    public boolean isAddButtonVisible() {
        // The options are re-read on each call because this may run before onBindWidgetData has
        // set mOption.
        mOption = mWidget.getOptions();
        return mOption.get(0).isDisplay_create();
    }

    @Override
    public boolean isSearchButtonVisible() {
        mOption = mWidget.getOptions();
        return mOption.get(0).isDisplay_search();
    }

    @Override
    public boolean isFilterButtonVisible() {
        mOption = mWidget.getOptions();
        QuickFilter quick_filter = mOption.get(0).getQuick_filter();
        // A user-defined quick filter shows the button; any other filter type hides it; with no
        // quick filter the base class decides.
        return quick_filter != null ? (quick_filter.getType() == QuickFilter.Type.USER_DEFINED) : super.isFilterButtonVisible();
    }

    @Override
    protected void onBindWidgetData() {
        // The order matters: initTableData reads the values and options assigned here, and
        // setAdapter needs mColumn, mRow and mColumnWidth from initTableData.
        mTableList = ((TableListWidget) mWidget).getValues();
        mOption = mWidget.getOptions();
        initRecyclerView();
        initTableData();
        setAdapter();
    }
    /**
     * Rebuilds the whole table from the widget's current values; the collections are cleared first
     * because the init methods only append.
     */
    private void updateWidgetData() {
        mTableList = ((TableListWidget) mWidget).getValues();
        mAllTableValues.clear();
        mLoadedItems.clear();
        mTableField.clear();
        mTableValueField.clear();
        initTableData();
        mRecyclerView.removeAllViews();
        setAdapter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_table_list_layout3;
    }

    @Override
    protected void onCreateWidgetView(View mView) {
        initEmptyView(mView);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
        mEmptyTextAlert = (TextView) mView.findViewById(R.id.empty_alert);
    }

    @Override
    public Widget.Type getType() {
        return null;
    }

    private void initRecyclerView() {
        TableListItemDecoration tableListItemDecoration = new TableListItemDecoration(mActivity.getResources().getDimensionPixelSize(R.dimen.widget_table_list_line),
                mActivity.getResources().getColor(R.color.widget_separator_line_bg));
        mRecyclerView.addItemDecoration(tableListItemDecoration);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setClipToPadding(false);
    }

    private void setAdapter() {
        // Full-screen mode gets the paging adapter and custom grid; otherwise a fixed grid shows
        // the first rows without load-more.
        if (isFullScreen()) {
            mFullAdapter = new FullTableListAdapter(mActivity, mAllTableValues, mTableField, mTableValueField, mColumn, mRow);
            mFullAdapter.setRowOnClickListener(this);
            mFullAdapter.setLoadMoreView(Config.getLoadingMoreView());
            TwoWayGridLayoutManager manager = new TwoWayGridLayoutManager();
            // Column widths come from the buckets filled while the title and rows were built.
            manager.setTotalColumnCount(mColumn, mColumnWidth);
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.setAdapter(mFullAdapter);
            setLoadmoreStatus();
        } else {
            mAdapter = new TableListAdapter(mActivity, mAllTableValues, mTableField, mTableValueField, mColumn, mRow);
            mAdapter.setRowOnClickListener(this);
            mAdapter.setSpanColumns(mColumn);
            // The span count is mRow, which already includes the title row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, mRow, GridLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            mRecyclerView.setAdapter(mAdapter);
        }
        showEmptyAlert();
    }

    private void showEmptyAlert() {
        // Keyed on the server total rather than the loaded rows, so a non-empty result never shows
        // the alert.
        if (mTotal == 0) {
            mEmptyTextAlert.setVisibility(View.VISIBLE);
        } else {
            mEmptyTextAlert.setVisibility(View.GONE);
        }
    }

    private void setLoadmoreStatus() {
        // For example, with 40 matching items and 20 loaded, paging stays enabled; when the counts
        // match, the adapter is told there is nothing more.
        if (mTotal > mItems) { //number of all items is "mTotal"
            mFullAdapter.setEnableLoadMore(true);
            mFullAdapter.setAutoLoadMoreSize(mColumn);
            mFullAdapter.setOnLoadMoreListener(getLoadMoreListener());
        } else {
            mFullAdapter.loadMoreEnd();
        }
    }

    private void initTableData() {
        mTotal = mTableList.getTotal();
        mItems = mTableList.getItems().size();
        if (isFullScreen()) {
            // For example, with 8 items, compact mode keeps 5 rows while full-screen mode keeps
            // all 8; the title row is then added to either count.
            mRow = mItems;
        } else {
            if (mItems > 5) {
                mRow = 5;
            } else {
                mRow = mItems;
            }
        }
        mRow++; // 多加一行标题
        initTitleData();
        // The loop runs mRow - 1 times because mRow now counts the title row.
        for (int i = 0; i < mRow - 1; i++) {
            initRowData(mTableList.getItems().get(i), i);
            mLoadedItems.add(mTableList.getItems().get(i));
        }
    }

    private void updateTableData(TableListValue tableListValue) {
        // Appends a page of rows after those already loaded; the row index continues from mItems,
        // so with 20 rows loaded the next number cell reads "21".
        int items = tableListValue.getItems().size();
        for (int i = 0; i < items; i++) {
            initRowData(tableListValue.getItems().get(i), mItems + i);
            mLoadedItems.add(tableListValue.getItems().get(i));
        }
        mItems += items;
        // mRow is set to the data row count here, without the title row.
        mRow = mItems;
    }

    private void initTitleData() {
        // Builds the title row and resets mColumn, mIsSystemFields and mColumnWidth; row building
        // relies on these, so it must run before any initRowData call.
        List<Object> displayFieldIds = mOption.get(0).getDisplay_field_ids();
        List<Field> tableField = mTableList.getTable().getFields();
        boolean isDisplayNum = mOption.get(0).isDisplay_num();
        mColumn = displayFieldIds.size();
        if (isDisplayNum) {
            mColumn += 1;
        }

        mIsSystemFields = new boolean[mColumn];
        mColumnWidth = new int[mColumn];

        int indexColumn = 0;
        if (isDisplayNum) {
            indexColumn = 1;
            mAllTableValues.add(COLUMN_INDEX);
            // An empty string leaves the number column's width bucket at 0.
            setColumnWidth(0, "");
        }

        for (int i = 0; i < displayFieldIds.size(); i++) {
            Object fieldid = displayFieldIds.get(i);
            String fieldid_s = fieldid.toString();
            boolean isSystemField = HBUtils.isSystemField(fieldid_s);
            if (!isSystemField) {
                // Custom fields are matched by numeric id against the table definition, and the
                // column takes that field's name.
                long fieldId = HBUtils.getFieldNumberIdFromString(fieldid_s);
                for (int j = 0; j < tableField.size(); j++) {
                    long tableFieldId = tableField.get(j).getFieldId();
                    if (fieldId == tableFieldId) {
                        String fieldName = tableField.get(j).getName();
                        setColumnWidth(i + indexColumn, fieldName);
                        mAllTableValues.add(fieldName);
                        break;
                    }
                }
            } else {
                // System fields are flagged here so that initRowData reads their values from the
                // item itself rather than from its fields.
                mIsSystemFields[i + indexColumn] = true;
                String systemField = HBUtils.getSystemField(mActivity, fieldid_s);
                mAllTableValues.add(systemField);
                setColumnWidth(i + indexColumn, systemField);
            }
        }
    }

    /**
     * Raises a column's width bucket from text length: more than 15 characters gives 4, more than
     * 10 gives 3, more than 5 gives 2, and any text gives 1. Buckets never shrink: for example,
     * "Customer name" (13) sets 3, and a later "Anna" leaves it at 3. Null or empty text changes
     * nothing.
     */
    private void setColumnWidth(int column, String content) {
        if (content == null || content.isEmpty()) {
            return;
        }
        if (mColumnWidth[column] == 4) {
            return;
        }
        if (mColumnWidth[column] < 4 && content.length() > 15) {
            mColumnWidth[column] = 4;
        } else if (mColumnWidth[column] < 3 && content.length() > 10) {
            mColumnWidth[column] = 3;
        } else if (mColumnWidth[column] < 2 && content.length() > 5) {
            mColumnWidth[column] = 2;
        } else if (mColumnWidth[column] < 1 && content.length() > 0) {
            mColumnWidth[column] = 1;
        }
    }

    /**
     * Any category cell with at least one value sets its column to the widest bucket, 4; a
     * category with no values leaves the width unchanged.
     */
    private void setColumnWidthByCategory(int column, int valueNumber) {
        if (valueNumber == 0) {
            return;
        }
        if (mColumnWidth[column] == 4) {
            return;
        }
        mColumnWidth[column] = 4;
    }

    /**
     * Appends one item's cells in column order, using the row index only for the number cell (row
     * + 1). Values come from the item's own fields matched by id. A field the item lacks becomes
     * an empty cell, so each row still fills its columns.
     */
    private void initRowData(Item item, int row) {
        List<Object> displayFieldIds = mOption.get(0).getDisplay_field_ids();
        boolean isDisplayNum = mOption.get(0).isDisplay_num();
        List<Field> tableFieldWithValue = item.getFields();
        List<Field> tableFields = mTableList.getTable().getFields();

        int indexColumn = 0;
        if (isDisplayNum) {
            indexColumn = 1;
            String column_value = String.valueOf(row + 1);
            mAllTableValues.add(column_value);
        }
        for (int i = 0; i < displayFieldIds.size(); i++) {
            Object fieldid = displayFieldIds.get(i);
            String fieldid_s = fieldid.toString();
            if (!mIsSystemFields[i + indexColumn]) {
                long fieldId = HBUtils.getFieldNumberIdFromString(fieldid_s);
                Field field = null;
                for (int j = 0; j < tableFieldWithValue.size(); j++) {
                    long tableFieldId = tableFieldWithValue.get(j).getFieldId();
                    if (fieldId == tableFieldId) {
                        field = tableFieldWithValue.get(j);
                        break;
                    }
                }
                if (field != null) {
                    if (field.getType() == Field.Type.category) {
                        for (int k = 0; k < tableFields.size(); k++) {
                            if (tableFields.get(k).getFieldId() == fieldId) {
                                // The category cell's text is a marker; the adapter gets the real
                                // data through the two maps keyed by this cell's flat index, which
                                // is the list size after the add.
                                setColumnWidthByCategory(i + indexColumn, field.valuesCount());
                                mAllTableValues.add("category");
                                mTableField.put(mAllTableValues.size() - 1, tableFields.get(k));
                                mTableValueField.put(mAllTableValues.size() - 1, field);
                                break;
                            }
                        }

                    } else {
                        Field tableField = null;
                        for (int k = 0; k < tableFields.size(); k++) {
                            if (tableFields.get(k).getFieldId() == fieldId) {
                                tableField = tableFields.get(k);
                                break;
                            }
                        }
                        // The table field definition is passed so WidgetUtils can format the
                        // value; it stays null if the id is absent from the table.
                        String fieldValue = WidgetUtils.getFieldValue(mActivity, tableField, field);
                        if (fieldValue == null) {
                            mAllTableValues.add("");
                        } else {
                            setColumnWidth(i + indexColumn, fieldValue);
                            mAllTableValues.add(fieldValue);
                        }
                    }
                } else {
                    mAllTableValues.add("");
                }
            } else {
                String systemFieldValue = HBUtils.getSystemFieldValue(fieldid_s, item);
                if (systemFieldValue == null) {
                    mAllTableValues.add("");
                } else {
                    mAllTableValues.add(systemFieldValue);
                    setColumnWidth(i + indexColumn, systemFieldValue);
                }
            }
        }
    }

    @Override
    public void updateWidgetValue() {
        // Reloads the unfiltered values and rebuilds the table only when data arrives; the loading
        // view is hidden on success and on error alike.
        Bratelin.dashboardHelper.getWidgetValue(mWidget.getDashboard_id(), mWidget.getWidget_id(), new DataLoaderCallback<Widget[]>() {
            @Override
            public void onLoadCacheFinished(Widget[] object) {
            }

            @Override
            public void onLoadDataFinished(Widget[] object) {
                if (object != null) {
                    mWidget.setValues(object[0].getValues());
                    updateWidgetData();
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

    private void updateWidgetValueByFilter(final QuickFilter.Config config) {
        // Fetches values with the quick filter's filter applied.
        Bratelin.dashboardHelper.findWidgetValue(mWidget.getDashboard_id(), mWidget.getWidget_id(), config.getFilter(), new DataLoaderCallback<Widget>() {
            @Override
            public void onLoadCacheFinished(Widget object) {
            }

            @Override
            public void onLoadDataFinished(Widget object) {
                if (object != null) {
                    ((TableListValue) object.getValues()).setTable(mTableList.getTable());
                    mWidget.setValues(object.getValues());
                    updateWidgetData();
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

    /**
     * Starts a new search from offset 0, showing only the title row until results arrive. It calls
     * mFullAdapter, which setAdapter creates only in full-screen mode, so searching needs that
     * mode.
     */
    @Override
    public void doSearchJob(String query) {
        mKeyword = query;
        mCurrentPage = 0;
        mAllTableValues.clear();
        mTableField.clear();
        mTableValueField.clear();
        mLoadedItems.clear();
        initTitleData();
        mItems = 0;
        mTotal = 0;
        mFullAdapter.updateData(mAllTableValues, mTableField, mTableValueField, mColumn, mItems);
        mEmptyTextAlert.setVisibility(View.GONE);
        search(0);
    }

    private BaseQuickAdapter.RequestLoadMoreListener getLoadMoreListener() {
        return new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The next page starts after the rows already loaded, in the same mode (search or
                // plain) as the current list.
                int offset = mItems;
                if (inSearchMode()) {
                    search(offset);
                } else {
                    requestItems(offset);
                }
            }
        };
    }

    /**
     * Plain paging request; on failure the adapter's load-more is marked failed so it can be
     * retried from the list.
     */
    private void requestItems(int offset) {
        Bratelin.dashboardHelper.findWidgetValue(mWidget.getDashboard_id(), mWidget.getWidget_id(), offset, new DataLoaderCallback<Widget>() {
            @Override
            public void onLoadCacheFinished(Widget object) {

            }

            @Override
            public void onLoadDataFinished(Widget object) {
                updateData(object);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                mFullAdapter.loadMoreFail();
            }
        });
    }

    /**
     * Only the first page (offset 0) hides the list behind the loading view; later pages load in
     * place behind the load-more indicator.
     */
    private void search(final int offset) {
        if (offset == 0) {
            mRecyclerView.setVisibility(View.INVISIBLE);
            showLoadingView();
        }
        Bratelin.dashboardHelper.findWidgetValue(mWidget.getDashboard_id(), mWidget.getWidget_id(), mKeyword, offset, new DataLoaderCallback<Widget>() {

            @Override
            public void onLoadCacheFinished(Widget object) {

            }

            @Override
            public void onLoadDataFinished(Widget object) {
                if (offset == 0) {
                    hideEmptyView();
                }
                updateData(object);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                if (offset == 0) {
                    hideEmptyView();
                }
                mFullAdapter.loadMoreFail();
            }
        });
    }

    /**
     * Completes the pending load-more before appending. A null widget ends paging. An empty search
     * result shows a message built from two string resources around the keyword.
     */
    private void updateData(Widget widget) {
        mFullAdapter.loadMoreComplete();
        if (widget != null) {
            TableListValue tableList = ((TableListWidget) widget).getValues();
            mTotal = tableList.getTotal();
            updateTableData(tableList);
            mFullAdapter.updateData(mAllTableValues, mTableField, mTableValueField, mColumn, mItems);
            setLoadmoreStatus();
            if (mTotal == 0 && mKeyword != null) {
                setErrorView(mActivity.getString(R.string.widget_search_word1) + mKeyword + mActivity.getString(R.string.widget_search_word2));
            }
        } else {
            mFullAdapter.loadMoreEnd();
        }
    }

    @Override
    public void onFilterViewClick(View v) {
        super.onFilterViewClick(v);
        // mOption is null until data has been bound, so the click does nothing before then.
        if (mOption != null) {
            QuickFilter quickFilter = mOption.get(0).getQuick_filter();
            if (quickFilter.getType() != null) {
                switch (quickFilter.getType()) {
                    case USER_DEFINED:
                        // Passes the last selected position so the filter screen gets the previous
                        // choice, or -1 when none is active.
                        QuickFilterActivity.start(getActivity(), quickFilter, mLastSelectPos);
                        break;
                }
            }
        }
    }

    @Override
    public void onSeeAllViewClick(View v) {
        // Opens the full item list for the widget's table with the same sort order and
        // where-filter that the widget uses.
        List<Filter.FilterSort> orderByList = mOption.get(0).getOrder_by();
        Filter.And filter = mOption.get(0).getFilter();
        Filter filterPush = new Filter();
        filterPush.setOrder_by((ArrayList<Filter.FilterSort>) orderByList);
        filterPush.setWhere(filter);
        int tableId = mOption.get(0).getTable_id();
        ItemListActivity.startForFilter(mActivity, tableId, filterPush);
    }

    @Override
    public void onAddViewClick(View v) {
        super.onAddViewClick(v);
        // The widget id is stored in a static field before the create flow starts, so the created
        // item can be linked back to this widget.
        WidgetClickEventHandler.targetWidgetId = mWidget.getWidget_id();
        WidgetClickEventHandler.createItem(getActivity(), mOption.get(0).getTable_id());
    }


    @Override
    public void onRowClick(int row) {
        // Registers for data change notices before opening the item, so that edits made there
        // reach update() and trigger a reload.
        WidgetDataChange.getInstance().addObserver(this);
        // The row index comes from the adapter and selects the item whose row was appended at that
        // position.
        Item item = mLoadedItems.get(row);
        ItemActivity.start(mActivity, item.getTableId(), item.getItemId());
    }


    @Override
    public void update(Observable observable, Object o) {
        super.update(observable, o);
        showLoadingView();
        if (o instanceof QuickFilter.Config) {
            QuickFilter.Config config = (QuickFilter.Config) o;
            if (TextUtils.isEmpty(config.getName())) {
                setFilterState(false);
                mLastSelectPos = -1;
            } else {
                setFilterState(true);
                mLastSelectPos = config.getDataPos();
            }
            updateWidgetValueByFilter(config);
        } else {
            updateWidgetValue();
        }
    }

    @Override
    protected void showLoadingView() {
        // The list is hidden while loading and shown again by hideEmptyView, so stale rows never
        // show under the loading view.
        mRecyclerView.setVisibility(View.INVISIBLE);
        super.showLoadingView();
    }

    @Override
    protected void hideEmptyView() {
        mRecyclerView.setVisibility(View.VISIBLE);
        super.hideEmptyView();
    }
}
