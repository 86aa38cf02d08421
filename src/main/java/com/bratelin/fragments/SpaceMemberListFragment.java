/*
 * Shows the members of one space, identified by the inherited mSpaceId, in a sticky-header list,
 * and lets admins manage them. The host activity must implement SpaceDataUpdater and RoleHolder;
 * onAttach casts it to both. Member lists arrive from two sources that both end in
 * onMemberChanged: local storage queries, made in initData and on every onResume, and the host,
 * which fetches from the network after updateSpaceData and also drives the spinner through
 * setRefresh. After the first cached load, showCloseShareAlert may add a header that admins use to
 * turn off invite-code sharing. A long press lets an admin remove a member, leave the space, or
 * toggle a member's role, and each step that succeeds repaints from local storage or informs the
 * host.
 */
package com.bratelin.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.MyBaseAdapter;
import com.bratelin.adapter.SpaceMemberListAdapter;
import com.bratelin.base.App;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceMember;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.SpaceActivity;
import com.bratelin.ui.activity.UserDetailActivity;
import com.bratelin.ui.activity.contacts.util.ContactSyncService;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.stickylistheaders.StickyListHeadersAdapter;
import com.bratelin.view.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpaceMemberListFragment extends BaseTabFragment implements SpaceActivity.MemberListener,
        SpaceActivity.SwipeRefreshController {
    private static String TAG = SpaceMemberListFragment.class.getSimpleName() + " --- ";
    /**
     * 成员列表
     */
    private StickyListHeadersListView mListView;

    /**
     * 成员列表适配器
     */
    private MyBaseAdapter<SpaceMember> mMemberListAdapter;

    /**
     * RoleHolder
     */
    private RoleHolder mRoleHolder;

    /**
     * 关闭添加成员提示
     */
    private TextView mCloseShare;

    /**
     * The host activity, used to request network refreshes and to receive the Space returned after
     * sharing is closed.
     */
    private SpaceDataUpdater mSpaceDataUpdater;

    /**
     * Added as a list footer in onCreateView; the click handlers compare against it so taps on the
     * footer are ignored.
     */
    private View mFooter;

    /**
     * Inflated only for admins of a space that allows invite codes; its presence, counted by
     * getHeaderViewsCount, stops showCloseShareAlert from adding a second header.
     */
    private View mHeader;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException if the host does not implement these interfaces.
        mSpaceDataUpdater = (SpaceDataUpdater) activity;
        mRoleHolder = (RoleHolder) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints from local storage on every resume, for example after returning from a member's
        // detail page or after a role change.
        loadCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_space_member_list, null);
        initView(rootView);
        mListView = (StickyListHeadersListView) rootView.findViewById(R.id.list_view);
        mFooter = inflater.inflate(R.layout.frame_feed_list_footer, null);
        mListView.addFooterView(mFooter);
        mListView.setDivider(null);
        // mSwipeRefreshLayout is inherited; it is assigned here before setRefreshing is used.
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped only when the host later calls onMemberChanged or
                // setRefresh.
                mSpaceDataUpdater.updateSpaceData();
            }
        });
        initAdapter();
        initData();
        return rootView;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The cached list is shown first, and only then does showCloseShareAlert run, so the
        // header check uses the same cached space data.
        Bratelin.spaceMemberHelper.asyncQuerySpaceMemberListBySpaceId(
                mSpaceId,
                new CacheDataLoaderCallback<ArrayList<SpaceMember>>() {
                    @Override
                    public void onLoadCacheFinished(ArrayList<SpaceMember> object) {
                        onMemberChanged(object);
                        showCloseShareAlert();
                    }
                });
        // Asks the host for a network update at the same time; its result comes back through
        // onMemberChanged.
        mSpaceDataUpdater.updateSpaceData();
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        mMemberListAdapter = new SpaceMemberListAdapter(getActivity());
        // The adapter must implement StickyListHeadersAdapter or this cast throws.
        mListView.setAdapter((StickyListHeadersAdapter) mMemberListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the footer and header are ignored. Any other row opens that member's
                // detail, with the member looked up by its position after the header rows.
                int index = position - mListView.getHeaderViewsCount();
                if (view != mFooter && index >= 0) {
                    Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                    SpaceMember spaceMember = (SpaceMember) mMemberListAdapter.getElement(index);
                    intent.putExtra(
                            "userWrapper",
                            new UserDetailActivity.UserWrapper(spaceMember.getSpaceId(), spaceMember.getUserId(), spaceMember
                                    .getMemberName(), spaceMember.getAvatarLargeLink()));
                    startActivity(intent);
                }
            }
        });
        mListView.setOnItemLongClickListener(new MemberOnItemLongClickListener());
    }

    @Override
    protected CharSequence createName() {
        return Html.fromHtml("&#xe611");
    }

    @Override
    public void onMemberChanged(List<SpaceMember> spaceMemberList) {
        setRefreshing(false);
        if (spaceMemberList != null) {
            Collections.sort(spaceMemberList);
            mMemberListAdapter.setDataList(spaceMemberList);
            if (spaceMemberList.size() == 0) {
                setEmptyView("暂无成员");
            } else {
                setHidenEmptyView();
            }
        }
    }

    /**
     * Adds the header only when none is present, so repeated calls do not stack headers. It needs
     * a cached space with invite codes allowed and an admin current user.
     */
    public void showCloseShareAlert() {

        if (mListView == null || mListView.getHeaderViewsCount() <= 0) {

            Bratelin.spaceHelper.asyncQuerySpaceById(mSpaceId, new CacheDataLoaderCallback<Space>() {
                @Override
                public void onLoadCacheFinished(Space object) {

                    if (object != null && object.isAllowInviteCode()) {
                        boolean isAdmin = Bratelin.spaceMemberHelper.isAdmin(mSpaceId);
                        if (isAdmin) {
                            // Uses getActivity inside an asynchronous callback to get an inflater.
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                            mHeader = inflater.inflate(R.layout.fragment_space_member_header, null);

                            mCloseShare = (TextView) mHeader.findViewById(R.id.weixin_close);
                            mCloseShare.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The header is removed at once, before the server answers
                                    // closeShareSpace.
                                    mListView.removeHeaderView(mHeader);
                                    closeShareSpace();
                                }

                            });

                            TextView weixinIcon = (TextView) mHeader.findViewById(R.id.weixin_icon);
                            // The icon is a font glyph, so it needs the app's shared typeface to
                            // render.
                            weixinIcon.setTypeface(App.getInstance().getCommnonTypeface());
                            weixinIcon.setText(Html.fromHtml("&#xe63d"));

                            mListView.addHeaderView(mHeader);
                        }
                    }
                }
            });
        }
    }

    /**
     * Turns off invite codes on the server. On success the updated Space goes to the host through
     * updateSpace; on failure the error message is shown in a toast.
     */
    private void closeShareSpace() {
        Bratelin.spaceHelper.updateAllowInviteCode(mSpaceId, false, new NetDataLoaderCallback<Space>() {

            @Override
            public void onLoadDataFinished(Space object) {
                mSpaceDataUpdater.updateSpace(object);
                ToastUtil.showToast(getActivity(), getString(R.string.close_space_share_success), Toast.LENGTH_SHORT);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                ToastUtil.showToast(getActivity(), getString(R.string.close_space_share_failed) + ": "
                        + e.getMessage(), Toast.LENGTH_SHORT);

            }
        });
    }

    @Override
    public void setRefresh(boolean refresh) {
        setRefreshing(refresh);
    }

    /**
     * 本地缓存
     */
    private void loadCache() {
        Bratelin.spaceMemberHelper.asyncQuerySpaceMemberListBySpaceId(
                mSpaceId,
                new CacheDataLoaderCallback<ArrayList<SpaceMember>>() {
                    @Override
                    public void onLoadCacheFinished(ArrayList<SpaceMember> object) {
                        onMemberChanged(object);
                    }
                });
    }

    /**
     * 长按item弹出的删除，设置管理员对话框
     * 
     */
    private class MemberOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        /**
         * Acts only when RoleHolder reports true, the row is not the footer, and the index is past
         * the header rows. It always returns true, so the long press is consumed even when no
         * dialog opens.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // 是管理员就弹出dialog
            int index = position - mListView.getHeaderViewsCount();
            if (mRoleHolder.getRole() && view != mFooter && index >= 0) {
                final List<SpaceMember> spaceMemberList = mMemberListAdapter.getDataList();
                /*
                 * 当前下标所对应的Member
                 */
                final SpaceMember member = spaceMemberList.get(index);
                String removeMessage;
                // Comparing with the signed-in user's id decides whether the positive action means
                // leaving the space or removing someone.
                if (member.getUserId() == AuthorizationManager.getInstance().getUserId()) {
                    removeMessage = getString(R.string.space_member_leave);
                } else {
                    removeMessage = getString(R.string.space_member_remove);
                }

                final MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.Type.ONLY_TITLE);
                dialog.setTitle(member.getMemberName());
                dialog.setPositiveButtonText(removeMessage);
                dialog.setPositiveButton(new MaterialDialog.OnClickListener() {

                    @Override
                    public void onClick() {
                        // Contact sync is notified before the request, whether or not it succeeds.
                        ContactSyncService.notifyContactChanged();
                        if (member.getUserId() == AuthorizationManager.getInstance().getUserId()) {
                            Bratelin.spaceHelper.leave(mSpaceId, new NetDataLoaderCallback<Void>() {
                                @Override
                                public void onLoadDataFinished(Void object) {
                                    // The host closes with RESULT_OK; when SpaceListFragment
                                    // started it with REQUEST_CODE_SPACE_UPDATED, this makes that
                                    // list reload from local storage.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorOccured(HBException e) {
                                    ToastUtil.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                                }
                            });
                        } else {
                            Bratelin.spaceMemberHelper.delete(mSpaceId, member.getSpaceMemberId(),
                                    new NetDataLoaderCallback<Void>() {

                                        @Override
                                        public void onLoadDataFinished(Void object) {
                                            // A successful removal repaints the list from local
                                            // storage.
                                            loadCache();
                                        }
                                    }, new ErrorListener() {
                                        @Override
                                        public void onErrorOccured(HBException e) {
                                            ToastUtil.showToast(getActivity(), getString(R.string.update_failed)
                                                    + ": " + e.getMessage(), Toast.LENGTH_SHORT);
                                            // 成员已不存在时同步删除本地记录
                                            if (e.getErrorCode() == 5900002) {
                                                Bratelin.spaceMemberHelper.deleteSpaceMemberInDB(mSpaceId, member.getSpaceMemberId());
                                            }
                                        }
                                    });
                        }
                    }
                });

                // The label and action depend on the member's current role: an admin is offered
                // demotion to member, and anyone else is offered promotion to admin.
                dialog.setNegativeButtonText(isAdmin(member) ? getString(R.string.set_member) : getString(R.string.set_manager));
                dialog.setNegativeButton(new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        ContactSyncService.notifyContactChanged();
                        ((BaseActivity) getActivity()).onMobEvent(isAdmin(member) ? "v4_space_member_setmember"
                                : "v4_space_member_setmanage");
                        // Sends the opposite of the member's current role string.
                        Bratelin.spaceMemberHelper.updateRole(member.getSpaceMemberId(), isAdmin(member) ? "member"
                                : "admin", new NetDataLoaderCallback<Void>() {
                            @Override
                            public void onLoadDataFinished(Void object) {
                                // The host refreshes its own role first, since the user may have
                                // changed their own rights, and then the list is repainted.
                                mRoleHolder.updateRole();
                                loadCache();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorOccured(HBException e) {
                                ToastUtil.showToast(getActivity(), getString(R.string.update_failed) + ": "
                                        + e.getMessage(), Toast.LENGTH_SHORT);
                                // Same handling as removal: for this error code the local record
                                // is also deleted.
                                if (e.getErrorCode() == 5900002) {
                                    Bratelin.spaceMemberHelper.deleteSpaceMemberInDB(mSpaceId, member.getSpaceMemberId());
                                }
                            }
                        });
                    }
                });
                dialog.show();
            }
            return true;
        }

        /**
         * Exact, case-sensitive match; any other role string counts as not admin.
         */
        private boolean isAdmin(SpaceMember member) {
            return member.getRole().equals("admin");
        }

    }

}
