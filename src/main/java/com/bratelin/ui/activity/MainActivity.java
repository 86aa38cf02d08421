package com.bratelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.dashboard.fragment.SpaceTablesFragment;
import com.bratelin.filelib.ui.FileLibActivity;
import com.bratelin.fragments.main.ExploreFragment;
import com.bratelin.fragments.main.MarketFragment;
import com.bratelin.fragments.main.NotificationGroupFragment;
import com.bratelin.fragments.main.SettingsFragment;
import com.bratelin.fragments.main.SpaceFragment4;
import com.bratelin.fragments.main.SpaceNavigatorSubject;
import com.bratelin.fragments.main.notification.NotificationUnreadMessageFragment;
import com.bratelin.fragments.main.space.SpaceListFragment;
import com.bratelin.fragments.main.space.SpaceListFragment2;
import com.bratelin.model2.Company;
import com.bratelin.model2.MobileBind;
import com.bratelin.model2.NotificationGroupCount;
import com.bratelin.model2.Space;
import com.bratelin.model3.MarketInstallObject;
import com.bratelin.push.IPushMessageObserver;
import com.bratelin.push.PushMessageHandler;
import com.bratelin.service.MarketDownloadService;
import com.bratelin.tools.HBActivityManager;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.tools.ShortcutHelper;
import com.igexin.sdk.PushManager;

/**
 * The home shell: five tabs (explore, work space, market, notifications, mine) over one content
 * area, with the space list of the work space tab laid over it while SpaceNavigatorSubject shows
 * it. The work space tab is created at once; the others when first chosen. The intent's extras
 * stay on the intent, where the tab fragments read them.
 */
public class MainActivity extends BaseActivity implements MarketFragment.OnMainTabSelectedListener,
		NotificationGroupFragment.ActionbarControllerListener,
		NotificationUnreadMessageFragment.OnUnreadMessageClickListener,
		SpaceListFragment2.OnSpaceItemClickListener, SpaceListFragment.OnSpaceItemClickListener,
		SpaceTablesFragment.CreateSpaceListener, SpaceNavigatorSubject.Oberserver, IPushMessageObserver {

	public enum MainTabEnum {
		TAB_EXPLORE, TAB_WORK_SPACE, TAB_MARKET, TAB_NOTIFICATION, TAB_MINE
	}

	private static final int[] TAB_VIEW_IDS = { R.id.main_tab_explore, R.id.main_tab_workspace,
			R.id.main_tab_market, R.id.main_tab_notification, R.id.main_tab_mine };
	private static final String[] TAB_EVENT_IDS = { HomeIds.V4_HOME_TAB_DISCOVER_CLICK,
			HomeIds.V4_HOME_TAB_SPACE_CLICK, HomeIds.V4_HOME_TAB_MARKET_CLICK,
			HomeIds.V4_HOME_TAB_NOTIFICATION_CLICK, HomeIds.V4_HOME_TAB_MINE_CLICK };
	private static final String STATE_TAB = "STATE_TAB";
	private static final String TAG_SPACE_LIST = "space_list";
	private static final String ACTION_OPEN_FILE_LIB = "com.bratelin.open.filelib";

	private Toolbar mToolbar;
	private View mSpaceListContainer;
	private TextView mUnreadNumberView;
	private MainTabEnum mCurrentTab;
	/** Set when a new intent recreates the shell, so the recreated shell starts from that intent. */
	private boolean mHasNewIntent;

	/**
	 * Opens the work space tab on the given space: it becomes the default space, which the work
	 * space tab loads when the shell is created.
	 */
	public static void switchToSpace(Context context, int spaceId) {
		App.getInstance().getSettings().DEDAULT_SPACE.setValue(String.valueOf(spaceId));
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The subject outlives the shell; a new shell starts with the list hidden and no observers.
		SpaceNavigatorSubject.getInstance().init();
		super.onCreate(savedInstanceState);
		HBActivityManager.getInstance().putActivity(getClass().getSimpleName(), this);
		mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
		mSpaceListContainer = findViewById(R.id.main_space_list);
		mUnreadNumberView = (TextView) findViewById(R.id.main_tab_unread_number);
		for (int i = 0; i < TAB_VIEW_IDS.length; i++) {
			final MainTabEnum tab = MainTabEnum.values()[i];
			findViewById(TAB_VIEW_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMobEvent(TAB_EVENT_IDS[tab.ordinal()]);
					selectTab(tab);
				}
			});
		}
		SpaceNavigatorSubject.getInstance().registerOberserver(this);
		PushMessageHandler.getInstance().add(this);

		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentByTag(TAG_SPACE_LIST) == null) {
			fm.beginTransaction().add(R.id.main_space_list, new SpaceListFragment2(), TAG_SPACE_LIST)
					.commitNowAllowingStateLoss();
		}
		MainTabEnum tab = savedInstanceState == null ? null : (MainTabEnum) savedInstanceState.getSerializable(STATE_TAB);
		if (tab == null) {
			// The work space tab is the home, so it exists whichever tab the intent asks for.
			selectTab(MainTabEnum.TAB_WORK_SPACE);
			tab = getIntent().getBooleanExtra("fromNotification", false) ? MainTabEnum.TAB_NOTIFICATION
					: MainTabEnum.TAB_WORK_SPACE;
			dispatchAction(getIntent());
		}
		selectTab(tab);
		bindPushClientId();
		MarketDownloadService.start(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The callers start the shell afresh (CLEAR_TOP) with extras for its tabs, which read them
		// when they are created.
		setIntent(intent);
		mHasNewIntent = true;
		recreate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!mHasNewIntent) {
			outState.putSerializable(STATE_TAB, mCurrentTab);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUnreadNumber(false);
	}

	@Override
	protected void onDestroy() {
		PushMessageHandler.getInstance().remove(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (SpaceNavigatorSubject.getInstance().getStatus()) {
			SpaceNavigatorSubject.getInstance().onClick();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (mToolbar != null) {
			mToolbar.setTitle(title);
		}
	}

	/** The file handed over by another app, or the table of a home screen shortcut. */
	private void dispatchAction(Intent intent) {
		String action = intent.getAction();
		if (ACTION_OPEN_FILE_LIB.equals(action)) {
			FileLibActivity.startForViewFile(this, intent.getStringExtra(FileLibActivity.EXTRA_KEY_FILE_PATH));
		} else if (ShortcutHelper.ACTION_FROM_TABLE_SHORTCUT.equals(action)) {
			Intent table = new Intent(this, ItemListActivity.class);
			table.putExtras(intent);
			startActivity(table);
		}
	}

	private void bindPushClientId() {
		if (SharedPreferenceUtil.getInstance().getBoolean("isBindGetui")) {
			return;
		}
		String clientId = PushManager.getInstance().getClientid(this);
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

	private static String tagOf(MainTabEnum tab) {
		return tab.name();
	}

	private Fragment findTab(MainTabEnum tab) {
		return getSupportFragmentManager().findFragmentByTag(tagOf(tab));
	}

	private SpaceFragment4 getSpaceFragment() {
		return (SpaceFragment4) findTab(MainTabEnum.TAB_WORK_SPACE);
	}

	/** Request 19 (CreateTableActivity, started on this activity) reaches the space's tables page. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 19 && getSpaceFragment() != null) {
			for (Fragment page : getSpaceFragment().getChildFragmentManager().getFragments()) {
				if (page instanceof SpaceTablesFragment) {
					page.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	private Fragment newTab(MainTabEnum tab) {
		switch (tab) {
		case TAB_EXPLORE:
			return new ExploreFragment();
		case TAB_MARKET:
			MarketFragment market = new MarketFragment();
			MarketDownloadService.registerDownLoadListener(market);
			return market;
		case TAB_NOTIFICATION:
			return new NotificationGroupFragment();
		case TAB_MINE:
			return new SettingsFragment();
		default:
			return new SpaceFragment4();
		}
	}

	/**
	 * Shows the tab, creating it the first time. A tab that brings its own toolbar gets the action
	 * bar back (its menu lives there); the explore tab uses the shell's toolbar.
	 */
	public void selectTab(MainTabEnum tab) {
		if (tab != MainTabEnum.TAB_WORK_SPACE && SpaceNavigatorSubject.getInstance().getStatus()) {
			SpaceNavigatorSubject.getInstance().onClick();
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment shown = findTab(tab);
		boolean created = shown == null;
		for (MainTabEnum other : MainTabEnum.values()) {
			Fragment f = findTab(other);
			if (other != tab && f != null) {
				ft.hide(f);
			}
		}
		if (created) {
			shown = newTab(tab);
			ft.add(R.id.main_content, shown, tagOf(tab));
		} else {
			ft.show(shown);
		}
		Fragment spaceList = fm.findFragmentByTag(TAG_SPACE_LIST);
		if (spaceList != null && !SpaceNavigatorSubject.getInstance().getStatus()) {
			ft.hide(spaceList);
		}
		ft.commitNowAllowingStateLoss();
		for (int i = 0; i < TAB_VIEW_IDS.length; i++) {
			findViewById(TAB_VIEW_IDS[i]).setSelected(i == tab.ordinal());
		}
		mCurrentTab = tab;
		mToolbar.setVisibility(tab == MainTabEnum.TAB_EXPLORE ? View.VISIBLE : View.GONE);
		if (!created) {
			applyActionBar(shown);
		}
	}

	/**
	 * A new tab sets its toolbar as the action bar itself; a tab shown again (or restored after
	 * others) gets it back here, with the work space tab's own navigation.
	 */
	private void applyActionBar(Fragment tab) {
		View view = tab.getView();
		Toolbar toolbar = view == null ? null : (Toolbar) view.findViewById(R.id.toolbar_actionbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			if (tab instanceof SpaceFragment4) {
				((SpaceFragment4) tab).resetToolbar();
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (savedInstanceState != null) {
			applyActionBar(findTab(mCurrentTab));
		}
	}

	@Override
	public void onMainTabSelected(MainTabEnum sid, MarketInstallObject alertExtParams, int installMode) {
		selectTab(sid);
		SpaceFragment4 space = getSpaceFragment();
		long spaceId = alertExtParams.getSpaceId();
		switch (installMode) {
		case MarketInstallObject.INSTALL_TYPE_APP:
			space.openTableByMarket(spaceId, alertExtParams.getTableId(), alertExtParams.getApplicationId());
			break;
		case MarketInstallObject.INSTALL_TYPE_TABLE:
			space.openSpaceByMarket(spaceId);
			break;
		case MarketInstallObject.INSTALL_TYPE_OPEN_COMPANY:
			// The company id travels in the space id field.
			space.openJoinedCompanyById(spaceId);
			break;
		case MarketInstallObject.INSTALL_TYPE_OPEN_BI_TABLE_LIST:
			space.openSpaceBITablesById(spaceId);
			break;
		default:
			space.openSpaceById(spaceId);
			break;
		}
	}

	@Override
	public void setActionbarVisible(int visibility) {
		mToolbar.setVisibility(visibility);
	}

	@Override
	public void showSpaceList() {
		mSpaceListContainer.setVisibility(View.VISIBLE);
		getSupportFragmentManager().beginTransaction()
				.show(getSupportFragmentManager().findFragmentByTag(TAG_SPACE_LIST)).commitAllowingStateLoss();
	}

	@Override
	public void hideSpaceList() {
		mSpaceListContainer.setVisibility(View.GONE);
		getSupportFragmentManager().beginTransaction()
				.hide(getSupportFragmentManager().findFragmentByTag(TAG_SPACE_LIST)).commitAllowingStateLoss();
	}

	@Override
	public void onSpaceItemClick(Space space) {
		getSpaceFragment().onClickSpace(space);
	}

	@Override
	public void onCompanyItemClick(Company company) {
		getSpaceFragment().onClickCompany(company);
	}

	@Override
	public void onCreateSpaceItemClick() {
		((SpaceListFragment2) getSupportFragmentManager().findFragmentByTag(TAG_SPACE_LIST)).createSpace(false, 0);
	}

	@Override
	public void onSpaceCreated(int spaceId) {
		getSpaceFragment().createFirstSpace(spaceId);
	}

	@Override
	public void onUnreadMessageClick(int count) {
		showUnreadNumber(SharedPreferenceUtil.getInstance().getInt("unreadNumber") - count);
	}

	@Override
	public void onRefreshUnreadNumber() {
		refreshUnreadNumber(false);
	}

	@Override
	public void onMarkAllRead() {
		showUnreadNumber(0);
	}

	/** A push arrived: the count is fetched again, and the notification tab offers the new messages. */
	@Override
	public void update() {
		refreshUnreadNumber(true);
	}

	private void refreshUnreadNumber(final boolean fromPush) {
		Bratelin.notificationHellper.getUnreadNotificationCount(new NetDataLoaderCallback<NotificationGroupCount>() {
			@Override
			public void onLoadDataFinished(NotificationGroupCount content) {
				if (content != null) {
					showUnreadNumber(content.getUnreadCount());
					Fragment notification = findTab(MainTabEnum.TAB_NOTIFICATION);
					if (fromPush && notification != null) {
						((NotificationGroupFragment) notification).showMessageTipsView(content.getUnreadCount());
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
				showUnreadNumber(SharedPreferenceUtil.getInstance().getInt("unreadNumber"));
			}
		});
	}

	/** Stores the count where the notification pages read it and shows it on the tab. */
	private void showUnreadNumber(int count) {
		count = Math.max(count, 0);
		SharedPreferenceUtil.getInstance().putInt("unreadNumber", count);
		mUnreadNumberView.setText(count > 99 ? "99+" : String.valueOf(count));
		mUnreadNumberView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
