package com.bratelin.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bratelin.R;

/**
 * A screen with a pull-to-refresh list. The layout needs android.R.id.list and swipe_container.
 */
public class BaseListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	protected ListView mListView;
	protected SwipeRefreshLayout mSwipLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		mSwipLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipLayout.setOnRefreshListener(this);
		mSwipLayout.setColorSchemeResources(R.color.green_2DAF5A);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRefresh() {
		mSwipLayout.setRefreshing(true);
	}

	public void refreshFinish() {
		if (mSwipLayout != null && mSwipLayout.isRefreshing()) {
			mSwipLayout.setRefreshing(false);
		}
	}

	/** Locks pull-to-refresh, e.g. while the list is not scrolled to its top. */
	public void clockRefresh() {
		mSwipLayout.setEnabled(false);
	}

	public void releaseClockReresh() {
		mSwipLayout.setEnabled(true);
	}
}
