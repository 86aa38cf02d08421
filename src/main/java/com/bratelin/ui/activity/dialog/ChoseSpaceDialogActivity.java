/*
 * Shows a dialog-styled activity that lists the spaces where the user holds "update" rights and
 * returns the id of the one picked. onCreate sizes the panel, binds the views, attaches the
 * adapter with its check listener, then starts an asynchronous query for all spaces. The cache
 * callback filters that result, fills the adapter and preselects the first space. Each adapter
 * selection overwrites the shared spaceId field. Tapping ok sends spaceId back under
 * KEY_CHOSEN_SPACE_ID, while close finishes without calling setResult.
 */
package com.bratelin.ui.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.ChoseSpaceAdapter;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceTable;
import com.bratelin.model3.App;
import com.bratelin.tools.HBUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择空间dialog
 */
public class ChoseSpaceDialogActivity extends Activity implements View.OnClickListener{

	/**
	 * Extra key under which the chosen space id, a long, is returned to the caller.
	 */
	public static final String KEY_CHOSEN_SPACE_ID = "KEY_CHOSEN_SPACE_ID";

	private static final String TAG = ChoseSpaceDialogActivity.class.getSimpleName();

	private ListView spaceListView;

	private ChoseSpaceAdapter spaceAdapter;

	private TextView close, ok, emptyContent;

	/**
	 * The space id that ok returns. It is set to the first manager space when data arrives and
	 * replaced by each row check, and stays 0 until one of those happens.
	 */
	private long spaceId;
	private RelativeLayout ll_chose_space;

	private String mApplicationId;
	private int mSpaceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_space_dialog);
		
		// initView must run before initAdapter, which uses spaceListView. prepareSpaceData comes
		// last because its callback touches both the adapter and the views.
		initDialogLayoutParams();
		initView();
		initAdapter();
		prepareSpaceData();
	}
	
	private void initDialogLayoutParams() {
		ll_chose_space = (RelativeLayout) findViewById(R.id.ll_chose_space);
		int screenWidth = HBUtils.getScreenWidth(this);
		int screenHeight = HBUtils.getScreenHeight(this);
		ViewGroup.LayoutParams lp = ll_chose_space.getLayoutParams();
		// The panel takes 80% of the screen width and 75% of its height, so a 1080x1920 screen
		// gives 864 by 1440 pixels.
		lp.width = (int) (screenWidth * 0.8);
		lp.height = (int) (screenHeight * 0.75);
		ll_chose_space.setLayoutParams(lp);
		
	}

	private void prepareSpaceData() {
		// Only onLoadCacheFinished is implemented, so the list is built from the cached result.
		Bratelin.spaceHelper.asyncQueryAllSpaces(ondataLoadFinishedListener);
	}

	private void initAdapter() {
		spaceAdapter = new ChoseSpaceAdapter(this);
		spaceListView.setAdapter(spaceAdapter);
		spaceAdapter.setOnSpaceCheckListener(onSpaceCheckListener);
	}

	private void initView() {
		close = (TextView) findViewById(R.id.iv_close);
		ok = (TextView) findViewById(R.id.iv_ok);
		spaceListView = (ListView) findViewById(R.id.lv_spaces);
		emptyContent = (TextView) findViewById(R.id.tv_empty_content);
		close.setOnClickListener(this);
		ok.setOnClickListener(this);
	}


	private CacheDataLoaderCallback<List<Space>> ondataLoadFinishedListener = new CacheDataLoaderCallback<List<Space>>() {

		@Override
		public void onLoadCacheFinished(List<Space> spaceList) {
			// With no spaces at all, the list and ok are hidden and the empty text is shown, so
			// nothing can be confirmed.
			if (HBUtils.isEmpty(spaceList)) {
				spaceListView.setVisibility(View.GONE);
				emptyContent.setVisibility(View.VISIBLE);
				ok.setVisibility(View.GONE);
			} else {
				List<Space> managerList = new ArrayList<Space>();
				for (int i = 0; i < spaceList.size(); i++) {
					if (spaceList.get(i).getRights().contains("update")) { //只挑有管理权限的空间
						managerList.add(spaceList.get(i));
					}
				}
				// Spaces exist but none grant update rights, so the same empty state is shown.
				if (HBUtils.isEmpty(managerList)) {
					spaceListView.setVisibility(View.GONE);
					emptyContent.setVisibility(View.VISIBLE);
					ok.setVisibility(View.GONE);
				} else {
					ok.setVisibility(View.VISIBLE);
					spaceListView.setVisibility(View.VISIBLE);
					emptyContent.setVisibility(View.GONE);
					// Preselecting the first manager space lets ok return a valid id even if the
					// user never taps a row.
					spaceId = managerList.get(0).getSpaceId();
					// The adapter lists SpaceTable rows and reports a row's table id as the chosen
					// id, so each row carries its space's id there.
					List<SpaceTable> rows = new ArrayList<SpaceTable>();
					for (Space space : managerList) {
						SpaceTable row = new SpaceTable();
						row.setTableId(space.getSpaceId());
						row.setName(space.getName());
						rows.add(row);
					}
					spaceAdapter.setData(rows);
				}
			}
		};
	};

	private ChoseSpaceAdapter.OnSpaceCheckListener onSpaceCheckListener = new ChoseSpaceAdapter.OnSpaceCheckListener() {

		@Override
		public void onSpaceSelected(View v, ChoseSpaceAdapter.CheckData data) {
			if (data != null) {
				// data.spaceId holds the row's table id, which was filled with the space id above.
				// A null selection leaves the previous choice in place.
				spaceId = data.spaceId;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == close) {
			finish();
		} else if (v == ok) {
			finishWithData();
		}
	}

	private void finishWithData() {
		Intent data = new Intent();
		data.putExtra(KEY_CHOSEN_SPACE_ID, spaceId);
		// The caller gets result code 24 rather than RESULT_OK, so its result handler must test
		// for 24.
		setResult(24, data);
		finish();
	}
	
	private void getApps(){
		Bratelin.appsHelper.getApps(0, (int)spaceId, mApplicationId, new DataLoaderCallback<List<App>>() {

			@Override
			public void onLoadCacheFinished(List<App> object) {
				
			}

			@Override
			public void onLoadDataFinished(List<App> object) {
			}
		}, new ErrorListener() {

			@Override
			public void onErrorOccured(HBException error) {
			}
		});
	}

}
