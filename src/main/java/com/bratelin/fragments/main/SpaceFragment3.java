/*
 * Shows one joined workspace at a time: its feed and table list in a pull-to-refresh RecyclerView,
 * a member count, and a toolbar whose navigation icon opens and closes a space list held by the
 * host activity. Loading starts in onActivityCreated through showDefaultSpace and
 * getJoinedSpaceData, which pass cached and network space lists to showSpaceWithList.
 * updateSpaceShow then stores the chosen space as the default, requests its feed and tables,
 * applies the user's rights and runs any pending jump. Table lists arrive in onTableChanged.
 * mClickType switches between this space view and a company child fragment.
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
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.recyclertablelist.RecyclerTableListAdapter;
import com.bratelin.base.App;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.creater.table.CreateTableActivity;
import com.bratelin.fragments.BaseFragment;
import com.bratelin.fragments.CompanyFragment;
import com.bratelin.fragments.main.space.SpaceListFragment;
import com.bratelin.fragments.main.space.TableListFragment;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.Company;
import com.bratelin.model2.Notice;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceStream;
import com.bratelin.model2.SpaceTable;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.ManageSpaceActivity;
import com.bratelin.view.HBToast;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.stickylistheaders.MaterialDesignDialog;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMovementListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

/**
 * The pull-to-refresh gesture is handled by the listener set in initListView, not by this class.
 * Within this class, onRefresh below is reached through updateSpaceData and openSpaceById.
 */
public class SpaceFragment3 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener,
		TableListFragment.TableListDataLoader,
		RecyclerTableListAdapter.OnItemClickListener {

	public static final String TAG = "SpaceFragment3";

	/**
	 * Passed as the count argument of the space-feed request in getFeed.
	 */
	private static final int LIMIT_COUNT = 20;

	/**
	 * Request code for the space-list dialog; on RESULT_OK the result carries the chosen Space
	 * under "EXTRA_KEY_CHOSE_SPACE".
	 */
	public static final int REQ_CODE_SPACE_LIST_DIALOG = 18;

	public static final String INTENT_KEY_SPACE_ID = "intentSpaceId";

	/**
	 * On RESULT_OK from the manage screen, the current space is reloaded; on RESULT_CODE_EXIT, the
	 * first joined space is opened instead.
	 */
	public static final int REQ_CODE_MANAGE_SPACE = 48;

	/**
	 * onActivityResult has no branch for this code.
	 */
	private static final int REQ_CODE_ITEM_LIST = 24;


	public static final int REQ_CREATE = 25;
	/**
	 * Result code that onActivityResult, for REQ_CODE_MANAGE_SPACE, answers by loading the first
	 * joined space rather than the current one.
	 */
	public static final int RESULT_CODE_EXIT = 10;

	/**
	 * jumpToItemListActivity picks this action when appId is 0, and ACTION_FROM_MARKET_INSTALL for
	 * any other appId.
	 */
	public static final String ACTION_FROM_TABLE_LIST = "com.bratelin.table_list.action";
	public static final String ACTION_FROM_MARKET_INSTALL = "com.bratelin.market_install.action";

	private Toolbar mToolbar;

	private SwipeRefreshLayout mSwipeRefreshLayout;

	private SwipeMenuRecyclerView mRecylerView;

	/**
	 * The space on screen, set by showSpaceWithList or onClickSpace. Several methods read it
	 * without a null check, so they must run only after a space has been loaded.
	 */
	private Space mSpace;
	/**
	 * Copy of mSpace's id made in updateSpaceShow. It stays 0 until the first space is shown, and
	 * while it is 0 the pull-to-refresh listener does nothing.
	 */
	private int mSpaceId;
	private Company mCompany;

	/**
	 * Filled once by showHeader; once non-null, no other notice is fetched for this instance.
	 */
	private Notice mNotice;

	private View mHeader;

	private View mTableListEmptyView;


	/**
	 * Unfiltered table list from the latest load, including tables not shown in the banner, so
	 * toItemListApp can find any of them.
	 */
	private List<SpaceTable> mTableList;

	private RecyclerTableListAdapter mAdapter;

	private Activity mActivity;

	/**
	 * Target table of a pending jump, stored by openTableByMarket or by toItemListApp when the
	 * table is not loaded yet.
	 */
	private int mTableId;

	private int mAppId;

	/**
	 * Set when toItemListApp cannot find its table. Each later non-empty table list in
	 * onTableChanged retries the jump.
	 */
	private boolean mNeedJumpToItemList;

	/**
	 * Records that the create-table hint is showing, so updateSpaceByRight can show it again for
	 * admins and hideCreateTableIndicator only acts when it is up.
	 */
	private boolean mCreateTableIndicatorIsShow;

	private FloatingActionButton mFabCreateTable;

	private View mEmptySpaceList;
	private View mCreateSpace;

	private TextView mPopEmptySpaceList;
	private TextView mPopEmptySpace;

	/**
	 * Set by openTableByMarket and consumed once by toItemListByAppId during the next
	 * updateSpaceShow.
	 */
	private boolean mNeedToItemListApp;


	/**
	 * Last feed list received. onVisible applies it to the adapter again through showFeed.
	 */
	private List<SpaceStream> mSpaceStream;

	/**
	 * True when the current space's rights contain "manage". It gates dragging, swipe-to-delete,
	 * the create button and the create-table hint.
	 */
	private boolean mIsAdmin;

	/**
	 * One-shot flag from openSpaceByMarket: the next network table list scrolls to its last row,
	 * then the flag is cleared.
	 */
	private boolean mToLastPosition = false;

	private String mToken;
	private String mAccount;

	private String mType;
	private String mInvitedSpaceId;

	private boolean mIsHeaderSHow;
	/**
	 * Lets only the first updateSpaceShow set the navigation icon.
	 */
	private boolean mInitFinished = false;

	private String mInviteCode;

	/**
	 * Makes dealIntentFromWeb run once per fragment instance, whichever of showEmptySpaceList or
	 * updateSpaceShow runs first.
	 */
	private boolean mDealIntent;

	/**
	 * True after a load finds no joined spaces. refreshData skips reloading while it holds, and
	 * hideEmptySpaceList clears it.
	 */
	private boolean mSpaceListIsEmpty = false;

	/**
	 * Whether the host's space list is open. The navigation click reads it to decide between
	 * showing and hiding the list.
	 */
	public boolean mSpaceListShowStatus;

	public static final int CLICK_TYPE_SPACE = 100;
	public static final int CLICK_TYPE_COMPANY = 200;

	/**
	 * Created on first use and reused, so switching companies updates one child fragment instead
	 * of adding more.
	 */
	private CompanyFragment mCompanyFragment;

	/**
	 * Built on the first rotation and bound to the navigation view found then. initView and
	 * onVisible drop them so the next rotation builds new ones.
	 */
	private ObjectAnimator clockWiseAnimator;
	private ObjectAnimator anticlockwiseAnimator;

	/**
	 * The looked-up navigation view of the current toolbar. It is looked up lazily on the first
	 * rotation.
	 */
	private View mToolbarIcon;

	private TextView mSpaceMemberNumberTextView;
	private View mSpaceMemberLayout;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * setRetainInstance keeps fields such as mSpace and mAdapter across activity recreation while
	 * views are rebuilt by initView. setHasOptionsMenu lets invalidateOptionsMenu calls rebuild
	 * this fragment's menu.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		setHasOptionsMenu(true);
	}


	@Override
	protected int getLayoutId() {
		return R.layout.fragment_space3;
	}

	/**
	 * Runs each time the view is built. The icon view and animators are cleared because, with a
	 * retained instance, they could still point at the previous toolbar's navigation button.
	 */
	@Override
	protected void initView(View view, LayoutInflater inflater) {
		initEmptyView(view);

		mToolbar = (Toolbar) view.findViewById(R.id.toolbar_actionbar);
		mToolbarIcon = null;
		clockWiseAnimator = null;
		anticlockwiseAnimator = null;

		mSpaceMemberLayout = view.findViewById(R.id.ll_space_member_layout);

		mSpaceMemberLayout.setVisibility(View.GONE);

		mSpaceMemberNumberTextView = (TextView) view.findViewById(R.id.tv_space_member_number);


		setTitleColor(mToolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
		// The navigation icon stays empty until a space is shown; updateSpaceShow and
		// hideEmptySpaceList set it.
		mToolbar.setNavigationIcon(null);
		mToolbar.setTitle("");

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

		mSwipeRefreshLayout.setColorSchemeResources(R.color.green_2DAF5A,
				R.color.green_2DAF5A,
				R.color.green_2DAF5A,
				R.color.green_2DAF5A);

		// Inflated without a parent because initListView hands it to the adapter as the list's
		// header row.
		mHeader = LayoutInflater.from(getContext()).inflate(R.layout.header_space, null);
		mTableListEmptyView = mHeader.findViewById(R.id.empty);

		mRecylerView = (SwipeMenuRecyclerView) view.findViewById(R.id.recycler_view);

		mFabCreateTable = (FloatingActionButton) view.findViewById(R.id.add_app_fab);

		mEmptySpaceList = view.findViewById(R.id.empty_space_list);
		mCreateSpace = view.findViewById(R.id.create_space);

		mPopEmptySpaceList = (TextView) view.findViewById(R.id.pop_empty_spaces);
		mPopEmptySpace = (TextView) view.findViewById(R.id.pop_create_space);

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		LogUtil.d(TAG, "onHiddenChanged: hidden = " + hidden);
		if (!hidden) {
			getActivity().invalidateOptionsMenu();
			mSpaceMemberLayout.setVisibility(mClickType == CLICK_TYPE_SPACE ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The host activity must implement this, since hideSpaceList and showSpaceList cast
	 * getActivity() to it.
	 */
	public interface OnSpaceFragmentInteractListener {
		void hideSpaceList();
		void showSpaceList();
	}

	/**
	 * Called when the Fragment is visible to the user
	 */
	@Override
	protected void onVisible() {
		super.onVisible();

		showFeed();

		if (clockWiseAnimator != null) {
			clockWiseAnimator.cancel();
			clockWiseAnimator = null;
		}

		if (anticlockwiseAnimator != null) {
			anticlockwiseAnimator.cancel();
			anticlockwiseAnimator = null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		mActivity = getActivity();

		mToolbar.setNavigationOnClickListener(getNavigationListener());

		mFabCreateTable.setOnClickListener(this);
		mCreateSpace.setOnClickListener(this);

		initListView();
		initFeedAnimation();
		showLoadingView();

		showDefaultSpace();
	}

	@NonNull
	private View.OnClickListener getNavigationListener() {
		return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mToolbarIcon == null) {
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


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_space_list_add:
				((SpaceListFragment.OnSpaceItemClickListener) getActivity()).onCreateSpaceItemClick();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The flag is cleared before invalidateOptionsMenu so the rebuilt menu sees the closed state.
	 * The title changes only when the rotation ends, so if no navigation view is found there is no
	 * animation and the title stays as it was.
	 */
	public void hideSpaceList() {
		mSpaceListShowStatus = false;
		getActivity().invalidateOptionsMenu();
		mSpaceMemberLayout.setVisibility(mClickType == CLICK_TYPE_SPACE ? View.VISIBLE : View.GONE);
		((OnSpaceFragmentInteractListener) getActivity()).hideSpaceList();
		rotateNavigationIconAntiClockWise(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				updateToolbarTitle(false);
			}
		});
	}

	/**
	 * The member row becomes INVISIBLE rather than GONE, which keeps its space in the layout while
	 * the list is open.
	 */
	private void showSpaceList() {
		mSpaceListShowStatus = true;
		getActivity().invalidateOptionsMenu();
		mSpaceMemberLayout.setVisibility(View.INVISIBLE);
		((OnSpaceFragmentInteractListener) getActivity()).showSpaceList();
		rotateNavigationIconClockWise(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				updateToolbarTitle(true);
			}
		});
	}

	@Override
	public void onItemClick(View view) {
		int position = mRecylerView.getChildAdapterPosition(view);

		EventLogAgent.insertEventLog("v4_space_app_click", String.valueOf(mSpaceId));

		SpaceTable spaceTable = mAdapter.getItem(position);
		if (spaceTable != null) {
			jumpToItemListActivity(spaceTable, 0);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void updateToolbarTitle(boolean isSpaceListShown) {
		if (isSpaceListShown) {
			mToolbar.setTitle(R.string.all_space);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mToolbar.setElevation(0);
			}
		} else {
			switch (mClickType) {
				case CLICK_TYPE_SPACE:
					mToolbar.setTitle(mSpace.getName());
					break;
				case CLICK_TYPE_COMPANY:
					mToolbar.setTitle(mCompany.getName());
					break;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mToolbar.setElevation(getResources().getDimension(R.dimen.appbar_elevation));
			}
		}


	}

	/**
	 * Turns the icon from 0 to 180 degrees over 300 ms. The listener given on the first call stays
	 * attached; listeners from later calls are not added. A start is skipped while the animator is
	 * already started or running.
	 */
	private void rotateNavigationIconClockWise(AnimatorListenerAdapter animatorListener) {
		LogUtil.d(TAG, "rotateNavigationIconClockWise: mToolbarIcon= " + mToolbarIcon);
		if (mToolbarIcon == null) {
			mToolbarIcon = getNavigationIconFromReflection();
		}
		if (mToolbarIcon != null) {
			if (clockWiseAnimator == null) {
				clockWiseAnimator = ObjectAnimator.ofFloat(mToolbarIcon, "rotation", 0f, 180f);
				clockWiseAnimator.addListener(animatorListener);
				clockWiseAnimator.setDuration(300);
			}
			if (!clockWiseAnimator.isStarted() && !clockWiseAnimator.isRunning()) {
				clockWiseAnimator.start();
			}
		}
	}

	/**
	 * Mirror of the clockwise rotation: 180 back to 0 degrees over 300 ms, with the same rule for
	 * listeners and starts.
	 */
	private void rotateNavigationIconAntiClockWise(AnimatorListenerAdapter animatorListener) {
		LogUtil.d(TAG, "rotateNavigationIconAntiClockWise: mToolbarIcon= " + mToolbarIcon);
		if (mToolbarIcon == null) {
			mToolbarIcon = getNavigationIconFromReflection();
		}

		if (mToolbarIcon != null) {
			if (anticlockwiseAnimator == null) {
				anticlockwiseAnimator = ObjectAnimator.ofFloat(mToolbarIcon, "rotation", 180f, 0f);
				anticlockwiseAnimator.setDuration(300);
				anticlockwiseAnimator.addListener(animatorListener);
			}

			if (!anticlockwiseAnimator.isRunning() && !anticlockwiseAnimator.isStarted()) {
				anticlockwiseAnimator.start();
			}
		}
	}

	/**
	 * Reads the Toolbar's private mNavButtonView field by reflection. If that fails, it returns
	 * the current mToolbarIcon, which is null when called from the rotate methods, so no animation
	 * runs.
	 */
	private View getNavigationIconFromReflection() {
		View view;
		try {
			Field navButtonField = Toolbar.class.getDeclaredField("mNavButtonView");
			navButtonField.setAccessible(true);
			view = (View) navButtonField.get(mToolbar);
		} catch (Exception e) {
			e.printStackTrace();
			view = mToolbarIcon;
		}
		return view;
	}

	/**
	 * Also makes the row clickable to open the manage-space screen. A count of 0 or less shows
	 * empty text; for example, 5 shows "5".
	 */
	private void initSpaceMemberData() {
		mSpaceMemberLayout.setVisibility(View.VISIBLE);

		mSpaceMemberLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d(TAG, "onClick:mSpaceMemberLayout ");
				jumpToManageSpaceActivity();
			}
		});

		int spaceRecordMemberNumber = mSpace.getRecordMemberNumber();
		LogUtil.d(TAG, "initSpaceMemberData: spaceRecordMemberNumber= " + spaceRecordMemberNumber);
		if (spaceRecordMemberNumber <= 0) {
			mSpaceMemberNumberTextView.setText("");
		} else {
			mSpaceMemberNumberTextView.setText(String.valueOf(spaceRecordMemberNumber));
		}
	}

	/**
	 * Handles a launch intent that carries a "type" extra. With an invite code, "type" is removed
	 * and the code is sent. Without one, the intent's account must equal the signed-in user name,
	 * or the switch-account alert appears and "type" is kept until that alert is declined. On a
	 * match, "type" is removed and the invited space is opened if an id was given.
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
		if (requestCode == 19) {
			if (resultCode == Activity.RESULT_OK) {
				updateSpaceData();
			}
		} else if (requestCode == REQ_CODE_SPACE_LIST_DIALOG) {
			if (resultCode == Activity.RESULT_OK) {
				// Picking a space closes the create-table hint if it is showing.
				if (mCreateTableIndicatorIsShow) {
					mCreateTableIndicatorIsShow = false;
					if (mPopEmptySpace.getVisibility() == View.VISIBLE) {
						mPopEmptySpace.setVisibility(View.GONE);
					}
				}
				// On RESULT_OK, data must be non-null and hold the chosen Space, which
				// onClickSpace then opens.
				Space space = (Space) data.getSerializableExtra("EXTRA_KEY_CHOSE_SPACE");
				onClickSpace(space);
			}
		} else if (requestCode == REQ_CODE_MANAGE_SPACE) {
			if (resultCode == Activity.RESULT_OK) {
				getJoinedSpaceData((String.valueOf(mSpaceId)));
			} else if (resultCode == RESULT_CODE_EXIT) {
				getFirstJoinedSpaceData();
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
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onRefresh() {
		setRefreshing(true);
		refreshData();
	}

	/**
	 * Skipped while no spaces are joined, because showDefaultSpace would only find the empty list
	 * again.
	 */
	private void refreshData() {
		if (!mSpaceListIsEmpty) {
			showDefaultSpace();
		}
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		mAdapter.setVisible(getUserVisibleHint());
	}
	private void jumpToManageSpaceActivity() {
		Intent intent = new Intent(getActivity(), ManageSpaceActivity.class);
		intent.putExtra("EXTRA_KEY_SPACE", mSpace);
		// The result is handled in onActivityResult under REQ_CODE_MANAGE_SPACE.
		startActivityForResult(intent, REQ_CODE_MANAGE_SPACE);
	}



	private void showDefaultSpace() {
		// The stored default may be null, and then showSpaceWithList opens the first joined space.
		String defaultSpaceId = App.getInstance().getSettings().DEDAULT_SPACE.getValue();
		getJoinedSpaceData(defaultSpaceId);
	}

	private void getFirstJoinedSpaceData() {
		getJoinedSpaceData(null);
	}

	/**
	 * @param spaceId need open space id, null use first space in list
     */
	private void getJoinedSpaceData(final String spaceId) {
		// A one-element array lets the anonymous callbacks set a flag that the error listener
		// reads. Cache and network results may both arrive, so showSpaceWithList can run twice;
		// only the network pass warns about a missing space.
		final boolean[] cacheShowed = {false};

		Bratelin.spaceHelper.getJoined(new DataLoaderCallback<List<Space>>() {
			@Override
			public void onLoadCacheFinished(List<Space> spaces) {
				cacheShowed[0] = true;
				showSpaceWithList(spaceId, spaces, false);
			}

			@Override
			public void onLoadDataFinished(List<Space> spaces) {
				showSpaceWithList(spaceId, spaces, true);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException hbException) {
				// A null error falls back to the local database, but only if the cache has not
				// already shown a list. Error code 100 leads to the exit dialog, and any other
				// error is shown as a toast.
				if (hbException == null) {
					if (!cacheShowed[0]) {
						getSpaceListFromDB(spaceId);
					}
                } else if (hbException.getErrorCode() == 100) {
                    showExitDialog();
				} else {
					ToastUtil.showToast(getActivity(), hbException.getMessage(), Toast.LENGTH_SHORT);
				}
			}
		});
	}

	private void getSpaceListFromDB(final String spaceId) {
		// Loads every stored space from local storage and treats the result like a network list,
		// with the missing-space warning enabled.
		Bratelin.spaceHelper.asyncQueryAllSpaces(new CacheDataLoaderCallback<List<Space>>() {
			@Override
			public void onLoadCacheFinished(List<Space> spaces) {
				showSpaceWithList(spaceId, spaces, true);
			}
		});

	}

	private void getTableList() {
		// Cached and network lists both go to onTableChanged, marked with fromCache, and
		// mTableList keeps the unfiltered list each time.
		Bratelin.spaceAppHelper.getSpaceTableBySpaceId(mSpaceId, new DataLoaderCallback<List<SpaceTable>>() {
			@Override
			public void onLoadCacheFinished(List<SpaceTable> spaceApps) {
				mTableList = spaceApps;
				onTableChanged(spaceApps, true);
			}

			@Override
			public void onLoadDataFinished(List<SpaceTable> spaceApps) {
				mTableList = spaceApps;
				onTableChanged(spaceApps, false);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
				setErrorView(e.getMessage());
			}
		});

	}

	/**
	 * Turning the spinner off only happens while it is spinning, while turning it on always
	 * happens; a null layout is ignored.
	 */
	protected void setRefreshing(boolean isRefreshing) {
		if (mSwipeRefreshLayout != null) {
			if (!isRefreshing && mSwipeRefreshLayout.isRefreshing()) {
				mSwipeRefreshLayout.setRefreshing(isRefreshing);
			} else if (isRefreshing) {
				mSwipeRefreshLayout.setRefreshing(isRefreshing);
			}
		}
	}

	private void initListView() {
		// A pull-to-refresh does nothing until a space id is known.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (mSpaceId != 0) {
					refreshData();
				}

			}
		});

		// use a linear layout manager
		mRecylerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecylerView.setHasFixedSize(true);

        mRecylerView.setSwipeMenuCreator(mSwipeMenuCreator);
        mRecylerView.setSwipeMenuItemClickListener(mMenuItemClickListener);

        mAdapter = new RecyclerTableListAdapter(getActivity());
        mAdapter.setOnItemClickListener(this);
        mAdapter.setHeaderView(mHeader);
        mRecylerView.setAdapter(mAdapter);
        mRecylerView.setOnItemMovementListener(mOnItemMovementListener);
        mRecylerView.setOnItemStateChangedListener(mOnItemStateChangedListener);
        // Dragging is on here; updateSpaceByRight later turns it on or off according to the user's
        // rights.
        mRecylerView.setLongPressDragEnabled(true);
        mRecylerView.setOnItemMoveListener(onItemMoveListener);

	}

    /**
     * Adds only one item, a delete button in the right-hand menu, so menuPosition 0 in
     * mMenuItemClickListener always means delete.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {

            int width = getResources().getDimensionPixelSize(R.dimen.table_delete_margin);

            // 1. MATCH_PARENT 自适应高度，保持和Item一样高;
            // 2. 指定具体的高，比如80;
            // 3. WRAP_CONTENT，自身高度，不推荐;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity)
                    .setBackgroundDrawable(R.drawable.table_delete_selector_red)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };

    /**
     * Menu click listener.
     */
    private OnSwipeMenuItemClickListener mMenuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            // The menu closes first, then position 0 opens the delete confirmation for that row.
            closeable.smoothCloseMenu();// 关闭被点击的菜单。
            if (menuPosition == 0) {
                showDeleteDialog(adapterPosition);
            }
        }
    };

    /**
     * Sends the full order to the server after a drag. Success needs no action; an error with a
     * message is shown as a toast.
     */
    private void updateAppOrder() {
        Bratelin.spaceHelper.updateAppOrder(mSpaceId, getSortingAppIdList(),
                new NetDataLoaderCallback<Void>() {
                    @Override
                    public void onLoadDataFinished(Void result) {

                    }
                }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                if (e != null) {
                    ToastUtil.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                }

            }
        });
    }

    /**
     * Adapter rows come first in their on-screen order, then the tables hidden from the banner.
     * For example, rows [7, 3] and hidden [9] give [7, 3, 9], each widened to Long.
     */
    private List<Long> getSortingAppIdList(){
        List<SpaceTable> items = mAdapter.getItems();

        List<Long> appIds = new ArrayList<>(items.size());

        for (SpaceTable spaceTable : items){
            appIds.add(Long.valueOf(spaceTable.getTableId()));
        }

        // noticeTableId
        for (SpaceTable spaceTable : displayNotInBannerAppList) {
            appIds.add(Long.valueOf(spaceTable.getTableId()));
        }


        return appIds;
    }
    /**
     * Rebuilt by onTableChanged. It is created at declaration because getSortingAppIdList iterates
     * it even before any table has loaded.
     */
    private List<SpaceTable> displayNotInBannerAppList = new ArrayList<>();

    /**
     * 当Item被拖拽的时候
     */
    private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            HBDebug.v("jeff", "onItemMove fromPosition:" + fromPosition + " toPosition:" + toPosition);

            mAdapter.onItemMove(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int position) {

        }
    };

    /**
     * Only admins may drag or swipe, and never the header row. Allowing either turns
     * pull-to-refresh off so the gesture cannot start a refresh; it is turned back on when the
     * touch becomes idle.
     */
    private OnItemMovementListener mOnItemMovementListener = new OnItemMovementListener() {
        @Override
        public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // 不支持什么方向的拖拽。
            HBDebug.v("jeff", "onDragFlags");
            if (mIsAdmin && !(viewHolder instanceof RecyclerTableListAdapter.HeaderViewHolder)){
                int moveFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                mSwipeRefreshLayout.setEnabled(false);
                return moveFlag;
            } else {
                return 0;
            }
        }

        @Override
        public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // 不支持什么方向的侧滑。
            if (mIsAdmin && !(viewHolder instanceof RecyclerTableListAdapter.HeaderViewHolder)){
                mSwipeRefreshLayout.setEnabled(false);
                HBDebug.v("jeff", "onSwipeFlags");
                return ItemTouchHelper.START;
            } else {
                return 0;
            }
        }
    };

    private OnItemStateChangedListener mOnItemStateChangedListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            HBDebug.v("jeff", "onSelectedChanged:" + actionState);
            // When the drag or swipe ends, refresh is enabled again and the new order is saved
            // only if the adapter reports a move.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // 状态改变
                mSwipeRefreshLayout.setEnabled(true);
                if (mAdapter.hasMoved()){
                    updateAppOrder();
                }
            }
        }
    };




	private void initFeedAnimation() {

	}

	/**
	 * Configures a drag-sort controller for the given list: drag handle and click-remove view ids,
	 * sorting on, and dragging starting on touch down.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DOWN);
		return controller;
	}


	private void showDeleteDialog(final int adapterPosition) {
        // The row at adapterPosition names the table in the title and gives the id to delete.
        final SpaceTable spaceTable = mAdapter.getItem(adapterPosition);
		final MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.Type.NORMAL);
		dialog.setMessage(getString(R.string.delete_space_alert));
		dialog.setTitle(getString(R.string.delete) + spaceTable.getName() + " ？");
		dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
			@Override
			public void onClick() {
				mSwipeRefreshLayout.setRefreshing(true);
				LogUtil.d("tata", "删除表delete格的Id = " + spaceTable.getTableId());
				// The table is deleted on the server first. The row holding that table is removed
				// only after that succeeds.
				Bratelin.tableHelper.delete(spaceTable.getTableId(), new NetDataLoaderCallback<Void>() {

							@Override
							public void onLoadDataFinished(Void result) {
								mSwipeRefreshLayout.setRefreshing(false);
								mAdapter.removeTable(spaceTable.getTableId());

							}
						}, new ErrorListener() {
							@Override
							public void onErrorOccured(HBException e) {
								// setRefreshing(false) stops the spinner only if it is still
								// running.
								setRefreshing(false);
								ToastUtil.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
							}
						}
				);
			}
		});
		dialog.show();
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
			CreateTableActivity.startForCreate(getActivity(), mSpaceId);
		} else if (v.getId() == R.id.create_space) {
			createSpace();
		}
	}

	public void createSpace() {
		// Empty input only shows a toast. After a successful create, showCreatedFristSpace clears
		// the default space so the first joined space opens.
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
					Bratelin.spaceHelper.create(input,
							new NetDataLoaderCallback<Space>() {

								@Override
								public void onLoadDataFinished(Space createdSpace) {
									insertEventLog("v4_space_create_succeed");
									showCreatedFristSpace(createdSpace);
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
		if (mToolbar != null) {
			mToolbar.setTitle(mSpace.getName());
		}
	}

	/**
	 * Confirming exits the app. Declining removes "type" from the intent so the web request is not
	 * handled again, then closes the dialog.
	 */
	private void exitAppAlert() {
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

	/**
	 * A missing or non-decimal spaceIdStr is ignored. After a successful join, that space is
	 * loaded and opened.
	 */
	private void sendInviteCode(final String spaceIdStr, String inviteCode) {
		int spaceId;
		try {
			spaceId = Integer.parseInt(spaceIdStr);
		} catch (NumberFormatException e) {
			return;
		}
		Bratelin.spaceMemberHelper.joinByInviteCode(spaceId, inviteCode,
				new NetDataLoaderCallback<Void>() {
					@Override
					public void onLoadDataFinished(Void result) {
						HBToast.showToast("成功加入工作区");
						// Reloading with the invited id lets showSpaceWithList select the space
						// just joined.
						getJoinedSpaceData(spaceIdStr);
					}
				},new ErrorListener() {
					@Override
					public void onErrorOccured(HBException e) {
						HBToast.showToast(e.getMessage());
					}
				});
	}

	/**
	 * One-button dialog shown for error code 100 from the space load; its button exits the app.
	 */
	private void showExitDialog() {
		MaterialDesignDialog.showExitDialog(getActivity(),
				getResources().getString(R.string.exit_title),
				getResources().getString(R.string.exit_content),
				new MaterialDesignDialog.OnOneButtonClickListener() {
					@Override
					public void onPositiveButtonClick(View v) {
						App.getInstance().exitApp(getActivity());
					}
				});
	}


	private void updateSpaceData() {
		onRefresh();
	}

	/**
	 * Leaves company mode, shows the spinner and loads the joined spaces with the given id
	 * selected.
	 */
	public void joinSpace(long spaceId) {
		hideCompany();
		setRefreshing(true);
		getJoinedSpaceData(String.valueOf(spaceId));
	}

	/**
	 * Only acts in company mode: it returns to space mode, shows the list and member row again,
	 * and hides the company fragment.
	 */
	private void hideCompany() {
		if (mClickType == CLICK_TYPE_COMPANY) {
			mClickType = CLICK_TYPE_SPACE;
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			mSpaceMemberLayout.setVisibility(View.VISIBLE);
			hideCompanyFragment();
		}
	}

	/**
	 * If the requested space is already shown and the list is not empty, a refresh is enough.
	 * Otherwise the joined spaces are loaded with that id selected.
	 */
	public void openSpaceById(long spaceId) {
		hideCompany();
		setRefreshing(true);
		if (!mSpaceListIsEmpty && mSpace != null && mSpace.getSpaceId() == spaceId) {
			onRefresh();
		} else {
			getJoinedSpaceData(String.valueOf(spaceId));
		}
	}

	/**
	 * Fetches the company list and switches to company mode for the first one whose id matches. If
	 * none matches or the request fails, nothing changes.
	 */
	public void openJoinedCompanyById(final long company) {
		Bratelin.companyHelper.getCompanyList(new NetDataLoaderCallback<List<Company>>(){
			@Override
			public void onLoadDataFinished(List<Company> companies) {
				for (int i = 0; i < companies.size(); i++) {
					if (companies.get(i).getCompany_id() == company) {
						mClickType = CLICK_TYPE_COMPANY;
						showCompanyFragment(companies.get(i));
						mSwipeRefreshLayout.setVisibility(View.GONE);
						mSpaceMemberLayout.setVisibility(View.GONE);
						mFabCreateTable.setVisibility(View.GONE);
						mPopEmptySpace.setVisibility(View.GONE);
						updateToolbarTitle(false);
						break;
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {

			}
		});

	}

	/**
	 * mToLastPosition is set before loading so the next network table list scrolls to its last
	 * row.
	 */
	public void openSpaceByMarket(long spaceId) {
		hideCompany();
		setRefreshing(true);
		mToLastPosition = true;
		getJoinedSpaceData(String.valueOf(spaceId));
	}

	/**
	 * Ids are compared as decimal strings, so space 42 matches "42" but not "042". A match opens
	 * the space; otherwise the no-permission dialog appears.
	 */
	private void openSpaceByInvite() {
		Bratelin.spaceHelper.asyncQueryAllSpaces(new CacheDataLoaderCallback<List<Space>>() {
			@Override
			public void onLoadCacheFinished(List<Space> spaces) {

				boolean hasSpace = false;
				for (int i = 0; i < spaces.size(); i++){
					if (String.valueOf(spaces.get(i).getSpaceId()).equals(mInvitedSpaceId)) {
						hasSpace = true;
						break;
					}
				}

				if (hasSpace) {
					showSpaceWithList(mInvitedSpaceId, spaces, true);
				} else {
					openSpaceAlertNoPermission();
				}
			}
		});
	}

	private void openSpaceAlertNoPermission() {
		AlertDialog.Builder builder = HBUtils.getDialogBuilder(getActivity());
		builder.setTitle("提醒");
		builder.setMessage("你没有权限打开被邀请的工作空间");
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The table and app ids are stored for toItemListByAppId. Casting to int keeps only the low 32
	 * bits, so 4294967297 becomes 1.
	 */
	public void openTableByMarket(long spaceId, long tableId, long applicationId) {
		hideCompany();
		setRefreshing(true);
		getJoinedSpaceData(String.valueOf(spaceId));
		mNeedToItemListApp = true;
		mTableId = (int) tableId;
		mAppId = (int) applicationId;
	}


	public void showCreatedFristSpace(Space createdSpace) {
		// Clearing the stored default makes the following load open the first joined space.
		App.getInstance().getSettings().DEDAULT_SPACE.setValue(null);
		getFirstJoinedSpaceData();
	}

	/**
	 * An empty or null list shows the empty state. With an id, the list is searched and each entry
	 * is compared with Integer.parseInt(needShowSpace). If no space was shown before, the first
	 * one is used; a match is shown; otherwise the current space stays and, for network results, a
	 * toast reports it. Example: ids [5, 8] and "8" shows 8; "9" while 5 is shown keeps 5.
	 */
	private void showSpaceWithList(String needShowSpace, List<Space> list, boolean needAlert) {
		if (list == null || list.size() == 0) {
			showEmptySpaceList();
		} else if (needShowSpace != null) {
			boolean isHasSpace = false;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getSpaceId() == Integer.parseInt(needShowSpace)) {
					mSpace = list.get(i);
					isHasSpace = true;
					break;
				}
			}
			if (mSpace == null) {
				mSpace = list.get(0);
				updateSpaceShow();
			} else if (isHasSpace) {
				updateSpaceShow();
			} else {
				if (needAlert) {
					ToastUtil.showToast(mActivity, "被打开的工作区不存在", Toast.LENGTH_SHORT);
				}
			}
		} else {
			mSpace = list.get(0);
			updateSpaceShow();
		}
	}

	/**
	 * Hides the list, create button, hints and navigation icon, and shows the create-space view.
	 * The web intent may still be handled here when the user has no spaces.
	 */
	private void showEmptySpaceList() {
		mSpaceListIsEmpty = true;
		mToolbar.setNavigationIcon(null);
		getActivity().invalidateOptionsMenu();

		if (mRecylerView.getVisibility() == View.VISIBLE) {
			mRecylerView.setVisibility(View.GONE);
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
			dealIntentFromWeb();
		}
	}


	/**
	 * Order matters: the space is saved as the default so refreshes reopen it, then header, feed
	 * and tables are requested. Rights are applied before a pending jump runs. The spinner stops
	 * and the member row is filled last.
	 */
	public void updateSpaceShow() {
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
				dealIntentFromWeb();
			}
		}

		updateSpaceByRight();
		toItemListByAppId();

		hideEmptySpaceList();

		setRefreshing(false);

		initSpaceMemberData();

	}
	@Override
	public void tableListDataLoaded() {
		 hideEmptySpaceList();
	}

	/**
	 * The notice is shown at most once per fragment instance.
	 */
	private void showHeader() {
		if (mNotice == null) {
			Notice notice = HBUtils.getNotice();
			if (notice != null) {
				mNotice = notice;
				mAdapter.showNotice(mNotice);
			}
		}
	}

	private void showFeed() {
		mAdapter.setSpaceStream(mSpaceStream);
		mAdapter.showFeed();
	}


	/**
	 * Results for a detached fragment are ignored. Tables marked for the banner fill the list, and
	 * the rest go to displayNotInBannerAppList. An empty list shows the empty view and, for admins
	 * who never dismissed it, the create-table hint. Only network results scroll, to the last row
	 * if mToLastPosition is set, otherwise to the top. A pending jump is retried when the list is
	 * not empty.
	 */
	public void onTableChanged(List<SpaceTable> spaceApps, boolean fromCache) {
		if (!isAdded()){
			return;
		}
		setRefreshing(false);

		if (spaceApps == null) {
			return;
		}

		List<SpaceTable> filteringAppList = new ArrayList<>(spaceApps.size());
		displayNotInBannerAppList.clear();
		for (SpaceTable app : spaceApps){
			if (app.isDisplayInBanner()){
				filteringAppList.add(app);
			} else {
				displayNotInBannerAppList.add(app);
			}
		}

		if (filteringAppList != null && filteringAppList.size() > 0) {
		}

		if (filteringAppList.size() == 0) {
			mAdapter.setTableListEmptyView();

			if (mIsAdmin && !SharedPreferenceUtil.getInstance().getBoolean("popEmptySpace")) {
				showCreateTableIndicator();
			}
		} else {
			mAdapter.hiedTableListEmptyView();

			hideCreateTableIndicator();
		}

		mAdapter.setSpaceId(mSpaceId);
		mAdapter.setData(filteringAppList);

		if (!fromCache){
			if (filteringAppList.size() != 0){
				if (mToLastPosition){
					HBDebug.v("jeff","mToLastPosition:" + mAdapter.getItemCount());
					mToLastPosition = false;
					mRecylerView.scrollToPosition(mAdapter.getItemCount() - 1);
				} else {
					mRecylerView.scrollToPosition(0);
				}
			}
		}

		if (mNeedJumpToItemList) {
			if (filteringAppList.size() == 0) {

			} else {
				toItemListApp(mTableId, mAppId);
			}
		}

	}

	/**
	 * Searches the unfiltered list. On a match it opens the table and clears the pending flag; if
	 * the list is null or has no match, the target is kept for the next table load.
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
	 * The result comes back under REQ_CODE_ITEM_LIST.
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
	 * Cached and network feed lists both replace mSpaceStream and redraw the header feed; an error
	 * goes to setErrorView.
	 */
	private void getFeed() {

		Bratelin.streamHelper.getSpaceStream(mSpaceId, 0, LIMIT_COUNT, 0, new DataLoaderCallback<List<SpaceStream>>() {
			@Override
			public void onLoadCacheFinished(List<SpaceStream> spaceStreams) {
				mSpaceStream = spaceStreams;
				showFeed();
			}

			@Override
			public void onLoadDataFinished(List<SpaceStream> spaceStreams) {
				mSpaceStream = spaceStreams;
				showFeed();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
				setErrorView(e.getMessage());
			}
		});
	}

	/**
	 * The hint is only shown to admins while the empty-space-list hint is gone, so both hints are
	 * never up at once.
	 */
	public void showCreateTableIndicator() {
		if (mPopEmptySpaceList.getVisibility() == View.GONE && mIsAdmin) {
			mCreateTableIndicatorIsShow = true;
			mPopEmptySpace.setVisibility(View.VISIBLE);
		}
	}

	private void hideCreateTableIndicator() {
		if (mCreateTableIndicatorIsShow) {
			mCreateTableIndicatorIsShow = false;
			mPopEmptySpace.setVisibility(View.GONE);
		}
	}

	/**
	 * mIsAdmin is true when any right equals "manage" exactly. Admins get the create button,
	 * dragging and the swipe delete menu. Other users lose all three, since a null menu creator
	 * removes the swipe menu. The adapter redraws and the options menu is rebuilt either way.
	 */
	private void updateSpaceByRight() {
		boolean isManage = false;
		for (String right: mSpace.getRights()) {
			if (right.equals("manage")) {
				isManage = true;
				break;
			}
		}
		mIsAdmin = isManage;
		if (mIsAdmin) {
			mFabCreateTable.setVisibility(View.VISIBLE);
			if (mCreateTableIndicatorIsShow) {
				mPopEmptySpace.setVisibility(View.VISIBLE);
			}
			mRecylerView.setLongPressDragEnabled(true);
			mRecylerView.setSwipeMenuCreator(mSwipeMenuCreator);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			mFabCreateTable.setVisibility(View.GONE);
			if (mPopEmptySpace.getVisibility() == View.VISIBLE) {
				mPopEmptySpace.setVisibility(View.GONE);
			}
			mRecylerView.setLongPressDragEnabled(false);
			mRecylerView.setSwipeMenuCreator(null);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Consumes the flag set by openTableByMarket once, then tries the jump with the stored ids.
	 */
	private void toItemListByAppId() {
		if (mNeedToItemListApp) {
			hideEmptySpaceList();
			mNeedToItemListApp = false;
			toItemListApp(mTableId, mAppId);
		}
	}

	/**
	 * State changes only when the empty view is visible, so repeated calls after the first do
	 * nothing beyond the base class call.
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


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Always returns to space mode and closes the list, but reloads only when the picked space
	 * differs from the current one. mSpace must already be set.
	 */
	public void onClickSpace(Space space) {
		mClickType = CLICK_TYPE_SPACE;
		mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		mSpaceMemberLayout.setVisibility(View.VISIBLE);
		hideCompanyFragment();
		hideSpaceList();
		if (mSpace.getSpaceId() != space.getSpaceId()) {
			setRefreshing(true);
			mSpace = space;
			updateSpaceShow();
		}
	}

	/**
	 * Starts in space mode. Company mode hides the list and member row and shows the company
	 * fragment.
	 */
	private int mClickType = CLICK_TYPE_SPACE;



	/**
	 * Switches to company mode. hideSpaceList runs after mClickType changes, so the member row
	 * stays hidden and the title later shows the company name.
	 */
	public void onClickCompany(Company company) {
		mClickType = CLICK_TYPE_COMPANY;
		hideSpaceList();
		showCompanyFragment(company);
		mSwipeRefreshLayout.setVisibility(View.GONE);
		mSpaceMemberLayout.setVisibility(View.GONE);
		mFabCreateTable.setVisibility(View.GONE);
		mPopEmptySpace.setVisibility(View.GONE);

	}

	/**
	 * The single company fragment is reused. If already added, it is updated and shown; otherwise
	 * it is added to the company container.
	 */
	public void showCompanyFragment(Company company) {
		mCompany = company;
		if (mCompanyFragment == null) {
			mCompanyFragment = CompanyFragment.newInstance();
		}
		mCompanyFragment.setCompany(company);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (mCompanyFragment.isAdded()) {
			mCompanyFragment.update();
			ft.show(mCompanyFragment).commit();
		} else {
			ft.add(R.id.fl_content_company, mCompanyFragment).commit();
		}
	}



	/**
	 * commitAllowingStateLoss lets the hide go through even after the activity has saved its
	 * state.
	 */
	public void hideCompanyFragment() {
		if (mCompanyFragment != null) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.hide(mCompanyFragment);
			ft.commitAllowingStateLoss();
		}
	}

}
