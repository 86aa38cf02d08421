/*
 * Shows one workspace at a time and lets the user switch between workspaces. It loads the joined
 * spaces through Bratelin.spaceHelper: cache first, then network, with a local DB query as a
 * fallback. showSpaceWithList picks the default or requested space, and updateSpaceShow then
 * drives the title, notice header, feed preview, table list, admin rights, pending jumps and
 * member count. Tables sit in a DragSortListView whose single header row holds the notice bar, the
 * rotating feed preview and the empty-table view. A child SpaceListFragment slides over the
 * content from the toolbar navigation icon. Shared flags such as mSpaceListShowStatus,
 * mIsInEditMode and mSpaceListIsEmpty decide what back, the menu and refresh do.
 */
package com.bratelin.fragments.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.adapter.TableListAdapter;
import com.bratelin.base.App;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.creater.table.CreateTableActivity;
import com.bratelin.fragments.BaseFragment;
import com.bratelin.fragments.main.space.SpaceListFragment;
import com.bratelin.fragments.main.space.TableListFragment;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.Notice;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceStream;
import com.bratelin.model2.SpaceTable;
import com.bratelin.model2.Table;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.OpenURLManager;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.ManageSpaceActivity;
import com.bratelin.ui.activity.SpaceFeedActivity;
import com.bratelin.view.HBToast;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.stickylistheaders.MaterialDesignDialog;

import java.util.ArrayList;
import java.util.List;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class SpaceFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        TableListFragment.OrderChangedListener, View.OnClickListener, TableListFragment.TableListDataLoader {

    /**
     * Maximum number of stream entries requested in getFeed; the header preview rotates through at
     * most this many.
     */
    private static final int LIMIT_COUNT = 20;

    public static final String TAG = "SpaceFragment2";

    /**
     * Request code for ItemListActivity; onActivityResult only branches on REQ_CREATE and
     * REQ_CODE_SPACE_LIST_DIALOG, so this result triggers nothing here.
     */
    private static final int REQ_CODE_ITEM_LIST = 24;

    /**
     * A RESULT_OK reply to this code must carry a Space under "EXTRA_KEY_CHOSE_SPACE", which is
     * then opened through onClickSpace.
     */
    public static final int REQ_CODE_SPACE_LIST_DIALOG = 18;

    /**
     * Extra key used to pass the current space id to CreateTableActivity and SpaceFeedActivity.
     */
    public static final String INTENT_KEY_SPACE_ID = "intentSpaceId";

    public static final String TAG_SPACE_LIST = "space_list";

    /**
     * Intent action set by jumpToItemListActivity when a nonzero application id is passed.
     */
    public static final String ACTION_FROM_MARKET_INSTALL = "com.bratelin.market_install.action";

    /**
     * Intent action set by jumpToItemListActivity when appId is 0, the plain tap on a table row.
     */
    public static final String ACTION_FROM_TABLE_LIST = "com.bratelin.table_list.action";

    /**
     * Request code for CreateTableActivity; RESULT_OK reloads the space through updateSpaceData.
     */
    public static final int REQ_CREATE = 25;

    private DragSortListView mDragSortListView;
    private DragSortController mController;
    private TableListAdapter mAdapter;
    private Toolbar mToolbar;
    /**
     * First half of a feed flip: slides mFeedLayout up out of view. flip() rebuilds it on each
     * cycle.
     */
    private ObjectAnimator mFrontVisToInvis;
    /**
     * Second half of a feed flip: slides the next entry in from below, then chains the next cycle.
     */
    private ObjectAnimator mFrontInvisToVis;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingActionButton mFabCreateTable;
    private TextView mMoreFeed;
    private TextView mFeedContent;
    private SimpleDraweeView mAvatar;
    private LinearLayout mFeedLayout;
    private View mEmptySpaceList;
    private View mCreateSpace;
    /**
     * onBackPressed dismisses this dialog first when it is showing.
     */
    private MaterialDialog mDialog;
    private MenuInflater mMenuInflater;
    /**
     * Latest stream entries from getFeed, replaced by both the cache and the network callbacks;
     * mStreamIndex points into it.
     */
    private List<SpaceStream> mSpaceStream;
    private View mTableListEmptyView;
    private String mToken;
    private String mAccount;
    /**
     * Assigned only in the navigation click listener, from the view of the first click; the icon
     * rotations and the delay in onClickSpace run on it.
     */
    private View mToolbarIcon;
    /**
     * True while the table list is being reordered; it hides the member bar, navigation icon and
     * FAB, and back leaves this mode first.
     */
    private boolean mIsInEditMode;

    /**
     * Filled from the activity intent extras by dealIntentFromWeb.
     */
    private String mType;
    private String mInvitedSpaceId;
    private String mInviteCode;
    /**
     * Guarantees dealIntentFromWeb runs at most once per fragment instance, whether
     * showEmptySpaceList or updateSpaceShow reaches it first.
     */
    private boolean mDealIntent;
    /**
     * Lets the first updateSpaceShow set the navigation icon and handle the web intent once.
     */
    private boolean mInitFinished = false;

    private Activity mActivity;


    /**
     * Id of the shown space, copied from mSpace in updateSpaceShow; it stays 0 until a space is
     * shown, and the swipe listener skips refresh while it is 0.
     */
    private int mSpaceId;

    /**
     * Set by openTableByMarket so the table jump waits until updateSpaceShow has run; mTableId and
     * mAppId hold the target.
     */
    private boolean mNeedToItemListApp;
    private int mTableId;
    private int mAppId;
    // 这是来自app服务器的数据
    private List<SpaceTable> mTableList;
    // 管理员的话
    private boolean mIsAdmin;

    /**
     * Space currently shown; null until the first joined list has been handled.
     */
    private Space mSpace;
    /**
     * Remembers that the create-table hint is due, so updateSpaceByRight can re-show it for
     * admins; cleared by the FAB tap or by choosing a space from the dialog.
     */
    private boolean mCreateTableIndicatorIsShow;
    // 指引创建表格的提示
    private TextView mPopEmptySpace;
    /**
     * Hint pointing at the navigation icon; the first icon click hides it and sets the
     * "popEmptySpaceList" preference so it stays hidden.
     */
    private TextView mPopEmptySpaceList;
    private TextView mNoticeType;
    private TextView mNoticeTitle;
    private View mHeaderNoticeContainer;     //公告栏容器
    private View mHeader;                    //表格信息的头部
    /**
     * Set once a notice is bound. It stays true after the notice is closed, so showHeader binds at
     * most one notice per instance.
     */
    private boolean mIsHeaderSHow;
    private Notice mNotice;
    /**
     * Tables whose isDisplayInBanner is false, rebuilt on every onTableChanged; they are kept out
     * of the adapter.
     */
    private List<SpaceTable> displayNotInBannerAppList = new ArrayList<>();

    /**
     * Set by openSpaceByMarket so the next non-empty table load scrolls to the end; cleared after
     * that one scroll.
     */
    private boolean mToLastPosition = false;

    private TextView mSpaceMemberNumberTextView;
    private View mSpaceMemberLayout;

    private int mStreamIndex = 0; // 流索引标记
    /**
     * Whether the SpaceListFragment overlay is showing; it also decides the visibility of the
     * add-space menu item.
     */
    private boolean mSpaceListShowStatus;
    /**
     * True after the joined list came back empty; refreshData does nothing while it is set, and
     * hideEmptySpaceList clears it.
     */
    private boolean mSpaceListIsEmpty = false;
    /**
     * Only read here; showCreateTableIndicator shows the hint only while it is 0.
     */
    private int mViewPositionIndex = 0;
    private SpaceListFragment spaceListFragment;
    /**
     * Set by toItemListApp when the target table was not yet loaded; onTableChanged retries the
     * jump on each non-empty load.
     */
    private boolean mNeedJumpToItemList;
    private boolean mFeedAnimationStatus = false; // 控制动画的暂停和播放
    MenuItem mSpaceAddMenu;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenuInflater = inflater;

        inflater.inflate(R.menu.menu_space_fragment, menu);
        mSpaceAddMenu = menu.findItem(R.id.menu_space_list_add);
        mSpaceAddMenu.setVisible(mSpaceListShowStatus);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_space_list_add:
                onAddSpaceClick();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing until showSpaceList has created the child fragment; the add item is only
     * visible while it is shown anyway.
     */
    private void onAddSpaceClick() {
        if (spaceListFragment != null) {
            spaceListFragment.createSpace(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment never receives onCreateOptionsMenu or onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_space2;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        initEmptyView(view);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar_actionbar);
        mSpaceMemberLayout = view.findViewById(R.id.ll_space_member_layout);
        mSpaceMemberNumberTextView = (TextView) view.findViewById(R.id.tv_space_member_number);
        setTitleColor(mToolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        // 初始化状态
        mToolbar.setNavigationIcon(null);
        mToolbar.setTitle("");

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.actionbar_bg);
        mHeader = LayoutInflater.from(getContext()).inflate(R.layout.header_space, null);

        // 提示头部视图
        mHeaderNoticeContainer = mHeader.findViewById(R.id.header_container_notice);
        mNoticeType = (TextView) mHeader.findViewById(R.id.tv_type);
        mNoticeTitle = (TextView) mHeader.findViewById(R.id.tv_title);

        // 动态feed
        mFeedLayout = (LinearLayout) mHeader.findViewById(R.id.layout_feed);
        mAvatar = (SimpleDraweeView) mHeader.findViewById(R.id.iv_avatar);
        mFeedContent = (TextView) mHeader.findViewById(R.id.tv_content);
        mMoreFeed = (TextView) mHeader.findViewById(R.id.feed_more);

        // 表格内容列表
        mTableListEmptyView = mHeader.findViewById(R.id.empty);
        mDragSortListView = (DragSortListView) view.findViewById(R.id.list);

        // 其他
        mFabCreateTable = (FloatingActionButton) view.findViewById(R.id.add_app_fab);
        mEmptySpaceList = view.findViewById(R.id.empty_space_list);
        mCreateSpace = view.findViewById(R.id.create_space);
        mPopEmptySpaceList = (TextView) view.findViewById(R.id.pop_empty_spaces);
        mPopEmptySpace = (TextView) view.findViewById(R.id.pop_create_space);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance, and with it mSpace and every flag, across configuration changes
        // while the views are rebuilt.
        setRetainInstance(true);
        // Kept for the toast in showSpaceWithList.
        mActivity = getActivity();
        mToolbar.setNavigationOnClickListener(getNavigationListener());
        mFabCreateTable.setOnClickListener(this);
        mCreateSpace.setOnClickListener(this);

        mMoreFeed.setOnClickListener(this);
        mFeedLayout.setOnClickListener(this);

        // Must come before the first load, since onTableChanged writes into the adapter created
        // here.
        initListView();
        initFeedAnimation();

        showLoadingView();
        // Starts the load chain that ends in showSpaceWithList and updateSpaceShow.
        showDefaultSpace(); // 通过默认工作区获取
    }

    @NonNull
    private View.OnClickListener getNavigationListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mToolbarIcon == null) {
                    mToolbarIcon = v;
                    LogUtil.d(TAG, "onClick: mToolbarIcon= " + mToolbarIcon);
                }
                if (!SharedPreferenceUtil.getInstance().getBoolean("popEmptySpaceList")) {
                    mPopEmptySpaceList.setVisibility(View.GONE);
                    SharedPreferenceUtil.getInstance().putBoolean("popEmptySpaceList", true);
                }
                if (mSpaceListShowStatus) {
                    hideSpaceList();
                } else {
                    showSpaceList();
                }
            }
        };
    }

    public boolean isSpaceListVisible() {
        return mSpaceListShowStatus;
    }

    /**
     * With the overlay shown, the title reads "all spaces" and the member bar hides; otherwise the
     * space name returns, which needs a non-null mSpace. The menu is rebuilt either way.
     */
    private void updateToolbarTitle(boolean isSpaceListShown) {
        if (isSpaceListShown) {
            mToolbar.setTitle(R.string.all_space);
            mSpaceMemberLayout.setVisibility(View.GONE);
        } else {
            mToolbar.setTitle(mSpace.getName());
            mSpaceMemberLayout.setVisibility(View.VISIBLE);
        }
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Tells the host activity, rotates the icon from 0 to 180 degrees, then adds the child
     * fragment on first use or shows it again later. The same slide animations serve enter, exit
     * and the back-stack pair. Hides the FAB.
     */
    private void showSpaceList() {
        ((OnSpaceFragmentInteractListener) getActivity()).showSpaceList();
        rotateNavigationIconClockWise();
        if (null == spaceListFragment) {
            spaceListFragment = new SpaceListFragment();
        }
        FragmentTransaction transaction = getFragmentTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_top, R.anim.slide_in_top, R.anim.slide_out_top);
        // A fragment can be added to a manager only once, so later openings use show instead.
        if (spaceListFragment.isAdded()) {
            transaction.show(spaceListFragment);
        } else {
            transaction.add(R.id.space_list_layout, spaceListFragment);
        }
        transaction.commit();
        updateToolbarTitle(true);
        mFabCreateTable.setVisibility(View.GONE);
        mSpaceListShowStatus = true;
    }

    /**
     * Mirror of showSpaceList: it hides the child fragment created there, turns the icon back and
     * shows the FAB again.
     */
    public void hideSpaceList() {
        rotateNavigationIconAntiClockWise();
        ((OnSpaceFragmentInteractListener) getActivity()).hideSpaceList();
        getActivity().invalidateOptionsMenu();
        FragmentTransaction transaction = getFragmentTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_top, R.anim.slide_in_top, R.anim.slide_out_top);
        transaction.hide(spaceListFragment).commit();
        mFabCreateTable.setVisibility(View.VISIBLE);
        updateToolbarTitle(false);
        mSpaceListShowStatus = false;
    }

    private FragmentTransaction getFragmentTransaction() {
        return getChildFragmentManager().beginTransaction();
    }

    /**
     * clearAnimation drops any view animation before the rotation property animator runs from 0 to
     * 180 degrees over 300 ms.
     */
    private void rotateNavigationIconClockWise() {
        mToolbarIcon.clearAnimation();
        ObjectAnimator anim = ObjectAnimator.ofFloat(mToolbarIcon, "rotation", new float[]{0f, 180f});
        anim.setDuration(300);
        anim.start();
    }

    /**
     * Runs from 180 back to 0 degrees in 200 ms, so the icon ends where the clockwise turn
     * started.
     */
    private void rotateNavigationIconAntiClockWise() {
        mToolbarIcon.clearAnimation();
        ObjectAnimator anim = ObjectAnimator.ofFloat(mToolbarIcon, "rotation", new float[]{180f, 0f});
        anim.setDuration(200);
        anim.start();
    }

    /**
     * In edit mode the member bar is hidden. Otherwise a tap opens ManageSpaceActivity. Counts
     * below 2 show no number: a space with 1 member shows an empty label and one with 5 shows "5".
     */
    private void initSpaceMemberData() {
        if (mIsInEditMode) {
            mSpaceMemberLayout.setVisibility(View.GONE);
        } else {
            mSpaceMemberLayout.setVisibility(View.VISIBLE);
            mSpaceMemberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d(TAG, "onClick:mSpaceMemberLayout ");
                    jumpToManageSpaceActivity();
                }
            });
            int spaceMemberNumber = mSpace.getMemberNumber();
            if (spaceMemberNumber < 2) {
                mSpaceMemberNumberTextView.setText("");
            } else {
                mSpaceMemberNumberTextView.setText(String.valueOf(spaceMemberNumber));
            }
        }
    }

    /**
     * Reads the "type", "space_id", "invite_code" and "account" extras. With an invite code it
     * sends the code. Otherwise the account must equal the logged-in user name, or an exit dialog
     * appears; on a match the invited space is opened when an id is present. Removing "type" keeps
     * the same intent from being handled again.
     */
    private void dealIntentFromWeb() {
        mType = getActivity().getIntent().getStringExtra("type");
        if (mType != null) {
            mInvitedSpaceId = getActivity().getIntent().getStringExtra("space_id");
            mInviteCode = getActivity().getIntent().getStringExtra("invite_code");
            if (mInviteCode != null) {
                getActivity().getIntent().removeExtra("type");
                sendInviteCode(mInvitedSpaceId, mInviteCode);
            } else {
                String account = getActivity().getIntent().getStringExtra("account");
                if (account == null || !account.equals(AuthorizationManager.getInstance().getUserName())) {
                    exitAppAlert();
                } else {
                    getActivity().getIntent().removeExtra("type");
                    if (mInvitedSpaceId != null) {
                        openSpaceByInvite();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CREATE) {
            if (resultCode == Activity.RESULT_OK) {
                updateSpaceData();
            }
        } else if (requestCode == REQ_CODE_SPACE_LIST_DIALOG) {
            LogUtil.d(TAG, "onActivityResult: ");
            if (resultCode == Activity.RESULT_OK) {
                // 创建对话框几秒钟提示
                HBDebug.v("jeff", "onActivityResult mCreateTableIndicatorIsShow:" + mCreateTableIndicatorIsShow);
                if(mCreateTableIndicatorIsShow){
                    HBDebug.v("jeff", "onActivityResult mCreateTableIndicatorIsShow:1" );
                    mCreateTableIndicatorIsShow = false;
                    if (mPopEmptySpace.getVisibility() == View.VISIBLE){
                        HBDebug.v("jeff", "onActivityResult mCreateTableIndicatorIsShow:2" );
                        mPopEmptySpace.setVisibility(View.GONE);
                    }
                }
                Space space = (Space) data.getSerializableExtra("EXTRA_KEY_CHOSE_SPACE");
                onClickSpace(space);
            }
        }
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Reloads the joined list with the stored default id, and so the feed and tables through
     * updateSpaceShow; skipped while the user has no spaces.
     */
    private void refreshData() {
        if(!mSpaceListIsEmpty){
            showDefaultSpace();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        showFeed();
    }

    /**
     * The hosting activity must implement this; showSpaceList and hideSpaceList cast getActivity()
     * to it to report the overlay opening and closing.
     */
    public interface OnSpaceFragmentInteractListener {
        public void showSpaceList();

        public void hideSpaceList();
    }

    private void jumpToManageSpaceActivity() {
        Intent intent = new Intent(getActivity(), ManageSpaceActivity.class);
        intent.putExtra("EXTRA_KEY_SPACE", mSpace);
        startActivity(intent);
    }

    private void showDefaultSpace() {
        // The setting is written by updateSpaceShow, so this reopens the last shown space; a null
        // value makes showSpaceWithList pick the first space.
        String defaultSpaceId = App.getInstance().getSettings().DEDAULT_SPACE.getValue();
        getJoinedSpaceData(defaultSpaceId);
    }

    private void getFirstJoinedSpaceData(){
        getJoinedSpaceData(null);
    }


    /**
     * A one-element array lets the anonymous callbacks change a flag captured from a final local.
     * The cache and network results each go to showSpaceWithList, so updateSpaceShow can run twice
     * for one load. A null error falls back to the DB only when no cache was shown; code 100 shows
     * the exit dialog, and other errors show a toast.
     */
    private void getJoinedSpaceData(final String spaceId) {
        // 是否显示了缓存
        final boolean[]cacheShowed = new boolean[]{false};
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
                if (e == null) { // 未成功获取数据
                    if (!cacheShowed[0]) {
                        getSpaceListFromDB(spaceId);
                    }
                } else if (e.getErrorCode() == 100) {
                    showExitDialog();
                } else {
                    ToastUtil.showToast(getActivity(), e.getMessage() , Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Local query of all stored spaces, used when neither cache nor network gave a list.
     */
    private void getSpaceListFromDB(final String spaceId) {
        Bratelin.spaceHelper.asyncQueryAllSpaces(new CacheDataLoaderCallback<List<Space>>() {
            @Override
            public void onLoadCacheFinished(List<Space> object) {
                showSpaceWithList(spaceId, object);
            }
        });
    }

    /**
     * Both cache and network results are stored in mTableList, which toItemListApp searches, and
     * passed on with a flag saying which source they came from. Errors go to BaseFragment's error
     * view.
     */
    private void getTableList() {
        // 下面是获取表格相关信息的
        Bratelin.spaceAppHelper.getSpaceTableBySpaceId(mSpaceId, new DataLoaderCallback<List<SpaceTable>>() {

            @Override
            public void onLoadCacheFinished(List<SpaceTable> object) {
                mTableList = object;
                onTableChanged(object, true);
            }

            @Override
            public void onLoadDataFinished(List<SpaceTable> object) {
                mTableList = object;
                onTableChanged(object, false);
            }

        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException e) {
                SpaceFragment2.this.setErrorView(e.getMessage());
            }
        });
    }

    /**
     * Turns the indicator on unconditionally but off only when it is spinning; a no-op before the
     * layout is bound.
     */
    protected void setRefreshing(boolean refreshing) {
        if (mSwipeRefreshLayout != null) {
            if (!refreshing && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(refreshing);
            } else if (refreshing) {
                mSwipeRefreshLayout.setRefreshing(refreshing);
            }
        }
    }

    /**
     * 初始化 listview 及 adapter
     */
    private void initListView() {
        mDragSortListView.addHeaderView(mHeader);
        mController = buildController(mDragSortListView);
        mDragSortListView.setOnTouchListener(mController);
        mDragSortListView.setDragEnabled(false);
        mDragSortListView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // from and to are adapter indices: drop(0, 2) removes the first table and
                // reinserts it at index 2.
                if (from != to) {
                    SpaceTable app = mAdapter.getItem(from);
                    mAdapter.remove(app);
                    mAdapter.insert(app, to);
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignored until a space has been shown and mSpaceId set.
                if (mSpaceId != 0) {
                    refreshData();
                }
            }
        });

        mDragSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count the header row: tapping the first table reports
                // position 1, which becomes adapter index 0. Only one header is ever added.
                if (view != mHeader) {
                    if (mDragSortListView.getHeaderViewsCount() > 0) {
                        position--;
                    }
                    // Clears the new-table mark before opening it, so the badge disappears when
                    // the user comes back.
                    if (mAdapter.getItem(position).isNew()) {
                        mAdapter.getItem(position).setNew(false);
                        mAdapter.notifyDataSetChanged();
                    }
                    EventLogAgent.insertEventLog("v4_space_app_click", String.valueOf(mSpaceId));
                    SpaceTable spaceTable = mAdapter.getItem(position);
                    jumpToItemListActivity(spaceTable, 0);
                }
            }
        });

        mDragSortListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only admins enter drag mode, which also disables swipe refresh; mIsInEditMode
                // itself changes only through onTableListOrderChanged. Returning true consumes the
                // gesture so no click follows.
                if (view != mHeader) {
                    if (mDragSortListView.getHeaderViewsCount() > 0) {
                        position--;
                    }
                    SpaceTable item = mAdapter.getItem(position);
                    if (mIsAdmin) {
                        setTableListEditMode(true);
                    }
                }
                return true;
            }
        });
        mAdapter = new TableListAdapter(getContext());
        mAdapter.setOnDeleteItemClickListener(new TableListAdapter.OnDeleteItemClickListener() {
            @Override
            public void onDeleteItemClick(final SpaceTable app) {
                showDeleteDialog(app);
            }
        });
        mDragSortListView.setAdapter(mAdapter);

    }

    private void initFeedAnimation() {
    }

    /**
     * Clearing the status stops the loop, because the second animator's end listener only chains
     * flip() while it is true. flip() creates both animators together, so one null check covers
     * both.
     */
    private void cancelFeedAnimator() {
        mFeedAnimationStatus = false;
        if (mFrontVisToInvis != null) {
            mFrontVisToInvis.cancel();
            mFrontInvisToVis.cancel();

            mFrontVisToInvis.removeAllListeners();
            mFrontInvisToVis.removeAllListeners();
        }
    }

    /**
     * One cycle waits 3200 ms, slides the layout up by its own height in pixels over 500 ms, swaps
     * in the next entry, then slides it in from below over 500 ms, for about 4200 ms per entry.
     * When the fragment is not visible, the loop is cancelled instead.
     */
    private void flip() {
        if (!isVisible()) {
            cancelFeedAnimator();
        } else {
            int rotation = mFeedLayout.getHeight();
            int animationTime = 500;
            int animationIntervalTime = 3200;
            mFrontVisToInvis = ObjectAnimator.ofFloat(mFeedLayout, "translationY", 0, -rotation);

            mFrontInvisToVis = ObjectAnimator.ofFloat(mFeedLayout, "translationY", rotation, 0);

            mFrontVisToInvis.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator anim) {
                    // The stream may have been emptied while the animation ran, so this resets the
                    // index and stops.
                    if (mSpaceStream == null || mSpaceStream.isEmpty()) {
                        mStreamIndex = 0;
                        cancelFeedAnimator();
                    } else {
                        // Wraps around: with 3 entries the index runs 0, 1, 2, 0.
                        mStreamIndex ++;
                        if (mStreamIndex >= mSpaceStream.size()) {
                            mStreamIndex = 0;
                        }
                        SpaceStream spaceStream = mSpaceStream.get(mStreamIndex);
                        mFeedContent.setText(spaceStream.getTitle());
                        if (spaceStream.getCreatedBy() != null && spaceStream.getCreatedBy().getAvatar() != null) {
                            mAvatar.setImageURI(Uri.parse(spaceStream.getCreatedBy().getAvatar()));
                        }
                        mFrontInvisToVis.start();
                    }
                }
            });

            mFrontInvisToVis.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator anim) {
                    if (mFeedAnimationStatus) {
                        flip();
                    }
                }
            });

            mFrontVisToInvis.setDuration(animationTime);
            mFrontVisToInvis.setStartDelay(animationIntervalTime);
            mFrontInvisToVis.setDuration(animationTime);

            mFrontVisToInvis.start();
        }

    }

    /**
     * Drags start from the row's drag_handle view and removals from click_remove; initListView
     * also installs the controller as the list's touch listener.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setSortEnabled(true);
        controller.setDragInitMode(0);
        return controller;
    }

    /**
     * 删除的Dialog
     */
    private void showDeleteDialog(final SpaceTable app) {
        final MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.Type.NORMAL);
        dialog.setMessage(getString(R.string.delete_space_alert));
        dialog.setTitle(getString(R.string.delete) + app.getName() + " ？");
        dialog.setPositiveButton(new MaterialDialog.OnClickListener() {

            @Override
            public void onClick() {
                int index = 0;
                // Compares by identity, so it finds this exact object; if it is absent, the index
                // ends equal to the count.
                while (index < mAdapter.getCount() && mAdapter.getItem(index) != app) {
                    index++;
                }
                final int position = index;
                mAdapter.remove(app);
                mSwipeRefreshLayout.setRefreshing(true);
                LogUtil.d("tata", "删除表delete格的Id = " + app.getTableId());
                Bratelin.tableHelper.delete(app.getTableId(), new NetDataLoaderCallback<Void>() {
                    @Override
                    public void onLoadDataFinished(Void object) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        ((SpaceFragment) getParentFragment()).onTableListOrderChanged(false);
                    }

                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException e) {
                        SpaceFragment2.this.setRefreshing(false);
                        mAdapter.insert(app, Math.min(position, mAdapter.getCount()));
                        ToastUtil.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * 当app 改变时候
     *
     * @param appList
     */
    public void onTableChanged(List<SpaceTable> appList, boolean isCache) {
        if (isAdded()) {
            setRefreshing(false);
            if (appList != null) {
                List<SpaceTable> filteringAppList = new ArrayList<SpaceTable>(appList.size());

                displayNotInBannerAppList.clear();
                for (SpaceTable spaceTable : appList) {
                    if (spaceTable.isDisplayInBanner()) {
                        filteringAppList.add(spaceTable);
                    } else {
                        displayNotInBannerAppList.add(spaceTable);
                    }
                }
                if (filteringAppList != null && filteringAppList.size() > 0) {
                }
                if (filteringAppList.size() == 0) {
                    setTableListEmptyView();
                    // 当表格列表为空时候
                    if (mIsAdmin && !SharedPreferenceUtil.getInstance().getBoolean("popEmptySpace")) {
                        showCreateTableIndicator();
                    }
                } else {
                    mDragSortListView.setVisibility(View.VISIBLE);
                    hiedTableListEmptyView();
                }
                mAdapter.setData(filteringAppList);

                if (mToLastPosition && filteringAppList.size() != 0) {
                    mToLastPosition = false;
                    // The header occupies list position 0, so the size is the position of the last
                    // table: with 5 tables it scrolls to position 5.
                    mDragSortListView.smoothScrollToPosition(filteringAppList.size());
                }

                if (mNeedJumpToItemList && filteringAppList.size() != 0) {
                    // Retries a pending jump; if the table is still missing, toItemListApp keeps
                    // the flag set for the next load.
                    toItemListApp(mTableId, mAppId);
                }
            }
        }

    }


    /**
     * 当表格列表空的时候设置空 View
     */
    private void setTableListEmptyView() {
        mTableListEmptyView.setVisibility(View.VISIBLE);
    }


    /**
     * 隐藏表格列表的空 View
     */
    private void hiedTableListEmptyView() {
        mTableListEmptyView.setVisibility(View.GONE);
    }


    /**
     * 获取了空间数据后再跳转到详情页
     *
     * @param tableId
     * @param appId
     */
    public void toItemListApp(int tableId, int appId) {
        if (mTableList != null) {
            for (int i = 0; i < mTableList.size(); i++) {
                if (mTableList.get(i).getTableId() == tableId) {
                    SpaceTable spaceTable = mTableList.get(i);
                    jumpToItemListActivity(spaceTable, appId);
                    mNeedJumpToItemList = false;
                    return;
                }
            }
        }
        mNeedJumpToItemList = true;
        mTableId = tableId;
        mAppId = appId;
    }

    /**
     * 跳转到表格列表页面
     * @param spaceTable
     */
    private void jumpToItemListActivity(SpaceTable spaceTable, int appId) {
        Intent intent = new Intent(getActivity(), ItemListActivity.class);
        intent.setAction(appId == 0 ? ACTION_FROM_TABLE_LIST : ACTION_FROM_MARKET_INSTALL);
        intent.putExtra("tableId", spaceTable.getTableId());
        intent.putExtra("appName", spaceTable.getName());
        intent.putExtra("defaultViewId", spaceTable.getDefaultViewId());
        intent.putExtra("applicationId", appId);
        startActivityForResult(intent, REQ_CODE_ITEM_LIST);
    }

    /**
     * 获取动态列表
     */
    private void getFeed() {
        // Asks for up to LIMIT_COUNT entries of the current space's stream; each result replaces
        // mSpaceStream and refreshes the preview.
        Bratelin.streamHelper.getSpaceStream(mSpaceId, 0L, LIMIT_COUNT, 0, new DataLoaderCallback<List<SpaceStream>>() {
            @Override
            public void onLoadCacheFinished(List<SpaceStream> object) {
                mSpaceStream = object;
                showFeed();
            }

            @Override
            public void onLoadDataFinished(List<SpaceStream> object) {
                mSpaceStream = object;
                showFeed();
            }

        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException e) {
                SpaceFragment2.this.setErrorView(e.getMessage());

            }
        });
    }

    /**
     * 动态头视图状态
     */
    private enum HeaderType {TIP, VIDEO}

    ;

    /**
     * 获取公告
     */
    private void showHeader() {
        if (!mIsHeaderSHow && mNotice == null) {
            Notice notice = HBUtils.getNotice();
            if (notice != null) {
                mNotice = notice;
                mNoticeType.setText(notice.getType().getName());
                mNoticeTitle.setText(notice.getTitle());
                GradientDrawable gd = (GradientDrawable) mNoticeType.getBackground();
                gd.setColor(Config._getIconColor(notice.getType()
                        .getColor()));
                mHeaderNoticeContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mNotice != null) {
                            OpenURLManager.getInstance().openUrl(mNotice.getLink(), getActivity());
                            markNoticeAsRead(HeaderType.TIP, false);
                        }
                    }
                });
                mHeaderNoticeContainer.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        markNoticeAsRead(HeaderType.TIP, true);
                    }
                });
                mIsHeaderSHow = true;
                showNotice();
            }
        }
    }

    /**
     * 标记公告已读
     *
     * @param headerType
     * @param isClosed
     */
    private void markNoticeAsRead(HeaderType headerType, boolean isClosed) {
        Bratelin.noticeHelper.markAsRead(mNotice.getNoticeId());
        SharedPreferenceUtil.getInstance().putString("notice", null);
        if (isClosed) {
            hideHeader();
            mNotice = null;
        }
    }

    /**
     * 在表格信息的头部显示公告
     */
    private void showNotice() {
        mHeaderNoticeContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 在表格信息的头部隐藏公告
     */
    private void hideHeader() {
        mHeaderNoticeContainer.setVisibility(View.GONE);
    }


    /**
     * 更新流数据
     */
    private void showFeed() {
        if (mSpaceStream != null && !mSpaceStream.isEmpty()) {
            if (mStreamIndex >= mSpaceStream.size()) {
                mStreamIndex = 0;
            }
            SpaceStream spaceStream = mSpaceStream.get(mStreamIndex);
            mFeedContent.setText(spaceStream.getTitle());
            if (spaceStream.getCreatedBy() != null && spaceStream.getCreatedBy().getAvatar() != null) {
                mAvatar.setImageURI(Uri.parse(spaceStream.getCreatedBy().getAvatar()));
            }
            if (!mFeedAnimationStatus) {
                mFeedAnimationStatus = true;
                flip();
            }
        } else {
            cancelFeedAnimator();
        }
    }


    /**
     * 当有空间列表和没有空间列表时
     * @param spaceId 请求Space的Id
     * @param objects 返回Space数组
     */
    private void showSpaceWithList(String spaceId, List<Space> objects) {
        if (objects == null || objects.size() == 0) {
            showEmptySpaceList();
        } else if (spaceId != null) {
            boolean hasSpaceId = false;
            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i).getSpaceId() == Integer.parseInt(spaceId)){
                    mSpace = objects.get(i);
                    hasSpaceId = true;
                    break;
                }
            }
            if (mSpace == null) { // 工作区被打开，但用户并没有这个工作区
                mSpace = objects.get(0);
                updateSpaceShow();
            } else if(!hasSpaceId) {
                ToastUtil.showToast(mActivity, "被打开的工作区不存在", Toast.LENGTH_SHORT);
            } else {
                updateSpaceShow();
            }
        } else {
            mSpace = objects.get(0);
            updateSpaceShow();
        }
    }


    /**
     * 显示或隐藏空的页面
     */
    private void showEmptySpaceList() {
        mSpaceListIsEmpty = true;
        mToolbar.setNavigationIcon(null);
        getActivity().invalidateOptionsMenu();
        if(mDragSortListView.getVisibility() == View.VISIBLE){
            mDragSortListView.setVisibility(View.GONE);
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
        if (!mDealIntent) {
            mDealIntent = true;
            dealIntentFromWeb(); //接收到从网页发出的消息进行逻辑处理
        }
    }

    /**
     * 更新要展示的工作区内容
     */
    public void updateSpaceShow() {
        // try to get the tables of selected space, and update the
        // fragment title name
        App.getInstance().getSettings().DEDAULT_SPACE.setValue(String.valueOf(mSpace.getSpaceId()));
        mSpaceId = mSpace.getSpaceId();
        setTitleAsSpaceName();
        showHeader();
        getFeed();
        getTableList();
        if (!mInitFinished) {
            mInitFinished = true;
            mToolbar.setNavigationIcon(R.drawable.ic_ab_workspace);
            if (!mDealIntent) {
                mDealIntent = true;
                dealIntentFromWeb(); //接收到从网页发出的消息进行逻辑处理
            }
        }
        updateSpaceByRight();
        toItemListByAppId(); // 跳转到特定表格内容
        hideEmptySpaceList(); // 隐藏空的工作区列表
        setRefreshing(false);
        initSpaceMemberData();

    }

    @Override
    public void tableListDataLoaded() {
        hideEmptySpaceList();
    }


    /**
     * 指引创建表格的提示
     */
    public void showCreateTableIndicator() {
        if (mPopEmptySpaceList.getVisibility() == View.GONE && mIsAdmin) {
            mCreateTableIndicatorIsShow = true;
            if (mViewPositionIndex == 0) {
                mPopEmptySpace.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 根据用户的权限，更新工作区
     */
    private void updateSpaceByRight() {
        boolean isManage = false;
        for (String right : mSpace.getRights()) {
            if (right.equals("manage")) {
                isManage = true;
                break;
            }
        }
        mIsAdmin = isManage; // 通过权限判断，当前用户是不是管理员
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
        getActivity().invalidateOptionsMenu();
    }

    /**
     * 跳转到到应用
     */
    private void toItemListByAppId() {
        if (mNeedToItemListApp) {
            hideEmptySpaceList();
            mNeedToItemListApp = false;
            toItemListApp(mTableId, mAppId);
        }
    }

    @Override
    public void appOrderChanged() {
        onTableListOrderChanged(true);
    }

    /**
     * 表格列表发生变化时候的回调
     */
    public void onTableListOrderChanged(boolean isInEditMode) {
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
            if (mIsAdmin) {
                mFabCreateTable.setVisibility(View.GONE);
            }
        } else {
            mToolbar.setNavigationIcon(R.drawable.ic_ab_workspace);
            setTableListEditMode(false);
            if (mIsAdmin) {
                mFabCreateTable.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置表格列表的开关模式
     */
    private void setTableListEditMode(boolean isEditModeOpen) {
        HBDebug.v("jeff", "setTableListEditMode:" + isEditModeOpen);
        mDragSortListView.setDragEnabled(isEditModeOpen);
        mSwipeRefreshLayout.setEnabled(!isEditModeOpen);
    }

    /**
     * 其他原因导致表格列表页面回复的清空
     */
    public void OnTableListRecovery() {
        mIsInEditMode = false;
        getActivity().invalidateOptionsMenu();
        mToolbar.setNavigationIcon(R.drawable.ic_ab_workspace);
        listRecovery();
        if (mIsAdmin) {
            mFabCreateTable.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 列表状态恢复处理方法
     */
    private void listRecovery() {

    }


    /**
     * Handles back in priority order: edit mode, then an open dialog, then the overlay. Returns
     * false when none applies so the activity handles it.
     */
    public boolean onBackPressed() {
        boolean isBackEventHandled = true;
        if (mIsInEditMode) {
            OnTableListRecovery();
        } else if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        } else if (isSpaceListVisible()) {
            hideSpaceList();
        } else {
            isBackEventHandled = false;
        }
        return isBackEventHandled;
    }

    /**
     * 点击工作区列表中的工作区时
     */
    public void onClickSpace(final Space space) {
        hideSpaceList();
        mToolbarIcon.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mSpace.getSpaceId() != space.getSpaceId()) {
                    setRefreshing(true);
                    mSpace = space;
                    updateSpaceShow();
                }

            }
        }, 300);
    }

    /**
     * 创建工作区成功后显示
     */
    public void showCreatedFristSpace(Space object) {
        App.getInstance().getSettings().DEDAULT_SPACE.setValue(null);
        getFirstJoinedSpaceData();
    }

    /**
     * 隐藏空列表
     */
    private void hideEmptySpaceList() {
        super.setHidenEmptyView();
        if (mEmptySpaceList.getVisibility() == View.VISIBLE) {
            mSpaceListIsEmpty = false;
            getActivity().invalidateOptionsMenu();
            mEmptySpaceList.setVisibility(View.GONE);
            mToolbar.setNavigationIcon(R.drawable.ic_ab_workspace);
        }
    }

    /**
     * 更新列表数据
     */
    private void updateSpaceData() {
        onRefresh();
    }

    /**
     * 接受邀请后返回到界面
     *
     * @param spaceId
     */
    public void joinSpace(long spaceId) {
        setRefreshing(true);
        getJoinedSpaceData(String.valueOf(spaceId));
    }

    /**
     * 打开一个空间
     * @param spaceId
     */
    public void openSpaceById(long spaceId) {
        setRefreshing(true);
        if (!mSpaceListIsEmpty && mSpace != null && mSpace.getSpaceId() == spaceId) {
            onRefresh();
        } else {
            getJoinedSpaceData(String.valueOf(spaceId));
        }
    }

    /**
     * 从市场 App 到安装界面返回
     *
     * @param spaceId
     */
    public void openSpaceByMarket(long spaceId) {
        setRefreshing(true);
        mToLastPosition = true;
        getJoinedSpaceData(String.valueOf(spaceId));
    }

    /**
     * 从 web 打开工作区
     */
    private void openSpaceByInvite() {
        // 是否有该工作区
        Bratelin.spaceHelper.asyncQueryAllSpaces(new CacheDataLoaderCallback<List<Space>>() {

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
                    showSpaceWithList(mInvitedSpaceId, object);
                } else {
                    openSpaceAlertNoPermission();
                }
            }
        });
    }

    /**
     * Single-button alert; the cancel listener is empty and the button just closes it.
     */
    private void openSpaceAlertNoPermission() {
        // 一个按钮对话框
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

    /**
     * updateSpaceShow consumes these fields through toItemListByAppId. The (int) casts keep only
     * the low 32 bits of each id.
     */
    public void openTableByMarket(long spaceId, long tableId, long applicationId) {
        setRefreshing(true);
        getJoinedSpaceData(String.valueOf(spaceId));
        mNeedToItemListApp = true;
        mTableId = (int) tableId;
        mAppId = (int) applicationId;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_app_fab) {
            insertEventLog("v4_app_create_button_click", String.valueOf(mSpace.getSpaceId()));
            if (mPopEmptySpace.getVisibility() == View.VISIBLE) {
                mPopEmptySpace.setVisibility(View.GONE);
                SharedPreferenceUtil.getInstance().putBoolean("popEmptySpace", true);
                mCreateTableIndicatorIsShow = false;
            }
            Intent starter = new Intent(getActivity(), CreateTableActivity.class);
            starter.putExtra(INTENT_KEY_SPACE_ID, mSpace.getSpaceId());
            starter.putExtra("INTENT_KEY_MODE", Table.Mode.CREATE);
            startActivityForResult(starter, REQ_CREATE);
        } else if (v.getId() == R.id.create_space) {
            createSpace();
        } else if (v.getId() == mMoreFeed.getId()) {
            EventLogAgent.insertEventLog("v4_space_more_stream_click", String.valueOf(mSpaceId));
            Intent starter = new Intent(getActivity(), SpaceFeedActivity.class);
            starter.putExtra(INTENT_KEY_SPACE_ID, mSpace.getSpaceId());
            startActivity(starter);
        // 这个就是动态
        } else if (v.getId() == mFeedLayout.getId()) {
            EventLogAgent.insertEventLog("v4_space_stream_preview_click", String.valueOf(mSpaceId));
            // 动态尚未加载或为空时不处理
            if (mSpaceStream == null || mStreamIndex >= mSpaceStream.size()) {
                return;
            }
            SpaceStream spaceStream = mSpaceStream.get(mStreamIndex);
            if (spaceStream.getData() != null && !spaceStream.getData().isEmpty()) {
                // Only the first data record of the entry decides where the tap leads.
                SpaceStream.StreamData data = (SpaceStream.StreamData) spaceStream.getData().get(0);
                if (data.getItem_id() != 0) { // 数据是详情的时候
                    String url = "bratelin://item/view?item_id=" + data.getItem_id();
                    OpenURLManager.getInstance().openUrl(url, getActivity());
                } else if (data.getApp() != null) { // 当数据是App
                    EventLogAgent.insertEventLog("v4_space_stream_app_click", String.valueOf(mSpaceId));
                    Intent intent = new Intent(getActivity(), ItemListActivity.class);
                    intent.putExtra("tableId", data.getApp().getAppId());
                    intent.putExtra("appName", data.getApp().getName());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Empty input gets a toast and no request. On success the default id is cleared and the first
     * joined space is opened.
     */
    public void createSpace() {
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
                            insertEventLog("v4_space_create_succeed");
                            showCreatedFristSpace(object);
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorOccured(HBException e) {
                            ToastUtil.showToast(getActivity(), e.getMessage() , Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * 在toolbar显示“工作区”字样
     */
    private void setTitleAsSpaces() {
        mToolbar.setTitle(R.string.space);
    }

    /**
     * 在toolbar显示工作区的名字
     */
    private void setTitleAsSpaceName() {
        mToolbar.setTitle(mSpace.getName());
    }


    /**
     * 账号切换Dialog
     */
    private void exitAppAlert() {
        final MaterialDialog exitDialog = new MaterialDialog(getActivity(), MaterialDialog.Type.NORMAL);
        exitDialog.setTitle(getString(R.string.switch_accout));
        String content = getString(R.string.switch_accout_content, mInvitedSpaceId);
        exitDialog.setMessage(content);
        exitDialog.setPositiveButton(new MaterialDialog.OnClickListener() {

            @Override
            public void onClick() {
                App.getInstance();
                App.exitApp(getActivity());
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

    /**
     * 发送邀请链接
     */
    private void sendInviteCode(final String spaceIdStr, String inviteCode) {
        // spaceIdStr comes from the "space_id" extra. A missing or non-decimal id is ignored.
        int spaceId;
        try {
            spaceId = Integer.parseInt(spaceIdStr);
        } catch (NumberFormatException e) {
            return;
        }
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

    /**
     * Shown for error code 100 in getJoinedSpaceData; its one button exits the app.
     */
    private void showExitDialog() {
        MaterialDesignDialog.showExitDialog(getActivity(), getResources().getString(R.string.exit_title),
                getResources().getString(R.string.exit_content), new MaterialDesignDialog.OnOneButtonClickListener() {
            @Override
            public void onPositiveButtonClick(View view) {
                App.getInstance();
                App.exitApp(getActivity());
            }
        });
    }
}
