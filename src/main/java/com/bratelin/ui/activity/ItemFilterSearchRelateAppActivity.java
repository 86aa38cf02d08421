/*
 * Keeps two lists in the adapter, the chosen items and the search results, and changes them
 * directly on each tap before redrawing. Every search passes the ids already chosen as excluded
 * ids. An empty query runs once at start. On submit, the field's values are replaced by the chosen
 * list, in order.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bratelin.R;
import com.bratelin.adapter.ItemFilterSearchRelateAppAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.RestListener;
import com.bratelin.model.appvalue.value.AppValueRelationshipValue;
import com.bratelin.model2.post.SearchField;
import com.jalsalio.sdk.domain.field.RelationshipField;
import com.jalsalio.sdk.domain.field.configuration.RelationshipConfiguration;
import com.jalsalio.sdk.domain.field.value.RelationshipValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑条目时选择关联条目: the items already related ("intentKeyRelateApp") above the items of the
 * related table that match the search. A tap moves an item between the two groups (a "single"
 * relation keeps one); submit returns the field with the related items under
 * ItemEditActivity.PARAM_FIELD_UPDATE.
 */
public class ItemFilterSearchRelateAppActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * The edited field; its values are rewritten only on submit.
	 */
	private RelationshipField mField;
	/**
	 * True when the relation configuration's type is "single", which caps the chosen list at one
	 * item.
	 */
	private boolean mIsSingle;
	private ItemFilterSearchRelateAppAdapter mAdapter;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_view_filter_search_relate_app;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolBarWithTitle(R.string.search_relate_title);
		mField = (RelationshipField) getIntent().getSerializableExtra("intentKeyRelateApp");
		mIsSingle = "single".equals(((RelationshipConfiguration) mField.getConfiguration()).getType());
		mAdapter = new ItemFilterSearchRelateAppAdapter(this);
		// A copy of the field's pushable values, so taps change the adapter's list and leave the
		// field alone until submit.
		mAdapter.setRelateValues(new ArrayList<>(mField.getPushables()));
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		SearchView searchView = (SearchView) findViewById(R.id.search_view);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				search(query);
				// Returning false keeps the SearchView's default submit handling; typing alone
				// never searches.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		search("");
	}

	/** Candidates for the text, leaving out the items already related. */
	private void search(String text) {
		List<Integer> relatedIds = new ArrayList<>();
		for (RelationshipValue value : mAdapter.getmRelateList()) {
			relatedIds.add(Integer.valueOf(value.getItemId()));
		}
		SearchField searchField = new SearchField();
		searchField.setText(text);
		searchField.setNotItemIds(relatedIds);
		showLoadingView();
		Bratelin.itemHelper.searchField(String.valueOf(mField.getFieldId()), searchField, new RestListener<List<AppValueRelationshipValue>>() {
			@Override
			public void onSuccess(List<AppValueRelationshipValue> result) {
				// Each result becomes a RelationshipValue holding its item id as a string and its
				// title, the same shape as the chosen values.
				List<RelationshipValue> values = new ArrayList<>(result.size());
				for (AppValueRelationshipValue value : result) {
					values.add(new RelationshipValue(new RelationshipValue.Data(String.valueOf(value.getItemId()), value.getTitle())));
				}
				// Results replace the previous search instead of being added to it.
				mAdapter.clearSearchValues();
				mAdapter.setSearchValues(values);
				mAdapter.notifyDataSetChanged();
				if (values.isEmpty()) {
					setEmptyView(getString(R.string.search_no), "&#xe61b");
				} else {
					setHidenEmptyView();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
				setErrorView(e.getMessage());
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RelationshipValue value = mAdapter.getItem(position);
		if (value == null) {
			return;
		}
		List<RelationshipValue> related = mAdapter.getmRelateList();
		// Tapping a chosen item removes it and puts it at the top of the results; remove matches
		// by equals, and its result decides which group the value was in.
		if (related.remove(value)) {
			mAdapter.getmSearchValues().add(0, value);
		} else {
			// For a single relation, the previous choice goes back to the top of the results
			// first: choosing B while A is chosen leaves chosen [B] and results [A, ...].
			if (mIsSingle && !related.isEmpty()) {
				mAdapter.getmSearchValues().add(0, related.remove(0));
			}
			// Taken out of the results before being added to the chosen list, so it shows in only
			// one group.
			mAdapter.getmSearchValues().remove(value);
			mAdapter.addRelateValue(value);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_view_filter_relate_app, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_submit) {
			// Clearing first makes the submitted values exactly the chosen list; an empty list
			// clears the relation.
			mField.clearValues();
			for (RelationshipValue value : mAdapter.getmRelateList()) {
				mField.addValue(value);
			}
			setResult(RESULT_OK, new Intent().putExtra(ItemEditActivity.PARAM_FIELD_UPDATE, mField));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
