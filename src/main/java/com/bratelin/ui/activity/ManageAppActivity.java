/*
 * Lists the apps installed on one table and lets the user open an app's detail screen or the app
 * market, both launched for a result. onCreate reads the app list and the ids from the launching
 * intent, and takes the table from the shared static AppConstants.sTable. initListView then fills
 * the adapter, putting a wrapped table entry at index 0 when the list is not empty. When either
 * child screen reports a change, onActivityResult reloads the apps through updateAppList.
 * finishWithResult hands the possibly updated table back to the caller.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.InstalledAppListAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.config.AppConstants;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.Table;
import com.bratelin.model3.App;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.jalsalio.sdk.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * [表格应用管理页面]<br/>
 */

public class ManageAppActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra keys shared with the caller and with ManageAppDetailActivity, which reads the
     * table and space id under the same names.
     */
    public static final String EXTRA_KEY_APPS = "EXTRA_KEY_APPS";
    public static final String EXTRA_KEY_TABLE = "EXTRA_KEY_TABLE";
    public static final String EXTRA_KEY_TABLE_ID = "EXTRA_KEY_TABLE_ID";
    public static final String EXTRA_KEY_SPACE_ID = "EXTRA_KEY_SPACE_ID";
    public static final String EXTRA_KEY_DEFAULT_APP_ID = "EXTRA_KEY_DEFAULT_APP_ID";

    /**
     * Declared for callers; this class itself falls back to 0, not this value, when the default
     * app id extra is absent.
     */
    public static final int      DEFAULT_APP_NONE     = -1;
    private TextView             mInstalledAppTextView;
    private TextView             mInstallAppTextView;
    private ArrayList<App>       mAppsList;
    private Table                mTable;
    private int                  mTableId;
    private int                  mSpaceId;
    private int mDefaultAppId;
    private ListView             mListView;
    private InstalledAppListAdapter mAdapter;

    // 更多应用
    private View                 mMoreAppsView;
    /**
     * Tells market results apart in onActivityResult; any other request code is handled as a
     * detail result.
     */
    public static final int      REQ_CODE_MARKET      = 0X30;
    // 应用详情
    private static final int     REQ_CODE_MANAGE_APP_DETAIL = 0x18;
    // 是否点击过应用列表项
    private boolean isClickItem = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化Title
        initToolBarWithTitle(R.string.title_activity_table_apps, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        // A missing extra leaves the table id, space id and default app id at 0, and the app list
        // at null.
        if (getIntent() != null) {
            mAppsList = (ArrayList<App>) getIntent().getSerializableExtra(EXTRA_KEY_APPS);
            // The table comes from static shared state rather than the intent, so it must be set
            // before this screen starts.
            mTable = AppConstants.sTable;
            LogUtil.d(TAG, "OnBindData: applist = " + JsonParser.toJson(mAppsList));
            mTableId = getIntent().getIntExtra(EXTRA_KEY_TABLE_ID, 0);
            mSpaceId = getIntent().getIntExtra(EXTRA_KEY_SPACE_ID, 0);

            mDefaultAppId = getIntent().getIntExtra(EXTRA_KEY_DEFAULT_APP_ID, 0);
            LogUtil.d(TAG, "OnBindData: mDefaultAppId = " + mDefaultAppId);
        }
        // Both run after the intent is read, because initListView needs mAppsList and mTable.
        initView();
        initListView();
    }

    private void initListView() {
        mInstalledAppTextView = (TextView) findViewById(R.id.tv_installed_app);
        mInstallAppTextView = (TextView) findViewById(R.id.tv_install_app);
        mAdapter = new InstalledAppListAdapter(this);
        mListView = (ListView) findViewById(R.id.mListView);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        // An empty or missing list shows the install prompt and gives the adapter no data.
        // Otherwise, index 0 becomes the table's own entry, so adapter positions are shifted by
        // one against the loaded apps.
        if (HBUtils.isEmpty(mAppsList)) {
            mInstallAppTextView.setText(R.string.install_app_for_table);
            mInstalledAppTextView.setVisibility(View.GONE);
        } else {
            mInstalledAppTextView.setVisibility(View.VISIBLE);
            mInstallAppTextView.setText(R.string.acquire_more_apps);
            mAppsList.add(0, App.wrap(mTable, new App("表格")));
            mAdapter.setDefaultAppId(mDefaultAppId);
            mAdapter.setTableAppStatus(mTable.getTable_app_status());
            mAdapter.setData(mAppsList);
        }
    }

    private void initView() {
        mMoreAppsView = findViewById(R.id.rl_more_app);
        mMoreAppsView.setOnClickListener(this);

    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_manage_app;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_more_app:
                insertEventLog("v4_application_setting_more_click", String.valueOf(mSpaceId), String.valueOf(mTable));
                toMarketActivity();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Recorded so finishWithResult can report RESULT_OK once the user has opened any item
        // detail.
        isClickItem = true;
        insertEventLog("v4_application_setting_appinfo_view", String.valueOf(mSpaceId), String.valueOf(mTable));
        // The position indexes mAppsList directly, which was handed to the adapter in the same
        // order, so position 0 opens the table entry.
        toAppDetail(mAppsList.get(position));
    }

    @Override
    public void onBackPressed() {
        // The result is set and finish() called before the default back handling, so the caller
        // gets this result and not a plain cancel.
        finishWithResult();
        super.onBackPressed();
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra(EXTRA_KEY_TABLE, mTable);
        // Returns mTable, which refreshAppList may have updated with a new default app id and app
        // status.
        setResult(isClickItem ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    public void toAppDetail(App app) {
        Intent starter = new Intent(this, ManageAppDetailActivity.class);
        starter.putExtra("EXTRA_KEY_APP", app);
        starter.putExtra(EXTRA_KEY_TABLE, mTable);
        starter.putExtra(EXTRA_KEY_SPACE_ID, mSpaceId);
        // The full current list is passed, including the table entry at index 0 when one was
        // added.
        starter.putExtra("EXTRA_KEY_APP_LIST", mAppsList);
        startActivityForResult(starter, REQ_CODE_MANAGE_APP_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Table table = null;
        boolean isTableApp = false;
        // Without result data the current table is reused and isTableApp stays false.
        if (data != null) {
            table = (Table) data.getSerializableExtra(EXTRA_KEY_TABLE);
            isTableApp = data.getBooleanExtra("EXTRA_KEY_IS_TABLE_APP", false);
        } else {
            table = mTable;
        }
        LogUtil.d(TAG, "-------------------------onActivityResult-------------------------");
        if (requestCode == REQ_CODE_MARKET) {
            // 应用市场返回的结果码
            if (resultCode == MarketActivityNew.RESULT_CODE_INSTALL_APP_SUCCEED) {
                updateAppList(table, isTableApp);
            }
        } else {
            switch (resultCode) {
                // 应用详情返回的结果码
                case ManageAppDetailActivity.RESULT_CODE_UPDATE:
                    updateAppList(table, isTableApp);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads the table's apps by mTableId and redraws from the network result only; the cached
     * result is ignored.
     */
    private void updateAppList(final Table table, final boolean isTableApp) {
        Bratelin.appsHelper.getApps(mTableId, new DataLoaderCallback<List<App>>() {
            @Override
            public void onLoadCacheFinished(List<App> object) {
            }

            @Override
            public void onLoadDataFinished(List<App> appsList) {
                // Copies the loaded list so that inserting the table entry below does not change
                // the caller's list.
                mAppsList = new ArrayList<App>(appsList);
                // An empty result hides the list view entirely, unlike the first load, which only
                // leaves it without data.
                if (HBUtils.isEmpty(mAppsList)) {
                    mInstallAppTextView.setText(R.string.install_app_for_table);
                    mInstalledAppTextView.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mInstalledAppTextView.setVisibility(View.VISIBLE);
                    mInstallAppTextView.setText(R.string.acquire_more_apps);
                    mListView.setVisibility(View.VISIBLE);
                    refreshAppList(appsList);
                }
            }

            private void refreshAppList(List<App> appsList) {
                // The table entry is added, and the adapter's default app and status are updated,
                // only when a table is known. When result data came back without a table, the list
                // is shown with no index-0 entry.
                if (table != null) {
                    // Copies the returned values into mTable so the later table entry and
                    // finishWithResult both see them.
                    mTable.setDefault_app_id(table.getDefault_app_id());
                    mTable.setTable_app_status(table.getTable_app_status());
                    mAdapter.setDefaultAppId(table.getDefault_app_id());
                    mAdapter.setTableAppStatus(table.getTable_app_status());
                    LogUtil.d(TAG, "onLoadDataFinished: defaultAppID= " + table.getDefault_app_id());
                    LogUtil.d(TAG, "onLoadDataFinished: appStatus= " + table.getTable_app_status());
                    mAppsList.add(0, App.wrap(mTable, new App("表格")));
                }
                mAdapter.setData(mAppsList);
            }
        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException e) {
                // On failure the earlier list stays on screen and only the error message is shown.
                show(e.getMessage());
            }
        });
    }

    private void toMarketActivity() {
        // Builds a space-separated id string with a trailing space, e.g. ids 5 and 9 give "5 9 ".
        StringBuffer appList = new StringBuffer();
        if (mAppsList != null && mAppsList.size() > 0) {
            for (int i = 0; i < mAppsList.size(); i++) {
                appList.append(mAppsList.get(i).getApplication_id()).append(" ");
            }
        }
        // The token and table id are filled into the format string in this order, so its
        // placeholders must follow it.
        String url = String.format(AppConstants.MARKET_LOCAL_URL, AuthorizationManager.getInstance().getAccessToken(),
                mTableId);
        Intent starter = new Intent(this, MarketActivityNew.class);
        starter.putExtra("PARAM_KEY_FROM", MarketActivityNew.FROM_ITEMLIST);
        starter.putExtra("PARAM_KEY_URL", url);
        starter.putExtra("PARAM_KEY_TABLE_ID", mTableId);
        starter.putExtra("intentSpaceId", mSpaceId);
        starter.putExtra("PARAM_KEY_INSTALLED_APP", appList.toString());
        startActivityForResult(starter, REQ_CODE_MARKET);
    }
}
