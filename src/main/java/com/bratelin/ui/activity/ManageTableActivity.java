/*
 * Builds the settings screen for one table: a column of rows for edit, permissions, display, apps,
 * sharing, data collection, shortcut and delete or stop-sync, each routed through the single
 * onClick dispatcher. The table comes from the shared static AppConstants.sTable, while rights,
 * the apps list, the item, the inApp flag and the type code come from intent extras. onCreate runs
 * intent parsing, view binding, type-specific layout, the app-icon strip and the share-link
 * request in that order, and later steps read fields set by earlier ones. Results reach the caller
 * through setResult: RESULT_OK or RESULT_CANCELED on back, and RESULT_CODE_DELETE_TABLE after a
 * delete or stop-sync.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.AppConstants;
import com.bratelin.creater.table.CreateTableActivity;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.Item;
import com.bratelin.model2.SpaceTable;
import com.bratelin.model2.Table;
import com.bratelin.model2.TableShare;
import com.bratelin.model2.post.SyncTable;
import com.bratelin.model3.App;
import com.bratelin.share.TableShareService;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ShortcutHelper;
import com.bratelin.view.DialogShow;
import com.bratelin.view.LoginDialogUtils;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.SingleItemContainer;
import com.bratelin.view.htmltextview.AppIconTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Take charge of Table management operation, for example, delete table，edit
 * table, etc.
 * <p/>
 */
public class ManageTableActivity extends BaseActivity implements View.OnClickListener {

  public static final String EXTRA_KEY_SHARE_TABLE_RIGHTS = "EXTRA_KEY_SHARE_TABLE_RIGHTS";

  public static final String EXTRA_KEY_SHARE_BOARD_RIGHTS = "EXTRA_KEY_SHARE_BOARD_RIGHTS";

  public static final String EXTRA_KEY_TABLE_DELETE_RIGHTS = "EXTRA_KEY_TABLE_DELETE_RIGHTS";

  public static final String EXTRA_KEY_TABLE_TYPE_CODE = "EXTRA_KEY_TABLE_TYPE_CODE";

  public static final String EXTRA_KEY_TABLE_DATA = "table";

  public static final String EXTRA_KEY_APPS = "apps";
  public static final String EXTRA_KEY_FROM = "inApp";
  public static final String EXTRA_KEY_ITEM = "items";

  private static final int MODE_ITEM_LIST = 0;
  private static final int MODE_APP_LIST = 1;

  private Table mDeliverTable;
  private int mSpaceId;
  private int mTableId;

  private List<App> mAppsList;

  private Item mItem;


  private LinearLayout mAppsContainer;

  private SingleItemContainer mEditTableView;

  private SingleItemContainer mEditPermissionView;

  private SingleItemContainer mDisplaySettingView;

  private SingleItemContainer mMangedAppsView;

  private SingleItemContainer mShareTableView;

  private SingleItemContainer mCollectDataView;

  private SingleItemContainer mAggTablesView;

  private SingleItemContainer mAddShortcut;

  private View mDeleteTableView;

  private TextView mDelete;

  private boolean mHasDeleteRights;

  // Request Code
  private static final int REQ_CODE_MANAGE_APPS = 106;
  private static final int REQUEST_TYPE_LAYOUT_CHANGE = 103;
  private static final int REQ_CODE_UPDATE_PERMISSION = 108;
  private boolean inApp;
  /**
   * Both a successful delete and a successful stop-sync set this code before finishing, so callers
   * cannot tell the two apart by result code alone.
   */
  public static final int RESULT_CODE_DELETE_TABLE = 100001;// //当结果为这个代表该表已被删除
  /**
   * Stays 0 when the extra is absent. It selects the branch in setViewByType,
   * onEditTableViewClick, onAddShortcut and the delete row.
   */
  private int mTypeCode = 0;

  private AppIconTextView mAggTableIcon;

  boolean isShareBoardShown;
  boolean isShareTableShown;

  /**
   * Set to true by any row click in onClick, even the shortcut row, and read on back to choose
   * RESULT_OK over RESULT_CANCELED.
   */
  private boolean hasEdited;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The order matters: setViewByType must run after initView so its GONE settings override
    // initView's inApp-based visibility, and initData needs mAppsContainer, which initView binds.
    super.onCreate(savedInstanceState);

    initToolBarWithTitle(R.string.title_activity_manage_table, getOnBackClickListener());
    parseIntentData();
    initView();
    setViewByType();// 按情况设定View的可见性
    initData();

    requestTableShareList();
  }

  @NonNull
  private View.OnClickListener getOnBackClickListener() {
    return new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Same result logic as onBackPressed, so the toolbar arrow and the system back key report
        // edits the same way.
        setResult(hasEdited ? RESULT_OK : RESULT_CANCELED);
        finish();
      }
    };
  }

  private void parseIntentData() {
    isShareTableShown = getIntent().getBooleanExtra(EXTRA_KEY_SHARE_TABLE_RIGHTS, false);

    mHasDeleteRights = getIntent().getBooleanExtra(EXTRA_KEY_TABLE_DELETE_RIGHTS, false);
    // The table is not read from the intent. It is taken from the static field, so a caller must
    // set AppConstants.sTable before starting this screen.
    mDeliverTable = AppConstants.sTable;
    mAppsList = (List<App>) getIntent().getSerializableExtra(EXTRA_KEY_APPS);
    mItem = (Item) getIntent().getSerializableExtra(EXTRA_KEY_ITEM);
    inApp = getIntent().getBooleanExtra(EXTRA_KEY_FROM, false);
    mTypeCode = getIntent().getIntExtra(EXTRA_KEY_TABLE_TYPE_CODE, 0);
    // With no table, mTableId and mSpaceId keep their default 0. Handlers that dereference
    // mDeliverTable directly assume it is non-null.
    if (mDeliverTable != null) {
      mTableId = mDeliverTable.getTableId();
      mSpaceId = mDeliverTable.getSpaceId();
    }
    LogUtil.d(TAG, "parseIntentData: mtableId = " + mTableId + " , mSpaceId = " + mSpaceId
        + ",appslist = " + mAppsList);
  }


  private void initView() {
    mEditTableView = (SingleItemContainer) findViewById(R.id.single_container_edit_table);
    mEditPermissionView = (SingleItemContainer) findViewById(R.id.single_container_permission);
    mDisplaySettingView =
        (SingleItemContainer) findViewById(R.id.single_container_display_setting);
    mMangedAppsView = (SingleItemContainer) findViewById(R.id.single_container_manage_app);
    mAppsContainer =
        (LinearLayout) mMangedAppsView.findViewById(R.id.ll_app_icon_container);
    mShareTableView = (SingleItemContainer) findViewById(R.id.single_container_share_table);
    mCollectDataView = (SingleItemContainer) findViewById(R.id.single_container_collect_data);
    mAddShortcut = (SingleItemContainer) findViewById(R.id.single_container_add_shortcut);

    mDeleteTableView = findViewById(R.id.rl_delete_table);
    mDelete = (TextView) findViewById(R.id.tv_delete);

    mEditTableView.setOnClickListener(this);
    mEditPermissionView.setOnClickListener(this);
    mDisplaySettingView.setOnClickListener(this);
    mMangedAppsView.setOnClickListener(this);
    mShareTableView.setOnClickListener(this);
    mCollectDataView.setOnClickListener(this);
    mDeleteTableView.setOnClickListener(this);
    mAddShortcut.setOnClickListener(this);
    // When inApp is true, the display, share, delete and shortcut rows are all hidden. The share
    // row also needs the share-table right from the intent.
    mDisplaySettingView.setVisibility(inApp ? View.GONE : View.VISIBLE);
    findViewById(R.id.tv_share_title).setVisibility(inApp ? View.GONE : View.VISIBLE);
    mShareTableView.setVisibility(isShareTableShown && !inApp ? View.VISIBLE : View.GONE);
    mDeleteTableView.setVisibility(inApp ? View.GONE : View.VISIBLE);
    // Lack of delete rights hides the delete row whatever inApp is, so the row shows only when
    // inApp is false and the right was granted.
    if (!mHasDeleteRights) {
      mDeleteTableView.setVisibility(View.GONE);
    }

    // The location value passed depends only on inApp.
    mEditPermissionView.setLocation(inApp ? 3 : 2);

    mAddShortcut.setVisibility(inApp ? View.GONE : View.VISIBLE);
  }


  private void setViewByType() {
    // Type code 1 hides edit, apps, share, collect and delete, and shows the aggregate-table row
    // instead. mAggTablesView is only bound and given a listener in this branch, so its click case
    // in onClick can only fire here.
    if (mTypeCode == 1) {
      // 汇总表设定特殊布局
      mEditTableView.setVisibility(View.GONE);
      mMangedAppsView.setVisibility(View.GONE);
      findViewById(R.id.tv_share_title).setVisibility(View.GONE);
      findViewById(R.id.tv_manage_app_title).setVisibility(View.GONE);
      mShareTableView.setVisibility(View.GONE);
      mCollectDataView.setVisibility(View.GONE);
      mDeleteTableView.setVisibility(View.GONE);
      findViewById(R.id.tv_agg_table_title).setVisibility(View.VISIBLE);
      mAggTablesView = (SingleItemContainer) findViewById(R.id.single_container_agg_table);
      mAggTablesView.setVisibility(View.VISIBLE);
      // getIcon() is dereferenced with no null check, so this branch expects the table to carry an
      // icon.
      mAggTablesView.setTitle(mDeliverTable.getName());
      mAggTablesView.setOnClickListener(this);
      mAggTableIcon = (AppIconTextView) mAggTablesView.findViewById(R.id.sdv_agg_table_icon);
      // The icon id is appended to the "&#xe" prefix to form the glyph text that AppIconTextView
      // renders.
      mAggTableIcon.setIcon("&#xe" + mDeliverTable.getIcon().getId());
    }
  }


  private void initData() {
    // The table's own app is prepended only when the intent supplied a non-empty list. For
    // example, 4 supplied apps become a list of 5 led by the table app, and updateInstalledApps
    // then shows the table app and the first two supplied ones.
    if (!HBUtils.isEmpty(mAppsList)) {
      List<App> mAssembledAppList = new ArrayList<App>(mAppsList);
      mAssembledAppList.add(0, App.getTableApp(mDeliverTable));
      updateInstalledApps(mAssembledAppList);
    }
  }

  // Shows the icons of at most the first three apps
  private void updateInstalledApps(List<App> appList) {
    if (!HBUtils.isEmpty(appList)) {
      // Truncation example: a list of 5 keeps indices 0 to 2, and a list of 2 keeps both.
      List<App> appsThree = new ArrayList<App>(3);
      if (appList.size() > 3) {
        appsThree.addAll(appList.subList(0, 3));
      } else {
        appsThree.addAll(appList);
      }
      SimpleDraweeView appIcon;
      for (int i = 0; i < appsThree.size(); i++) {
        // Index i matches the i-th child of the container, so the layout is expected to hold at
        // least as many SimpleDraweeView children as apps shown. Children past the list size are
        // left as the layout defines them.
        appIcon = (SimpleDraweeView) mAppsContainer.getChildAt(i);
        App app = appsThree.get(i);
        // A null app hides its slot rather than leaving a stale image in it.
        if (app == null) {
          appIcon.setVisibility(View.GONE);
          continue;
        }
        appIcon.setVisibility(View.VISIBLE);
        appIcon.setImageURI(Uri.parse(app.getApplication().getIcon()));
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Sets the result before finishing so the caller sees RESULT_OK once any row was tapped.
    setResult(hasEdited ? RESULT_OK : RESULT_CANCELED);
    finish();
    super.onBackPressed();
  }

  @Override
  protected int getContentViewId() {
    return R.layout.activity_manage_table;
  }

  private void onCollectDataViewClick(View v) {
    // Trial users get a login prompt instead of the share flow, and nothing else happens.
    if (AuthorizationManager.getInstance().isTrialUser()) {
      LoginDialogUtils.showLoginDialog(this, R.string.dialog_message_trial_login_collect_table);
      return;
    }

    // Uses the share-board action of the share service on the current table, configured through
    // the chained builder calls.
    TableShareService.getInstance().context(this).action(TableShareService.TYPE_SHARE_BOARD).table(mDeliverTable).share();
  }

  private void onShareTableViewClick(View v) {
    TableShareListSettingActivity.start(this, mTableId);
  }

  private void onMangeAppsViewClick(View v) {
    Intent starter = new Intent(ManageTableActivity.this, ManageAppActivity.class);
    // Passes the raw intent list, without the table app that initData prepends for display.
    // Nothing in this class reads the result of request 106.
    starter.putExtra("EXTRA_KEY_APPS", (Serializable) mAppsList);
    starter.putExtra("EXTRA_KEY_TABLE_ID", mTableId);
    if (mDeliverTable != null) {
      starter.putExtra("EXTRA_KEY_SPACE_ID", mDeliverTable.getSpaceId());
      starter.putExtra("EXTRA_KEY_DEFAULT_APP_ID", mDeliverTable.getDefault_app_id());
    }

    startActivityForResult(starter, REQ_CODE_MANAGE_APPS);
  }

  private void onDisplaySettingViewClick(View v) {
    // Logs an event keyed by space id and table id before opening display settings. The same pair
    // of ids is logged in onPermissionViewClick.
    EventLogAgent.insertEventLog("v4_layout_edit_view",
        String.valueOf(mDeliverTable.getSpaceId()), String.valueOf(mTableId));
    Intent intent = new Intent(ManageTableActivity.this, ItemListDisplaySettingActivity.class);
    intent.putExtra("item", mItem);
    intent.putExtra("appId", mTableId);
    intent.putExtra("app", mDeliverTable);
    intent.putExtra("tableTypeCode", mTypeCode);
    startActivityForResult(intent, REQUEST_TYPE_LAYOUT_CHANGE);
  }

  private void onPermissionViewClick(View v) {
    insertEventLog("v4_item_list_permission_setting",
        String.valueOf(mDeliverTable.getSpaceId()), String.valueOf(mTableId));
    Intent intent = new Intent(ManageTableActivity.this, PermissionsSettingsActivity.class);
    intent.putExtra("KEY_TABLE_ID", mTableId);
    startActivityForResult(intent, REQ_CODE_UPDATE_PERMISSION);
  }

  private void onEditTableViewClick(View v) {
    // Type 0 opens the regular create/edit screen without requesting a result. Any other code
    // opens AggTableEditActivity under request code 18, and onActivityResult reloads the table for
    // that code.
    if (mTypeCode == 0) {
      CreateTableActivity.startForEdit(ManageTableActivity.this,
          mDeliverTable.getSpaceId(), mDeliverTable.getTableId());
    } else {
      // 汇总表和同步表 编辑的时候用到的是同一个activity
      Intent starter = new Intent(this, AggTableEditActivity.class);
      starter.putExtra("intentSpaceId", mDeliverTable.getSpaceId());
      starter.putExtra("INTENT_KEY_TABLE", mDeliverTable);
      startActivityForResult(starter, 18);
    }
  }

  private void onAggTableViewClick(View v) {
    // 进入汇总表详情列表
    Intent intent = new Intent(this, ItemListActivity.class);
    intent.putExtra("tableId", mDeliverTable.getTableId());
    intent.putExtra("appName", mDeliverTable.getName());
    intent.putExtra("type", "agg");
    intent.putExtra("fromDataWareHouse", true);
    intent.putExtra("defaultViewId", mDeliverTable.getDefaultViewId());
    startActivity(intent);
  }

  private void onAddShortcut(View v) {
    String type = null;
    // Only type 1 passes a shortcut type of sync. Any other code passes null.
    if (mTypeCode == 1) {
      type = "sync";
    }
    ShortcutHelper.getInstance().init(this)
        .generateTableShortcut(mDeliverTable.getName(), mTableId, type, false, mDeliverTable.getIcon());

  }

  private void onDeleteTableViewClick() {
    MaterialDialog deleteDialog = new MaterialDialog(this, MaterialDialog.Type.NORMAL);
    deleteDialog.setTitle(getString(R.string.title_delete_table));
    // The dialog message is built from a fixed prefix plus the table name.
    deleteDialog.setMessage("删除 " + mDeliverTable.getName());
    deleteDialog.setPositiveButtonText("删除");
    deleteDialog.setPositiveButton(new MaterialDialog.OnClickListener() {
      @Override
      public void onClick() {
        DialogShow.showRoundProcessDialog(ManageTableActivity.this, "正在删除...");
        deleteTable();
      }

      private void deleteTable() {
        // The progress dialog opened in onClick is closed on both the success and the error path,
        // so the screen never stays blocked after the call returns.
        Bratelin.tableHelper.delete(mTableId, new NetDataLoaderCallback<Void>() {
          @Override
          public void onLoadDataFinished(Void object) {
            DialogShow.closeDialog();
            show(R.string.tip_message_delete_table_succeed);
            // Returns the delete code and closes this screen, because the table it manages no
            // longer exists.
            setResult(RESULT_CODE_DELETE_TABLE);
            finish();
          }
        }, new ErrorListener() {
          @Override
          public void onErrorOccured(HBException error) {
            DialogShow.closeDialog();
            show(error.getMessage());
          }
        });
      }
    });
    deleteDialog.setNegativeButton(new MaterialDialog.OnClickListener() {
      @Override
      public void onClick() {}
    });
    deleteDialog.show();
  }

  private void onStopTableSyncClick() {
    MaterialDialog deleteDialog = new MaterialDialog(this, MaterialDialog.Type.NORMAL);
    deleteDialog.setTitle(getString(R.string.title_stop_sync_table));
    deleteDialog.setMessage(getString(R.string.content_stop_sync_table));
    deleteDialog.setPositiveButtonText(getString(R.string.button_stop_sync));
    deleteDialog.setNegativeButtonText(getString(R.string.cancel));
    deleteDialog.setPositiveButton(new MaterialDialog.OnClickListener() {
      @Override
      public void onClick() {
        DialogShow.showRoundProcessDialog(ManageTableActivity.this, getString(R.string.alert_in_stop_sync));
        deleteTable();
      }

      private void deleteTable() {
        // Stopping sync is a preference update with sync set to false, not a delete call, yet
        // success is reported to the caller with the same delete result code.
        SyncTable syncTable = new SyncTable();
        syncTable.setSync(false);
        Bratelin.biTableHelper.updatePreferenceByTableId(mTableId, syncTable, new NetDataLoaderCallback<SpaceTable>() {
          @Override
          public void onLoadDataFinished(SpaceTable object) {
            DialogShow.closeDialog();
            show(R.string.tip_message_stop_sync_table_succeed);
            setResult(RESULT_CODE_DELETE_TABLE);
            finish();
          }
        }, new ErrorListener() {
          @Override
          public void onErrorOccured(HBException error) {
            DialogShow.closeDialog();
            // Unlike the delete handler, this error path guards against a null error before
            // reading its message.
            if (error != null) {
              show(error.getMessage());
            }
          }
        });
      }
    });
    deleteDialog.setNegativeButton(new MaterialDialog.OnClickListener() {
      @Override
      public void onClick() {}
    });
    deleteDialog.show();
  }

  @Override
  public void onClick(View v) {
    // Set before dispatch, so every recognised or unrecognised click counts as an edit for the
    // back result.
    hasEdited = true;
    switch (v.getId()) {
      case R.id.single_container_edit_table:
        onEditTableViewClick(v);
        break;
      case R.id.single_container_permission:
        onPermissionViewClick(v);
        break;
      case R.id.single_container_display_setting:
        onDisplaySettingViewClick(v);
        break;
      case R.id.single_container_manage_app:
        onMangeAppsViewClick(v);
        break;
      case R.id.single_container_share_table:
        onShareTableViewClick(v);
        break;
      case R.id.single_container_collect_data:
        onCollectDataViewClick(v);
        break;
      case R.id.single_container_agg_table:
        onAggTableViewClick(v);
        break;
      case R.id.single_container_add_shortcut: {
        onAddShortcut(v);
        break;
      }
      case R.id.rl_delete_table:
        // Type 0 deletes the table, and any other code stops sync. Type 1 hides this row in
        // setViewByType, so the stop-sync path is reached only with codes other than 0 and 1 and
        // the row visible.
        if (mTypeCode == 0) {
          onDeleteTableViewClick();
        } else {
          onStopTableSyncClick();
        }
        break;
      default:
        break;
    }
  }


  /**
   * Accumulates the enabled links from the latest response and is reset at the start of each
   * request.
   */
  int shareLinkEnableCount = 0;

  /**
   * 获取分享链接列表
   */
  private void requestTableShareList() {

    // The reset keeps a repeated call from adding to a count left over from an earlier response.
    shareLinkEnableCount = 0;
    // Only the network result updates the UI. The cache callback and the error callback do
    // nothing, so on failure the share row keeps its layout title.
    Bratelin.tableHelper.requestTableShareList(mTableId, 20, 0, new DataLoaderCallback<List<TableShare>>() {
      @Override
      public void onLoadCacheFinished(List<TableShare> object) {
      }

      @Override
      public void onLoadDataFinished(List<TableShare> object) {
        if (!HBUtils.isEmpty(object)) {
          for (TableShare tableShare : object) {
            // Only shares whose status equals the exact string enable are counted. For example,
            // statuses enable, disable, enable give a count of 2.
            if (tableShare.getStatus().equals("enable")) {
              ++shareLinkEnableCount;
            }
          }
        } else {
          shareLinkEnableCount = 0;
        }

        // Runs even for an empty or null list, which shows a count of 0.
        setShareLinkCount(shareLinkEnableCount);
      }
    }, new ErrorListener() {
      @Override
      public void onErrorOccured(HBException error) {
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request codes 18 and 202 are acted on here, whatever the result code. For 18 the table
    // is fetched again after the aggregate edit screen returns.
    if (requestCode == 18) {
      Bratelin.tableHelper.getRealTable(mTableId, new DataLoaderCallback<Table>() {
        @Override
        public void onLoadCacheFinished(Table object) {

        }

        @Override
        public void onLoadDataFinished(Table object) {
          mDeliverTable = object;
          // Writes the fresh table back to the shared static field, so screens that read
          // AppConstants.sTable see the edited table.
          AppConstants.sTable = mDeliverTable;
        }
      }, new ErrorListener() {
        @Override
        public void onErrorOccured(HBException error) {

        }
      });

    } else if (requestCode == 202 && data != null) {

      // A returned intent without the extra shows 0 links.
      int shareCount = data.getIntExtra("EXTRA_KEY_SHARE_LINK_COUNT", 0);
      setShareLinkCount(shareCount);

    }
  }

  private void setShareLinkCount(int shareCount) {
    // The count is formatted into a string resource argument and shown as the share row's content
    // title.
    mShareTableView.setContentTitle(getString(R.string.share_link_with_args, shareCount));
  }
}
