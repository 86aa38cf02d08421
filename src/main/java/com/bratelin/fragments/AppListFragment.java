/*
 * Shows the apps of one space in a pull-to-refresh list, for a host activity that must implement
 * SpaceDataUpdater and RoleHolder. onCreateView builds the list and footer, sets the adapter and
 * listeners, then loads cached apps. Later data arrives through onAppChanged, which also chooses
 * the empty state and may add one header, either a video guide or a notice. Tapping a row opens
 * ItemListActivity for that app. A long press lets a user whose getRole() is true delete the app
 * and then ask the activity to reload. Closing a header removes it and records it as read.
 */
package com.bratelin.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.adapter.AppListAdapter;
import com.bratelin.adapter.MyBaseAdapter;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.model2.App;
import com.bratelin.model2.Notice;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.OpenURLManager;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.SpaceActivity;
import com.bratelin.view.MaterialDialog;

import java.util.List;

public class AppListFragment extends BaseTabFragment implements SpaceActivity.AppListener, SpaceActivity.SwipeRefreshController {
	ListView mListView;
	View mHeader;
	View mFooter;
	MyBaseAdapter<App> mAdapter;
	SpaceDataUpdater mSpaceDataUpdater;
	private RoleHolder mRoleHolder;
	private View mEmptyView;
	private View mMarketHintTop;
	private View mMarketHintButton;
	private boolean mIsHeaderSHow;
	private Notice mNotice;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts throw ClassCastException if the host activity does not implement these
		// interfaces.
		mSpaceDataUpdater = (SpaceDataUpdater) activity;
		mRoleHolder = (RoleHolder) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View appListView = inflater.inflate(R.layout.fragment_app_list, null);
		initView(appListView);
		mEmptyView = appListView.findViewById(R.id.empty);
		mMarketHintTop = appListView.findViewById(R.id.iv_market_hint_top);
		mMarketHintButton = appListView.findViewById(R.id.iv_market_hint_buttom);
		mSwipeRefreshLayout = (SwipeRefreshLayout) appListView.findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh only asks the activity to reload; the new list comes back
				// through onAppChanged.
				mSpaceDataUpdater.updateSpaceData();
			}
		});
		mListView = (ListView) appListView.findViewById(R.id.list_view);
		mFooter = inflater.inflate(R.layout.frame_feed_list_footer, null);
		mListView.addFooterView(mFooter);
		initAdapter();
		initListener();
		initData();
		return appListView;
	}

	private void initData() {
		showLoadingView();
		// Cached apps are passed with isCache true and take the same path as fresh data.
		Bratelin.appHelper.asyncQueryAppBySpaceId(mSpaceId, new CacheDataLoaderCallback<List<App>>() {
			@Override
			public void onLoadCacheFinished(List<App> appList) {
				onAppChanged(appList, true);
			}

		});
	}

	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header and footer rows are not apps and are ignored.
				if (view != mHeader && view != mFooter) {
					// ListView positions count header rows, and this fragment adds at most one
					// header. Subtracting one maps a tap at position 1 to adapter element 0.
					if(mListView.getHeaderViewsCount() > 0){
						position--;
					}
					// Clears the new flag and redraws the list before leaving, so the row no
					// longer shows as new.
					if (mAdapter.getElement(position).isNew()) {
						mAdapter.getElement(position).setIsNew(false);
						mAdapter.notifyDataSetChanged();
					}
					Intent intent = new Intent(getActivity(), ItemListActivity.class);
					intent.putExtra("appId", mAdapter.getElement(position).getAppId());
					intent.putExtra("appName", mAdapter.getElement(position).getName());
					intent.putExtra("defaultViewId", mAdapter.getElement(position).getDefaultViewId());
					startActivity(intent);
				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (view != mHeader && view != mFooter) {
					int index;
					if(mListView.getHeaderViewsCount() > 0){
						index = position - 1;
					}else {
						index = position;
					}
					final App app = mAdapter.getElement(index);
					// Only a user whose role check passes gets the delete dialog. Returning true
					// consumes the long press for everyone, so no item click follows it.
					if (mRoleHolder.getRole()) {
						MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.Type.ONLY_TITLE);
						dialog.setTitle(getString(R.string.delete) + app.getName() + " ？");
						dialog.setPositiveButton(new MaterialDialog.OnClickListener() {

							@Override
							public void onClick() {
								// The spinner runs while the delete is in progress. On success the
								// reload is left to handle it; on failure it is turned off here.
								mSwipeRefreshLayout.setRefreshing(true);
								Bratelin.appHelper.delete(app.getAppId(), new NetDataLoaderCallback<Void>() {
									@Override
									public void onLoadDataFinished(Void v) {
										// 网络获取数据成功
										mSpaceDataUpdater.updateSpaceData();
									}
								}, new ErrorListener() {
									@Override
									public void onErrorOccured(HBException e) {
										setRefreshing(false);
										ToastUtil.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
									}
								});
							}
						});
						dialog.show();
					}
				}
				return true;
			}
		});
	}

	private void initAdapter() {
		mAdapter = new AppListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected CharSequence createName() {
		// The tab label is built from an HTML character entity rather than from plain text.
		return Html.fromHtml("&#xe604");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAppChanged(List<App> list, boolean isCache) {
		// The spinner stops even for a null list, which otherwise changes nothing.
		setRefreshing(false);
		if (list != null && list.size() > 0) {
			showHeader();
		}
		if (list != null) {
			// For an empty list, a user whose role check passes sees the two market hint views,
			// and others see the empty view with its message. The footer is hidden in both cases.
			if (list.size() == 0) {
				if (mRoleHolder.getRole()) {
					mMarketHintTop.setVisibility(View.VISIBLE);
					mMarketHintButton.setVisibility(View.VISIBLE);
					mEmptyView.setVisibility(View.GONE);
				} else {
					mMarketHintTop.setVisibility(View.GONE);
					mMarketHintButton.setVisibility(View.GONE);
					mEmptyView.setVisibility(View.VISIBLE);
					setEmptyView(R.string.empty_app_list);
				}
				mFooter.setVisibility(View.GONE);
			} else {
				mFooter.setVisibility(View.VISIBLE);
				mMarketHintTop.setVisibility(View.GONE);
				mMarketHintButton.setVisibility(View.GONE);
				setHidenEmptyView();
			}
			mAdapter.setDataList(list);
		}
	}

	private void showHeader() {
		// Only one header is ever added per fragment. mIsHeaderSHow stays true after
		// markNoticeAsRead removes the header, so no new header appears later.
		if (!mIsHeaderSHow) {
			boolean isShowVideo = SharedPreferenceUtil.getInstance().getBoolean("isShowVideoGuide");
			// The video guide takes priority over a notice while its preference flag is set.
			if (isShowVideo) {
				mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.guide_video_view, null);
				SimpleDraweeView image = (SimpleDraweeView) mHeader.findViewById(R.id.image);
				image.setAspectRatio(1.78f);
				image.setImageURI(Uri.parse("https://dn-bratelin-faq.qbox.me/video/bratelin_intro.png"));
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// First tries an activity that handles the mp4 type. If none exists, the
						// plain view intent lets any handler take the link. In both cases the
						// guide is marked read but stays in the list.
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse("https://dn-bratelin-faq.qbox.me/video/bratelin_intro.mp4");
							intent.setDataAndType(uri, "video/mp4");
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse("https://dn-bratelin-faq.qbox.me/video/bratelin_intro.mp4");
							intent.setData(uri);
							startActivity(intent);
						} finally {
							markNoticeAsRead(HeaderType.VIDEO, false);
						}
					}
				});
				mHeader.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						markNoticeAsRead(HeaderType.VIDEO, true);
					}
				});
				mIsHeaderSHow = true;
				mListView.addHeaderView(mHeader);
			} else if (mNotice == null) {
				Notice notice = HBUtils.getNotice();
				if (notice != null) {
					mNotice = notice;
					mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.notice_view, null);
					TextView tvType = (TextView) mHeader.findViewById(R.id.tv_type);
					TextView tvTitle = (TextView) mHeader.findViewById(R.id.tv_title);
					tvType.setText(notice.getType().getName());
					tvTitle.setText(notice.getTitle());
					// The badge background must be a GradientDrawable for this cast. It is tinted
					// with the colour resource that Config._getIconColor picks for the notice
					// type.
					GradientDrawable gd = (GradientDrawable) tvType.getBackground();
					gd.setColor(getResources().getColor(Config._getIconColor(notice.getType().getColor())));
					mHeader.findViewById(R.id.tv_button_click).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// mNotice is null once the header is closed, so a later click does
							// nothing.
							if (mNotice != null) {
								OpenURLManager.getInstance().openUrl(mNotice.getLink(), getActivity());
								markNoticeAsRead(HeaderType.TIP, false);
							}
						}
					});
					mHeader.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							markNoticeAsRead(HeaderType.TIP, true);
						}
					});
					mIsHeaderSHow = true;
					mListView.addHeaderView(mHeader);
				}
			}
		}
	}

	private void markNoticeAsRead(HeaderType type, boolean isClose) {
		// VIDEO turns off the guide preference. TIP marks the notice read through noticeHelper and
		// clears the stored notice string; it reads mNotice, which must still be set.
		switch (type) {
			case VIDEO:
				SharedPreferenceUtil.getInstance().putBoolean("isShowVideoGuide", false);
				break;
			case TIP:
				Bratelin.noticeHelper.markAsRead(mNotice.getNoticeId());
				SharedPreferenceUtil.getInstance().putString("notice", null);
				break;
		}
		// Only a close removes the header and drops the references; after an open action the
		// header stays visible.
		if (isClose) {
			mListView.removeHeaderView(mHeader);
			mNotice = null;
			mHeader = null;
			mAdapter.notifyDataSetChanged();
		}
	}

	private enum HeaderType {
		TIP, VIDEO
	}

	@Override
	public void setRefresh(boolean isRefresh) {
		// Lets the activity drive the spinner through the base class's setRefreshing.
		setRefreshing(isRefresh);
	}
}
