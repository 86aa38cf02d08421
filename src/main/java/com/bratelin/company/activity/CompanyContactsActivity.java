/*
 * Shows a company's departments and members in one paged list, with a tab bar that tracks the path
 * of opened departments. On create it reads the Company from the launch intent and builds the
 * views and adapter. It then checks whether the current user is an administrator and loads the
 * home data, which holds all departments plus the first page of the root department's members.
 * Opening a department or selecting a tab reloads the list in place through getDepartments. Member
 * pages of PAGE_SIZE are tracked by one PageHelper for browsing and another for search, and search
 * mode snapshots the adapter's rows to restore on collapse. Admin actions (edit, delete, create
 * sub-department, invite) call companyHelper, then either patch the adapter and local database or
 * reload the current department.
 */
package com.bratelin.company.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.base.BaseRecyclerViewActivity2;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.company.adapter.RecyclerDemartmentListAdapter3;
import com.bratelin.company.config.Constants;
import com.bratelin.company.widget.ChoseSpaceBottomSheetDialogFragment;
import com.bratelin.company.widget.InviteDepartmentMemberBottomSheetDialog;
import com.bratelin.core.helper.PageHelper;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.Company;
import com.bratelin.model2.CompanyAdministrator;
import com.bratelin.model2.CompanyContact;
import com.bratelin.model2.CompanyDepartment;
import com.bratelin.model2.CompanyMember;
import com.bratelin.model2.CompanyMemberEntity;
import com.bratelin.model2.CompanyMembers;
import com.bratelin.model2.User;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.KeyBoardUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.contacts.ContactFriendsListActivity2;
import com.bratelin.view.DepartmentPagerTabLayout;
import com.bratelin.view.MaterialDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeItemManagerInterface;
import com.jalsalio.sdk.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the adapter's item listener, so row taps and swipe actions (edit, remove) from
 * RecyclerDemartmentListAdapter3 come back into this activity.
 */
public class CompanyContactsActivity extends BaseRecyclerViewActivity2 implements View.OnClickListener, RecyclerDemartmentListAdapter3.OnItemClickListener, Constants {
    /**
     * Page limit for both department member paging and search paging, and the threshold for
     * enabling load-more. With 45 members the requests use offsets 0, 20 and 40.
     */
    public static final int PAGE_SIZE = 20;
    private Company mCompany;
    private int mCompanyId;
    /**
     * Stays 0 until a department is opened or a tab is selected. getDepartments sets it, and
     * sub-department creation reads it.
     */
    private int mParentDepartmentId = 0;
    private RecyclerDemartmentListAdapter3 mAdapter;
    private boolean inSearchMode = false;
    /**
     * Flat list of every department from the home load. A department's children are found by
     * scanning it for matching parent_id, so adds and deletes below keep it in step.
     */
    private List<CompanyDepartment> mAllCompanyDepartments = new ArrayList<>();
    private DepartmentPagerTabLayout mTabLayout;
    private boolean mIsAdmin;
    private TextView mInviteMemberTextView;
    private View mBottomView;
    private TextView mCreateSubDepartmentTextView;
    private CompanyDepartment mCurrentCompanyDepartment;
    private MenuItem mSearchMenuItem;
    /**
     * Each fetched first page of members is appended here; only setHomeData clears it.
     */
    private List<List<CompanyMember>> mCompanyMemberLists = new ArrayList<>();
    /**
     * Snapshot of the adapter's departments taken when search expands, restored when it collapses.
     */
    private List<CompanyDepartment> mTemCompanyDepartments = new ArrayList<>();
    /**
     * Snapshot of the adapter's members taken with the department snapshot.
     */
    private List<CompanyMember> mTempCompanyMemberList = new ArrayList<>();
    /**
     * Latest search text; findCompanyMember reads it for both the first page and later pages, so
     * load-more continues the same query.
     */
    private String keyword;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_company_contacts2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because getAdministrator and every request read mCompany or mCompanyId.
        // If the extra is missing, the id stays 0.
        parseIntent(getIntent());
        initToolBarWithTitle(R.string.activity_title_company_contacts);
        setAppBarElevation(0.0f);
        initView();
        initViewPager();
        // Creates mAdapter, which getAdministrator and the home-data callbacks write into.
        initListView();
        getAdministrator();
        getHomeDepartments();
    }

    private void initView() {
        mBottomView = findViewById(R.id.view_bottom);
        mCreateSubDepartmentTextView = (TextView) findViewById(R.id.view_create_sub_department);
        mInviteMemberTextView = (TextView) findViewById(R.id.view_add_member);
        mCreateSubDepartmentTextView.setOnClickListener(this);
        mInviteMemberTextView.setOnClickListener(this);
        // Pull-to-refresh is off; reloads happen only when code calls onRefresh.
        disableRefresh();

    }

    private void initViewPager() {
        mTabLayout = (DepartmentPagerTabLayout) findViewById(R.id.tab_layout);
        mTabLayout.setOnDepartmentTabSelectedListener(new DepartmentPagerTabLayout.OnDepartmentTabSelectedListener() {
            @Override
            public void onDepartmentTabSelected(CompoundButton checkedBox, DepartmentPagerTabLayout.DepartmentTab companyDepartmentTab) {
                // The tag is the CompanyDepartment given to the tab in addTabItem.
                CompanyDepartment companyDepartment = (CompanyDepartment) companyDepartmentTab.tag;
                getDepartments(companyDepartment);
            }

        });

    }

    /**
     * With isFirstAdd the root department is installed through setupFirstTab; other calls append a
     * tab for a deeper department the user opened.
     */
    private void addTabItem(boolean isFirstAdd, CompanyDepartment companyDepartment) {
        String title = companyDepartment.getName();
        if (isFirstAdd) {
            mTabLayout.setupFirstTab(new DepartmentPagerTabLayout.DepartmentTab(title, companyDepartment, false));
        } else {
            mTabLayout.addTab(new DepartmentPagerTabLayout.DepartmentTab(title, companyDepartment, false));
        }

    }

    @Override
    protected void onErrorViewClick(View v) {


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_company_contact, menu);
        // Kept so setErrorView can hide search when a load fails.
        mSearchMenuItem = menu.findItem(R.id.search);
        initSearchView(mSearchMenuItem);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A member added through the phone-contacts screen returns here with RESULT_OK, and
            // the current department is reloaded.
            case REQ_CODE_ADD_MEMBER:
                if (Activity.RESULT_OK==resultCode){
                    onRefresh();
                }
                break;
            case REQ_CODE_EDIT_MEMBER:
                if (Activity.RESULT_OK == resultCode&&data!=null) {
                    CompanyMember companyMember = (CompanyMember) data.getSerializableExtra("EXTRA_KEY_MEMBER");
                    LogUtil.d(TAG, "onActivityResult: companyMember ="+companyMember);
                    // If the edited member's department id no longer matches the department on
                    // screen, a long toast names the member and their new department; the reload
                    // then shows the current membership.
                    if (companyMember.getCompany_department_id() != mCurrentCompanyDepartment.getCompany_department_id()) {
                        ToastUtil.showToast(this, getString(R.string.member_change_department, companyMember.getMember().getName(), companyMember.getDepartment().getName()), Toast.LENGTH_LONG);
                    }
                    onRefresh();
                }
                break;
        }
    }

    /**
     * Two independent paging states: memberPageHelper for department browsing and
     * temMemberPageHelper for search results. Searching therefore never moves the browse offset
     * that load-more uses after the search closes.
     */
    static class StateHolder {
        PageHelper<CompanyMember> memberPageHelper = new PageHelper<>(PAGE_SIZE);
        PageHelper<CompanyMember> temMemberPageHelper = new PageHelper<>(PAGE_SIZE);
    }

    private StateHolder mStateHolder = new StateHolder();

    private void initSearchView(MenuItem searchItem) {
        final SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setQueryHint(getString(R.string.hint_search_member));
        SearchView.OnQueryTextListener queryListener = getQueryListener();
        mSearchView.setOnQueryTextListener(queryListener);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                LogUtil.d(TAG, "onMenuItemActionExpand: ");
                inSearchMode = true;
                mTempCompanyMemberList.clear();
                mTemCompanyDepartments.clear();
                mTempCompanyMemberList.addAll(mAdapter.getCompanyMember());
                mTemCompanyDepartments.addAll(mAdapter.getCompanyDepartment());
                // The list stays empty until text is typed.
                mAdapter.setData(null, null);
                setSearchMode();
                return true;  // Return true to allow expanding
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                LogUtil.d(TAG, "onMenuItemActionCollapse: ");
                inSearchMode = false;
                if (mTempCompanyMemberList != null) {
                    if (mStateHolder.memberPageHelper.getItemTotal() > mTempCompanyMemberList.size()) {
                        mRecylerView.reenableLoadmore();
                    } else {
                        mRecylerView.disableLoadmore();
                    }
                }
                mAdapter.setData(mTemCompanyDepartments, mTempCompanyMemberList);
                setSearchMode();
                return true;  // Return true to collapse action view
            }
        });


    }

    /**
     * Search mode hides the admin bottom bar and the department tabs; leaving search shows both
     * again.
     */
    private void setSearchMode() {
        if (inSearchMode) {
            mBottomView.setVisibility(View.GONE);
            mTabLayout.setVisibility(View.GONE);
        } else {
            mBottomView.setVisibility(View.VISIBLE);
            mTabLayout.setVisibility(View.VISIBLE);
        }
    }

    private SearchView.OnQueryTextListener getQueryListener() {
        return new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {


                // Results are already driven by onQueryTextChange; returning false leaves the
                // submit to SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes while search is collapsed are ignored.
                if (inSearchMode) {
                    keyword = newText;
                    // Each non-empty change restarts paging at offset 0; clearing the text empties
                    // the list.
                    if (!TextUtils.isEmpty(newText)) {
                        findCompanyMember(true);
                    } else {
                        mAdapter.setData(null, null);
                    }
                }
                return false;
            }
        };
    }

    /**
     * With isInit, the search paging state is reset and offset 0 is requested. Otherwise the
     * offset is the number of results already held, e.g. 20 after one page, fetching 20 more.
     */
    private void findCompanyMember(final boolean isInit) {
        int offset = 0;
        if (!isInit) {
            offset = mStateHolder.temMemberPageHelper.getResult().size();
        } else {
            mStateHolder.temMemberPageHelper.initPage();
        }
        Bratelin.companyHelper.findCompanyMember(mCompanyId, keyword, PAGE_SIZE, offset, new NetDataLoaderCallback<CompanyMemberEntity>() {
            @Override
            public void onLoadDataFinished(CompanyMemberEntity object) {
                setHidenEmptyView();
                if (object != null && object.getMembers() != null && !object.getMembers().isEmpty()) {
                    if (isInit) {
                        int total = object.getTotal();
                        mStateHolder.temMemberPageHelper.setItemTotal(total);
                        mStateHolder.temMemberPageHelper.getResult().addAll(object.getMembers());

                        // A total below 20 fits in one page, so load-more stops. With a total of
                        // exactly 20 it stays enabled; the next call returns nothing and reaches
                        // the else branch, which disables it.
                        if (total < PAGE_SIZE) {
                            mRecylerView.disableLoadmore();
                        } else {
                            mRecylerView.reenableLoadmore();
                        }

                        // Search results show members only, with no department rows.
                        mAdapter.setData(null, object.getMembers());
                    } else {

                        // Later pages are appended both to the paging state, which sets the next
                        // offset, and to the adapter.
                        mStateHolder.temMemberPageHelper.getResult().addAll(object.getMembers());
                        mAdapter.addMembers(object.getMembers());
                    }
                } else {
                    // The no-results message appears only when nothing has been found at all; an
                    // empty later page just stops load-more.
                    if (mStateHolder.temMemberPageHelper.isEmptyResult()) {
                        setErrorView(getString(R.string.search_result_is_empty));
                    }
                    mRecylerView.disableLoadmore();
                }

            }

        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException e) {
                if (e != null) {
                    setErrorView(e.getMessage());
                }
            }
        });

    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            mCompany = (Company) intent.getSerializableExtra("EXTRA_KEY_COMPANY");
            if (mCompany != null) {
                mCompanyId = mCompany.getCompany_id();
            }
        }
    }

    private void initListView() {
        configLinearLayoutManager(mRecylerView);
        mRecylerView.setHasFixedSize(false);

        enableEmptyViewPolicy();

        enableLoadMore();
        List<CompanyContact> companyContacts = new ArrayList<CompanyContact>();
        mAdapter = new RecyclerDemartmentListAdapter3(this, this, companyContacts);
        mAdapter.setMode(SwipeItemManagerInterface.Mode.Single);
        mRecylerView.setAdapter(mAdapter);
    }

    @Override
    protected void enableEmptyViewPolicy() {
        mRecylerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_SHOW_LOADMORE_ONLY);
    }

    private void jumpToDepartmentActivity(CompanyDepartment companyDepartment) {
        addTabItem(false, companyDepartment);
        getDepartments(companyDepartment);
    }

    private void jumpToMemberActivity(CompanyMember companyMember) {
        CompanyMemberInfoActivity.start(this, mCompanyId, companyMember, mIsAdmin);

    }

    /**
     * The callback's list holds the department list at index 0 and a CompanyMembers page at index
     * 1, as the casts in setHomeData show. Both the cached and network results go through
     * setHomeData, so the screen can be filled twice.
     */
    private void getHomeDepartments() {
        Bratelin.multiRequestHelper.getHomeDemartmentList(mCompanyId, new DataLoaderCallback<List<Object>>() {
            @Override
            public void onLoadCacheFinished(List<Object> object) {
                setHomeData(object);
            }

            @Override
            public void onLoadDataFinished(List<Object> object) {
                setHomeData(object);
            }
        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException e) {
                if (e != null) {
                    setErrorView(e.getMessage());
                }
            }
        });
    }

    /**
     * Besides the base error view, hides the admin bottom bar and the search item so neither acts
     * on a screen that failed to load.
     */
    @Override
    public void setErrorView(String errorMessage) {
        super.setErrorView(errorMessage);
        mBottomView.setVisibility(View.GONE);
        mSearchMenuItem.setVisible(false);
    }

    /**
     * Makes the department current and resets member paging. It then collects the department's
     * direct children from mAllCompanyDepartments by parent_id and requests the first member page.
     * The cached result is ignored, so only the network reply reaches setDepartmentData.
     */
    private void getDepartments(final CompanyDepartment companyDepartment) {
        mCurrentCompanyDepartment = companyDepartment;
        mStateHolder.memberPageHelper.initPage();
        mParentDepartmentId = companyDepartment.getCompany_department_id();
        final List<CompanyDepartment> currentCompanyDepartments = new ArrayList<>();
        for (int i = 0; i < mAllCompanyDepartments.size(); i++) {
            if (mAllCompanyDepartments.get(i).getParent_id() == mParentDepartmentId) {

                currentCompanyDepartments.add(mAllCompanyDepartments.get(i));
            }
        }
        CompanyMember.PushCompanyDepartmentMember pushCompanyDepartmentMember = new CompanyMember.PushCompanyDepartmentMember();
        pushCompanyDepartmentMember.setLimit(PAGE_SIZE);
        pushCompanyDepartmentMember.setOffset(0);
        pushCompanyDepartmentMember.setCompany_department_id(mParentDepartmentId);
        // Expand false asks only for members of this department, matching the load-more request in
        // onLoadmore.
        pushCompanyDepartmentMember.setCompany_department_expand(false);
        Bratelin.companyHelper.getCompanyMemberList(mCompanyId, pushCompanyDepartmentMember, new DataLoaderCallback<CompanyMembers>() {
            @Override
            public void onLoadCacheFinished(CompanyMembers object) {


            }

            @Override
            public void onLoadDataFinished(CompanyMembers object) {
                setDepartmentData(currentCompanyDepartments, object);
            }
        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException e) {
                if (e != null) {
                    setErrorView(e.getMessage());
                }
            }
        });
    }

    /**
     * Shows the empty view only when both the department list and the member page are null.
     * Otherwise it resets member state, takes the first department with parent_id 0 as root, adds
     * it as the first tab, and fills the list with the root's children and first member page.
     */
    private void setHomeData(List<Object> object) {
        if (object.get(0) == null && object.get(1) == null) {
            setEmptyView(getString(R.string.no_department_member), "&#x" + getString(R.string.icon_space_contact));
        } else {
            setRefreshing(false);
            getSwipeRefreshLayout().setVisibility(View.VISIBLE);
            setHidenEmptyView();

            final List<CompanyDepartment> currentCompanyDepartments;
            currentCompanyDepartments = new ArrayList<>();


            mCompanyMemberLists.clear();
            mStateHolder.memberPageHelper.initPage();

            final List<CompanyDepartment> companyDepartmentList = (List<CompanyDepartment>) object.get(0);


            mAllCompanyDepartments.clear();

            mAllCompanyDepartments.addAll(companyDepartmentList);

            for (int i = 0; i < companyDepartmentList.size(); i++) {
                CompanyDepartment companyDepartment = companyDepartmentList.get(i);
                // The loop stops at the first root found, so only one department becomes the first
                // tab.
                if (companyDepartment.getParent_id() == 0) {
                    addTabItem(true, companyDepartment);
                    mCurrentCompanyDepartment = companyDepartment;
                    break;
                }
            }

            for (int i = 0; i < companyDepartmentList.size(); i++) {
                CompanyDepartment companyDepartment = companyDepartmentList.get(i);
                if (companyDepartment.getParent_id() == mCurrentCompanyDepartment.getCompany_department_id()) {

                    currentCompanyDepartments.add(companyDepartment);
                }
            }
            mCompanyMemberLists.add(((CompanyMembers) object.get(1)).getMembers());
            // Load-more is enabled only when the total exceeds one page: a total of 20 disables
            // it, while 21 enables it for an offset-20 request.
            if (((CompanyMembers) object.get(1)).getTotal() > PAGE_SIZE) {
                mStateHolder.memberPageHelper.setNextPage(true);
                mRecylerView.reenableLoadmore();
                mAdapter.enableLoadMore();
            } else {
                mRecylerView.disableLoadmore();
            }
            mStateHolder.memberPageHelper.setItemTotal(((CompanyMembers) object.get(1)).getTotal());
            mStateHolder.memberPageHelper.getResult().addAll(((CompanyMembers) object.get(1)).getMembers());
            HBDebug.v("dana", "mAdapter != null");
            mAdapter.setData(currentCompanyDepartments, ((CompanyMembers) object.get(1)).getMembers());
        }
    }

    /**
     * Builds CompanyContact rows with department rows first, then member rows whose index
     * continues after them. With 3 departments and 2 members the indexes are 0, 1, 2, then 3, 4.
     * It applies the same total-over-PAGE_SIZE load-more rule as setHomeData.
     */
    private void setAdapterData(List<CompanyDepartment> companyDepartments, List<CompanyMember> companyMembers) {
        final List<CompanyContact> companyContacts = new ArrayList<>();
        int departmentSize = 0;


        if (!companyDepartments.isEmpty()) {
            departmentSize = companyDepartments.size();
            for (int i = 0; i < companyDepartments.size(); i++) {
                CompanyDepartment companyDepartment = companyDepartments.get(i);
                CompanyContact companyContact = new CompanyContact();
                companyContact.setIndex(i);
                companyContact.setCompanyDepartment(companyDepartment);
                companyContact.setType(CompanyContact.DepartmentViewType.Department);
                companyContacts.add(companyContact);
            }
        }

        if (!companyMembers.isEmpty()) {
            for (int i = 0; i < companyMembers.size(); i++) {
                CompanyMember companyMember = companyMembers.get(i);
                CompanyContact companyContact = new CompanyContact();
                companyContact.setIndex(i + departmentSize);
                companyContact.setCompanyMember(companyMember);
                companyContact.setType(CompanyContact.DepartmentViewType.Member);
                companyContacts.add(companyContact);
            }

        }


        HBDebug.v("dana", "tableList:" + mRecylerView.getAdapter().getItemCount());
        if (mStateHolder.memberPageHelper.getItemTotal() > PAGE_SIZE) {
            mStateHolder.memberPageHelper.setNextPage(true);
            mRecylerView.reenableLoadmore();
            mAdapter.enableLoadMore();
        } else {
            mRecylerView.disableLoadmore();
        }
        setHidenEmptyView();

    }

    /**
     * Records the first member page and its total. Load-more is enabled when fewer members arrived
     * than the total, e.g. 20 of 45. The adapter then shows departments and members when the total
     * is non-zero, departments alone when there are some, and otherwise the empty view.
     */
    public void setDepartmentData(final List<CompanyDepartment> companyDepartments, final CompanyMembers companyMembers) {
        setHidenEmptyView();
        mStateHolder.memberPageHelper.getResult().addAll(companyMembers.getMembers());
        mStateHolder.memberPageHelper.setItemTotal(companyMembers.getTotal());

        if (companyMembers.getMembers().size() < companyMembers.getTotal()) {
            mRecylerView.reenableLoadmore();
        } else {
            mRecylerView.disableLoadmore();
        }

        mCompanyMemberLists.add(companyMembers.getMembers());


        if (companyMembers != null && companyMembers.getTotal() != 0) {

            mAdapter.setData(companyDepartments, companyMembers.getMembers());
        } else if (companyDepartments != null && !companyDepartments.isEmpty()) {

            mAdapter.setData(companyDepartments, null);
        } else {
            mAdapter.setData(null, null);
            setEmptyView(getString(R.string.no_department_member), "&#x" + getString(R.string.icon_space_contact));
        }


    }

    /**
     * In search mode, fetches the next search page. Otherwise it fetches the next page of the
     * current department, using the count already loaded as the offset.
     */
    @Override
    protected void onLoadmore() {
        if (inSearchMode) {
            findCompanyMember(false);
        } else {
            int offset = mStateHolder.memberPageHelper.getResult().size();

            CompanyMember.PushCompanyDepartmentMember pushCompanyDepartmentMember = new CompanyMember.PushCompanyDepartmentMember();
            pushCompanyDepartmentMember.setLimit(PAGE_SIZE);
            pushCompanyDepartmentMember.setOffset(offset);
            pushCompanyDepartmentMember.setCompany_department_id(mCurrentCompanyDepartment.getCompany_department_id());
            pushCompanyDepartmentMember.setCompany_department_expand(false);
            Bratelin.companyHelper.getCompanyMemberList(mCompanyId, pushCompanyDepartmentMember, new DataLoaderCallback<CompanyMembers>() {
                @Override
                public void onLoadCacheFinished(CompanyMembers object) {


                }

                @Override
                public void onLoadDataFinished(CompanyMembers object) {
                    addMembers(object);
                }
            }, new ErrorListener() {

                @Override
                public void onErrorOccured(HBException e) {
                    if (e != null) {
                        setErrorView(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Appends the page, then stops load-more once the loaded count equals the total, e.g. 20 + 20
     * + 5 = 45 of 45.
     */
    private void addMembers(CompanyMembers object) {
        mStateHolder.memberPageHelper.getResult().addAll(object.getMembers());
        mAdapter.addMembers(object.getMembers());
        if (mStateHolder.memberPageHelper.getResult().size() == mStateHolder.memberPageHelper.getItemTotal()) {

            mRecylerView.disableLoadmore();
        } else {
            mRecylerView.reenableLoadmore();
        }

    }

    /**
     * Skipped when no Company was passed. An empty administrator list leaves mIsAdmin false and
     * the bottom bar unchanged; a non-admin result hides the bottom bar.
     */
    private void getAdministrator() {
        if (mCompany != null) {
            Bratelin.companyHelper.getAdminstrators(mCompanyId, new NetDataLoaderCallback<List<CompanyAdministrator>>() {
                @Override
                public void onLoadDataFinished(List<CompanyAdministrator> object) {
                    if (!HBUtils.isEmpty(object)) {
                        mIsAdmin = isAdmin(object);
                        // The adapter receives the admin flag so it can offer admin-only row
                        // actions.
                        if (mAdapter != null)
                            mAdapter.setAdmin(mIsAdmin);
                        if (!mIsAdmin) {
                            mBottomView.setVisibility(View.GONE);
                        }

                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorOccured(HBException e) {
                    if (e != null) {
                        setErrorView(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Matches the signed-in user's id against each administrator's member user_id; with no current
     * user the result is false.
     */
    private boolean isAdmin(List<CompanyAdministrator> object) {
        boolean isAdmin = false;
        User user = ContactsManager2.getInstance().getUser();
        if (user != null) {
            for (CompanyAdministrator companyAdministrator : object) {
                if (companyAdministrator.getMember().getUser_id() == user.getUserId()) {
                    isAdmin = true;
                    break;
                }
            }

        }
        return isAdmin;
    }

    @Override
    public void removeDepartment(int mPosition, CompanyDepartment mCompanyDepartment) {
        showDeleteDepartmentDialog(mPosition, mCompanyDepartment);
    }

    @Override
    public void removeMember(int mPosition, CompanyMember mCompanyMember) {
        showDeleteMemberDialog(mPosition, mCompanyMember);
    }

    @Override
    public void editDepartment(int mPosition, CompanyDepartment mCompanyDepartment) {
        showEditDialog(mCompanyDepartment);
    }

    @Override
    public void editMember(int mPosition, CompanyMember mCompanyMember) {
        EditCompanyMemberInfoActivity.start(this, mCompanyId, mCompanyMember);
    }

    /**
     * The hint shows the current name, and empty input is rejected with a toast. The parent id is
     * sent unchanged, so only the name changes. On success the in-memory department is renamed,
     * the list is redrawn, and the row is written to the local database asynchronously.
     */
    public void showEditDialog(final CompanyDepartment companyDepartment) {

        final MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.Type.EDIT_INPUT);
        dialog.setTitle(getString(R.string.title_edit_department));
        dialog.setEditTextHint(companyDepartment.getName());
        dialog.setPositiveButton(new MaterialDialog.OnClickListener() {

            @Override
            public void onClick() {

                final String input = dialog.getInput();

                if (input.isEmpty()) {
                    ToastUtil.showToast(CompanyContactsActivity.this, getString(R.string.empty_input), Toast.LENGTH_SHORT);
                } else {
                    setRefreshing(true);
                    Bratelin.companyHelper.editCompanyDepartment(companyDepartment.getCompany_department_id(), companyDepartment.getParent_id(), input, new NetDataLoaderCallback<Void>() {

                        @Override
                        public void onLoadDataFinished(Void object) {
                            KeyBoardUtils.hideKeyBoard(CompanyContactsActivity.this);
                            setRefreshing(false);
                            companyDepartment.setName(input);
                            mAdapter.notifyDataSetChanged();
                            DBManager.getInstance().asyncInsertCompanyDepartment(companyDepartment);
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorOccured(HBException e) {
                            setRefreshing(false);
                            ToastUtil.showToast(CompanyContactsActivity.this, e.getMessage(), Toast.LENGTH_SHORT);

                        }
                    });
                }

            }

        });
        dialog.show();
    }

    private void showDeleteDepartmentDialog(final int mPosition, CompanyDepartment pCompanyDepartment) {
        // Only a department with no sub-departments and no members gets a delete dialog; any other
        // department gets a toast instead.
        if (pCompanyDepartment.getSub_department_number() == 0 && pCompanyDepartment.getMember_number() == 0) {
            final CompanyDepartment companyDepartment = pCompanyDepartment;
            final MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.Type.NORMAL);
            dialog.setMessage(getString(R.string.delete_department_alert, companyDepartment.getName()));
            dialog.setTitle(getString(R.string.delete) + companyDepartment.getName() + " ？");
            dialog.setPositiveButton(new MaterialDialog.OnClickListener() {

                @Override
                public void onClick() {


                    setRefreshing(true);
                    Bratelin.companyHelper.deleteCompanyDepartment(companyDepartment.getCompany_department_id(), new NetDataLoaderCallback<Void>() {
                        @Override
                        public void onLoadDataFinished(Void object) {
                            setRefreshing(false);
                            // The adapter row and local copies are removed only after the server
                            // confirms.
                            removeDepartmentFromAdapter(mPosition, companyDepartment);
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorOccured(HBException e) {
                            setRefreshing(false);
                            ToastUtil.showToast(CompanyContactsActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    });
                }
            });
            dialog.show();
        } else {
            ToastUtil.showToast(this, getString(R.string.cannot_delete_department1), Toast.LENGTH_LONG);
        }

    }

    /**
     * Finds the department by id in the master list, removes it there and from the database, and
     * removes the adapter row at the position the adapter reported.
     */
    private void removeDepartmentFromAdapter(int position, CompanyDepartment companyDepartment) {
        for (int i = 0; i < mAllCompanyDepartments.size(); i++) {
            if (mAllCompanyDepartments.get(i).getCompany_department_id() == companyDepartment.getCompany_department_id()) {
                mAllCompanyDepartments.remove(i);
                DBManager.getInstance().deleteCompanyDepartment(companyDepartment.getCompany_department_id());
                mAdapter.removeDepartment(position, companyDepartment);
            }
        }
    }

    /**
     * Adding to the master list lets later getDepartments calls list the new department under its
     * parent; it is also saved locally and appended to the adapter.
     */
    private void addDepartment(CompanyDepartment companyDepartment) {
        setHidenEmptyView();
        mAllCompanyDepartments.add(companyDepartment);
        DBManager.getInstance().asyncInsertCompanyDepartment(companyDepartment);
        mAdapter.addDepartment(companyDepartment);

    }

    /**
     * The confirm action depends on the member's role string. For "admin" it calls
     * deleteAdministrator and replaces the row at the same position with the member the server
     * returns. Otherwise it deletes the member and reloads the department.
     */
    private void showDeleteMemberDialog(final int mPosition, final CompanyMember mCompanyMember) {

        final MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.Type.NORMAL);
        if (mCompanyMember.getMember().getRole().equals("admin")) {

            dialog.setMessage(getString(R.string.delete_member_alert, mCompanyMember.getMember().getName()));
        } else {

            dialog.setMessage(getString(R.string.delete_admin_alert, mCompanyMember.getMember().getName()));
        }

        dialog.setTitle(getString(R.string.delete) + mCompanyMember.getMember().getName() + " ？");
        // deleteCompanyMembers takes an id array, so the single member id is wrapped in a
        // one-element array.
        final int mCompanyMemberIds[] = {mCompanyMember.getCompany_member_id()};
        dialog.setPositiveButton(new MaterialDialog.OnClickListener() {

            @Override
            public void onClick() {

                if (mCompanyMember.getMember().getRole().equals("admin")) {

                    Bratelin.companyHelper.deleteAdministrator(mCompanyId, mCompanyMember.getCompany_member_id(), new NetDataLoaderCallback<CompanyMember>() {
                        @Override
                        public void onLoadDataFinished(CompanyMember object) {

                            mAdapter.removeMember(mPosition);
                            mAdapter.addMembers(mPosition, object);
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorOccured(HBException e) {
                            setRefreshing(false);
                            ToastUtil.showToast(CompanyContactsActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    });
                } else {
                    Bratelin.companyHelper.deleteCompanyMembers(mCompanyId, mCompanyMemberIds, new NetDataLoaderCallback<Void>() {
                        @Override
                        public void onLoadDataFinished(Void object) {

                            onRefresh();
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorOccured(HBException e) {
                            setRefreshing(false);
                            ToastUtil.showToast(CompanyContactsActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    @Override
    public void clickDepartment(int mPosition, CompanyDepartment mCompanyDepartment) {
        HBDebug.v("dana", "clickDepartment:" + mCompanyDepartment.getName() + " " + JsonParser.toJson(mCompanyDepartment));
        jumpToDepartmentActivity(mCompanyDepartment);
    }

    @Override
    public void clickMember(int mPosition, CompanyMember mCompanyMember) {


        jumpToMemberActivity(mCompanyMember);


    }

    /**
     * Handles the two buttons in the admin bottom bar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_add_member:
                onAddMemberClick();
                break;

            case R.id.view_create_sub_department:
                onCreateSubDepartmentClick();
                break;
        }
    }

    private void onCreateSubDepartmentClick() {
        showCreateSubDepartmentDialog();
    }

    private void showCreateSubDepartmentDialog() {
        final MaterialDialog createSubDepartmentDialog = new MaterialDialog(this, MaterialDialog.Type.EDIT_INPUT);
        createSubDepartmentDialog.setEditTextHint(getString(R.string.hint_department_name));
        createSubDepartmentDialog.setTitle(getString(R.string.activity_title_create_sub_department));

        createSubDepartmentDialog.setNegativeButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                KeyBoardUtils.hideKeyBoard(CompanyContactsActivity.this);
            }
        });
        createSubDepartmentDialog.setPositiveButton(new MaterialDialog.OnClickListener() {

            @Override
            public void onClick() {

                KeyBoardUtils.hideKeyBoard(CompanyContactsActivity.this);
                String input = createSubDepartmentDialog.getInput();
                if (TextUtils.isEmpty(input)) {
                    show(R.string.tip_message_input_department_name_can_not_be_null);
                } else {
                    // Uses mParentDepartmentId as the parent, falling back to the current
                    // department while it is still 0. On the home screen before any department is
                    // opened or tab selected, that fallback is the root department set by
                    // setHomeData.
                    int parentDepartmentId = mParentDepartmentId;
                    if (parentDepartmentId == 0) {
                        parentDepartmentId = mCurrentCompanyDepartment.getCompany_department_id();
                    }
                    Bratelin.companyHelper.createSubDepartment(mCompanyId, input, parentDepartmentId, new NetDataLoaderCallback<CompanyDepartment>() {
                        @Override
                        public void onLoadDataFinished(CompanyDepartment object) {
                            show(R.string.tip_messaget_create_department_succeed);
                            // The new department is added locally first, then the current
                            // department is reloaded from the server.
                            addDepartment(object);
                            onRefresh();
                            KeyBoardUtils.hideKeyBoard(CompanyContactsActivity.this);
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorOccured(HBException e) {
                            show(getString(R.string.tip_messaget_create_department_failed) + ":" + e.getMessage());
                        }
                    });

                }

            }
        });
        createSubDepartmentDialog.show();
    }

    InviteDepartmentMemberBottomSheetDialog dialog;

    /**
     * Removes the invite bottom sheet that onAddMemberClick shows under this tag, so it is not
     * left attached when the activity pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Fragment frag = getSupportFragmentManager().findFragmentByTag("InviteDepartmentMemberBottomSheetDialog");
        if (frag != null) {
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
        }
    }

    private void onAddMemberClick() {
        InviteDepartmentMemberBottomSheetDialog dialog = new InviteDepartmentMemberBottomSheetDialog(this);
        dialog.setOnInviteMemberWaySelectedListener(getInviteMemberWaySelectedListener());
        dialog.show(getSupportFragmentManager(), "InviteDepartmentMemberBottomSheetDialog");
    }

    /**
     * Each invitation route targets the current department. Space contacts opens a picker that
     * reloads on success. Phone contacts starts a screen for REQ_CODE_ADD_MEMBER, handled in
     * onActivityResult. Manual entry opens its own activity.
     */
    private InviteDepartmentMemberBottomSheetDialog.OnInviteMemberWaySelectedListener getInviteMemberWaySelectedListener() {

        return new InviteDepartmentMemberBottomSheetDialog.OnInviteMemberWaySelectedListener() {
            @Override
            public void onInviteMemberWaySelected(InviteDepartmentMemberBottomSheetDialog.Invitation invitation) {

                switch (invitation) {
                    case SPACE_CONTACTS:

                        ChoseSpaceBottomSheetDialogFragment dialog = new ChoseSpaceBottomSheetDialogFragment(CompanyContactsActivity.this);
                        dialog.setOnInviteMemberResultListener(getInviteMemberResultListener());
                        dialog.setCompanyId(mCompanyId);
                        dialog.setDepartmentId(mCurrentCompanyDepartment.getCompany_department_id());

                        dialog.show();
                        break;
                    case PHONE_CONTACTS:
                        Intent intent = new Intent(CompanyContactsActivity.this, ContactFriendsListActivity2.class);
                        intent.putExtra("EXTRA_KEY_COMPANY_ID",mCompanyId);
                        intent.putExtra("EXTRA_KEY_DEPARTMENT_ID",mCurrentCompanyDepartment.getCompany_department_id());
                        startActivityForResult(intent, REQ_CODE_ADD_MEMBER);

                        break;
                    case ADD_MANUALLY:
                        AddDepartmentMemberManuallyActivity.start(CompanyContactsActivity.this, mCompanyId, mCurrentCompanyDepartment);
                        break;
                }
            }
        };
    }



    private ChoseSpaceBottomSheetDialogFragment.OnInviteMemberResultListener getInviteMemberResultListener() {
        return new ChoseSpaceBottomSheetDialogFragment.OnInviteMemberResultListener() {
            @Override
            public void OnInviteMemberSucceed() {
                onRefresh();
            }
        };
    }


    /**
     * The Company goes into the extra that parseIntent reads back on create.
     */
    public static void start(Context context, Company mCompany) {
        Intent starter = new Intent(context, CompanyContactsActivity.class);
        starter.putExtra("EXTRA_KEY_COMPANY", mCompany);
        context.startActivity(starter);
    }

    /**
     * Reloads only the current department, not the home data; before any department is current it
     * does nothing beyond the base refresh.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        if (mAdapter != null) {
            setRefreshing(false);
            if (mCurrentCompanyDepartment != null)
                getDepartments(mCurrentCompanyDepartment);
        }
    }
}
