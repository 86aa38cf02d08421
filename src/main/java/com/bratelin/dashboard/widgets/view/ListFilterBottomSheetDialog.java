/*
 * A bottom-sheet dialog that shows a filter field's candidate values as a list and lets the user
 * pick one or more, then hands the checked entries back through OnFilterDialogListener. The
 * constructor builds the views, seeds fixed options for file and image fields, and picks a row
 * layout by field type. Callers then fill the list through one of the update methods, which all
 * rebuild the shared mData list that the adapter renders. For user and relation fields a
 * SearchView swaps the list for server search results. Closing the search restores the last full
 * data set.
 */
package com.bratelin.dashboard.widgets.view;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderWithTypeCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.dashboard.adapter.FilterDialogListAdapter;
import com.bratelin.dashboard.widgets.helper.WidgetUtils;
import com.bratelin.dashboard.widgets.model.Category;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.Item;
import com.bratelin.model2.ItemResult;
import com.bratelin.model2.Table;
import com.bratelin.model2.User;
import com.bratelin.model2.dashboard.widget.FilterWidget;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.value.FilterValue;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.HBDebug;
import com.bratelin.view.EmptyView;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.Field;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFilterBottomSheetDialog extends BottomSheetDialog implements View.OnClickListener {
    /**
     * Host activity; used for inflation, string and colour resources, and the input-method
     * service.
     */
    private Activity mActivity;
    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private FilterDialogListAdapter mAdapter;

    /**
     * The one list instance handed to the adapter at construction; every update method clears and
     * refills it in place so the adapter sees the new rows without being replaced.
     */
    private List<FilterDialogListAdapter.FilterListItem> mData = new ArrayList<>();
    private Field.Type mFieldType;
    private String mTitle;
    private OnFilterDialogListener mOnFilterDialogListener;
    private EmptyView mEmptyView;
    private MenuItem mSearchMenu;
    private SearchView mSearchView;
    private View mClearBtn;

    /**
     * Last full user data passed to updateUserData, kept so closing the search can rebuild the
     * unfiltered list.
     */
    private User[][] mUsers;
    /**
     * Last full item data passed to updateItemData, restored the same way when the search closes.
     */
    private Item[][] mItems;
    /**
     * Supplies the dashboard and widget ids for relation searches; must be set through setWidget
     * before a relation search runs, since searchByWidget reads it without a null check.
     */
    private Widget mWidget;
    private FilterWidget mFilterWidget;
    /**
     * True between a tap on the search icon and the search closing; while true, item clicks do not
     * bring back the clear button.
     */
    private boolean mInSearchStatus = false;
    /**
     * The most recent search key; async callbacks compare their own key to it and drop stale
     * responses.
     */
    private String mLatestSearchKey;

    /**
     * Fields are assigned before initView because it reads mTitle and mFieldType. initView must
     * also run before setListAdapter, which sets the adapter on the RecyclerView created there.
     * initData fills mData before the adapter receives that list.
     */
    public ListFilterBottomSheetDialog(Activity activity, String title,
                                       Field.Type fieldType,
                                       OnFilterDialogListener onFilterDialogListener) {
        super(activity);

        this.mActivity = activity;
        this.mTitle = title;
        this.mFieldType = fieldType;
        this.mOnFilterDialogListener = onFilterDialogListener;

        initView();
        initData();
        setListAdapter();
    }

    public ListFilterBottomSheetDialog(Activity activity, FilterWidget filterWidget,String title,
                                       Field.Type fieldType,
                                       OnFilterDialogListener onFilterDialogListener) {
        // mFilterWidget is assigned only after the delegated constructor has finished, so it is
        // still null during view and adapter setup.
        this(activity,title,fieldType,onFilterDialogListener);
        mFilterWidget = filterWidget;
    }

    public void setWidget(Widget widget) {
        this.mWidget = widget;
    }

    private void initView() {
        // Inflated with a null parent, then installed as the whole dialog content by
        // setContentView at the end of this method.
        View view = mActivity.getLayoutInflater().inflate(R.layout.bottom_sheet_widget_list, null);
        mToolbar = view.findViewById(R.id.toolbar_dialog);
        mToolbar.setTitleTextColor(mActivity.getResources().getColor(R.color.black_B2B2B2));
        mToolbar.setTitle(mTitle);
        mToolbar.setNavigationIcon(null);
        mSearchView = view.findViewById(R.id.searchView);
        mClearBtn = view.findViewById(R.id.tv_clear);
        mClearBtn.setOnClickListener(this);

        // Only user and relation fields get the search box and its listeners; for other types the
        // SearchView keeps its layout visibility and has no handlers.
        if (mFieldType == Field.Type.user || mFieldType == Field.Type.relation) {
            mSearchView.setVisibility(View.VISIBLE);
            mSearchView.clearFocus();
            // Restores the list from whichever full data set was stored last, checking users
            // before items, then refreshes the adapter. Returning false lets the SearchView carry
            // out its normal collapse.
            mSearchView.setOnCloseListener(() -> {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyView.hideEmptyView();
                if (mUsers != null) {
                    updateUserData(mUsers);
                } else if (mItems != null) {
                    updateItemData(mItems);
                }
                mAdapter.notifyDataSetChanged();
                mInSearchStatus = false;
                return false;
            });

            // Entering search hides the clear button, since the list about to be shown holds
            // search results rather than the current selection.
            mSearchView.setOnSearchClickListener((v) -> {
                mClearBtn.setVisibility(View.GONE);
                mInSearchStatus = true;
            });
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyView.showLoadingView();
                    mSearchView.clearFocus();

                    searchKey(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every keystroke starts a new request; returning true marks the change as
                    // handled. Out-of-order replies are filtered in searchKey and searchByWidget
                    // by comparing against mLatestSearchKey. For example, typing "a" then "ab"
                    // sends two requests, and if the "a" reply arrives last, TextUtils.equals("a",
                    // "ab") is false, so it is discarded.
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyView.showLoadingView();
                    searchKey(newText);
                    return true;
                }
            });
        }

        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        // The close and query listeners above refer to mRecyclerView and mEmptyView, which are
        // only assigned from here on; this works because those callbacks run after the dialog is
        // built.
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.addOnItemTouchListener(getItemClickListener());
        mEmptyView = view.findViewById(R.id.empty_view);
        setContentView(view);
    }

    public void setFillInData() {
    }

    private void initData() {
        // File and image filters have two fixed choices with no server data: unfilled at position
        // 0 and filled at position 1.
        if (mFieldType == Field.Type.file || mFieldType == Field.Type.image) {
            FilterDialogListAdapter.FilterListItem filterListItem0 = new FilterDialogListAdapter.FilterListItem();
            filterListItem0.setName(mActivity.getString(R.string.choice_unfilled));
            filterListItem0.setPositionId(0);
            mData.add(filterListItem0);

            FilterDialogListAdapter.FilterListItem filterListItem = new FilterDialogListAdapter.FilterListItem();
            filterListItem.setName(mActivity.getString(R.string.choice_filled));
            filterListItem.setPositionId(1);
            mData.add(filterListItem);
        }
    }

    private void setListAdapter() {
        // Row layout depends on field type: user uses filter1, file, image and date use filter2,
        // category and relation use filter3, and every other type uses filter4.
        if (mFieldType == Field.Type.user) {
            mAdapter = new FilterDialogListAdapter(R.layout.adapter_item_widget_filter1, mFieldType, mData);
        } else if (mFieldType == Field.Type.file || mFieldType == Field.Type.image || mFieldType == Field.Type.date) {
            mAdapter = new FilterDialogListAdapter(R.layout.adapter_item_widget_filter2, mFieldType, mData);
        } else if (mFieldType == Field.Type.date) {
            mAdapter = new FilterDialogListAdapter(R.layout.adapter_item_widget_filter2, mFieldType, mData);
        } else if (mFieldType == Field.Type.category || mFieldType == Field.Type.relation) {
            mAdapter = new FilterDialogListAdapter(R.layout.adapter_item_widget_filter3, mFieldType, mData);
        } else {
            mAdapter = new FilterDialogListAdapter(R.layout.adapter_item_widget_filter4, mFieldType, mData);
        }
        // Load-more is turned off because every list is built in full by the update methods.
        mAdapter.setEnableLoadMore(false);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 用于更新成员数据，data[1] 为全部成员，data[0] 为已选成员
     */
    public void updateUserData(User[][] data) {
        // The reference is stored even when data or data[1] is null, so a later search close calls
        // back in and again builds nothing. This method does not notify the adapter; callers must
        // refresh it.
        this.mUsers = data;
        if (data != null && data[1] != null) {
            // The signed-in user's own entry is labelled with the current-user string instead of
            // their name; search results in udpateUserList do not get this label.
            int myUserId = AuthorizationManager.getInstance().getUserId();
            mData.clear();
            mAdapter.getCheckedItemList().clear();
            // Each checked match is added both to the row flag and to the adapter's checked list.
            // For example, with all users [A, B, C] and selected [C], only the row at position 2
            // starts checked. This is O(all × selected).
            for (int i = 0; i < data[1].length; i++) {
                User user = data[1][i];
                FilterDialogListAdapter.FilterListItem filterListItem = new FilterDialogListAdapter.FilterListItem();
                if (myUserId == user.getUserId()) {
                    filterListItem.setName(mActivity.getResources().getString(R.string.current_user));
                } else {
                    filterListItem.setName(user.getName());
                }
                filterListItem.setNormalId(user.getUserId());
                filterListItem.setPositionId(i);
                filterListItem.setAvatar(user.getAvatar());
                if (data[0] != null) {
                    for (int j = 0; j < data[0].length; j++) {
                        if (data[0][j].getUserId() == user.getUserId()) {
                            filterListItem.setChecked(true);
                            mAdapter.getCheckedItemList().add(filterListItem);
                        }
                    }
                }
                mData.add(filterListItem);
            }
        }
    }

    public void updateItemData(Item[][] data) {
        // Unlike updateUserData, here data[0] holds all the items and data[1] the selected ones,
        // matched by item id.
        this.mItems = data;
        if (data != null && data[0] != null) {
            mData.clear();
            mAdapter.getCheckedItemList().clear();
            for (int i = 0; i < data[0].length; i++) {
                Item item = data[0][i];
                FilterDialogListAdapter.FilterListItem filterListItem = new FilterDialogListAdapter.FilterListItem();
                filterListItem.setName(item.getTitle());
                filterListItem.setNormalId(item.getItemId());
                filterListItem.setPositionId(i);
                if (data[1] != null) {
                    for (int j = 0; j < data[1].length; j++) {
                        if (data[1][j].getItemId() == item.getItemId()) {
                            filterListItem.setChecked(true);
                            mAdapter.getCheckedItemList().add(filterListItem);
                        }
                    }
                }
                mData.add(filterListItem);
            }
        }
    }


    public void updateCategoryData(Category[][] data) {
        // The second-to-last row is the full category list and the last row the selected one. For
        // a two-row array, data[0] is all and data[1] is selected. Categories are matched by name,
        // not id, and data must have at least two rows.
        if (data != null && data[data.length - 2] != null) {
            mData.clear();
            mAdapter.getCheckedItemList().clear();
            for (int i = 0; i < data[data.length - 2].length; i++) {
                Category category = data[data.length - 2][i];
                FilterDialogListAdapter.FilterListItem filterListItem = new FilterDialogListAdapter.FilterListItem();
                filterListItem.setName(category.getName());
                filterListItem.setNormalId(category.getId());
                filterListItem.setPositionId(i);
                if (data[data.length - 1] != null) {
                    for (int j = 0; j < data[data.length - 1].length; j++) {
                        if (data[data.length - 1][j].getName().equals(category.getName())) {
                            filterListItem.setChecked(true);
                            mAdapter.getCheckedItemList().add(filterListItem);
                        }
                    }
                }
                mData.add(filterListItem);
            }
        }
    }

    /**
     * Builds date options from each element's "value" string. The displayed title comes from
     * WidgetUtils.getDateTitle using dateSettingType, and the raw value is kept as the source
     * value. At most one row matches checkedValue exactly.
     */
    public void updateWeek(JSONObject[] data, String checkedValue, String dateSettingType) {
        // Only data[0] is null-checked; later elements are read directly inside the loop.
        if (data != null && data[0] != null) {
            mData.clear();
            mAdapter.getCheckedItemList().clear();
            for (int i = 0; i < data.length; i++) {
                try {
                    String value = data[i].getString("value");
                    FilterDialogListAdapter.FilterListItem filterListItem = new FilterDialogListAdapter.FilterListItem();
                    filterListItem.setName(WidgetUtils.getDateTitle(mActivity, value, dateSettingType));
                    filterListItem.setSourceValue(value);
                    filterListItem.setPositionId(i);
                    if (checkedValue != null && checkedValue.equals(value)) {
                        filterListItem.setChecked(true);
                        mAdapter.getCheckedItemList().add(filterListItem);
                    }

                    mData.add(filterListItem);
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Delegates selection of a single row to the adapter; no data is rebuilt.
     */
    public void updateChoiceData(int positionSelected) {
        mAdapter.setSelectPosition(positionSelected);
    }

    private void searchKey(String key) {
        // Recorded before any request goes out, so every callback from an earlier key fails the
        // equality test.
        mLatestSearchKey = key;

        if (mFieldType == Field.Type.user) {
            // The user search is limited to 50 results in the default space. An empty key sends no
            // keyword. Responses for an older key are ignored; an error shows the empty message.
            String curSpaceId = App.getInstance().getSettings().DEDAULT_SPACE.getValue();
            User.PushUserFindData findData = new User.PushUserFindData();
            findData.setLimit(50);
            findData.setSpaceId(curSpaceId);
            if (key != null && !key.isEmpty()) {
                findData.setKeyword(key);
            }
            // Successful results replace the list through udpateUserList, which also clears any
            // checked entries.
            Bratelin.userHelper.findUsers(findData, (NetDataLoaderCallback<List<User>>) users -> {
                if (!TextUtils.equals(key, mLatestSearchKey)) return;
                udpateUserList(users);
            }, (ErrorListener) error -> {
                if (!TextUtils.equals(key, mLatestSearchKey)) return;
                mEmptyView.setEmptyView(mActivity.getResources().getString(R.string.search_result_is_empty));
            });
        } else if (mFieldType == Field.Type.relation) {
            searchByWidget(key);
        }
    }

    private void searchRelation(Table table, int filterType, String key) {
        // Filter type 2 routes to the widget endpoint; any other type searches the table's items
        // directly.
        if (filterType == 2) {
            searchByWidget(key);
        } else {
            searchByItems(table, filterType, key);
        }
    }


    private void searchByItems(Table table, int filterType, String key) {

        // Requests the first 50 matching items, searching the single key as one word.
        Filter filterPush = new Filter();
        filterPush.setLimit(50);
        filterPush.setOffset(0);
        String[] words = {key};
        Filter.Search search = new Filter.Search(words);
        List<String> text_field_ids = new ArrayList<>();

        // 只在文本字段中搜索
        for (int i = 0; i < table.getFields().size(); i++) {
            if (table.getFields().get(i).getType().equals(Field.Type.text)) {
                text_field_ids.add(String.valueOf(table.getFields().get(i).getFieldId()));
            }
        }

        search.setFields(text_field_ids);
        filterPush.setSearch(search);

        // Only the network result updates the list; the cached result callback is left empty. This
        // path does not check mLatestSearchKey.
        Bratelin.itemHelper.getFilterItems(table.getTableId(), filterPush, filterType,
                new DataLoaderWithTypeCallback<ItemResult>() {
                    @Override
                    public void onLoadCacheFinished(ItemResult object, int type) { }

                    @Override
                    public void onLoadDataFinished(ItemResult object, int type) {
                        updateCategoryList(object);
                    }
                },

                (ErrorListener) error -> {

                });
    }

    private void searchByWidget(String key) {
        int dashboard_id = mWidget.getDashboard_id();
        int widget_id = mWidget.getWidget_id();

        Bratelin.dashboardHelper.findWidgetValue(dashboard_id, widget_id, key, new DataLoaderCallback<Widget>() {
            @Override
            public void onLoadCacheFinished(Widget data) {
                if (!TextUtils.equals(key, mLatestSearchKey)) return;
                updateCategoryList(data);
            }

            @Override
            public void onLoadDataFinished(Widget data) {
                if (!TextUtils.equals(key, mLatestSearchKey)) return;
                updateCategoryList(data);
            }
        }, (ErrorListener) error -> {
            if (!TextUtils.equals(key, mLatestSearchKey)) return;
            mEmptyView.setEmptyView(mActivity.getResources().getString(R.string.search_result_is_empty));
        });
    }



    /**
     * Pulls the matches out of the widget's filter options by serialising them to JSON and reading
     * default_value.search_items, where each element is parsed into an Item. If any level is
     * missing or empty, an empty ItemResult is passed on, and the no-results message is shown.
     */
    private void updateCategoryList(Widget widget) {
        ItemResult itemResult = new ItemResult();
        // Assumes the widget returned by findWidgetValue is a FilterWidget; any other subtype
        // throws ClassCastException here.
        FilterWidget filterWidget = (FilterWidget) widget;
        FilterValue filterValue = filterWidget.getValues();
        Object filterOptions = filterValue.getFilterOptions();
        try {
            JSONObject jsonObject = new JSONObject(JsonParser.toJson(filterOptions));
            boolean hasDefaultValue = jsonObject.has("default_value");
            if (hasDefaultValue) {
                JSONObject defaultValue = jsonObject.getJSONObject("default_value");
                boolean hasSearchItems = defaultValue.has("search_items");
                if (hasSearchItems) {
                    JSONArray searchItems = defaultValue.getJSONArray("search_items");
                    if (searchItems != null) {
                        if (searchItems.length() > 0) {
                            itemResult.setTotal(searchItems.length());
                            List<Item> itemList = new ArrayList<>();
                            for (int i = 0; i < searchItems.length(); i++) {
                                Item item = JsonParser.fromJson(searchItems.getString(i), Item.class);
                                itemList.add(item);
                            }
                            itemResult.setItems(itemList);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateCategoryList(itemResult);
    }


    /**
     * Search results are shown unchecked, and the previous selection is dropped from the adapter's
     * checked list, so confirming after a search returns only rows picked from these results.
     */
    private void updateCategoryList(ItemResult itemResult) {
        mData.clear();
        mAdapter.getCheckedItemList().clear();
        List<Item> itemListResult = itemResult.getItems();
        mData.clear();
        mAdapter.getCheckedItemList().clear();
        if (itemListResult != null && itemListResult.size() > 0) {
            for (int i = 0; i < itemListResult.size(); i++) {
                Item item = itemListResult.get(i);
                FilterDialogListAdapter.FilterListItem filterListItem = new FilterDialogListAdapter.FilterListItem();
                filterListItem.setName(item.getTitle());
                filterListItem.setNormalId(item.getItemId());
                filterListItem.setPositionId(i);
                mData.add(filterListItem);
            }
        }
        // Only the non-empty branch makes the RecyclerView visible again; on empty results it
        // stays hidden, as the query listener left it, and the empty message is shown.
        if (mData.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.hideEmptyView();
        } else {
            mEmptyView.setEmptyView(mActivity.getResources().getString(R.string.search_result_is_empty));
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Search counterpart of updateUserData: rows have no preselection, and the signed-in user
     * shows their real name.
     */
    private void udpateUserList(List<User> users) {
        mData.clear();
        mAdapter.getCheckedItemList().clear();
        if (users != null && users.size() > 0) {
            for (int i = 0; i < users.size(); i++) {
                User user = users.get(i);
                FilterDialogListAdapter.FilterListItem filterListItem = new FilterDialogListAdapter.FilterListItem();
                filterListItem.setName(user.getName());
                filterListItem.setNormalId(user.getUserId());
                filterListItem.setAvatar(user.getAvatar());
                filterListItem.setPositionId(i);
                mData.add(filterListItem);
            }
        }

        if (mData.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.hideEmptyView();
        } else {
            mEmptyView.setEmptyView(mActivity.getResources().getString(R.string.search_result_is_empty));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Unchecks each checked row before emptying the list, so the flags rendered by the adapter and
     * its checked list agree.
     */
    private void clearSelected() {
        for (int i = 0; i < mAdapter.getCheckedItemList().size(); i++) {
            mAdapter.getCheckedItemList().get(i).setChecked(false);
        }
        mAdapter.getCheckedItemList().clear();
        mAdapter.notifyDataSetChanged();
        mClearBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Confirm hands the adapter's live checked list to the listener, then closes the keyboard
        // and dialog; the list is passed directly rather than copied.
        if (view.getId() == R.id.tv_confirm) {
            mOnFilterDialogListener.onClickFinished(mAdapter.getCheckedItemList());
            hideKeyboard();
            dismiss();
        } else if (view.getId() == R.id.tv_clear) {
            clearSelected();
        }
    }

    /**
     * Does nothing when the search box is not visible. Otherwise it collapses an expanded
     * SearchView and hides the soft keyboard using the dialog window's token.
     */
    private void hideKeyboard() {
        if (mSearchView.getVisibility() == View.VISIBLE) {
            HBDebug.v("mira", "mSearchView.getVisibility()1");
            if (!mSearchView.isIconified()) {
                HBDebug.v("mira", "mSearchView.getVisibility()1");
                mSearchView.onActionViewCollapsed();
            }
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }

    /**
     * The adapter updates its checked list on setSelectPosition. In single-choice mode the result
     * is reported at once and the dialog closes. In multi-choice mode, only the clear button's
     * visibility is updated.
     */
    private RecyclerView.OnItemTouchListener getItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                mAdapter.setSelectPosition(i);
                // A single-choice tap needs no confirm step, so the checked list, possibly empty
                // after a toggle, goes straight to the listener.
                if (mAdapter.isSingleChoice()) {
                    mOnFilterDialogListener.onClickFinished(mAdapter.getCheckedItemList());

                    if (mAdapter.getCheckedItemList().isEmpty()) {
                        mClearBtn.setVisibility(View.GONE);
                    } else {
                        // The clear button stays hidden while the search is open, matching the
                        // search-click listener that hid it.
                        if (!mInSearchStatus) {
                            mClearBtn.setVisibility(View.VISIBLE);
                        }
                    }
                    dismiss();
                } else {
                    // The clear button is shown only when something is checked and search is not
                    // active; an empty selection always hides it.
                    if (mAdapter.getCheckedItemList().isEmpty()) {
                        mClearBtn.setVisibility(View.GONE);
                    } else {
                        if (!mInSearchStatus) {
                            mClearBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
    }
}
