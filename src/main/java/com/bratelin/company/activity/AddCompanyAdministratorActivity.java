/*
 * Shows a company's members in two sections, administrators and everyone else, and lets the user
 * promote or demote a member. The member list is fetched over the network and split by whether a
 * member's rights contain "delete". Each successful promotion or demotion reloads the whole list.
 * Search runs on APIQueue over the non-administrators from the last load, and the matches are
 * posted back to the UI thread.
 */
package com.bratelin.company.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bratelin.R;
import com.bratelin.adapter.ManageAdministratorAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.company.config.Constants;
import com.bratelin.model2.Company;
import com.bratelin.model2.CompanyMember;
import com.bratelin.model2.CompanyMemberEntity;
import com.bratelin.model2.CompanyMemberSection;
import com.bratelin.network.APIQueue;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.CompatSRLScrollListener;
import com.bratelin.view.EmptyView;
import com.bratelin.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class AddCompanyAdministratorActivity extends BaseActivity implements View.OnClickListener, Constants {

	/**
	 * Request code used by start when this screen is opened for a result.
	 */
	static public final int REQ_CODE_MANAGE_COMAPNY_ADMINISTRATOR = 100;
	private SwipeRefreshLayout mSwipelayout;
	private PinnedSectionListView mListView;
	private EmptyView mEmptyView;
	private ManageAdministratorAdapter mAdapter;

	private Company company;
	/**
	 * Filled from the intent and used by the promote and demote calls. The list request reads
	 * company directly instead.
	 */
	private int mCompanyId = 0;

	/**
	 * Holds only the non-administrators from the last load, without the header row, and is the
	 * only source that search reads. It stays null until the first load finishes.
	 */
	private List<CompanyMemberSection> resultMemberList; 
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_company_administrator_setting;
	}

	
	@Override
	public void onRefresh() {
		requestCompanyMemberList();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolBarWithTitle(R.string.activity_title_manage_company_adminstrator);
		// The order matters. parseIntent must run first because the request reads company; the
		// swipe layout must exist before the list's scroll listener wraps it; and mEmptyView must
		// be set before requestCompanyMemberList calls hideEmptyView.
		parseIntent(getIntent());
		initSwipeRefreshLayout();
		initListView();
		mEmptyView = (EmptyView) findViewById(R.id.empty_view);
		
		requestCompanyMemberList();
	}

	private void initSwipeRefreshLayout() {
		mSwipelayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		mSwipelayout.setColorSchemeResources(R.color.swipe_progress_color, R.color.swipe_progress_color, R.color.swipe_progress_color, R.color.swipe_progress_color);
		mSwipelayout.setOnRefreshListener(this);
	}

	private void parseIntent(Intent intent) {
		if (intent != null) {
			// Only a null intent is guarded. The extra itself is expected to be present, and start
			// always puts it.
			company = (Company) intent.getSerializableExtra("EXTRA_KEY_COMPANY");
			mCompanyId = company.getCompany_id();
		}
	}

	private void requestCompanyMemberList() {
		mEmptyView.hideEmptyView();
		Bratelin.companyHelper.getCompanyMemberList(company.getCompany_id(), 1000, 0, 
				new NetDataLoaderCallback<CompanyMemberEntity>(){


			@Override
			public void onLoadDataFinished(CompanyMemberEntity object) {
				mSwipelayout.setRefreshing(false);
				List<CompanyMember> members = object.getMembers();
				List<CompanyMemberSection> allMemberList = new ArrayList<CompanyMemberSection>();
				
				
				List<CompanyMemberSection> administratorList =  new  ArrayList<CompanyMemberSection>();
				List<CompanyMemberSection> memberList =  new ArrayList<CompanyMemberSection>();;
				for (CompanyMember member : members) {
					
					// A member counts as an administrator when their rights list contains
					// "delete"; getRights is called without a null check.
					if (member.getRights().contains("delete")) {
						administratorList.add(new CompanyMemberSection(member));
					}else{
						memberList.add(new CompanyMemberSection(member));
					}
				}
				
				// Copied before the header is inserted, so the search source holds member rows
				// only.
				resultMemberList = new ArrayList<CompanyMemberSection>(memberList);
				//添加分组
				administratorList.add(0, new CompanyMemberSection(true, getString(R.string.company_admin_title_with_args, administratorList.size())));
				allMemberList.addAll(administratorList);
				memberList.add(0, new CompanyMemberSection(true, getString(R.string.company_member_title_with_args, memberList.size())));
				allMemberList.addAll(memberList);
				
				mAdapter.setData(allMemberList);
			}
		}, new ErrorListener() {
			
			@Override
			public void onErrorOccured(HBException e) {
				// The spinner is stopped on failure too, so a failed refresh does not leave it
				// spinning.
				mSwipelayout.setRefreshing(false);
				show(e.getMessage());
			}
		});
	}


	private void initListView() {
		mListView = (PinnedSectionListView) findViewById(R.id.list_view);
		// Ties the swipe layout to the list's scrolling.
		mListView.setOnScrollListener(CompatSRLScrollListener.newInstance(mSwipelayout));
		mAdapter = new ManageAdministratorAdapter(this);
		mAdapter.setOnMemberActionListener(getActionListener());
		mListView.setAdapter(mAdapter);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add_administrator, menu);
		MenuItem menuItem = menu.findItem(R.id.action_search);

		initSearchView(menuItem);
		return super.onCreateOptionsMenu(menu);
	}
	
	private void initSearchView(MenuItem menuItem) {
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
		searchView.setQueryHint(getString(R.string.hint_search_member));
		searchView.setOnQueryTextListener(getQueryListener());
		MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {

			// Called when SearchView is collapsing
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				LogUtil.d(TAG, "onMenuItemActionCollapse: ");
				// Collapsing the search reloads the full list from the server, while expanding it
				// empties the list until a query is typed.
				onRefresh();
				return true;
			}

			// Called when SearchView is expanding
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				LogUtil.d(TAG, "onMenuItemActionExpand: ");
				mAdapter.clearData();
				mEmptyView.hideEmptyView();
				return true;
			}
		});
	}

	private SearchView.OnQueryTextListener getQueryListener() {
		return new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Clearing the text empties the list. Any other change queues a new task, one per
				// keystroke, each with its own keyword.
				if (TextUtils.isEmpty(newText)) {
					mAdapter.clearData();
					mEmptyView.hideEmptyView();
				} else {
					APIQueue.getInstance().execute(new QueryMemberTask(newText));
				}

				return false;
			}

		};
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The context is cast to Activity, so it must be one.
	 */
	public static void start(Context context, Company company) {
		Intent starter = new Intent(context, AddCompanyAdministratorActivity.class);
		starter.putExtra("EXTRA_KEY_COMPANY", company);
		((Activity) context).startActivityForResult(starter, REQ_CODE_MANAGE_COMAPNY_ADMINISTRATOR);
	}

	@Override
	public void onClick(View v) {

	}
	
	
	public ManageAdministratorAdapter.OnMemberActionListener getActionListener(){
		return new ManageAdministratorAdapter.OnMemberActionListener() {

			@Override
			public void onMemberAction(CompanyMemberSection member, boolean isAdministrator, int position) {
				if (isAdministrator) {
					deleteAdministrator(member, position);
				}else{
					setCompanyAdministrator(member, position);
				}

			}

			@Override
			public void onMemberClick(CompanyMember member) {

			}
		};
	}
	
	
	private void setCompanyAdministrator(CompanyMemberSection member, int position){
		CompanyMember data = member.data;
		Bratelin.companyHelper.setAdministrator(mCompanyId, data.getCompany_member_id(), new NetDataLoaderCallback<CompanyMember>(){

			@Override
			public void onLoadDataFinished(CompanyMember object) {
				onRefresh();
			}
		}, new ErrorListener() {
			
			@Override
			public void onErrorOccured(HBException e) {
				show(e.getMessage());
			}
		});
	}
	
	private void deleteAdministrator(CompanyMemberSection member, int position){
		CompanyMember data = member.data;
		Bratelin.companyHelper.deleteAdministrator(mCompanyId, data.getCompany_member_id(), new NetDataLoaderCallback<CompanyMember>() {

			@Override
			public void onLoadDataFinished(CompanyMember object) {
				onRefresh();
			}
		}, new ErrorListener() {

			@Override
			public void onErrorOccured(HBException e) {
				show(e.getMessage());
			}
		});
	}
	
	
	class QueryMemberTask implements Runnable {

		/**
		 * Each task keeps its own result list, so every keystroke's matches are gathered apart
		 * from the others.
		 */
		private List<CompanyMemberSection> resultList = new ArrayList<CompanyMemberSection>();
		private String keyword;

		
		public QueryMemberTask(String keyword){
			this.keyword = keyword;
		}
		
		@Override
		public void run() {
			
			// Before the first load finishes the source is empty, so every query shows the empty
			// view.
			List<CompanyMemberSection> source = resultMemberList != null ? resultMemberList : new ArrayList<CompanyMemberSection>();
			for (CompanyMemberSection section : source) {
				CompanyMember data = section.data;
				CompanyMember.Member member = data.getMember();
				// Fields are tried in this order: email, pinyin, phone, name. The else-if chain
				// adds each member at most once. Matching is a case-sensitive substring test, so
				// "ab" matches "Xabc" but not "ABC".
				if (!TextUtils.isEmpty(member.getEmail()) 
						&& member.getEmail().contains(keyword)) {
					resultList.add(section);
				} else if (!TextUtils.isEmpty(member.getPinyin()) && member.getPinyin().contains(keyword)) {
					resultList.add(section);
				} else if (!TextUtils.isEmpty(member.getPhone()) && member.getPhone().contains(keyword)) {
					resultList.add(section);
				} else if (!TextUtils.isEmpty(member.getName()) && member.getName().contains(keyword)) {
					resultList.add(section);
				}
			}
			
			// run executes on APIQueue, so the view changes are posted to the UI thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (HBUtils.isEmpty(resultList)) {
						// No match shows the empty view with the keyword in its message, and the
						// adapter keeps whatever it showed before.
						mEmptyView.setEmptyView(getString(R.string.empty_search_result_with_args, keyword), "&#xe61b");
					} else {
						mEmptyView.hideEmptyView();
						mAdapter.setData(resultList);
					}
				}
			});
			
		}
		
	}
	
}
