/*
 * A user picker screen that reads its launch extras to choose one of three modes: a fresh empty
 * choice, a JS task picker, or editing an existing UserField. It then loads up to 100 members of a
 * space through Bratelin.userHelper.findUsers and shows them with ItemUserListAdapter. Each tap
 * toggles a user in two parallel stores that must stay in step: mValues holds user ids for the
 * adapter's check marks, and mField holds the UserValue entries that are returned. In single mode
 * the first tap ends the screen; otherwise a menu button returns the field through setResult.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.ItemUserListAdapter;
import com.bratelin.base.BaseListActivity;
import com.bratelin.cache.Bratelin;
import com.bratelin.model2.SpaceMember;
import com.bratelin.model2.User;
import com.bratelin.model2.post.SearchField;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.ToastUtil;
import com.jalsalio.sdk.domain.field.UserField;
import com.jalsalio.sdk.domain.field.value.UserValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemUserActivity extends BaseListActivity {

    public static final String PARAM_KEY_IS_SINGLE = "PARAM_KEY_IS_SINGLE";
    public static final String PARAM_KEY_CHOICE_USER = "choiceUser";
    public static final String PARAM_KEY_USER_FIELD = "user_field";
    public static final String PARAM_KEY_FIELD_STATUS = "fieldStatus";
    public static final String PARAM_KEY_USER_EDITABLE = "editable";
    public static final String PARAM_KEY_USER_ALLOW_UPDATE = "allow_update";
    public static final String PARAM_KEY_USER_SPACEID = "user_spaceid";
    public static final String PARAM_KEY_SELECTED_USER = "PARAM_KEY_SELECTED_USER";
    private final int MIN_MEMBER_SHOW_ALPHABET_INDEX = 18;
    /**
     * A single-character class that matches any character that is not an ASCII letter or a
     * parenthesis.
     */
    private final static String ALPHABET_REGEX = "[^(A-Za-z)]";
    /**
     * onCreate compares the launching intent's action with this string to detect a JS picker
     * launch.
     */
    public static final String COM_TASK_USER_PICKER_ACTION = "com.bratelin.js.task.user-picker.action";
    private UserField mField;
    private int mFieldStatus;
    private boolean mEditable;
    private boolean mAllowUpdate;
    private int mSpaceId;
    /**
     * Selected user ids. onCreate seeds them from mField, and the adapter uses them to mark
     * checked rows.
     */
    private List<Long> mValues = new ArrayList<>();
    /**
     * Starts as single select; onCreate may switch it to multi select depending on the mode and
     * the field configuration.
     */
    private boolean mIsSingle = true;
    private TextView mCenterTextView;
    /**
     * Letters shown in the index column. The touch handler divides the column height by this
     * list's size to find which letter was touched.
     */
    private List<String> newIndexList = new ArrayList<>();
    private LinearLayout mAlphabetIndexLinearLayout;
    private final List<String> listStartWithIllegalCharacter = new ArrayList<>();
    /**
     * Maps an index letter to the list position the touch handler scrolls to; letters missing here
     * are ignored on touch.
     */
    private final HashMap<String, Integer> mSelectedHashMap = new HashMap<>();
    private final HashMap<String, String> mFirstLetter = new HashMap<>();
    private int height;
    /**
     * Stays 0 until the global layout listener measures the index column; the touch handler
     * ignores touches while it is 0.
     */
    private int itemHeight;
    private ItemUserListAdapter mAdapter;
    private List<String> mRange;
    /**
     * Set on the first tap. The ok and submit buttons return "fieldUpdate" only when this is true.
     */
    private boolean mHasChanged;
    private SearchField mSearchField;
    private SearchView mSearchView;

    /**
     * The latest findUsers result. onItemClick reads the tapped row from it by position, so it
     * must be the same list the adapter was given.
     */
    private List<User> mAllUser;
    private boolean isFromJSPicker = false;
    private String mMemberCallBack;
    public static final String EXTRA_KEY_CALLBACK = "EXTRA_KEY_CALLBACK";
    private boolean mChoiceUser;
    private boolean mIsInput;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clockRefresh();
        // In choice mode a new, empty UserField keyed by PARAM_KEY_CHOICE_USER is built, and
        // editing is always allowed in multi-select mode.
        mChoiceUser = getIntent().getBooleanExtra(PARAM_KEY_CHOICE_USER, false);
        //增加协议回调
        mMemberCallBack = getIntent().getStringExtra(EXTRA_KEY_CALLBACK);
        if (!mChoiceUser) {
            // Any intent action forces editing on. isFromJSPicker becomes true only when the
            // action matches COM_TASK_USER_PICKER_ACTION.
            if (getIntent().getAction() != null) {
                isFromJSPicker = getIntent().getAction().equals(COM_TASK_USER_PICKER_ACTION);
                mAllowUpdate = true;
                mEditable = true;
                mField = (UserField) getIntent().getSerializableExtra(PARAM_KEY_USER_FIELD);
            } else {
                mField = (UserField) getIntent().getSerializableExtra(PARAM_KEY_USER_FIELD);
                mEditable = getIntent().getBooleanExtra(PARAM_KEY_USER_EDITABLE, false);
                mAllowUpdate = getIntent().getBooleanExtra(PARAM_KEY_USER_ALLOW_UPDATE, false);
                // A field status of 0 later selects the submit menu; any other value selects the
                // ok menu.
                mFieldStatus = getIntent().getIntExtra(PARAM_KEY_FIELD_STATUS, 0);
                if (mField != null) {
                    mRange = mField.getRange();
                }
            }

        } else {
            mIsInput = getIntent().getBooleanExtra("isInput",false);
            mField = new UserField(PARAM_KEY_CHOICE_USER);
            mEditable = true;
            mIsSingle = false;
            mAllowUpdate = true;
        }

        // Both non-choice paths take mField from the PARAM_KEY_USER_FIELD extra, so that extra
        // must be present to reach this line.
        int count = mField.valuesCount();
        for (int i = 0; i < count; i++) {
            mValues.add(mField.getValue(i).getUserId());
        }

        mSpaceId = getIntent().getIntExtra(PARAM_KEY_USER_SPACEID, 0);
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_ab_close);
        // Closing always reports RESULT_CANCELED and discards any toggles, whether or not
        // mHasChanged is set.
        toolbar.setNavigationOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        setTitle("用户");

        // JS picker launches read the single flag, which defaults to false. Field edits become
        // multi select only when a configuration exists and its type is not "single". Choice mode
        // keeps the false set earlier.
        if (isFromJSPicker) {
            mIsSingle = getIntent().getBooleanExtra(PARAM_KEY_IS_SINGLE, false);
        } else {
            if (!mChoiceUser) {
                if (mField.getConfiguration() != null && !mField.getConfiguration().getType().equals("single")) {
                    mIsSingle = false;
                }
            }
        }

        mSearchView = (SearchView) findViewById(R.id.search_view);
        // Expands the search field right away so the query box is visible without tapping an icon.
        mSearchView.onActionViewExpanded();
        mSearchView.setQueryHint(getString(R.string.app_search_hint));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Runs a server search with the typed keyword. Returning false lets SearchView
                // keep its default submit handling.
                requestSpaceMember(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text reloads the unfiltered list, because an empty keyword is never
                // set on the request.
                if (newText.equals("")) {
                    onQueryTextSubmit("");
                }
                return true;
            }
        });

        // setQuery with false does not submit, but the text change callback above still fires with
        // "" and reloads. Returning true keeps the view from collapsing.
        mSearchView.setOnCloseListener(() -> {
            mSearchView.setQuery("", false);
            return true;
        });

        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mAdapter = new ItemUserListAdapter(this);

        // Must run before the first request, because the result callback hides
        // mAlphabetIndexLinearLayout.
        findAlphabetIndexViews();
        requestSpaceMember(null);
    }

    /**
     * Null and empty keywords both produce an unfiltered request. The space id is sent as a
     * string, and results are capped at 100.
     */
    private void requestSpaceMember(String keywords) {

        User.PushUserFindData pushUserFindData = new User.PushUserFindData();
        pushUserFindData.setLimit(100);
        pushUserFindData.setSpaceId(String.valueOf(mSpaceId));
        if (keywords != null && !keywords.isEmpty())
            pushUserFindData.setKeyword(keywords);

        // Each success replaces mAllUser and re-binds the adapter with the current mValues, so
        // earlier selections stay checked across searches. The index column is hidden after every
        // load.
        Bratelin.userHelper.findUsers(pushUserFindData, userList -> {
            setHidenEmptyView();
            mAllUser = (List<User>) userList;
            mAdapter.setValue(mAllUser, mValues);
            mListView.setAdapter(mAdapter);
            mAlphabetIndexLinearLayout.setVisibility(View.GONE);
        }, e -> {
            // Tell the user the lookup failed; submitting the search again retries it.
            ToastUtil.showToast(ItemUserActivity.this, "加载用户失败，请重试", Toast.LENGTH_SHORT);
        });


    }

    /**
     * Prefers user over account. Within the chosen one it falls back from name to phone to email.
     * For example, a user with an empty name and phone "123" yields "123". A non-null user with
     * all three empty yields "" even if account has a name.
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

    private void dealMemberList(List<SpaceMember> members) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Single-select field edits get no button, because a tap already returns the result.
        if (mChoiceUser) {
            getMenuInflater().inflate(R.menu.menu_confirm, menu);
        } else {
            if (mEditable && !mIsSingle && mAllowUpdate) {
                if (mFieldStatus == 0) {
                    getMenuInflater().inflate(R.menu.menu_submit, menu);
                } else {
                    getMenuInflater().inflate(R.menu.menu_ok, menu);
                }

            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_confirm) {
            Intent intent = new Intent();
            intent.putExtra("userChoice", mField);
            intent.putExtra("isInput", mIsInput);
            intent.putExtra(EXTRA_KEY_CALLBACK, mMemberCallBack);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (id == R.id.action_ok || id == R.id.action_submit) {
                // Without changes the screen closes with the default result, so the caller sees no
                // "fieldUpdate" extra.
                if (mHasChanged) {
                    HBDebug.v("devlog", "onOptionsItemSelected user" + mField.valuesCount());
                    Intent intent = new Intent();
                    intent.putExtra("fieldUpdate", mField);
                    intent.putExtra(EXTRA_KEY_CALLBACK, mMemberCallBack);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }

                return true;
            } else {
                // Any other item also finishes the screen before the call falls through to the
                // superclass.
                finish();
            }
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_listactivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are silently ignored when the field is not editable. When it is editable but
        // updates are not allowed, the user gets a toast.
        if (mEditable) {
            if (mAllowUpdate) {
                User spaceMember = mAllUser.get(position);
                int userId = spaceMember.getUserId() ;
                boolean checked = false;
                int selectedIndex = 0;
                // The list holds Longs and the member id is an int, so the values are compared
                // with longValue.
                for (int i = 0; i < mValues.size(); i++) {
                    if (mValues.get(i).longValue() == userId) {
                        checked = true;
                        selectedIndex = i;
                        break;
                    }
                }
                if (checked) {
                    mValues.remove(selectedIndex);
                    // Scans mField from the end and removes only the first match, keeping it in
                    // step with the single removal from mValues.
                    for (int j = mField.valuesCount() - 1; j >= 0; j--) {
                        Long valueUserId = mField.getValue(j).getUserId();
                        if (valueUserId.longValue() == userId) {
                            mField.removeValue(mField.getValue(j));
                            break;
                        }
                    }
                } else {
                    // Selecting in single mode first clears both stores, so at most one user
                    // remains. For example, with [7] selected, tapping 9 leaves [9].
                    if (mIsSingle) {
                        mField.clearValues();
                        mValues.clear();
                    }
                    mValues.add(Long.valueOf(userId));
                    // The returned value carries only the member's avatar, id and name.
                    UserValue userValue = new UserValue(null);
                    userValue.setAvatar(spaceMember.getAvatar());
                    userValue.setUserId(spaceMember.getUserId());
                    userValue.setName(spaceMember.getName());
                    mField.addValue(userValue);
                }
                mAdapter.update(mValues);
                mAdapter.notifyDataSetChanged();
                if (!mHasChanged) {
                    mHasChanged = true;
                }
                // In single mode every tap returns immediately, including a tap that unchecks,
                // which returns a field with no values.
                if (mIsSingle) {
                    Intent intent = new Intent();
                    intent.putExtra("fieldUpdate", mField);
                    intent.putExtra(EXTRA_KEY_CALLBACK, mMemberCallBack);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            } else {
                ToastUtil.showToast(this, getString(R.string.no_authority_update_field), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 找到几个相关View
     */
    private void findAlphabetIndexViews() {

        mAlphabetIndexLinearLayout = (LinearLayout) findViewById(R.id.ll_index);
        mCenterTextView = (TextView) findViewById(R.id.tv_center_text);
    }

    /**
     * 字母导航初始化
     */
    private void initAlphabetIndexViews() {
        // Rebuilds the column from scratch, with one 12sp TextView per letter in newIndexList.
        if (mAlphabetIndexLinearLayout != null) {
            mAlphabetIndexLinearLayout.removeAllViews();
        }

        if (newIndexList == null || newIndexList.size() == 0) {
            mAlphabetIndexLinearLayout.setVisibility(View.GONE);
            return;
        }
        mAlphabetIndexLinearLayout.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 0;
        params.topMargin = 0;
        final int defaultTextColor = getResources().getColor(R.color.default_alphabet_color);

        TextView tv;
        for (int i = 0; i < newIndexList.size(); i++) {
            tv = new TextView(this);
            tv.setLayoutParams(params);
            tv.setText(newIndexList.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(defaultTextColor);
            tv.setPadding(0, 2, 0, 2);
            tv.setTextSize(12);
            mAlphabetIndexLinearLayout.addView(tv);
        }
        //计算每个字母的高度
        mAlphabetIndexLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                height = mAlphabetIndexLinearLayout.getMeasuredHeight();
                itemHeight = height / newIndexList.size();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mAlphabetIndexLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });


        mAlphabetIndexLinearLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getY();
                boolean returnValue = false;
                if (itemHeight == 0) {
                    return returnValue;
                }
                // Maps the touch to a letter. For example, y=65 with itemHeight 20 gives index 3,
                // the fourth letter. A small negative y truncates to 0.
                int index = (int) (y / itemHeight);

                if (index > -1 && index < newIndexList.size()) {
                    String key = newIndexList.get(index);
                    if (mSelectedHashMap.containsKey(key)) {
                        int pos = mSelectedHashMap.get(key);
                        //解决加入headerView后设定某个字母排序导致其无法定位到顶部
                        if (mListView.getHeaderViewsCount() > 0) {
                            // Header views sit before the data rows, so the position is shifted by
                            // their count to land on the letter's first row.
                            mListView.setSelectionFromTop(pos + mListView.getHeaderViewsCount(), 0);
                        } else {
                            mListView.setSelectionFromTop(pos, 0);
                        }
                        mCenterTextView.setVisibility(View.VISIBLE);
                        mCenterTextView.setText(newIndexList.get(index));

                    }
                }
                // Consuming every measured touch keeps move events arriving while the finger
                // drags. ACTION_UP then hides the centre letter bubble.
                returnValue = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        mCenterTextView.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                return returnValue;
            }

        });
    }

}
