/*
 * Shows the apps of one space in a drag-sortable list and lets users with the right role reorder
 * and delete them. Data comes from the cache through initData, or from the activity through
 * onAppChanged, and is held in mAppList and the adapter. Long-clicking a row calls setEditMode,
 * which turns on dragging. Each drop reorders the adapter in place, and updateAppOrder sends that
 * order to the server. Above the list one optional header is shown: a video guide or a notice.
 * Closing the header records it as read in shared preferences.
 */
package com.bratelin.fragments.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.adapter.AppListAdapter;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.fragments.BaseTabFragment;
import com.bratelin.model2.App;
import com.bratelin.model2.Notice;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.OpenURLManager;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.SpaceActivity;
import com.bratelin.view.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

/**
 * Users see the application list of a cube.
 */
public class AppListFragment extends BaseTabFragment implements SpaceActivity.AppListener,SpaceActivity.SwipeRefreshController {


	/**
	 * Used as the log tag for the cache and change messages.
	 */
	private final static String TAG = AppListFragment.class.getSimpleName();
	private boolean isEditModeOpen;
	/**
	 * Last list given to onAppChanged or loaded from cache. It is null until the first load.
	 */
	private List<App> mAppList;
	private BaseTabFragment.SpaceDataUpdater mSpaceDataUpdater;
    private BaseTabFragment.RoleHolder mRoleHolder;
    private DragSortController mController;

    private AppListAdapter mAdapter;
	private DragSortListView mDragSortListView;
	private List<Long> appIds;

    /**
     * Set once a header has been added. It is not cleared when the header is closed, so showHeader
     * adds no further header for this fragment instance.
     */
    private boolean mIsHeaderSHow;
    private View mHeader;
    private View mFooter;
    private View mEmptyView;
    private View mMarketHintTop;
    private View mMarketHintButton;
    /**
     * Notice shown in the TIP header. It is null when no notice header is shown, and
     * markNoticeAsRead clears it on close.
     */
    private Notice mNotice;

    /**
     * Tells markNoticeAsRead which preference to update: the video guide flag or the stored
     * notice.
     */
    private enum HeaderType {
        TIP,VIDEO;
    }

	public AppListFragment() {

	}

	/**
	 * Builds the touch controller for the list. Drags start on touch-down on the row's drag
	 * handle, and the click-remove view id is also registered. Until setEditMode(true) enables
	 * dragging on the list, the controller still receives touches but no drag begins.
	 */
	public DragSortController buildController( DragSortListView dslv) {

        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DOWN);
        return controller;
    }

	public void setAppIds(List<Long> appIds) {
		this.appIds = appIds;
	}

	public void updateAppOrder() {

         // The order sent is whatever the adapter holds now, so every drop must already be
         // applied. On success the whole space is reloaded. On error the message is shown and
         // the space is reloaded so the list matches the server order.
         Bratelin.spaceHelper.updateAppOrder(mSpaceId , getSortingAppIdList(),
                 new NetDataLoaderCallback<Void>() {
                     @Override
                     public void onLoadDataFinished(Void object) {
                         ToastUtil.showToast(getActivity(),getString(R.string.tip_message_update_app_list_order_succeed),Toast.LENGTH_SHORT);
                         mSpaceDataUpdater.updateSpaceData();
                     }
                 }, new ErrorListener() {
                     @Override
                     public void onErrorOccured(HBException e) {
                         if (e != null)
                             ToastUtil.showToast(getActivity(),e.getMessage(),Toast.LENGTH_SHORT);
                         mSpaceDataUpdater.updateSpaceData();
                     }
                 });
	}

	/**
	 * Collects app ids in the adapter's current row order. Header and footer views are not part of
	 * the adapter data, so they never appear here. An empty adapter gives an empty list.
	 */
	public List<Long> getSortingAppIdList() {

        List<App> data = mAdapter.getData();
        List<Long> appIdList = new ArrayList<Long>(data.size());
        for (App app : data) {
             appIdList.add(app.getAppId());
		}
        return appIdList;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// The host activity must implement SpaceDataUpdater and RoleHolder, or these casts throw
		// ClassCastException.
		mSpaceDataUpdater = (BaseTabFragment.SpaceDataUpdater) activity;
        mRoleHolder = (BaseTabFragment.RoleHolder) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);
        // initAdapter must run after onCreateView has found mDragSortListView, and before
        // initData, whose cache callback fills mAdapter through onAppChanged.
        initAdapter();

        initListener();

        initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_app_list,null);
        initView(view);
        mEmptyView = view.findViewById(R.id.empty);

        mMarketHintTop = view.findViewById(R.id.iv_market_hint_top);
        mMarketHintButton = view.findViewById(R.id.iv_market_hint_buttom);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // A pull-to-refresh asks the host activity to reload the whole space instead of reloading
        // only the apps.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSpaceDataUpdater.updateSpaceData();
            }
        });
        initDSLV(inflater, view);
        return view;
	}

    /**
     * The footer is added here once. onAppChanged later shows it or hides it depending on whether
     * the list is empty.
     */
    private void initDSLV(LayoutInflater inflater, View view) {
        mDragSortListView = (DragSortListView) view.findViewById(R.id.drag_sort_list_view);

        mFooter = inflater.inflate(R.layout.frame_feed_list_footer, null);
        mController = buildController(mDragSortListView);
        mDragSortListView.addFooterView(mFooter);
        mDragSortListView.setOnTouchListener(mController);
        // Dragging starts off; only setEditMode(true) enables it.
        mDragSortListView.setDragEnabled(false);
        mDragSortListView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Moves the item in the adapter only. For rows A,B,C, drop(0,2) removes A to give
                // B,C and then inserts at 2 to give B,C,A. The server sees the new order only when
                // updateAppOrder runs.
                if (from != to) {
                    App item = mAdapter.getItem(from);
                    mAdapter.remove(item);
                    mAdapter.insert(item, to);

                }
            }
        });
    }

    private void initData() {
        showLoadingView();
        // Shows the loading view, then fills the list from the cached apps. isCache is passed as
        // true.
        Bratelin.appHelper.asyncQueryAppBySpaceId( mSpaceId,new CacheDataLoaderCallback<List<App>>() {
            @Override
            public void onLoadCacheFinished(List<App> object) {
                LogUtil.d(TAG,"onLoadCacheFinished =" + object.size());
                mAppList = object;
                onAppChanged(object,true);
            }
        });
    }

    private void initListener() {
        mDragSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer clicks are ignored.
                if (view == mHeader || view == mFooter) {
                    return;
                } else {
                    // The fragment adds at most one header, so one is subtracted. With a header
                    // shown, tapping list position 3 opens adapter item 2.
                    if (mDragSortListView.getHeaderViewsCount() > 0) {
                        position = position -1;
                    }
                    // Opening an app clears its new flag and redraws the list so the marker goes
                    // away.
                    if (mAdapter.getItem(position).isNew()) {
                        mAdapter.getItem(position).setIsNew(false);
                        mAdapter.notifyDataSetChanged();
                    }
                    EventLogAgent.insertEventLog("v4_space_app_click",String.valueOf(mSpaceId));
                    Intent intent = new Intent(getActivity(),ItemListActivity.class);
                    intent.putExtra("appId",mAdapter.getItem(position).getAppId());
                    intent.putExtra("appName",mAdapter.getItem(position).getName());
                    intent.putExtra("defaultViewId",mAdapter.getItem(position).getDefaultViewId());
                    startActivity(intent);
                }

            }
        });

        mDragSortListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (view == mHeader || view == mFooter) {
                    return true;
                } else {
                    if (mDragSortListView.getHeaderViewsCount() > 0) {
                        position = position -1;
                    }
                    App app = mAdapter.getItem(position);
                    // Only when the role holder returns true does a long click enter edit mode and
                    // notify the activity. Returning true consumes the long click in every case,
                    // so no normal click fires after it.
                    if (mRoleHolder.getRole()) {
                        setEditMode(true);
                        ( (SpaceActivity) getActivity()).OnAppListItemChanged(true);
                    }
                }
                return true;
            }
        });
    }

	public void setEditMode(boolean isEditModeOpen) {
		this.isEditModeOpen = isEditModeOpen;
        mDragSortListView.setDragEnabled(isEditModeOpen);
        mAdapter.setEditMode(isEditModeOpen);
        // Pull-to-refresh is disabled while editing, so a pull gesture cannot trigger a space
        // reload during a reorder.
        mSwipeRefreshLayout.setEnabled(!isEditModeOpen);
	}

	private void showDeleteDialog(final App app) {

		final MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.Type.NORMAL);
		dialog.setMessage(getString(R.string.delete_space_alert));
		dialog.setTitle(getString(R.string.delete) + app.getName() + " ？");
		dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
			@Override
			public void onClick() {
                // The row is removed from the adapter before the server answers. On error the
                // toast is shown and the row stays removed until the list is next reloaded.
                mAdapter.remove(app);
                mSwipeRefreshLayout.setRefreshing(true);
                Bratelin.appHelper.delete(app.getAppId(), new NetDataLoaderCallback<Void>() {
                    @Override
                    public void onLoadDataFinished(Void object) {
                        // On success the whole space is reloaded, and the activity is told the
                        // list changed with false.
                        mSpaceDataUpdater.updateSpaceData();
                        ( (BaseTabFragment.OnAppListItemChangeListener)getActivity()).OnAppListItemChanged(false);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException e) {
                        setRefreshing(false);
                        ToastUtil.showToast(getActivity(),e.getMessage(),Toast.LENGTH_SHORT);
                    }
                });
			}
		});
		dialog.show();
	}

	private void initAdapter() {

		mAdapter = new AppListAdapter(getActivity());
        // The adapter's delete button goes through a confirmation dialog; it never deletes
        // directly.
        mAdapter.setOnDeleteItemClickListener(new AppListAdapter.OnDeleteItemClickListener() {
            @Override
            public void onDeleteItemClick(App app) {
                showDeleteDialog(app);
            }
        });
        // Needs mDragSortListView from onCreateView; see the ordering in onActivityCreated.
        mDragSortListView.setAdapter(mAdapter);
    }

    @Override
	protected CharSequence createName() {
		// The tab name is the text Html.fromHtml produces from an HTML character entity.
		return Html.fromHtml("&#xe604");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the list last stored by initData or onAppChanged, or null before any load.
	 */
	public List<App> getApps() {
		return mAppList;
	}

    @Override
    public void onAppChanged(List<App> appList, boolean isCache) {
        LogUtil.d(TAG,"onAppChanged: isCache=" + isCache + " , appList isEmpty :" + HBUtils.isEmpty(appList));
        // Callbacks can arrive after the fragment is detached. Touching views or getString then
        // would fail, so such calls stop here.
        if (!isAdded()) {
            return;
        }
        setRefreshing(false);

        // A header is tried only when there are apps. showHeader itself makes sure only one is
        // added.
        if (appList != null && appList.size() > 0) {
           showHeader();
        }

        // A null list leaves the current rows and views unchanged; only the refresh spinner is
        // stopped.
        if (appList != null) {
            if (appList.size() == 0) {
                // An empty space shows the market hints when the role holder returns true.
                // Otherwise it shows the empty-list message.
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
            mAppList = appList;
            mAdapter.setData(appList);
        }
    }

    /**
     * The video guide takes priority when its preference flag is set. Otherwise a notice from
     * HBUtils.getNotice is shown, if there is one.
     */
    private void showHeader() {
        if (!mIsHeaderSHow) {
            if (SharedPreferenceUtil.getInstance().getBoolean("isShowVideoGuide")) {
                mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.guide_video_view,null);

                SimpleDraweeView image = (SimpleDraweeView) mHeader.findViewById(R.id.image);
                // Fixes the preview image's aspect ratio so it keeps its shape at any width.
                image.setAspectRatio(1.78f);
                image.setImageURI(Uri.parse("https://videos.example/video/intro.png"));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // First asks for a player that accepts video/mp4. If no activity handles
                        // that, a plain view intent for the same URI is sent instead.
                        try {
                            Intent t = new Intent(Intent.ACTION_VIEW);
                            Uri url = Uri.parse("https://videos.example/video/intro.mp4");
                            t.setDataAndType(url, "video/mp4");
                            startActivity(t);

                        } catch (ActivityNotFoundException e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri url = Uri.parse("https://videos.example/video/intro.mp4");
                            intent.setData(url);
                            startActivity(intent);
                            return;
                        } finally {
                            // The finally block runs even after the catch returns, so the guide is
                            // always marked as seen without removing the header.
                            markNoticeAsRead(HeaderType.VIDEO,false);
                        }
                    }
                });
                mHeader.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        markNoticeAsRead(HeaderType.VIDEO,true);
                    }
                });
                mIsHeaderSHow = true;
                mDragSortListView.addHeaderView(mHeader);
            } else {
                // A notice header already exists, so none is inflated again.
                if (mNotice != null) {
                    return;
                }
                Notice notice = HBUtils.getNotice();
                if (notice != null) {
                    mNotice = notice;
                    mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.notice_view,null);
                    TextView tvType = (TextView) mHeader.findViewById(R.id.tv_type);
                    TextView tvTitle = (TextView) mHeader.findViewById(R.id.tv_title);

                    tvType.setText(notice.getType().getName());
                    tvTitle.setText(notice.getTitle());

                    // Tints the type label's rounded background with the color of the notice type.
                    // This cast needs the background to be a GradientDrawable.
                    GradientDrawable gd = (GradientDrawable) tvType.getBackground();
                    gd.setColor(Config._getIconColor(notice.getType().getColor()));

                    mHeader.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mNotice != null) {
                                // Opening the link marks the notice read but leaves the header in
                                // place.
                                OpenURLManager.getInstance().openUrl(mNotice.getLink(),getActivity());
                                markNoticeAsRead(HeaderType.TIP,false);
                            }
                        }
                    });
                    mHeader.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markNoticeAsRead(HeaderType.TIP,true);
                        }
                    });
                    mIsHeaderSHow = true;
                    mDragSortListView.addHeaderView(mHeader);
                }
            }
        }
    }

    /**
     * Clicking a header marks it read and leaves it visible; the close button also removes it. TIP
     * uses mNotice, so it must only be called while a notice header is shown.
     */
    private void markNoticeAsRead(HeaderType type,boolean isClose) {
        switch (type) {
            case TIP:
                Bratelin.noticeHelper.markAsRead(mNotice.getNoticeId());
                // Stores null under "notice" when the notice is marked as read.
                SharedPreferenceUtil.getInstance().putString("notice",null);
                break;
            case VIDEO:
                SharedPreferenceUtil.getInstance().putBoolean("isShowVideoGuide",false);
                break;
        }
        // Removes the header, clears both references and redraws the list.
        if (isClose) {
            mDragSortListView.removeHeaderView(mHeader);
            mNotice = null;
            mHeader = null;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setRefresh(boolean refresh) {
        // Turning refresh on is posted 30 ms later on the calling thread's looper, while turning
        // it off happens at once. So if false is set within those 30 ms, the later true still
        // wins.
        if (refresh) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(true);
                }
            },30);
        } else {
            setRefreshing(false);
        }
    }
}
