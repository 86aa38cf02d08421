/*
 * Lets the user pick related items for a relationship field used in a view filter. The field
 * arrives through the intent with its filter string, and a background task turns that string into
 * a one-item AND filter and asks the table helper to resolve it for the app id. putAdapter then
 * splits the field's values into a selected list and a candidate list. Tapping a row moves it
 * between the two lists, and a submitted search replaces the candidate list through the
 * RestListener. The submit menu writes the selected list back into the field and returns it.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bratelin.R;
import com.bratelin.adapter.ViewFilterSearchRelateAppAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.RestListener;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.core.helper.PageHelper;
import com.bratelin.model.appvalue.field.AppValueRelationshipField;
import com.bratelin.model.appvalue.value.AppValueRelationshipValue;
import com.bratelin.model2.post.Filter;
import com.bratelin.model2.post.Filter2;
import com.bratelin.model2.post.SearchField;
import com.bratelin.network.APIQueue;
import com.bratelin.view.HBToast;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.value.RelationshipValue;

import java.util.ArrayList;
import java.util.List;

public class ViewFilterSearchRelateAppActivity extends BaseActivity {

    /**
     * Rows per page, shared by the page helper and the offset computed in requestData.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Result code sent back with the edited field; it differs from Activity.RESULT_OK (-1), so
     * callers must compare against this value.
     */
    public static final int RESULT_OK_CODE = 300;
    public static final String INTENT_KEY_RELATEAPP = "intentKeyRelateApp";
    public static final String INTENT_KEY_APP_ID = "intentKeyAppID";

    /**
     * Candidate rows shown below the selected ones; every search result and every putAdapter call
     * replaces this list.
     */
    private List<AppValueRelationshipValue> mSearchValues;
    /**
     * Values the field had selected when putAdapter last ran; their item ids are excluded from
     * searches.
     */
    private List<AppValueRelationshipValue> mSelectedValues;

    private ListView mListView;
    private ViewFilterSearchRelateAppAdapter mAdapter;
    private SearchView mSearchView;
    private int mOffset = 0;
    private AppValueRelationshipField mField;
    private SearchField mSearchField;
    private int mAppId;

    private StateHolder mStateHolder = new StateHolder();

    static class StateHolder {
        /**
         * Page counter that requestData reads to derive mOffset.
         */
        PageHelper<RelationshipValue.Data> mAppPageHelper = new PageHelper<RelationshipValue.Data>(PAGE_SIZE);
    }

    private RestListener<List<AppValueRelationshipValue>> callback = new RestListener<List<AppValueRelationshipValue>>() {

        @Override
        public void onSuccess(List<AppValueRelationshipValue> datas) {
            // A null or empty result shows the empty view. Either way the candidate list is
            // replaced, while the adapter's selected list stays as it is.
            if (datas == null || datas.size() <= 0) {
                setEmptyView();
            } else {
                setHidenEmptyView();
            }

            mSearchValues = datas;
            mAdapter.clearSearchValues();
            mAdapter.setSearchValues(mSearchValues);
            mAdapter.notifyDataSetChanged();

        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        mAppId = this.getIntent().getIntExtra(INTENT_KEY_APP_ID, -1);
        mField = (AppValueRelationshipField) this.getIntent().getSerializableExtra(INTENT_KEY_RELATEAPP);
        mSearchField = new SearchField();

        mSearchView = (SearchView) this.findViewById(R.id.search_view);
        // Starts expanded so the user can type at once.
        mSearchView.setIconified(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchField.setText(query);
                requestData();
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Clearing the text and returning true replaces the default close behaviour, so
                // the view stays expanded instead of collapsing to an icon.
                mSearchView.setQuery("", false);
                return true;
            }
        });

        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new ViewFilterSearchRelateAppAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(onItemClickListener);
        // The filter is built off the main thread; results come back through mHandler or the
        // filter-parse callback.
        APIQueue.getInstance().execute(new BuildAppTask());
    }

    class BuildAppTask implements Runnable {

        @Override
        public void run() {
            // A non-empty filter string is parsed as one FilterItem and wrapped in an AND for the
            // server to resolve; without one, the handler shows the field's current values
            // straight away.
            String filterString = mField.getFilterParse();
            if (!TextUtils.isEmpty(filterString)) {
                List<Filter2.FilterItem> filterItems = new ArrayList<Filter2.FilterItem>(1);
                Filter2.FilterItem item = JsonParser.fromJson(filterString, Filter2.FilterItem.class);
                filterItems.add(item);
                Filter2 mFilter = new Filter2();
                Filter2.And and = new Filter2.And();
                and.setAnd(filterItems);
                mFilter.setFilter(and);
                filterParse(mFilter);
            } else {
                // Message 0 carries no data; handleMessage calls putAdapter on the main looper.
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitle(R.string.search_relate_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_filter_relate_app, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_submit:
                Intent intent = new Intent();
                List<AppValueRelationshipValue> list = mAdapter.getmRelateList();
                // Field values are replaced by the adapter's current selected list, in its order,
                // so rows moved out in onItemClick are dropped.
                mField.clearValues();
                for (AppValueRelationshipValue v : list) {
                    mField.addValue(v);
                }

                intent.putExtra(INTENT_KEY_RELATEAPP, mField);
                setResult(RESULT_OK_CODE, intent);
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    // 直接点击列表添加，移除
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id) {
            // Row 0 of the list is not a value row, so list indices are shifted by one. Example
            // with two selected values: tapping row 1 gives position 0 and moves the first
            // selected value to the head of the candidates; tapping row 4 gives 4 - 1 - 2 - 1 = 0
            // and appends the first candidate to the selected list.
            int position = clickedPosition - 1;
            if (position == -1)
                return;
            List<AppValueRelationshipValue> relationshipValues = mAdapter.getmRelateList();
            List<AppValueRelationshipValue> searchValues = mAdapter.getmSearchValues();

            if (position < relationshipValues.size()) {
                AppValueRelationshipValue relationshipValue = relationshipValues.remove(position);
                searchValues.add(0, relationshipValue);// 移除后添加到 searchValues 的最前面
            }
            else {
                position = position - relationshipValues.size() - 1;// 额外减去一行
                // The extra row itself maps to -1, and taps past the end fall outside the range;
                // neither changes anything.
                if (position >= 0 && position < searchValues.size()) {
                    AppValueRelationshipValue relationshipValue = searchValues.remove(position);
                    relationshipValues.add(relationshipValue);
                }
            }

            mAdapter.notifyDataSetChanged();
        }
    };

    private void requestData() {
        List<Integer> idList = new ArrayList<Integer>();
        // Excluded ids come from mSelectedValues as set by putAdapter, not from rows the user has
        // moved since; a null list excludes nothing.
        for (int i = 0; mSelectedValues != null && i < mSelectedValues.size(); i++) {
            idList.add(mSelectedValues.get(i).getItemId());
        }
        mSearchField.setNotItemIds(idList);
        // Page 1 gives offset 0, and page 3 gives 40.
        mOffset = (mStateHolder.mAppPageHelper.getPageNo() - 1) * PAGE_SIZE;
        Bratelin.itemHelper.searchField(mField.getFieldId(), mSearchField, callback, errorListener);
    }

    private void filterParse(Filter2 filter) {
        // Loading starts only for a positive app id. The loading view is posted to the main looper
        // because this is called from BuildAppTask.
        if (mAppId > 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showLoadingView();
                }
            });
            Bratelin.tableHelper.filterParse(mAppId, filter, new DataLoaderCallback<Filter.And>() {

                @Override
                public void onLoadCacheFinished(Filter.And object) {
                    // 忽略缓存结果
                }

                @Override
                public void onLoadDataFinished(Filter.And object) {
                    // The resolved AND filter fills the field's values before they are split into
                    // the two lists.
                    mField.filterParseValues(object);
                    putAdapter();
                }
            }, errorListener);
        }
    }

    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorOccured(HBException e) {
            // A null exception is ignored; otherwise the message is both toasted and shown in the
            // error view.
            if (e != null) {
                HBToast.showToast(e.getMessage());
                setErrorView(e.getMessage());
            }
        }
    };

    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            putAdapter();
        }
    };

    private void putAdapter() {
        mSelectedValues = mField.getSelectedValues();
        mSearchValues = mField.getValue();

        // For each selected value, one matching candidate is removed by equals, so a value is not
        // listed both as selected and as a candidate.
        for (int i = 0; i < mSelectedValues.size(); i++) {
            if (mSearchValues.contains(mSelectedValues.get(i))) {
                mSearchValues.remove(mSelectedValues.get(i));
            }
        }

        // The no-result empty view shows when no candidates are left, even if selected values
        // exist.
        if (mSearchValues.size() == 0) {
            setEmptyView(getString(R.string.search_no), "&#xe61b");
        } else {
            setHidenEmptyView();
        }
        mAdapter.setRelateValues(mSelectedValues);
        mAdapter.setSearchValues(mSearchValues);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_view_filter_search_relate_app;
    }
}
