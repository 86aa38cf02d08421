/*
 * Shows a dashboard widget that lists table items as a grid: a header row of column names over a
 * ListView of rows, with column widths measured from the header names and the cell text. Binding
 * reads the widget's TableListValue, builds the header strings and one list of strings per row,
 * and hands them to ListViewAdapter. Category cells become a marker string plus Field entries in
 * two maps keyed "row,column". Searches, quick filters, sorting by tapping a header cell and, in
 * full screen, paging at the end of the list all call findWidgetValue on the shared dashboard
 * helper and feed the results back into these same lists. Binding uses the views looked up in
 * onCreateWidgetView.
 */
package com.bratelin.dashboard.widgets;

import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.dashboard.activity.QuickFilterActivity;
import com.bratelin.dashboard.adapter.tablelist.CustomHScrollView;
import com.bratelin.dashboard.adapter.tablelist.ListViewAdapter;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.dashboard.widgets.base.IWidget;
import com.bratelin.dashboard.widgets.base.WidgetConfig;
import com.bratelin.dashboard.widgets.helper.WidgetClickEventHandler;
import com.bratelin.dashboard.widgets.helper.WidgetDataChange;
import com.bratelin.dashboard.widgets.helper.WidgetUtils;
import com.bratelin.model2.Item;
import com.bratelin.model2.dashboard.WidgetValuePost;
import com.bratelin.model2.dashboard.widget.QuickFilter;
import com.bratelin.model2.dashboard.widget.TableListWidget;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.TableListWidgetOption;
import com.bratelin.model2.dashboard.widget.value.TableListValue;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.CategoryValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/* 表格型列表 */
public class TableListWidgetView extends AbstractWidget implements AdapterView.OnItemClickListener {

    /** 列表内容 */
    private ArrayList<List<String>> mListData = new ArrayList<List<String>>();
    /** 具有表头的头部 */
    private RelativeLayout mHeader;
    /** 表头list内容 */
    private List<String> mListHeaderData = new ArrayList<String>();
    /** 具有表格的布局 */
    private RelativeLayout mTableListLayout;
    /** listView */
    private ListView mListView;
    /** 表头中的横向滚动视图 */
    private CustomHScrollView mHeaderScrollView;
    /**
     * Created once in setAdapter around the same list and map objects held below, then refreshed
     * through updateData after those collections are cleared or extended.
     */
    private ListViewAdapter mAdapter;
    /** Category显示类型的表字段和值字段，key组合:row + column */
    private Map<String, Field> mTableField = new HashMap<String, Field>(), mTableValueField = new HashMap<String, Field>();
    /** 各列是否为系统字段 */
    private boolean[] mIsSystemFields;
    /** 所有的数据，用于跳转到详情的使用 */
    private List<Item> mAllItemList = new ArrayList<Item>();
    /** 总条数、行数、列数、已加载条数 */
    private int mTotal, mRow, mColumn, mItems;
    /** 无排序0，降序1，升序2 */
    private int mOrderStatus = 0;
    /**
     * One order icon per header cell, with the same index as mListHeaderData; sorting shows the
     * icon only at mOrderIndex.
     */
    private CommonIconTextView[] mHeaderOrderIcons;
    /** 列排序字段index */
    private int mOrderIndex = -1;
    /** 空数据提示 */
    private TextView mEmptyTextAlert;
    /** List数据 */
    private TableListValue mTableList;
    private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
    /**
     * Pixel width of each displayed column. Java starts it at zero, and setColumnWidth and
     * setColumnWidthByCategory only ever raise it, up to mColumnMaxWidth. The adapter gets the
     * same array, so row cells line up with header cells.
     */
    private int[] mColumnWidth;
    /**
     * Right edge of each column measured from the start of the first column, margins included;
     * doClick uses it to turn a tap position into a column. It is filled only when the option
     * supports sorting.
     */
    private int[] mColumnLeftWidth;
    /**
     * Upper bound for any column width, read from a dimension resource during binding.
     */
    private int mColumnMaxWidth;
    /**
     * Gap after each cell; it is added to every measured text width so that text plus spacing fits
     * in the column.
     */
    private int mRightMargin;

    /**
     * Used only to measure text; binding sets it to the card content text size before any width is
     * measured.
     */
    private Paint mTextPaint = new Paint();
    /**
     * True when the number column is shown; doClick then skips its width before looking for a
     * column.
     */
    private boolean mHasIndex = false;

    /**
     * Taken from the widget's first option in setWidget; getWidgetConfig, binding and the click
     * handlers read it, so it must be set before any of them run.
     */
    private TableListWidgetOption mOption;

    /**
     * Reports no widget type.
     */
    @Override
    public Widget.Type getType() {
        return null;
    }

    /**
     * Header and footer are always shown. Add and search follow the option flags, and the filter
     * button appears only when the option has a quick filter whose type is set.
     */
    @Override
    public WidgetConfig getWidgetConfig() {
        return new WidgetConfig.Builder().setHeaderVisible(true).setFooterVisible(true)
                .setAddButtonVisible(mOption.isDisplay_create()).setSearchButtonVisible(mOption.isDisplay_search())
                .setFilterButtonVisible(mOption.getQuick_filter() != null && mOption.getQuick_filter().getType() != null).build();
    }

    /**
     * Casts the first option to TableListWidgetOption and copies its quick filter into the shared
     * filter before the base class stores the widget. With no options, mOption keeps its earlier
     * value.
     */
    @Override
    public IWidget setWidget(Widget widget) {
        if (widget.getOptions() != null && widget.getOptions().size() > 0) {
            mOption = (TableListWidgetOption) widget.getOptions().get(0);
            getFilter().setQuickFilter(mOption.getQuick_filter());
        }
        return super.setWidget(widget);
    }

    /**
     * Swaps in the new widget and rebuilds the rows from its values; the header and adapter from
     * setAdapter are reused, so that must already have run.
     */
    @Override
    public IWidget updateValue(Widget widget) {
        this.mWidget = widget;
        updateWidgetData();
        return this;
    }

    /**
     * Order matters here: the paint and size limits must be set before initListData measures text,
     * the widths must be final before setAdapter builds the header cells, and the left edges are
     * computed only after that.
     */
    @Override
    protected void onBindWidgetData() {
        mTableList = ((TableListWidget) mWidget).getValues();

        mTextPaint.setTextSize(mActivity.getResources().getDimensionPixelSize(R.dimen.cardview_content));
        mColumnMaxWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.widget_table_list_max_width);
        mRightMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.card_view_content_margin);
        initListData();
        setAdapter();
        if (mOption.isSupport_sort()) {
            int rightMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.card_view_content_margin);
            // Each edge is the previous edge plus this column's width plus the margin. For
            // example, widths 100, 150 and 120 with a margin of 10 give edges 100, 260 and 390.
            mColumnLeftWidth[0] = mColumnWidth[0];
            for (int i = 1; i < mColumnLeftWidth.length; i++) {
                mColumnLeftWidth[i] = mColumnWidth[i] + mColumnLeftWidth[i - 1] + rightMargin;
            }

        }
        // Reloads at once if the filter carried over already has conditions.
        initDataByFilter();
    }

    /**
     * With no filter conditions, the values delivered with the widget are shown as they are;
     * otherwise a filtered reload replaces them.
     */
    private void initDataByFilter() {
        if (!getFilter().filterAndIsEmpty()) {
            updateListByFilter();
        }
    }

    /**
     * Rebuilds every row from the current widget value. It passes false to initListRowData, so
     * column widths from the first bind are kept and the header never resizes. mAllItemList is
     * refilled in the same order as the rows, so a row's position finds its Item.
     */
    private void updateWidgetData() {
        mTableList = ((TableListWidget) mWidget).getValues();
        mListData.clear();
        mTableField.clear();
        mTableValueField.clear();
        mAllItemList.clear();
        mTotal = mTableList.getTotal();
        mItems = mTableList.getItems().size();
        mAllItemList.addAll(mTableList.getItems());
        if (isFullScreen()) {
            mRow = mItems;
            // In full screen the adapter offers more rows whenever the server total is larger than
            // the number loaded, for example a total of 50 with 20 loaded.
            mAdapter.setMoreState(mTotal > mItems);
        } else {
            mRow = mItems;
        }
        for (int i = 0; i < mRow; i++) {
            initListRowData(mTableList.getItems().get(i), i, false);
        }
        mAdapter.updateData(mListData, mTableField, mTableValueField);
        if (!isFullScreen()) {
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            // Outside full screen the list is sized to show every row: row height times rows, plus
            // one pixel per row. For example, 3 rows of 40 px give 123 px.
            params.height = mRow * mActivity.getResources().getDimensionPixelSize(R.dimen.widget_table_list_height) + mRow;
            mListView.setLayoutParams(params);
        }
        showEmptyAlert();
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_table_list_layout;
    }

    /**
     * Looks up the views. The header listener turns short taps into column sorts, and the list
     * listener passes touches on to the header's horizontal scroll view.
     */
    @Override
    protected void onCreateWidgetView(View layout) {
        initEmptyView(layout);
        mTableListLayout = (RelativeLayout) layout.findViewById(R.id.table_layout);
        mListView = (ListView) layout.findViewById(R.id.list_view);
        mHeader = (RelativeLayout) layout.findViewById(R.id.head_layout);
        mHeaderScrollView = (CustomHScrollView) mHeader.findViewById(R.id.item_scrollView);
        mEmptyTextAlert = (TextView) layout.findViewById(R.id.empty_alert);

        mHeader.setFocusable(true);
        mHeader.setClickable(true);
        mHeader.setOnTouchListener(new HeaderTouchListener());
        mListView.setOnTouchListener(new TableTouchListener());
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(this);
    }

    /**
     * Builds the header cells first because they need mListHeaderData and mColumnWidth. The
     * adapter shares mListData and both maps by reference, so later clears and appends are seen
     * once updateData is called. Only full screen registers the scroll listener that loads further
     * pages. The divider height set here replaces the zero set in onCreateWidgetView.
     */
    private void setAdapter() {
        boolean hasIndex = mOption.isDisplay_num();
        addHeaderLayout(hasIndex);
        mHasIndex = hasIndex;
        mAdapter = new ListViewAdapter(mActivity, mListData, mTableField, mTableValueField, mHeader, mColumnWidth, hasIndex);
        if (isFullScreen()) {
            mAdapter.setMoreState(mItems < mTotal);
            mListView.setOnScrollListener(mOnScrollListener);
        } else {
            mAdapter.setMoreState(false);
        }
        mListView.setDividerHeight(mActivity.getResources().getDimensionPixelSize(R.dimen.widget_table_list_line));
        mListView.setAdapter(mAdapter);
        if (!isFullScreen()) {
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            params.height = mRow * mActivity.getResources().getDimensionPixelSize(R.dimen.widget_table_list_height) + mRow;
            mListView.setLayoutParams(params);
        }
        showEmptyAlert();
    }

    /**
     * Decided by the server total, not by how many rows are loaded, so a total of 0 shows the
     * alert.
     */
    private void showEmptyAlert() {
        if (mTotal == 0) {
            mEmptyTextAlert.setVisibility(View.VISIBLE);
        } else {
            mEmptyTextAlert.setVisibility(View.GONE);
        }
    }

    /**
     * Records the total and loaded count, builds the header, then builds each row with width
     * measuring turned on, so the widest value seen on the first bind sets each column's width.
     */
    private void initListData() {
        mTotal = mTableList.getTotal();
        mItems = mTableList.getItems().size();
        mAllItemList.addAll(mTableList.getItems());
        if (isFullScreen()) {
            mRow = mItems;
        } else {
            mRow = mItems;
        }
        initHeaderData();
        for (int i = 0; i < mRow; i++) {
            initListRowData(mTableList.getItems().get(i), i, true);

        }
    }

    /**
     * Sizes the per-column arrays to the number of displayed field ids, then resolves each id to a
     * header name. System ids get a name from HBUtils and are flagged in mIsSystemFields. Other
     * ids are matched by number against the table's fields. An id with no matching table field
     * adds no header entry and leaves its width at zero.
     */
    private void initHeaderData() {
        List<Object> displayFieldIds = mOption.getDisplay_field_ids();
        List<Field> tableField = mTableList.getTable().getFields();
        mColumn = displayFieldIds.size();
        mIsSystemFields = new boolean[mColumn];
        mColumnWidth = new int[mColumn];
        mColumnLeftWidth = new int[mColumn];
        for (int i = 0; i < displayFieldIds.size(); i++) {
            Object object = displayFieldIds.get(i);
            String fieldObject = HBUtils.getFieldIdFromObject(object);
            boolean isSystemField = HBUtils.isSystemField(fieldObject);
            if (!isSystemField) {
                long fieldId = HBUtils.getFieldNumberIdFromString(fieldObject);
                for (int j = 0; j < tableField.size(); j++) {
                    long tableFieldId = tableField.get(j).getFieldId();
                    if (fieldId == tableFieldId) {
                        String fieldName = tableField.get(j).getName();
                        setColumnWidth(i, fieldName);
                        mListHeaderData.add(fieldName);
                        break;
                    }
                }
            } else {
                mIsSystemFields[i] = true;
                String systemField = HBUtils.getSystemField(mActivity, fieldObject);
                mListHeaderData.add(systemField);
                setColumnWidth(i, systemField);
            }
        }
    }

    /**
     * Builds one row of strings in display-field order. A missing value or a null text becomes "".
     * A category value becomes the "category" marker, but only when the table definition has a
     * field with the same id. When isNeedColumnWidth is true, each non-empty cell can widen its
     * column.
     */
    private void initListRowData(Item item, int row, boolean isNeedColumnWidth) {
        List<String> itemData = new ArrayList<String>(mColumn);
        List<Object> displayFieldIds = mOption.getDisplay_field_ids();
        List<Field> tableFieldWithValue = item.getFields();
        List<Field> tableFields = mTableList.getTable().getFields();
        for (int i = 0; i < displayFieldIds.size(); i++) {
            Object object = displayFieldIds.get(i);
            String fieldObject = HBUtils.getFieldIdFromObject(object);
            // Reads the flag set by initHeaderData instead of checking the id again, so
            // initHeaderData must run before any row is built.
            boolean isSystemField = mIsSystemFields[i];
            if (!isSystemField) {
                long fieldId = HBUtils.getFieldNumberIdFromString(fieldObject);
                // 获取域对应的值
                Field field = null;
                // Finds the item's own value for this column by matching field ids; an item
                // without that field leaves field null.
                for (int j = 0; j < tableFieldWithValue.size(); j++) {
                    long tableFieldId = tableFieldWithValue.get(j).getFieldId();
                    if (fieldId == tableFieldId) {
                        field = tableFieldWithValue.get(j);
                        break;
                    }
                }
                if (field != null) {
                    if (field.getType() == Field.Type.category) {
                        // 特殊处理category,add category flag to list String data
                        for (int k = 0; k < tableFields.size(); k++) {
                            if (tableFields.get(k).getFieldId() == fieldId) {
                                if (isNeedColumnWidth)
                                    setColumnWidthByCategory(i, field, tableFields.get(k));
                                itemData.add("category");
                                // The key is the row number, a comma and the column number, so
                                // row 3, column 2 gives "3,2". The column is the index
                                // of the marker just added. The adapter receives these maps
                                // together with mListData.
                                mTableField.put(String.valueOf(row) + "," + String.valueOf(itemData.size() - 1), tableFields.get(k));
                                mTableValueField.put(String.valueOf(row) + "," + String.valueOf(itemData.size() - 1), field);
                                break;
                            }
                        }
                        // The marker takes the place of any text for this column, so the text path
                        // below is skipped.
                        continue;
                    } else {
                        // The table definition for the id is looked up and passed with the value
                        // so that WidgetUtils can format it; it stays null when no definition
                        // matches.
                        Field tableField = null;
                        for (int k = 0; k < tableFields.size(); k++) {
                            if (tableFields.get(k).getFieldId() == fieldId) {
                                tableField = tableFields.get(k);
                                break;
                            }
                        }
                        
                        String fieldValue = WidgetUtils.getFieldValue(mActivity, tableField, field);
                        if(fieldValue == null) {
                            itemData.add("");
                        } else {
                            if (isNeedColumnWidth)
                                setColumnWidth(i, fieldValue);
                            itemData.add(fieldValue);
                        }
                    }
                } else {
                    itemData.add("");
                }
            } else {
                // System columns such as item metadata are read straight from the Item by HBUtils.
                String systemFieldValue = HBUtils.getSystemFieldValue(fieldObject, item);
                if(systemFieldValue == null) {
                    itemData.add("");
                } else {
                    itemData.add(systemFieldValue);
                    if (isNeedColumnWidth)
                        setColumnWidth(i, systemFieldValue);
                }
            }
        }
        // The row's position in mListData must equal the row number used in the map keys above, so
        // rows are always appended in order.
        mListData.add(itemData);
    }

    /**
     * Widens a column to fit the text plus the right margin and never narrows it. For example,
     * text measuring 80 px with a 16 px margin needs 96; a column at 90 becomes 96, and with a
     * limit of 120 a need of 130 gives 120. Null or empty text, or a column already at the limit,
     * changes nothing.
     */
    private void setColumnWidth(int column, String content) {
        if (content == null || content.isEmpty() || mColumnWidth[column] == mColumnMaxWidth)
            return;
        int textWidth = (int) mTextPaint.measureText(content) + mRightMargin;
        if (textWidth > mColumnWidth[column]) {
            if (textWidth < mColumnMaxWidth)
                mColumnWidth[column] = textWidth;
            else
                mColumnWidth[column] = mColumnMaxWidth;
        }
    }

    /**
     * Estimates the width of a category cell as the sum, over its values, of the name width plus
     * padding on both sides (only when the table field is colorful) plus one category spacing. For
     * example, names of 30 and 40 px with 8 px padding and 6 px spacing give 52 + 62 = 114 px. The
     * result is capped like plain text. It casts the table field to CategoryField.
     */
    private void setColumnWidthByCategory(int column, Field categoryField, Field categoryTableField) {
        if (categoryField.valuesCount() == 0 || mColumnWidth[column] == mColumnMaxWidth)
            return;
        int valueCount = categoryField.valuesCount();
        int paddingSpace = 0;
        int textWidth = 0;
        // getDimension is cast to int before halving, so for example 7.5 px becomes 7 and then 3;
        // adding it twice per value later gives 6.
        int marginSpace = (int) mActivity.getResources().getDimension(R.dimen.item_category_space) / 2;
        CategoryValue valueOne;
        paddingSpace = (int) mActivity.getResources().getDimension(R.dimen.item_category_padding) * 2;
        boolean isColorFul = ((CategoryField) categoryTableField).getConfiguration().isColorful();
        if (!isColorFul)
            paddingSpace = 0;
        for (int i = 0; i < valueCount; i++) {
            valueOne = (CategoryValue) categoryField.getValue(i);
            textWidth = (int) (textWidth + mTextPaint.measureText(valueOne.getName())) + paddingSpace;
            textWidth += marginSpace * 2;
        }

        if (textWidth > mColumnWidth[column]) {
            if (textWidth < mColumnMaxWidth)
                mColumnWidth[column] = textWidth;
            else
                mColumnWidth[column] = mColumnMaxWidth;
        }
    }

    /**
     * Fetches the first page again with the current keyword, filter conditions, sort and widget
     * filter. The reply's table definition is replaced by the current one, because row building
     * reads field definitions from mTableList.getTable(). Success or failure both end the loading
     * state, and the cached-data callback is ignored.
     */
    @Override
    public void updateWidgetValue() {
        showLoadingView();
        Bratelin.dashboardHelper.findWidgetValue(mWidget.getDashboard_id(), mWidget.getWidget_id(), "", this.getSearchKeyword(), 0, this
                .getFilter().getFilterAnd(), this.getFilter().getOrderByList(), this.getWidgetFilter(),
                new DataLoaderCallback<Widget>() {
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
     * Like updateWidgetValue, but the caller supplies the conditions and offset, and no loading
     * view is shown here; updateListByFilter shows it first when conditions exist.
     */
    @Override
    public void updateWidgetValueByFilter(Filter.And and, final int offset) {
        Bratelin.dashboardHelper.findWidgetValue(mWidget.getDashboard_id(), mWidget.getWidget_id(), "", this.getSearchKeyword(), offset, and, this
                .getFilter().getOrderByList(), this.getWidgetFilter(), new DataLoaderCallback<Widget>() {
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
     * clearData sets mItems to 0, so a non-empty query asks for the first page through
     * requestItems, which hides the list and shows loading. A null or empty query falls back to
     * the full reload.
     */
    @Override
    public void doSearchJob(String query) {
        HBDebug.v("TableListWidget", "doSearchJob:" + query);
        this.setSearchKeyword(query);
        clearData();
        if (query != null && !query.isEmpty()) {
            requestItems(mItems);
        } else {
            updateWidgetValue();
        }
    }

    /**
     * Dropping the keyword before reloading makes the next request unfiltered by search.
     */
    @Override
    public void onCancelViewClick(View v) {
        this.setSearchKeyword(null);
        updateWidgetValue();
    }

    /**
     * Empties the collections shared with the adapter and pushes the empty state, so the list is
     * blank at once. Zeroing mItems makes the next page request start at offset 0. The empty alert
     * stays hidden until new data arrives.
     */
    private void clearData() {
        mListData.clear();
        mTableField.clear();
        mTableValueField.clear();
        mAllItemList.clear();
        mItems = 0;
        mTotal = 0;
        mAdapter.updateData(mListData, mTableField, mTableValueField);
        mAdapter.setMoreState(false);
        mEmptyTextAlert.setVisibility(View.GONE);
    }

    /**
     * Offset 0 means a fresh load: the list is hidden behind the loading view and cleared again
     * when the reply arrives. Any other offset appends one page below the loaded rows. The reply,
     * even a null one, goes to updateData.
     */
    private void requestItems(final int offset) {
        if (offset == 0) {
            mListView.setVisibility(View.INVISIBLE);
            showLoadingView();
        }
        Bratelin.dashboardHelper.findWidgetValue(mWidget.getDashboard_id(), mWidget.getWidget_id(), "", this.getSearchKeyword(), offset, this
                .getFilter().getFilterAnd(), this.getFilter().getOrderByList(), this.getWidgetFilter(), new DataLoaderCallback<Widget>() {
            @Override
            public void onLoadCacheFinished(Widget object) {
            }

            @Override
            public void onLoadDataFinished(Widget object) {
                if (offset == 0) {
                    clearData();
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
            }
        });
    }

    /**
     * Appends the returned page and lets the adapter offer more while fewer rows are loaded than
     * the total. A null reply turns paging off.
     */
    private void updateData(Widget object) {
        if (object != null) {
            TableListValue tableList = ((TableListWidget) object).getValues();
            mTotal = tableList.getTotal();
            updateTableData(tableList);
            mAdapter.setMoreState(mItems < mTotal ? true : false);
            mAdapter.updateData(mListData, mTableField, mTableValueField);
            // A search with no result shows a message built from two strings placed around the
            // keyword.
            if (mTotal == 0 && getSearchKeyword() != null) {
                setErrorView(mActivity.getString(R.string.widget_search_word1) + getSearchKeyword()
                        + mActivity.getString(R.string.widget_search_word2));
            }
        } else {
            mAdapter.setMoreState(false);
        }
    }

    /**
     * New rows continue numbering from mItems so the "row,column" keys match their list positions.
     * For example, with 20 rows loaded a page of 10 gets rows 20 to 29, and mItems becomes 30.
     * Items are appended in the same order for onItemClick.
     */
    private void updateTableData(TableListValue tableListValue) {
        int items = tableListValue.getItems().size();
        for (int i = 0; i < items; i++) {
            initListRowData(tableListValue.getItems().get(i), mItems + i, false);
        }
        mItems += items;
        mRow = mItems;
        mAllItemList.addAll(tableListValue.getItems());
    }

    /**
     * Does nothing when the quick filter has no type. A user-defined filter opens
     * QuickFilterActivity at the last selected position, and a field filter opens the table's
     * filter screen with the current filter.
     */
    @Override
    public void onFilterViewClick(View v) {
        QuickFilter quickFilter = this.getFilter().getQuickFilter();
        if (quickFilter.getType() == null) {
            // do nothing
        } else {
            super.onFilterViewClick(v);
            switch (quickFilter.getType()) {
                case USER_DEFINED:
                    QuickFilterActivity.start(getActivity(), quickFilter, this.getFilter().getLastSelectPos());
                    break;
                case FIELD:
                    WidgetClickEventHandler.toFilter(getActivity(), mOption.getTable_id(), this.getFilter());
                    break;
            }
        }
    }

    /**
     * Builds the filter for the full table screen. The widget's current sort wins over the
     * option's default sort, and the current conditions win over the option's filter. The widget
     * filter's conditions are then joined with "with", or used alone when there are none yet. A
     * search keyword, if any, is sent as a one-word search.
     */
    @Override
    public void onSeeAllViewClick(View v) {
        List<Filter.FilterSort> orderByList = mOption.getOrder_by();
        Filter.And filter = mOption.getFilter();
        Filter filterPush = new Filter();
        if (this.getFilter().getOrderByList() != null) {
            filterPush.setOrder_by(this.getFilter().getOrderByList());
        } else if (orderByList != null) {
            filterPush.setOrder_by((ArrayList<Filter.FilterSort>) orderByList);
        }
        if(this.getFilter().getFilterAnd() != null) {
            filterPush.setWhere(this.getFilter().getFilterAnd());
        } else {
            filterPush.setWhere(filter);
        }
        if(getWidgetFilter() != null) {
            WidgetValuePost.WidgetFilter widgetFilter = getWidgetFilter();
            if(widgetFilter.getFilter() != null) {
                if(filterPush.getWhere() != null) {
                    filterPush.setWhere(filterPush.getWhere().with(widgetFilter.getFilter().getAnd()));
                } else {
                    filterPush.setWhere(widgetFilter.getFilter());
                }
            }
        }
        if(this.getSearchKeyword() != null) {
            String[] searchs = new String[] {this.getSearchKeyword()};
            Filter.Search search = new Filter.Search(searchs);
            filterPush.setSearch(search);
        }
        int tableId = mOption.getTable_id();
        WidgetClickEventHandler.toTable(getActivity(), tableId, filterPush);
    }

    /**
     * Stores this widget's id in the handler's static field before opening item creation for the
     * option's table.
     */
    @Override
    public void onAddViewClick(View v) {
        super.onAddViewClick(v);
        WidgetClickEventHandler.targetWidgetId = mWidget.getWidget_id();
        WidgetClickEventHandler.createItem(this.getActivity(), mOption.getTable_id());
    }

    @Override
    public void update(Observable observable, Object o) {
        super.update(observable, o);
    }

    /** 全屏时滚动到底部自动加载更多 */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        // One past the last visible position, kept up to date by onScroll.
        private int lastVisibleItemIndex = 0;

        // When scrolling stops and the last visible position equals the list's item count, the
        // next page is requested at offset mItems, but only if the adapter allows more. For
        // example, 21 items with the first visible at 15 and 6 visible gives 21.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // With no child laid out there is nothing on screen to be at the bottom of.
                    if (view.getChildAt(0) != null) {
                        if (lastVisibleItemIndex == view.getCount()) {
                            if (mAdapter != null && mAdapter.isMoreClick()) {
                                final int offset = mItems;
                                requestItems(offset);
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastVisibleItemIndex = firstVisibleItem + visibleItemCount;
        }
    };

    /**
     * Marks the widget as filtered when conditions exist and shows loading only then. If the
     * filter holds a sort, the header icon follows its column and status: 0 hides it, 1 and 2 show
     * one of two icons. If the filter has no sort but a sort is still shown, its icon is hidden.
     * Reloads from offset 0 either way.
     */
    @Override
    public void updateListByFilter() {
        if (!this.getFilter().filterAndIsEmpty()) {
            showLoadingView();
            this.setFilterState(true);
        } else {
            this.setFilterState(false);
        }
        if (this.getFilter().getOrderByList() != null) {
            mOrderIndex = this.getFilter().getColumnSelected();
            mOrderStatus = this.getFilter().getOrderStatus();
            if (mOrderStatus == 0) {
                mHeaderOrderIcons[mOrderIndex].setVisibility(View.GONE);
            } else if (mOrderStatus == 1) {
                mHeaderOrderIcons[mOrderIndex].setVisibility(View.VISIBLE);
                mHeaderOrderIcons[mOrderIndex].setIcon("&#xe98b");
            } else {
                mHeaderOrderIcons[mOrderIndex].setVisibility(View.VISIBLE);
                mHeaderOrderIcons[mOrderIndex].setIcon("&#xe98a");
            }
        } else if (mOrderStatus != 0) {
            mHeaderOrderIcons[mOrderIndex].setVisibility(View.GONE);
        }
        updateWidgetValueByFilter(this.getFilter().getFilterAnd(), 0);
    }

    /**
     * Hides the list while loading so stale rows are not seen under the loading view.
     */
    @Override
    protected void showLoadingView() {
        mListView.setVisibility(View.INVISIBLE);
        super.showLoadingView();
    }

    /**
     * Shows the list again whenever the loading or empty view is hidden.
     */
    @Override
    public void hideEmptyView() {
        mListView.setVisibility(View.VISIBLE);
        super.hideEmptyView();
    }

    /**
     * Adds one header cell per header name. Each is as wide as its column and has the same right
     * margin used for mColumnLeftWidth, so the header edges match what doClick computes. The icon
     * array gets the same size as the header list.
     */
    private void addHeaderLayout(boolean hasIndex) {
        LinearLayout headSrcrollView = (LinearLayout) mHeader.findViewById(R.id.item_layout);
        if (hasIndex) {
            mHeader.findViewById(R.id.item_index).setVisibility(View.VISIBLE);
        } else {
            mHeader.findViewById(R.id.item_index).setVisibility(View.GONE);
        }
        mHeaderOrderIcons = new CommonIconTextView[mListHeaderData.size()];
        int rightMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.card_view_content_margin);
        for (int i = 0; i < mListHeaderData.size(); i++) {
            // Inflated without a parent, so its layout parameters come only from the addView call
            // below.
            LinearLayout header = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.widget_table_list_header_type, null);
            TextView title = (TextView) header.findViewById(R.id.name);
            title.setText(mListHeaderData.get(i));
            mHeaderOrderIcons[i] = (CommonIconTextView) header.findViewById(R.id.order);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mColumnWidth[i], WC);
            layoutParams.setMargins(0, 0, rightMargin, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            headSrcrollView.addView(header, layoutParams);
        }
    }

    /**
     * A tap on the adapter's "more" position loads the next page at offset mItems. Any other
     * position opens that item's detail screen, after this widget is registered as an observer of
     * WidgetDataChange. Rows and items are appended together, so the position indexes both.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null && mAdapter.isMorePosition(position) && mAdapter.isMoreClick()) {
            final int offset = mItems;
            requestItems(offset);
        } else {
            WidgetDataChange.getInstance().addObserver(TableListWidgetView.this);
            Item item = mAllItemList.get(position);
            ItemActivity.start(mActivity, item.getTableId(), item.getItemId());
        }
    }

    /**
     * 点击表头某列，在无排序、降序、升序之间切换
     * 
     * @param column
     */
    private void clickColumnIndex(int column) {
        // A second tap on the same column cycles the status 0 to 1 to 2 to 0, and a tap on a new
        // column hides the old icon and starts the new one at 1. Status 1 sends "desc" and 2 sends
        // "asc", so three taps on one column give descending, ascending, then none. The chosen
        // sort is stored in the filter and the list reloads from offset 0.
        HBDebug.v("TableListWidget", "ScrollTouchListener clickColumnIndex:" + column);
        if (mOrderIndex == column) {
            if (mOrderStatus == 0)
                mOrderStatus = 1;
            else if (mOrderStatus == 1)
                mOrderStatus = 2;
            else if (mOrderStatus == 2)
                mOrderStatus = 0;
        } else {
            if (mOrderIndex != -1) {
                mHeaderOrderIcons[mOrderIndex].setVisibility(View.GONE);
            }
            mOrderIndex = column;
            mOrderStatus = 1;
            mHeaderOrderIcons[mOrderIndex].setVisibility(View.VISIBLE);
            mHeaderOrderIcons[mOrderIndex].setIcon("&#xe98a");
        }
        if (mOrderStatus == 0) {
            mHeaderOrderIcons[mOrderIndex].setVisibility(View.GONE);
            this.setFilterSort(null, -1, mOrderStatus);
        } else {
            // The sort field is the display field id at the tapped column's index.
            String fieldObject = HBUtils.getFieldIdFromObject(mOption.getDisplay_field_ids().get(column));
            Filter.FilterSort filterSort = new Filter.FilterSort();
            filterSort.setField(fieldObject);
            if (mOrderStatus == 1) {
                filterSort.setSort("desc");
                mHeaderOrderIcons[mOrderIndex].setVisibility(View.VISIBLE);
                mHeaderOrderIcons[mOrderIndex].setIcon("&#xe98b");
            } else {
                filterSort.setSort("asc");
                mHeaderOrderIcons[mOrderIndex].setVisibility(View.VISIBLE);
                mHeaderOrderIcons[mOrderIndex].setIcon("&#xe98a");
            }
            List<Filter.FilterSort> filterSorts = new ArrayList<Filter.FilterSort>();
            filterSorts.add(filterSort);
            this.setFilterSort(filterSorts, mOrderIndex, mOrderStatus);
        }

        updateListByFilter();
    }

    /**
     * listview和横向滚动的view的点击事件处理
     */
    class TableTouchListener implements View.OnTouchListener {
        private long startClickTime;
        /**
         * In milliseconds; shorter presses count as clicks.
         */
        private static final int MAX_CLICK_DURATION = 200;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = false;
            HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHeader.findViewById(R.id.item_scrollView);
            headSrcrollView.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    long clickTime = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    if (clickTime >= MAX_CLICK_DURATION) {
                        consumed = true;
                    }
                    break;
            }
            return consumed;
        }

    }

    /**
     * Also passes touches to the header scroll view, but separates taps from swipes. More than 20
     * px of horizontal travel, or a speed above 200 px per second, marks a move. Only a release
     * that is quick and had no move is treated as a tap on a column.
     */
    class HeaderTouchListener implements View.OnTouchListener {
        private long startClickTime;
        private static final int MAX_CLICK_DURATION = 200;
        private float xDown, xMove;

        private VelocityTracker mVelocityTracker;
        private boolean isMove = false;
        private static final int XSPEED_MIN = 200; // 滑动最小速度
        private static final int XDISTANCE_MIN = 20; // 滑动判断最小距离

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = false;
            HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHeader.findViewById(R.id.item_scrollView);
            headSrcrollView.onTouchEvent(event);
            createVelocityTracker(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    xDown = event.getRawX();
                    isMove = false;
                    break;
                case MotionEvent.ACTION_UP:
                    // The tracker is released on every release; the next touch gets a new one
                    // through createVelocityTracker.
                    recycleVelocityTracker();
                    long clickTime = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    if (clickTime >= MAX_CLICK_DURATION || isMove) {
                        consumed = true;
                        break;
                    }
                    doClick(headSrcrollView, event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isMove) {
                        xMove = event.getRawX();
                        int distanceX = Math.abs((int) (xMove - xDown));
                        // Pixels per second, because computeCurrentVelocity is given 1000.
                        int xSpeed = getScrollVelocity();
                        HBDebug.v("TableListWidget", "distanceX:" + distanceX + " xSpeed:" + xSpeed);
                        if (distanceX > XDISTANCE_MIN || xSpeed > XSPEED_MIN) {
                            isMove = true;
                        }
                    }
                    break;
            }
            return consumed;
        }

        /**
         * Turns the tap into a position in the header content by adding the scroll offset and
         * subtracting the number column's width when it is shown, then picks the first column
         * whose right edge is at or past that point. For example, edges 100, 260 and 390, a scroll
         * of 50 and a tap at 120 give 170, which is column 1. Taps past the last edge or on the
         * number column are ignored.
         */
        public void doClick(HorizontalScrollView headSrcrollView, MotionEvent event) {
            int scrollX = headSrcrollView.getScrollX();
            int clickX = scrollX + (int) event.getX();
            if (mHasIndex)
                clickX -= TableListWidgetView.this.getResources().getDimensionPixelSize(R.dimen.widget_table_list_index_width);
            if (clickX >= 0) {
                int index = 0;
                for (int i = 0; i < mColumnLeftWidth.length; i++) {
                    if (clickX <= mColumnLeftWidth[i])
                        break;
                    index++;
                }
                if (index < mListHeaderData.size())
                    clickColumnIndex(index);
            }
        }

        /**
         * Creates the tracker lazily on the first event of a gesture and records every event so
         * the speed covers the whole gesture.
         */
        private void createVelocityTracker(MotionEvent event) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);
        }

        private void recycleVelocityTracker() {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }

        /**
         * Only the size of the horizontal speed matters, so left and right swipes are treated
         * alike.
         */
        private int getScrollVelocity() {
            mVelocityTracker.computeCurrentVelocity(1000);
            int velocity = (int) mVelocityTracker.getXVelocity();
            return Math.abs(velocity);
        }

    }
}
