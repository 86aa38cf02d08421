/*
 * Shows one workspace at a time, chosen from the user's joined spaces. It hosts three tab
 * fragments for tables, feed and members in a swipe-lockable pager, and switches between that view
 * and an empty-list view. Space lists come from Bratelin.spaceHelper: the cache and then the
 * network each feed showSpaceWithList, which picks the target space and calls updateSpaceShow. The
 * fields mSpace, mIsAdmin, mSpaceListIsEmpty, mInitFinished and mIsInEditMode are shared state:
 * onCreateOptionsMenu rebuilds the menu from them after each invalidateOptionsMenu, and they also
 * decide toolbar, tab and button visibility. initView must run before onActivityCreated, which
 * wires the listeners and starts the first load. Web intent extras (invite code, account check,
 * invited space id) are handled once, either when the first space is shown or when the list turns
 * out to be empty.
 */
package com.bratelin.fragments.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.fragment.HBFragmentPagerAdapter;
import com.bratelin.base.App;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.creater.table.CreateTableActivity;
import com.bratelin.fragments.BaseFragment;
import com.bratelin.fragments.BaseTabFragment;
import com.bratelin.fragments.main.space.SpaceFeedFragment;
import com.bratelin.fragments.main.space.SpaceListFragment;
import com.bratelin.fragments.main.space.SpaceMemberListFragment;
import com.bratelin.fragments.main.space.TableListFragment;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.Space;
import com.bratelin.model2.Table;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.dialog.SpaceListDialogActivity;
import com.bratelin.view.HBToast;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.NoScrollViewPager;
import com.bratelin.view.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.bratelin.view.stickylistheaders.MaterialDesignDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SpaceFragment extends BaseFragment
        implements
        SwipeRefreshLayout.OnRefreshListener,
        TableListFragment.OrderChangedListener, View.OnClickListener,
        TableListFragment.TableListDataLoader {
    /**
     * Request code for CreateTableActivity; a RESULT_OK answer refreshes the table and feed tabs
     * through updateSpaceData.
     */
    public static final int REQ_CREATE = 25;
    /**
     * Request code for SpaceListDialogActivity; its RESULT_OK data carries the chosen Space under
     * "EXTRA_KEY_CHOSE_SPACE".
     */
    public static final int REQ_CODE_SPACE_LIST_DIALOG = 18;

    public static final String TAG = "SpaceFragment";
    /**
     * Same text as the literal extra key onClick puts on the create-table intent.
     */
    public static final String INTENT_KEY_SPACE_ID = "intentSpaceId";

    private Toolbar mToolbar;

    /**
     * True while the table list is being reordered. The tabs, navigation icon and create button
     * are hidden, and the menu offers only the complete action.
     */
    private boolean mIsInEditMode = false;

    /**
     * Fixed page order: 0 table list, 1 feed, 2 members. These indexes must match onPageSelected,
     * setFabVisibility and mViewPositionIndex.
     */
    private List<BaseTabFragment> mFragmentList;

    /**
     * Always built as a TableListFragment in initFragments, so the casts to TableListFragment
     * elsewhere depend on it.
     */
    private BaseTabFragment mAppListFragment;
    private BaseTabFragment mFeedFragment;
    private SpaceMemberListFragment mSpaceMemberListFragment;
    private SpaceListFragment mSpaceListFragment;
    private NoScrollViewPager mViewPager;
    private PagerSlidingTabStrip mTabStrip;
    private View mTabParentView;
    private FloatingActionButton mFabCreateTable;
    /**
     * Space currently shown. It is null until the first non-empty list arrives, and a list without
     * the requested id leaves it unchanged.
     */
    private Space mSpace;
    /**
     * Set by updateSpaceByRight from the current space's "manage" right. It gates the create
     * button, the rename, delete and complete menu items, and the create-table hint.
     */
    private boolean mIsAdmin;

    /**
     * Becomes true once the pager adapter and tab strip are bound to the current views. initView
     * resets it so a re-inflated view gets them rebound.
     */
    private boolean mInitFinished = false;

    private TextView mPopEmptySpaceList;
    private TextView mPopEmptySpace;

    public static final String TAG_SPACE_LIST = "space_list";

    private FragmentManager mChildFragMan;

    private boolean mSpaceListIsEmpty = false;// 数空间列表是空的，那么所有需要依赖空间的操作就都不能使用了

    /**
     * Pager page last selected; onRefresh uses it to refresh only the visible tab.
     */
    private int mViewPositionIndex = 0;

    private View mEmptySpaceList;

    private View mCreateSpace;

    /**
     * Pending jump into a table, set by openTableByMarket together with mTableId and mAppId. It is
     * consumed once by toItemListByAppId after a space is shown.
     */
    private boolean mNeedToItemListApp;

    private int mTableId;

    private int mAppId;

    private boolean mCreateTableIndicatorIsShow; // 创建应用提示是否正在显示

    private Activity mActivity;

    /**
     * Last dialog opened from the options menu; onBackPressed dismisses it, and the rename handler
     * reads its input.
     */
    private MaterialDialog mDialog;

    private SpaceListShowListener mSpaceListShowListener; // 空间列表的显示监视器

    /**
     * Navigation view captured on the first toolbar navigation click, then handed to
     * startRotationAnim.
     */
    private View mToolbarIcon;

    /**
     * Guards dealIntentFromWeb so it runs at most once per fragment instance, whichever comes
     * first: the first space shown or the empty list.
     */
    private boolean mDealIntent;

    /**
     * Values read from the activity intent extras "type", "space_id" and "invite_code" in
     * dealIntentFromWeb.
     */
    private String mType;

    private String mInvitedSpaceId;

    private String mInviteCode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement SpaceListShowListener, otherwise this cast throws
        // ClassCastException at attach time.
        mSpaceListShowListener = (SpaceListShowListener)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so the fragment's onCreateOptionsMenu and onOptionsItemSelected take part in
        // the host's menu.
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_space;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        initEmptyView(view);
        // Reset so the next updateSpaceShow builds a new adapter and tab strip for these newly
        // inflated views.
        mInitFinished = false;
        mToolbar = (Toolbar)view.findViewById(R.id.toolbar_actionbar);
        setTitleColor(mToolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(null);
        mToolbar.setTitle("");
        mTabParentView = view.findViewById(R.id.pager_sliding_tab_scrip);
        mTabStrip = (PagerSlidingTabStrip)view.findViewById(R.id.tab_strip);
        mViewPager = (NoScrollViewPager)view.findViewById(R.id.view_pager);
        mFabCreateTable = (FloatingActionButton)view.findViewById(R.id.add_app_fab);
        mEmptySpaceList = view.findViewById(R.id.empty_space_list);
        mCreateSpace = view.findViewById(R.id.create_space);
        mPopEmptySpaceList = (TextView)view.findViewById(R.id.pop_empty_spaces);
        mPopEmptySpace = (TextView)view.findViewById(R.id.pop_create_space);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The instance and its fields survive configuration changes, so mFragmentList and the tab
        // fragments are reused and only the views are rebuilt.
        setRetainInstance(true);

        mActivity = getActivity();

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The navigation click opens the space picker. The first time, it also hides the
                // "popEmptySpaceList" hint and stores the flag, so initTabStrip never shows that
                // hint again.
                if (mToolbarIcon == null) {
                    mToolbarIcon = v;
                }
                if (!SharedPreferenceUtil.getInstance()
                        .getBoolean("popEmptySpaceList")) {
                    mPopEmptySpaceList.setVisibility(View.GONE);
                    SharedPreferenceUtil.getInstance().putBoolean("popEmptySpaceList", true);
                }
                // 打开选择空间dialog activity
                startActivityForResult(new Intent(getActivity(), SpaceListDialogActivity.class),
                        REQ_CODE_SPACE_LIST_DIALOG);
                getActivity().overridePendingTransition(R.anim.pop_bottom_enter, R.anim.pop_bottom_exit);
            }
        });

        mFabCreateTable.setOnClickListener(this);
        mCreateSpace.setOnClickListener(this);

        // The loading view is shown first. The saved default space loads asynchronously and
        // arrives through showSpaceWithList.
        showLoadingView();
        showDefaultSpace();
    }

    private void dealIntentFromWeb() {
    	// Nothing happens without a "type" extra. With an invite code, "type" is removed and the
    	// code is sent. Otherwise the "account" extra must match the signed-in user: a mismatch
    	// offers to exit, and a match removes "type" and opens the invited space if one is given.
    	// Removing "type" keeps the same intent from being handled again.
    	mType = getActivity().getIntent().getStringExtra("type");
    	
    	if(mType != null) {
    		mInvitedSpaceId = getActivity().getIntent().getStringExtra("space_id");
    		mInviteCode = getActivity().getIntent().getStringExtra("invite_code");
    		
    		if(mInviteCode != null) {
            	// 邀请加入空间
            	getActivity().getIntent().removeExtra("type");
            	sendInviteCode(mInvitedSpaceId, mInviteCode);
            } else {
            	String account = getActivity().getIntent().getStringExtra("account");
            	// getStringExtra returns null when "account" is absent, which is handled as a
            	// different account.
            	if (account == null || !account.equals(AuthorizationManager.getInstance().getUserName())) {
            		exitAppAlert();
                } else {
                	getActivity().getIntent().removeExtra("type");
                	if(mInvitedSpaceId != null) {
                		openSpaceByInvite();
                	} 
                }
            }
    	}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful create refreshes; cancelled results are ignored.
        if (requestCode == REQ_CREATE) {
            if (resultCode == Activity.RESULT_OK) {
                updateSpaceData();
            }
        } else if (requestCode == REQ_CODE_SPACE_LIST_DIALOG) {
            LogUtil.d(TAG, "onActivityResult: ");
            if (resultCode == Activity.RESULT_OK) {
                HBDebug.v("jeff", "onActivityResult mCreateTableIndicatorIsShow:" + mCreateTableIndicatorIsShow);
                // Picking a space clears the create-table hint along with its flag.
                if (mCreateTableIndicatorIsShow) {
                    HBDebug.v("jeff", "onActivityResult mCreateTableIndicatorIsShow:1");
                    mCreateTableIndicatorIsShow = false;
                    if (mPopEmptySpace.getVisibility() == View.VISIBLE) {
                        HBDebug.v("jeff", "onActivityResult mCreateTableIndicatorIsShow:2");
                        mPopEmptySpace.setVisibility(View.GONE);
                    }
                }
                // The chosen space is switched to only when its id differs from the current one.
                Space space = (Space)data.getSerializableExtra("EXTRA_KEY_CHOSE_SPACE");
                onClickSpace(space);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showDefaultSpace() {
        // The saved id may be null, for example after showFirstSpace clears it. getJoinedSpaceData
        // then shows the first joined space.
        String defaultSpaceId = App.getInstance().getSettings().DEDAULT_SPACE.getValue();
        getJoinedSpaceData(defaultSpaceId);
    }

    private void getFirstJoinedSpaceData() {
        getJoinedSpaceData(null);
    }

    /**
     * Both the cache result and the network result go to showSpaceWithList, so it can run twice
     * for one request. A one-element array serves as a mutable flag the anonymous callbacks can
     * share. On error: a null exception falls back to the local database, but only if the cache
     * never delivered. Error code 100 shows the exit dialog, and any other error is shown as a
     * toast.
     */
    private void getJoinedSpaceData(final String spaceId) {
        final boolean[] cacheShowed = {false};
        Bratelin.spaceHelper.getJoined(new DataLoaderCallback<List<Space>>() {
            @Override
            public void onLoadCacheFinished(List<Space> object) {
                cacheShowed[0] = true;
                showSpaceWithList(spaceId, object);
            }

            @Override
            public void onLoadDataFinished(List<Space> object) {
                showSpaceWithList(spaceId, object);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                if (e == null) {
                    if (!cacheShowed[0]) {
                        getSpaceListFromDB(spaceId);
                    }
                } else if (e.getErrorCode() == 100) {
                    showExitDialog();
                } else {
                    ToastUtil.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void getSpaceListFromDB(final String spaceId) {
        // Reads all spaces from local storage and hands them to showSpaceWithList with the same
        // target id.
        Bratelin.spaceHelper.asyncQueryAllSpaces(new CacheDataLoaderCallback<List<Space>>() {
            @Override
            public void onLoadCacheFinished(List<Space> object) {
                showSpaceWithList(spaceId, object);
            }
        });
    }

    private void showSpaceWithList(String spaceId, List<Space> object) {
        // A null or empty list switches to the empty-space view instead of picking a space.
        if (object == null || object.size() == 0) {
            showEmptySpaceList();
        } else {
            // Example with list ids [3, 7]: "7" selects space 7 and shows it. "9" on a first load
            // (mSpace null) falls back to space 3. "9" when a space is already shown keeps that
            // space and only shows a toast. A spaceId that is not a decimal number makes
            // Integer.parseInt throw NumberFormatException.
            if (spaceId != null) {
                boolean hasSpaceId = false;
                for (int i = 0; i < object.size(); i++) {
                    if (object.get(i).getSpaceId() == Integer.parseInt(spaceId)) {
                        mSpace = object.get(i);
                        hasSpaceId = true;
                        break;
                    }
                }

                if (mSpace == null) {
                    mSpace = object.get(0);
                    updateSpaceShow();
                } else {
                    if (!hasSpaceId) {
                        ToastUtil.showToast(mActivity, "被打开的工作区不存在", Toast.LENGTH_SHORT);
                    } else {
                        updateSpaceShow();
                    }
                }
            } else {
                mSpace = object.get(0);
                updateSpaceShow();
            }
        }
    }

    private void showEmptySpaceList() {
        // Marks the list as empty and rebuilds the menu, so every space-dependent menu item hides.
        // The pager views are hidden only if fragments were ever built.
        mSpaceListIsEmpty = true;
        mToolbar.setNavigationIcon(null);
        getActivity().invalidateOptionsMenu();
        if (mFragmentList != null) {
            mTabParentView.setVisibility(View.GONE);
            mTabStrip.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
        }
        mFabCreateTable.setVisibility(View.GONE);
        if (mPopEmptySpace.getVisibility() == View.VISIBLE) {
            mPopEmptySpace.setVisibility(View.GONE);
        }
        if (mPopEmptySpaceList.getVisibility() == View.VISIBLE) {
            mPopEmptySpaceList.setVisibility(View.GONE);
        }
        setTitleAsSpaces();
        mEmptySpaceList.setVisibility(View.VISIBLE);
        // Intent handling also runs here, so an invite link still works for a user with no spaces.
        if (!mDealIntent) {
            mDealIntent = true;
            dealIntentFromWeb();
        }
    }

    private void showSpace() {
        App.getInstance().getSettings().DEDAULT_SPACE.setValue(String.valueOf(mSpace.getSpaceId()));
        setTitleAsSpaceName();
        initFragments();
        initViewPager();
        initTabStrip();

        insertEventLog("v4_space_app_view", String.valueOf(mSpace.getSpaceId()));
        updateSpaceByRight();
        toItemListByAppId();
    }

    public void updateSpaceShow() {
        // Saves the shown id as the default, so the next showDefaultSpace reopens this space.
        App.getInstance().getSettings().DEDAULT_SPACE.setValue(String.valueOf(mSpace.getSpaceId()));
        setTitleAsSpaceName();
        // The fragments are built only once, the pager adapter and tab strip once per view. Later
        // calls reuse the same three tab fragments, re-pointing them at the new space id and
        // refreshing them.
        if (!mInitFinished) {// 首次初始化展示
            mInitFinished = true;
            // The workspace navigation icon appears only once a space exists.
            mToolbar.setNavigationIcon(R.drawable.ic_ab_workspace);
            initFragments();
            initViewPager();
            initTabStrip();
            if(!mDealIntent) {
            	mDealIntent = true;
            	dealIntentFromWeb();
            }
        } else {
            // Tabs hidden by an earlier empty-list state are made visible again before the tab
            // fragments are reloaded.
            if (mTabParentView.getVisibility() == View.GONE) {
                mTabParentView.setVisibility(View.VISIBLE);
                mTabStrip.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
            }
            mAppListFragment.setSpaceId(mSpace.getSpaceId());
            mSpaceMemberListFragment.setSpaceId(mSpace.getSpaceId());
            mFeedFragment.setSpaceId(mSpace.getSpaceId());

            mAppListFragment.onRefresh();
            mSpaceMemberListFragment.onRefresh();
            mFeedFragment.onRefresh();
        }
        // These steps must follow the fragment setup above: they cast and call mAppListFragment
        // and mSpaceMemberListFragment.
        updateSpaceByRight();
        toItemListByAppId();
        hideEmptySpaceList();
    }

    @Override
    public void tableListDataLoaded() {
        hideEmptySpaceList();
    }

    public void showCreateTableIndicator() {
        // Shows the hint only when the space-list hint is gone and the user is an admin. The flag
        // is set on any page, but the hint becomes visible only on page 0; setFabVisibility shows
        // it later when page 0 is selected.
        if (mPopEmptySpaceList.getVisibility() == View.GONE && mIsAdmin) {
            mCreateTableIndicatorIsShow = true;
            if (mViewPositionIndex == 0) {
                mPopEmptySpace.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initFragments() {
        // Built only once per instance, because the fragment is retained. The admin flag passed
        // here may be stale, and updateSpaceByRight corrects it right after.
        if (mFragmentList == null) {
            mFragmentList = new ArrayList<BaseTabFragment>();
            mAppListFragment = new TableListFragment().setSpaceId(mSpace.getSpaceId());
            ((TableListFragment)mAppListFragment).setAppOrderChangedListener(this);
            mFeedFragment = new SpaceFeedFragment().setSpaceId(mSpace.getSpaceId());
            mSpaceMemberListFragment = new SpaceMemberListFragment();
            mSpaceMemberListFragment.setSpaceId(mSpace.getSpaceId());
            mSpaceMemberListFragment.setIsAdmin(mIsAdmin);
            ((TableListFragment)mAppListFragment).setIsAdmin(mIsAdmin);
            mFragmentList.add(mAppListFragment);
            mFragmentList.add(mFeedFragment);
            mFragmentList.add(mSpaceMemberListFragment);
        }
    }

    private void initViewPager() {
        // The adapter uses the child fragment manager over mFragmentList; each tab title comes
        // from that fragment's getName.
        mViewPager.setAdapter(new HBFragmentPagerAdapter(getChildFragmentManager(), mFragmentList) {
            @Override
            public CharSequence getPageTitle(int position) {
                return mFragmentList.get(position).getName();
            }
        });
    }

    private void initTabStrip() {
        // Binds the strip to the adapter that was just set, so initViewPager must run first.
        mTabStrip.setViewPager(mViewPager);
        for (TextView textView : mTabStrip.getTvTabs()) { // 设置字体
            textView.setTypeface(App.getInstance().getCommnonTypeface());
            textView.setTextSize(18);
        }
        mTabStrip.setOnPageChangeListener(onPageChangeListener);
        mViewPager.setCurrentItem(0);// 设置默认显示的第几个界面
        // The space-list hint shows until the user first opens the picker, which stores the
        // "popEmptySpaceList" flag.
        if (!SharedPreferenceUtil.getInstance().getBoolean("popEmptySpaceList")) {
            mPopEmptySpaceList.setVisibility(View.VISIBLE);
        }
    }

    private void updateSpaceByRight() {
        // Linear scan of the space's rights; for example, ["read", "manage"] makes the user an
        // admin and ["read"] does not.
        boolean isManage = false;
        Iterator<String> rights = mSpace.getRights().iterator();
        while (rights.hasNext()) {
            String right = rights.next();
            if (right.equals("manage")){
                isManage = true;
                break;
            }
        }
        mIsAdmin = isManage;
        // After mIsAdmin changes, the menu, the create button for the current page and both
        // admin-aware fragments are updated.
        getActivity().invalidateOptionsMenu();
        setFabVisibility(mViewPager.getCurrentItem());
        ((TableListFragment)mAppListFragment).setIsAdmin(mIsAdmin);
        mSpaceMemberListFragment.setIsAdmin(mIsAdmin);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            setFabVisibility(position);
            mViewPositionIndex = position;
            switch (position) {
                case 0:
                    insertEventLog("v4_space_app_view", String.valueOf(mSpace.getSpaceId()));
                    break;
                case 1:
                    insertEventLog("v4_space_stream_view", String.valueOf(mSpace.getSpaceId()));
                    break;
                case 2:
                    insertEventLog("v4_space_member_view", String.valueOf(mSpace.getSpaceId()));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        private View getView(int index) {
            return mTabStrip.getTvTabs().get(index);
        }
    };

    private void toItemListByAppId() {
        // Runs the pending table jump once, then clears the flag so later space switches do not
        // repeat it.
        if (mNeedToItemListApp) {
            hideEmptySpaceList();
            mNeedToItemListApp = false;
            ((TableListFragment)mAppListFragment).toItemListApp(mTableId, mAppId);
        }
    }

    @Override
    public void appOrderChanged() {
        onTableListOrderChanged(true);
    }

    @Override
    public void onRefresh() {
        // Refreshes only the visible tab, and does nothing while there is no space list or before
        // the tab fragments exist.
        if (!mSpaceListIsEmpty && mFragmentList != null) {
            mFragmentList.get(mViewPositionIndex).onRefresh();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Visibility is recomputed on each invalidateOptionsMenu. An admin not editing sees
        // rename, delete and leave. An admin who is editing sees only complete. A non-admin sees
        // only leave, and only after the first space has been shown.
        inflater.inflate(R.menu.menu_space_activity, menu);
        menu.findItem(R.id.action_change_name).setVisible(!mSpaceListIsEmpty && mIsAdmin && !mIsInEditMode);
        menu.findItem(R.id.action_delete).setVisible(!mSpaceListIsEmpty && mIsAdmin && !mIsInEditMode);
        menu.findItem(R.id.action_leave).setVisible(mInitFinished && !mSpaceListIsEmpty && !mIsInEditMode);
        menu.findItem(R.id.action_complete).setVisible((!mSpaceListIsEmpty && mIsAdmin && mIsInEditMode));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_delete:
                // Deleting asks for confirmation. On success the default id is cleared and the
                // first joined space is loaded; a failure shows the error message.
                insertEventLog("v4_space_stream_click", String.valueOf(mSpace.getSpaceId()));
                mDialog = new MaterialDialog(mActivity, MaterialDialog.Type.NORMAL);
                mDialog.setNoTitle();
                mDialog.setMessage(getString(R.string.remove_space_confirm));
                mDialog.setPositiveButton(new MaterialDialog.OnClickListener() {

                    @Override
                    public void onClick() {
                        Bratelin.spaceHelper.delete(mSpace.getSpaceId(), new NetDataLoaderCallback<Void>() {
                            public void onLoadDataFinished(Void object) {
                                showFirstSpace();
                            }
                        }, new ErrorListener() {
                            public void onErrorOccured(HBException e) {
                                ToastUtil.showToast(mActivity, e.getMessage(), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                });
                mDialog.show();
                break;
            case R.id.action_change_name:
                insertEventLog("v4_space_name_edit", String.valueOf(mSpace.getSpaceId()));
                mDialog = new MaterialDialog(mActivity, MaterialDialog.Type.EDIT_INPUT);
                mDialog.setTitle(getString(R.string.space_change_name));
                mDialog.setEditTextHint(getString(R.string.et_hint_space_name));
                mDialog.setPositiveButton(new MaterialDialog.OnClickListener() {

                    @Override
                    public void onClick() {
                        // The input is trimmed. Empty input shows a toast and keeps the dialog; an
                        // unchanged name just closes it.
                        final String name = mDialog.getInput().trim();
                        if (name.isEmpty()) {
                            Toast.makeText(mActivity, getString(R.string.input_space_name), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            if (name.equals(mSpace.getName())) {
                                mDialog.dismiss();
                                return;
                            }
                            // The name changes locally before the request. Success replaces mSpace
                            // with the server's copy and retitles the toolbar; failure restores
                            // the old name.
                            final String oldName = mSpace.getName();
                            mSpace.setName(name);
                            Bratelin.spaceHelper.updateName(mSpace.getSpaceId(), name,
                                    new NetDataLoaderCallback<Space>() {
                                        public void onLoadDataFinished(Space object) {
                                            mSpace = object;
                                            setTitleAsSpaceName();
                                        }
                                    }, new ErrorListener() {
                                        public void onErrorOccured(HBException e) {
                                            mSpace.setName(oldName);
                                            ToastUtil.showToast(mActivity, e.getMessage(), Toast.LENGTH_SHORT);
                                        }
                                    });

                        }
                    }
                });
                mDialog.show();
                break;
            case R.id.action_leave:
                // Leaving asks for confirmation. On success a toast is shown and the first
                // remaining joined space is loaded, as after a delete.
                insertEventLog("v4_space_logout_click", String.valueOf(mSpace.getSpaceId()));
                mDialog = new MaterialDialog(mActivity, MaterialDialog.Type.NORMAL);
                mDialog.setNoTitle();
                mDialog.setMessage(getString(R.string.leave_space_confirm));
                mDialog.setPositiveButton(new MaterialDialog.OnClickListener() {

                    @Override
                    public void onClick() {
                        Bratelin.spaceHelper.leave(mSpace.getSpaceId(), new NetDataLoaderCallback<Void>() {
                            public void onLoadDataFinished(Void object) {
                                ToastUtil.showToast(mActivity, mActivity.getString(R.string.leave_space_success), Toast.LENGTH_SHORT);
                                showFirstSpace();
                            }
                        }, new ErrorListener() {
                            public void onErrorOccured(HBException e) {
                                ToastUtil.showToast(mActivity, e.getMessage(), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                });

                mDialog.show();
                break;
            case R.id.action_complete:
                // Leaves edit mode first, then has the table list save its new order.
                onTableListOrderChanged(false);
                ((TableListFragment)mAppListFragment).updateAppOrder();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onTableListOrderChanged(boolean isInEditMode) {
        // Entering edit mode hides the hints, navigation icon and tabs, locks pager swiping, and
        // hides the create button for admins. Leaving it restores them, takes the table list out
        // of edit mode and refreshes the feed.
        mIsInEditMode = isInEditMode;
        getActivity().invalidateOptionsMenu();
        if (isInEditMode) {
            if (mPopEmptySpace.getVisibility() == View.VISIBLE) {
                mPopEmptySpace.setVisibility(View.GONE);
            }
            if (mPopEmptySpaceList.getVisibility() == View.VISIBLE) {
                mPopEmptySpaceList.setVisibility(View.GONE);
            }
            mToolbar.setNavigationIcon(null);
            mTabParentView.setVisibility(View.GONE);
            mViewPager.setNoScroll(true);
            if (mIsAdmin) {
                mFabCreateTable.setVisibility(View.GONE);
            }
        } else {
            mToolbar.setNavigationIcon(R.drawable.ic_ab_workspace);
            mTabParentView.setVisibility(View.VISIBLE);
            ((TableListFragment)mAppListFragment).setEditMode(false);
            mViewPager.setNoScroll(false);
            if (mIsAdmin) {
                mFabCreateTable.setVisibility(View.VISIBLE);
            }
            mFeedFragment.onRefresh();
        }
    }

    public void OnTableListRecovery() {
        // Used when back is pressed during edit mode. It restores the same views as leaving edit
        // mode, but the table list gets recovery() instead of saving, and the feed is not
        // refreshed.
        mIsInEditMode = false;
        getActivity().invalidateOptionsMenu();
        mToolbar.setNavigationIcon(R.drawable.ic_ab_workspace);
        mTabParentView.setVisibility(View.VISIBLE);
        ((TableListFragment)mAppListFragment).recovery();
        mViewPager.setNoScroll(false);
        if (mIsAdmin) {
            mFabCreateTable.setVisibility(View.VISIBLE);
        }
    }

    private void showFirstSpace() {
        // Clearing the default makes getJoinedSpaceData(null) pick the first space of the freshly
        // loaded list.
        App.getInstance().getSettings().DEDAULT_SPACE.setValue(null);
        getFirstJoinedSpaceData();
    }

    private void setFabVisibility(int position) {
        // 设置Fab的可见性，只有在TableListFragment且用户为管理员的情况下显示
        if (position == 0) {
            if (mIsAdmin) {
                mFabCreateTable.setVisibility(View.VISIBLE);
                if (mCreateTableIndicatorIsShow) {
                    mPopEmptySpace.setVisibility(View.VISIBLE);
                }
            } else {
                mFabCreateTable.setVisibility(View.GONE);
                if (mPopEmptySpace.getVisibility() == View.VISIBLE) {
                    mPopEmptySpace.setVisibility(View.GONE);
                }
            }
        } else if (position == 1) {
            mFabCreateTable.setVisibility(View.GONE);
            if (mPopEmptySpace.getVisibility() == View.VISIBLE) {
                mPopEmptySpace.setVisibility(View.GONE);
            }
        } else {
            mFabCreateTable.setVisibility(View.GONE);
            if (mPopEmptySpace.getVisibility() == View.VISIBLE) {
                mPopEmptySpace.setVisibility(View.GONE);
            }
        }
    }

    public boolean onBackPressed() {
        // Returns true when the press was consumed: edit mode is cancelled first, then an open
        // menu dialog is dismissed. Otherwise it returns false.
        if (mIsInEditMode) {
            OnTableListRecovery();
            return true;
        }

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            return true;
        }

        return false;
    }

    public void onClickSpace(Space space) {
        // mSpace must already be set. Choosing the space that is already shown only closes the
        // list.
        hideSpaceList();
        if (mSpace.getSpaceId() != space.getSpaceId()) {
            mSpace = space;
            updateSpaceShow();
        }
    }

    public void showCreatedFristSpace(Space space) {
        // The created space itself is not used: the default is cleared and the first joined space
        // of a fresh load is shown.
        App.getInstance().getSettings().DEDAULT_SPACE.setValue(null);
        getFirstJoinedSpaceData();
    }

    private void hideEmptySpaceList() {
        // The base empty view is hidden on every call. The menu refresh and navigation icon change
        // run only when the empty-space layout is visible.
        super.setHidenEmptyView();
        if (mEmptySpaceList.getVisibility() == View.VISIBLE) {
            mSpaceListIsEmpty = false;
            getActivity().invalidateOptionsMenu();
            mEmptySpaceList.setVisibility(View.GONE);
            mToolbar.setNavigationIcon(R.drawable.ic_ab_workspace);
        }
    }

    public void hideSpaceList() {
        // Rebuilds the menu; startRotationAnim has an empty body, so no animation runs.
        getActivity().invalidateOptionsMenu();

        startRotationAnim(mToolbarIcon, 180, 0);
        HBDebug.v("jeff", "onActivityResult mCreateTableIndicatorIsShow:00");
    }

    private void showSpaceList() {
        getActivity().invalidateOptionsMenu();
        if (!SharedPreferenceUtil.getInstance().getBoolean("popEmptySpaceList")) {
            mPopEmptySpaceList.setVisibility(View.GONE);
            SharedPreferenceUtil.getInstance().putBoolean("popEmptySpaceList", true);
        }
        if (mPopEmptySpace.getVisibility() == View.VISIBLE) {
            mPopEmptySpace.setVisibility(View.GONE);
        }
        mFabCreateTable.setVisibility(View.GONE);
        setTitleAsSpaces();
        if (mSpaceListFragment == null) {
            mSpaceListFragment = new SpaceListFragment();
        }
        if (mChildFragMan == null) {
            mChildFragMan = getChildFragmentManager();
        }
        FragmentTransaction childFragTrans = mChildFragMan.beginTransaction();
        childFragTrans.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_top);
        if (mSpaceListFragment.isAdded()) {
            childFragTrans.show(mSpaceListFragment);
        } else {
            childFragTrans.add(R.id.space_list_layout, mSpaceListFragment, TAG_SPACE_LIST);
        }
        childFragTrans.commit();
    }

    private void startRotationAnim(View v, float... values) {
    }

    private void updateSpaceData() {
        // Refreshes the table and feed tabs only; the member tab is left as is.
        mAppListFragment.onRefresh();
        mFeedFragment.onRefresh();
    }

    public void joinSpace(long spaceId) {
        // Reloads the joined spaces and selects the given id through showSpaceWithList.
        getJoinedSpaceData(String.valueOf(spaceId));
    }

    public void openSpaceById(long spaceId) {
    	// A reload happens when no space is shown or the id differs. Otherwise the three tabs of
    	// the current space are refreshed in place. The long id is compared with the int id after
    	// widening.
    	if(mSpaceListIsEmpty || mSpace == null || mSpace.getSpaceId() != spaceId) {
    	    getJoinedSpaceData(String.valueOf(spaceId));
    	} else {
    		mAppListFragment.onRefresh();
            mSpaceMemberListFragment.onRefresh();
            mFeedFragment.onRefresh();
    	}
    }

    public void openSpaceByMarket(long spaceId) {
        // The table list is pointed at its last position before the reload, if the list exists
        // yet.
        if(mAppListFragment != null){
        	((TableListFragment)mAppListFragment).setToLastPosition();
        }
        getJoinedSpaceData(String.valueOf(spaceId));
    }
    
    private void openSpaceByInvite() {
    	// Uses only the local space list. Ids are compared as strings, so space 42 matches "42"
    	// but not "042". A match shows that space; otherwise the no-permission alert appears.
    	Bratelin.spaceHelper.asyncQueryAllSpaces(new CacheDataLoaderCallback<List<Space>>() {
    		@Override
            public void onLoadCacheFinished(List<Space> object) {
    			boolean hasSpace = false;
    			for(int i = 0; i < object.size(); i++) {
    				if(String.valueOf(object.get(i).getSpaceId()).equals(mInvitedSpaceId)) {
    					hasSpace = true;
    					break;
    				}
    			}
    			
    			if(hasSpace) {
    				showSpaceWithList(mInvitedSpaceId, object);
    			} else {
    				openSpaceAlertNoPermission();
    			}
    		}
    	});
    }
    
    private void openSpaceAlertNoPermission() {
        // The alert has just a cancel button, which only closes it.
        AlertDialog.Builder builder = HBUtils.getDialogBuilder(getActivity());
        builder.setTitle("提醒");
        builder.setMessage("你没有权限打开被邀请的工作空间");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();

    }

    public void openTableByMarket(long spaceId, long tableId, long applicationId) {
        // Saves the target table for toItemListByAppId. The long ids are narrowed with an int
        // cast, so values beyond the int range wrap.
        getJoinedSpaceData(String.valueOf(spaceId));
        mNeedToItemListApp = true;
        mTableId = (int)tableId;
        mAppId = (int)applicationId;
    }

    @Override
    public void onClick(View v) {
        // Dismissing the create-table hint here stores "popEmptySpace" and clears the hint flag.
        // The create activity receives the space id and CREATE mode, and its result returns under
        // REQ_CREATE.
        if (v.getId() == R.id.add_app_fab) {
            insertEventLog("v4_app_create_button_click", String.valueOf(mSpace.getSpaceId()));
            if (mPopEmptySpace.getVisibility() == View.VISIBLE) {
                mPopEmptySpace.setVisibility(View.GONE);
                SharedPreferenceUtil.getInstance().putBoolean("popEmptySpace", true);
                mCreateTableIndicatorIsShow = false;
            }
            Intent starter = new Intent(getActivity(), CreateTableActivity.class);
            starter.putExtra("intentSpaceId", mSpace.getSpaceId());
            starter.putExtra("INTENT_KEY_MODE", Table.Mode.CREATE);
            startActivityForResult(starter, REQ_CREATE);
        }
        else if (v.getId() == R.id.create_space) {
            createSpace();
        }
    }

    public void createSpace() {
        // Unlike rename, the input is not trimmed before the empty check. On success the space
        // list reloads and the first joined space is shown.
        final MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.Type.EDIT_INPUT);
        dialog.setTitle(getString(R.string.title_create_space));
        dialog.setEditTextHint(getString(R.string.et_hint_space_name));
        dialog.setPositiveButton(new MaterialDialog.OnClickListener() {

            @Override
            public void onClick() {
                String input = dialog.getInput();
                if (input.isEmpty()) {
                    ToastUtil.showToast(getActivity(), getString(R.string.empty_input), Toast.LENGTH_SHORT);
                } else {
                    Bratelin.spaceHelper.create(input, new NetDataLoaderCallback<Space>() {

                        @Override
                        public void onLoadDataFinished(Space object) {
                            showCreatedFristSpace(object);
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorOccured(HBException e) {
                            ToastUtil.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    private void setTitleAsSpaces() {
        mToolbar.setTitle(R.string.space);
    }

    private void setTitleAsSpaceName() {
        mToolbar.setTitle(mSpace.getName());
    }

    private void exitAppAlert() {
        // The message is formatted with the invited space id. Confirming exits the app; cancelling
        // removes "type" so the same intent is not handled again.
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

    private void sendInviteCode(final String spaceIdStr, String inviteCode) {
        // spaceIdStr comes from the "space_id" extra. A missing or non-decimal id is ignored.
        int spaceId;
        try {
            spaceId = Integer.parseInt(spaceIdStr);
        } catch (NumberFormatException e) {
            return;
        }
        // On success a toast is shown and the joined list reloads with the new space selected; on
        // failure the error message is shown.
        Bratelin.spaceMemberHelper.joinByInviteCode(spaceId, inviteCode, new NetDataLoaderCallback<Void>() {
            @Override
            public void onLoadDataFinished(Void object) {
                HBToast.showToast("成功加入工作区");
                getJoinedSpaceData(spaceIdStr);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                HBToast.showToast(e.getMessage());
            }
        });
    }

    private void showExitDialog() {
        // Shown for error code 100 while loading spaces; its single button exits the app.
        MaterialDesignDialog
                .showExitDialog(getActivity(), getResources().getString(R.string.exit_title), getResources().getString(R.string.exit_content), new MaterialDesignDialog.OnOneButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(View v) {
                        App.getInstance().exitApp(getActivity());
                    }
                });
    }
    
    /**
     * Host activity contract, cast from the activity in onAttach; the attach fails if the host
     * does not implement it.
     */
    public interface SpaceListShowListener{
        void hideTabbar();
        void showTabbar();
    }
}
