/*
 * Dialog-styled activity that lets the user pick one of a space's tables, or a blank one, installs
 * it into an application and returns its id. onCreate reads the space id, application id and
 * current table id from the intent, then loads the space's tables from cache. That callback
 * prepends a synthetic blank row with id -1 and chains into getApps, which marks rows already
 * installed and only then attaches the adapter. Ok either creates a blank table first and installs
 * it from the creation callback, or installs the chosen table directly. A successful install
 * finishes with RESULT_OK and the table id under INTENT_KEY_APP_ID.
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
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.ChoseSpaceAdapter;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.config.AppIconConfig;
import com.bratelin.creater.table.TableFieldFactory;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceTable;
import com.bratelin.model2.Table;
import com.bratelin.model3.App;
import com.bratelin.model3.InstallApp;
import com.bratelin.model3.SingleApp;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.ToastUtil;
import com.bratelin.view.DialogShow;
import com.jalsalio.sdk.domain.field.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择表格dialog
 */
public class ChoseTableDialogActivity extends Activity implements View.OnClickListener{

	private static final String TAG = ChoseTableDialogActivity.class.getSimpleName();

	/**
	 * Defaults to -1, the same id as the blank row, so tapping ok without checking any row creates
	 * a blank table.
	 */
	private int appId = -1;
	public static final String INTENT_KEY_APP_ID = "intentAppId";
	public static final String INTENT_KEY_APPLICATION_ID = "intentApplicationId";

	private int mSpaceId;

	private String mApplicationId;
	/**
	 * Table id passed to the adapter through setCurrentTableId; it is 0 when PARAM_KEY_TABLE_ID is
	 * absent.
	 */
	private int mCurrentTableid;
	
	private ListView spaceListView;

	private ChoseSpaceAdapter spaceAdapter;

	private TextView close, ok, emptyContent;

	private RelativeLayout ll_chose_space;

	public static final String KEY_CHOSEN_SPACE_ID = "KEY_CHOSEN_SPACE_ID";

	/**
	 * Rows shown in the list. The same list receives the blank row and the installed flags before
	 * it reaches the adapter.
	 */
	private List<SpaceTable> appList;

	/**
	 * One static icon shared by every blank table this class creates; it is configured once in the
	 * static block below.
	 */
	static Table.Icon icon = new Table.Icon();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_app_dialog);
		// Each missing int extra falls back to 0, and a missing application id stays null.
		mSpaceId = getIntent().getIntExtra("intentSpaceId", 0);
		mApplicationId = getIntent().getStringExtra("intentApplicationId");
		mCurrentTableid = getIntent().getIntExtra("PARAM_KEY_TABLE_ID", 0);
		initDialogLayoutParams();
		initView();
		initAdapter();
		prepareAppsData();
		HBDebug.v("robin","spaceId:"+mSpaceId+" applicationId:"+mApplicationId);
	}
	
	private void initDialogLayoutParams() {
		ll_chose_space = (RelativeLayout) findViewById(R.id.ll_chose_space);
		int screenWidth = HBUtils.getScreenWidth(this);
		int screenHeight = HBUtils.getScreenHeight(this);
		ViewGroup.LayoutParams lp = ll_chose_space.getLayoutParams();
		lp.width = (int) (screenWidth * 0.8);
		lp.height = (int) (screenHeight * 0.75);
		ll_chose_space.setLayoutParams(lp);
		
	}

	private void prepareAppsData() {
		Bratelin.spaceAppHelper.asyncQuerySpaceAppBySpaceId(mSpaceId, new CacheDataLoaderCallback<List<SpaceTable>>() {

			@Override
			public void onLoadCacheFinished(List<SpaceTable> object) {
				HBDebug.v("robin","spaceId:"+mSpaceId+" applicationId:"+object.size());
				// appList keeps the helper's list object itself, so the blank row is inserted into
				// it directly, and add(0, ...) needs that list to be mutable.
				appList = object;
				SpaceTable table = new SpaceTable();
				// An id of -1 matches appId's default, so selecting this row makes onClick call
				// createEmpty.
				table.setTableId(-1); //新建空表格手动加进来
				table.setSpaceId(-1);
				table.setName("空白表格");
				appList.add(0,table);
				// getApps is chained here so that appList is already set when its callback loops
				// over it.
				getApps();
			}
		});
	}

	private void initAdapter() {
		// The adapter is not attached yet; getApps attaches it only after the installed flags are
		// set.
		spaceAdapter = new ChoseSpaceAdapter(this);
    }

	private void initView() {
		close = (TextView) findViewById(R.id.iv_close);
		ok = (TextView) findViewById(R.id.iv_ok);
		spaceListView = (ListView) findViewById(R.id.lv_apps);
		emptyContent = (TextView) findViewById(R.id.tv_empty_content);
		close.setOnClickListener(this);
		ok.setOnClickListener(this);
	}



	private ChoseSpaceAdapter.OnSpaceCheckListener onSpaceCheckListener = new ChoseSpaceAdapter.OnSpaceCheckListener() {

		@Override
		public void onSpaceSelected(View v, ChoseSpaceAdapter.CheckData data) {
			if (data != null) {
				appId = data.spaceId;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == close) {
			finish();
		} else if (v == ok) {
			// Blank row or no selection: the table is created first, and its creation callback
			// calls installApp.
			if(appId == -1){
				createEmpty();
			}else{
				installApp();
			}
		}
	}

	private void finishWithData() {
		Intent data = new Intent();
		data.putExtra(KEY_CHOSEN_SPACE_ID, appId);
		setResult(24, data);
		finish();
	}
	
	private void getApps(){
		HBDebug.v("robin","spaceId:"+mSpaceId+" mApplicationId:"+mApplicationId);
		// Loads the application's apps for this space so the list can show which tables are
		// already installed.
		Bratelin.appsHelper.getApps(0, mSpaceId, mApplicationId,new DataLoaderCallback<List<App>>() {
			
			@Override
			public void onLoadDataFinished(List<App> appsList) {
				
				HBDebug.v("robin","spaceId:"+mSpaceId+" appsList:"+(appsList == null ? 0 : appsList.size()));
				//注入已安装状态
				if (appsList != null && appsList.size() > 0) {
					// A row is marked installed when any app's table_id equals the row's table id.
					// For example, rows -1, 5 and 8 with one app of table_id 8 mark only row 8.
					for (int i = 0; i < appList.size(); i++) {
						int id = appList.get(i).getTableId();
						for (int j = 0; j < appsList.size(); j++) {
							if (appsList.get(j).getTable_id() == id) {
								appList.get(i).setInstalled(true);
								break;
							}
						}
					}
				}

				// The current table id is set before the adapter is attached and filled, so the
				// first render can use it.
				spaceAdapter.setCurrentTableId(mCurrentTableid);
				spaceListView.setAdapter(spaceAdapter);
				spaceAdapter.setOnSpaceCheckListener(onSpaceCheckListener);
				// Ok and the list are shown even when no apps came back, since appList always
				// holds at least the blank row.
				ok.setVisibility(View.VISIBLE);
				spaceListView.setVisibility(View.VISIBLE);
				emptyContent.setVisibility(View.GONE);
				spaceAdapter.setData(appList);
			}

			@Override
			public void onLoadCacheFinished(List<App> object) {

			}
		}
		, new ErrorListener() {
			
			@Override
			public void onErrorOccured(HBException error) {
				// A load failure only shows a toast, and the adapter is never attached to the
				// list.
				ToastUtil.showToast(getBaseContext(), error.getMessage(), Toast.LENGTH_SHORT);
			}
		});
}

	/*创建空白表格*/
	static {
		// Every blank table gets the first icon with its "&#xe" prefix removed and the first
		// color, shared through one static instance.
		icon.setId(AppIconConfig.APP_ICON[0].replace("&#xe", ""));
		icon.setColor(AppIconConfig.APP_COLOR_MAPS.get(AppIconConfig.APP_COLORS[0]));
	}

	private void createEmpty() {

		// The uncancelable progress dialog is closed by both the success and the error callback of
		// createTable.
		DialogShow.ShowUncancleableRoundProcessDialog(this, "正在提交...");

		List<Field> filedList = new ArrayList<Field>();
		filedList.addAll(TableFieldFactory.generateEmptyField());

		Table.Builder appBuilder = new Table.Builder();
		// The same generated field list supplies the object ids for field layout, list layout and
		// new-field alias, which keeps all three in step with the fields.
		appBuilder.setName("空白表格").setIcon(icon).setItemName("").setDisplayInBanner(true).setAllow_upload_file(true)
				.setAllow_comment(true).setFields(filedList).setItemTitle(Table.ItemTitle.buildSimpleOne()).
                setFieldLayout(TableFieldFactory.generateFieldObjectIds(filedList))
				.setList_layout(TableFieldFactory.generateFieldObjectIds(filedList))
				.setNew_field_alias(TableFieldFactory.generateFieldObjectIds(filedList)).setRights(Table.Right.getAllRights()).setSpaceId(mSpaceId).setSpace(new Space(mSpaceId));
		Table app = appBuilder.build();

		Bratelin.tableHelper.createTable(app, onCreateAppLoadCallBack, onCreateAppErrorListener);
	}

	/**
	 * 接口返回监听回调
	 */
	private ErrorListener onCreateAppErrorListener = new ErrorListener() {

		@Override
		public void onErrorOccured(HBException e) {
			// On failure the activity stays open, and appId is still -1, so tapping ok again
			// retries the creation.
			DialogShow.closeDialog();
			ToastUtil.showToast(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT);
		}
	};

	private DataLoaderCallback<Table> onCreateAppLoadCallBack = new DataLoaderCallback<Table>() {
		@Override
		public void onLoadCacheFinished(Table table) {

		}

		@Override
		public void onLoadDataFinished(final Table table) {
			DialogShow.closeDialog();
			// appId takes the new table's id so that installApp installs it and the result carries
			// it.
			appId = table.getTableId();
			installApp();


		}
	};

	/**
	 * 安装应用
	 */
	private void installApp() {
		InstallApp installApp = new InstallApp();
		installApp.setSpaceId(mSpaceId);
		installApp.setTableId(appId);
		// mApplicationId must be a decimal number string; Long.parseLong throws otherwise,
		// including when the extra was absent.
		Bratelin.storeHelper.installApp(Long.parseLong(mApplicationId), installApp, new DataLoaderCallback<SingleApp>() {

			@Override
			public void onLoadDataFinished(SingleApp singleApp) {
				// 安装应用成功
				Intent intent = new Intent();
				intent.putExtra(INTENT_KEY_APP_ID, appId);
				// Replaces the activity's own intent as well as setting the result, so both carry
				// the installed id.
				setIntent(intent);
				setResult(RESULT_OK, intent);
				finish();

			}

			@Override
			public void onLoadCacheFinished(SingleApp object) {

			}
		}, new ErrorListener() {

			@Override
			public void onErrorOccured(HBException error) {
				// After a blank table was created, appId already holds its id, so tapping ok again
				// retries only the install and creates no second table.
				ToastUtil.showToast(getBaseContext(), error.getMessage(), Toast.LENGTH_SHORT);
			}
		});
	}
}
