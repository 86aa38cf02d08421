/*
 * Shows one workspace ("space") as a set of tabbed pages, or a single company page, under a
 * toolbar that carries the space name and member count. Loading starts from the saved default
 * space id: getJoinedSpaces fetches the joined spaces and getSpaceInList picks the current one. It
 * then fills the toolbar and member row and requests the space's navigation. setDashboard turns
 * that navigation into pager pages, and setTableList builds one untabbed page when no spaces come
 * back. The pages and their titles live in mDashboardFragments and mTabStr, which the single pager
 * adapter reads directly, so every rebuild clears and refills those lists in place and then
 * notifies the adapter. Public open* and onClick* methods switch space or company from outside,
 * and the SpaceNavigatorSubject observer callbacks animate the toolbar icon while the space list
 * is shown or hidden.
 */
package com.bratelin.fragments.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.fragment.HBFragmentPagerAdapter;
import com.bratelin.base.App;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.dashboard.base.BaseDashboardTabFragment;
import com.bratelin.dashboard.fragment.BIFragment;
import com.bratelin.dashboard.fragment.DashboardFragment;
import com.bratelin.dashboard.fragment.DashboardListFragment;
import com.bratelin.dashboard.fragment.ItemListFragment;
import com.bratelin.dashboard.fragment.SpaceTablesFragment;
import com.bratelin.dashboard.fragment.TableAppFragment;
import com.bratelin.dashboard.widgets.helper.WidgetNavigatorHelper;
import com.bratelin.fragments.BaseFragment;
import com.bratelin.fragments.CompanyFragment;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.Company;
import com.bratelin.model2.Navigation;
import com.bratelin.model2.Space;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.ui.activity.ManageSpaceActivity;
import com.bratelin.view.HBToast;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.NoScrollViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself with SpaceNavigatorSubject in onActivityCreated, and the subject then calls
 * showSpaceList and hideSpaceList on it.
 */
public class SpaceFragment4 extends BaseFragment implements SpaceNavigatorSubject.Oberserver {

	public static final String INTENT_KEY_SPACE_ID = "intentSpaceId";

	public static final int REQ_CODE_MANAGE_SPACE = 48;
	public static final int REQ_CODE_ALL_SPACE_MEMBER = 24;
	/**
	 * The same extra key carries the Space into ManageSpaceActivity and carries an updated Space
	 * back when the result code is 25.
	 */
	public static final String EXTRA_KEY_SPACE = "EXTRA_KEY_SPACE";

	private AppBarLayout mAppBarLayout;
	private View mSpaceMemberLayout;
	private TextView mSpaceMemberNumberTextView;
	private TabLayout mTabLayout;
	private NoScrollViewPager mViewPager;
	private Toolbar mToolbar;

	/**
	 * The adapter receives this list and its getItem reads it live, so it must be mutated in place
	 * and never replaced by a new list.
	 */
	private List<BaseFragment> mDashboardFragments = new ArrayList<BaseFragment>();
	HBFragmentPagerAdapter mFragmentAdapter;
	private HashMap<Long, BaseDashboardTabFragment> mDashboardFragmentMap = new HashMap<Long, BaseDashboardTabFragment>();
	/**
	 * Tab titles kept parallel to mDashboardFragments: index i is the title of page i, and
	 * getPageTitle reads it.
	 */
	private List<String> mTabStr = new ArrayList<String>();

	/**
	 * Decimal string of the current space id, mirrored into the DEDAULT_SPACE setting; null means
	 * no space is saved, and getSpaceInList then chooses one.
	 */
	private String mSpaceId;
	private String mInvitedSpaceId;
	private String mInviteCode;
	private String mType;
	private Space mSpace;
	private boolean mIsAdmin;// 是否有manage权限
	private String mAccount;
	private String mToken;
	/**
	 * Set only by the page change listener; onOptionsItemSelected uses it to find the page that
	 * receives the bulk-edit actions.
	 */
	private int mCurrentPage = 0;
	/**
	 * While true, a rebuild by setDashboard keeps the current pager page instead of jumping to
	 * page 0.
	 */
	private boolean mUpdateFromActivityResult;
	/**
	 * The three mNeed* flags are one-shot requests. Each is consumed and cleared by the next page
	 * build that handles it.
	 */
	private boolean mNeedToLastItemOfTableList;
	private boolean mNeedToItemListApp;
	private boolean mNeedToBITables;
	private View mToolbarIcon;
	public static final int CLICK_TYPE_SPACE = 100;
	public static final int CLICK_TYPE_COMPANY = 200;
	/**
	 * Says whether a space or a company is on screen. It decides whether the member row reappears
	 * and whether the title is restored after the space list closes.
	 */
	private int mClickType = CLICK_TYPE_SPACE;
	/**
	 * True while one untabbed page is shown (table list or company); setHidenEmptyView then keeps
	 * the tab layout hidden.
	 */
	private boolean mIsTableListMode = true;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_space4;
	}

	@Override
	protected void initView(View view, LayoutInflater inflater) {
		initEmptyView(view);
		initToolbar(view);
		mAppBarLayout = (AppBarLayout) view.findViewById(R.id.appbar_layout);
		mSpaceMemberLayout = view.findViewById(R.id.ll_space_member_layout);
		mSpaceMemberNumberTextView = (TextView) view.findViewById(R.id.tv_space_member_number);
		mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
		mViewPager = (NoScrollViewPager) view.findViewById(R.id.view_pager);
		mViewPager.setNoScroll(true);
	}

	/**
	 * setHasOptionsMenu makes the host call onCreateOptionsMenu. The cast requires the host
	 * activity to be an AppCompatActivity. The icon and title stay blank until setToolbarBySpace
	 * fills them.
	 */
	private void initToolbar(View view) {
		setHasOptionsMenu(true);
		mToolbar = (Toolbar) view.findViewById(R.id.toolbar_actionbar);
		setTitleColor(mToolbar);
		((AppCompatActivity) (getActivity())).setSupportActionBar(mToolbar);
		mToolbar.setNavigationIcon(null);
		mToolbar.setTitle("");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.d(TAG, "onConfigurationChanged: new config");
	}

	/**
	 * Delete and Cancel are visible only while inBulkEdit is set; setInBulkEdit invalidates the
	 * menu so this method runs again.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.menu_inner_itemlist, menu);
		super.onCreateOptionsMenu(menu, inflater);
		mMenuItemDelete = menu.findItem(R.id.menu_delete);
		mMenuItemDelete.setIcon(R.drawable.ic_ab_delete);
		mMenuItemDelete.setVisible(inBulkEdit);

		mMenuItemCancle = menu.findItem(R.id.menu_cancel);
		mMenuItemCancle.setVisible(inBulkEdit);
	}

	private MenuItem mMenuItemCancle, mMenuItemDelete;

	/**
	 * Both items cast the page at mCurrentPage to OnItemListFragmentBulkEditListener, so whenever
	 * they are visible that page must implement the interface.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_cancel) {
			((OnItemListFragmentBulkEditListener) mFragmentAdapter.getItem(mCurrentPage)).onCancelItemClick();
		} else if (id == R.id.menu_delete) {
			((OnItemListFragmentBulkEditListener) mFragmentAdapter.getItem(mCurrentPage)).onDeleteItemClick();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * setRetainInstance(true) keeps this instance, and its one-shot flags, across configuration
	 * changes. Loading begins only after the toolbar listener and the observer are in place.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		mToolbar.setNavigationOnClickListener(getNavigationListener());
		SpaceNavigatorSubject.getInstance().registerOberserver(this);
		WidgetNavigatorHelper.getInstance().setSpaceFragment(this);
		checkDefaultSpaceId();
	}

	/**
	 * Restores the space navigation listener, icon and title after refreshToolbar has replaced
	 * them.
	 */
	public void resetToolbar() {
		if (mToolbar != null) {
			mToolbar.setNavigationOnClickListener(getNavigationListener());
			setToolbarBySpace();
		}
	}

	/**
	 * Result 10 clears the saved default, so getSpaceInList chooses a space again. Results 100001
	 * and RESULT_OK reload the same saved space. Both of those set mUpdateFromActivityResult so
	 * the current page is kept. Result 25 only swaps in the returned Space and redraws the
	 * toolbar, with no reload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		HBDebug.v("dev", "onActivityResult:" + requestCode + " " + resultCode + " hello");

		if (resultCode == 10) {
			mUpdateFromActivityResult = true;
			App.getInstance().getSettings().DEDAULT_SPACE.setValue(null);
			checkDefaultSpaceId();
			return;
		}

		if (resultCode == 100001 || resultCode == Activity.RESULT_OK) {
			mUpdateFromActivityResult = true;
			checkDefaultSpaceId();
		} else if (resultCode == 25) {

			Space spaceGet = (Space) data.getSerializableExtra(EXTRA_KEY_SPACE);
			if (spaceGet != null) {
				mSpace = spaceGet;
				setToolbarBySpace();
			}
		}

	}

	/**
	 * Stores the clicked view as mToolbarIcon so the rotation animators turn the actual navigation
	 * button, then notifies the shared subject.
	 */
	@NonNull
	private View.OnClickListener getNavigationListener() {
		return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToolbarIcon = v;
                SpaceNavigatorSubject.getInstance().onClick();
            }
        };
	}

	/**
	 * The value read here may be null, and getSpaceInList handles that case by choosing a space
	 * itself.
	 */
	private void checkDefaultSpaceId() {
		mSpaceId = App.getInstance().getSettings().DEDAULT_SPACE.getValue();
		getJoinedSpaces();
	}

	/**
	 * Clears the activity-result flag so the rebuilt pager starts at page 0, and saves the id as
	 * the new default before reloading.
	 */
	private void updateBySpaceId(int spaceId) {
		mUpdateFromActivityResult = false;
		mSpaceId = String.valueOf(spaceId);
		App.getInstance().getSettings().DEDAULT_SPACE.setValue(String.valueOf(mSpaceId));
		getJoinedSpaces();
	}

	/**
	 * Both the cached and the network results go to getSpaceInList, so space selection and page
	 * building can run twice for one request. A null error or error code 100 is ignored; any other
	 * error replaces the content with the error view.
	 */
	private void getJoinedSpaces() {
		Bratelin.spaceHelper.getJoined(new DataLoaderCallback<List<Space>>() {
			@Override
			public void onLoadCacheFinished(List<Space> object) {
				getSpaceInList(object);
			}

			@Override
			public void onLoadDataFinished(List<Space> object) {
				getSpaceInList(object);
			}
		}, new ErrorListener() {

			@Override
			public void onErrorOccured(HBException e) {
				//正常情况不应该出现这个问题忽略
				if(e == null || e.getErrorCode() == 100) {
					return;
				}
				setErrorView(e.getMessage());
			}
		});

	}

	/**
	 * Example: spaces [id 3 company 5, id 8 company 0] with mSpaceId null selects space 8 and
	 * saves "8". With mSpaceId "3", space 3 is selected. The isAdded check drops callbacks that
	 * arrive after the fragment has left its activity.
	 */
	private void getSpaceInList(List<Space> spaces) { // 有缓存从缓存中拿数据 没缓存从网络拿
		if (!isAdded()) {
			return;
		}
		if (spaces == null || spaces.isEmpty()) {
			setTableList();
			return;
		}

		if (mSpaceId == null) {
			int i = 0;
			while (i < spaces.size()) { // 先找不属于公司的空间
				if (spaces.get(i).getCompanyId() == 0) {
					mSpace = spaces.get(i);
					break;
				}
				i++;
			}

			if (mSpace == null) {// 如果没有找到不属于公司的空间 就取第一个空间
				mSpace = spaces.get(0);
			}

			mSpaceId = String.valueOf(mSpace.getSpaceId());
			App.getInstance().getSettings().DEDAULT_SPACE.setValue(String.valueOf(mSpaceId));
		} else {
			// parseInt requires mSpaceId to be a decimal string. Values written by this class
			// always come from String.valueOf of an int.
			for (int i = 0; i < spaces.size(); i++) {
				if (spaces.get(i).getSpaceId() == Integer.parseInt(mSpaceId)) {
					mSpace = spaces.get(i);
				}
			}
		}

		// Reached only when the saved id matched no space and no space had been chosen earlier. It
		// applies the same choice as the null-id branch and overwrites the saved default.
		if (mSpace == null) {//这个是兜底措施 保证不出现错误
			int i = 0;
			while (i < spaces.size()) { // 先找不属于公司的空间
				if (spaces.get(i).getCompanyId() == 0) {
					mSpace = spaces.get(i);
					break;
				}
				i++;
			}

			if (mSpace == null) {// 如果没有找到不属于公司的空间 就取第一个空间
				mSpace = spaces.get(0);
			}

			mSpaceId = String.valueOf(mSpace.getSpaceId());
			App.getInstance().getSettings().DEDAULT_SPACE.setValue(String.valueOf(mSpaceId));
		}

		// The order matters: rights, toolbar and member row need mSpace, and the navigation
		// request whose result builds the pages comes last.
		updateSpaceByRight();
		setToolbarBySpace();
		initSpaceMemberData();

		loadNaviAndDashboard();
	}

	/**
	 * The cached navigation result is ignored. Pages are built only from the network result,
	 * through setNavigation.
	 */
	private void loadNaviAndDashboard() {
		Bratelin.navigationHelper.getNavigation("space", mSpaceId, new DataLoaderCallback<Navigation[]>() {

			@Override
			public void onLoadCacheFinished(Navigation[] object) {
			}

			@Override
			public void onLoadDataFinished(Navigation[] object) {
				setNavigation(Arrays.asList(object));
			}
		}, new ErrorListener() {

			@Override
			public void onErrorOccured(HBException e) {
				setErrorView(e.getMessage());
			}
		});

	}

	/**
	 * 设置工具条的图标和空间名
	 */
	public void setToolbarBySpace() {
		// Always sets the workspace icon. The title is the space name, or blank when no space is
		// selected.
		if (mToolbar != null) {
		    mToolbar.setNavigationIcon(R.drawable.ic_ab_workspace);
            if (mSpace != null) {
                mToolbar.setTitle(mSpace.getName());
            } else {
                mToolbar.setTitle("");
            }
		}
	}

	/**
	 * 设置工具条是否随内容滚动
	 */
	private void setToolbarScrollStatus(boolean scrollAvailable) {
		// SCROLL with ENTER_ALWAYS lets the toolbar scroll away with the content and return on any
		// downward scroll; flags 0 pin it in place.
		AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
		if (scrollAvailable) {
			params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
		} else {
			params.setScrollFlags(0);
		}
	}

	/**
	 * mIsAdmin becomes true only if one of the space's rights equals exactly "manage".
	 */
	private void updateSpaceByRight() {
		boolean isManage = false;
		for (String right : mSpace.getRights()) {
			if (right.equals("manage")) {
				isManage = true;
				break;
			}
		}

		HBDebug.v("dev", "updateSpaceByRight:" + isManage);
		mIsAdmin = isManage;
	}

	/**
	 * A count of 0 or below shows blank text, and 12 shows "12". Tapping the row opens
	 * ManageSpaceActivity.
	 */
	private void initSpaceMemberData() {
		mSpaceMemberLayout.setVisibility(View.VISIBLE);
		mSpaceMemberLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.d(TAG, "onClick:mSpaceMemberLayout ");
				// 跳转到管理空间界面
				jumpToManageSpaceActivity();
			}
		});
		int spaceRecordMemberNumber = mSpace.getRecordMemberNumber();
		LogUtil.d(TAG, "initSpaceMemberData: spaceRecordMemberNumber= " + spaceRecordMemberNumber);

		// Blank rather than "0" when the space reports no members.
		if (spaceRecordMemberNumber <= 0) {
			mSpaceMemberNumberTextView.setText("");
		} else {
			mSpaceMemberNumberTextView.setText(String.valueOf(spaceRecordMemberNumber));
		}
	}

	/**
	 * Shows the member row again before the tabbed pages are rebuilt.
	 */
	public void setNavigation(List<Navigation> object) {

		mSpaceMemberLayout.setVisibility(View.VISIBLE);
		setDashboard(object);
	}

	/**
	 * 设置原先空间显示形式
	 */
	private void setTableList() {
		// Used when the joined-space list is null or empty: one table page, no tabs. The toolbar
		// takes the app-bar elevation on Lollipop and later because no tab strip sits under it.
		mIsTableListMode = true;
		mTabLayout.setVisibility(View.GONE);
		if (mDashboardFragments.size() != 0) {
			mTabStr.clear();
			mDashboardFragments.clear();
			mDashboardFragmentMap.clear();

		}
		mTabStr.add("表格及动态");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mToolbar.setElevation(getResources().getDimension(R.dimen.appbar_elevation));
		}
		SpaceTablesFragment dashboardSpaceFragment = new SpaceTablesFragment();
		if(mNeedToItemListApp){
			mNeedToItemListApp = false;

			//通过从市场快速启动表格组件传递表格id、应用id
	    	Bundle bundle = new Bundle();
			bundle.putInt("bundleTableId", mTableId);
			bundle.putInt("bundleAppId", mAppId);
			dashboardSpaceFragment.setArguments(bundle);

		}
		if(mNeedToLastItemOfTableList){
			mNeedToLastItemOfTableList = false;
			dashboardSpaceFragment.setToLastPosition();

		}
		mDashboardFragments.add(dashboardSpaceFragment);

		if (mViewPager.getAdapter() != null) {
			((HBFragmentPagerAdapter) mViewPager.getAdapter()).resetFragment();
			mViewPager.getAdapter().notifyDataSetChanged();
			mViewPager.setCurrentItem(0);
		} else {
			mViewPager.setAdapter(getFragmentAdapter());
			mViewPager.addOnPageChangeListener(getPageChangeListener());
			mViewPager.setCurrentItem(0);
		}
		checkIntentFromWeb();
		setHidenEmptyView();
	}

	/**
	 * Guards dealIntentFromWeb so the incoming intent is handled at most once per fragment
	 * instance, on the first page build.
	 */
	private boolean mDealIntent;

	private void checkIntentFromWeb() {
		if (!mDealIntent) {
			mDealIntent = true;
			dealIntentFromWeb();
		}
	}

	/**
	 * Navigation entries that received a page, in pager order; switchToDashboard maps an entry
	 * index to a page with it.
	 */
	private List<Navigation> mNavigations;

	/**
	 * 设置自定义导航条（仪表盘形式）
	 * 
	 * @param navigations
	 */
	private void setDashboard(List<Navigation> navigations) {
		// Elevation drops to 0 on Lollipop and later because the visible tab strip sits directly
		// under the toolbar.
		mNavigations = new ArrayList<Navigation>();
		mIsTableListMode = false;
		mTabLayout.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mToolbar.setElevation(0);
		}
		if (mDashboardFragments.size() != 0) {
			mTabStr.clear();
			mDashboardFragments.clear();

		}
		if (navigations != null) {
			// Each navigation entry adds its title first and then, for a known type, one page;
			// entries with a page are kept in mNavigations, so pager position i matches
			// mNavigations[i]; switchToDashboard depends on that match.
			for (int i = 0; i < navigations.size(); i++) {
				Navigation navigation = navigations.get(i);
				mTabStr.add(navigations.get(i).getName());
				String type = navigations.get(i).getType();

				// Example: entries [dashboard, unknown, table] give titles and pages for entries 0
				// and 2 only. The unknown entry's title is removed again, so the pager has 2
				// pages.
				if (type.equals("dashboard")) {

					DashboardFragment dashboardFragment = new DashboardFragment();
					dashboardFragment.setNavigationId(navigation.getId());
					Bundle bundle = new Bundle();
					bundle.putLong("dashboard_id", navigation.getConfig().getDashboardId());
					dashboardFragment.setArguments(bundle);
					mDashboardFragments.add(dashboardFragment);

				} else if (type.equals("table_stream")) { // 表格流视图

					SpaceTablesFragment dashboardSpaceFragment = new SpaceTablesFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean("bundleInTablayout", true);
					// The pending market table request goes to the first table_stream page only,
					// because the flag is cleared here.
					if (mNeedToItemListApp) {
						mNeedToItemListApp = false;
						bundle.putInt("bundleTableId", mTableId);
						bundle.putInt("bundleAppId", mAppId);
					}
					if (mNeedToLastItemOfTableList) {
						mNeedToLastItemOfTableList = false;
						dashboardSpaceFragment.setToLastPosition();
					}
					dashboardSpaceFragment.setArguments(bundle);
					mDashboardFragments.add(dashboardSpaceFragment);

				} else if (type.equals("bi")) {
					BIFragment biFragment = new BIFragment();
					biFragment.setSpaceId(mSpaceId);
					biFragment.setNavigationId(navigation.getId());
					if (mNeedToBITables) {
						mNeedToBITables = false;
					}
					mDashboardFragments.add(biFragment);
				} else if (type.equals("bi_dashboard")) {
					DashboardListFragment dashboardListFragment = new DashboardListFragment();
					dashboardListFragment.setSpaceId(mSpaceId);
					dashboardListFragment.setNavigationId(navigation.getId());
					mDashboardFragments.add(dashboardListFragment);
				} else if (type.equals("table")) {

				    Navigation.Config config = navigation.getConfig();
				    // Table entries with app id 0 get a plain ItemListFragment. Any other app id
				    // gets a TableAppFragment built from the table and app ids.
				    if(config.getAppId() == 0){
                        ItemListFragment itemListFragment = new ItemListFragment();
                        itemListFragment.setNavigationId(navigation.getId());
                        itemListFragment.setTableId((int)config.getTableId());
                        itemListFragment.setAppId((int)config.getAppId());

                        mDashboardFragments.add(itemListFragment);

                    }else {

                        mDashboardFragments.add(TableAppFragment.newInstance(config.getTableId(),config.getAppId()));
                    }

                }
				// An entry of an unknown type gets no page, so its title is taken back.
				if (mTabStr.size() > mDashboardFragments.size()) {
					mTabStr.remove(mTabStr.size() - 1);
				} else {
					mNavigations.add(navigation);
				}
			}
		}

		// An existing adapter is reset and notified. setupWithViewPager then rebinds the tabs so
		// they show the new titles.
		if (mViewPager.getAdapter() != null) {
			((HBFragmentPagerAdapter) mViewPager.getAdapter()).resetFragment();
			mViewPager.getAdapter().notifyDataSetChanged();
			mTabLayout.setupWithViewPager(mViewPager);

		} else {
			mViewPager.setAdapter(getFragmentAdapter());
			mViewPager.addOnPageChangeListener(getPageChangeListener());
			mTabLayout.setupWithViewPager(mViewPager);
		}
		// Coming back from an activity result keeps the page the user was on; any other rebuild
		// starts at page 0. The flag stays set for the cached and network rebuilds and is cleared
		// when another space is opened.
		if (!mUpdateFromActivityResult) {
			mViewPager.setCurrentItem(0);
		}
		checkIntentFromWeb();
		setHidenEmptyView();
	}

	/**
	 * 显示公司页面
	 */
	private void setCompanyFragment(Company company) {
		// Company mode reuses the single-page layout: tabs are hidden, one CompanyFragment page,
		// and page 0 is selected.
		mIsTableListMode = true;
		mTabLayout.setVisibility(View.GONE);
		if (mDashboardFragments.size() != 0) {
			mTabStr.clear();
			mDashboardFragments.clear();
		}
		mTabStr.add(getString(R.string.table_and_update));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mToolbar.setElevation(getResources().getDimension(R.dimen.appbar_elevation));
		}
		CompanyFragment companyFragment = CompanyFragment.newInstance();
		companyFragment.setCompany(company);
		mDashboardFragments.add(companyFragment);

		if (mViewPager.getAdapter() != null) {
			((HBFragmentPagerAdapter) mViewPager.getAdapter()).resetFragment();
			mViewPager.getAdapter().notifyDataSetChanged();
			mViewPager.setCurrentItem(0);
		} else {
			mViewPager.setAdapter(getFragmentAdapter());
			mViewPager.addOnPageChangeListener(getPageChangeListener());
			mViewPager.setCurrentItem(0);
		}
		setHidenEmptyView();
	}

	@NonNull
	private ViewPager.OnPageChangeListener getPageChangeListener() {
		// Only onPageSelected matters here: it records the selected page into mCurrentPage.
		return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                mCurrentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
	}

	@NonNull
	private HBFragmentPagerAdapter getFragmentAdapter() {
		// Created once. Its getItem and getPageTitle read mDashboardFragments and mTabStr
		// directly, so refilling those lists and calling notifyDataSetChanged updates the pager.
		if (mFragmentAdapter == null) {
			mFragmentAdapter = new HBFragmentPagerAdapter(getChildFragmentManager(), mDashboardFragments) {
				@Override
				public Fragment getItem(int position) {
					return mDashboardFragments.get(position);
				}

				@Override
				public CharSequence getPageTitle(int position) {
					return mTabStr.get(position);
				}
			};
		}
		return mFragmentAdapter;
	}

	// 在EmptyView显示的时候，不需要显示Tablayout
	@Override
	public void showLoadingView() {
		// Hides the tabs while loading; setHidenEmptyView brings them back only in dashboard mode.
		super.showLoadingView();
		mTabLayout.setVisibility(View.GONE);
	}

	@Override
	public void setHidenEmptyView() {

		// In table-list or company mode the tabs stay hidden after the empty view closes.
		super.setHidenEmptyView();
		if (!mIsTableListMode)
			mTabLayout.setVisibility(View.VISIBLE);

	}

	// 跳转到管理空间界面
	private void jumpToManageSpaceActivity() {
		// The request code brings the result back to this fragment's onActivityResult; result 25
		// returns the edited Space under EXTRA_KEY_SPACE.
		Intent intent = new Intent(getActivity(), ManageSpaceActivity.class);
		intent.putExtra(EXTRA_KEY_SPACE, mSpace);
		getActivity().startActivityFromFragment(this, intent, REQ_CODE_MANAGE_SPACE);
	}

	/**
	 * 下面是消除/显示工作区列表的时候，切换过度动画
	 */

	@Override
	public void hideSpaceList() {
		// The second setVisibility overrides the first. The member row comes back only in space
		// mode, and the title is restored when the rotation ends.
		mSpaceMemberLayout.setVisibility(View.VISIBLE);
		mSpaceMemberLayout.setVisibility(mClickType == CLICK_TYPE_SPACE ? View.VISIBLE : View.GONE);
		rotateNavigationIconAntiClockWise();
	}

	@Override
	public void showSpaceList() {
		// INVISIBLE keeps the row's space in the layout while the list is open; the title switches
		// to "all spaces" when the rotation ends.
		mSpaceMemberLayout.setVisibility(View.INVISIBLE);
		rotateNavigationIconClockWise();
	}

	private ObjectAnimator mClockWiseAnimator;
	private ObjectAnimator mAnticlockwiseAnimator;

	/**
	 * Runs after the clockwise turn and switches the title to the all-spaces string.
	 */
	private AnimatorListenerAdapter showAnimatorListenerAdapter = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			updateToolbarTitle(true);
			super.onAnimationEnd(animation);
		}
	};

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void updateToolbarTitle(boolean isSpaceListShown) {
		// While the list is closing in company mode the title is left unchanged. Otherwise it
		// returns to the current space name, which requires mSpace to be set.
		if (isSpaceListShown) {
			mToolbar.setTitle(R.string.all_space);
		} else if(mClickType != CLICK_TYPE_COMPANY) {
			mToolbar.setTitle(mSpace.getName());
		}
	}

	private AnimatorListenerAdapter hideAnimatorListenerAdapter = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			updateToolbarTitle(false);
			super.onAnimationEnd(animation);
		}
	};

	private void rotateNavigationIconClockWise() {
		// If no icon view can be found, neither the rotation nor the title change happens.
		if (mToolbarIcon == null) {
			mToolbarIcon = getNavigationIconFromReflection();
		}

		if (mToolbarIcon != null) {

			// Created once and pointed at the current mToolbarIcon before each start. It turns
			// 0 to 180 degrees over 300 ms, and its listener switches the title
			// to "all spaces" when the turn ends.
			if (mClockWiseAnimator == null) {
				mClockWiseAnimator = ObjectAnimator.ofFloat(mToolbarIcon, "rotation", 0f, 180);
				mClockWiseAnimator.addListener(showAnimatorListenerAdapter);
				mClockWiseAnimator.setInterpolator(new DecelerateInterpolator());
				mClockWiseAnimator.setDuration(300);
			}
			// A start request is skipped while this animator is already started or running, so
			// repeated taps do not restart the turn.
			if (!mClockWiseAnimator.isStarted() && !mClockWiseAnimator.isRunning()) {
				mClockWiseAnimator.setTarget(mToolbarIcon);
				mClockWiseAnimator.start();
			}

		}
	}

	private void rotateNavigationIconAntiClockWise() {
		LogUtil.d(TAG, "rotateNavigationIconAntiClockWise: mToolbarIcon= " + mToolbarIcon);
		if (mToolbarIcon == null) {
			mToolbarIcon = getNavigationIconFromReflection();
		}

		if (mToolbarIcon != null) {
			// Mirror of the clockwise animator: 180 to 0 degrees over 300 ms, accelerating. Its
			// listener restores the title when the turn ends.
			if (mAnticlockwiseAnimator == null) {

				mAnticlockwiseAnimator = ObjectAnimator.ofFloat(mToolbarIcon, "rotation", 180f, 0);
				mAnticlockwiseAnimator.setDuration(300);
				mAnticlockwiseAnimator.setInterpolator(new AccelerateInterpolator());
				mAnticlockwiseAnimator.addListener(hideAnimatorListenerAdapter);
			}
			if (!mAnticlockwiseAnimator.isRunning() && !mAnticlockwiseAnimator.isStarted()) {
				mAnticlockwiseAnimator.setTarget(mToolbarIcon);
				mAnticlockwiseAnimator.start();
			}

		}
	}

	// 反射获取工具条的图标
	private View getNavigationIconFromReflection() {
	    View iconView;
		try {
			// Reads the private mNavButtonView field of the support Toolbar. If that fails, it
			// falls back to the last clicked icon view, which can be null.
			Field navButtonField = Toolbar.class.getDeclaredField("mNavButtonView");
			navButtonField.setAccessible(true);
            iconView = (View) navButtonField.get(mToolbar);
		} catch (Exception e) {
			e.printStackTrace();
			iconView = mToolbarIcon;
		}
		return iconView;
	}

	private View getToolbarTitleFromReflection() {
		// Reads the private mTitleTextView field of the support Toolbar and returns null if the
		// field cannot be read.
		try {
			Field fieldTitle = Toolbar.class.getDeclaredField("mTitleTextView");
			fieldTitle.setAccessible(true);
            return (View) fieldTitle.get(mToolbar);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 下面是更新到所有空间、所有公司的逻辑
	 */

	/**
	 * 跳转到公司页面
	 *
	 * @param company
	 */
	public void showCompanyFragment(Company company) {
		// Switches to company mode, so the member row stays hidden when the space list later
		// closes.
		mClickType = CLICK_TYPE_COMPANY;
		mSpaceMemberLayout.setVisibility(View.GONE);
		setCompanyFragment(company);

	}

	private int mTableId;
	private int mAppId;

	/**
	 * 处理从web传递过来的intent,即邀请成员/邀请加入工作区
	 */
	private void dealIntentFromWeb() {
		// Reads the host activity's intent. Shortcut launches and intents without a "type" extra
		// are ignored. An invite code leads to a join request. Otherwise the "account" extra must
		// match the logged-in user before the invited space opens. Removing "type" means later
		// reads of the same intent find nothing to handle.
		String action = getActivity().getIntent().getAction();
		if (action != null && action.endsWith("shortcut")) {
			return;
		}
		mType = getActivity().getIntent().getStringExtra("type");
		if (mType == null) {
			return;// 从web标记来的intent才响应
		}

		mInvitedSpaceId = getActivity().getIntent().getStringExtra("space_id");
		mInviteCode = getActivity().getIntent().getStringExtra("invite_code");

		if (mInviteCode != null) {// 邀请码存在说明 是邀请加入工作区 发送邀请码加入空间
			// "type" is removed before the join request is sent, whether the join then succeeds or
			// fails.
			getActivity().getIntent().removeExtra("type");
			sendInviteCode(mInvitedSpaceId, mInviteCode);
		} else {
			String account = getActivity().getIntent().getStringExtra("account");
			// A missing "account" extra or one naming another user makes the dialog offer to log
			// out; "type" stays until the user cancels.
			if (account == null || !account.equals(AuthorizationManager.getInstance().getUserName())) {
				exitAppAlert();// 退出登陆
			} else {
				getActivity().getIntent().removeExtra("type");
				if (mInvitedSpaceId != null) {
					openSpaceByInvite();
				}
			}
		}

	}

	//主动发送邀请码
	private void sendInviteCode(final String spaceIdStr, String inviteCode) {
		// A missing or non-decimal spaceIdStr is ignored. On success the joined space becomes the
		// saved default.
		int spaceId;
		// The second parseInt in the success callback reuses this same string, which has already
		// been shown to parse.
		try {
			spaceId = Integer.parseInt(spaceIdStr);
		} catch (NumberFormatException e) {
			return;
		}
		Bratelin.spaceMemberHelper.joinByInviteCode(spaceId, inviteCode, new NetDataLoaderCallback<Void>() {
			@Override
			public void onLoadDataFinished(Void object) {
				HBToast.showToast("成功加入工作区");
				updateBySpaceId(Integer.parseInt(spaceIdStr));
			}
		}, new ErrorListener() {

			@Override
			public void onErrorOccured(HBException e) {
				HBToast.showToast(e.getMessage());
			}
		});
	}

	/**
	 * 弹出退出登陆对话框
	 */
	private void exitAppAlert() {
		// The message is formatted with the invited space id. Confirming logs out through
		// App.exitApp. Cancelling removes "type" so the prompt is not raised again for this
		// intent.
		final MaterialDialog exitDialog = new MaterialDialog(getActivity(), MaterialDialog.Type.NORMAL);
		exitDialog.setTitle(getString(R.string.switch_accout));
		String content = getString(R.string.switch_accout_content, mInvitedSpaceId);
		exitDialog.setMessage(content);
		exitDialog.setPositiveButton(new MaterialDialog.OnClickListener() {

			@Override
			public void onClick() {
				App.getInstance().exitApp(getActivity());
			}
		});
		exitDialog.setNegativeButton(new MaterialDialog.OnClickListener() {
			@Override
			public void onClick() {
				getActivity().getIntent().removeExtra("type");
				exitDialog.dismiss();
			}
		});

		exitDialog.show();
	}

	// 打开工作区
	private void openSpaceByInvite() {
		// 先判断是否有id为mInvitedSpaceId的空间
		Bratelin.spaceHelper.asyncQueryAllSpaces(new CacheDataLoaderCallback<List<Space>>() {

			// Matches the decimal string of each cached space id against mInvitedSpaceId. On a
			// match the space becomes the default and is opened; otherwise a no-permission dialog
			// appears. Only the cached list is consulted.
			@Override
			public void onLoadCacheFinished(List<Space> object) {
				boolean hasSpace = false;
				for (int i = 0; i < object.size(); i++) {
					if (String.valueOf(object.get(i).getSpaceId()).equals(mInvitedSpaceId)) {
						hasSpace = true;
						break;
					}
				}
				if (hasSpace) {
					updateBySpaceId(Integer.parseInt(mInvitedSpaceId));
				} else {
					openSpaceAlertNoPermission();
				}
			}
		});

	}

	// 转到无权限的空间提示
	private void openSpaceAlertNoPermission() {
		// The single cancel button has an empty handler, so it only closes the dialog.
		AlertDialog.Builder builder = HBUtils.getDialogBuilder(getActivity());
		builder.setTitle("提醒").setMessage("你没有权限打开被邀请的工作空间");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	public void switchToDashboard(int dashboardIdSelected) {

		// Example: pages from [table_stream, dashboard 9] make switchToDashboard(9) select page 1.
		// When no dashboard id matches, the page stays as it is.
		for (int i = 0; i < mNavigations.size(); i++) {
			String type = mNavigations.get(i).getType();
			long dashboardId = mNavigations.get(i).getConfig().getDashboardId();
			if (type.equals("dashboard") && dashboardId == dashboardIdSelected) {
				mViewPager.setCurrentItem(i);
				break;
			}
		}

	}

    /**
     * Implemented by pages that support bulk editing; the Delete and Cancel menu items forward
     * their clicks to it.
     */
    public interface OnItemListFragmentBulkEditListener {
        /**
         * 批量操作的确定点击事件
         */
        void onDeleteItemClick();

        /**
         * 批量操作的取消点击事件
         */
        void onCancelItemClick();

    }

	public void openSpaceById(long spaceId) {
		// Each open* method narrows its long id to int before it is saved and reloaded.
		mClickType = CLICK_TYPE_SPACE;
		updateBySpaceId((int) spaceId);
	}

	public void openSpaceByMarket(long spaceId) {
		mClickType = CLICK_TYPE_SPACE;
		// The next SpaceTablesFragment built calls setToLastPosition once, whether it comes from
		// setTableList or from a table_stream entry.
		mNeedToLastItemOfTableList = true;
		updateBySpaceId((int) spaceId);
	}
	
	public void onClickSpace(Space space) {
		mClickType = CLICK_TYPE_SPACE;
		updateBySpaceId(space.getSpaceId());
	}

	public void openTableByMarket(long spaceId, long tableId, long applicationId) {
		mClickType = CLICK_TYPE_SPACE;
		// The table and app ids, narrowed to int, reach the next SpaceTablesFragment as
		// bundleTableId and bundleAppId.
		mNeedToItemListApp = true;
		mTableId = (int) tableId;
		mAppId = (int) applicationId;
		updateBySpaceId((int) spaceId);

	}

	public void openJoinedCompanyById(final long companyId) {
		// Fetches companies from the network and shows the first one whose id matches. If none
		// matches, or on error, the screen stays unchanged.
		Bratelin.companyHelper.getCompanyList(new NetDataLoaderCallback<List<Company>>() {
			@Override
			public void onLoadDataFinished(List<Company> object) {
				for (int i = 0; i < object.size(); i++) {
					if (object.get(i).getCompany_id() == companyId) {
						showCompanyFragment(object.get(i));
						break;
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorOccured(HBException e) {
				//错误不做处理
			}
		});


	}

	public void openSpaceBITablesById(long spaceId) {
		mClickType = CLICK_TYPE_SPACE;
		// setDashboard clears this flag at the first "bi" entry.
		mNeedToBITables = true;
		updateBySpaceId((int) spaceId);
	}
	public void onClickCompany(Company company){
		// Sets company mode, then shows the company page; showCompanyFragment sets the same mode
		// again.
		mClickType = CLICK_TYPE_COMPANY;
		showCompanyFragment(company);
		
	}
	// 创建新的空间成功
	public void createFirstSpace(int spaceId) {
		// Makes the new space the saved default and reloads, starting at page 0.
		updateBySpaceId(spaceId);
	}

	public void refreshToolbar(String title, int id, View.OnClickListener listener) {

		// Lets callers replace the icon, title and navigation listener; resetToolbar puts back the
		// space versions.
		if (mToolbar != null) {
			mToolbar.setNavigationIcon(id);
			mToolbar.setTitle(title);
			mToolbar.setNavigationOnClickListener(listener);
		}
	}

	public void setSpaceMemberViewVisibility(int visibility) {
		mSpaceMemberLayout.setVisibility(visibility);
	}

	/**
	 * Read by onCreateOptionsMenu to show or hide Delete and Cancel.
	 */
	private boolean inBulkEdit = false;

	public void setInBulkEdit(boolean inBulkEdit) {
		// Hides the tabs during bulk edit and shows them when it ends. The menu is invalidated so
		// the items' visibility follows the flag.
		this.inBulkEdit = inBulkEdit;
		mTabLayout.setVisibility(inBulkEdit ? View.GONE : View.VISIBLE);
		getActivity().invalidateOptionsMenu();

	}
}
