package com.bratelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.ItemListAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.config.AppConstants;
import com.bratelin.model2.Item;
import com.bratelin.model2.SearchItem;
import com.bratelin.model2.Table;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.KeyBoardUtils;
import com.bratelin.view.HBToast;
import com.bratelin.view.SearchSettingBottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Searches the items of one table by a word, within the view or the one-off filter the list was
 * showing, in the table's search fields (or in those chosen here, at most three; none means all).
 * The hits are listed the way the item list shows them, with the word marked; a tap opens the item.
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final String EXTRA_KEY_TABLE = "table";
	private static final int SEARCH_LIMIT = 50;

	private Table mTable;
	private int mTableId;
	private boolean mIsView;
	private int mViewId;
	private Filter mFilter;
	private int mTypeCode;
	private List<String> mSearchFieldIds;
	private ItemListAdapter mAdapter;
	private EditText mEditText;
	private TextView mEmptyTextView;

	public static void startForFilter(Activity activity, Table table, boolean isView, Filter filter, int typeCode) {
		Intent intent = starter(activity, table, isView, typeCode);
		intent.putExtra("intentFilter", filter);
		activity.startActivity(intent);
	}

	public static void startForView(Context context, Table table, boolean isView, int viewId, int typeCode) {
		Intent intent = starter(context, table, isView, typeCode);
		intent.putExtra("intentViewIdKey", viewId);
		context.startActivity(intent);
	}

	private static Intent starter(Context context, Table table, boolean isView, int typeCode) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra(EXTRA_KEY_TABLE, table);
		intent.putExtra("appIdKey", table.getTableId());
		intent.putExtra("intentRequestTypeIsView", isView);
		intent.putExtra("intentTypeCode", typeCode);
		return intent;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_search;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The item list hands its table over in AppConstants.sTable when it does not pass it.
		mTable = (Table) intent.getSerializableExtra(EXTRA_KEY_TABLE);
		if (mTable == null) {
			mTable = AppConstants.sTable;
		}
		mTableId = intent.getIntExtra("appIdKey", 0);
		mIsView = intent.getBooleanExtra("intentRequestTypeIsView", true);
		mViewId = intent.getIntExtra("intentViewIdKey", 0);
		mFilter = (Filter) intent.getSerializableExtra("intentFilter");
		mTypeCode = intent.getIntExtra("intentTypeCode", 0);
		mSearchFieldIds = new ArrayList<String>();
		if (mTable.getSearchFieldIds() != null) {
			mSearchFieldIds.addAll(mTable.getSearchFieldIds());
		}

		mAdapter = new ItemListAdapter(this, mTypeCode);
		mAdapter.setTable(mTable);
		mAdapter.setTableLayout(mTable.getLayout());
		mAdapter.setInSearchMode(true);
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		mEmptyTextView = (TextView) findViewById(R.id.tv_search_empty);
		mEditText = (EditText) findViewById(R.id.et_input_search);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.tv_search_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_search_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchSetting();
			}
		});
	}

	private void showSearchSetting() {
		SearchSettingBottomSheetDialog dialog = new SearchSettingBottomSheetDialog(this);
		dialog.setData(mTable.getFields());
		dialog.setSelectedFieldList(new ArrayList<String>(mSearchFieldIds));
		dialog.setOnSearchFilterListener(new SearchSettingBottomSheetDialog.OnSearchFilterListener() {
			@Override
			public void onSearchSetting(List<String> selectedFieldList) {
				mSearchFieldIds = selectedFieldList;
				search();
			}
		});
		dialog.show();
	}

	private void search() {
		final String keyword = mEditText.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		KeyBoardUtils.hideKeyBoard(this);
		// The one-off filter keeps its conditions; a view brings its own on the server.
		Filter filter = mIsView || mFilter == null ? new Filter() : mFilter;
		filter.setOffset(0);
		filter.setLimit(SEARCH_LIMIT);
		Filter.Search search = new Filter.Search(new String[] { keyword });
		if (!mSearchFieldIds.isEmpty()) {
			search.setFields(mSearchFieldIds);
		}
		filter.setSearch(search);
		DataLoaderCallback<SearchItem> callback = new DataLoaderCallback<SearchItem>() {
			@Override
			public void onLoadCacheFinished(SearchItem result) {
			}

			@Override
			public void onLoadDataFinished(SearchItem result) {
				List<Item> items = result.getItems() == null ? new ArrayList<Item>() : Arrays.asList(result.getItems());
				mAdapter.setKey(keyword);
				mAdapter.setValue(items);
				mAdapter.setMoreState(false);
				mEmptyTextView.setText(getString(R.string.empty_search_result_with_args, keyword));
				mEmptyTextView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
			}
		};
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
				HBToast.showToast(e == null || TextUtils.isEmpty(e.getMessage()) ? getString(R.string.loading_error) : e.getMessage());
			}
		};
		if (mIsView) {
			Bratelin.itemHelper.getTableFilter(mTableId, mViewId, filter, callback, errorListener);
		} else {
			Bratelin.itemHelper.getTableFilter(mTableId, filter, callback, errorListener);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Item item = mAdapter.getItem(position);
		if (item != null) {
			Intent intent = new Intent(this, ItemActivity.class);
			intent.putExtra("EXTRA_APP_ID", mTableId);
			intent.putExtra("EXTRA_ITEM_VIEW_TYPE", true);
			intent.putExtra("EXTRA_ITEM_ID", item.getItemId());
			intent.putExtra("EXTRA_TABLE_TYPE_CODE", mTypeCode);
			startActivity(intent);
		}
	}
}
