/*
 * Shows the items that one parent item links to through a sub-table field as a grid that scrolls
 * sideways under a matching header row, with tap-to-sort on header cells, paging and a button to
 * create items. setSubTable stores the ids and starts the first request through initData, but only
 * once the fragment is added. The table-and-items reply flows through setTableAndItems into
 * initHeaderData, initListRowData, the column edge sums and setAdapter. Later pages and re-sorted
 * reloads go through requestItems and updateAdapter. Both paths append to the shared row list, the
 * cell maps and the column widths, which the adapter reads.
 */
package com.bratelin.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.SubTableItemListAdapter;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderWithTypeCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.dashboard.widgets.helper.WidgetUtils;
import com.bratelin.model2.Item;
import com.bratelin.model2.ItemResult;
import com.bratelin.model2.Table;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemEditActivity;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.LayoutField;
import com.jalsalio.sdk.domain.field.value.CategoryValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemListFragment extends BaseListFragment implements View.OnClickListener  {

    /**
     * Parent table id; it is passed on to the activities this fragment starts.
     */
    private int mParentTableId;
    private int mTableId;
    /**
     * Parent item whose linked rows are listed. requestTableAndItems narrows it to an int for the
     * filter.
     */
    private long mItemId;
    private LayoutField mLayoutField;
    /**
     * Field ids of the columns, in display order. Column index everywhere in this class is an
     * index into this list.
     */
    private List<String> mDisplayFieldIds = new ArrayList<>();
    private List<Item> mAllItemList = new ArrayList<>();
    /**
     * One list of cell strings per loaded row. It is handed to the adapter, which reads it
     * directly.
     */
    private ArrayList<List<String>> mListData = new ArrayList<>();
    private List<String> mListHeaderData = new ArrayList<>();
    private String mSearchKeyword;
    private Filter mFilterPush = new Filter();
    /**
     * Number of rows loaded so far; it is compared with mFilterItems to decide whether more pages
     * exist.
     */
    private int mRow = 0;
    private int mColumn = 0;
    /**
     * Sort state of column mOrderIndex: 0 none, 1 descending, 2 ascending.
     */
    private int mOrderStatus = 0;
    private int mColumnMaxWidth;
    /**
     * Pixel width of each column. The same array is passed to the adapter and used for the header
     * cells, so header and rows line up.
     */
    private int mColumnWidth[];
    /**
     * Running right edge of each column, each width plus one margin added onto the previous edge.
     * doClick uses it to map a tap to a column.
     */
    private int mColumnLeftWidth[];
    /**
     * Marks columns whose id is a system field. initHeaderData fills it and initListRowData reads
     * it.
     */
    private boolean mIsSystemFields[];
    /**
     * Column currently sorted, or -1 when no sort is applied.
     */
    private int mOrderIndex = -1;
    private int mRightMargin;
    private int mSeparatorLineWidth;
    /**
     * Total number of items matching the filter, as reported by the last response.
     */
    private int mFilterItems;
    private String mItemTitle;
    private int mFieldId;
    private int mTypeCode;
    private boolean mIsAdmin;
    private SubTableItemListAdapter mAdapter;
    private RelativeLayout mHeader;
    private FloatingActionButton mFabButton;
    private Table mTable;
    private boolean mItemRequestIsDone;
    private boolean mTableRequestIsDone;

    private OnFabListener mOnFabListener;



    private ItemResult mItemResult;
    private Paint mTextPaint = new Paint();
    /**
     * Table field definitions for colorful category cells, keyed by "row,column".
     */
    private Map<String, Field> mTableField = new HashMap<>();
    /**
     * Item value fields for colorful category cells, under the same "row,column" keys as
     * mTableField.
     */
    private Map<String, Field> mTableValueField = new HashMap<String, Field>();

    /**
     * Sort icon view of each header cell, indexed by column, created in addHeaderLayout.
     */
    private CommonIconTextView mHeaderOrderIcons[];

    /**
     * Receives the combined table-and-items reply of the first request.
     */
    private NetDataLoaderCallback mTableCallback = new NetDataLoaderCallback<List<Object>>() {

        @Override
        public void onLoadDataFinished(List<Object> retObjList) {
            setTableAndItems(retObjList);
        }

    };

    /**
     * On a failed first request the empty view is hidden and nothing else is built, so mTable
     * stays null.
     */
    private ErrorListener mTableError = new ErrorListener() {

        @Override
        public void onErrorOccured(HBException bratelinException) {
            setHidenEmptyView();
        }
    };

    /**
     * Receives each page of items. Cached results are ignored, and only network data reaches
     * updateAdapter.
     */
    private DataLoaderWithTypeCallback<ItemResult> mItemCallback = new DataLoaderWithTypeCallback<ItemResult>() {

        @Override
        public void onLoadCacheFinished(ItemResult cachedData, int loadDataType) {
        }

        @Override
        public void onLoadDataFinished(ItemResult retObj,
                                       int loadDataType) {
            updateAdapter(retObj);
        }
    };

    private ErrorListener mItemError = new ErrorListener() {

        @Override
        public void onErrorOccured(HBException bratelinException) {
            setHidenEmptyView();
        }
    };
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        return view;
    }

    /**
     * The hosting activity must implement OnFabListener, otherwise this cast throws
     * ClassCastException. Pull-to-refresh stays off, and updateAdapter turns it off again after a
     * refresh ends.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mOnFabListener = (OnFabListener) getActivity();
        mSwipLayout.setEnabled(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_item_list;
    }

    /**
     * Reads the text size, maximum column width, margin and separator width that all the column
     * width maths below depends on.
     */
    private void initView(View view) {
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.cardview_content));
        mColumnMaxWidth = getResources().getDimensionPixelSize(R.dimen.widget_table_list_max_width);
        mRightMargin = getResources().getDimensionPixelSize(R.dimen.table_item_content_margin);
        mSeparatorLineWidth = getResources().getDimensionPixelSize(R.dimen.separator_line_height);
        mHeader = (RelativeLayout) view.findViewById(R.id.head_layout);
        mFabButton = (FloatingActionButton) view.findViewById(R.id.fab);
        mHeader.setFocusable(true);
        mHeader.setClickable(true);
        // Both touch listeners forward events to the header's HorizontalScrollView so the header
        // scrolls together with the rows.
        mHeader.setOnTouchListener(new HeaderTouchListener());
        mListView.setOnTouchListener(new TableTouchListener());
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.separator_line_height));
    }

    /**
     * Stores the sub-table context and adds the layout field's display field ids as the grid
     * columns. The layout field id must be a decimal string or parseInt throws. The request starts
     * here only when the fragment is already added.
     */
    public void setSubTable(int parentTableId, int tableId, LayoutField layoutField, long itemId, String title, int typeCode) {
        mParentTableId = parentTableId;
        mTableId = tableId;
        mItemId = itemId;
        mFieldId = Integer.parseInt(layoutField.getLayoutFieldId());
        mItemTitle = title;
        mTypeCode = typeCode;
        mLayoutField = layoutField;
        mDisplayFieldIds.addAll(mLayoutField.getConfig().getDisplay_fields());
        if (isAdded()) {
            initData();
        }
    }

    private void initData() {
        showLoadingView();
        requestTableAndItems();
    }

    /**
     * Builds the first-page filter: offset 0, page size 20, restricted to rows linked to mItemId
     * through field mFieldId. The same filter object is reused by requestItems, so the sort order
     * and these limits carry over to later pages.
     */
    private void requestTableAndItems() {
        mFilterPush.setOffset(0);
        mFilterPush.setLimit(20);
        mFilterPush.setMainItemId((int)mItemId);
        mFilterPush.setSubFieldId(mFieldId);
        Bratelin.multiRequestHelper.getTableAndItems(mTableId, mFilterPush, mTableCallback,mTableError);
    }

    /**
     * Expects the table at index 0 and the item result at index 1. The whole reply is dropped when
     * the fragment is not visible.
     */
    private void setTableAndItems(List<Object>  result) {
        if (isVisible()) {
            mTable = (Table) result.get(0);
            mItemResult = (ItemResult) result.get(1);

            // Creating items is allowed only when the table rights contain "item_create".
            mIsAdmin = mTable.getRights().contains("item_create");
            mFilterItems = mItemResult.getFiltered();
            mAllItemList.addAll(mItemResult.getItems());
            mRow = mItemResult.getItems().size();
            setHidenEmptyView();
            initHeaderData();
            int row;
            // The first page measures cell widths (isNeedWidth true), and columns grow to fit the
            // widest value.
            for (row = 0; row < mRow; row++) {
                initListRowData(mItemResult.getItems().get(row), row, true);
            }
            int rightMargin = getResources().getDimensionPixelSize(R.dimen.table_item_content_margin);
            // Turns widths into right edges. With widths 100, 150, 80 and a margin of 10 the edges
            // are 110, 270, 360.
            mColumnLeftWidth[0] = mColumnWidth[0] + rightMargin;
            for (row = 1; row < mColumnLeftWidth.length; row ++) {
                mColumnLeftWidth[row] = mColumnWidth[row] + mColumnLeftWidth[row - 1] + rightMargin;
            }
            // Must come after the widths are final, since the header cells and the adapter are
            // sized from mColumnWidth.
            setAdapter();

            // The add button shows only for users with create rights and a type code of 0.
            if(mIsAdmin && mTypeCode == 0){
                mFabButton.setVisibility(View.VISIBLE);
                mFabButton.setOnClickListener(this);
            }else {
                mFabButton.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Clears the cached rows, cell maps and loaded items without resetting mRow or starting a
     * request.
     */
    private void updateData() {
        mListData.clear();
        mTableField.clear();
        mTableValueField.clear();
        mAllItemList.clear();
    }



    /**
     * Sizes the per-column arrays from the display field list and fills the header texts in the
     * same order. It also records which columns are system fields and widens each column to fit
     * its header text.
     */
    private void initHeaderData() {
        List<Field> tableField =  mTable.getFields();
        mColumn = mDisplayFieldIds.size();
        //header data
        mIsSystemFields = new boolean[mColumn];
        mColumnWidth = new int[mColumn];
        mColumnLeftWidth = new int[mColumn];
        for (int column = 0; column < mDisplayFieldIds.size(); column++) {
            String fieldObject = mDisplayFieldIds.get(column);
            boolean isSysField = HBUtils.isSystemField(fieldObject);
            // A field missing from the table gets an empty header, so each column keeps one header.
            if (!isSysField) {
                // Field id strings are turned into numeric ids to match against the table's field
                // definitions.
                long fieldId = HBUtils.getFieldNumberIdFromString(fieldObject);
                String fieldName = "";

                for (int tableIndex = 0; tableIndex < tableField.size(); tableIndex++) {
                    long fId = tableField.get(tableIndex).getFieldId();

                    if (fieldId == fId) {
                        fieldName = tableField.get(tableIndex).getName();
                        break;
                    }
                }
                setColumnWidth(column, fieldName, true, false);
                mListHeaderData.add(fieldName);
            } else {
                // System fields take their header text from HBUtils rather than from the table
                // definition.
                mIsSystemFields[column] = true;
                String sysName = HBUtils.getSystemField(getActivity(), fieldObject);
                mListHeaderData.add(sysName);
                setColumnWidth(column, sysName, true, false);
            }
        }
    }


    /**
     * Builds one row of cell strings from an item, one pass over the display columns. Row is the
     * absolute row index, used in the category map keys. When isNeedWidth is true the cell values
     * also widen their columns.
     */
    private void initListRowData(Item item, int row, boolean isNeedWidth) {

        List<String> rawData = new ArrayList<String>(mColumn);
        List<Field> tableFieldWithValue = item.getFields();
        List<Field> tableFields = mTable.getFields();

        for (int column = 0; column < mDisplayFieldIds.size(); column++) {
            String fieldObject = mDisplayFieldIds.get(column);
            if(!mIsSystemFields[column]){
                long fieldId = HBUtils.getFieldNumberIdFromString(fieldObject);
                Field field = null;
                // Looks up this column's value field among the item's own fields by numeric id.
                for (int tableIndex = 0; tableIndex < tableFieldWithValue.size(); tableIndex++) {
                    long fId = tableFieldWithValue.get(tableIndex).getFieldId();
                    if (fieldId == fId) {
                        field = tableFieldWithValue.get(tableIndex);
                        break;
                    }
                }
                if (field != null) {
                    // Non-category fields are formatted with WidgetUtils, using the table field
                    // definition found by the same id.
                    if (field.getType() != Field.Type.category) {
                        Field tableField = null;
                        for(int i = 0; i < tableFields.size(); i++) {
                            if(tableFields.get(i).getFieldId() == fieldId) {
                                tableField = tableFields.get(i);
                                break;
                            }
                        }

                        String value = WidgetUtils.getFieldValue(getActivity(), tableField,field);
                        if(value == null ){
                            rawData.add("");
                        }else{
                            if(isNeedWidth) {
                                // Only values from this branch are capped at mColumnMaxWidth
                                // (isNeedMax true). Category and system values may grow past it.
                                setColumnWidth(column, value, false, true);
                            }
                            rawData.add(value);
                        }
                    } else {
                        for(int i = 0; i < tableFields.size(); i++) {
                            if(tableFields.get(i).getFieldId() == fieldId) {
                                boolean isColorFul = ((CategoryField) tableFields.get(i)).getConfiguration().isColorful();
                                // Colorful categories are not turned into text here. The cell
                                // holds a placeholder and the adapter draws it from the two maps.
                                if (isColorFul) {
                                    if(isNeedWidth){
                                        setColumnWidthByCategory(column, field);
                                    }
                                    rawData.add("category");
                                    // Key is the row number, a comma and the column position, as
                                    // text: row 3, column 2 gives "3,2". The adapter gets both maps
                                    // and draws a cell holding the "category" placeholder from the
                                    // table field and value field stored under its key.
                                    mTableField.put(String.valueOf(row) + "," + String.valueOf(rawData.size() - 1), tableFields.get(i));
                                    mTableValueField.put(String.valueOf(row) + "," + String.valueOf(rawData.size() - 1),field);
                                } else {
                                    int len = field.valuesCount();
                                    if (len == 0) {
                                        rawData.add("");
                                    } else {
                                        // Joins the category value names with "、" and drops the
                                        // trailing one, so names A and B give "A、B".
                                        StringBuffer sBuffer = new StringBuffer();
                                        for (int valueIndex = 0; valueIndex < len; valueIndex++) {
                                            sBuffer.append(((CategoryField) field).getValue(valueIndex).getName()).append("、");
                                        }
                                        sBuffer.deleteCharAt(sBuffer.length() - 1);
                                        String categoryValues = sBuffer.toString();
                                        if(isNeedWidth){
                                            setColumnWidth(column, categoryValues,false, false);
                                        }
                                        rawData.add(categoryValues);
                                    }
                                }
                                break;
                            }
                        }
                    }
                } else {
                    rawData.add("");
                }
            }else{
                // System column values are read straight from the item by HBUtils, and null
                // becomes an empty cell.
                String value = HBUtils.getSystemFieldValue(fieldObject, item);
              if(value == null){
                  rawData.add("");
              }else{
                  rawData.add(value);
                  if(isNeedWidth){
                      setColumnWidth(column, value, false, false);
                  }

              }
            }
        }
        // The row is appended, so rows in mListData follow the order in which items were
        // processed.
        mListData.add(rawData);
    }

    /**
     * Widens a column to fit a value, and never shrinks it. Width is text width plus two margins
     * plus a separator, and headers add one more margin. With text 60 px, margin 10 and separator
     * 1, a cell needs 81 and a header 91. A column already at exactly the maximum is left
     * untouched, and empty or null values change nothing.
     */
    private void setColumnWidth(int column, String value, boolean isHeader,boolean isNeedMax){

        if(value == null ||value.isEmpty() || mColumnWidth[column] == mColumnMaxWidth){
            return;
        }
        int pixelWidth =  (int) mTextPaint.measureText(value) + mRightMargin * 2 + mSeparatorLineWidth;
        if(isHeader){
            pixelWidth +=  mRightMargin;
        }
        if(pixelWidth > mColumnWidth[column] ) {
            if(isNeedMax) {
                if(pixelWidth < mColumnMaxWidth) {
                    mColumnWidth[column] = pixelWidth;
                }else {
                    mColumnWidth[column] = mColumnMaxWidth;
                }
            }else {
                mColumnWidth[column] = pixelWidth;
            }
        }
    }

    /**
     * Sums the width of all category chips. Each name adds its text width, three paddings and one
     * spacing. For names 40 and 30 px, padding 4 and spacing 6, the width is 40+12+6 = 58, then
     * 58+30+18 = 106. There is no maximum cap here.
     */
    private void setColumnWidthByCategory(int column, Field filed) {
        int pixelWidth;
        if(filed.valuesCount() == 0){
            return;
        }else{
            int valueCount = filed.valuesCount();
            int marginSpace =  (int)getResources().getDimension(R.dimen.item_category_space);
            int paddingSpace = (int)getResources().getDimension(R.dimen.item_category_padding) * 3;
            CategoryValue valueOne;
            String contentItem;
            pixelWidth = 0;
            for(int count = 0; count < valueCount; count ++ ){
                valueOne = (CategoryValue) filed.getValue(count);
                contentItem = valueOne.getName();
                pixelWidth = (int) (pixelWidth + mTextPaint.measureText(contentItem)) + paddingSpace + marginSpace;
            }
            if(pixelWidth > mColumnWidth[column] ) {
                mColumnWidth[column] = pixelWidth;
            }
        }
    }

    /**
     * The header cells are built before the adapter because the adapter receives the header view.
     * The "more" state is on while fewer rows are loaded than the filtered total.
     */
    private void setAdapter() {
        addHeaderLayout(true);
        mAdapter = new SubTableItemListAdapter(getActivity(), mListData, mTableField, mTableValueField, mHeader, mColumnWidth, mFilterItems,true);
        mAdapter.setMoreState(mRow < mFilterItems);
        mListView.setOnScrollListener(mOnScrollListener);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Appends a page of rows. Rows are numbered from the count loaded before this page, so the
     * category map keys continue after existing rows. The page is converted before addAll, since
     * addAll changes that count. Widths are not re-measured because the header cells are already
     * laid out. A null result switches off the "more" state.
     */
    private void updateAdapter(ItemResult itemResult) {
        if(isVisible()) {
            if(mSwipLayout.isRefreshing()){
                refreshFinish();
                mSwipLayout.setEnabled(false);
            }

            if(itemResult != null) {
                mItemResult = itemResult;
                mFilterItems = mItemResult.getFiltered();
                // Reports the filtered total to the hosting activity after each page.
                mOnFabListener.onTotalUpdate(mFilterItems);
                for(int dataCount = 0; dataCount < mItemResult.getItems().size(); dataCount ++) {
                    initListRowData(mItemResult.getItems().get(dataCount), mAllItemList.size() + dataCount, false);
                }
                mAllItemList.addAll(mItemResult.getItems());
                mRow = mAllItemList.size();
                mAdapter.setMoreState(mRow < mFilterItems);
                mAdapter.updateData(mListData, mTableField, mTableValueField, mFilterItems);
                // With no matches and a search keyword set, an error view shows the keyword
                // between two resource strings.
                if(mFilterItems == 0 && getSearchKeyword() != null) {
                    setErrorView(getString(R.string.widget_search_word1) +  getSearchKeyword() + getString(R.string.widget_search_word2));
                }
            }else {
                mAdapter.setMoreState(false);
            }
        }
    }

    /**
     * Reuses the shared filter, so the current sort and the parent restriction apply, and only the
     * offset changes.
     */
    private void requestItems(int offset) {
        mFilterPush.setOffset(offset);
        Bratelin.itemHelper.getFilterItems(mTableId, mFilterPush, 0, mItemCallback, mItemError);
    }

    /**
     * Requests the next page when scrolling stops with the last list entry visible.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        private int lastVisibleItemIndex = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // load the next page once the list has been scrolled to its end
                    if (view.getChildAt(0) != null && lastVisibleItemIndex == view.getCount() && mAdapter != null && mAdapter.isMoreClick()) {
                        int offset = mAllItemList.size();
                        requestItems(offset);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Index just past the last visible entry. For example, first 15 plus 5 visible gives
            // 20.
            lastVisibleItemIndex = firstVisibleItem + visibleItemCount;
        }
    };


    /**
     * Positions within the loaded items open that item for viewing. Any later position is treated
     * as the "more" row and loads the next page.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (position < mAllItemList.size()) {
            Item itemClicked = mAllItemList.get(position);
            Intent intent = new Intent(getContext(), ItemActivity.class);
            intent.putExtra("EXTRA_APP_ID", itemClicked.getTableId());
            intent.putExtra("EXTRA_ITEM_VIEW_TYPE", true);
            intent.putExtra("parent_table_id", mParentTableId);
            intent.putExtra("EXTRA_ITEM_ID", itemClicked.getItemId());
            intent.putExtra("EXTRA_TABLE_TYPE_CODE", mTypeCode);
            getActivity().startActivityForResult(intent, ItemActivity.ITEM_VIEW_REQUEST);

        } else {
            // more
            if (mAdapter != null && mAdapter.isMoreClick()) {
                int offset = mAllItemList.size();
                requestItems(offset);
            }
        }
    }

    private String getSearchKeyword() {
        return mSearchKeyword;
    }

    /**
     * Skipped while a refresh is already running, so a tap during loading does not start a second
     * reload.
     */
    @Override
    public void onRefresh() {
    	if(!mSwipLayout.isRefreshing()) {
    		super.onRefresh();
    		udpateData();
    	}
    }
    
    /**
     * Drops all loaded rows and cell maps, then reloads from offset 0 with the current filter and
     * sort.
     */
    private void udpateData() {
        mListData.clear();
        mTableField.clear();
        mTableValueField.clear();     
        mAllItemList.clear();
        mRow = 0;
        requestItems(0);
    }

    /**
     * Stores the sort list in the filter and remembers which column and state it belongs to. A
     * null list with index -1 clears sorting.
     */
    private void setFilterSort(List<Filter.FilterSort> orderBylist, int index, int status) {
        mFilterPush.setOrder_by((ArrayList<Filter.FilterSort>) orderBylist);
        mOrderIndex = index;
        mOrderStatus = status;
    }

    /**
     * Implemented by the hosting activity to receive the filtered item total after each page.
     */
    public interface OnFabListener {
        public void onTotalUpdate(int total);
    }

    /**
     * Tells taps on the header from horizontal drags. A tap is an up event within 200 ms after a
     * down, with no move past 20 px and no speed above 200 px per second.
     */
    class HeaderTouchListener implements View.OnTouchListener {
        private float xDown;
        private float xMove;
        private long startClickTime;
        private static final int MAX_CLICK_DURATION = 200;
        private static final int XSPEED_MIN = 200;
        private static final int XDISTANCE_MIN = 20;
        private VelocityTracker mVelocityTracker;
        private boolean isMove = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isScrollEvent = false;
            // Every event also goes to the header scroll view so it scrolls by the same gesture.
            HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHeader.findViewById(R.id.item_scrollView);
            headSrcrollView.onTouchEvent(event);
            // The tracker gets each event before the switch, so it already exists when ACTION_MOVE
            // asks for speed.
            createVelocityTracker(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    xDown = event.getRawX();
                    isMove = false;
                    break;

                case MotionEvent.ACTION_UP:
                    recycleVelocityTracker();
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    if (clickDuration < MAX_CLICK_DURATION && !isMove) {
                        doClick(headSrcrollView, event);
                    } else {
                        // Returning true for slow or moved gestures consumes the up event, so the
                        // header does not treat a drag as a click.
                        isScrollEvent = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once marked as moved, the gesture stays a drag until the next down event.
                    if(!isMove) {
                        xMove = event.getRawX();
                        int distanceX = Math.abs((int) (xMove - xDown));
                        int xSpeed = getScrollVelocity();
                        HBDebug.v("jeff", "distanceX:" + distanceX +  " xSpeed:" + xSpeed);
                        if (distanceX > XDISTANCE_MIN || xSpeed > XSPEED_MIN) {
                            isMove = true;
                        }
                    }
                    break;
                default:
                    break;
            }
            return isScrollEvent;

        }

        /**
         * Converts the tap to a content x position by adding the scroll offset and removing the
         * index column width. It then picks the first column whose right edge is not left of it.
         * With edges 110, 270, 360, x 200 picks column 1. Past the last edge (x 400) nothing
         * happens.
         */
        public void doClick(HorizontalScrollView headSrcrollView, MotionEvent event) {
            int offsetX = headSrcrollView.getScrollX();
            int clickIndex = offsetX + (int) event.getX();
            clickIndex =  clickIndex - getResources().getDimensionPixelSize(R.dimen.widget_table_list_index_width);
            if(clickIndex >= 0 ) {
                int pressIndex = 0;
                for (int count = 0; count < mColumnLeftWidth.length; count++) {
                    if (clickIndex <= mColumnLeftWidth[count]) {
                        break;
                    }
                    pressIndex++;
                }
                if (pressIndex < mColumnLeftWidth.length) {
                    clickColumnIndex(pressIndex);
                }
            }
        }

        private void createVelocityTracker(MotionEvent event) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);
        }

        /**
         * Called on ACTION_UP. The next gesture gets a new tracker from createVelocityTracker.
         */
        private void recycleVelocityTracker() {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }

        /**
         * 获取手指的水平滑动速度。
         *
         * @return 滑动速度，以每秒钟多少个像素值为单位。
         */
        private int getScrollVelocity() {
            mVelocityTracker.computeCurrentVelocity(1000);
            int velocity = (int) mVelocityTracker.getXVelocity();
            return Math.abs(velocity);
        }

    }
    /**
     * Forwards list touches to the header scroll view and consumes up events of presses lasting
     * 200 ms or more. This keeps long drags from reaching the list as item clicks.
     */
    class TableTouchListener implements View.OnTouchListener {

        private long startClickTime;
        private static final int MAX_CLICK_DURATION = 200;


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isScrollEvent = false;
            HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHeader.findViewById(R.id.item_scrollView);
            headSrcrollView.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    if (clickDuration >= MAX_CLICK_DURATION) {
                        isScrollEvent = true;
                    }
                    break;

            }
            return isScrollEvent;
        }

    }

    /**
     * Repeated taps on the same column cycle its state 0 → 1 → 2 → 0. A different column hides the
     * old icon and starts at descending. Every tap then updates the filter sort and reloads from
     * the first page through onRefresh.
     */
    private void clickColumnIndex(int index){
        HBDebug.v("jeff",  "ScrollTouchListener clickColumnIndex:" + index);
        // order status cycles: 0 = none, 1 = descending, 2 = ascending
        if(mOrderIndex == index){
            if(mOrderStatus == 0) {
                mOrderStatus = 1;
            } else if(mOrderStatus == 1) {
                mOrderStatus = 2;
            } else if (mOrderStatus == 2) {
                mOrderStatus = 0;
            }
        } else {
            if(mOrderIndex != -1) {
                // mHeaderOrderIcons must be built by addHeaderLayout before any header tap, since
                // it is indexed directly here.
                mHeaderOrderIcons[mOrderIndex].setVisibility(View.GONE);
            }
            mOrderIndex = index;
            mOrderStatus = 1;
            mHeaderOrderIcons[mOrderIndex].setVisibility(View.VISIBLE);
            mHeaderOrderIcons[mOrderIndex].setIcon("&#xe98a");
        }

        if(mOrderStatus == 0) {
            mHeaderOrderIcons[mOrderIndex].setVisibility(View.GONE);
            setFilterSort(null, -1, mOrderStatus);
        }else {

            // The sort key is the raw display field id string of the column.
            String fieldObject = mDisplayFieldIds.get(index).toString();

            Filter.FilterSort fSort = new Filter.FilterSort();
            fSort.setField(fieldObject);

            if(mOrderStatus == 1) {
                fSort.setSort("desc");
                mHeaderOrderIcons[mOrderIndex].setVisibility(View.VISIBLE);
                mHeaderOrderIcons[mOrderIndex].setIcon("&#xe98b");
            } else {
                fSort.setSort("asc");
                mHeaderOrderIcons[mOrderIndex].setVisibility(View.VISIBLE);
                mHeaderOrderIcons[mOrderIndex].setIcon("&#xe98a");
            }
            List<Filter.FilterSort> filterSorts = new ArrayList<Filter.FilterSort>();
            filterSorts.add(fSort);
            setFilterSort(filterSorts, mOrderIndex, mOrderStatus);
        }

        onRefresh();
    }

    /**
     * Inflates one header cell per header text, each sized to its column width with the same left
     * margin that setTableAndItems adds into the column edges. hasIndex shows an empty cell above
     * the row index column.
     */
    private void addHeaderLayout(boolean hasIndex) {
        LinearLayout headerCellsLayout = (LinearLayout) mHeader.findViewById(R.id.item_layout);
        if(hasIndex) {
            mHeader.findViewById(R.id.item_index).setVisibility(View.VISIBLE);
            ((TextView) mHeader.findViewById(R.id.item_index)).setText("");
        } else {
            mHeader.findViewById(R.id.item_index).setVisibility(View.GONE);
        }
        mHeaderOrderIcons =  new CommonIconTextView[mListHeaderData.size()];
        int dimen;
        RelativeLayout header;
        dimen = getResources().getDimensionPixelSize(R.dimen.table_item_content_margin);
        for (int i = 0; i < mListHeaderData.size(); i++) {
            header = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_table_list_header_type, null);
            TextView title = (TextView) header.findViewById(R.id.name);
            title.setText(mListHeaderData.get(i));
            mHeaderOrderIcons[i] = (CommonIconTextView)header.findViewById(R.id.order);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mColumnWidth[i], LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(dimen, 0, 0, 0);

            headerCellsLayout.addView(header, param);
        }
    }



    /**
     * Only the add button is handled, and it is registered only when creating items is allowed.
     */
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.fab){
            createItem();
        }
    }
    /**
     * Opens the item editor in create mode. It passes the parent table and item plus the layout
     * field, so the editor can link the new item to the parent.
     */
    private void createItem(){
        EventLogAgent.insertEventLog("v4_item_create_click");
        Intent intent = new Intent(getActivity(), ItemEditActivity.class);
        intent.putExtra("EXTRA_CREAT_APP", true);
        intent.putExtra("EXTRA_APP_ID", mTableId);
        intent.putExtra("parent_table_id", mParentTableId);
        intent.putExtra("parent_item_id", mItemId);
        intent.putExtra("layout_field", mLayoutField);
        getActivity().startActivityForResult(intent, ItemActivity.ITEM_CREATE_REQUEST);
    }

    /**
     * True once a first reply has been applied while the fragment was visible.
     */
    public boolean firstRequestIsFinished() {
        return mTable != null;
    }

    public int getFilterItems() {
        return mFilterItems;
    }
}
