/*
 * Shows the members of one space in a sticky-header list, ordered admins first, then other members
 * by name, then pending invitations. Members are read from the local cache through the space
 * member helper; a refresh asks the host activity to reload, and the new list comes back through
 * onMemberChanged. Admins get a header row with search, invite-from-contacts and WeChat invite
 * actions. A WeChat invite first makes sure the space's invite code is enabled, then sends a web
 * page message, and the next onResume reports the result and may switch the code off again. A long
 * press on a row lets the user leave or remove a member, or switch that member between admin and
 * member.
 */
package com.bratelin.fragments.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.SpaceMemberListAdapter;
import com.bratelin.base.App;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.fragments.BaseTabFragment;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceMember;
import com.bratelin.model2.User;
import com.bratelin.model2.post.Account;
import com.bratelin.tools.BitmapUtil;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.SpaceActivity;
import com.bratelin.ui.activity.SpaceMemberSearchActivity;
import com.bratelin.ui.activity.UserDetailActivity;
import com.bratelin.ui.activity.contacts.ContactFriendsListActivity;
import com.bratelin.ui.activity.contacts.util.ContactSyncService;
import com.bratelin.view.ContactFriendActionTextView;
import com.bratelin.view.HBToast;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.bratelin.view.stickylistheaders.StickyListHeadersListView;
import com.bratelin.wxapi.WXEntryActivity;
import com.jalsalio.sdk.JsonParser;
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
		SpaceActivity.SwipeRefreshController, android.view.View.OnClickListener {
	private static String TAG = SpaceMemberListFragment.class.getSimpleName()
			+ " --- ";
	private StickyListHeadersListView mListView;
	private SpaceMemberListAdapter mMemberListAdapter;
	private SpaceDataUpdater mSpaceDataUpdater;
	private ImageView mCloseShare;
	/**
	 * Whether the space's invite code was already enabled when a WeChat share began; after a
	 * cancelled or failed share, onResume switches the code off only when this is false.
	 */
	private boolean mAllowInvite = false;
	private boolean mShareSuccess = false;
	/**
	 * Set only after sendReq returns without throwing; onResume clears it on first use, so a share
	 * result is handled once, on the first resume after the share.
	 */
	private boolean mHasWxInvite;
	private View mSearchMember;
	private View mInviteByContact;
	private View mInviteByWeixin;
	/**
	 * Stored by setIsAdmin; the cache callback in initData reads it to decide whether the admin
	 * header is attached.
	 */
	private boolean mIsAdmin;

	/**
	 * Holds whichever header was attached last: the admin action header from addMember or the
	 * invite-share header from showCloseShareAlert. Both attach only when the header count is
	 * zero.
	 */
	private View mHeader;
	/**
	 * Kept so the click handlers can recognise a tap on the footer row by identity and ignore it.
	 */
	private View mFooter;
	private RoleHolder mRoleHolder;

	private TextView mSpaceMemberNumber;
	private View spaceMemberNumberView;
	private CommonIconTextView mCommmonIconTextView;
	private TextView mSpaceMemberEditView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts throw ClassCastException unless the host activity implements SpaceDataUpdater
		// and RoleHolder.
		mSpaceDataUpdater = (SpaceDataUpdater) activity;
		mRoleHolder = (RoleHolder) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reading the cache on every resume shows members added or changed in other screens
		// when the user comes back.
		loadCache();
		if (mHasWxInvite) {
			mHasWxInvite = false;

			// 0: shared, -2: cancelled by user
			if (WXEntryActivity.errorCode == 0) {
				mShareSuccess = true;
				EventLogAgent.insertEventLog("v4_invite_wechat_send",
						String.valueOf(mSpaceId));
				ToastUtil.showToast(getActivity(),
						"公开邀请成功", 1);

			} else if (WXEntryActivity.errorCode == -2) {
				ToastUtil.showToast(getActivity(),
						"取消分享", 1);
				if (!mAllowInvite) {
					closeAllowInvite();
				}

			} else {
				ToastUtil.showToast(getActivity(),
						"分享出错", 1);
				if (!mAllowInvite) {
					closeAllowInvite();
				}
			}
		}
	}

	/**
	 * Asks the server to disable the space's invite code. Both the result and any error are
	 * ignored, so local state is not updated here.
	 */
	private void closeAllowInvite() {
		Bratelin.spaceHelper.updateAllowInviteCode(mSpaceId, false,
				new NetDataLoaderCallback<Space>() {

					@Override
					public void onLoadDataFinished(Space object) {

					}
				}, new ErrorListener() {

					@Override
					public void onErrorOccured(HBException e) {

					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_space_member_list,
				null);
		initView(rootView);
		mListView = (StickyListHeadersListView) rootView
				.findViewById(R.id.list_view);

		mFooter = inflater.inflate(R.layout.frame_feed_list_footer,null);
		mListView.addFooterView(mFooter);

		mListView.setDivider(null);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_refresh_layout);
		// A pull-to-refresh only asks the host to reload; the spinner is stopped later by
		// onMemberChanged when the data arrives.
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						mSpaceDataUpdater.updateSpaceData();

					}
				});

		// The adapter is created after the footer is added and before initData, so the first cache
		// result has an adapter to fill.
		initAdapter();
		initData();
		return rootView;
	}

	/**
	 * Looks up the member-count bar, its count text and its edit views, and sets the glyph on the
	 * edit icon.
	 */
	private void initSpaceMemberTopView(View rootView) {
		mSpaceMemberNumber = (TextView) rootView
				.findViewById(R.id.tv_space_member_number);
		spaceMemberNumberView = rootView.findViewById(R.id.rl_space_member_top);
		mCommmonIconTextView = (CommonIconTextView) rootView
				.findViewById(R.id.tv_space_member_icon_edit);
		mCommmonIconTextView.setIcon("&#xe612");
		mSpaceMemberEditView = (TextView) rootView.findViewById(R.id.tv_space_member_edit);
	}

	/**
	 * Shows cached members first through onMemberChanged, then asks the host for a fresh load
	 * whose result comes back through the MemberListener callback.
	 */
	private void initData() {

		Bratelin.spaceMemberHelper.asyncQuerySpaceMemberListBySpaceId(mSpaceId,
				new CacheDataLoaderCallback<ArrayList<SpaceMember>>() {
					@Override
					public void onLoadCacheFinished(
							ArrayList<SpaceMember> object) {
						for (int i = 0; i < object.size(); i++) {
							HBDebug.v("jeff",
									"cache spaceMember" + i + ":"
											+ JsonParser.toJson(object.get(i)));
						}
						
						onMemberChanged(object);

						// The admin header is added here only if setIsAdmin already ran; otherwise
						// setIsAdmin adds it later once the list view exists.
						if (mIsAdmin) {
							addMember();
						}

					}
				});
		mSpaceDataUpdater.updateSpaceData();
	}

	/**
	 * Wires row taps to the detail screen, long presses to the member dialog, and the per-row
	 * action button to a server invite.
	 */
	private void initAdapter() {

		mMemberListAdapter = new SpaceMemberListAdapter(getActivity());
		mMemberListAdapter
				.setOnMemberActionClickListener(new SpaceMemberListAdapter.OnSpaceMemberActionClickListener() {

					@Override
					public void onActionClick(final View v) {
						final ContactFriendActionTextView actionTextView = (ContactFriendActionTextView) v;
						final SpaceMemberListAdapter.InviteDataView inviteDataView = (SpaceMemberListAdapter.InviteDataView) v
								.getTag();
						SpaceMember spaceMember = inviteDataView.spaceMember;
						User account = spaceMember.getAccount();
						User user = spaceMember.getMember();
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
						// The progress bar takes the button's place while the invite request runs,
						// so the button cannot be tapped twice.
						final ProgressBar mProgressBar = inviteDataView.inviteProgressbar;
						mProgressBar.setVisibility(View.VISIBLE);
						actionTextView.setVisibility(View.GONE);

						// The invite is sent with the resolved name and the role "member".
						Account accountInfo = new Account(name,
								"member");
						Bratelin.spaceMemberHelper.invite(mSpaceId,
								accountInfo,
								new NetDataLoaderCallback<Void>() {

									@Override
									public void onLoadDataFinished(Void object) {

										HBToast.showToast(getString(R.string.send_invite_successed));
										// After a success the button comes back only after 350 ms,
										// and the adapter is then refreshed so the row can redraw
										// its state.
										mProgressBar
												.postDelayed(
														new Runnable() {

															@Override
															public void run() {
																mProgressBar
																		.setVisibility(View.INVISIBLE);
																actionTextView
																		.setVisibility(View.VISIBLE);
																mMemberListAdapter
																		.notifyDataSetChanged();

															}
														}, 350);

									}
								}, new ErrorListener() {

									@Override
									public void onErrorOccured(HBException e) {
										// On failure the message is shown only when an exception
										// object is given, and the button is restored at once.
										if (e != null) {
											HBToast.showToast(e.getMessage());
										}
										mProgressBar.setVisibility(View.INVISIBLE);
										actionTextView.setVisibility(View.VISIBLE);
									}
								});

					}
				});
		mListView.setAdapter(mMemberListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(view==mFooter){
					return;
				}
				
				// Positions count header rows, so a tap on a header is ignored, and the member
				// index is position minus header count. For example, with one header, position 1
				// maps to element 0.
				if (position < mListView.getHeaderViewsCount()) {
					return;
				}
				Intent intent = new Intent(getActivity(),
						UserDetailActivity.class);
				SpaceMember spaceMember = (SpaceMember) mMemberListAdapter.getElement(position - mListView.getHeaderViewsCount());
				intent.putExtra(
						"userWrapper",
						new UserDetailActivity.UserWrapper(
								 spaceMember.getSpaceId(), spaceMember.getUserId(), spaceMember.getMemberName(), spaceMember.getAvatarLargeLink()
								));
				startActivity(intent);

			}
		});

		mListView
				.setOnItemLongClickListener(new MemberOnItemLongClickListener());
	}

	@Override
	protected CharSequence createName() {
		return Html.fromHtml("&#xe611"); // space member icon
	}

	/**
	 * Called from the cache callbacks and by the host activity. Nothing happens while the fragment
	 * is detached. A null list stops the spinner but keeps the current rows.
	 */
	@Override
	public void onMemberChanged(List<SpaceMember> spaceMemberList) {
		if(isAdded()){
			setRefreshing(false);
			if (spaceMemberList != null) {

				List<SpaceMember> list = sortingList(spaceMemberList);
				mMemberListAdapter.setDataList(list);
				// Admin status is queried from the helper again on each update, so a role change
				// made elsewhere is picked up at the next reload.
				mMemberListAdapter.setIsAdmin(isAdmin());
				if (list.size() == 0) {
					// An empty but non-null list shows the empty-view text instead of the list.
					setEmptyView("暂无成员");
				} else {
					setHidenEmptyView();
				}
			}
		
		}
	}

	/**
	 * Prefers the member user over the account and returns the first non-empty of name, phone and
	 * email. It returns an empty string when nothing is set, so the comparator never passes null
	 * to the Collator.
	 */
	private String getName(User account, User user) {
		String name = "";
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
		return name;
	}

	/**
	 * Splits members into three buckets. Role "admin" is checked before status, so an admin whose
	 * status is "inviting" still lands among the admins. getRole() is dereferenced, so every
	 * member must have a role.
	 */
	private List<SpaceMember> sortingList(List<SpaceMember> spaceMemberList) {
		HBDebug.v("jeff", "sortingList....................................");
		List<SpaceMember> memberList = new ArrayList<SpaceMember>();
		List<SpaceMember> administratorList = new ArrayList<SpaceMember>();
		List<SpaceMember> invitingMemberList = new ArrayList<SpaceMember>();
		for (SpaceMember sm : spaceMemberList) {
			if (sm.getRole().equals("admin")) {
				administratorList.add(sm);
			} else if ("inviting".equals(sm.getStatus())) {
				invitingMemberList.add(sm);
			} else {
				memberList.add(sm);
			}
		}

		memberList.removeAll(invitingMemberList);

		// Only the plain members are sorted; admins and invitations keep the order they arrived
		// in.
		Collections.sort(memberList, new Comparator<SpaceMember>() {

			@Override
			public int compare(SpaceMember lhs, SpaceMember rhs) {
				User a1 = lhs.getAccount();
				User m1 = lhs.getMember();
				String n1 = getName(a1, m1);

				User a2 = rhs.getAccount();
				User m2 = rhs.getMember();
				String n2 = getName(a2, m2);

				// A Chinese-locale Collator orders names by collation rules rather than raw char
				// codes; a new instance is fetched for each comparison.
				return Collator.getInstance(Locale.CHINESE).compare(n1, n2);
			}
		});

		// Final order: admins, then sorted members, then invitations. With 2 admins, 5 members and
		// 1 invitation, the invitation sits at index 7.
		List<SpaceMember> list = new ArrayList<SpaceMember>();
		list.addAll(0, administratorList);
		list.addAll(memberList);
		list.addAll(invitingMemberList);
		return list;
	}

	/**
	 * Called by the host once the role is known. Before the view exists it only stores the flag.
	 * Afterwards it adds the admin header when none is attached, or removes mHeader when exactly
	 * one header is attached and the user is no longer an admin.
	 */
	public void setIsAdmin(boolean isAdmin) {
		this.mIsAdmin = isAdmin;
		if (mListView != null) {
			if (mIsAdmin) {
				if (mListView.getHeaderViewsCount() == 0) {
					addMember();
				}
			} else {
				if (mListView.getHeaderViewsCount() == 1) {
					mListView.removeHeaderView(mHeader);
				}
			}
		}
	}

	/**
	 * This inflates and attaches a header only when the list has no header yet, so there is
	 * never more than one.
	 */
	private void addMember() {
		if (mListView.getHeaderViewsCount() != 0) {
			return;
		}
		// Needs an attached activity to get its inflater. The header is inflated without a parent
		// and is attached to the list only below.
		mHeader = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_add_space_member_header, null);
		mSearchMember = mHeader.findViewById(R.id.search);
		mInviteByContact = mHeader.findViewById(R.id.invite_member_by_contact);
		mInviteByWeixin = mHeader.findViewById(R.id.invite_member_by_weixin);

		// All three actions go to this fragment's onClick, which dispatches on view id.
		mSearchMember.setOnClickListener(this);
		mInviteByContact.setOnClickListener(this);
		mInviteByWeixin.setOnClickListener(this);

		((CommonIconTextView) mHeader.findViewById(R.id.search_icon))
				.setIcon("&#xe61b");
		((CommonIconTextView) mHeader.findViewById(R.id.contact_icon))
				.setIcon("&#xe63b");
		((CommonIconTextView) mHeader.findViewById(R.id.weixin_icon))
				.setIcon("&#xe63d");

		if (mListView.getHeaderViewsCount() == 0) {
			mListView.addHeaderView(mHeader);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search) {
			Intent intent = new Intent(getActivity(),
					SpaceMemberSearchActivity.class);
			intent.putExtra("spaceId", mSpaceId);
			// Opens member search for a result with request code 1001, passing the space id.
			startActivityForResult(intent, 1001);
		} else if (v.getId() == R.id.invite_member_by_contact) {
			// The event is logged when the button is tapped, before any invite has been sent.
			onMobEvent("v4_space_member_contact_invite_succeed");
			Intent intent = new Intent(getActivity(),
					ContactFriendsListActivity.class);
			intent.putExtra("EXTRA_KEY_SPACE_ID",
					mSpaceId);
			startActivity(intent);
		} else if (v.getId() == R.id.invite_member_by_weixin) {
			onMobEvent("v4_space_member_weixin_invite_succeed");
			// Without WeChat installed, a dialog is shown whose positive button opens an app-store
			// page through ACTION_VIEW.
			if (App.getInstance().getWxApi().isWXAppInstalled()) {
				getSpaceForShare();
			} else {
				final MaterialDialog dialog = new MaterialDialog(getActivity(),
						MaterialDialog.Type.NORMAL);
				dialog.setTitle(getString(R.string.wx_unintalled));
				dialog.setMessage(getString(R.string.wx_unintalled_info));
				dialog.setPositiveButton(new MaterialDialog.OnClickListener() {

					@Override
					public void onClick() {
						Uri uri = Uri
								.parse("http://android.myapp.com/myapp/detail.htm?apkName=com.tencent.mm");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);

					}

				});
				dialog.show();
			}

		}

	}

	/**
	 * Reads the space from cache and records whether its invite code is enabled. If it is
	 * disabled, the code is enabled on the server first and the space returned by that call, which
	 * carries the invite code, is shared. Otherwise the cached space is shared directly.
	 */
	private void getSpaceForShare() {
		Bratelin.spaceHelper.asyncQuerySpaceById(mSpaceId,
				new CacheDataLoaderCallback<Space>() {

					@Override
					public void onLoadCacheFinished(final Space space) {
						if (space == null) {
							ToastUtil.showToast(getActivity(), "此工作区为空",
									Toast.LENGTH_SHORT);

							return;
						} else {

							mAllowInvite = space.isAllowInviteCode();
							if (!mAllowInvite) {
							Bratelin.spaceHelper.updateAllowInviteCode(mSpaceId,
									true, new NetDataLoaderCallback<Space>() {

										@Override
										public void onLoadDataFinished(
												Space object) {

											getAppForShare(object);
										}
									}, new ErrorListener() {

										@Override
										public void onErrorOccured(
												HBException e) {
											ToastUtil.showToast(
													getActivity(),
													"打开工作区分享失败",
													Toast.LENGTH_SHORT);

										}
									});
							} else {
								getAppForShare(space);
							}

						}
					}
				});
	}

	/**
	 * Loads the space's apps from cache and passes them with the space to the share step.
	 */
	private void getAppForShare(final Space space) {
		Bratelin.appHelper.asyncQueryAppBySpaceId(mSpaceId,
				new CacheDataLoaderCallback<List<com.bratelin.model2.App>>() {

					@Override
					public void onLoadCacheFinished(List<com.bratelin.model2.App> apps) {
						shareToFriendAndFriendZone(space, apps);

					}

				});
	}

	private static final String INVITE_URL_PRE = "https://app.bratelin.com/invite/";

	/**
	 * Builds the invite link as the prefix, the space id, "/" and the invite code; for space 42
	 * with code "abc" the path ends "42/abc". The title starts with the current user's name, or is
	 * empty when no user is loaded.
	 */
	public void shareToFriendAndFriendZone(Space object, List<com.bratelin.model2.App> apps) {

		String inviteUrl = INVITE_URL_PRE.concat(String.valueOf(mSpaceId))
				.concat("/").concat(object.getInviteCode());

		String userName = "";
		if (ContactsManager2.getInstance().getUser() != null) {

			userName = ContactsManager2.getInstance().getUser().getName();
		}
		Bitmap bratelinIcon = BitmapFactory.decodeResource(
				getActivity().getResources(), R.drawable.ic_launcher);

		String title = userName.concat(" 邀请您加入云表格");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("在").append("\"").append(object.getName())
				.append("\"").append("工作区内，共同维护表格数据");

		String content = stringBuffer.toString();
		try {

			WXWebpageObject webObj = new WXWebpageObject();
			webObj.webpageUrl = inviteUrl;
			HBDebug.v("jeff", "webpageUrl:" + inviteUrl);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = webObj;
			msg.title = title;
			msg.description = content;

			// The thumbnail is the launcher icon converted to bytes by BitmapUtil, with the flag
			// true.
			msg.thumbData = BitmapUtil.bmpToByteArray(bratelinIcon, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			// The transaction string carries the current time in milliseconds, so each request
			// gets its own id.
			req.transaction = "img" + System.currentTimeMillis();
			// WXSceneSession sends the message to a chat rather than to the timeline.
			req.scene = SendMessageToWX.Req.WXSceneSession;

			App.getInstance().getWxApi().sendReq(req);

			// Only reached when sendReq did not throw; onResume uses this flag to handle the share
			// result.
			mHasWxInvite = true;
		} catch (Exception e) {

		}

	}

	/**
	 * Does nothing while any header is attached. Otherwise, if the cached space has its invite
	 * code enabled and the current user is an admin, it attaches a header whose switch opens the
	 * close-share dialog.
	 */
	public void showCloseShareAlert() {

		if (mListView != null && mListView.getHeaderViewsCount() > 0) {
			return;
		}

		Bratelin.spaceHelper.asyncQuerySpaceById(mSpaceId,
				new CacheDataLoaderCallback<Space>() {

					@Override
					public void onLoadCacheFinished(Space object) {
						if (object != null && getActivity() != null) {
							boolean allowInvite = object.isAllowInviteCode();
							if (allowInvite && isAdmin()) {
								mHeader = getActivity().getLayoutInflater()
										.inflate(
												R.layout.fragment_space_member_header,
												null);
								mCloseShare = (ImageView) mHeader
										.findViewById(R.id.push_select_switch);
								mCloseShare.setImageLevel(1);

								mCloseShare
										.setOnClickListener(new android.view.View.OnClickListener() {
											@Override
											public void onClick(View v) {
												closeShareSpace();
											}
										});

								((CommonIconTextView) mHeader
										.findViewById(R.id.weixin_icon))
										.setIcon("&#xe63d");

								// The header count is checked again here because the cache
								// callback may run after another header was attached.
								if (mListView.getHeaderViewsCount() == 0) {
									mListView.addHeaderView(mHeader);
								}
							}

						}
					}
				});
	}

	/**
	 * Asks the helper whether the current user is an admin of this space.
	 */
	private boolean isAdmin() {
		return Bratelin.spaceMemberHelper.isAdmin(mSpaceId);
	}

	/**
	 * On confirmation the header is removed at once, before the server answers. The invite code is
	 * then disabled, and on success the updated space is handed to the host.
	 */
	private void closeShareSpace() {
		final MaterialDialog dialog = new MaterialDialog(getActivity(),
				MaterialDialog.Type.NORMAL);
		dialog.setMessage(getString(R.string.close_weixin_invite_alert));
		dialog.setTitle(getString(R.string.close_weixin_invite_title));

		dialog.setPositiveButton(new MaterialDialog.OnClickListener() {

			@Override
			public void onClick() {
				mListView.removeHeaderView(mHeader);

				Bratelin.spaceHelper.updateAllowInviteCode(mSpaceId, false,
						new NetDataLoaderCallback<Space>() {

							@Override
							public void onLoadDataFinished(Space object) {
								mSpaceDataUpdater.updateSpace(object);
								ToastUtil
										.showToast(
												getActivity(),
												getString(R.string.close_space_share_success),
												Toast.LENGTH_SHORT);

							}
						}, new ErrorListener() {

							@Override
							public void onErrorOccured(HBException e) {
								// The failure toast shows the error message; the header stays
								// removed.
								ToastUtil
										.showToast(
												getActivity(),
												getString(R.string.close_space_share_failed)
														+ ": "
														+ e.getMessage(),
												Toast.LENGTH_SHORT);
							}
						});

			}
		});

		dialog.show();
	}

	@Override
	public void setRefresh(boolean refresh) {
		setRefreshing(refresh);

	}

	/**
	 * Reloads members from cache into the list. It runs on resume and after a delete or role
	 * change succeeds.
	 */
	private void loadCache() {
		Bratelin.spaceMemberHelper.asyncQuerySpaceMemberListBySpaceId(mSpaceId,
				new CacheDataLoaderCallback<ArrayList<SpaceMember>>() {

					@Override
					public void onLoadCacheFinished(
							ArrayList<SpaceMember> object) {
						onMemberChanged(object);

					}
				});

	}

	/**
	 * Lets a user whose host reports role true act on a member row.
	 */
	private class MemberOnItemLongClickListener implements
			AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// header and footer rows are not members
			if (view == mFooter || position < mListView.getHeaderViewsCount()) {
				// Returning true consumes the long press, so no click follows, even on header and
				// footer rows.
				return true;
			}
			// The role check is delegated to the host; when it reports false the press is consumed
			// with no dialog.
			if (mRoleHolder.getRole()) {
				List<SpaceMember> spaceMemberList = mMemberListAdapter
						.getDataList();

				// The row index is the position minus the header count, as in the click handler.
				final SpaceMember member = spaceMemberList.get(position - mListView.getHeaderViewsCount());
				String removeMessage;
				// On the user's own row the dialog offers leaving the space; on any other row it
				// offers removing that member.
				if (member.getUserId() == AuthorizationManager.getInstance()
						.getUserId()) {
					removeMessage = getString(R.string.space_member_leave);
				} else {
					removeMessage = getString(R.string.space_member_remove);
				}

				final MaterialDialog dialog = new MaterialDialog(
						getActivity(), MaterialDialog.Type.ONLY_TITLE);
				dialog.setTitle(member.getMemberName());
				dialog.setPositiveButtonText(removeMessage);
				dialog.setPositiveButton(new MaterialDialog.OnClickListener() {

					@Override
					public void onClick() {

						// Contact sync is notified before the request, whatever its outcome.
						ContactSyncService.notifyContactChanged();

						if (member.getUserId() == AuthorizationManager
								.getInstance().getUserId()) {
							Bratelin.spaceHelper.leave(mSpaceId,
									new NetDataLoaderCallback<Void>() {

										@Override
										public void onLoadDataFinished(
												Void object) {
											// After leaving, the host activity finishes with
											// RESULT_OK.
											getActivity().setResult(
													Activity.RESULT_OK);
											getActivity().finish();

										}
									}, new ErrorListener() {

										@Override
										public void onErrorOccured(HBException e) {
											ToastUtil
													.showToast(
															getActivity(),
															e.getMessage(),
															Toast.LENGTH_SHORT);

										}
									});

						} else {
							Bratelin.spaceMemberHelper.delete(mSpaceId, member.getSpaceMemberId(),
									new NetDataLoaderCallback<Void>() {

										@Override
										public void onLoadDataFinished(
												Void object) {
											loadCache();
										}
									}, new ErrorListener() {

										@Override
										public void onErrorOccured(HBException e) {
											ToastUtil.showToast(getActivity(),
													getString(R.string.update_failed)+": "+e.getMessage(), Toast.LENGTH_SHORT);
											// For this one error code the member record is also
											// deleted from the local database; the toast is shown
											// in every error case.
											if(e.getErrorCode() == 5900002){
												Bratelin.spaceMemberHelper.deleteSpaceMemberInDB(mSpaceId, member.getSpaceMemberId());
											}
										}
									});

						}
					}
				});

				// The negative button switches the role: an admin becomes a member and anyone else
				// becomes an admin, and the label names the target role.
				dialog.setNegativeButtonText(isAdmin(member) ? getString(R.string.set_member):getString(R.string.set_manager));
				dialog.setNegativeButton(new MaterialDialog.OnClickListener() {

					@Override
					public void onClick() {

						ContactSyncService.notifyContactChanged();
						
						((BaseActivity)getActivity()).onMobEvent(isAdmin(member) ? "v4_space_member_setmember":"v4_space_member_setmanage");
						
						if(!isAdmin(member)){
							EventLogAgent.insertEventLog("v4_space_member_setmanage", String.valueOf(mSpaceId));
						}else{
							EventLogAgent.insertEventLog("v4_space_member_setmember", String.valueOf(mSpaceId));
						}
						Bratelin.spaceMemberHelper.updateRole(member.getSpaceMemberId(), 
								isAdmin(member) ? "member" : "admin", new NetDataLoaderCallback<Void>() {

									@Override
									public void onLoadDataFinished(Void object) {
										// The host refreshes its own role state before the list is
										// reloaded from cache.
										mRoleHolder.updateRole();
										loadCache();
									}
								}, new ErrorListener() {
									
									@Override
									public void onErrorOccured(HBException e) {
										ToastUtil.showToast(getActivity(),
												getString(R.string.update_failed)+": "+e.getMessage(), Toast.LENGTH_SHORT);
										// Same local cleanup as for a failed delete, for the same
										// error code.
										if(e.getErrorCode() == 5900002){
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
		 * Compares the member's role with "admin"; the role must not be null.
		 */
		private boolean isAdmin(SpaceMember member) {
			return member.getRole().equals("admin");
		}

	}
}
