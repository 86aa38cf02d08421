/*
 * Shows the device address book as an alphabetically sectioned list, merged with the members of
 * the space given by an intent extra, and lets a row add or invite that contact. On start it
 * either reads stored contacts from the database, and QueryContactsAsyncTask builds the list from
 * them, or, when the static change flag is set or the database is empty, reads the address book
 * through ContactsTask. In that second path it then loads cached space members, and
 * ProcessingMembersTask merges their statuses into the contacts, rewrites the database and
 * rebuilds the list. Both paths end in the same steps: filterContactList, prepareAlphabetList,
 * prepareUltimateContactList and assembleSelectedHashMap, then the side index views and the
 * adapter data. A null localContactList marks a destroyed activity, and the asynchronous callbacks
 * drop their results when they see it. mSelectedHashMap links each section letter to its row, so
 * touching the side index scrolls the list.
 */
package com.bratelin.ui.activity.contacts;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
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
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.ContactsModel;
import com.bratelin.model2.SpaceMember;
import com.bratelin.model2.User;
import com.bratelin.model2.post.Account;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBUtils;
import com.bratelin.ui.activity.contacts.util.ContactSyncService;
import com.bratelin.ui.activity.contacts.util.ContactsTask;
import com.bratelin.ui.activity.contacts.util.StringHelper;
import com.bratelin.view.ContactFriendActionTextView;
import com.bratelin.view.DialogShow;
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

public class ContactFriendsListActivity extends BaseActivity implements ContactSyncService.IContactChangedListener {

    public static final String TAG = "ContactFriendsListActivity";

    /**
     * Intent extra holding the space id; initIntentData reads it, and it defaults to 0 when
     * absent.
     */
    public static final String EXTRA_KEY_SPACE_ID = "EXTRA_KEY_SPACE_ID";
    public static final String EXTRA_KEY_MEMBERS = "EXTRA_KEY_MEMBERS";

    /**
     * 以大写字母，小写字母为开头，其余以#为开头
     */
    private static final String ALPHABET_REGEX = "[^(A-Za-z)]";

    private static final String PHONE_REGEX = "^1[3|4|5|7|8][0-9]\\d{8}$";


    private LinearLayout mAlphabetIndexLinearLayout;
    private PinnedSectionListView mListView;

    private TextView mCenterTextView;

    /**
     * Maps a section letter to the index of its header row in finalLocalContactList.
     * assembleSelectedHashMap fills it and the side index touch listener reads it to pick a scroll
     * position.
     */
    private final HashMap<String, Integer> mSelectedHashMap = new HashMap<>();
    /**
     * Contacts that filterContactList moves out of the local list because their first letter is
     * not Latin. When non-empty, a "#" header is put at index 0, and the whole block is appended
     * after the lettered sections.
     */
    private final List<ContactsModel> listStartWithIllegalCharacter = new ArrayList<>();
    /**
     * The rows handed to the adapter: header models interleaved with contacts. Row positions
     * reported by the adapter index into this list, and the invite click handler relies on that.
     */
    private final List<ContactsModel> finalLocalContactList = new ArrayList<>();
    /**
     * Keyed by phone number. A later put with the same phone replaces the earlier entry, so an ADD
     * entry appended after a space member with the same phone wins.
     */
    private final HashMap<String, ContactsModel> allSpaceMap = new LinkedHashMap<>();

    /**
     * The final alphabet list which belongs to the side position
     */
    private List<String> newIndexList = new ArrayList<>();

    /**
     * Members from the last cached load; ProcessingMembersTask converts them into contacts.
     */
    private List<SpaceMember> spaceMemberList = new ArrayList<>();

    /**
     * The user account id list of the members in the current space
     */
    private List<Integer> spaceMemberIdList = new ArrayList<>();

    /**
     * Accounts that are not members of the current space
     */
    private List<User> membersNotInSpaceList = new ArrayList<>();

    /**
     * Space contacts that also appear in the local address book
     */
    private List<ContactsModel> AllSpaceContactList = new ArrayList<>();

    /**
     * Id of the space whose members are merged and to which invitations are sent.
     */
    private int spaceId;

    /**
     * The contact information you obtained locally
     */
    private List<ContactsModel> localContactList = new ArrayList<>();

    private ContactsFriendsAdapter mContactsFriendsAdapter;

    /**
     * The running member processing task, cancelled in onDestroy
     */
    private ProcessingMembersTask mProcessingMembersTask;

    /**
     * True denotes contact data in db changed,otherwise nothings won't happen
     */
    private static boolean isDataChanged = false;

    /**
     * Blocks overlapping refreshes; it is set back to true when a refresh finishes or finds
     * nothing to load.
     */
    private boolean isRefreshCanTouch = true;

    /**
     * The height of the contact index column
     */
    private int height;
    /**
     * Height to display each letter
     */
    private int itemHeight;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_contact_friends;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered until onDestroy so onContactChanged can mark the static flag, and an instance
        // opened meanwhile re-reads the address book.
        ContactSyncService.register(this);
        // initIntentData runs before initContactData so spaceId is set before any member query.
        // initListView and findAlphabetIndexViews run earlier so the adapter and index views exist
        // when a load finishes.
        initToolbar();
        initListView();
        findAlphabetIndexViews();
        initIntentData();
        initContactData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ContactSyncService.unregister(this);
        // Cancelling and nulling this task also makes the pending database callback in
        // initContactData drop its result, because that callback checks the field for null.
        if (QueryContactsAsyncTask != null) {
            QueryContactsAsyncTask.cancel(true);
            QueryContactsAsyncTask = null;
        }
        if (mProcessingMembersTask != null) {
            // cancel(false) lets a running doInBackground finish its database rewrite. A cancelled
            // AsyncTask calls onCancelled instead of onPostExecute, so the list is not rebuilt
            // afterwards.
            mProcessingMembersTask.cancel(false);
            mProcessingMembersTask = null;
        }
        // Clears the static flag, so the next instance reads the database first unless the sync
        // service reports a change again.
        isDataChanged = false;
        // Setting the list to null is the destroyed marker checked by onLoadFinished,
        // onLoadCacheFinished and the database callback.
        if (localContactList != null) {
            localContactList.clear();
            localContactList = null;
        }
    }

    private void initToolbar() {
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_up);
        setTitle(R.string.title_activity_contact_friend);
    }

    private void initContactData() {
        // The static flag comes from onContactChanged. When it is set the database copy is skipped
        // and the address book is read again.
        if (isDataChanged) {
            // 取本地通讯录
            prepareLocalContactsData();
        } else {
            // 取Db
            DBManager.getInstance().asyncQueryContacts(new AsyncOperationListener() {
                @Override
                public void onAsyncOperationCompleted(AsyncOperation operation) {
                    // The async query result is untyped, so it is cast to the contact list that
                    // queryContacts produces.
                    @SuppressWarnings("unchecked") List<ContactsModel> result = (List<ContactsModel>) operation.getResult();
                    if (HBUtils.isEmpty(result)) {
                        // 取本地通讯录
                        prepareLocalContactsData();
                    } else if (localContactList != null && QueryContactsAsyncTask != null) {
                        // Both are null once the activity has been destroyed, so the result is
                        // dropped then.
                        localContactList.clear();
                        // Contacts loaded from the database
                        localContactList = result;
                        // An AsyncTask instance can execute only once. This field task is started
                        // only here, so the database path builds the list at most once per
                        // activity.
                        QueryContactsAsyncTask.execute();
                    }
                }
            });
        }
    }

    /**
     * Synchronous database read; ProcessingMembersTask calls it from its background thread.
     */
    public List<ContactsModel> getContacts() {
        return DBManager.getInstance().queryContacts();
    }

    private void initListView() {
        mListView = (PinnedSectionListView) bindView(R.id.list_view);
        mContactsFriendsAdapter = new ContactsFriendsAdapter(this);
        mContactsFriendsAdapter.setOnActionViewClickListener(onActionClickListener);
        mListView.setAdapter(mContactsFriendsAdapter);
        mListView.setDividerHeight(0);
    }

    private void initIntentData() {
        if (getIntent() != null) {
            spaceId = getIntent().getIntExtra(EXTRA_KEY_SPACE_ID, 0);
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
            // Refresh reads the address book again and runs the whole member merge; refresh()
            // ignores presses while one is running.
            case R.id.action_refresh:
                refresh();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 刷新通讯录
     */
    private void refresh() {
        // The flag stays false until onLoadFinished finds no contacts, onLoadCacheFinished finds
        // no members, or ProcessingMembersTask.onPostExecute finishes. Until then further presses
        // do nothing.
        if (isRefreshCanTouch) {
            isRefreshCanTouch = false;
            prepareLocalContactsData();
        }
    }

    /**
     * Read local contacts, then query space members
     */
    private void prepareLocalContactsData() {
        // ContactsTask reads the address book; its onLoadFinished decides whether the member merge
        // follows.
        new ContactsTask(this) {
            @Override
            protected void onPreExecute() {
                showLoadingViewWithText();
            }

            @Override
            protected void onLoadFinished(List<ContactsModel> contactsModels) {
                // Both lists are cleared before refilling, so rows from an earlier load cannot mix
                // with the new address book.
                if (localContactList != null) {
                    localContactList.clear();
                    finalLocalContactList.clear();
                    // An empty address book gives null; the cleared list is kept then, since null
                    // marks a destroyed activity.
                    if (contactsModels != null) {
                        localContactList = contactsModels;
                    }
                    if (HBUtils.isEmpty(contactsModels)) {
                        setEmptyView(getString(R.string.empty_contact_list));
                        isRefreshCanTouch = true;
                    } else {
                        // Query Members
                        prepareSpaceMemberData();
                    }
                }
            }
        }.execute();
    }

    /**
     * get the member data in the current space
     */
    private void prepareSpaceMemberData() {
        // Only the cached member list is handled here. The member ids must be prepared before
        // ProcessingMembersTask runs, because prepareMembersNotInSpace filters by them.
        Bratelin.spaceMemberHelper.asyncQuerySpaceMemberListBySpaceId(spaceId, new CacheDataLoaderCallback<ArrayList<SpaceMember>>() {
            @Override
            public void onLoadCacheFinished(ArrayList<SpaceMember> list) {
                // A null contact list means the activity has been destroyed, so the result is
                // dropped.
                if (localContactList == null) {
                    return;
                }
                // Only the cached member list is used; when it is empty the loading view is
                // hidden and refresh is allowed again.
                if (!HBUtils.isEmpty(list)) {
                    // 缓存 spaceMember 集合
                    spaceMemberList.clear();
                    // The old list object is emptied first, then the field points at the freshly
                    // loaded list.
                    spaceMemberList = list;
                    // Get the account id list of the current member
                    prepareSpaceMemberIdList(list);
                    // Processing space member data
                    mProcessingMembersTask = new ProcessingMembersTask();
                    mProcessingMembersTask.execute();
                } else {
                    setHidenEmptyView();
                    isRefreshCanTouch = true;
                }
            }
        });
    }

    /**
     * Find Alphabet view
     */
    private void findAlphabetIndexViews() {
        mAlphabetIndexLinearLayout = (LinearLayout) findViewById(R.id.ll_index);
        mCenterTextView = (TextView) findViewById(R.id.tv_center_text);
    }

    /**
     * Initialize the alphabetical index view
     */
    private void initAlphabetIndexViews() {
        if (mAlphabetIndexLinearLayout != null) {
            // Clearing the old letter views keeps a rebuild from adding the letters a second time.
            mAlphabetIndexLinearLayout.removeAllViews();
        }
        // 如果数据为空的话，则隐藏字母表；如果存在，则显示索引
        if (newIndexList == null || newIndexList.size() == 0) {
            mAlphabetIndexLinearLayout.setVisibility(View.GONE);
        } else {
            mAlphabetIndexLinearLayout.setVisibility(View.VISIBLE);

            // One LayoutParams instance is shared by all letter views; each view wraps its text
            // with no extra margins.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = 0;
            int defaultTextColor = getResources().getColor(R.color.default_alphabet_color);

            // One centred 12sp TextView per entry of newIndexList, top to bottom in list order, so
            // letter index i sits at offset i times itemHeight.
            for (int i = 0; i < newIndexList.size(); i++) {
                TextView tv = new TextView(this);
                tv.setLayoutParams(layoutParams);
                tv.setText(newIndexList.get(i));
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(defaultTextColor);
                tv.setPadding(0, 2, 0, 2);
                tv.setTextSize(12);
                mAlphabetIndexLinearLayout.addView(tv);
            }
            // 得到单个索引的高度
            mAlphabetIndexLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    height = mAlphabetIndexLinearLayout.getMeasuredHeight();
                    itemHeight = height / newIndexList.size();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The listener is removed only on API 16 and above; on older versions it
                        // stays attached and recomputes the heights after every layout.
                        mAlphabetIndexLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            //  触摸索引时触发点击事件
            mAlphabetIndexLinearLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final float y = event.getY();
                    boolean result = true;
                    // Until layout has measured the column, itemHeight is 0 and touches are not
                    // consumed, which also avoids dividing by zero.
                    if (itemHeight == 0) {
                        result = false;
                    } else {
                        // The touch y is relative to the column, so dividing by the letter height
                        // gives the letter under the finger. For example, y = 65 with itemHeight
                        // 20 gives index 3, the fourth letter.
                        int index = (int) (y / itemHeight);
                        if (index > -1 && index < newIndexList.size()) {
                            String key = newIndexList.get(index);
                            // A letter with no header row in the list is ignored, so the list does
                            // not move for it.
                            if (mSelectedHashMap.containsKey(key)) {
                                int pos = mSelectedHashMap.get(key);
                                // Header views come before adapter rows in ListView positions, so
                                // their count is added to the adapter index.
                                if (mListView.getHeaderViewsCount() > 0) {
                                    mListView.smoothScrollToPosition(mListView.getHeaderViewsCount() + pos);
                                } else {
                                    mListView.smoothScrollToPosition(pos);
                                }
                                mCenterTextView.setVisibility(View.VISIBLE);
                                mCenterTextView.setText(newIndexList.get(index));
                            }
                        }
                        switch (event.getAction()) {
                            // The large centre letter shows while the finger moves over the column
                            // and hides when it lifts. Returning true keeps the move and up events
                            // coming.
                            case MotionEvent.ACTION_UP:
                                mCenterTextView.setVisibility(View.GONE);
                                break;
                        }
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Get the account id list of the current member
     *
     * @param list The member list of the space
     */
    private void prepareSpaceMemberIdList(ArrayList<SpaceMember> list) {
        // Rebuilt from scratch so ids from a previous space load do not linger.
        spaceMemberIdList.clear();
        for (SpaceMember spaceMember : list) {
            spaceMemberIdList.add(spaceMember.getUserId());
        }
    }

    /**
     * If there is a change in the data, the value of "isDataChanged" is True
     */
    @Override
    public void onContactChanged() {
        // Only sets the static flag, which initContactData reads. The list already on screen is
        // not reloaded by this call.
        isDataChanged = true;
    }

    /**
     * Prepare phone and the mapping of ContactsModel
     */
    private void prepareNameAndPhoneHashMap() {
        // Built from AllSpaceContactList after both processingContactDataFromSpace and
        // filterContactData have filled it.
        allSpaceMap.clear();
        for (final ContactsModel c : AllSpaceContactList) {
            allSpaceMap.put(c.getPhone(), c);
        }
    }

    /**
     * Contrast address book information and space member information
     */
    private void compareContactsInLocalWithSpaces() {
        for (ContactsModel model : localContactList) {
            // A contact matches a space entry only by identical phone string. On a match its
            // avatar and status are copied, and the name too unless the status is INVITING.
            if (allSpaceMap.get(model.getPhone()) != null) {
                final ContactsModel contactsModel = allSpaceMap.get(model.getPhone());
                model.setAvatar(contactsModel.getAvatar());
                model.setStatus(contactsModel.getStatus());
                if (contactsModel.getStatus() == ContactsModel.Status.INVITING) {
                    // 在邀请状态中不显示成员名，保留通讯录中的名字
                    model.setName(model.getName());
                } else {
                    model.setName(contactsModel.getName());

                }
            } else {
                // Address book contacts with no space entry become UNINVITED, which the invite
                // handler treats as a first invitation.
                model.setStatus(ContactsModel.Status.UNINVITED);
            }
        }
    }

    /**
     * Filtration data
     */
    private void filterContactData() {
        // Collect accounts that are not members of the current space
        prepareMembersNotInSpace();
        // Convert those accounts into contacts that can be added
        if (!HBUtils.isEmpty(membersNotInSpaceList)) {
            // Each user outside the space becomes an ADD model with pinyin and first letter
            // computed from the name, so it can be compared with the address book entries.
            for (User user : membersNotInSpaceList) {
                ContactsModel model = new ContactsModel();
                model.setName(user.getName());
                model.setAvatar(user.getAvatar());
                model.setPhone(user.getPhone());
                model.setStatus(ContactsModel.Status.ADD);
                model.setId(user.getId());
                model.setPinyin(StringHelper.getPingYin(user.getName()));
                model.setFirstLetter(StringHelper.getHeadChar(user.getName()));

                // Keep only those present in the local address book
                if (localContactList.contains(model)) {
                    AllSpaceContactList.add(model);
                }
            }
        }
    }

    /**
     * Converts space members into contacts, removes the current user from the local list
     * and keeps only the members that are found in the local address book
     */
    private void processingContactDataFromSpace() {
        final User currentUser = ContactsManager2.getInstance().getUser();
        // Stays 0 when no current user is available; the current-user check below is then skipped.
        int currentUserId = 0;
        if (currentUser != null) {
            currentUserId = currentUser.getUserId();
        }
        // Cleared here, at the start of the merge chain, so filterContactData only appends to this
        // pass's members.
        AllSpaceContactList.clear();
        for (SpaceMember spaceMember : spaceMemberList) {
            User user = spaceMember.getMember();
            User account = spaceMember.getAccount();
            User userFinal = null;
            // The member user is preferred and the account user is used only when the member is
            // null.
            if (user != null) {
                userFinal = user;
            } else if (account != null) {
                userFinal = account;
            }
            ContactsModel model = new ContactsModel();
            model.setId(spaceMember.getUserId());
            // Only the exact status string "inviting" gives INVITING; any other status, including
            // null, gives JOINED.
            boolean isInviting = ("inviting".equals(spaceMember.getStatus()));
            model.setStatus(isInviting ? ContactsModel.Status.INVITING : ContactsModel.Status.JOINED);
            model.setPinyin(StringHelper.getPingYin(userFinal.getName()));
            model.setFirstLetter(StringHelper.getHeadChar(userFinal.getName()));
            model.setPhone(userFinal.getPhone());
            model.setAvatar(userFinal.getAvatar());
            model.setName(userFinal.getName());

            // The signed-in user is removed from the local list, so they do not appear in the list
            // of people to invite.
            if (currentUser != null) {
                final boolean isCurrentUser = userFinal.getUserId() == currentUserId;
                if (isCurrentUser) {
                    localContactList.remove(model);
                }
            }
            // Only members that also appear in the address book, by ContactsModel equality, are
            // kept.
            if (localContactList.contains(model)) {
                AllSpaceContactList.add(model);
            }
        }
    }

    /**
     * Filter and remove all the list of non-ABC character phone to the prefix of Contacts
     *
     * @param localContactList The local address book
     */
    private void filterContactList(List<ContactsModel> localContactList) {
        listStartWithIllegalCharacter.clear();
        // Removes through the iterator, so the caller's list is changed in place while it is being
        // traversed.
        Iterator<ContactsModel> iterator = localContactList.iterator();
        while (iterator.hasNext()) {
            ContactsModel contactsModel = iterator.next();
            if (contactsModel.getFirstLetter().matches(ALPHABET_REGEX)) {
                listStartWithIllegalCharacter.add(contactsModel);
                iterator.remove();
            }
        }
        if (!HBUtils.isEmpty(listStartWithIllegalCharacter)) {
            // A one-argument ContactsModel acts as a section header. Putting "#" first makes it
            // head the block appended at the end of the final list.
            listStartWithIllegalCharacter.add(0, new ContactsModel("#"));
        }
    }

    /**
     * Get out the account details who not in the space
     */
    private void prepareMembersNotInSpace() {
        // Matching users are removed through the iterator from the list getUsers returned.
        List<User> mAllSpaceMembers = ContactsManager2.getInstance().getUsers();
        if (!HBUtils.isEmpty(mAllSpaceMembers)) {
            // First remove members of the current space
            Iterator<User> iterator = mAllSpaceMembers.iterator();
            while (iterator.hasNext()) {
                User user = iterator.next();
                if (user != null) {
                    int userId = user.getUserId();
                    // userId is boxed to an Integer, so indexOf searches for the id value rather
                    // than treating it as a position.
                    if (spaceMemberIdList.indexOf(userId) != -1) {
                        iterator.remove();
                    }
                }
            }
            // The list is replaced only when getUsers returns users.
            membersNotInSpaceList.clear();
            membersNotInSpaceList.addAll(mAllSpaceMembers);
        }
    }

    /**
     * 显示右边的提示字母表
     *
     * @param contactsModelList
     */
    private void prepareAlphabetList(List<ContactsModel> contactsModelList) {
        // Called after filterContactList, so letters of the moved-out contacts do not appear in
        // the index.
        newIndexList.clear();
        // 排序（实现了中英混排）
        Set<String> set = new TreeSet<>();
        for (ContactsModel contactsModel : contactsModelList) {
            set.add(contactsModel.getFirstLetter());
        }

        for (String s : set) {
            newIndexList.add(s.toUpperCase());
        }
        // Sorted shall be orderly display positive alphabet order
        Collections.sort(newIndexList, String.CASE_INSENSITIVE_ORDER);

        if (!HBUtils.isEmpty(listStartWithIllegalCharacter)) {
            // "#" goes last, matching the position of the illegal block at the end of
            // finalLocalContactList.
            newIndexList.add("#");
        }
    }

    /**
     * 准备最终的联系人列表数据
     *
     * @param contactsModelList 联系人列表
     */
    private void prepareUltimateContactList(List<ContactsModel> contactsModelList) {
        // Letters and pinyins are sorted together, and a one-character entry is taken as a header.
        // For example, first letter "L" with pinyins "lisi" and "liuwei" sorts to ["L", "lisi",
        // "liuwei"], because a prefix sorts before longer strings.
        String[] allNames = getSortNameArray(localContactList);
        // The target list is cleared after the names are computed, so the caller may pass the list
        // the adapter currently shows.
        contactsModelList.clear();
        for (int i = 0; i < allNames.length; i++) {
            if (allNames[i].length() == 1) {
                // 首字母
                contactsModelList.add(new ContactsModel(allNames[i]));
            } else {
                for (ContactsModel contactsModel : localContactList) {
                    // Contacts sharing a pinyin put that pinyin in the array once per contact. The
                    // first occurrence adds all of them and the contains check skips them on later
                    // occurrences.
                    if (allNames[i].equals(contactsModel.getPinyin()) && !contactsModelList.contains(contactsModel)) {
                        contactsModelList.add(contactsModel);
                    }
                }
            }
        }
        // Contacts with non-Latin first letters follow all lettered sections, led by their "#"
        // header.
        contactsModelList.addAll(listStartWithIllegalCharacter);
    }

    /**
     * Returns each distinct non-empty first letter followed by every contact's pinyin, sorted
     * case-insensitively in one array.
     */
    public String[] getSortNameArray(List<ContactsModel> friends) {
        TreeSet<String> set = new TreeSet<>();
        for (ContactsModel friend : friends) {
            if (!TextUtils.isEmpty(friend.getFirstLetter())) {
                set.add(friend.getFirstLetter());
            }
        }
        // The size is the contact count plus the distinct letters, so both groups fit without
        // resizing.
        String[] names = new String[friends.size() + set.size()];
        int i = 0;
        for (String string : set) {
            names[i] = string;
            i++;
        }

        String[] pinYinNames = new String[friends.size()];
        for (int j = 0; j < friends.size(); j++) {
            pinYinNames[j] = friends.get(j).getPinyin();
        }
        // Pinyins are copied right after the letters, and the sort below then interleaves the two
        // groups.
        System.arraycopy(pinYinNames, 0, names, set.size(), pinYinNames.length);
        Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    private void assembleSelectedHashMap() {
        mSelectedHashMap.clear();
        for (int i = 0; i < finalLocalContactList.size(); i++) {
            ContactsModel model = finalLocalContactList.get(i);
            // Header rows are the entries with neither pinyin nor phone. Each header's position is
            // stored, so if "A" has three contacts, "A" maps to 0 and the next header to 4.
            if (model.getPinyin() == null && model.getPhone() == null) {
                mSelectedHashMap.put(model.getFirstLetter(), i);
            }
        }
    }

    /**
     * Builds the list from the contacts loaded from the database
     */
    private AsyncTask<Void, Void, Void> QueryContactsAsyncTask = new AsyncTask<Void, Void, Void>() {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading view while the stored contacts are grouped into sections.
            showLoadingViewWithText();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // 移除数字开头电话
            filterContactList(localContactList);
            // 数据准备-》右侧标识弹出框
            prepareAlphabetList(localContactList);
            // 准备联系人数据
            prepareUltimateContactList(finalLocalContactList);

            // 构建字母表
            assembleSelectedHashMap();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // On the main thread the index views are rebuilt from newIndexList and the adapter
            // gets the final rows.
            initAlphabetIndexViews();
            mContactsFriendsAdapter.setData(finalLocalContactList);
            setHidenEmptyView();
        }
    };

    /**
     * 达到邀请的目的
     */
    private ContactsFriendsAdapter.OnActionViewClickListener onActionClickListener = new ContactsFriendsAdapter.OnActionViewClickListener() {
        @Override
        public void onActionViewClick(View v, final ContactsFriendsAdapter.InviteDataView data) {
            final ContactFriendActionTextView actionTextView = (ContactFriendActionTextView) v;
            final ContactsFriendsAdapter.InviteDataView inviteDataView = data;
            final ProgressBar progressbar = inviteDataView.inviteProgressbar;
            // The adapter position indexes finalLocalContactList directly, so the list must not be
            // rebuilt between drawing the row and this click.
            final ContactsModel contactsModel = finalLocalContactList.get(inviteDataView.position);

            // The invitation is keyed only by the contact's phone number, with the role "member".
            final Account account = new Account(contactsModel.getPhone(), "member");
            // The progress bar replaces the action button until the request succeeds or fails.
            progressbar.setVisibility(View.VISIBLE);
            actionTextView.setVisibility(View.INVISIBLE);
            EventLogAgent.insertEventLog("v4_invite_phone_send", String.valueOf(spaceId));
            Bratelin.spaceMemberHelper.invite(spaceId, account, new NetDataLoaderCallback<Void>() {
                @Override
                public void onLoadDataFinished(Void object) {
                    // The outcome depends on the row's status. ADD becomes JOINED, UNINVITED
                    // becomes WAIT_FOR_VERIFYING, and INVITING stays INVITING with a resend
                    // message.
                    switch (contactsModel.getStatus()) {
                        case ADD:
                            // 接下去刷新数据
                            contactsModel.setStatus(ContactsModel.Status.JOINED);
                            // 添加成果提示一下
                            show(R.string.add_member_success);
                            break;
                        case UNINVITED:
                            // 本地保存一条邀请中的记录
                            ContactsModel fakeContactModel = new ContactsModel();
                            try {
                                // A clone is stored in the database as INVITING while the
                                // on-screen row switches to WAIT_FOR_VERIFYING.
                                fakeContactModel = (ContactsModel) contactsModel.clone();
                                fakeContactModel.setStatus(ContactsModel.Status.INVITING);
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            DBManager.getInstance().insertContact(fakeContactModel);
                            contactsModel.setStatus(ContactsModel.Status.WAIT_FOR_VERIFYING);
                            break;
                        case INVITING:
                            // 邀请动作进行中 -> 重新邀请
                            contactsModel.setStatus(ContactsModel.Status.INVITING);
                            // 添加成果提示一下
                            show(R.string.send_invite_successed);
                            break;
                    }
                    // The button and the row redraw are restored 300 ms after success, on the
                    // progress bar's handler.
                    progressbar.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // 恢复操作按钮
                                    progressbar.setVisibility(View.GONE);
                                    actionTextView.setVisibility(View.VISIBLE);
                                    mContactsFriendsAdapter.notifyDataSetChanged();
                                }
                            },
                            300
                    );
                    // 更新spaceMember数据
                    ContactSyncService.startSyncSpaceMember(ContactFriendsListActivity.this, spaceId);

                    // 更新本地数据
                    if (contactsModel.getStatus() != ContactsModel.Status.WAIT_FOR_VERIFYING) { // 非验证状态 更新本地数据
                        // Runs for ADD and INVITING rows. UNINVITED rows are now
                        // WAIT_FOR_VERIFYING and already have their INVITING copy inserted above,
                        // so they are skipped.
                        ContactSyncService.updateContact(ContactFriendsListActivity.this, contactsModel);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    DialogShow.closeDialog();
                    // 恢复操作按钮
                    progressbar.setVisibility(View.GONE);
                    actionTextView.setVisibility(View.VISIBLE);
                    // The server message, if any, is wrapped as a suffix. For example, "timeout"
                    // becomes " (timeout) " after the failure text.
                    String errorMsg = "";
                    if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                        errorMsg = " (" + e.getMessage() + ") ";
                    }
                    // Only ADD, INVITING and UNINVITED rows get a failure message; other statuses
                    // only get the button back.
                    switch (contactsModel.getStatus()) {
                        case ADD:
                            show(getString(R.string.add_member_failed) + errorMsg);
                            break;
                        case INVITING:
                        case UNINVITED:
                            show(getString(R.string.send_invite_failed) + errorMsg);
                            break;
                    }
                }
            });
        }
    };


    /**
     * Processes the space member data; only the database work runs in the background
     */
    private final class ProcessingMembersTask extends AsyncTask<Void, Integer, Void> {
        /**
         * A separate list holding the same models as localContactList, captured on the main thread
         * for the background write.
         */
        private List<ContactsModel> mMergedContacts;
        /**
         * Contacts read back from the database after the rewrite; onPostExecute builds the list
         * from them.
         */
        private List<ContactsModel> mStoredContacts;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The side index is hidden while members are merged, and initAlphabetIndexViews shows
            // it again in onPostExecute.
            mAlphabetIndexLinearLayout.setVisibility(View.GONE);
            // Order matters: space members fill AllSpaceContactList before the ADD entries are
            // appended, and the phone map is built from that list before it is applied to the
            // local contacts.
            // Convert space members into contacts
            processingContactDataFromSpace();
            // 再次过滤（加上不是好友的联系人）
            filterContactData();
            // 准备电话和联系人的映射
            prepareNameAndPhoneHashMap();
            // 通讯录信息和空间成员信息进行对比
            compareContactsInLocalWithSpaces();
            // The copy lets the background thread iterate its own list while the field can still
            // be replaced on the main thread.
            mMergedContacts = new ArrayList<>(localContactList);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The stored contacts are replaced entirely by the merged list, which is then read
            // back.
            DBManager.getInstance().deleteAllContacts();
            // 更新数据库
            DBManager.getInstance().insertContacts(mMergedContacts);


            // 读取更新后的数据库
            mStoredContacts = getContacts();
            // After this returns, mStoredContacts holds whatever the database now contains, which
            // onPostExecute uses instead of the in-memory list.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // This runs only for a task that was not cancelled, and onDestroy cancels it, so a
            // destroyed activity does not rebuild its lists.
            localContactList = mStoredContacts;
            // 移除数字开头电话
            filterContactList(localContactList);
            // 数据准备-》右侧标识弹出框
            prepareAlphabetList(localContactList);
            // 准备联系人数据
            prepareUltimateContactList(finalLocalContactList);
            // 构建字母表
            assembleSelectedHashMap();
            // The views are refreshed after all four list steps have finished on the main thread.
            setHidenEmptyView();
            initAlphabetIndexViews();
            mContactsFriendsAdapter.setData(finalLocalContactList);
            // Re-enables the refresh menu action now that the whole merge has finished.
            isRefreshCanTouch = true;
        }
    }
}
