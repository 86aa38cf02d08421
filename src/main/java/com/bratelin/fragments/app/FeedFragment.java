/*
 * Shows a space's item streams in a list with sticky headers and loads more pages of 20 from the
 * server as the user scrolls to the end. The first list comes from the cache through initData, or
 * from the activity through onStreamChanged. Either way this resets paging so the next fetch
 * starts at offset zero. getStream uses mPageCount, mIsLoadingMore and mThatIsAll to compute the
 * offset, to block overlapping requests and to stop paging after a short page or an error. Tapping
 * a row opens its item, or else its app.
 */
package com.bratelin.fragments.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bratelin.R;
import com.bratelin.adapter.MyBaseAdapter;
import com.bratelin.adapter.StreamAdapter;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.fragments.BaseTabFragment;
import com.bratelin.model2.App;
import com.bratelin.model2.Item;
import com.bratelin.model2.ItemStream;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.OpenURLManager;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.SpaceActivity;
import com.bratelin.view.stickylistheaders.StickyListHeadersAdapter;
import com.bratelin.view.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed fragment that displays the item streams of a space.
 */

public class FeedFragment extends BaseTabFragment implements SpaceActivity.StreamListener,SpaceActivity.SwipeRefreshController{

    /**
     * Page size for getStream. A page shorter than this means the stream has ended.
     */
    private final static int LIMIT_COUNT = 20;
    private static String TAG = FeedFragment.class.getSimpleName() + " --- ";
    private BaseTabFragment.SpaceDataUpdater mSpaceDataUpdater;
    private StickyListHeadersListView mListView;
    private MyBaseAdapter<ItemStream> mSpaceStreamAdapter;
    private View mFooterView;
    private View mFooterLoadMoreBar;
    private LayoutInflater mLayoutInflater;

    /**
     * Set true while a page request is in flight, so onScroll does not start another request.
     */
    private boolean mIsLoadingMore;
    /**
     * Number of pages fetched since the last reset; getStream multiplies it by LIMIT_COUNT to get
     * the offset.
     */
    private int mPageCount;
    /**
     * When true, scrolling loads no more pages and the load-more bar is hidden.
     */
    private boolean mThatIsAll;
    /**
     * Blocks scroll-triggered loading from the time the scroll listener is set until
     * onStreamChanged first runs.
     */
    private boolean mIsOnCreate;

    public FeedFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mSpaceDataUpdater = (BaseTabFragment.SpaceDataUpdater) activity;
        // Saved here because initFooter inflates with it during onCreateView.
        mLayoutInflater = activity.getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed,null);

        initView(rootView);

        // Paging state is reset on each new view, because the same fragment instance can create
        // its view more than once.
        mPageCount = 0;
        mIsLoadingMore = false;
        mThatIsAll = false;
        mListView = (StickyListHeadersListView) rootView.findViewById(R.id.list_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSpaceDataUpdater.updateSpaceData();
            }
        });

        // initFooter needs mListView, so it runs after the list view is found.
        initFooter();
        initFeedList();

        initData();
        return rootView;
    }

    private void initData() {
        Bratelin.streamHelper.asyncQueryStreamListBySpaceId(mSpaceId, new CacheDataLoaderCallback<List<ItemStream>>() {
            @Override
            public void onLoadCacheFinished(List<ItemStream> object) {
                onStreamChanged(object);
            }
        });
    }

    private void initFeedList() {
        mListView.setDivider(null);
        mSpaceStreamAdapter = new StreamAdapter(getActivity());
        mListView.setAdapter((StickyListHeadersAdapter) mSpaceStreamAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Footer taps are ignored.
                if (view == mFooterView) return;

                EventLogAgent.insertEventLog("v4_space_stream_click",String.valueOf(mSpaceId));
                ItemStream itemStream = mSpaceStreamAdapter.getElement(position);
                Item item = itemStream.getItem();

                // A stream entry with an item opens it through an internal URL. Otherwise, if it
                // has an app, ItemListActivity opens with that app's extras. With neither, nothing
                // happens.
                if (item != null) {
                    String url =  "bratelin://item/view?item_id=" + item.getItemId();
                    OpenURLManager.getInstance().openUrl(url,getActivity());
                }
                else {
                    App app = itemStream.getApp();
                    if (null != app) {
                        EventLogAgent.insertEventLog("v4_space_stream_app_click",String.valueOf(mSpaceId));
                        Intent intent = new Intent(getActivity(),ItemListActivity.class);
                        intent.putExtra("appId",app.getAppId());
                        intent.putExtra("appName",app.getName());
                        intent.putExtra("defaultViewId",app.getDefaultViewId());
                        startActivity(intent);
                    }
                }
            }
        });
        mIsOnCreate = true;
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page once the last row, counting the footer, is visible. For
                // example, with first visible 30, 10 visible and 40 in total, it loads. Nothing
                // loads while a request is running, after the end is reached, or before
                // onStreamChanged has run.
                if (!mIsOnCreate && ((firstVisibleItem + visibleItemCount) == totalItemCount)
                        && !mIsLoadingMore && !mThatIsAll) {

                    getStream();
                }
            }
        });
    }

    private void getStream() {
        mIsLoadingMore = true;
        // Page 0 gives offset 0 and page 2 gives offset 40. The value is captured here so the
        // callback knows whether to replace the list or append to it.
        final int offset = mPageCount * LIMIT_COUNT;

        Bratelin.streamHelper.getSpaceStream(mSpaceId, LIMIT_COUNT, offset, new NetDataLoaderCallback<List<ItemStream>>() {
            @Override
            public void onLoadDataFinished(List<ItemStream> object) {
                setRefreshing(false);
                mPageCount++;
                mIsLoadingMore = false;
                LogUtil.d(TAG,"object.size = " + object.size());
                // For example, a first page of 20 keeps paging on and moves mPageCount to 1. If
                // the next page at offset 20 returns 7 rows, paging stops and the load-more bar is
                // hidden.
                if (object.size() < LIMIT_COUNT) {
                    setThatAll(true);
                } else {
                    setThatAll(false);
                }
                List<ItemStream> dataList = mSpaceStreamAdapter.getDataList();
                if (null == dataList) {
                    mSpaceStreamAdapter.setDataList(new ArrayList<ItemStream>(object));
                } else {
                    // Offset 0 replaces the list with a copy. Because onStreamChanged resets
                    // mPageCount to 0, the list it hands over is replaced this way before anything
                    // is appended to it.
                    if (offset == 0) {
                        mSpaceStreamAdapter.setDataList(new ArrayList<ItemStream>(object));
                    } else {
                        dataList.addAll(object);
                    }
                    mSpaceStreamAdapter.notifyDataSetChanged();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                setRefreshing(false);
                mIsLoadingMore = false;
                // After an error paging stays off. Only a full page, a new stream in onStreamChanged
                // or a new view in onCreateView turns it back on.
                setThatAll(true);
            }
        });
    }

    /**
     * Keeps the load-more bar in step with the flag: it is hidden when no more pages will load.
     */
    private void setThatAll(boolean isAll) {
        mThatIsAll = isAll;
        mFooterLoadMoreBar.setVisibility(isAll ? View.GONE : View.VISIBLE);
    }

    private void initFooter() {
        mFooterView = mLayoutInflater.inflate(R.layout.frame_feed_list_footer, null);

        mFooterLoadMoreBar = mFooterView.findViewById(R.id.load_more_bar);
        mFooterLoadMoreBar.setVisibility(View.VISIBLE);
        mListView.addFooterView(mFooterView);
    }

    @Override
    protected CharSequence createName() {
        // The tab name is the text Html.fromHtml produces from an HTML character entity.
        return Html.fromHtml("&#xe63e");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStreamChanged(List<ItemStream> streamList) {
        // The first stream list, whether cached or new, enables scroll paging.
        mIsOnCreate = false;
        setRefreshing(false);
        // A null list keeps the current rows. If the view does not exist yet, the list is dropped
        // and only paging is left enabled.
        if (streamList != null && mListView != null) {
            mPageCount = 0;
            setThatAll(false);
            mListView.smoothScrollToPosition(0);
            mSpaceStreamAdapter.setDataList(streamList);
        }
    }

    @Override
    public void setRefresh(boolean refresh) {
        // Unlike the app list, refresh is set at once in both directions.
        setRefreshing(refresh);
    }
}
