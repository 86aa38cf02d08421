/*
 * Lets the user find contacts and server-side users to invite into the space whose id comes from
 * the intent, and shows each candidate's membership state. onCreate copies the contact list,
 * keeping only users with an account, phone or email, then loads cached space members in the
 * background. BuildUserTask, posted to the main-thread handler, removes joined members from the
 * defaults, indexes every member into mIdMemberMap and sorts the visible list. Typing calls
 * searchContact, whose server results reach the list through updateUserList, and tapping a row
 * sends an invite and re-fetches the members to mark the new one as inviting. mShowUserList backs
 * the adapter and is replaced or refilled by these paths, so each change is followed by
 * notifyDataSetChanged.
 */
package com.bratelin.ui.activity;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.ContactsModel;
import com.bratelin.model2.SpaceMember;
import com.bratelin.model2.User;
import com.bratelin.model2.post.Account;
import com.bratelin.tools.HBUtils;
import com.bratelin.view.DialogShow;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SpaceMemberSearchActivity extends BaseActivity {

	public static final String TAG = SpaceMemberSearchActivity.class.getSimpleName();

	/**
	 * Intent key read as an int in onCreate; when it is absent the space id defaults to 0.
	 */
	public static final String EXTRA_SPACE_ID = "spaceId";
	public static final String INTENT_SPACE_MEMBERS = "intentSpaceMembers";

	public static final int REQUEST_CODE_INVITE = 1001;

	/**
	 * Used with PHONE_REGEX only when a search ends with no results: text that fully matches one
	 * of them becomes a placeholder invitee.
	 */
	private static final String EMAIL_REGEX = "^([a-z0-9_\\.-]+)@([\\da-z\\.-]+)\\.([a-z\\.]{2,6})$";
	private static final String PHONE_REGEX = "^1[3|4|5|7|8][0-9]\\d{8}$";
	private static final String INVITE_URL_PRE = "https://app.example/invite/";

	private SearchView mSearchView;
	private ListView mListView;
	private BaseAdapter mAdapter;

	private int mSpaceId;
	/**
	 * Set on each tap to whether the tapped user's id is positive; toastMessage uses it to pick
	 * between the two success messages.
	 */
	private boolean mIsContactMember = false;
	private List<SpaceMember> mSpaceMemberList;
    /**
     * Members with a member user are keyed by user id, and account-only members by space-member
     * id, so both kinds share one key space; getSpaceMember falls back to matching by account name
     * when the id lookup misses.
     */
    private Map<Integer, SpaceMember> mIdMemberMap;
	/**
	 * Backing list for the adapter: BuildUserTask assigns a new list, while the search paths clear
	 * and refill it in place.
	 */
	private List<User> mShowUserList;
	/**
	 * Contacts with at least one of accounts string, phone or email; joined members are removed
	 * once cached members load, and a blank query restores this list.
	 */
	private List<User> mDefaultShowUserList;

    private TextView mMember;

    private boolean mAllowInvite = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mSpaceId = getIntent().getIntExtra(EXTRA_SPACE_ID, 0);
        this.mIdMemberMap = new HashMap<>();
		List<User> contacts = ContactsManager2.getInstance().getUsers();
        // Copying into a new ArrayList lets excludeNullUser and BuildUserTask remove entries
        // without changing the list the manager returned.
        this.mDefaultShowUserList = new ArrayList<>(contacts);
		excludeNullUser(mDefaultShowUserList);
        showLoadingView();

		// findViews must come first because initAdapter needs mListView and initToolbar needs
		// mSearchView; initData only starts an asynchronous load.
		findViews();
		initAdapter();
		initData();
		initToolbar();
	}

	/**
	 * Removes entries in place through the iterator, which avoids a
	 * ConcurrentModificationException; a user survives if any one of accounts string, phone or
	 * email is non-empty.
	 */
	private void excludeNullUser(List<User> users){
		if(!HBUtils.isEmpty(users)){
			Iterator<User> iter = users.iterator();
			while (iter.hasNext()){
				User user = iter.next();
				if(TextUtils.isEmpty(user.getAccountsString()) && TextUtils.isEmpty(user.getPhone()) && TextUtils.isEmpty(user.getEmail())){
					iter.remove();
				}
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initAdapter() {
		mAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				// The adapter is attached in initAdapter before initData creates the list, so
				// getCount can run while mShowUserList is still null.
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
				// A fresh row is inflated on every call and convertView is ignored, so state set
				// on one row never carries over to another.
				View view = getLayoutInflater().inflate(R.layout.adapter_space_member_invite_item, null);
				SimpleDraweeView ivAvatar = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
				TextView tvName = (TextView) view.findViewById(R.id.tv_name);
				TextView tvAccount = (TextView) view.findViewById(R.id.tv_account);
				TextView tvState = (TextView) view.findViewById(R.id.tv_user_state);
				RelativeLayout rlState = (RelativeLayout) view.findViewById(R.id.rl_state);
				User user = mShowUserList.get(position);
				tvName.setText(user.getName());
                // Id -1 marks a placeholder built from a typed phone number or email; such rows
                // only get the invite label.
                if(user.getUserId() == -1) {
                    tvState.setText(getString(R.string.invite));
                } else {
                    // Inviting members show the invited label with no background; joined members
                    // show a fixed label, the member's phone (or email when phone is null) and the
                    // avatar; every member row ends with gray text. Non-members get the avatar,
                    // contact detail and the add style.
                    SpaceMember member = getSpaceMember(user);
                    if(member != null) {
                        if(member.getStatus().equals("inviting")){
                            tvState.setTypeface(Typeface.DEFAULT);
                            tvState.setText(getString(R.string.invited_status));
                            rlState.setBackgroundDrawable(null);
                        }
                        if(member.getStatus().equals("joined")){
                            tvState.setTypeface(Typeface.DEFAULT);
                            tvState.setText("已添加");

                            tvAccount.setVisibility(View.VISIBLE);
                            String phone = member.getMember().getPhone();
                            if(phone != null){
                                tvAccount.setText(phone);
                            } else {
                                tvAccount.setText(member.getMember().getEmail());
                            }

                            if (!TextUtils.isEmpty(user.getAvatar())) {
                                ivAvatar.setImageURI(Uri.parse(user.getAvatar()));
                            }
                            rlState.setBackgroundDrawable(null);
                        }
                        tvState.setTextColor(getResources().getColor(R.color.gray_E0E0E0));
                    } else {
                        if (!TextUtils.isEmpty(user.getAvatar())) {
                            ivAvatar.setImageURI(Uri.parse(user.getAvatar()));
                        }

                        tvAccount.setVisibility(View.VISIBLE);
                        String phone = user.getPhone();
                        if(phone != null){
                            tvAccount.setText(phone);
                        } else {
                            tvAccount.setText(user.getEmail());
                        }

                        updateTextView(tvState, rlState);
                    }
                }
				return view;
			}

			// Applies the text color list and background declared by ContactsModel.Status.ADD.
			private void updateTextView(TextView tvState, RelativeLayout rlState) {
				tvState.setText(R.string.add);
				tvState.setTextColor(getResources()
						.getColorStateList(ContactsModel.Status.ADD.textColor));
				rlState.setBackgroundResource(ContactsModel.Status.ADD.background);
			}
		};

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // getItemId returns the position, so the id indexes mShowUserList directly.
                if(id >= 0) {
                    final User user = mShowUserList.get(((int)id));

                    // Taps on joined members are ignored; members still inviting can be invited
                    // again.
                    if(mIdMemberMap.containsKey(user.getUserId())) {
                        if(mIdMemberMap.get(user.getUserId()).getStatus().equals("joined")) {
                            return;
                        }
                    }

                    // The invite target prefers phone, then email, then the first account's name.
                    String name = user.getPhone();
                    if(TextUtils.isEmpty(name)) {
                        name = user.getEmail();
                        if(TextUtils.isEmpty(name) && user.getUserAccounts() != null && !user.getUserAccounts().isEmpty())
                            name = user.getUserAccounts().get(0).getAccount();
                    }

                    mIsContactMember = user.getUserId() > 0;
                    Account newMember = new Account(name, "member");
                    final ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar_invite_friend);
                    final TextView tvState = (TextView) view.findViewById(R.id.tv_user_state);
                    progressbar.setVisibility(View.VISIBLE);
                    tvState.setVisibility(View.GONE);

                    // invite returns no data, so the full member list is fetched again to find the
                    // new record; if that fetch fails, mSpaceMemberError runs.
                    Bratelin.spaceMemberHelper.invite(mSpaceId, newMember, new NetDataLoaderCallback<Void>() {
                        @Override
                        public void onLoadDataFinished(Void object) {
                            Bratelin.spaceMemberHelper.getAll(mSpaceId, new NetDataLoaderCallback<List<SpaceMember>>() {
                                @Override
                                public void onLoadDataFinished(List<SpaceMember> object) {
                                    SpaceMember invitedSpaceMember = null;
                                    // A member matches by user id, or, for account-only members
                                    // (user id 0), by account name equal to the user's name; the
                                    // latter is stored under its space-member id, matching
                                    // BuildUserTask's keys.
                                    for(SpaceMember member : object) {
                                        if(member.getUserId() == user.getUserId()) {
                                            mIdMemberMap.put(user.getUserId(), member);
                                            invitedSpaceMember = member;
                                            break;
                                        } else if(member.getUserId() == 0 && member.getAccount() != null
                                                && member.getAccount().getName() != null && member.getAccount().getName().equals(user.getName())) {
                                            mIdMemberMap.put(member.getSpaceMemberId(), member);
                                            invitedSpaceMember = member;
                                            break;
                                        }

                                    }

                                    final SpaceMember invitedSpaceMember2 = invitedSpaceMember;
                                    // After 800 ms the row's progress is hidden and the found
                                    // member is marked inviting; copying its user id into the user
                                    // lets getSpaceMember find it on redraw, and for an
                                    // account-only member that id is 0, so the lookup falls
                                    // through to the name scan.
                                    new Handler().postDelayed(new Runnable(){
                                        public void run() {
                                            progressbar.setVisibility(View.GONE);
                                            tvState.setVisibility(View.VISIBLE);

                                            if(invitedSpaceMember2 != null) {
                                                invitedSpaceMember2.setStatus("inviting");
                                                user.setUserId(invitedSpaceMember2.getUserId());
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }, 800);

                                    // Shown at once, before the delayed row update, and also when
                                    // no matching member was found.
                                    toastMessage();
                                }
                            }, mSpaceMemberError);
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorOccured(HBException hbe) {
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    progressbar.setVisibility(View.GONE);
                                    tvState.setVisibility(View.VISIBLE);
                                }
                            }, 800);
                            // Any failure of the invite request itself shows the missing-account
                            // message.
                            show(R.string.inviting_account_info_missing);
                        }
                    });
                }
			}
		});
	}

	/**
	 * Tries the id key first; on a miss it scans for an account-only member whose account name
	 * equals the user's name, and returns null when neither matches.
	 */
	public SpaceMember getSpaceMember(User user) {
        SpaceMember member = mIdMemberMap.get(user.getUserId());
        if(member == null) {
            for(SpaceMember other : mIdMemberMap.values()) {
                if(other.getUserId() == 0 && other.getAccount() != null
                        && other.getAccount().getName() != null && other.getAccount().getName().equals(user.getName())) {
                    member = other;
                    break;
                }
            }
        }

        return member;
    }

	private void initToolbar() {
		Toolbar mToolbar = getActionBarToolbar();

		mToolbar.setNavigationIcon(R.drawable.ic_up);

		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		mSearchView.setQueryHint(getString(R.string.invite_query_hint));
		// Expands the search field without a tap on its icon; clearFocus then keeps the keyboard
		// hidden until the user taps the field.
		mSearchView.onActionViewExpanded();
		mSearchView.clearFocus();
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String text) {
				mSearchView.clearFocus();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String text) {
				searchContact(text);
				return true;
			}
		});
	}

	/**
	 * Bound to the main looper so list and view updates run on the UI thread whichever thread
	 * sends the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			setHidenEmptyView();
			// For an empty list the list's empty view and mMember are hidden, and unlike
			// updateUserList no search-empty message is set.
			if(mShowUserList.size() == 0) {
				mListView.setEmptyView(null);
                if(mMember != null) {
                    mMember.setVisibility(View.GONE);
                }
			} else {
				setHidenEmptyView();
			}
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Runs when re-fetching members after a successful invite fails: closes any dialog, still
	 * shows the success toast and closes the screen.
	 */
	private ErrorListener mSpaceMemberError = new ErrorListener() {
		@Override
		public void onErrorOccured(HBException hbe) {
			DialogShow.closeDialog();
			toastMessage();
			finish();
		}
	};
	private void toastMessage() {
		show(mIsContactMember ? R.string.invite_member_successed : R.string.send_invite_successed);
	}

	private void findViews() {
		mSearchView = (SearchView) findViewById(R.id.search_view);
		mListView = (ListView) findViewById(R.id.list_view);

		mListView.setDividerHeight(0);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scrolling hides the keyboard and drops focus from the search field, but only
				// when some view holds focus.
				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					mSearchView.clearFocus();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void initData() {
		mShowUserList = new ArrayList<User>();
		// The default list is built only once cached members arrive, and the build runs on the
		// main thread.
		Bratelin.spaceMemberHelper.asyncQuerySpaceMemberListBySpaceId(mSpaceId, new CacheDataLoaderCallback<ArrayList<SpaceMember>>() {
			@Override
			public void onLoadCacheFinished(ArrayList<SpaceMember> data) {
				// The cached list is kept for later local searches; the build is posted to the
				// main-thread handler instead of running in this callback.
				mSpaceMemberList = data;
				mHandler.post(new BuildUserTask());
			}
		});
	}

	class BuildUserTask implements Runnable {
		@Override
		public void run() {
            // mSpaceMemberList is iterated without a null check, so the cache callback must
            // deliver a list.
            for(SpaceMember member : mSpaceMemberList) {
                //排除已加空间的成员
                if("joined".equals(member.getStatus()) && mDefaultShowUserList
                        .contains(member.getMember())) {
                    mDefaultShowUserList.remove(member.getMember());
                }
                if(member.getMember() != null) {
                    mIdMemberMap.put(member.getUserId(), member);
                } else if(member.getAccount() != null) {
                    mIdMemberMap.put(member.getSpaceMemberId(), member);
                }
            }


			// A copy, so that searchContact's clear and addAll never change the default list.
			mShowUserList = new ArrayList<User>(mDefaultShowUserList);
			mShowUserList = sortingUserList(mShowUserList);
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_space_member_invite;
	}

	private List<User> sortingUserList(List<User> userList) {
		if (HBUtils.isEmpty(userList)) {
			userList = new ArrayList<User>();
		} else {
			// Non-null names are compared with a Chinese-locale Collator; a null name sorts before
			// any non-null name and two null names compare equal. Example: compare(null-named,
			// "A") returns -1, so the null-named user comes first.
			Collections.sort(userList, new Comparator<User>() {
				@Override
				public int compare(User lhs, User rhs) {
					if (lhs.getName() != null && rhs.getName() != null) {
						Comparator cmp = Collator.getInstance(Locale.CHINA);
						return cmp.compare(lhs.getName(), rhs.getName());
					} else {
						if (lhs.getName() != null && rhs.getName() == null) {
							return 1;
						} else if (lhs.getName() == null && rhs.getName() != null) {
							return -1;
						}
					}
					return 0;
				}
			});
		}
		return userList;
	}

	/**
	 * Filters locally: first space members (their member user, else their account), then default
	 * contacts not already listed. An entry matches when name, pinyin, email or phone contains the
	 * text, case-sensitively, and continue adds it at most once; an empty result for phone- or
	 * email-like text yields one placeholder with id -1.
	 */
	class QueryUserTask implements Runnable {

		private String text;

		public QueryUserTask(String key) {
			this.text = key;
		}

		@Override
		public void run() {
			mShowUserList.clear();
			if (text.trim().isEmpty()) {
				mShowUserList.addAll(mDefaultShowUserList);
			} else {
				for (SpaceMember member : mSpaceMemberList) {
					User user = member.getMember();
					if (user == null) {
						user = member.getAccount();
					}
					if (user != null) {
						String name = user.getName();
						if (name != null && name.contains(text)) {
							mShowUserList.add(user);
							continue;
						}

						String pinYin = user.getPinyin();
						if (pinYin != null && pinYin.contains(text)) {
							mShowUserList.add(user);
							continue;
						}

						String emal = user.getEmail();
						if (emal != null && emal.contains(text)) {
							mShowUserList.add(user);
							continue;
						}

						String phone = user.getPhone();
						if (phone != null && phone.contains(text)) {
							mShowUserList.add(user);
							continue;
						}
					}
				}

				for (User user : mDefaultShowUserList) {
					if(!mShowUserList.contains(user)){
						String name = user.getName();
						if (name != null && name.contains(text)) {
							mShowUserList.add(user);
							continue;
						}

						String pinYin = user.getPinyin();
						if (pinYin != null && pinYin.contains(text)) {
							mShowUserList.add(user);
							continue;
						}

						String emal = user.getEmail();
						if (emal != null && emal.contains(text)) {
							mShowUserList.add(user);
							continue;
						}

						String phone = user.getPhone();
						if (phone != null && phone.contains(text)) {
							mShowUserList.add(user);
							continue;
						}
					}
				}

				if(mShowUserList.size() == 0){
					if(text.matches(PHONE_REGEX)){
						User u = new User();
						u.setName(text);
						u.setPhone(text);
						u.setUserId(-1);
						mShowUserList.add(u);
					}else if(text.matches(EMAIL_REGEX)){
						User u = new User();
						u.setName(text);
						u.setEmail(text);
						u.setUserId(-1);
						mShowUserList.add(u);
					}
				}
			}
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * The list is cleared at once, and server results for the current query replace it when they arrive. A blank query
	 * restores the default contacts without a request.
	 */
	private void searchContact(String text){
		// Cleared at once, so earlier results disappear while the request is in flight.
		mShowUserList.clear();
		if(text == null || text.trim().isEmpty()){
			setHidenEmptyView();
			mShowUserList.addAll(mDefaultShowUserList);
		}else{
			Bratelin.userHelper.findContact(mSpaceId, text, new NetDataLoaderCallback<List<User>>(){
				@Override
				public void onLoadDataFinished(List<User> data) {
					// A response is used only if the field still holds the same text; typing "ab"
					// then "abc" makes the late "ab" response get dropped.
					if(TextUtils.equals(text, mSearchView.getQuery())) {
						updateUserList(text, data);
					}
				}
			}, new ErrorListener(){

				@Override
				public void onErrorOccured(HBException exeption) {
					if(TextUtils.equals(text, mSearchView.getQuery())) {
						// A failed request counts as an empty result, so the placeholder logic
						// below still applies.
						updateUserList(text, null);
					}
				}});
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the list with the server results; when they are empty, phone- or email-like text
	 * gets a single placeholder with id -1, which getView shows with the invite label, and
	 * otherwise the search-empty message is shown.
	 */
	private void updateUserList(String text, List<User> list){
		mShowUserList.clear();
		if(list != null){
			mShowUserList.addAll(list);
		}
		if(mShowUserList.size() == 0) {
			if (text.matches(PHONE_REGEX)) {
				User u = new User();
				u.setName(text);
				u.setPhone(text);
				u.setUserId(-1);
				mShowUserList.add(u);
			} else if (text.matches(EMAIL_REGEX)) {
				User u = new User();
				u.setName(text);
				u.setEmail(text);
				u.setUserId(-1);
				mShowUserList.add(u);
			}
		}

		setHidenEmptyView();
		if(mShowUserList.size() == 0) {
			mListView.setEmptyView(null);
            if(mMember != null) {
                mMember.setVisibility(View.GONE);
            }
			// Shows the search-empty message, with the icon string passed as given, through the
			// base activity.
			setEmptyView(getString(R.string.empty_search_user), "&#xe61b");
		}else{
			setHidenEmptyView();
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// Closes the activity directly instead of going through the default back handling.
		this.finish();
	}

}
