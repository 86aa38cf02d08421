/*
 * Lets the user search places by keyword through the AMap POI search, limited to the city code
 * passed in the intent, and returns the chosen place to the caller. Submitting the query or
 * tapping the search text starts a new search at page 0, and the frame's load-more callback
 * requests the next page with the same keyword. onPoiSearched turns each result into a
 * LocationInfo and, depending on currentPageCommand, replaces or appends the adapter's data.
 * Load-more stays enabled only after a full page of PAGE_SIZE items. Tapping a row returns
 * RESULT_OK with that LocationInfo, while back or the toolbar returns RESULT_CANCELED.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.bratelin.R;
import com.bratelin.adapter.LocationListAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.model2.LocationInfo;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.jalsalio.sdk.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class MapSearchActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener, OnLoadMoreListener {

    private TextView searchView;
    private SearchView mSearchView = null;
    private ListView mListView;
    private LocationListAdapter mAdapter;

    /**
     * This holds the search view's latest text and is updated on every change. It is copied into
     * searchedKeyword only when a new search starts.
     */
    public String keyword;

    private PoiSearch poiSearch;
    /**
     * This is the query most recently sent. onPoiSearched ignores any result whose query does not
     * equal it, so a late response to an older request is dropped.
     */
    private PoiSearch.Query query;

    private PtrClassicFrameLayout ptrClassicFrameLayout;

    /**
     * A page shorter than this size turns load-more off, because no further pages are expected.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * This is the zero-based page of the last request. It is incremented before a load-more
     * request and decremented again if that request fails.
     */
    private int currentPage;

    /**
     * Keyword of the current search; further pages reuse it even if the text was edited since.
     */
    private String searchedKeyword;

    public static final String EXTRA_KEY_CITY_CODE = "EXTRA_KEY_CITY_CODE";
    public static final String EXTRA_KEY_LOCATION_INFO = "EXTRA_KEY_LOCATION_INFO";

    private String cityCode;
    /**
     * This records the action of the request in flight, 0 for a new search and 1 for the next
     * page, and decides whether results replace the list or are appended to it.
     */
    private int currentPageCommand = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_search_location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBarWithTitle(null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        // The city code is passed to every query, and setCityLimit keeps results inside that city.
        cityCode = getIntent().getStringExtra(EXTRA_KEY_CITY_CODE);
        initSearchView();
        initListView();
    }

    private void finishWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void initListView() {
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.test_list_view_frame);
        // Pull-down refresh is off because checkCanDoRefresh returns false, so the frame is used
        // only for its load-more footer.
        ptrClassicFrameLayout.setPullToRefresh(false);
        ptrClassicFrameLayout.setOnLoadMoreListener(this);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }
        });
        mAdapter = new LocationListAdapter(this);
        mAdapter.setInSearchMode(true);
        mListView = (ListView) bindView(R.id.listview);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
    }


    private void initSearchView() {
        searchView = (TextView) bindView(R.id.search);
        searchView.setOnClickListener(this);
        mSearchView = (SearchView) findViewById(R.id.search_view);
        mSearchView.setQueryHint(getString(R.string.hint_location_search));
        mSearchView.onActionViewExpanded();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                keyword = s;
                doSearchQuery(0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                keyword = s;
                // Clearing the text empties the list, hides it and stops load-more. Typing only
                // shows the list again and does not start a search.
                if (TextUtils.isEmpty(s)) {
                    mAdapter.clearData();
                    ptrClassicFrameLayout.setVisibility(View.INVISIBLE);
                    ptrClassicFrameLayout.setLoadMoreEnable(false);
                } else {
                    ptrClassicFrameLayout.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == searchView) {
            onSearchViewClick();
        }
    }

    private void onSearchViewClick() {
        doSearchQuery(0);
    }


    // action 0 starts a new search, any other value loads the next page
    private void doSearchQuery(int action) {
        currentPageCommand = action;
        // A new search turns load-more off until its first page shows whether more pages exist. It
        // also fixes searchedKeyword, so if the user searches for cafe and then edits the text,
        // scrolling still loads page 1 of cafe.
        if (action == 0) {
            showLoadingView();
            ptrClassicFrameLayout.setLoadMoreEnable(false);
            currentPage = 0;
            searchedKeyword = keyword;
        } else {
            currentPage++;
        }
        mAdapter.setSearchKeyword(searchedKeyword);
        mSearchView.clearFocus();
        query = new PoiSearch.Query(searchedKeyword, "", cityCode);
        query.setPageSize(PAGE_SIZE);
        query.setPageNum(currentPage);
        query.setCityLimit(true);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // The search runs asynchronously, and its result arrives in onPoiSearched.
        poiSearch.searchPOIAsyn();
    }


    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        LogUtil.d(TAG, "onPoiSearched: rCode = " + rCode);
        setHidenEmptyView();
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult != null && poiResult.getQuery() != null) {
                // Results for any query other than the latest one are skipped without changing the
                // list.
                if (poiResult.getQuery().equals(query)) {
                    List<PoiItem> poiItems = poiResult.getPois();
                    LogUtil.d(TAG, "onPoiSearched: poiItems = " + poiItems.size());
                    List<LocationInfo> mResult = new ArrayList<LocationInfo>();
                    for (PoiItem poiItem : poiItems) {
                        LogUtil.d(TAG, JsonParser.toJson(poiItem));
                        // The address line is the city name, district name and snippet joined with
                        // no separators.
                        String addressInfo = poiItem.getCityName() + poiItem.getAdName()
                                + poiItem.getSnippet();
                        mResult.add(new LocationInfo(poiItem.getTitle(), addressInfo, poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()));
                    }
                    // An empty first page shows the empty view. An empty later page still goes to
                    // putResultInAdapter, so the load-more spinner completes and load-more is
                    // turned off.
                    if (!HBUtils.isEmpty(mResult) || currentPageCommand != 0) {
                        putResultInAdapter(mResult);
                    } else {
                        setEmptyView(R.string.empty_map_search_result);
                    }
                }
            } else {
                setEmptyView(R.string.empty_map_search_result);
            }
        } else if (currentPageCommand != 0) {
            // A failed next-page request moves currentPage back, so the next load-more retries the
            // same page.
            currentPage--;
            ptrClassicFrameLayout.loadMoreComplete(true);
        } else {
            setEmptyView(R.string.empty_map_search_result);
        }
    }

    private void putResultInAdapter(List<LocationInfo> mResult) {
        LogUtil.d(TAG, "putResultInAdapter: mReuslt  = " + JsonParser.toJson(mResult));
        if (currentPageCommand == 0) {
            mAdapter.setData(mResult);
            ptrClassicFrameLayout.refreshComplete();
            // For example, a page of 20 items keeps load-more on, while a page of 7 items turns it
            // off.
            if (mResult.size() < PAGE_SIZE) {
                ptrClassicFrameLayout.setLoadMoreEnable(false);
            } else {
                ptrClassicFrameLayout.setLoadMoreEnable(true);
            }
        } else {
            mAdapter.appendData(mResult);
            ptrClassicFrameLayout.loadMoreComplete(true);
            if (mResult.size() < PAGE_SIZE) {
                ptrClassicFrameLayout.setLoadMoreEnable(false);
            } else {
                ptrClassicFrameLayout.setLoadMoreEnable(true);
            }
        }
    }


    @Override
    public void onPoiItemSearched(PoiItem poiItem, int errorCode) {

    }

    @Override
    public void onBackPressed() {
        // finishWithCancel sets RESULT_CANCELED before the default back handling runs.
        finishWithCancel();
        super.onBackPressed();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocationInfo locationInfo = mAdapter.getItem(position);
        Intent data = new Intent();
        // The caller reads the chosen place from the EXTRA_KEY_LOCATION_INFO extra of the result
        // intent.
        data.putExtra(EXTRA_KEY_LOCATION_INFO, locationInfo);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void loadMore() {
        // Any nonzero action tells doSearchQuery to fetch the next page of the current keyword.
        doSearchQuery(1);
    }
}
