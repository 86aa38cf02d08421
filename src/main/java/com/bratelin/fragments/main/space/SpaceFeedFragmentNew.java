/*
 * Shows a space's activity stream in a RecyclerView driven by a BaseQuickAdapter whose rows
 * alternate between a date header and the stream entry that follows it. The first load goes
 * through initData, which accepts both cached and network results and passes them to
 * onStreamChanged to replace the rows. Later loads go through getStreamData: a swipe calls
 * onRefresh with REFRESH, and the adapter calls onLoadMoreRequested with LOAD_MORE. While one kind
 * of request runs the other is switched off, load-more during a refresh and the swipe gesture
 * during a load-more, and the result of the request decides whether it comes back.
 */
package com.bratelin.fragments.main.space;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.bratelin.R;
import com.bratelin.adapter.StreamAdapterNew;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.enums.RequestPageType;
import com.bratelin.fragments.BaseTabFragment;
import com.bratelin.model2.SpaceStream;
import com.bratelin.model2.SpaceStreamSection;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.OpenURLManager;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.SpaceActivity;

import java.util.ArrayList;
import java.util.List;

public class SpaceFeedFragmentNew extends BaseTabFragment implements SpaceActivity.SwipeRefreshController, BaseQuickAdapter.RequestLoadMoreListener {

    private StreamAdapterNew mSpaceStreamAdapter;
    RecyclerView mRecyclerView;

    private static final int LIMIT_COUNT = 20;
    private static String TAG = SpaceFeedFragmentNew.class.getSimpleName() + " --- ";
    /**
     * Load-more pages completed since the last refresh or replacement; the next load-more offset
     * is this times LIMIT_COUNT.
     */
    private int mPageCount;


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
        mRecyclerView = (RecyclerView) inflated.findViewById(R.id.rv_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflated.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d(TAG, "onActivityCreated: ");
        setHidenEmptyView();
        initFeedList();
        initData();
    }

    public void initData() {
        Bratelin.streamHelper.getSpaceStream(mSpaceId, 0, LIMIT_COUNT, 0, new DataLoaderCallback<List<SpaceStream>>() {

            @Override
            public void onLoadCacheFinished(List<SpaceStream> object) {
                LogUtil.d(TAG, "onLoadCacheFinished: ");
                onStreamChanged(object);
            }

            @Override
            public void onLoadDataFinished(List<SpaceStream> object) {
                LogUtil.d(TAG, "onLoadDataFinished: ");
                onStreamChanged(object);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                // A null exception still leaves the screen with the empty-feed message.
                if (e != null) setErrorView(e.getMessage());
                else setErrorView(R.string.tip_message_empty_feed);
            }
        });
    }

    @Override
    public void onRefresh() {
        LogUtil.d(TAG, "onRefresh: ");
        if (mSpaceId != 0) {
            // Load-more is switched off so the footer cannot start a page while the first page is
            // reloaded.
            if (mSpaceStreamAdapter != null) mSpaceStreamAdapter.setEnableLoadMore(false);
            setRefreshing(true);
            getStreamData(RequestPageType.REFRESH);
        }
    }

    private void refreshData() {
        getStreamData(RequestPageType.REFRESH);
    }

    private void initFeedList() {

        // The adapter starts without rows; data arrives later through setNewData and addData.
        mSpaceStreamAdapter = new StreamAdapterNew(0, 0, null);
        mSpaceStreamAdapter.setOnLoadMoreListener(this);
        mSpaceStreamAdapter.setLoadMoreView(getLoadingMoreView());
        mRecyclerView.setAdapter(mSpaceStreamAdapter);

        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Every position maps to a section; header rows are ignored and only entry rows
                // hold a stream in t.
                SpaceStreamSection spaceStreamSection = (SpaceStreamSection) adapter.getItem(position);
                if (!spaceStreamSection.isHeader) {
                    EventLogAgent.insertEventLog("v4_space_stream_click", String.valueOf(mSpaceId));
                    SpaceStream spaceStream = spaceStreamSection.t;
                    if (spaceStream.getData() != null && !spaceStream.getData().isEmpty()) {
                        // Only the first data entry decides where a tap goes: a nonzero item id
                        // opens the item by URL, otherwise an app opens its item list.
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

    }

    @NonNull
    private LoadMoreView getLoadingMoreView() {

        // Maps the library's loading, failed and no-more footer states to the views inside the
        // custom load-more layout.
        return new LoadMoreView() {

            @Override
            public int getLayoutId() {
                return R.layout.view_loadmore_layout;
            }

            @Override
            protected int getLoadingViewId() {
                return R.id.view_load_more_progress;
            }

            @Override
            protected int getLoadFailViewId() {
                return R.id.view_load_more_error;
            }

            @Override
            protected int getLoadEndViewId() {
                return R.id.view_load_no_more;
            }
        };
    }

    private void getStreamData(final RequestPageType requestPageType) {

        long streamId = 0;
        int offset = 0;

        switch (requestPageType) {
            case REFRESH:
                streamId = 0;
                offset = 0;
                // A refresh restarts paging from the newest entry.
                mPageCount = 0;
                break;
            case LOAD_MORE:
                // Swipe refresh stays off until this request succeeds or fails, so the two kinds
                // of request don't overlap.
                if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setEnabled(false);
                // Example: right after a refresh mPageCount is 0, so the first load-more sends
                // offset 0 with the last entry's stream id; a full page raises the count to 1, and
                // the next request sends offset 20.
                offset = mPageCount * LIMIT_COUNT;
                if (mSpaceStreamAdapter != null && mSpaceStreamAdapter.getData() != null) {
                    // The last row is always an entry, because convertToSpaceSectionList adds each
                    // header before its entry, so t is set here.
                    streamId = mSpaceStreamAdapter.getData().get(mSpaceStreamAdapter.getData().size() - 1).t.getStreamId();
                }
                break;
            default:
                break;
        }

        Bratelin.streamHelper.getSpaceStream(mSpaceId, streamId, LIMIT_COUNT, offset, new NetDataLoaderCallback<List<SpaceStream>>() {

            @Override
            public void onLoadDataFinished(List<SpaceStream> result) {

                LogUtil.d(TAG, "onLoadDataFinished: result = " + (result == null ? 0 : result.size()) + " , requestType = " + String.valueOf(requestPageType));
                setHidenEmptyView();
                setRefreshing(false);
                // Rows are added only for a non-empty result; an empty one takes the no-more-data
                // branch below, whatever the request type.
                if (!HBUtils.isEmpty(result)) {
                    List<SpaceStreamSection> mNewSpaceStreamSectionList = convertToSpaceSectionList(result);

                    if (requestPageType == RequestPageType.REFRESH) {
                        // setNewData replaces every row, so pages loaded earlier are dropped.
                        mSpaceStreamAdapter.setNewData(mNewSpaceStreamSectionList);
                        // Example: a refresh that returns 12 entries fills 24 rows and closes
                        // load-more; 20 entries leave it open for the next page.
                        if (result.size() < LIMIT_COUNT) {
                            mSpaceStreamAdapter.setEnableLoadMore(false);
                            mSpaceStreamAdapter.loadMoreEnd(false);
                        } else {
                            mSpaceStreamAdapter.setEnableLoadMore(true);
                        }

                    } else if (requestPageType == RequestPageType.LOAD_MORE) {
                        mSpaceStreamAdapter.addData(mNewSpaceStreamSectionList);
                        mSwipeRefreshLayout.setEnabled(true);
                        if (result.size() < LIMIT_COUNT) {
                            LogUtil.d(TAG, " - load more end -");
                            // A short page ends paging without raising mPageCount.
                            mSpaceStreamAdapter.loadMoreEnd();
                        } else {
                            mSpaceStreamAdapter.loadMoreComplete();
                            mPageCount++;
                        }
                    }
                } else {
                    //do with no more data
                    if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setEnabled(true);
                    // Also reached after a refresh that returns nothing; the current rows stay and
                    // the adapter is told no more data follows.
                    mSpaceStreamAdapter.loadMoreEnd();
                }


            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                if (e != null)
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                LogUtil.d(TAG, "onErrorOccured: e = " + e);
                setRefreshing(false);
                // The swipe gesture comes back after any failure, including a failed load-more
                // that had turned it off.
                if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setEnabled(true);

                // A failed refresh over existing rows keeps them and switches load-more back on.
                // While load-more is on, a failure shows the retryable load-more footer. Otherwise
                // the whole list area shows the empty-feed message.
                if (requestPageType == RequestPageType.REFRESH && mSpaceStreamAdapter.getData() != null
                        && !mSpaceStreamAdapter.getData().isEmpty()) {
                    mSpaceStreamAdapter.setEnableLoadMore(true);
                } else if (mSpaceStreamAdapter.isLoadMoreEnable()) {
                    mSpaceStreamAdapter.loadMoreFail();
                } else
                    setErrorView(R.string.tip_message_empty_feed);
            }
        });
    }

    @NonNull
    private List<SpaceStreamSection> convertToSpaceSectionList(List<SpaceStream> result) {
        List<SpaceStreamSection> mNewSpaceStreamSectionList = new ArrayList<>();
        for (SpaceStream spaceStream : result) {
            // Each stream becomes two rows, a header built from its creation time followed by the
            // entry, so 20 streams give 40 rows.
            mNewSpaceStreamSectionList.add(new SpaceStreamSection(true, spaceStream.getCreatedOn()));
            mNewSpaceStreamSectionList.add(new SpaceStreamSection(spaceStream));
        }
        return mNewSpaceStreamSectionList;
    }

    /**
     * @return 返回Title字体Icon
     */
    @Override
    protected CharSequence createName() {
        return Html.fromHtml("&#xe63e");
    }


    public void onStreamChanged(List<SpaceStream> streamList) {
        setRefreshing(false);
        // A list that HBUtils.isEmpty rejects leaves the current rows and paging state as they
        // are.
        if (!HBUtils.isEmpty(streamList)) {
            LogUtil.d(TAG, "onStreamChanged: streamList =" + streamList.size());
            // Replacing the rows restarts load-more paging from offset 0.
            mPageCount = 0;
            mRecyclerView.smoothScrollToPosition(0);
            mSpaceStreamAdapter.setNewData(convertToSpaceSectionList(streamList));
            if (streamList.size() < LIMIT_COUNT) {
                mSpaceStreamAdapter.setEnableLoadMore(false);
                mSpaceStreamAdapter.loadMoreEnd(false);
            } else {
                mSpaceStreamAdapter.setEnableLoadMore(true);
            }
        }
    }

    @Override
    public void setRefresh(boolean refreshing) {
        setRefreshing(refreshing);
    }

    @Override
    public void onLoadMoreRequested() {
        LogUtil.d(TAG, "onLoadMoreRequested: ");
        // Called by the adapter to ask for the next page.
        getStreamData(RequestPageType.LOAD_MORE);
    }
}
