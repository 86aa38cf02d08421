/*
 * Shows a space's activity stream in a sticky-header list, loading 20 entries per page and adding
 * older pages as the user scrolls to the bottom. initData takes both the cached and the network
 * result, while refreshData and the swipe gesture take only the network result. All of them
 * replace the list through onStreamChanged, which resets paging. getStream handles scroll paging:
 * it derives the offset from mPageCount, sends the last loaded stream id, and on success replaces
 * or appends rows and updates the end-of-list state. mIsOnCreate, mIsLoadingMore and mThatIsAll
 * together decide when a scroll may start another page.
 */
package com.bratelin.fragments.main.space;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bratelin.R;
import com.bratelin.adapter.StreamAdapter;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.fragments.BaseTabFragment;
import com.bratelin.model2.SpaceStream;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.OpenURLManager;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.SpaceActivity;
import com.bratelin.view.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

public class SpaceFeedFragment extends BaseTabFragment implements SpaceActivity.StreamListener, SpaceActivity.SwipeRefreshController {

    private StickyListHeadersListView mListView;
    private StreamAdapter mSpaceStreamAdapter;
    private View mFooterView;
    private View mFooterLoadMoreBar;

    /**
     * Page size; a response shorter than this means no further pages.
     */
    private static final int LIMIT_COUNT = 20;
    private static String TAG = SpaceFeedFragment.class.getSimpleName() + " --- ";
    /**
     * Pages loaded by getStream since the last full replacement; the next offset is this times
     * LIMIT_COUNT.
     */
    private int mPageCount;
    /**
     * True from initFeedList until the first onStreamChanged, so scroll callbacks fired while the
     * list is first laid out don't start paging.
     */
    private boolean mIsOnCreate;
    /**
     * Set while a getStream request is in flight, so repeated onScroll calls don't send a second
     * request.
     */
    private boolean mIsLoadingMore;
    /**
     * True once a short page or an error has ended paging; setThatAll also hides the footer's
     * load-more bar when it is set.
     */
    private boolean mThatIsAll;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feed;
    }

    @Override
    protected void initView(View inflated, LayoutInflater inflater) {
        initEmptyView(inflated);
        initListView(inflater, inflated);
    }

    private void initListView(LayoutInflater inflater, View inflated) {
        mFooterView = inflater.inflate(R.layout.frame_feed_list_footer, null);
        mFooterLoadMoreBar = mFooterView.findViewById(R.id.load_more_bar);
        mListView = (StickyListHeadersListView) inflated.findViewById(R.id.list_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflated.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.green_2DAF5A, R.color.green_2DAF5A, R.color.green_2DAF5A, R.color.green_2DAF5A);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPageCount = 0;
        mIsLoadingMore = false;
        mThatIsAll = false;

        mFooterLoadMoreBar.setVisibility(View.VISIBLE);
        // The footer goes in before initFeedList sets the adapter, and the click handler compares
        // the tapped view to it to ignore footer taps.
        mListView.addFooterView(mFooterView);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Nothing is requested while no space id is set.
                if (mSpaceId != 0)
                    refreshData();
            }
        });

        initFeedList();
        setHidenEmptyView();

        initData();
    }


    private void initData() {

        // Arguments follow the order getStream uses, namely space id, stream id, limit and offset;
        // zeros here ask for the newest page. The cached list and the network list each arrive
        // through onStreamChanged, so the rows can be replaced twice.
        Bratelin.streamHelper.getSpaceStream(mSpaceId, 0, LIMIT_COUNT, 0, new DataLoaderCallback<List<SpaceStream>>() {

            @Override
            public void onLoadCacheFinished(List<SpaceStream> object) {
                onStreamChanged(object);
            }

            @Override
            public void onLoadDataFinished(List<SpaceStream> object) {
                onStreamChanged(object);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                setErrorView(e.getMessage());
            }
        });
    }

    @Override
    public void onRefresh() {
        if (mSpaceId != 0) {
            // Unlike the swipe listener, this entry point shows the refresh indicator itself
            // before loading.
            setRefreshing(true);
            refreshData();
        }
    }

    private void refreshData() {
        // Network result only, so a refresh never shows cached rows.
        Bratelin.streamHelper.getSpaceStream(mSpaceId, 0, LIMIT_COUNT, 0, new NetDataLoaderCallback<List<SpaceStream>>() {

            @Override
            public void onLoadDataFinished(List<SpaceStream> object) {
                onStreamChanged(object);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                setErrorView(e.getMessage());
            }
        });

    }

    private void initFeedList() {
        mListView.setDivider(null);
        mSpaceStreamAdapter = new StreamAdapter(getActivity());
        mListView.setAdapter(mSpaceStreamAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view != mFooterView) {
                    EventLogAgent.insertEventLog("v4_space_stream_click", String.valueOf(mSpaceId));

                    SpaceStream spaceStream = mSpaceStreamAdapter.getItem(position);
                    if (spaceStream.getData() != null && !spaceStream.getData().isEmpty()) {
                        // Only the first data entry of a stream decides where a tap goes: a
                        // nonzero item id opens that item through a bratelin item URL, otherwise
                        // an app opens its item list with the app id passed as tableId.
                        SpaceStream.StreamData streamData = spaceStream.getData().get(0);
                        if (streamData.getItem_id() != 0) {
                            String openUrl = "bratelin://item/view?item_id=" + streamData.getItem_id();
                            OpenURLManager.getInstance().openUrl(openUrl, getActivity());

                        } else if (streamData.getApp() != null) {
                            EventLogAgent.insertEventLog("v4_space_stream_app_click", String.valueOf(mSpaceId));
                            Intent intent = new Intent(getActivity(), ItemListActivity.class);
                            intent.putExtra("tableId", streamData.getApp().getAppId());
                            intent.putExtra("appName", streamData.getApp().getName());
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Fires when the last visible row, counting the footer, is the last row of the
                // list. Example: 20 rows plus the footer make 21; with first visible 12 and 9
                // visible, 12 + 9 equals 21 and a page is requested.
                if (!mIsOnCreate && firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (mIsLoadingMore || mThatIsAll) {
                        return;
                    }
                    getStream();
                }

            }
        });

    }

    private void getStream() {
        mIsLoadingMore = true;
        // Example: after two loaded pages mPageCount is 2, so the offset is 40 and the stream id
        // of the last row is sent along; at offset 0 the stream id stays 0.
        final int offset = mPageCount * LIMIT_COUNT;
        long streamId = 0;
        if (offset != 0) {
            streamId = (mSpaceStreamAdapter.getData().get(mSpaceStreamAdapter.getData().size() - 1)).getStreamId();
        }
        Bratelin.streamHelper.getSpaceStream(mSpaceId, streamId, LIMIT_COUNT, offset, new NetDataLoaderCallback<List<SpaceStream>>() {

            @Override
            public void onLoadDataFinished(List<SpaceStream> object) {
                setRefreshing(false);
                // After onStreamChanged has reset the count to 0, the first scroll load asks for
                // offset 0 again and replaces the rows instead of appending; this line then moves
                // the count to 1.
                mPageCount++;
                mIsLoadingMore = false;
                LogUtil.d(TAG, "object.size = " + object.size());
                // A short page, including an empty one, ends scroll paging and hides the load-more
                // bar.
                if (object.size() < LIMIT_COUNT) {
                    setThatAll(true);
                } else {
                    setThatAll(false);
                }

                List<SpaceStream> oldData = mSpaceStreamAdapter.getData();
                if (oldData == null) {
                    mSpaceStreamAdapter.setData(new ArrayList<>(object));
                } else {
                    // Offset 0 means the first page, so its rows replace the current ones; a later
                    // page is appended to the adapter's list in place.
                    if (offset == 0) {
                        mSpaceStreamAdapter.setData(new ArrayList<>(object));
                    } else {
                        oldData.addAll(object);
                    }
                    mSpaceStreamAdapter.notifyDataSetChanged();
                }

            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                setRefreshing(false);
                mIsLoadingMore = false;
                // A failure also marks the end. Only a later successful getStream, a full list in
                // onStreamChanged or onActivityCreated clears it, so scroll paging stays off until then.
                setThatAll(true);
            }
        });
    }

    private void setThatAll(boolean isAll) {
        this.mThatIsAll = isAll;
        // Keeps the footer in step with the flag: the load-more bar shows only while more pages
        // may follow.
        mFooterLoadMoreBar.setVisibility(isAll ? View.GONE : View.VISIBLE);
    }

    /**
     * @return 返回Title字体Icon
     */
    @Override
    protected CharSequence createName() {
        return Html.fromHtml("&#xe63e");
    }


    public void clearData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStreamChanged(List<SpaceStream> list) {
        // The first delivered list turns on scroll paging.
        mIsOnCreate = false;
        setRefreshing(false);
        // A null list, or a call before the list view exists, changes nothing but the refresh
        // indicator.
        if (list != null && mListView != null) {
            mPageCount = 0;
            // Example: 12 entries are fewer than 20, so paging is marked finished; exactly 20
            // leaves it open.
            setThatAll(list.size() < LIMIT_COUNT);
            mListView.smoothScrollToPosition(0);
            mSpaceStreamAdapter.setData(list);
        }
    }

    @Override
    public void setRefresh(boolean refreshing) {
        setRefreshing(refreshing);
    }

}
