/*
 * Lists the device's contacts under alphabet section headers, marks each one against the company's
 * member list, and lets the user invite a contact into the company. In onCreate, initContactData
 * either loads cached contacts from the database and groups them in QueryContactsAsyncTask, or
 * reads the address book through ContactsTask. The address-book path fetches company members, sets
 * each contact's status, and then groups the contacts in ProcessingMembersTask. Grouping always
 * runs filterContactList, prepareAlphabetList, prepareUltimateContactList and
 * assembleSelectedHashMap in that order, because each step reads what the step before it wrote
 * into the shared lists. isRefreshCanTouch blocks refreshes and index touches while a load is
 * running.
 */
package com.bratelin.ui.activity.contacts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.ContactsFriendsAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model2.CompanyMember;
import com.bratelin.model2.CompanyMemberEntity;
import com.bratelin.model2.ContactsModel;
import com.bratelin.model2.SpaceMember;
import com.bratelin.model2.User;
import com.bratelin.tools.HBUtils;
import com.bratelin.ui.activity.contacts.util.ContactSyncService;
import com.bratelin.ui.activity.contacts.util.ContactsTask;
import com.bratelin.view.ContactFriendActionTextView;
import com.bratelin.view.PinnedSectionListView;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ContactFriendsListActivity2 extends BaseActivity implements ContactSyncService.IContactChangedListener {
	public static final String TAG = "ContactFriendsListActivity";

	private PinnedSectionListView mListView;
	private TextView mCenterTextView;
	/**
	 * Maps each section header letter to that header's row index in finalLocalContactList; the
	 * side index touch listener reads it to scroll the list.
	 */
	private final HashMap<String,Integer> mSelectedHashMap = new HashMap<>();
	private LinearLayout mAlphabetIndexLinearLayout;
	private ContactsFriendsAdapter mContactsFriendsAdapter;
	/**
	 * Contacts whose first letter is not a Latin letter, with a "#" header at index 0 whenever the
	 * list is non-empty; this section is appended at the end of the displayed rows.
	 */
	private final List<ContactsModel> listStartWithIllegalCharacter = new ArrayList<>();
	/**
	 * Rows shown by the adapter: headers interleaved with contacts in sorted order, then the "#"
	 * section. The invite click handler also indexes into it by row position.
	 */
	private final List<ContactsModel> finalLocalContactList = new ArrayList<>();
	private final HashMap<String,ContactsModel> allSpaceMap = new LinkedHashMap<>();
	/**
	 * Upper-case letters shown in the side index, with "#" last when non-Latin contacts exist;
	 * itemHeight is derived from its size.
	 */
	private List<String> newIndexList = new ArrayList<>();
	private List<SpaceMember> spaceMemberList = new ArrayList<>();
	private List<Integer> spaceMemberIdList = new ArrayList<>();
	private List<User> membersNotInSpaceList = new ArrayList<>();

	private static final String  PHONE_REGEX = "^1[3|4|5|7|8][0-9]\\d{8}$";
	/**
	 * Negated character class: matches() is true only for a single character that is neither a
	 * Latin letter nor a parenthesis, so any longer string never matches.
	 */
	private static final String  ALPHABET_REGEX = "[^(A-Za-z)]";

	/**
	 * Measured index height and per-letter height; itemHeight stays 0 until the first layout pass,
	 * and touches are ignored until then.
	 */
	private int height;
	private int itemHeight;
	private List<ContactsModel> AllSpaceContactList= new ArrayList<>();
	private List<ContactsModel> localContactList = new ArrayList<>();
	/**
	 * False while a refresh is loading; it is set back to true on an empty result, on a
	 * member-load error, or when ProcessingMembersTask finishes.
	 */
	private boolean isRefreshCanTouch = true;
	private static boolean isDataChanged = false;
	public static final String EXTRA_KEY_MEMBERS = "EXTRA_KEY_MEMBERS";
	/**
	 * Both ids default to 0 when the intent lacks the extra. mCompanyId is used for member lookup
	 * and invites, and mDepartmentId for the invited member's department.
	 */
	private int mCompanyId;
	private int mDepartmentId;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_contact_friends;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ContactSyncService.register(this);
		
		initToolbar();
		
		initListView();
		
		findAlphabetIndexViews();
		
		initIntentData();
		
		initContactData();

	}

	private void initToolbar() {
		Toolbar toolbar = getActionBarToolbar();
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolbar.setNavigationIcon(R.drawable.ic_up);
		
		setTitle(R.string.title_activity_contact_friend);
	}

	private void initContactData(){
		// isDataChanged is static, so a contact change reported to an instance still open forces a
		// fresh device read instead of the database copy. It resets only in onDestroy.
		if(isDataChanged){
			prepareLocalContactsData();
		}else{
			DBManager.getInstance().asyncQueryContacts(new AsyncOperationListener() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onAsyncOperationCompleted(AsyncOperation operation) {
					List<ContactsModel> result = (List<ContactsModel>) operation.getResult();
					if(HBUtils.isEmpty(result)){
						prepareLocalContactsData();
					}else if(localContactList != null){
						// Work is skipped once onDestroy has nulled the list. This path does not
						// call the company member lookup, so statuses are whatever the cached
						// models hold.
						localContactList.clear();
						localContactList = result;
						QueryContactsAsyncTask.execute();
					}
				}
			});
		}
	}

	/**
	 * Synchronous counterpart of the asynchronous query used by initContactData.
	 */
	public  List<ContactsModel> getContacts() {
		return  DBManager.getInstance().queryContacts();
	}

	private void initListView() {
		mListView = (PinnedSectionListView) bindView(R.id.list_view);
		mContactsFriendsAdapter = new ContactsFriendsAdapter(this);
		mContactsFriendsAdapter.setOnActionViewClickListener(onActionClickListener);
		mListView.setAdapter(mContactsFriendsAdapter);
		mListView.setDividerHeight(0);
	}

	private void initIntentData() {
		if(getIntent() != null){
			mCompanyId = getIntent().getIntExtra("EXTRA_KEY_COMPANY_ID", 0);
			mDepartmentId = getIntent().getIntExtra("EXTRA_KEY_DEPARTMENT_ID", 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_contact_refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.action_refresh:
				refresh();
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void refresh(){
		// Ignores repeated taps until the running load finishes.
		if(isRefreshCanTouch){
			isRefreshCanTouch = false;
			prepareLocalContactsData();
		}
	}

	private void prepareLocalContactsData() {
		new ContactsTask(this){

			@Override
			protected void onPreExecute() {
				showLoadingViewWithText();
			}

			@Override
			protected void onLoadFinished(List<ContactsModel> contactsModels) {
				// Null means onDestroy has already run, so the result is dropped.
				if(localContactList != null){
					localContactList.clear();
					finalLocalContactList.clear();
					// An empty address book gives null; the cleared list is kept then, since null
					// marks a destroyed activity.
					if(contactsModels != null){
						localContactList = contactsModels;
					}
					if(HBUtils.isEmpty(contactsModels)){
						isRefreshCanTouch = true;
						setEmptyView(getString(R.string.empty_contact_list));
					}else{
						// Statuses must be set before grouping, so grouping is deferred until the
						// member list arrives.
						getCompanyMemberData();
					}
				}
			}
		}.execute();
	}

	private void getCompanyMemberData() {
		// The success callback marks contact statuses and then schedules grouping. The error
		// callback shows the message, re-enables refresh and shows the empty view.
		Bratelin.companyHelper.getCompanyMemberList(mCompanyId, 1000, 0, new NetDataLoaderCallback<CompanyMemberEntity>(){

			@Override
			public void onLoadDataFinished(CompanyMemberEntity object) {
				if(object != null && localContactList != null){
					List<CompanyMember> members = object.getMembers();
					compareWithLocalContacts(members);
					
					new ProcessingMembersTask().execute();
				}
			}

			// For each contact, the first member with a non-empty matching phone decides the
			// status: "joined" gives JOINED, "unactive" gives WAIT_FOR_VERIFYING, and anything
			// else gives ADD. Each non-matching member that has a phone sets ADD, so a contact
			// with phone 222 against a single joined member with phone 111 ends as ADD. Members
			// without a phone are skipped, so if no member has one, the contact's status stays
			// unchanged.
			private void compareWithLocalContacts(List<CompanyMember> members) {
				if(!HBUtils.isEmpty(localContactList)){
					for (ContactsModel contactsModel : localContactList) {
						for (CompanyMember member : members) {
							String phone = member.getMember().getPhone();
							if(!TextUtils.isEmpty(phone)){
								if (phone.equals(contactsModel.getPhone())) {
									if(member.getMember().getStatus().equals("joined")){
										contactsModel.setStatus(ContactsModel.Status.JOINED);
										break;
									}else if(member.getMember().getStatus().equals("unactive")){
										contactsModel.setStatus(ContactsModel.Status.WAIT_FOR_VERIFYING);
										break;
									}
									contactsModel.setStatus(ContactsModel.Status.ADD);
									break;
								}else{
									contactsModel.setStatus(ContactsModel.Status.ADD);
								}
							}
						}
					}
				}
			}
			
		}, new ErrorListener() {
			
			@Override
			public void onErrorOccured(HBException e) {
				show(e.getMessage());
				isRefreshCanTouch = true;
				setEmptyView();
			}
		});
	}

	/**
	 * Single task instance, used for the database path. Grouping runs in the background, and the
	 * views are updated in onPostExecute on the UI thread.
	 */
	private AsyncTask<Void, Void, Void> QueryContactsAsyncTask = new AsyncTask<Void, Void, Void>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoadingViewWithText();
		}

		@Override
		protected Void doInBackground(Void... params) {

			filterContactList(localContactList);
			prepareAlphabetList(localContactList);
			prepareUltimateContactList(finalLocalContactList);
			assembleSelectedHashMap();

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// build the alphabet index views
			initAlphabetIndexViews();

			mContactsFriendsAdapter.setData(finalLocalContactList);

            setHidenEmptyView();
		}
	};

	private void findAlphabetIndexViews() {
		mAlphabetIndexLinearLayout = (LinearLayout) findViewById(R.id.ll_index);
		mCenterTextView = (TextView) findViewById(R.id.tv_center_text);
	}

	/**
	 * Rebuilds one 12sp TextView per entry of newIndexList; when that list is empty, the index
	 * column is hidden instead.
	 */
	private void initAlphabetIndexViews() {
		if (mAlphabetIndexLinearLayout != null) {
			mAlphabetIndexLinearLayout.removeAllViews();
		}
		if (newIndexList != null && newIndexList.size() != 0) {
			mAlphabetIndexLinearLayout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 0;
			params.topMargin = 0;
			int defaultTextColor = getResources().getColor(R.color.default_alphabet_color);
			for (int i = 0, size = newIndexList.size();
			     i < size; i++) {

				TextView tv = new TextView(this);
				tv.setLayoutParams(params);
				tv.setText(newIndexList.get(i));
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(defaultTextColor);
				tv.setPadding(0, 2, 0, 2);
				tv.setTextSize(12);
				mAlphabetIndexLinearLayout.addView(tv);
			}

			// Per-letter height is the measured column height divided by the letter count; for
			// example, 270 px over 27 letters gives 10 px. The listener removes itself after the
			// first layout.
			mAlphabetIndexLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					height = mAlphabetIndexLinearLayout.getMeasuredHeight();
					itemHeight = height / newIndexList.size();
					mAlphabetIndexLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});

			mAlphabetIndexLinearLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(!isRefreshCanTouch){
						return false;
					}
					float y = event.getY();
					int sectionIndex = 0;
					if(itemHeight == 0){
						return false;
					}
					// Converts the touch y into a letter slot: y = 35 with itemHeight 10 gives
					// slot 3. A y of -15 gives -1, which the range check rejects.
					sectionIndex = (int) (y / itemHeight);
					if (sectionIndex > -1
							&& sectionIndex < newIndexList.size()) {
						String key = newIndexList.get(sectionIndex);
						// Only letters that have a header row scroll the list; list header views
						// shift the target position.
						if (mSelectedHashMap.containsKey(key)) {
							int pos = mSelectedHashMap.get(key);
							if (mListView.getHeaderViewsCount() > 0) {
								mListView.smoothScrollToPosition(pos + mListView.getHeaderViewsCount());
							} else {
								mListView.smoothScrollToPosition(pos);
							}
							mCenterTextView.setVisibility(View.VISIBLE);
							mCenterTextView.setText(newIndexList.get(sectionIndex));
						}
					}
					// Only ACTION_UP hides the centre letter overlay. Returning true keeps the
					// move events coming, so dragging keeps updating the selection.
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							mCenterTextView.setVisibility(View.GONE);
							break;
					}
					return true;
				}
			});
		} else {
			mAlphabetIndexLinearLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onContactChanged() {
		isDataChanged = true;
	}
	
	private void filterContactList(List<ContactsModel> localContactList) {
		// contacts whose first letter is not A...Z or a...z are moved into
		// a separate "#" section that is appended after the sorted list

		listStartWithIllegalCharacter.clear(); 
		for (Iterator<ContactsModel> iterator = localContactList.iterator(); iterator.hasNext();) {
			ContactsModel contactsModel = iterator.next();

			// The first letter is tested against ALPHABET_REGEX, so a multi-character first letter
			// would stay in the main list.
			if (contactsModel.getFirstLetter().matches(ALPHABET_REGEX)) { // first letter is not a latin letter
				listStartWithIllegalCharacter.add(contactsModel);
				// Removes the contact from the passed list in place, so the later steps see only
				// the Latin-lettered contacts.
				iterator.remove();
			}
		}

		if (!HBUtils.isEmpty(listStartWithIllegalCharacter)) {
			listStartWithIllegalCharacter.add(0, new ContactsModel("#"));
		}
	}

	private void prepareAlphabetList(List<ContactsModel> contactsModelList) {
		// The TreeSet drops duplicate first letters. The letters are then upper-cased and sorted
		// ignoring case; for example, {"b","A","c"} becomes ["A","B","C"].
		newIndexList.clear();
		Set<String> set = new TreeSet<>();
		for (ContactsModel contactsModel : contactsModelList) {
			set.add(contactsModel.getFirstLetter());
		}
		for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) { // add all the first letters to newIndexList, excluding #
			newIndexList.add(iterator.next().toUpperCase());
		}

		Collections.sort(newIndexList, String.CASE_INSENSITIVE_ORDER);

		if (!HBUtils.isEmpty(listStartWithIllegalCharacter)) { // add # to newIndexList
			newIndexList.add("#");
		}
	}

	/**
	 * Walks the merged sorted array: every one-character entry becomes a header row, and every
	 * longer entry adds each contact whose pinyin equals it. For example, contacts "amy" and "Bob"
	 * give a, amy, B, Bob. The contains check stops two contacts that share a pinyin from being
	 * added twice.
	 */
	private void prepareUltimateContactList(List<ContactsModel> contactsModelList) {
		String[] allNames = getSortNameArray(localContactList);

		contactsModelList.clear();
		for (int i = 0; i < allNames.length; i++) {
			if (allNames[i].length() == 1) {
				contactsModelList.add(new ContactsModel(allNames[i]));
			} else {
				for (ContactsModel contactsModel : localContactList) {
					if (allNames[i].equals(contactsModel.getPinyin())
							&& !contactsModelList.contains(contactsModel)) {
						contactsModelList.add(contactsModel);
					}
				}
			}
		}

		contactsModelList.addAll(listStartWithIllegalCharacter); // # section
	}

	/**
	 * Builds the distinct non-empty first letters followed by every contact's pinyin, then sorts
	 * them ignoring case. A letter ties with an equal one-letter pinyin; because the letters are
	 * copied in first, the sort keeps each letter ahead of its entries.
	 */
	public String[] getSortNameArray(List<ContactsModel> friends) {
		TreeSet<String> set = new TreeSet<>(); // all initials, excluding duplicates
		for(ContactsModel friend: friends) {
			if(!TextUtils.isEmpty(friend.getFirstLetter())) {
				set.add(friend.getFirstLetter());
			}
		}

		// Sized for all letters plus all contacts; the letters fill the front, and the pinyins are
		// copied in right after them.
		String[] names = new String[friends.size() + set.size()]; // names -> initials & full names
		int i = 0;
		for(Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
			names[i] = iterator.next();
			i++;
		}

		String[] pinYinNames = new String[friends.size()]; // pinYinNames -> full names
		for(int j = 0; j < friends.size(); j++) {
			pinYinNames[j] = friends.get(j).getPinyin();
		}

		System.arraycopy(pinYinNames, 0, names, set.size(), pinYinNames.length); // put initials ahead of full names

		Arrays.sort(names, String.CASE_INSENSITIVE_ORDER); // stable sort, ignore case

		return names;
	}

	/**
	 * Maps each section header letter to its position in the list.
	 */
	private void assembleSelectedHashMap() {
		mSelectedHashMap.clear();
		ContactsModel contactsModel;
		for (int i = 0; i < finalLocalContactList.size(); i++) {
			contactsModel = finalLocalContactList.get(i);
			// Rows with neither pinyin nor phone are treated as section headers and recorded under
			// their first letter.
			if (contactsModel.getPinyin() == null && contactsModel.getPhone() == null ) {
				mSelectedHashMap.put(contactsModel.getFirstLetter(), i);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ContactSyncService.unregister(this);
		
		// Cancels the database grouping task so that it does not update views of a finished
		// activity.
		if(QueryContactsAsyncTask != null){
			QueryContactsAsyncTask.cancel(true);
			QueryContactsAsyncTask = null;
		}
		// Clears the static change flag, so the next instance reads from the database again unless
		// a new change arrives.
		isDataChanged = false;
		
		localContactList.clear();
		// Null is the signal checked by the ContactsTask, member-list and ProcessingMembersTask
		// callbacks to drop late results.
		localContactList = null;
	}
	
	/**
	 * Its background step does nothing, so all grouping happens in onPostExecute on the UI thread
	 * after the statuses are set. The index column stays hidden until the new letters are built.
	 */
	private final class ProcessingMembersTask extends AsyncTask<Void, Integer, Void> {		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mAlphabetIndexLinearLayout.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// A null list means the activity has been destroyed.
			if(localContactList == null){
				return;
			}
			filterContactList(localContactList);
			prepareAlphabetList(localContactList);
			prepareUltimateContactList(finalLocalContactList);
			assembleSelectedHashMap();

			setHidenEmptyView();
			initAlphabetIndexViews();
			mContactsFriendsAdapter.setData(finalLocalContactList);
			// Re-enables refresh and index touches only after the new rows are shown.
			isRefreshCanTouch = true;
		}
	}

	private ContactsFriendsAdapter.OnActionViewClickListener onActionClickListener = new ContactsFriendsAdapter.OnActionViewClickListener() {
		@Override
		public void onActionViewClick(final View v, ContactsFriendsAdapter.InviteDataView data) {
			final ContactFriendActionTextView actionTextView = (ContactFriendActionTextView)v;
			final ContactsFriendsAdapter.InviteDataView inviteDataView = data;
			final ProgressBar progressbar = inviteDataView.inviteProgressbar;
			// The adapter's row position indexes finalLocalContactList directly, so that list must
			// match what the adapter shows.
			final ContactsModel contactsModel = finalLocalContactList.get(inviteDataView.position);
			// A spinner replaces the action text until the request answers.
			progressbar.setVisibility(View.VISIBLE);
			actionTextView.setVisibility(View.INVISIBLE);

			CompanyMember.Member.Builder builder = new CompanyMember.Member.Builder();
			CompanyMember.Member mMember = builder.setName(contactsModel.getName()).setPhone(contactsModel.getPhone()).setCompany_department_id(mDepartmentId).build();
			Bratelin.companyHelper.addMember(mCompanyId, mMember, new NetDataLoaderCallback<CompanyMember>() {

				@Override
				public void onLoadDataFinished(CompanyMember object) {
					show(R.string.tip_message_company_member_invite_succeed);
					// RESULT_OK tells the calling screen that a member was added.
					setResult(RESULT_OK);
					// Statuses other than "unactive" and "joined" leave the contact's status
					// unchanged.
					if(object.getMember().getStatus().equals("unactive")){
						contactsModel.setStatus(ContactsModel.Status.WAIT_FOR_VERIFYING);
					}else if(object.getMember().getStatus().equals("joined")){
						contactsModel.setStatus(ContactsModel.Status.JOINED);
					}
					// The views are restored after 300 ms, and the adapter redraws the row with
					// its new status.
					progressbar.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							progressbar.setVisibility(View.GONE);
							actionTextView.setVisibility(View.VISIBLE);
							mContactsFriendsAdapter.notifyDataSetChanged();
						}
					}, 300);
				}
			}, new ErrorListener() {

				@Override
				public void onErrorOccured(HBException e) {
					show(getString(R.string.tip_message_company_member_invite_failed)+":"+e.getMessage());
					// On failure, the action text is restored at once and the status is unchanged,
					// so the user can retry.
					progressbar.setVisibility(View.GONE);
					actionTextView.setVisibility(View.VISIBLE);
				}
			});
		}
	};

}
