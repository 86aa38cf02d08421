/*
 * Shows the workspaces the user has joined and opens one in SpaceActivity when it is tapped.
 * onCreateView either reuses the static mSpaceData list or shows a loading view and calls
 * initData(true), whose single DataLoaderCallback paints cached results and then network results;
 * pull-to-refresh calls initData(false). onActivityCreated reads extras from the host activity's
 * intent: with an invite code it joins that space, and without one checkIntentFromBrowser opens
 * the named space once a network list arrives. The menu creates a space, and a RESULT_OK return
 * from SpaceActivity reloads the list from local storage. onAttach must run before
 * onActivityCreated, because it stores the host as the action bar listener used there.
 */
package com.bratelin.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.RecyclerView.AutoRecyclerViewAdapter;
import com.bratelin.adapter.SpaceListAdapter;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.model2.Space;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.ToastUtil;
import com.bratelin.fragments.main.NotificationGroupFragment;
import com.bratelin.ui.activity.SpaceActivity;
import com.bratelin.view.HBToast;
import com.bratelin.view.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作空间页面
 */
public class SpaceListFragment extends BaseListFragment {
    public static final String TAG = SpaceListFragment.class.getSimpleName() + " --- ";
    /**
     * Used by both SpaceActivity launches and checked in onActivityResult, so any launch that
     * returns RESULT_OK triggers the reload.
     */
    public static final int REQUEST_CODE_SPACE_UPDATED = 2333;

    /**
     * Static so the last loaded list outlives the view and is reused by onCreateView.
     * onLoadDataFinished and the reload in onActivityResult set it, and onDestroy clears it.
     */
    private static List<Space> mSpaceData;

    private AutoRecyclerViewAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Set in onAttach by casting the host activity, so a host that does not implement this
     * interface fails with a ClassCastException.
     */
    private NotificationGroupFragment.ActionbarControllerListener mActionbarControllerListener;

    /**
     * Copied from the intent's "type" extra; non-null means the activity was started to open or
     * join a space. checkIntentFromBrowser clears it so the open path runs at most once.
     */
    private String mType;
    private String mSpaceId;
    /**
     * Chooses the path: non-null joins via sendInviteCode, null lets checkIntentFromBrowser open
     * an existing space.
     */
    private String mInviteCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_space_list, null);

        initView(rootView);

        // Needed for onCreateOptionsMenu to be called and add the create-space item.
        setHasOptionsMenu(true);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mSwipLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new SpaceListAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        // position indexes the adapter's data list directly; the result comes back to
        // onActivityResult under REQUEST_CODE_SPACE_UPDATED.
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SpaceActivity.class);
                intent.putExtra("intentSpace", (Space) mAdapter.getDataList().get(position));
                startActivityForResult(intent, REQUEST_CODE_SPACE_UPDATED);
            }
        });

        mSwipLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 更新数据
                initData(false);
            }
        });

        // A list kept from an earlier view is shown without fetching; after onDestroy clears it,
        // the next view loads again with the cache allowed.
        if (mSpaceData != null) {
            setHidenEmptyView();
            mAdapter.setDataList(mSpaceData);
        } else {
            showLoadingView();
            initData(true);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so its fields, including
        // mType, survive activity re-creation.
        setRetainInstance(true);
        // Depends on onAttach having stored the listener first.
        mActionbarControllerListener.setActionbarVisible(View.VISIBLE);
        getActivity().setTitle(R.string.tabitem_workspace);

        mType = getActivity().getIntent().getStringExtra("type");
        if (mType != null) {
            mSpaceId = getActivity().getIntent().getStringExtra("space_id");
            mInviteCode = getActivity().getIntent().getStringExtra("invite_code");
            if (mInviteCode != null) {
                // Removing "type" stops a re-created activity from joining again; mType keeps its
                // value, but the non-null invite code keeps checkIntentFromBrowser from acting.
                getActivity().getIntent().removeExtra("type");
                sendInviteCode(mSpaceId, mInviteCode);
            }
        }
    }

    /**
     * 使用邀请码加入工作区
     * 
     * @param inviteCode
     */
    private void sendInviteCode(String spaceIdStr, String inviteCode) {
        // A space id that is not a number returns silently, with no request and no toast.
        final int spaceId;
        try {
            spaceId = Integer.parseInt(spaceIdStr);
        } catch (NumberFormatException e) {
            return;
        }
        Bratelin.spaceMemberHelper.joinByInviteCode(spaceId, inviteCode, new NetDataLoaderCallback<Void>() {

            @Override
            public void onLoadDataFinished(Void object) {
                HBToast.showToast("成功加入工作区");
                Intent intent = new Intent(getActivity(), SpaceActivity.class);
                // The joined space is passed by its int id, not as a Space object.
                intent.putExtra("intentSpaceId", spaceId);
                startActivityForResult(intent, REQUEST_CODE_SPACE_UPDATED);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                HBToast.showToast(e.getMessage());
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActionbarControllerListener = (NotificationGroupFragment.ActionbarControllerListener) activity;
    }

    /**
     * isNeedCache is passed to getJoined. Cache results only repaint the list, while network
     * results also replace mSpaceData and, when non-empty, run checkIntentFromBrowser. An error
     * callback with a null exception re-checks the intent against what the adapter already shows,
     * and a real error only toasts.
     */
    private void initData(boolean isNeedCache) {
        Bratelin.spaceHelper.getJoined(isNeedCache, new DataLoaderCallback<List<Space>>() {

            @Override
            public void onLoadCacheFinished(List<Space> object) {
                mSwipLayout.setRefreshing(false);
                if (object.size() == 0) {
                    setEmptyView(getString(R.string.empty_space_list));
                    setEmptyIcon(Html.fromHtml("&#xe905"));
                } else {
                    setHidenEmptyView();
                }
                mAdapter.setDataList(object);
            }

            @Override
            public void onLoadDataFinished(List<Space> object) {
                mSwipLayout.setRefreshing(false);

                // A new ArrayList keeps its own element references, so later changes to the
                // callback's list do not change the saved copy.
                mSpaceData = new ArrayList<Space>(object);
                if (object.size() == 0) {
                    setEmptyView(getString(R.string.empty_space_list));
                    setEmptyIcon(Html.fromHtml("&#xe905"));
                } else {
                    setHidenEmptyView();
                    checkIntentFromBrowser(object);
                }
                mAdapter.setDataList(object);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                mSwipLayout.setRefreshing(false);
                if (e == null) {// 从数据库加载数据
                    // The raw cast lets the adapter's list be passed as List<Space>.
                    checkIntentFromBrowser((List) mAdapter.getDataList());
                } else {// 网络加载 有异常
                    ToastUtil.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Acts only on the open path, where the intent gave a type and space id but no invite code. A
     * null list returns before mType is cleared, so a later load can still try.
     */
    private void checkIntentFromBrowser(List<Space> object) {

        if (mType != null && mSpaceId != null && mInviteCode == null) {
            if (object == null) {
                return;
            }
            // 防止二次消息通知分类
            mType = null;
            getActivity().getIntent().removeExtra("type");
            int spaceId;
            try {
                spaceId = Integer.parseInt(mSpaceId);
            } catch (NumberFormatException e) {
                return;
            }
            // Linear search by id: for mSpaceId "42" and a list with ids 7 and 42, index becomes 1
            // and that Space is opened.
            int index = -1;
            for (int i = 0; i < object.size(); i++) {
                Space space = object.get(i);
                if (space.getSpaceId() == spaceId) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                Intent intent = new Intent(getActivity(), SpaceActivity.class);
                intent.putExtra("intentSpace", object.get(index));
                // Plain startActivity, so returning from this launch does not reach
                // onActivityResult.
                startActivity(intent);
            } else {
                // The id is not among the joined spaces, so a notice appears whose only button
                // dismisses it.
                AlertDialog.Builder builder = HBUtils.getDialogBuilder(getActivity());
                builder.setTitle("提醒");
                builder.setMessage("你没有权限打开邀请的工作空间");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_space_create, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_space_create) {
            final MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.Type.EDIT_INPUT);
            dialog.setTitle(getString(R.string.title_create_space));
            dialog.setEditTextHint(getString(R.string.et_hint_space_name));
            dialog.setPositiveButton(new MaterialDialog.OnClickListener() {

                @Override
                public void onClick() {
                    String input = dialog.getInput();
                    // An empty name only shows a toast; no request is sent.
                    if (input.isEmpty()) {
                        ToastUtil.showToast(getActivity(), getString(R.string.empty_input), Toast.LENGTH_SHORT);
                        return;
                    }
                    Bratelin.spaceHelper.create(input, new NetDataLoaderCallback<Space>() {
                        @Override
                        public void onLoadDataFinished(Space object) {
                            // Reloads with the cache allowed so the new space appears in the list.
                            initData(true);
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorOccured(HBException e) {
                            ToastUtil.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    });
                }
            });

            dialog.show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Public entry point for a network-only refresh, the same path as pull-to-refresh.
     */
    public void updateSpaceList() {
        initData(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both SpaceActivity launches use REQUEST_CODE_SPACE_UPDATED, and only RESULT_OK reloads.
        // The reload reads local storage and also replaces mSpaceData.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SPACE_UPDATED) {
            // Only a cache callback is given, so this reload has no error path and does not run
            // checkIntentFromBrowser.
            Bratelin.spaceHelper.asyncQueryAllSpaces(new CacheDataLoaderCallback<List<Space>>() {
                @Override
                public void onLoadCacheFinished(List<Space> object) {
                    mSwipLayout.setRefreshing(false);
                    mSpaceData = new ArrayList<Space>(object);
                    if (object.size() == 0) {
                        setEmptyView(getString(R.string.empty_space_list));
                        setEmptyIcon(Html.fromHtml("&#xe905"));
                    } else {
                        setHidenEmptyView();
                    }
                    mAdapter.setDataList(object);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static list makes the next instance fetch again instead of showing stale
        // data.
        mSpaceData = null;
    }
}
