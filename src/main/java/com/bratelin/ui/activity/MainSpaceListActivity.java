/*
 * Home screen that lists the spaces the user has joined, under a zoomable header with the user's
 * avatar, name, notification badge and market icon. onCreate finds the views, starts loading the
 * joined list, registers for push updates and then acts on launch extras, either at once or after
 * the list arrives. The list is loaded in initData, which is run again by pull-to-refresh, by
 * creating a space from the footer and by a new intent flagged isCreatedSpace. The unread count is
 * fetched on every resume and on each push update. It is kept in shared preferences, so a failed
 * fetch shows the last known value.
 */
package com.bratelin.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.adapter.SpaceListAdapter;
import com.bratelin.base.App;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.MobileBind;
import com.bratelin.model2.NotificationGroupCount;
import com.bratelin.model2.Space;
import com.bratelin.model2.User;
import com.bratelin.push.IPushMessageObserver;
import com.bratelin.push.PushMessageHandler;
import com.bratelin.tools.HBActivityManager;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.view.HBToast;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.guidingpop.GuidingPopUpWindow;
import com.bratelin.view.pulltozoomview.PullToZoomListViewEx;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

@Deprecated
public class MainSpaceListActivity extends BaseActivity implements IPushMessageObserver {
	/**
	 * Intent extra keys; onCreate reads fromNotification and type, and reads space_id and
	 * invite_code only when type is present.
	 */
	public static final String PARAM_KEY_FROM_NOTIFICATION = "fromNotification";
	public static final String PARAM_KEY_SPACE_ID = "space_id";
	public static final String PARAM_KEY_INVITE_CODE = "invite_code";
	public static final String PARAM_KEY_TYPE = "type";
	private static final String TAG = MainSpaceListActivity.class.getSimpleName()
			+ " --- ";

	private ListView mListView;

	private boolean mIsFromNotification;// 是否从通知过来 如果是 不需要做Intent判断

	private SpaceListAdapter mSpaceListAdapter;

	// 头部中白色的个人信息
	private TextView mTvUsernameInHeader;
	private SimpleDraweeView mIvPhotoInBar;
	private SimpleDraweeView mIvPhotoInHeader;

	// 从网页上获取的Intent
	private String mType, mSpaceId, mInviteCode;

	// 用于切换至待办通知界面
	private TextView mTvNotificationIcon;

	// 下下拉刷新进度显示
	private ProgressBar mSwipeRefreshProgressBar;

	private View mFooterView;

	// 显示通知的数量
	private TextView mTvNotificationCount;
	private View mNotificationCountContainer;

	// 拉伸头部
	private PullToZoomListViewEx mPullToZoomListView;
	private ProgressBar mEmptyProgress;

	private Context mContext;
	private TextView mTvMarketIcon;

	/**
	 * Builder for the market-icon tip; it is created in onCreate before showGuidingPop posts its
	 * runnable, and the market click dismisses it.
	 */
	private GuidingPopUpWindow.Builder marketGuidingPop;

	// 数据是否真正加载完
	private boolean mDataLoaded = false;
	/**
	 * Current user as read in setUsernameAndAvatar; when ContactsManager2 returns null the header
	 * keeps its layout defaults.
	 */
	private User mUser;
	
	/**
	 * Views must be found before initData and iniStatusBar run, since both touch them; mType is
	 * read first so checkIntentFromBrowser can see it when the joined list arrives.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		HBActivityManager.getInstance().putActivity(getClass().getSimpleName(),
				this);
		super.onCreate(savedInstanceState);
		mIsFromNotification = getIntent().getBooleanExtra(
				PARAM_KEY_FROM_NOTIFICATION, false);
		mType = getIntent().getStringExtra(PARAM_KEY_TYPE);
		mContext = this;
		initView();
		initData();
		iniStatusBar();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		PushMessageHandler.getInstance().add(this);
		// 尚未绑定时绑定推送的ClientId
		boolean isBinding = SharedPreferenceUtil.getInstance().getBoolean(
				"isBindGetui");
		// The push client id is bound only while the isBindGetui preference is false; an empty id
		// from PushManager skips binding, and the check runs again on the next onCreate.
		if (!isBinding) {
			String clientId = PushManager.getInstance().getClientid(this);
			HBDebug.d("", TAG + "clientId>>>>" + clientId );
			if (!TextUtils.isEmpty(clientId)) {
				MobileBind bind = new MobileBind();
				bind.setClientId(clientId);
				bind.setName("android");
				bind.setOsPlatform("android");
				bind.setBuildCode(HBUtils.getVersionName(this));
				bind.setAppId("YOUR_GETUI_APP_ID");
				Bratelin.mobileHelper.bindClientId(bind);
			}
		}
		marketGuidingPop = new GuidingPopUpWindow.Builder(this);
		showGuidingPop();
		// A notification launch opens the notification group screen; otherwise a type with an
		// invite code joins at once, and a type without one waits for checkIntentFromBrowser.
		if (mIsFromNotification) {
			startActivity(new Intent(mContext, NotificationGroupActivity.class));
		} else if (mType != null) {
			mSpaceId = getIntent().getStringExtra(PARAM_KEY_SPACE_ID);
			mInviteCode = getIntent().getStringExtra(PARAM_KEY_INVITE_CODE);
			if (mInviteCode != null) {
				sendInviteCode(mSpaceId, mInviteCode);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent only reloads the list when it carries isCreatedSpace; getIntent still
		// returns the first intent because setIntent is not called.
		boolean isCreatedSpace = intent.getBooleanExtra("isCreatedSpace",
				false);
		if (isCreatedSpace) {
			initData();
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_new_main_space_list;
	}

	/**
	 * 初始化控件
	 */
	protected void initView() {
		mPullToZoomListView = (PullToZoomListViewEx) findViewById(R.id.pull_to_zoom_list_view);
		// This ListView holds the zoom header at index 0, then the space rows, then the footer.
		mListView = mPullToZoomListView.getPullRootView();
		mListView.setVerticalScrollBarEnabled(false);
		initPullToZoomListViewEx();

		mIvPhotoInHeader = (SimpleDraweeView) findViewById(R.id.iv_user_head_in_header);
		mIvPhotoInBar = (SimpleDraweeView) findViewById(R.id.iv_user_head_in_bar);
		mTvUsernameInHeader = (TextView) findViewById(R.id.tv_username);
		// Needs the header and bar avatar views and the name view found just above.
		setUsernameAndAvatar();

		// 图标字体
		mTvNotificationIcon = (TextView) findViewById(R.id.new_main_space_list_notification_icon);
		mTvNotificationIcon.setTypeface(App.getInstance().getCommnonTypeface());
		mTvNotificationIcon.setText(Html.fromHtml("&#xe616"));
		mPullToZoomListView.setNotificationIcon(mTvNotificationIcon);

		mTvMarketIcon = (TextView) findViewById(R.id.market_icon);
		mTvMarketIcon.setTypeface(App.getInstance().getCommnonTypeface());
		mTvMarketIcon.setText(Html.fromHtml("&#xe642"));
		mPullToZoomListView.setTvMarketIcon(mTvMarketIcon);

		mTvNotificationCount = (TextView) findViewById(R.id.notification_count);
		mNotificationCountContainer = findViewById(R.id.notification_count_container);
		mEmptyProgress = (ProgressBar) findViewById(R.id.emptyProgress);
		mSwipeRefreshProgressBar = (ProgressBar) findViewById(R.id.swipe_refresh_progress_bar);

		mSpaceListAdapter = new SpaceListAdapter(this);

		// 列表底部的创建工作区入口
		mFooterView = getLayoutInflater().inflate(R.layout.space_list_footer, null);
		TextView footerIcon = (TextView) mFooterView.findViewById(R.id.tv_icon);
		footerIcon.setTypeface(App.getInstance().getCommnonTypeface());
		footerIcon.setText(Html.fromHtml("&#xe638"));
		mListView.addFooterView(mFooterView);
		setListener();
	}

	/**
	 * 显示当前用户的头像和名字
	 */
	private void setUsernameAndAvatar() {
		mUser = ContactsManager2.getInstance().getUser();
		if (mUser != null) {
			// The large avatar link is used for both images.
			String largeAvatar = mUser.getAvatar().getLargeLink();
			HBDebug.v("jeff", "m:" + largeAvatar + " " + mUser.getAvatar().getLargeLink());
			mIvPhotoInHeader.setImageURI(Uri.parse(largeAvatar));
			mIvPhotoInBar.setImageURI(Uri.parse(largeAvatar));
			mTvUsernameInHeader.setText(mUser.getName());
		}
	}

	/**
	 * 按屏幕宽度设置头部高度(640:337)
	 */
	private void initPullToZoomListViewEx() {
		// Keeps a 640:337 ratio to screen width; for a 1080 px screen, 337 * (1080 / 640) =
		// 568.69, which the cast truncates to 568.
		int headerHeight = (int) (337.0F * (mPullToZoomListView.getmScreenWidth() / 640.0F));
		AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, headerHeight);
		mPullToZoomListView.setHeaderLayoutParams(headerParams);
		mListView.setDivider(null);
	}

	private void setListener() {
		// 下拉后回到顶部时刷新
		mPullToZoomListView.setSmoothScrollToTopListener(new PullToZoomListViewEx.SmoothScrollToTopListener() {

			@Override
			public void callBack() {
				// The network result or error callback of initData hides this bar again.
				mSwipeRefreshProgressBar.setVisibility(View.VISIBLE);
				initData();
			}
		});

		mTvNotificationIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onMobEvent("v4_notification_button_click");
				startActivity(new Intent(mContext, NotificationGroupActivity.class));
			}
		});

		mTvMarketIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Storing IS_MARKET_SHOW as true makes showGuidingPop skip the tip on later
				// launches.
				if (marketGuidingPop != null) {
					marketGuidingPop.dismiss();
					getSettings().IS_MARKET_SHOW.setValue(true);
				}
				startActivity(new Intent(MainSpaceListActivity.this, MarketActivity.class));
			}
		});

		View.OnClickListener photoClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onMobEvent("v4_home_avatar_click");
			}
		};
		mIvPhotoInBar.setOnClickListener(photoClickListener);
		mIvPhotoInHeader.setOnClickListener(photoClickListener);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// 第0项是头部
				if (index == 0) {
					return;
				}
				// Index 0 was already skipped; the footer opens the create-space dialog and any
				// other row opens that space.
				if (view == mFooterView) {
					// 点击底部时弹框创建工作区
					final MaterialDialog dialog = new MaterialDialog(mContext,
							MaterialDialog.Type.EDIT_INPUT);
					dialog.setTitle(getString(R.string.title_create_space));
					dialog.setEditTextHint(getString(R.string.et_hint_space_name));
					dialog.setPositiveButton(new MaterialDialog.OnClickListener() {

						@Override
						public void onClick() {
							String input = dialog.getInput();
							// An empty name shows a toast and returns without calling the server.
							if (input.isEmpty()) {
								ToastUtil.showToast(MainSpaceListActivity.this,
										getString(R.string.empty_input), Toast.LENGTH_SHORT);
								return;
							}
							// On success the whole joined list is reloaded instead of inserting
							// the new space, with the refresh bar shown until it finishes.
							Bratelin.spaceHelper.create(input, new NetDataLoaderCallback<Space>() {

								@Override
								public void onLoadDataFinished(Space space) {
									mSwipeRefreshProgressBar.setVisibility(View.VISIBLE);
									initData();
								}
							}, new ErrorListener() {

								@Override
								public void onErrorOccured(HBException e) {
									ToastUtil.showToast(MainSpaceListActivity.this,
											e.getMessage(), Toast.LENGTH_SHORT);
								}
							});
						}
					});
					dialog.show();
				} else {
					// The header shifts rows by one; tapped index 3 maps to adapter position 2,
					// the third space.
					int position = index - 1;
					Intent intent = new Intent(mContext, SpaceActivity.class);
					intent.putExtra("intentSpace", (Space) mSpaceListAdapter.getDataList().get(position));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 加载数据
		Bratelin.spaceHelper.getJoined(true,
				new DataLoaderCallback<List<Space>>() {

					@Override
					public void onLoadDataFinished(List<Space> spaceList) {
						// Network result: both progress bars are hidden. A null list leaves the
						// adapter as it was and mDataLoaded false.
						mSwipeRefreshProgressBar.setVisibility(View.GONE);
						if (mEmptyProgress.getVisibility() == View.VISIBLE) {
							mEmptyProgress.setVisibility(View.GONE);
						}
						if (spaceList != null) {
							mSpaceListAdapter.setDataList(spaceList);
							mDataLoaded  = true;
							// The invite check runs only on the network list, never on the cache
							// list.
							checkIntentFromBrowser(spaceList);
						}
					}

					@Override
					public void onLoadCacheFinished(List<Space> spaceList) {
						// Once network data has been applied, a later cache result is ignored so
						// it cannot replace fresher data.
						if(!mDataLoaded) {
							mSpaceListAdapter.setDataList(spaceList);
							mEmptyProgress.setVisibility(View.GONE);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorOccured(HBException e) {
						mSwipeRefreshProgressBar.setVisibility(View.GONE);
						// A null exception only hides the refresh bar, with no toast.
						if (e != null) {
							ToastUtil.showToast(MainSpaceListActivity.this,
									e.getMessage(), Toast.LENGTH_SHORT);
						}
					}
				});
	}

	private void checkIntentFromBrowser(final List<Space> spaceList) {
		// 当前TYPE表示从邀请页跳转过来, 检查邀请的工作空间是否在已加入的列表中
		if (mType != null && mSpaceId != null && mInviteCode == null
				&& spaceList != null) {
			// Clearing mType and removing the extra keeps later reloads from pull-to-refresh or
			// space creation from running this check again.
			mType = null;
			getIntent().removeExtra(PARAM_KEY_TYPE);
			// The string id is compared with each space's numeric id; "12" matches the space whose
			// getSpaceId is 12, and the first match wins.
			int spaceId = Integer.parseInt(mSpaceId);
			int found =  -1;
			for(int i = 0; i < spaceList.size();i++){
				if(spaceList.get(i).getSpaceId() == spaceId) {
					found = i;
					break;
				}
			}
			// A match opens that space; otherwise an alert says the user has no permission, and
			// its only button closes it.
			if (found!=-1) {
				Intent intent = new Intent(mContext, SpaceActivity.class);
				intent.putExtra("intentSpace", spaceList.get(found));
				startActivity(intent);
			} else {
				AlertDialog.Builder builder = HBUtils
						.getDialogBuilder(MainSpaceListActivity.this);
				builder.setTitle("提醒");
				builder.setMessage("你没有权限打开邀请的工作空间");
				builder.setNegativeButton("取消", new CancelClickListener());
				builder.create().show();
			}
		}
	}

	/**
	 * 发送邀请码
	 */
	private void sendInviteCode(String spaceIdStr, String inviteCode) {
		// Parsed before the request and kept final for the callback; on success SpaceActivity
		// receives the int id under intentSpaceId rather than a Space object.
		final int spaceId = Integer.parseInt(spaceIdStr);
		Bratelin.spaceMemberHelper.joinByInviteCode(spaceId, inviteCode,
				new NetDataLoaderCallback<Void>() {

					@Override
					public void onLoadDataFinished(Void result) {
						HBToast.showToast("成功加入工作区");
						Intent intent = new Intent(mContext, SpaceActivity.class);
						intent.putExtra("intentSpaceId", spaceId);
						HBDebug.v("jeff", "spaceId:" + spaceId);
						startActivity(intent);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorOccured(HBException e) {
						// A failed join only shows the server message; the list and screen stay as
						// they are.
						HBToast.showToast(e.getMessage());
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onBackPressed() {
		// Back finishes this screen directly.
		finish();
	}

	/**
	 * 显示通知数量
	 */
	private void showNotification(final int count) {
		// Zero hides the badge; counts above 99 read "99+", so 150 shows "99+" and 7 shows "7".
		if (count == 0) {
			dismissNotification();
			return;
		}
		mTvNotificationCount.setText(count > 99 ? "99+" : String.valueOf(count));
		mNotificationCountContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示引导气泡
	 */
	private void showGuidingPop() {
		// The tip is shown only while IS_MARKET_SHOW is false and the market icon exists, and it
		// is posted 300 ms later on the main looper.
		if (getSettings().IS_MARKET_SHOW.getValue() == false && mTvMarketIcon != null) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					marketGuidingPop
							.setContent(R.string.guiding_text_form_market).setStyle(0).setNeeOffset(true).create()
							.show(mTvMarketIcon, GuidingPopUpWindow.Direction.BOTTOM, 3);
				}
			}, 300);
		}
	}
	
	/**
	 * 对透明状态栏的处理
	 */
	private void iniStatusBar(){
		// From API 19 the status bar is translucent and content draws under it. The header and
		// action bar get top padding equal to its height, and the action bar grows by that height.
		// The notification and market icons move down by it, and the refresh bar gets a fixed 19
		// dp top margin.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = getStatusBarHeight();
			mPullToZoomListView.getHeaderView().setPadding(0, statusBarHeight, 0, 0);
			mPullToZoomListView.getmActionBarView().setPadding(0, statusBarHeight, 0, 0);
			
			ViewGroup.LayoutParams actionBarParams = mPullToZoomListView.getmActionBarView().getLayoutParams();
			actionBarParams.height = actionBarParams.height + statusBarHeight;
			
			View notificationLayout = findViewById(R.id.new_main_space_list_notification_container);
			RelativeLayout.LayoutParams  notificationParams = (RelativeLayout.LayoutParams)notificationLayout.getLayoutParams();
			notificationParams.setMargins(0, getStatusBarHeight(), 0, 0);
			
			ViewGroup.LayoutParams marketIconParams = mTvMarketIcon.getLayoutParams();
			((RelativeLayout.LayoutParams)marketIconParams).setMargins(0, getStatusBarHeight(), 0, 0);
			
			
			ViewGroup.LayoutParams progressParams = mSwipeRefreshProgressBar.getLayoutParams();
			((RelativeLayout.LayoutParams)progressParams).setMargins(0, HBUtils.dipToPx(19), 0, 0);
		}	
	}
	
	/**
	 * 获取状态栏高度
	 */
	private int getStatusBarHeight(){
		int height = 0;
		// Looks up the platform dimen by name; an id of 0 means it was not found, and the height
		// stays 0.
		int status_bar_height_res_id =  getResources().getIdentifier("status_bar_height", "dimen", "android");
		if(status_bar_height_res_id > 0)
		height = getResources().getDimensionPixelSize(status_bar_height_res_id);
		return height;
	}


	private void dismissNotification() {
		mNotificationCountContainer.setVisibility(View.GONE);// 隐藏整个布局
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * A successful fetch stores the count under unreadNumber before showing it; null content
	 * leaves the badge unchanged.
	 */
	private NetDataLoaderCallback<NotificationGroupCount> mUnreadCountListener = new NetDataLoaderCallback<NotificationGroupCount>() {


		@Override
		public void onLoadDataFinished(NotificationGroupCount content) {
			if (content != null) {
				SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance();
				sp.putInt("unreadNumber", content.getUnreadCount());
				showNotification(content.getUnreadCount());
			}
		}
	};

	/**
	 * When the fetch fails, the badge shows the last count saved by the success listener.
	 */
	private ErrorListener mUnreadCountErrorListener = new ErrorListener() {

		@Override
		public void onErrorOccured(HBException e) {
			SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance();
			int msgCount = sp.getInt("unreadNumber");
			showNotification(msgCount);
		}

	};

	/**
	 * The count is refetched on every resume, so the badge updates after returning from the
	 * notification screen.
	 */
	protected void onResume() {
		super.onResume();
		
		Bratelin.notificationHellper.getUnreadNotificationCount(
				mUnreadCountListener, mUnreadCountErrorListener);
		MobclickAgent.onResume(this);
	};
	private void updateSpaceMember(){
		// Replaces the adapter data with the cached list of all spaces from asyncQueryAllSpaces.
		Bratelin.spaceHelper.asyncQueryAllSpaces(new CacheDataLoaderCallback<List<Space>>() {
			
			@Override
			public void onLoadCacheFinished(List<Space> spaceList) {
				mSpaceListAdapter.setDataList(spaceList);
			}
		});
	}

	@Override
	public void update() {
		Bratelin.notificationHellper.getUnreadNotificationCount(
				mUnreadCountListener, mUnreadCountErrorListener);
	}

	@Override
	protected void onDestroy() {
		// Removes the observer added in onCreate so the push handler stops calling update on this
		// activity.
		PushMessageHandler.getInstance().remove(this);
		super.onDestroy();
	}

}
