/*
 * Lets a user invite people into one space, named by the spaceId extra, by listing device contacts
 * and space members, filtering them as search text changes, and either sending an invite or
 * sharing an invite link. onCreate loads contacts, builds the list header and adapter, then
 * queries cached members. BuildUserTask and QueryUserTask build user lists on APIQueue and post
 * them to mHandler, which swaps them into mShowUserList on the main thread. mIdMemberMap, filled
 * by BuildUserTask, decides whether each row shows joined, invited or addable. Tapping an addable
 * row invites by phone or email and returns the refreshed member list, while the Wechat header
 * entry shares a link built from the space's invite code.
 */
package com.bratelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.App;
import com.bratelin.model2.ContactsModel;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceMember;
import com.bratelin.model2.User;
import com.bratelin.model2.post.Account;
import com.bratelin.network.APIQueue;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.ui.activity.contacts.ContactFriendsListActivity;
import com.bratelin.view.DialogShow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpaceMemberInviteActivity extends BaseActivity {

	//判断手机号码的正则表达式
	private static final String PHONE_REGEX="^1[3|4|5|7|8][0-9]\\d{8}$";	
	//判断邮箱的正则表达式
	private static final String EMAIL_REGEX="^([a-z0-9_\\.-]+)@([\\da-z\\.-]+)\\.([a-z\\.]{2,6})$";	
	
	/**
	 * Invite links are this prefix followed by the space id, a slash and the space's invite code.
	 */
	private static final String INVITE_URL_PRE="https://app.sample.example/invite/";
	
	private Context mContext;
	private SearchView mSearchView;
	private ListView mListView;
	private BaseAdapter mAdapter;
	
	// 用于更新UI的Handler
	private Handler mHandler;
	// 用于显示用户列表的数组
	private List<User> mShowUserList;
	// 默认展现的用户列表
	private List<User> mDefaultShowUserList;
	// ContactsManager获得的联系人列表
	private List<User> mContactsList;
	// space id
	private int mSpaceId;
	// spaceMember数组
	private List<SpaceMember> mSpaceMemberList = new ArrayList<SpaceMember>();
	/**
	 * Maps a userId to its SpaceMember; rows look users up here to choose the joined, invited or
	 * add look, and a tap on a mapped user just closes the screen.
	 */
	private Map<Integer, SpaceMember> mIdMemberMap;
	/**
	 * Member label inside whichever header initAdapter inflated; the handler hides it when a list
	 * comes back empty.
	 */
	private TextView mMember;
	/**
	 * Set on each tap: true when the tapped user has a positive userId, which picks the success
	 * toast in toastMessage.
	 */
	private boolean isContactMember = false;
	/**
	 * Invite-code flag as read from the space before any change; false later means this screen
	 * switched the flag on and must switch it off if the share fails or is cancelled.
	 */
	private boolean mAllowInvite = false;
	
	public static final int REQUEST_CODE_INVITE = 1001;
	/**
	 * Extra key under which the refreshed member list is returned after a successful invite.
	 */
	public static final String INTENT_SPACE_MEMBERS = "intentSpaceMembers";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		Intent intent = getIntent();
		// Defaults to 0 when the caller passed no spaceId.
		mSpaceId = intent.getIntExtra("spaceId", 0);
		
		// Runs on the main looper because BuildUserTask and QueryUserTask build their lists off
		// the UI thread; each list becomes mShowUserList and the adapter is told only here.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mShowUserList = (List<User>) msg.obj;
				setHidenEmptyView();
				
				// An empty result removes the list's empty view and hides the header member label,
				// so the header is still shown.
				if (mShowUserList.size() == 0) {
					mListView.setEmptyView(null);
					if (mMember != null) {
						mMember.setVisibility(View.GONE);
					}
				} else {
					setHidenEmptyView();
				}
				mAdapter.notifyDataSetChanged();
			}
		};
		mIdMemberMap = new HashMap<Integer, SpaceMember>();
		mContactsList = ContactsManager2.getInstance().getUsers();

		// Copied so BuildUserTask can remove joined members from the default list without changing
		// the list held by ContactsManager2.
		mDefaultShowUserList = new ArrayList<User>(mContactsList);
		
		showLoadingView();
		
		// findViews must run before initAdapter and initToolbar, which use mListView and
		// mSearchView; initAdapter must come before initData because the handler calls mAdapter
		// once member data arrives.
		findViews();

		initAdapter();

		initData();
		
		initToolbar();
	}

	/**
	 * 获取SpaceBean
	 */
	private void getSpaceForShare() {
		// Reads the space from the cache; if its invite code is not allowed yet it is enabled on
		// the server first and the returned space is shared, otherwise the cached space is shared
		// directly.
		Bratelin.spaceHelper.asyncQuerySpaceById(mSpaceId, new CacheDataLoaderCallback<Space>() {
			public void onLoadCacheFinished(Space object) {
				if (object == null) {
					show("此工作区为空");
					return;
				}
				
				
				mAllowInvite = object.isAllowInviteCode();
				
				if (mAllowInvite == false) {
					Bratelin.spaceHelper.updateAllowInviteCode(mSpaceId, true, new NetDataLoaderCallback<Space>() {

						@Override
						public void onLoadDataFinished(Space newObject) {
							getAppForShare(newObject);
						}
						}, new ErrorListener() {

						@Override
						public void onErrorOccured(HBException exception) {
							// On failure only a debug log is written and no share starts.
							HBDebug.v("debug", "jasdf" + exception.getMessage());
						}
						});
				} else {
					getAppForShare(object);
				}
			}
		});
	}
	
	private void getAppForShare(final Space space) {
		// Queries the space's apps and passes them, together with the space, to the share step.
		Bratelin.appHelper.asyncQueryAppBySpaceId(mSpaceId, new CacheDataLoaderCallback<List<App>>(){
			public void onLoadCacheFinished(List<App> apps) {
				shareToWXFriend(space, apps);
			}
		});
	}
	
	
	/**
	 * 分享到微信好友
	 */
	private void shareToWXFriend(Space object, List<App> apps) {
		
		// Registers the Wechat platform with BypassApproval false before the platform is fetched
		// below.
		ShareSDK.initSDK(this);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("BypassApproval", false);//false：需要微信审核   true：跳过审核
		ShareSDK.setPlatformDevInfo("Wechat", map);
		
		cn.sharesdk.wechat.friends.Wechat.ShareParams sp = new cn.sharesdk.wechat.friends.Wechat.ShareParams();
		// 以网页形式分享
		sp.setShareType(4);
		
		// For example, space 42 with invite code abc gives the prefix followed by 42/abc.
		String wxUrl = INVITE_URL_PRE.concat(String.valueOf(mSpaceId)).concat("/").concat(object.getInviteCode());
		// The title is the current user's name plus a fixed invitation phrase, and the launcher
		// icon is sent as the share image.
		String userName = ContactsManager2.getInstance().getUser().getName();
		Bitmap defaultBook = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
		String title = userName.concat(" 邀请您加入云表格");
		StringBuffer deatilSb = new StringBuffer();
		deatilSb.append("在\"").append(object.getName()).append("\"工作区内，共同维护表格数据");
		
		sp.setTitle(title);
		sp.setText(deatilSb.toString());
		sp.setUrl(wxUrl);
		sp.setImageData(defaultBook);

		Platform weixin = ShareSDK.getPlatform("Wechat");
		weixin.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable throwable){
				// The flag is reverted only when it was off before this screen enabled it, so a
				// space that already allowed invites keeps its setting.
				if (mAllowInvite == false) {
					closeAllowInvite();
				}
				show("分享出错");
			}
			@Override
			public void onCancel(Platform platform, int action) {
				if (mAllowInvite == false) {
					closeAllowInvite();
				}
				show("取消分享");
			}
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> result) {
				// A completed share ends the screen with RESULT_OK but no member list, unlike a
				// direct invite.
				show("分享完成");
				setResult(RESULT_OK);
				finish();
			}
		});
		weixin.share(sp);

	}
	
	private void closeAllowInvite() {
		// Switches the space's invite-code flag back off; both the result and any error are
		// ignored.
		Bratelin.spaceHelper.updateAllowInviteCode(mSpaceId, false, 
		new NetDataLoaderCallback<Space>() {

		@Override
		public void onLoadDataFinished(Space newObject) {
			//do nothing
		}
		}, new ErrorListener() {

		@Override
		public void onErrorOccured(HBException exception) {
			// do nothing
		}
		});
	}
		

	private boolean checkIfWeixinIntalled() {
		boolean weixinIsIntalled = false;
		
		// Scans every installed package, skipping system apps, and returns true at the first
		// package name containing the fixed package string.
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(
				PackageManager.GET_UNINSTALLED_PACKAGES);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				if (packageInfo.packageName.contains("com.tencent.mm")) {
					weixinIsIntalled = true;
					break;
				}
			}
		}
		return weixinIsIntalled;
	}

	private void initAdapter() {
		// The two-entry header with the Wechat share card needs both the admin check and the
		// client on the device; otherwise a single address-book row is shown.
		boolean isAdmin = Bratelin.spaceMemberHelper.isAdmin(mSpaceId);
		boolean weixinIsInstalled = checkIfWeixinIntalled();
		if (isAdmin && weixinIsInstalled) {
			View summaryView = LayoutInflater.from(this).inflate(
					R.layout.adapter_space_member_invite_header_two, null);
			summaryView.findViewById(R.id.cv_invite_member_header_address_book)
					.setOnClickListener(onHeaderViewClick);
			summaryView.findViewById(R.id.cv_invite_member_header_weixin)
					.setOnClickListener(onHeaderViewClick);
			mMember = (TextView) summaryView.findViewById(R.id.member);
			TextView addressIcon = (TextView) summaryView.findViewById(R.id.contact_icon);
			addressIcon.setTypeface(com.bratelin.base.App.getInstance().getCommnonTypeface());
			addressIcon.setText(Html.fromHtml("&#xe63b"));
			TextView weixinIcon = (TextView) summaryView.findViewById(R.id.weixin_icon);
			weixinIcon.setTypeface(com.bratelin.base.App.getInstance().getCommnonTypeface());
			weixinIcon.setText(Html.fromHtml("&#xe63d"));
			// Headers are added before setAdapter, which older ListView versions require.
			mListView.addHeaderView(summaryView);
		} else {
			View summaryView = LayoutInflater.from(this).inflate(
					R.layout.adapter_space_member_invite_header_one, null);
			RelativeLayout relativeLayout = (RelativeLayout) summaryView
					.findViewById(R.id.address_layout);
			TextView addressIcon = (TextView) summaryView.findViewById(R.id.address_icon);
			addressIcon.setTypeface(com.bratelin.base.App.getInstance().getCommnonTypeface());
			addressIcon.setText(Html.fromHtml("&#xe63b"));
			mMember = (TextView) summaryView.findViewById(R.id.member);
			TextView arrowIcon = (TextView) summaryView.findViewById(R.id.arrow);
			arrowIcon.setTypeface(com.bratelin.base.App.getInstance().getCommnonTypeface());
			arrowIcon.setText(Html.fromHtml("&#xe618"));
			relativeLayout.setOnClickListener(onHeaderViewClick);
			mListView.addHeaderView(summaryView);
		}
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// Null-safe so the list can be laid out before initData assigns the first list.
				return mShowUserList == null ? 0 : mShowUserList.size();
			}

			@Override
			public Object getItem(int position) {
				return mShowUserList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = getLayoutInflater().inflate(
						R.layout.adapter_space_member_invite_item, null);
				SimpleDraweeView ivAvatar = (SimpleDraweeView) view
						.findViewById(R.id.iv_avatar);
				TextView tvName = (TextView) view
						.findViewById(R.id.tv_name);
				
				TextView tvState = (TextView) view
						.findViewById(R.id.tv_user_state);
				
				TextView tvAccount = (TextView) view.findViewById(R.id.tv_account);

				User user = mShowUserList.get(position);

				// A userId of -1 marks the row QueryUserTask builds from typed text, which only
				// shows the invite label; other users are looked up in mIdMemberMap.
				tvName.setText(user.getName());
				
				// 区分邀请/已加入/已邀请
				if (user.getUserId() == -1) {
					// invite
					tvState.setText(getString(R.string.invite));
				} else {
					// A member with status inviting gets the invited label; joined gets the icon,
					// the member's phone or its email when the phone is null, and the avatar;
					// either way the state text turns gray.
					SpaceMember member = mIdMemberMap.get(user.getUserId());
					if (null != member) {
						if (member.getStatus().equals("inviting")) {
							// 已邀请
							tvState.setTypeface(Typeface.DEFAULT);
							tvState.setText(getString(R.string.invited_status));
						} 
						if (member.getStatus().equals("joined")) {
							// 已加入
							tvState.setTypeface(com.bratelin.base.App.getInstance().getCommnonTypeface());
							tvState.setText(Html.fromHtml("&#xe605"));
							// 显示用户联系方式
							tvAccount.setVisibility(View.VISIBLE);
							String phone = member.getMember().getPhone();
							if (phone != null) {
								tvAccount.setText(phone);
							} else {
								tvAccount.setText(member.getMember().getEmail());
							}
							if (user.getAvatar() != null) {
								ivAvatar.setImageURI(Uri.parse(user.getAvatar().getMediumLink()));
							}
						} 
						tvState.setTextColor(getResources().getColor(R.color.gray_E0E0E0));
					} else {
						// Not a member yet: show the contact's phone, or its email when the phone
						// is null, plus the add-styled button.
						if (user.getAvatar() != null) {
							ivAvatar.setImageURI(Uri.parse(user.getAvatar().getMediumLink()));
						}
						// invite
						tvAccount.setVisibility(View.VISIBLE);
						String phone = user.getPhone();
						if (phone != null) {
							tvAccount.setText(phone);
						} else {
							tvAccount.setText(user.getEmail());
						}
						
						updateTextView(tvState);
					}
				}
				return view;
			}

			private void updateTextView(TextView textView) {
				textView.setText(R.string.add);
				textView.setBackgroundResource(ContactsModel.Status.ADD.background);
				textView.setTextColor(getResources().getColorStateList(ContactsModel.Status.ADD.textColor));
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// HeaderViewListAdapter reports id -1 for header rows and the wrapped adapter's
				// id, here the list index, for the rest; with one header, tapping position 3 gives
				// id 2 and picks mShowUserList.get(2).
				if (id >= 0) {
					User user = mShowUserList.get((int) id);

					// Joined or already invited users need no new invite, so the tap just closes
					// the screen.
					if (mIdMemberMap.containsKey(user.getUserId())) {
						finish();
					} else {
						// The invite account is the phone, or the email when the phone is empty,
						// sent with role member.
						String name = user.getPhone();
						if (TextUtils.isEmpty(name))
							name = user.getEmail();

						// Rows built from typed text carry -1 and so count as outside invites for
						// the toast.
						if (user.getUserId() > 0) {
							isContactMember = true;
						} else {
							isContactMember = false;
						}

						Account account = new Account(name, "member");
						DialogShow.showRoundProcessDialog(
								SpaceMemberInviteActivity.this,
								getString(R.string.global_loading));
						Bratelin.spaceMemberHelper.invite(mSpaceId, account,
								new NetDataLoaderCallback<Void>() {
									@Override
									public void onLoadDataFinished(
											Void object) {
										// After the invite succeeds, the full member list is
										// fetched again so it can be returned to the caller.
										Bratelin.spaceMemberHelper
												.getAll(
														mSpaceId,
														mSpaceMemberCallback,
														mSpaceMemberError);
									}
								}, new ErrorListener() {
									@Override
									public void onErrorOccured(
											HBException exception) {
										// On failure the dialog closes and the screen stays open,
										// with the server message added to the toast.
										DialogShow.closeDialog();
										Toast.makeText(
												SpaceMemberInviteActivity.this,
												getString(R.string.send_invite_failed)
														+ " ("
														+ exception
																.getMessage()
														+ ")",
												Toast.LENGTH_SHORT).show();
									}

								});
					}
				}
			}

		});
	}

	private void initToolbar() {
		
		Toolbar toolbar = getActionBarToolbar();
		toolbar.setNavigationIcon(R.drawable.ic_up);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		mSearchView.setQueryHint(getString(R.string.invite_query_hint));
		// Kept expanded so the field shows without a tap, then focus is dropped so the keyboard
		// does not open on entry.
		mSearchView.onActionViewExpanded();
		mSearchView.clearFocus();
		mSearchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {
						mSearchView.clearFocus();
						// Returning false leaves submit to the SearchView's default handling after
						// focus is cleared.
						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						// Every keystroke queues a new filter task, and each task fills a list
						// of its own for the handler.
						APIQueue.getInstance().execute(
								new QueryUserTask(newText));
						return true;
					}
				});
	}

	// 邀请成功之后，把最新的成员列表作为结果返回
	private NetDataLoaderCallback<List<SpaceMember>> mSpaceMemberCallback = new NetDataLoaderCallback<List<SpaceMember>>() {
		@Override
		public void onLoadDataFinished(List<SpaceMember> object) {
			DialogShow.closeDialog();
			toastMessage();
			Intent intent = new Intent();
			// Copied into an ArrayList so putExtra can carry it as a Serializable.
			intent.putExtra(INTENT_SPACE_MEMBERS, new ArrayList<SpaceMember>(object));
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	private ErrorListener mSpaceMemberError = new ErrorListener() {

		@Override
		public void onErrorOccured(HBException exception) {
			// The invite itself already succeeded, so the success toast still shows, but no result
			// is set and the caller gets no member list.
			DialogShow.closeDialog();
			toastMessage();
			finish();
		}
	};
	
	private void toastMessage() {
		// Contacts with a positive id get one success string, while typed phone or email invites
		// get the other.
		if (isContactMember) {
			Toast.makeText(this,
					getString(R.string.invite_member_successed), Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(this,
					getString(R.string.send_invite_successed), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 初始化View以及设置事件监听。</br>
	 */
	private void findViews() {
		mSearchView = (SearchView) findViewById(R.id.search_view);
		HBUtils.changeSearchViewTextColor(mSearchView, Color.WHITE);
		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setDividerHeight(0);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state hides the soft keyboard and clears search focus, so
				// the list can be browsed without the keyboard in the way.
				if (getCurrentFocus() != null) {
					if (getCurrentFocus().getWindowToken() != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						
						mSearchView.clearFocus();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * 初始化数据，触发一个异步任务。</br>
	 */
	private void initData() {
		// Starts empty so the adapter has a list before cached members arrive.
		mShowUserList = new ArrayList<User>();
		Bratelin.spaceMemberHelper.asyncQuerySpaceMemberListBySpaceId(mSpaceId,
				new CacheDataLoaderCallback<ArrayList<SpaceMember>>() {

					@Override
					public void onLoadCacheFinished(
							ArrayList<SpaceMember> object) {
						// 更新数据，启动组合用户信息的任务
						mSpaceMemberList = object;
						// BuildUserTask reads mSpaceMemberList, so it is queued only after the
						// field is replaced.
						APIQueue.getInstance().execute(new BuildUserTask());

					}
				});
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_space_member_invite;
	}

	/**
	 * 组合用户信息的异步类。</br>
	 */
	class BuildUserTask implements Runnable {
		@Override
		public void run() {
			for (SpaceMember sm : mSpaceMemberList) {
				// 从默认展现列表中移除已经加入的人
				if ("joined".equals(sm.getStatus())) {
					// Removal relies on User equality matching the member's user against the
					// contact entries.
					if (mDefaultShowUserList.contains(sm.getMember())) {
						mDefaultShowUserList.remove(sm.getMember());
					}
				}

				// Any member with a user or an account is indexed by userId; members with neither
				// stay out of the map and so show as addable.
				if (sm.getMember() != null) {

					mIdMemberMap.put(sm.getUserId(), sm);
				} else if (sm.getAccount() != null) {

					mIdMemberMap.put(sm.getUserId(), sm);
				}
			}
			// 移除完毕之后，把新列表交给handler，由它更新mShowUserList并展示信息
			mHandler.obtainMessage(0, new ArrayList<User>(mDefaultShowUserList)).sendToTarget();
		}
	}

	/**
	 * 调整显示用户的异步.</br>
	 * 耗时在把所有用户和search string做匹配.</br>
	 * 如果判断完，没有任何结果，就把结果构造成一个user，还是用来填充同一个列表.</br>
	 * 列表项把这里的结果识别成INVITE，其它的识别成ADD.</br>
	 * 
	 */
	class QueryUserTask implements Runnable {

		private String text;

		public QueryUserTask(String text) {
			this.text = text;
		}

		@Override
		public void run() {
			List<User> users = new ArrayList<User>();
			// Blank or whitespace-only text restores the default list; otherwise the untrimmed
			// text is used for case-sensitive substring checks.
			if (text.trim().isEmpty()) {
				users.addAll(mDefaultShowUserList);
			} else {
				// Space members come first, using the account when there is no member user; each
				// is tested on name, pinyin, email, then phone, and the first hit adds it once.
				Iterator<SpaceMember> iter = mSpaceMemberList.iterator();
				while (iter.hasNext()) {
					SpaceMember sm = iter.next();

					User user = sm.getMember();

					// 如果为null，则从account字段中获取数据
					if (user == null) {
						user = sm.getAccount();
					}
					if (user != null) {

						String name = user.getName();
						if (name != null && name.contains(text)) {
							users.add(user);
							continue;
						}

						String pinyin = user.getPinyin();
						if (pinyin != null && pinyin.contains(text)) {
							users.add(user);
							continue;
						}

						String email = user.getEmail();
						if (email != null && email.contains(text)) {
							users.add(user);
							continue;
						}

						String phone = user.getPhone();
						if (phone != null && phone.contains(text)) {
							users.add(user);
							continue;
						}
					}
				}

				// 之后检索默认列表中尚未展现的联系人
				Iterator<User> iterUser = mDefaultShowUserList.iterator();
				while (iterUser.hasNext()) {
					User user = iterUser.next();

					// Contacts already added in the member pass are skipped so no user appears
					// twice.
					if (users.contains(user))
						continue;

					String name = user.getName();
					if (name != null && name.contains(text)) {
						users.add(user);
						continue;
					}

					String pinyin = user.getPinyin();
					if (pinyin != null && pinyin.contains(text)) {
						users.add(user);
						continue;
					}

					String email = user.getEmail();
					if (email != null && email.contains(text)) {
						users.add(user);
						continue;
					}

					String phone = user.getPhone();
					if (phone != null && phone.contains(text)) {
						users.add(user);
						continue;
					}
				}

				// 无结果，phone或email匹配
				if (users.size() == 0) {
					// A whole phone number or email becomes a one-row result only when nothing
					// matched, so typing 13800000000 with no match yields a row named by that
					// number with userId -1.
					if (text.matches(PHONE_REGEX)) {
						User user = new User();
						user.setName(text);
						user.setPhone(text);
						user.setUserId(-1);
						users.add(user);
					} else if (text.matches(EMAIL_REGEX)) {
						User user = new User();
						user.setName(text);
						user.setEmail(text);
						user.setUserId(-1);
						users.add(user);
					}
				}
			}

			// Every run posts its own list, and the handler keeps whichever list it handles last.
			mHandler.obtainMessage(0, users).sendToTarget();
		}
	}
	
	/**
	 * 添加header的点击
	 */
	View.OnClickListener onHeaderViewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both address-book ids open the contacts screen with the space id and the currently
			// shown list, while the Wechat id starts the share chain through getSpaceForShare.
			switch (v.getId()) {
			case R.id.address_layout:
				Intent contactIntent = new Intent(SpaceMemberInviteActivity.this,
						ContactFriendsListActivity.class);
				contactIntent.putExtra("EXTRA_KEY_SPACE_ID", mSpaceId);
				contactIntent.putExtra("EXTRA_KEY_MEMBERS", (Serializable) mShowUserList);
				startActivity(contactIntent);
				break;
			case R.id.cv_invite_member_header_address_book:
				Intent intent = new Intent(SpaceMemberInviteActivity.this,
						ContactFriendsListActivity.class);
				intent.putExtra("EXTRA_KEY_SPACE_ID", mSpaceId);
				intent.putExtra("EXTRA_KEY_MEMBERS", (Serializable) mShowUserList);
				startActivity(intent);
				break;
			case R.id.cv_invite_member_header_weixin:
				getSpaceForShare();
				break;
			default:
				break;
			}
		}
	};

}
