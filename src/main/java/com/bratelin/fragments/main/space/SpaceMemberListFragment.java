/*
 * Shows the members of one space in a sticky-header list and lets admins invite, remove and change
 * the role of members. Member data comes in through initData (cache, then network), refreshData
 * (network only) or loadCache (cache only), and every path ends in onMemberChanged. That method
 * sorts the list and hands it to the adapter, and setIsAdmin then attaches or hides the
 * invite/search header. A WeChat invite first makes sure the space's invite code is switched on,
 * then sends a web-page message; onResume later reads the static result code left in
 * WXEntryActivity and switches the code back off if this fragment turned it on and the share did
 * not succeed. initView must build the list and header before onActivityCreated creates the
 * adapter and starts the first load, because the load callbacks use both.
 */
package com.bratelin.fragments.main.space;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.SpaceMemberListAdapter;
import com.bratelin.base.App;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.fragments.BaseTabFragment;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceMember;
import com.bratelin.model2.Table;
import com.bratelin.model2.User;
import com.bratelin.model2.post.Account;
import com.bratelin.tools.BitmapUtil;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.SpaceActivity;
import com.bratelin.ui.activity.SpaceMemberSearchActivity;
import com.bratelin.ui.activity.UserDetailActivity;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.bratelin.ui.activity.contacts.ContactFriendsListActivity;
import com.bratelin.ui.activity.contacts.util.ContactSyncService;
import com.bratelin.view.ContactFriendActionTextView;
import com.bratelin.view.HBToast;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.bratelin.view.stickylistheaders.StickyListHeadersListView;
import com.bratelin.wxapi.WXEntryActivity;
import com.tencent.bugly.crashreport.inner.InnerAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SpaceMemberListFragment extends BaseTabFragment implements SpaceActivity.MemberListener,
        SpaceActivity.SwipeRefreshController, View.OnClickListener {
    /**
     * Prefix for every LogUtil message written by this fragment.
     */
    private static String TAG = SpaceMemberListFragment.class.getSimpleName() + " --- ";

    private SpaceMemberListAdapter mMemberListAdapter;

    /**
     * Last value given to setIsAdmin. It decides whether long-press opens the member dialog, is
     * handed to the adapter on each list update, and is reapplied to the header after every load.
     * Until setIsAdmin is first called it is false, so the header is not attached.
     */
    private boolean mIsAdmin;
    /**
     * Read once in onCreate; onRefresh re-reads it only while it is true, so once cleared it stays
     * false. It controls the trial banner, the register button listener, WeChat result handling
     * and pull-to-refresh through onRefresh.
     */
    private boolean mIsTrailUser;

    private View mHeader;
    private StickyListHeadersListView mListView;

    private View mSpaceMember;
    private View mSearchMember;
    private View mInviteByContact;
    private View mInviteByWeixin;

    private View spaceMemberNumberView;
    private TextView mSpaceMemberNumber;
    private CommonIconTextView mCommmonIconTextView;
    private TextView mSpaceMemberEditView;

    /**
     * Invite-code state of the space as read from cache when a WeChat share starts. False means
     * getSpaceForShare switched the code on itself, so onResume must switch it off again when the
     * share is cancelled or fails.
     */
    private boolean mAllowInvite = false;

    /**
     * Set only after sendReq returns normally. onResume clears it on the first resume that sees
     * it, so each sent invite's result is handled exactly once.
     */
    private boolean mHasWxInvite;

    private boolean mShareSuccess = false;

    private View mTrialUserView;
    private View mRegister;

    private ImageView mCloseShare;

    /**
     * Base of the invite link; shareToFriendAndFriendZone appends the space id, a slash and the
     * space's invite code, e.g. space 42 with code "abc" gives this prefix followed by "42/abc".
     */
    private static final String INVITE_URL_PRE = "https://app.bratelin.com/invite/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before initView runs, because initView uses it to decide whether to show the
        // trial banner.
        mIsTrailUser = AuthorizationManager.getInstance().isTrialUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 微信的邀请, 需要单独处理
        if (!mIsTrailUser && mHasWxInvite) {
            // Cleared before reading the result, because WXEntryActivity.errorCode is a static
            // field that keeps its last value; without this, every later resume would toast the
            // same result again.
            mHasWxInvite = false;

            if (WXEntryActivity.errorCode == BaseResp.ErrCode.ERR_OK) {
                mShareSuccess = true;
                EventLogAgent.insertEventLog("v4_invite_wechat_send", String.valueOf(mSpaceId));
                ToastUtil.showToast(getActivity(), "邀请成功", Toast.LENGTH_LONG);
            } else if (WXEntryActivity.errorCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtil.showToast(getActivity(), "取消邀请", Toast.LENGTH_LONG);
                // The code is turned back off only when it was off before the share, i.e. when
                // getSpaceForShare switched it on for this invite.
                if (!mAllowInvite) {
                    closeAllowInvite();
                }
            } else {
                ToastUtil.showToast(getActivity(), "邀请出错", Toast.LENGTH_LONG);
                if (!mAllowInvite) {
                    closeAllowInvite();
                }
            }
        }
    }

    /**
     * 取消邀请或发邀请失败时关闭工作区邀请码
     */
    private void closeAllowInvite() {
        // Sends the request to disable the space's invite code; both callbacks are empty, so
        // neither success nor failure changes anything in this fragment.
        Bratelin.spaceHelper.updateAllowInviteCode(mSpaceId, false, new NetDataLoaderCallback<Space>() {
            @Override
            public void onLoadDataFinished(Space space) {
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_space_member_list;
    }

    @Override
    protected void initView(View view, LayoutInflater inflateRoot) {
        // The trial banner and its register button are looked up only for trial users; mRegister
        // stays null otherwise, which is why initRegisterListener runs under the same condition.
        if (mIsTrailUser) {
            mTrialUserView = view.findViewById(R.id.trial_user);
            mTrialUserView.setVisibility(View.VISIBLE);
            mRegister = mTrialUserView.findViewById(R.id.register_or_login);
        }

        initEmptyView(view);
        HBDebug.v("devlog", "spaceMemeber:onCreateWidgetView");

        mListView = (StickyListHeadersListView) view.findViewById(R.id.list_view);
        mListView.setDivider(null);
        // Inflated with no parent and not attached here; setIsAdmin decides whether it becomes a
        // list header.
        mHeader = inflateRoot.inflate(R.layout.fragment_add_space_member_header, null);
        // initHeader must run before initListener, since it assigns the header views that
        // initListener sets click listeners on.
        initHeader();
        initListener();

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.green_2DAF5A, R.color.green_2DAF5A, R
                .color.green_2DAF5A, R.color.green_2DAF5A);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A space id of 0 skips the network reload.
                if (mSpaceId != 0) {
                    refreshData();
                }
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d(TAG, "onActivityCreated: ");
        if (mIsTrailUser) {
            // Only trial users have a register button, so only they get its listener.
            initRegisterListener();
        }
        // The adapter is created here because initView has already found mListView; initData must
        // come after, since its callbacks call onMemberChanged, which uses the adapter.
        initAdapter();
        setHidenEmptyView();
        initData();
    }

    private void initRegisterListener() {
        mRegister.setOnClickListener(this);
    }

    private void initListener() {
        mSearchMember.setOnClickListener(this);
        mInviteByContact.setOnClickListener(this);
        mInviteByWeixin.setOnClickListener(this);
    }

    private void initHeader() {

        mSpaceMember = mHeader.findViewById(R.id.space_member);
        mSearchMember = mHeader.findViewById(R.id.search);
        mInviteByContact = mHeader.findViewById(R.id.invite_member_by_contact);
        mInviteByWeixin = mHeader.findViewById(R.id.invite_member_by_weixin);

        CommonIconTextView mSearchIcon = (CommonIconTextView) mHeader.findViewById(R.id.search_icon);
        mSearchIcon.setIcon("&#xe61b");
        CommonIconTextView mContactIcon = (CommonIconTextView) mHeader.findViewById(R.id.contact_icon);
        mContactIcon.setIcon("&#xe63b");
        CommonIconTextView mWeixinIcon = (CommonIconTextView) mHeader.findViewById(R.id.weixin_icon);
        mWeixinIcon.setIcon("&#xe63d");
    }

    private void initSpaceMemberTopView(View rootView) {
        mSpaceMemberNumber = (TextView) rootView.findViewById(R.id.tv_space_member_number);
        spaceMemberNumberView = rootView.findViewById(R.id.rl_space_member_top);
        mCommmonIconTextView = (CommonIconTextView) rootView.findViewById(R.id.tv_space_member_icon_edit);
        mCommmonIconTextView.setIcon("&#xe612");
        mSpaceMemberEditView = (TextView) rootView.findViewById(R.id.tv_space_member_edit);
    }

    private void initData() {
        // The cached and network results both go through onMemberChanged; a cache read that ends
        // after the network's answer is not shown. setIsAdmin then reapplies the current admin
        // flag to the header.
        Bratelin.spaceMemberHelper.getAll(mSpaceId, new DataLoaderCallback<List<SpaceMember>>() {
            // Per-request flag kept inside this callback object, so each getAll call tracks its
            // own network result.
            private boolean mDataLoaded = false;

            @Override
            public void onLoadCacheFinished(List<SpaceMember> spaceMemberList) {
                // If the network result has already arrived, the cached list is dropped so older
                // data never replaces newer data.
                if (!mDataLoaded) {
                    onMemberChanged(spaceMemberList);
                    setIsAdmin(mIsAdmin);
                }
            }

            @Override
            public void onLoadDataFinished(List<SpaceMember> spaceMemberList) {
                LogUtil.d(TAG, "onLoadDataFinished:mIsAdmin =" + mIsAdmin);
                mDataLoaded = true;
                onMemberChanged(spaceMemberList);
                setIsAdmin(mIsAdmin);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                setErrorView(exception.getMessage());
            }
        });
    }


    @Override
    public void onRefresh() {
        LogUtil.d(TAG, "onRefresh: ");
        if (mIsTrailUser) {
            // Trial status is re-read so that after a trial user logs in, the next refresh hides
            // the banner and rebuilds the options menu.
            mIsTrailUser = AuthorizationManager.getInstance().isTrialUser();
            if (!mIsTrailUser) {
                mTrialUserView.setVisibility(View.GONE);
                getActivity().invalidateOptionsMenu();
            }
        }

        // Trial users never reach the reload. The spinner is turned on here and turned off again
        // by onMemberChanged when the list arrives.
        if (!mIsTrailUser && mSpaceId != 0) {
            setRefreshing(true);
            refreshData();
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Network-only load. Unlike initData there is no cache pass, so the list changes only when
        // the server answers.
        Bratelin.spaceMemberHelper.getAll(mSpaceId, new NetDataLoaderCallback<List<SpaceMember>>() {
            @Override
            public void onLoadDataFinished(List<SpaceMember> spaceMemberList) {
                onMemberChanged(spaceMemberList);
                setIsAdmin(mIsAdmin);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                // The null check covers errors that arrive when mListView has not been set up by
                // initView.
                if (mListView != null) {
                    setErrorView(exception.getMessage());
                }
            }
        });
    }

    private void initAdapter() {
        mMemberListAdapter = new SpaceMemberListAdapter(getActivity());
        // Handles the invite button on a member row: it sends a member invite for that row's
        // person and shows a spinner in place of the button while the request runs.
        mMemberListAdapter.setOnMemberActionClickListener(new SpaceMemberListAdapter
                .OnSpaceMemberActionClickListener() {
            @Override
            public void onActionClick(final View v) {
                // The clicked view is cast to ContactFriendActionTextView, and its tag is read as
                // the adapter's InviteDataView, which carries the row's SpaceMember and progress
                // bar.
                final ContactFriendActionTextView actionTextView = (ContactFriendActionTextView) v;
                SpaceMemberListAdapter.InviteDataView inviteDataView = (SpaceMemberListAdapter
                        .InviteDataView)
                        v.getTag();
                final SpaceMember spaceMember = inviteDataView.spaceMember;
                User user;
                User account = spaceMember.getAccount();
                user = spaceMember.getMember();
                // Same order as getName: the member user is preferred over the account, then name,
                // phone and email in turn. Unlike getName, the default is null, so a person with
                // all three empty is invited with a null name.
                String name = null;
                if (user != null) {
                    if (!TextUtils.isEmpty(user.getName())) {
                        name = user.getName();
                    } else if (!TextUtils.isEmpty(user.getPhone())) {
                        name = user.getPhone();
                    } else if (!TextUtils.isEmpty(user.getEmail())) {
                        name = user.getEmail();
                    }
                } else if (account != null) {
                    if (!TextUtils.isEmpty(account.getName())) {
                        name = account.getName();
                    } else if (!TextUtils.isEmpty(account.getPhone())) {
                        name = account.getPhone();
                    } else if (!TextUtils.isEmpty(account.getEmail())) {
                        name = account.getEmail();
                    }
                }
                // Hiding the button while the spinner shows means the row cannot start a second
                // invite until one of the callbacks below restores it.
                final ProgressBar mProgressBar = inviteDataView.inviteProgressbar;
                mProgressBar.setVisibility(View.VISIBLE);
                actionTextView.setVisibility(View.GONE);
                // Every invite from this list uses the role "member".
                Account accountInfo = new Account(name, "member");
                Bratelin.spaceMemberHelper.invite(mSpaceId, accountInfo, new NetDataLoaderCallback<Void>() {
                    @Override
                    public void onLoadDataFinished(Void result) {
                        HBToast.showToast(getString(R.string.send_invite_successed));
                        // After a successful invite, the action button comes back 350 ms later and
                        // the list redraws. On error the toast is shown and the button comes back at
                        // once.
                        mProgressBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setVisibility(View.INVISIBLE);
                                actionTextView.setVisibility(View.VISIBLE);
                                mMemberListAdapter.notifyDataSetChanged();
                            }
                        }, 350);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException exception) {
                        // The toast needs a non-null exception, but the button is restored either
                        // way so the row never stays stuck on the spinner.
                        if (exception != null) {
                            HBToast.showToast(exception.getMessage());
                        }
                        mProgressBar.setVisibility(View.INVISIBLE);
                        actionTextView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        if (!hasKitcat()) {
        }
        mListView.setAdapter(mMemberListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below the header count are header rows. Subtracting the count gives
                // the adapter index, e.g. with the header attached (count 1), tapping position 3
                // opens item 2.
                if (position >= mListView.getHeaderViewsCount()) {
                    Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                    SpaceMember spaceMember = mMemberListAdapter.getItem(position - mListView
                            .getHeaderViewsCount());
                    // The detail screen receives space id, user id, member name and large avatar
                    // link in one UserWrapper.
                    intent.putExtra("userWrapper", new UserDetailActivity.UserWrapper(spaceMember.getSpaceId(),
                            spaceMember.getUserId(), spaceMember.getMemberName(), spaceMember.getAvatarLargeLink()));
                    startActivity(intent);
                }
            }
        });
        // Long-press opens the remove/role dialog, but only for admins.
        mListView.setOnItemLongClickListener(new MemberOnItemLongClickListener());
    }

    @Override
    protected CharSequence createName() {
        // The tab title is an HTML character reference turned into text by Html.fromHtml.
        return Html.fromHtml("&#xe611");
    }

    @Override
    public void onMemberChanged(List<SpaceMember> spaceMemberList) {
        // Load callbacks can arrive after the fragment is detached; returning here avoids touching
        // resources and views that no longer belong to an activity.
        if (!isAdded()) {
            return;
        }
        // The spinner stops for any result, including null. A null list leaves the adapter's
        // current data and the empty view unchanged.
        setRefreshing(false);
        if (spaceMemberList != null) {
            List<SpaceMember> list = sortingList(spaceMemberList);
            mMemberListAdapter.setData(list);
            mMemberListAdapter.setIsAdmin(mIsAdmin);
            // An empty list after sorting shows the placeholder text instead of the list.
            if (list.size() == 0) {
                setEmptyView("暂无成员");
            } else {
                setHidenEmptyView();
            }
        }
    }

    /**
     * Picks a display name for sorting. The member user is preferred over the account, then the
     * first non-empty of name, phone and email is used, e.g. empty name and phone "123" gives
     * "123". It returns "" when nothing is found, so the comparator never receives null.
     */
    private String getName(User account, User member) {
        String name = "";
        if (member != null) {
            if (!TextUtils.isEmpty(member.getName())) {
                name = member.getName();
            } else if (!TextUtils.isEmpty(member.getPhone())) {
                name = member.getPhone();
            } else if (!TextUtils.isEmpty(member.getEmail())) {
                name = member.getEmail();
            }
        } else if (account != null) {
            if (!TextUtils.isEmpty(account.getName())) {
                name = account.getName();
            } else if (!TextUtils.isEmpty(account.getPhone())) {
                name = account.getPhone();
            } else if (!TextUtils.isEmpty(account.getEmail())) {
                name = account.getEmail();
            }
        }
        return name;
    }

    /**
     * Builds the display order in three groups: admins first in input order, then other members
     * sorted by name, then non-admins with status "inviting" in input order. Example: [inviting B,
     * member Z, admin Y, member A] becomes [Y, A, Z, B]. Every member must have a non-null role,
     * because getRole() is dereferenced directly.
     */
    private List<SpaceMember> sortingList(List<SpaceMember> spaceMemberList) {
        HBDebug.v("devlog", "sortingList....................................");
        List<SpaceMember> administratorList = new ArrayList<SpaceMember>();
        List<SpaceMember> pendingMemberList = new ArrayList<SpaceMember>();
        List<SpaceMember> memberList = new ArrayList<SpaceMember>();
        List<SpaceMember> invitingMemberList = new ArrayList<SpaceMember>();

        for (SpaceMember spaceMember : spaceMemberList) {
            if (spaceMember.getRole().equals("admin")) {
                administratorList.add(spaceMember);
            } else {
                if ("inviting".equals(spaceMember.getStatus())) {
                    invitingMemberList.add(spaceMember);
                } else {
                    memberList.add(spaceMember);
                }
            }
        }
        memberList.removeAll(invitingMemberList);
        // Only the middle group is sorted; admins and pending invitees keep the server's order.
        Collections.sort(memberList, new Comparator<SpaceMember>() {
            @Override
            public int compare(SpaceMember lhs, SpaceMember rhs) {


                User lAccount = lhs.getAccount();
                User lMember = lhs.getMember();
                String leftName = getName(lAccount, lMember);
                User rAccount = rhs.getAccount();
                User rMember = rhs.getMember();
                String rightName = getName(rAccount, rMember);
                // Chinese-locale collation orders names by that locale's rules rather than by raw
                // character codes.
                return Collator.getInstance(Locale.CHINESE).compare(leftName, rightName);
            }
        });
        List<SpaceMember> list = new ArrayList<SpaceMember>();
        list.addAll(0, administratorList);
        list.addAll(memberList);
        list.addAll(invitingMemberList);
        return list;
    }

    private boolean hasKitcat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * On KitKat and later, the header is attached or detached as a list header view. The count
     * checks stop it from being added twice and assume it is the only header. On older versions
     * only the visibility of mSpaceMember is switched. Before initView has run, only the flag is
     * stored, and it is applied by the next load, which calls setIsAdmin(mIsAdmin) again.
     */
    public void setIsAdmin(boolean isAdmin) {
        mIsAdmin = isAdmin;
        if (mHeader != null) {
            if (hasKitcat()) {
                if (isAdmin) {
                    if (mListView.getHeaderViewsCount() == 0) {
                        mListView.addHeaderView(mHeader);
                    }
                } else if (mListView.getHeaderViewsCount() > 0) {
                    mListView.removeHeaderView(mHeader);
                }
            } else {
                if (isAdmin) {
                    mSpaceMember.setVisibility(View.VISIBLE);
                } else {
                    mSpaceMember.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id; search opens the member search screen for this space
        // with request code 1001.
        if (v.getId() == R.id.search) {
            Intent intent = new Intent(getActivity(), SpaceMemberSearchActivity.class);
            intent.putExtra("spaceId", mSpaceId);
            startActivityForResult(intent, 1001);
        } else if (v.getId() == R.id.invite_member_by_contact) {
            EventLogAgent.insertEventLog("v4_space_member_contact_invite_succeed");
            Intent intent = new Intent(getActivity(), ContactFriendsListActivity.class);
            intent.putExtra("EXTRA_KEY_SPACE_ID", mSpaceId);
            startActivity(intent);
        } else if (v.getId() == R.id.invite_member_by_weixin) {
            EventLogAgent.insertEventLog("v4_space_member_weixin_invite_succeed");
            // Sharing needs the WeChat app. Without it, a dialog offers to open the app's store
            // page in a browser.
            if (App.getInstance().getWxApi().isWXAppInstalled()) {
                getSpaceForShare();
            } else {
                MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.Type.NORMAL);
                dialog.setTitle(getString(R.string.wx_unintalled));
                dialog.setMessage(getString(R.string.wx_unintalled_info));
                dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        Uri uri = Uri.parse("http://android.myapp.com/myapp/detail.htm?apkName=com" +
								".tencent.mm");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                });
                dialog.show();
            }
        } else if (v.getId() == R.id.register_or_login) {
            // 登陆注册重新登陆
            LoginActivity.startByTrialUser(InnerAPI.context);
        }
    }

    /**
     * 分享
     *
     */
    private void getSpaceForShare() {
        // Reads the space from cache. If invite codes are off, they are switched on through the
        // network and the space returned by that call is shared; otherwise the cached space is
        // shared directly. mAllowInvite records the state before any change, which onResume uses
        // to undo it.
        Bratelin.spaceHelper.asyncQuerySpaceById(mSpaceId, new CacheDataLoaderCallback<Space>() {
			@Override
			public void onLoadCacheFinished(Space object) {
				// A missing cached space stops the share with a toast, and the invite code is left
				// untouched.
				if (object == null) {
					ToastUtil.showToast(getActivity(), "此工作区为空", Toast
							.LENGTH_SHORT);
				} else {
					mAllowInvite = object.isAllowInviteCode();
					if (!mAllowInvite) {
						Bratelin.spaceHelper.updateAllowInviteCode(mSpaceId, true, new NetDataLoaderCallback<Space>() {
							@Override
							public void onLoadDataFinished(Space space) {
								getAppForShare(space);
							}
						}, new ErrorListener() {
							@Override
							public void onErrorOccured(HBException exception) {
								ToastUtil.showToast(getActivity(),
										"打开工作区分享失败", Toast.LENGTH_SHORT);
							}
						});
					} else {
						getAppForShare(object);
					}
				}
			}
		});
    }

    private void getAppForShare(final Space space) {
        // The space's tables are loaded from cache before sharing and passed along with the space.
        Bratelin.tableHelper.asyncQueryAppBySpaceId(mSpaceId, false, new CacheDataLoaderCallback<List<Table>>() {
            @Override
            public void onLoadCacheFinished(List<Table> object) {
                shareToFriendAndFriendZone(space, object);
            }
        });
    }


    public void shareToFriendAndFriendZone(Space space, List<Table> tables) {

        // The link joins the prefix, the space id, a slash and the invite code of the space being
        // shared.
        String inviteUrl = INVITE_URL_PRE.concat(String.valueOf(mSpaceId)).concat("/")
                .concat(space.getInviteCode());

        // With no current user the name stays empty, so the title is just the invitation text.
        String userName = "";
        if (ContactsManager2.getInstance().getUser() != null) {
            userName = ContactsManager2.getInstance().getUser().getName();
        }

        // The app launcher icon is used as the message thumbnail.
        Bitmap org_share_thumb = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_launcher);

        String title = userName.concat(" 邀请您加入云表格");

        StringBuffer stringBuffer = new StringBuffer();
        // The description puts the space name in double quotes inside the invitation sentence.
        stringBuffer.append("在").append(new StringBuilder().append("\"").append(space.getName()).toString())
                .append("\"工作区内，共同维护表格数据");

        try {
            // init WXWebpageObject
            WXWebpageObject webObj = new WXWebpageObject();
            webObj.webpageUrl = inviteUrl;
            HBDebug.v("devlog", "webpageUrl:" + inviteUrl);

            // init WXMediaMessage
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = webObj;
            msg.title = title;
            msg.description = stringBuffer.toString();
            msg.thumbData = BitmapUtil.bmpToByteArray(org_share_thumb, true);

            // init Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // The timestamp gives each send a distinct transaction string.
            req.transaction = "img" + System.currentTimeMillis();
            // The message goes to a single WeChat chat chosen by the user, not to the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;

            App.getInstance().getWxApi().sendReq(req);
            // The flag is set only after sendReq returns without throwing, so onResume handles
            // results only for sends that were actually made.
            mHasWxInvite = true;
        } catch (Exception e) {

        }
    }

    @Override
    public void setRefresh(boolean refresh) {
        setRefreshing(refresh);
    }

    public void clearData() {
    }

    /**
     * Re-reads the member list from the local store without a network call. It is used after a
     * successful delete or role change, and it goes through onMemberChanged like the other loads.
     */
    private void loadCache() {
        Bratelin.spaceMemberHelper.asyncQuerySpaceMemberListBySpaceId(mSpaceId,
                new CacheDataLoaderCallback<ArrayList<SpaceMember>>() {
                    @Override
                    public void onLoadCacheFinished(ArrayList<SpaceMember> spaceMemberList) {
                        onMemberChanged(spaceMemberList);
                    }
                });
    }

    private class MemberOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
            if (mIsAdmin) {
                List<SpaceMember> spaceMemberList = mMemberListAdapter.getData();
                // Long-press positions include header rows, so the header count is subtracted to
                // get the adapter index.
                final SpaceMember member = spaceMemberList.get(pos - mListView.getHeaderViewsCount());
                final String removeMessage;
                // On the user's own row the positive button reads "leave"; on any other row it
                // reads "remove".
                if (member.getUserId() == AuthorizationManager.getInstance().getUserId()) {
                    removeMessage = SpaceMemberListFragment.this.getString(R.string.space_member_leave);
                } else {
                    removeMessage = SpaceMemberListFragment.this.getString(R.string.space_member_remove);
                }

                MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.Type.ONLY_TITLE);
                dialog.setTitle(member.getMemberName());
                dialog.setPositiveButtonText(removeMessage);
                dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        // Contact sync is notified before the request, whether or not it later
                        // succeeds.
                        ContactSyncService.notifyContactChanged();
                        if (member.getUserId() == AuthorizationManager.getInstance().getUserId()) {
                            // Leaving the space closes the hosting activity with RESULT_OK.
                            Bratelin.spaceHelper.leave(mSpaceId, new NetDataLoaderCallback<Void>() {
                                @Override
                                public void onLoadDataFinished(Void object) {
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorOccured(HBException exception) {
                                    ToastUtil.showToast(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
                                }
                            });

                        } else {

                            Bratelin.spaceMemberHelper.delete(mSpaceId, member.getSpaceMemberId(), new
                                    NetDataLoaderCallback<Void>() {
                                        @Override
                                        public void onLoadDataFinished(Void object) {
                                            // After a successful removal the list is rebuilt from
                                            // the local store.
                                            loadCache();
                                        }
                                    }, new ErrorListener() {
                                        @Override
                                        public void onErrorOccured(HBException exception) {
                                            ToastUtil.showToast(getActivity(), getString(R.string
                                                    .update_failed) + ": " + exception.getMessage(), Toast
                                                    .LENGTH_SHORT);

                                            // For error code 5900002 the member's local database
                                            // row is also deleted, but the list is not reloaded
                                            // here.
                                            if (exception.getErrorCode() == 5900002) {
                                                Bratelin.spaceMemberHelper.deleteSpaceMemberInDB(mSpaceId,
                                                        member.getSpaceMemberId());

                                            }
                                        }
                                    });
                        }

                    }
                });
                // The negative button switches the role: an admin is offered the change to member,
                // and anyone else the change to admin.
                dialog.setNegativeButtonText(isAdmin(member) ? getString(R.string.set_member) :
                        getString(R.string.set_manager));
                dialog.setNegativeButton(new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        ContactSyncService.notifyContactChanged();
                        if (!isAdmin(member)) { //转管理员
                            EventLogAgent.insertEventLog("v4_space_member_setmanage", String.valueOf(mSpaceId));
                        } else { //转普通成员
                            EventLogAgent.insertEventLog("v4_space_member_setmember", String.valueOf(mSpaceId));
                        }

                        // The new role is the opposite of the current one. On success the list is
                        // reloaded from the local store, and the same error code as in delete
                        // removes the local row.
                        Bratelin.spaceMemberHelper.updateRole(member.getSpaceMemberId(), isAdmin(member) ?
                                "member" : "admin", new
                                NetDataLoaderCallback<Void>() {
                                    @Override
                                    public void onLoadDataFinished(Void object) {
                                        loadCache();
                                    }
                                }, new ErrorListener() {
                                    @Override
                                    public void onErrorOccured(HBException exception) {
                                        ToastUtil.showToast(getActivity(), getString(R.string.update_failed) +
                                                ": " + exception.getMessage(), Toast.LENGTH_SHORT);

                                        if (exception.getErrorCode() == 5900002) {
                                            Bratelin.spaceMemberHelper.deleteSpaceMemberInDB(mSpaceId, member
                                                    .getSpaceMemberId());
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
         * Uses the same "admin" string test as sortingList, so the dialog's choice matches the
         * group the row is shown in.
         */
        private boolean isAdmin(SpaceMember member) {
            return member.getRole().equals("admin");
        }

    }
}
