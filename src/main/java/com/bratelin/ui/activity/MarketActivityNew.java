/*
 * Hosts a web market page and turns its bridge actions into installs: an application install, a
 * package install, a title change or closing the page. An application install first fetches the
 * application's info. The entry source (mFrom) then decides between MarketInstallService, a direct
 * install into mSpaceId and mTableId through storeHelper, or doing nothing. The progress dialog
 * from DialogShow is opened before the fetch and updated and closed by later steps. Successful
 * paths set a result and finish. mIntalledApp decides whether onDestroy reports RESULT_OK, and
 * closing by toolbar or back clears it.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.AppIconConfig;
import com.bratelin.enums.InstallMode;
import com.bratelin.jsbridge.BridgeAction;
import com.bratelin.jsbridge.core.ExWebView;
import com.bratelin.model2.Table;
import com.bratelin.model3.Entity;
import com.bratelin.model3.InstallApp;
import com.bratelin.model3.MarketInstallObject;
import com.bratelin.model3.SingleApp;
import com.bratelin.service.MarketInstallService;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.dialog.ChoseSpaceBottomSheetDialog;
import com.bratelin.view.DialogShow;
import com.bratelin.view.HBToast;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketActivityNew extends ExWebActivity implements MarketInstallService.OnInstallSucceedListener {

    /**
     * Intent extra keys read in onCreate.
     */
    public static final String PARAM_KEY_FROM = "PARAM_KEY_FROM";
    public static final String PARAM_KEY_TABLE_ID = "PARAM_KEY_TABLE_ID";
    public static final String PARAM_KEY_TYPE = "installType";
    public static final String PARAM_KEY_APPLICATION_ID = "applicationId";
    public static final String PARAM_KEY_INSTALLED_APP = "PARAM_KEY_INSTALLED_APP";

    /**
     * Request code for the space picker; an OK result is forwarded with its data and this screen
     * finishes.
     */
    public static final int REQ_CODE_CHOSE_SPACE = 24; // 选择空间的request code
    public static final int REQ_CODE_INSTALL_TABLE_TEMPLATE = 32;

    public static final int RESULT_CODE_INSTALL_APP_SUCCEED = 32;

    /**
     * Extras holding the install result object and install type, written by finishWithResult and
     * read back in onActivityResult.
     */
    public static final String EXTRA_KEY_INSTALL_RESULT = "EXTRA_KEY_INSTALL_RESULT";
    public static final String EXTRA_KEY_INSTALL_TYPE = "EXTRA_KEY_INSTALL_TYPE";

    public static final int REQ_CODE_DETAIL = 25;
    private static final String TAG = MarketActivityNew.class.getSimpleName();
    // 从哪里进入安装：1，模板市场来源；2，通过空间首页进入；3，表格列表
    public static final int FROM_MARKET = 1;
    public static final int FROM_SPACE = 2;
    public static final int FROM_ITEMLIST = 3;
    public static final String APPLICATION_TYPE_NEW = "new";
    /**
     * Static, so it is built once per class load and shared by all instances.
     */
    static Table.Icon icon = new Table.Icon();

    static {
        // Built once at class load from the first configured icon and color; the "&#xe" prefix is
        // stripped from the icon id.
        icon.setId(AppIconConfig.APP_ICON[0].replace("&#xe", ""));
        icon.setColor(AppIconConfig.APP_COLOR_MAPS.get(AppIconConfig.APP_COLORS[0]));
    }

    MarketInstallService marketInstallService;
    private String mInstalledAppList = null;
    private long mApplicationId;
    private int mSpaceId;
    private int mTableId;
    private int mFrom;
    private String mPackageId;
    private boolean mIsCreatedSpace = false;
    /**
     * Read in onDestroy: while true, setResult(RESULT_OK) is called there.
     */
    private boolean mIntalledApp = true; // 为false时，关闭页面不再返回RESULT_OK
    private Toolbar toolbar = null;
    private ChoseSpaceBottomSheetDialog dialog;
    private ErrorListener onCreateAppErrorListener = new ErrorListener() {

        @Override
        public void onErrorOccured(HBException e) {
            DialogShow.closeDialog();
        }
    };

    private DataLoaderCallback<Table> onCreateAppLoadCallBack = new DataLoaderCallback<Table>() {

        @Override
        public void onLoadCacheFinished(Table object) {

        }

        @Override
        public void onLoadDataFinished(Table object) {
            // Stores the id of the table returned by the load, then installs the application into
            // it.
            mTableId = object.getTableId();
            installApp();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Space id comes from the "intentSpaceId" extra; 0 when it is absent.
        mSpaceId = getIntent().getIntExtra("intentSpaceId", 0);
        mFrom = getIntent().getIntExtra(PARAM_KEY_FROM, FROM_MARKET);
        //传入表格Id就不需要创建表格了
        mTableId = getIntent().getIntExtra(PARAM_KEY_TABLE_ID, 0);
        LogUtil.d(TAG, "onCreate: " + "from = " + mFrom);
        LogUtil.d(TAG, "onCreate: " + "mSpaceId= " + mSpaceId + ",  mTableId = " + mTableId);
        mInstalledAppList = getIntent().getStringExtra(PARAM_KEY_INSTALLED_APP);
        setupToolBar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HBDebug.v("robin", "close " + TAG);
                // Cleared before finishing so onDestroy skips setResult(RESULT_OK).
                mIntalledApp = false;
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause: " );
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_CHOSE_SPACE) {
            if (resultCode == RESULT_OK) {
                setResult(resultCode, data);
                finish();
            }
        } else if (requestCode == REQ_CODE_INSTALL_TABLE_TEMPLATE) {
            LogUtil.d(TAG, "onActivityResult: RESULT_CODE_INSTALL_APP_SUCCEED");
            if (data != null) {
                // A null result intent is ignored, leaving this screen open.
                MarketInstallObject object = (MarketInstallObject) data.getSerializableExtra(EXTRA_KEY_INSTALL_RESULT);
                int installType = data.getIntExtra(EXTRA_KEY_INSTALL_TYPE, 0);
                finishWithResult(object, installType);
            }
        }
    }

    @Override
    public void onActionReceived(ExWebView webView, BridgeAction action, JSONObject param) {
        // Actions that arrive while the page is not visible are dropped.
        if (isVisible) {
            LogUtil.d(TAG, this + " -- onActionReceived: " + "action =" + action);
            switch (action) {
                case INSTALL_APPLICATION:
                    // 安装应用
                    try {
                        //通过参数提取applicationId,然后请求这个application
                        mApplicationId = param.getLong("application_id");
                        getApplicationForPreInstall();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SET_TITLE:
                    // Only SET_TITLE reaches the base handler; actions not listed here are
                    // ignored.
                    super.onActionReceived(webView, action, param);
                    break;
                case CLOSE_WEB_PAGE:
                    ToastUtil.showToast(this, "模版已安装", Toast.LENGTH_SHORT);
                    setResult(RESULT_OK);
                    finish();
                    break;

                case INSTALL_PACKAGE:
                    try {
                        mPackageId = param.getString("package_id");
                        // Configures the shared service with this context, table mode, the package
                        // and this listener; success comes back through onAppInstallSucceed.
                        MarketInstallService.getInstance().setContext(this).mode(InstallMode.TABLE).data(new MarketInstallObject(mPackageId)).setOnMarketInstallListener(this).install();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:

                    break;
            }

        }
    }

    private void getApplicationForPreInstall() {
        LogUtil.d(TAG, "getApplicationForPreInstall: ");
        // If a progress dialog is already showing, the request is skipped, so repeated install
        // actions do not start overlapping fetches.
        if (!DialogShow.isShowing()) {
            DialogShow.showRoundProcessDialog(this, "正在读取应用信息...");
            Bratelin.storeHelper.getApplication(mApplicationId, new NetDataLoaderCallback<Entity>() {
                @Override
                public void onLoadDataFinished(Entity applicationInfo) {
                    LogUtil.d(TAG, "onLoadDataFinished: " + "applicationInfo = " + applicationInfo);
                    InstallApp.Type type = InstallApp.Type.search(applicationInfo.getInstallType());
                    // 所有市场进入的，重新安装
                    if (mFrom == FROM_MARKET) {
                        startMarketInstallService(applicationInfo);
                    } else {
                        switch (type) {
                            case ALL:
                            case OLD:
                                if (mFrom == FROM_ITEMLIST) {
                                    //是否传入有tableId
                                    if (mTableId == 0) {
                                        createEmptyTableToInstall();
                                    } else {
                                        installApp();
                                    }
                                } else {
                                    DialogShow.closeDialog();
                                }
                                break;
                            case NEW:
                                if (mFrom == FROM_ITEMLIST) {
                                    createEmptyTableToInstall();
                                } else {
                                    DialogShow.closeDialog();
                                }
                                break;
                            default:
                                DialogShow.closeDialog();
                                break;
                        }
                    }
                }

                private void startMarketInstallService(Entity applicationInfo) {
                    MarketInstallService.getInstance().setContext(MarketActivityNew.this).mode(InstallMode.APP).data(new MarketInstallObject(mApplicationId, applicationInfo)).setOnMarketInstallListener(MarketActivityNew.this).install();
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    DialogShow.closeDialog();
                    HBToast.showToast(e.getMessage());
                }
            });
        }
    }

    private void createEmptyTableToInstall() {
        // Sets the table id to 0 and installs with it, discarding any table id passed in the
        // intent.
        mTableId = 0;
        installApp();
    }


    private void installApp() {
        // Reuses the dialog opened in getApplicationForPreInstall, changing only its message.
        DialogShow.updateMessage("正在安装应用...");
        InstallApp installApp = new InstallApp(mSpaceId, mTableId);
        Bratelin.storeHelper.installApp(mApplicationId, installApp, new DataLoaderCallback<SingleApp>() {
            @Override
            public void onLoadCacheFinished(SingleApp object) {
            }

            @Override
            public void onLoadDataFinished(SingleApp appsList) {
                DialogShow.closeDialog();
                Intent intent = new Intent();
                // The table id goes into a new intent passed to setIntent, which replaces what
                // getIntent returns; setResult below carries only a code.
                intent.putExtra("intentAppId", mTableId);
                setIntent(intent);
                setResult(RESULT_CODE_INSTALL_APP_SUCCEED);
                finish();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                DialogShow.closeDialog();
                ToastUtil.showToast(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Cleared before the default back handling so onDestroy does not report RESULT_OK.
        mIntalledApp = false;
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mIntalledApp) {
            setResult(RESULT_OK);
        }
        super.onDestroy();
    }

    @Override
    public void onAppInstallSucceed(MarketInstallObject object, int installType) {
        // The bottom sheet is dismissed only if one was set.
        if (dialog != null) {
            dialog.dismiss();
        }
        finishWithResult(object, installType);
    }

    /**
     * Shared by the service callback and the template result: returns RESULT_OK with the install
     * object and type, then finishes.
     */
    private void finishWithResult(MarketInstallObject object, int installType) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_KEY_INSTALL_RESULT, object);
        intent.putExtra(EXTRA_KEY_INSTALL_TYPE, installType);
        setResult(RESULT_OK, intent);
        finish();
    }
}
