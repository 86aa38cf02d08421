/*
 * Shows a space's activity stream in a sticky-header list with a load-more footer. The cached
 * stream for mSpaceId is loaded first and handed to onStreamChanged, which replaces the rows,
 * resets paging from the list size and enables scroll loading. After that, reaching the end of the
 * list fetches the next page of 20 rows from the network and appends it. Pull-to-refresh only asks
 * the host activity to update the space, and the flags mIsLoadingMore, mThatIsAll and mIsOnCreate
 * decide when another page may be requested. Tapping a row opens its item by URL or, for app rows,
 * the app's item list.
 */
package com.bratelin.fragments;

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
import com.bratelin.model2.App;
import com.bratelin.model2.Item;
import com.bratelin.model2.ItemStream;
import com.bratelin.tools.OpenURLManager;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.SpaceActivity;
import com.bratelin.view.stickylistheaders.StickyListHeadersAdapter;
import com.bratelin.view.stickylistheaders.StickyListHeadersListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FeedFragment extends BaseTabFragment implements SpaceActivity.StreamListener, SpaceActivity.SwipeRefreshController {
    private static String TAG = FeedFragment.class.getSimpleName() + " --- ";

    // ui ajustment
    private StickyListHeadersListView mListView;

    // data & view
    private static final int LIMIT_COUNT = 20;
    /**
     * Holds the rows shown; getStream replaces or appends to its list, and the click handler reads
     * rows from it by list position.
     */
    private MyBaseAdapter<ItemStream> mSpaceStreamAdapter;
    /**
     * Number of pages counted as loaded; the next request starts at mPageCount * LIMIT_COUNT.
     */
    private int mPageCount;
    private View mFooterView;
    private LayoutInflater mLayoutInflater;
    private View mFooterLoadMoreBar;
    /**
     * True while a page request is in flight, so onScroll does not start a second one.
     */
    private boolean mIsLoadingMore;
    /**
     * True once a short page or an error has been seen; it stops scroll loading and hides the
     * footer bar.
     */
    private boolean mThatIsAll;
    /**
     * Set in initFeedList and cleared by the first onStreamChanged, so scroll events fetch no page
     * before the first list arrives.
     */
    private boolean mIsOnCreate;

    // controller
    private SpaceDataUpdater mSpaceDataUpdater;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement SpaceDataUpdater; otherwise this cast throws
        // ClassCastException when the fragment attaches.
        mSpaceDataUpdater = (SpaceDataUpdater) activity;
        mLayoutInflater = activity.getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feed, null);

        initView(v);

        // Paging state resets each time the view is created, since initFeedList also builds a new
        // adapter.
        mPageCount = 0;
        mIsLoadingMore = false;
        mThatIsAll = false;

        // mListView must be found before initFooter and initFeedList, which both use it;
        // initFooter also needs mLayoutInflater, set in onAttach.
        mListView = (StickyListHeadersListView) v.findViewById(R.id.list_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped later by onStreamChanged, setRefresh or a finished page
                // request, not here.
                mSpaceDataUpdater.updateSpaceData();
            }
        });

        initFooter();
        initFeedList();

        initData();

        return v;
    }

    private void initData() {
        // The cached list goes to onStreamChanged, which also lifts the start-up block on scroll
        // paging.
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
                // The footer is a list row too, so taps on it are ignored.
                if (view != mFooterView) {
                    ItemStream itemStream = (ItemStream) mSpaceStreamAdapter.getElement(position);
                    Item item = itemStream.getItem();
                    // A row with an item opens it through an internal URL; otherwise a row with an
                    // app opens that app's item list with the same extras as AppOpenClickListener;
                    // a row with neither does nothing.
                    if (item != null) {
                        // open item based URL
                        String url = "bratelin://item/view?item_id=" + item.getItemId();
                        OpenURLManager.getInstance().openUrl(url, getActivity());
                    } else {
                        App app = itemStream.getApp();
                        if (app != null) {
                            MobclickAgent.onEvent(getActivity(), "v4_space_stream_click");
                            Intent intent = new Intent(getActivity(), ItemListActivity.class);
                            intent.putExtra("appId", app.getAppId());
                            intent.putExtra("appName", app.getName());
                            intent.putExtra("defaultViewId", app.getDefaultViewId());
                            startActivity(intent);
                        }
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
                // Loads when the last row is visible: with 15 first, 6 visible and 21 total, 15 +
                // 6 = 21, so a page is fetched.
                if (!mIsOnCreate && (firstVisibleItem + visibleItemCount == totalItemCount) && !mIsLoadingMore && !mThatIsAll) {
                    getStream();
                }
            }
        });
    }

    private void getStream() {
        mIsLoadingMore = true;
        // Offset counts rows already paged: after onStreamChanged with 40 rows, mPageCount is 2
        // and this asks for 20 rows from offset 40.
        final int offset = mPageCount * LIMIT_COUNT;
        Bratelin.streamHelper.getSpaceStream(mSpaceId, LIMIT_COUNT, offset, new NetDataLoaderCallback<List<ItemStream>>() {
            @Override
            public void onLoadDataFinished(List<ItemStream> object) {
                setRefreshing(false);
                // A page counts as loaded only on success; on error mPageCount stays as it was.
                mPageCount++;

                mIsLoadingMore = false;
                // A page shorter than LIMIT_COUNT is taken as the end of the stream: 7 rows ends
                // paging, exactly 20 keeps it open.
                if (object.size() < LIMIT_COUNT) {
                    setThatAll(true);
                } else {
                    setThatAll(false);
                }
                List<ItemStream> dataList = mSpaceStreamAdapter.getDataList();
                if (dataList == null) {
                    mSpaceStreamAdapter.setDataList(new ArrayList<ItemStream>(object));
                } else {
                    // Offset 0 is the first page, so it replaces the rows instead of appending to
                    // them.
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
                // An error also ends paging, so scroll loading stays off until onStreamChanged
                // turns it back on.
                setThatAll(true);
            }
        });
    }

    private void setThatAll(boolean isAll) {
        mThatIsAll = isAll;
        // The footer bar's visibility always follows mThatIsAll.
        mFooterLoadMoreBar.setVisibility(isAll ? View.GONE : View.VISIBLE);
    }

    private void initFooter() {
        mFooterView = mLayoutInflater.inflate(R.layout.frame_feed_list_footer, null);
        mFooterLoadMoreBar = mFooterView.findViewById(R.id.load_more_bar);
        mFooterLoadMoreBar.setVisibility(View.VISIBLE);
        // The footer row itself stays in the list; only its load-more bar is shown or hidden.
        mListView.addFooterView(mFooterView);
    }

    @Override
    protected CharSequence createName() {
        return Html.fromHtml("&#xe63e");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStreamChanged(List<ItemStream> streamList) {
        // The first list delivered here, cached or not, ends the start-up block on scroll loading.
        mIsOnCreate = false;
        setRefreshing(false);
        // A null list only stops the spinner and leaves rows and paging state as they were.
        if (streamList != null) {
            // After a new list arrives, paging restarts from it: the next scroll load asks for
            // the page after the full pages already shown.
            mPageCount = streamList.size() / LIMIT_COUNT;
            setThatAll(false);
            mListView.smoothScrollToPosition(0);
            // getStream hands the adapter a new ArrayList, whereas this passes the caller's list
            // as given.
            mSpaceStreamAdapter.setDataList(streamList);
        }
    }

    @Override
    public void setRefresh(boolean refreshing) {
        // Lets the host activity show or hide the refresh spinner through the
        // SwipeRefreshController interface.
        setRefreshing(refreshing);
    }

}
