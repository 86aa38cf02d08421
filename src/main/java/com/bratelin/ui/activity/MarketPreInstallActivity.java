/*
 * Shows a grid of recommended market categories and installs the ones the user selects into the
 * user's first joined space. On creation the views and adapter are built, then the category list
 * is requested from Bratelin.marketkHelper and placed into the grid adapter. Tapping the install
 * button puts it in the INSTALLING state, fetches the joined spaces, keeps the first one in
 * spaceData, and sends the package ids of the selected items to installPackages. Success marks the
 * button INSTALLED and opens MainActivity. Failures return the button to NOT_INSTALL. The skip
 * text opens MainActivity directly.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.MarketMultiSelectGridViewAdapter;
import com.bratelin.base.App;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.enums.InstallState;
import com.bratelin.model2.MarketRecommendCategory;
import com.bratelin.model2.Space;
import com.bratelin.service.BratelinIntentService;
import com.bratelin.tools.HBUtils;

import java.util.List;

public class MarketPreInstallActivity extends BaseActivity implements View.OnClickListener {

	private TextView mArrowTextView;
	private TextView mInstallMarketTextView;
	private GridView mMarketGridView;
	private TextView mNextStepTextView;
	private ProgressBar mInstallProgressBar;
	private RelativeLayout installRelativeLayout;

	private MarketMultiSelectGridViewAdapter mAdapter;

	/**
	 * First space from the joined-space request; it is written by requestSpaceListener and read by
	 * installMarketPackages to get the space id.
	 */
	private Space spaceData;

	/**
	 * 加载数据成功后,更新view
	 */
	private DataLoaderCallback<List<MarketRecommendCategory>> mDataLoaderCallback = new DataLoaderCallback<List<MarketRecommendCategory>>() {

		@Override
		public void onLoadDataFinished(List<MarketRecommendCategory> object) {
			// A null or empty result leaves the grid unchanged; only a non-empty list replaces the
			// adapter data.
			if (!HBUtils.isEmpty(object))
				putResultsInAdapter(object);
		}

		// Cached category lists are ignored, so the grid is filled only by the fresh load.
		@Override
		public void onLoadCacheFinished(List<MarketRecommendCategory> object) {

		}
	};

	private ErrorListener mErrorListener = new ErrorListener() {

		@Override
		public void onErrorOccured(HBException e) {
			// A null exception shows nothing; otherwise its message is shown to the user.
			if (e != null)
				show(e.getMessage());
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.activity_market_preinstall;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because it creates mAdapter, which the data callback writes
		// into; requesting data earlier could deliver results to a null adapter.
		initView();
		requestData();
	}

	private void putResultsInAdapter(List<MarketRecommendCategory> list) {
		mAdapter.setData(list);
	}

	/**
	 * 开启模块推荐页面数据请求
	 */
	private void requestData() {
		Bratelin.marketkHelper.getCategoryGroup(mDataLoaderCallback, mErrorListener);
	}

	private void initView() {
		installRelativeLayout = (RelativeLayout) bindView(R.id.fl_install_button);
		mInstallProgressBar = (ProgressBar) findViewById(R.id.installProgressbar);
		mInstallMarketTextView = (TextView) findViewById(R.id.install_selected_market);
		mNextStepTextView = (TextView) findViewById(R.id.tv_pass);
		mArrowTextView = (TextView) findViewById(R.id.tv_arrow_right);
		mArrowTextView.setTypeface(App.getInstance().getCommnonTypeface());
		mArrowTextView.setText(Html.fromHtml("&#xe618"));
		mNextStepTextView.setOnClickListener(this);
		installRelativeLayout.setOnClickListener(this);
		initGridView();
	}

	private void initGridView() {
		mMarketGridView = (GridView) findViewById(R.id.marketGridView);
		mAdapter = new MarketMultiSelectGridViewAdapter(this);
		mMarketGridView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		// The install path first asks for joined spaces; installation itself starts from
		// requestSpaceListener once a space is known.
		if (v == installRelativeLayout) {
			updateInstallButtonState(InstallState.INSTALLING);
			Bratelin.spaceHelper.getJoined(true, requestSpaceListener, requestSpaceErrorListener);
		} else if (v == mNextStepTextView) {
			jumpToActivity(MainActivity.class);
			finish();
		}
	}

	/**
	 * Maps each install state to the enabled flag, label and progress visibility of the install
	 * button.
	 */
	private void updateInstallButtonState(InstallState installState) {
		switch (installState) {
		case NOT_INSTALL:
			installRelativeLayout.setEnabled(true);
			mInstallMarketTextView.setEnabled(true);
			mInstallMarketTextView.setText(R.string.install_selected_market);
			mInstallProgressBar.setVisibility(View.GONE);
			break;
		case INSTALLING:
			// Disabling the button while installing keeps repeated taps from starting further
			// space and install requests.
			installRelativeLayout.setEnabled(false);
			mInstallMarketTextView.setEnabled(false);
			mInstallMarketTextView.setText(R.string.installing);
			mInstallProgressBar.setVisibility(View.VISIBLE);
			break;
		case INSTALLED:
			mInstallMarketTextView.setText(R.string.market_installed);
			installRelativeLayout.setEnabled(false);
			mInstallMarketTextView.setEnabled(false);
			mInstallProgressBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 安装按钮状态更新监听器
	 */
	private DataLoaderCallback<Void> installPackagResultListener = new BratelinIntentService.OnDataLoadCallBack<Void>() {

		@Override
		public void onLoadCacheFinished(Void object) {

		}

		@Override
		public void onLoadDataFinished(Void object) {
			// On success the activity leaves for MainActivity and finishes, so this screen is not
			// returned to.
			updateInstallButtonState(InstallState.INSTALLED);
			show(R.string.package_install_succeed);
			Intent intent = new Intent(MarketPreInstallActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}

		@Override
		public void onErrorOccured(HBException e) {
			// On failure the button is re-enabled so the user can try again.
			updateInstallButtonState(InstallState.NOT_INSTALL);
			show(R.string.package_install_failed);
		}

	};
	/**
	 * 请求空间时错误监听器
	 */
	private ErrorListener requestSpaceErrorListener = new ErrorListener() {

		@Override
		public void onErrorOccured(HBException e) {
			if (e != null)
				show(e.getMessage());
		}
	};
	
	/**
	 * 请求到空间数据监听器
	 */
	DataLoaderCallback<List<Space>> requestSpaceListener = new BratelinIntentService.OnDataLoadCallBack<List<Space>>() {

		@Override
		public void onLoadCacheFinished(List<Space> object) {
			// A non-empty cached list is enough to pick the first space and start installing.
			if (!HBUtils.isEmpty(object)) {
				spaceData = object.get(0);
				installMarketPackages();
			}
		}

		@Override
		public void onLoadDataFinished(List<Space> object) {
			// A fresh non-empty list also takes its first space and starts installing. An empty
			// list resets the button and reports that no space is available.
			if (!HBUtils.isEmpty(object)) {
				spaceData = object.get(0);
				installMarketPackages();
			} else {
				updateInstallButtonState(InstallState.NOT_INSTALL);
				show(R.string.no_available_space);
			}
		}

		@Override
		public void onErrorOccured(HBException e) {
			// Errors only reset the button; no message is shown here.
			updateInstallButtonState(InstallState.NOT_INSTALL);
		}
	};

	/**
	 * 安装模块
	 */
	private void installMarketPackages() {
		// Collects the selected categories' package ids in adapter order. For example, selected
		// items with ids 3 and 7 give {3, 7}.
		List<MarketRecommendCategory> data = mAdapter.getSelectedData();
		if (data != null && data.size() > 0) {
			int[] packagesIds = new int[data.size()];
			for (int i = 0; i < data.size(); i++) {
				packagesIds[i] = data.get(i).getPackage_id();
			}
			// The install request needs a space id, so it is sent only when a space has been
			// stored.
			if(spaceData != null){
				int spaceId = spaceData.getSpaceId();
				Bratelin.marketkHelper.installPackages(spaceId, packagesIds, installPackagResultListener, installPackagesErrorListener);
			}else {
				show(R.string.no_available_space);
			}
		} else {
			// With nothing selected, the button is reset and the no-space message is shown.
			updateInstallButtonState(InstallState.NOT_INSTALL);
			show(R.string.no_available_space);
		}

	}

	private ErrorListener installPackagesErrorListener = new ErrorListener() {
		
		@Override
		public void onErrorOccured(HBException e) {
			
		}
	};
}
