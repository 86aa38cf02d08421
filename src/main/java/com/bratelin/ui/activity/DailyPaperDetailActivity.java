/*
 * Shows the change stream of one table for one day, 20 entries per page, with pull-to-refresh and
 * loading on scroll. The table, day and color come from the intent; the table's counts fill the
 * header and its icon color tints the banner and status bar. getPaperStream is the single loader:
 * mPageCount sets the offset, mIsLoadingMore and mThatIsAll gate further scroll loads, and
 * mIsOnCreate holds off scroll loading until the first response. A tapped entry opens either an
 * item by URL or the item list of an app.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.StreamAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.model2.PaperModel;
import com.bratelin.model2.SpaceStream;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.OpenURLManager;
import com.bratelin.view.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

public class DailyPaperDetailActivity extends BaseActivity {
	public static final String TAG = DailyPaperDetailActivity.class.getSimpleName();
	public static final String EXTRA_KEY_APP = "EXTRA_KEY_APP";
	public static final String EXTRA_KEY_DATE = "EXTRA_KEY_DATE";
	public static final String EXTRA_KEY_COLOR = "EXTRA_KEY_COLOR";

	/**
	 * Page size; a page shorter than this is taken as the end of the stream.
	 */
	private static final int LIMIT_COUNT = 20;
	/**
	 * Number of pages loaded so far; the next offset is mPageCount * LIMIT_COUNT, so after two
	 * pages the next request starts at 40.
	 */
	private int mPageCount = 0;
	private boolean mIsLoadingMore;
	private boolean mIsOnCreate;
	private boolean mThatIsAll;

	private TextView mPaperAppAddNumTextView;
	private TextView mPaperAppUpdateNumTextView;
	private TextView mPaperAppDeleteNumTextView;
	private TextView mPaperAppUpdateInfoTextView;
	private StickyListHeadersListView mListView;
	private StreamAdapter mSpaceStreamAdapter;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private PaperModel.Table mPaperApp;
	private View mFooterView;
	private View mFooterLoadMoreBar;
	private String date;
	private View mPaperTopBanner;
	private String topBannerBackgroudColor;
	private int mTableId;

	private int color;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_daily_paper_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHidenEmptyView();

		mPageCount = 0;
		mIsLoadingMore = false;
		mThatIsAll = false;

		// initView must run first because initIntentData tints the banner and initToolBar fills
		// the header views. initFooter must run before loadData because the callbacks toggle the
		// footer's load-more bar.
		initView();
		initIntentData();
		initToolBar();
		initListView();
		initFooter();
		loadData();
	}

	private void loadData() {
		showLoadingView();
		getPaperStream(true);
	}

	private void initFooter() {

		mFooterView = getLayoutInflater().inflate(R.layout.frame_feed_list_footer, null);
		mFooterLoadMoreBar = mFooterView.findViewById(R.id.load_more_bar);
		mFooterLoadMoreBar.setVisibility(View.VISIBLE);
		mListView.addFooterView(mFooterView);
	}

	private void initView() {
		mListView = (StickyListHeadersListView) findViewById(R.id.list_view);
		mPaperAppAddNumTextView = (TextView) findViewById(R.id.tv_paper_add_num);
		mPaperAppUpdateNumTextView = (TextView) findViewById(R.id.tv_paper_update_num);
		mPaperAppDeleteNumTextView = (TextView) findViewById(R.id.tv_paper_delete_num);
		mPaperAppUpdateInfoTextView = (TextView) findViewById(R.id.tv_paper_update_info);
		mPaperTopBanner = findViewById(R.id.rl_paper_top_color);
	}

	private void initToolBar() {
		Toolbar toolbar = getActionBarToolbar();
		toolbar.setNavigationIcon(R.drawable.ic_up);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		if (mPaperApp != null) {
			setTitle(mPaperApp.getName());
			mPaperAppUpdateInfoTextView.setText(getString(R.string.paper_item_update_prefix,
					String.valueOf(mPaperApp.getUser_num())));
			mPaperAppAddNumTextView.setText(getSpannableNum(R.string.paper_item_text_prefix_add,
					mPaperApp.getAdd_num()));
			mPaperAppUpdateNumTextView.setText(getSpannableNum(
					R.string.paper_item_text_prefix_update, mPaperApp.getUpdate_num()));
			mPaperAppDeleteNumTextView.setText(getSpannableNum(
					R.string.paper_item_text_prefix_delete, mPaperApp.getDelete_num()));
		}
	}

	/**
	 * Builds "prefix num unit" with the prefix at 12sp in translucent white, the number at 16sp in
	 * white and the unit at 12sp in translucent white. For num 42 and a prefix of length p, the
	 * text is prefix, space, "42", space, unit; the 16sp span covers [p, p+4), the white span
	 * covers [p+1, p+4) and the tail spans start at p+4.
	 */
	private SpannableString getSpannableNum(int prefixResId, int num) {
		String prefixStr = getString(prefixResId);
		String numStr = String.valueOf(num);
		SpannableString ss = new SpannableString(prefixStr + " " + numStr + " 条");

		ss.setSpan(new AbsoluteSizeSpan(HBUtils.sp2px(this, 12)), 0, prefixStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(HBUtils.sp2px(this, 16)), prefixStr.length(),
				prefixStr.length() + numStr.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(HBUtils.sp2px(this, 12)), prefixStr.length()
				+ numStr.length() + 2, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#80FFFFFF")), 0,
				prefixStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.WHITE), prefixStr.length() + 1,
				prefixStr.length() + numStr.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(
				new ForegroundColorSpan(Color.parseColor("#80FFFFFF")),
				prefixStr.length() + numStr.length() + 2,
				ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	private void initIntentData() {
		mPaperApp = (PaperModel.Table) getIntent().getSerializableExtra(EXTRA_KEY_APP);
		date = getIntent().getStringExtra(EXTRA_KEY_DATE);
		color = getIntent().getIntExtra(EXTRA_KEY_COLOR, 0);
		// The table extra is required: its id keys every stream request and its icon color sets
		// the banner.
		mTableId = (int) mPaperApp.getTableId();
		topBannerBackgroudColor = mPaperApp.getIcon().getColor();
		
		// The banner and status bar use a lightened form of the table's icon color, not the color
		// extra.
		int color = HBUtils.getLightColor(Config._getIconColor(topBannerBackgroudColor));
		mPaperTopBanner.setBackgroundColor(color);
		setStatusBarColor(color);
	}

	private void initListView() {
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts at offset 0, which makes the loader replace the adapter's
				// list instead of appending to it.
				mPageCount = 0;
				getPaperStream(true);
			}
		});

		mListView.setDivider(null);

		mSpaceStreamAdapter = new StreamAdapter(DailyPaperDetailActivity.this);
		mListView.setAdapter(mSpaceStreamAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer also receives clicks, and its position has no stream entry, so it is
				// filtered out.
				if (view != mFooterView) {
					SpaceStream spaceStream = (SpaceStream) mSpaceStreamAdapter.getItem(position);

					if (spaceStream.getData() != null && !spaceStream.getData().isEmpty()) {

						// Only the first data element decides the target. A non-zero item id opens
						// that item through a URL; otherwise an attached app opens its item list;
						// with neither, the tap does nothing.
						SpaceStream.StreamData data = (SpaceStream.StreamData) spaceStream.getData().get(0);

						if (data.getItem_id() != 0) {
							String url = "bratelin://item/view?item_id=" + data.getItem_id();

							OpenURLManager.getInstance().openUrl(url, DailyPaperDetailActivity.this);
						}
						else if (data.getApp() != null) {
							Intent intent = new Intent(DailyPaperDetailActivity.this, ItemListActivity.class);
							intent.putExtra("tableId", data.getApp().getAppId());
							intent.putExtra("appName", data.getApp().getName());
							startActivity(intent);
						}
					}
				}
			}
		});

		mIsOnCreate = true;
		// Load more once the last item becomes visible, but not before the first load has finished
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// onScroll also fires when the empty list first lays out, where first + visible
				// equals total, so mIsOnCreate stops that event from starting a second load before
				// the first page returns.
				if (!mIsOnCreate && firstVisibleItem + visibleItemCount == totalItemCount
						&& !mIsLoadingMore && !mThatIsAll) {
					getPaperStream(false);
				}
			}
		});
	}

	private void getPaperStream(final boolean isOnCreate) {
		// Set before the request so scroll events during it cannot start an overlapping load.
		mIsLoadingMore = true;
		// Captured at request time so the callback can tell a first page from an appended one.
		final int offset = mPageCount * LIMIT_COUNT;

		Bratelin.streamHelper.getPaperStream(date, mTableId, LIMIT_COUNT, offset, new NetDataLoaderCallback<List<SpaceStream>>() {

			@Override
			public void onLoadDataFinished(List<SpaceStream> object) {
				setHidenEmptyView();
				mListView.setVisibility(View.VISIBLE);
				setRefreshing(false);

				// The page counter advances only on success, so a failed load retries the same
				// offset.
				mPageCount++;
				mIsLoadingMore = false;

				// A short page means there is no more data: with 20 per page, a reply of 13 hides
				// the load-more bar and stops scroll loading.
				if (object.size() < LIMIT_COUNT) {
					setThatAll(true);
				} else {
					setThatAll(false);
				}

				List<SpaceStream> dataList = mSpaceStreamAdapter.getData();

				// The first result installs a copy of the list. Later results replace it at offset
				// 0 or are appended in place to the adapter's list, followed by a change notice.
				if (dataList == null) {

					mSpaceStreamAdapter.setData(new ArrayList<SpaceStream>(object));

				} else {

					if (offset == 0) {
						mSpaceStreamAdapter.setData(new ArrayList<SpaceStream>(object));
					} else {
						dataList.addAll(object);
					}

					mSpaceStreamAdapter.notifyDataSetChanged();
				}

				if (isOnCreate) {
					mIsLoadingMore = false;
					mIsOnCreate = false;
				}

			}
		}, new ErrorListener() {

			@Override
			public void onErrorOccured(HBException e) {
				if (e != null) {
					show(e.getMessage());
				}

				setHidenEmptyView();
				setRefreshing(false);
				mIsLoadingMore = false;
				// After an error, scroll loads stop until a successful response calls setThatAll
				// again.
				setThatAll(true);

				// A failed first load releases the scroll guard and resets paging, so the next
				// load starts again at offset 0.
				if (isOnCreate) {
					mIsOnCreate = false;
					mPageCount = 0;
					mIsLoadingMore = false;
				}
			}
		});
	}

	private void setThatAll(boolean isAll) {
		mThatIsAll = isAll;
		// The footer's bar serves as the load-more indicator and is hidden once everything is
		// loaded.
		mFooterLoadMoreBar.setVisibility(isAll ? View.GONE : View.VISIBLE);
	}

	protected void setRefreshing(boolean refreshing) {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(refreshing);
		}
	}
}
