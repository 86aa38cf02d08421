/*
 * Settings screen for one aggregated table passed in through the intent. It lets the user edit the
 * table's icon and name, customise displayed fields, list related aggregated tables, turn sync on
 * or off, and delete the table. onCreate reads the Table and Item extras and wires the views, then
 * asynchronously fetches the related aggregated tables into mAggedTableList, which the delete
 * dialog uses in its warning. Each click sets hasEdited, which decides whether leaving returns
 * RESULT_OK or RESULT_CANCELED; a successful delete returns RESULT_CODE_DELETE_TABLE instead.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.model2.Item;
import com.bratelin.model2.SpaceTable;
import com.bratelin.model2.Table;
import com.bratelin.model2.post.SyncTable;
import com.bratelin.model3.App;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.DialogShow;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.SingleItemContainer;

import java.util.List;

/**
 * Serves as the single click listener for every view registered in initView and dispatches by view
 * id in onClick.
 */
public class ManageAggTableActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_TYPE_LAYOUT_CHANGE = 103;
    private static final int MODE_ITEM_LIST = 0;
    private static final int MODE_APP_LIST = 1;
    private static final int REQ_CODE_UPDATE_PERMISSION = 108;

    /**
     * The switch mirrors mDeliverTable's is_sync flag (0 off, anything else on); the sync handlers
     * reset it when a request fails or is cancelled.
     */
    private SwitchCompat mSyncSwitch;

    /**
     * Table being managed. Its table and space ids are copied into mTableId and mSpaceId, and its
     * is_sync value is updated locally after sync changes so that the next switch tap picks the
     * right direction.
     */
    private Table mDeliverTable;
    private List< App > mAppsList;
    public static final String EXTRA_KEY_FROM = "inApp";

    /**
     * Both stay 0 when no table extra is supplied.
     */
    private int mSpaceId;
    private int mTableId;
    private static final int REQ_CODE_MANAGE_APPS = 106;
    public static final String EXTRA_KEY_APPS = "apps";

    public static final String EXTRA_KEY_TABLE_DATA = "table";
    public static final String EXTRA_KEY_ITEM = "items";
    public static final String EXTRA_KEY_TABLE_TYPE_CODE = "EXTRA_KEY_TABLE_TYPE_CODE";
    public static final String EXTRA_KEY_SHARE_TABLE_RIGHTS = "EXTRA_KEY_SHARE_TABLE_RIGHTS";
    public static final String EXTRA_KEY_SHARE_BOARD_RIGHTS = "EXTRA_KEY_SHARE_BOARD_RIGHTS";
    private SingleItemContainer mEditTableView, mSyncToTableView, mRelatedAggTableView;
    private SingleItemContainer mDisplaySettingView;
    private TextView mDelete;

    private Item mItem;
    /**
     * Set by any click and by a reloaded table after editing; the back arrow and the back key
     * return RESULT_OK only when it is true.
     */
    private boolean hasEdited;

    /**
     * 更新表相关信息的request code
     */
    private static final int REQ_CODE_UPDATE_TABLE = 107;
    /**
     * Filled asynchronously by getAggedTableList and null until that request succeeds; while it is
     * null or empty the delete dialog shows no related-table text.
     */
    private List< SpaceTable > mAggedTableList;

    /**
     * Result code returned after a successful delete; it differs from RESULT_OK and
     * RESULT_CANCELED, so the caller can tell the table is gone.
     */
    public static final int RESULT_CODE_DELETE_TABLE = 100001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBarWithTitle(R.string.title_activity_manage_table, getOnBackClickListener());
        // Must run before initView, which reads mDeliverTable to set the switch state.
        parseIntentData();
        initView();
        // Uses mTableId, so it depends on parseIntentData having run first.
        getAggedTableList();
    }

    @NonNull
    private View.OnClickListener getOnBackClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result rule as onBackPressed, so the toolbar arrow and system back report
                // the same outcome.
                setResult(hasEdited ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        };
    }

    /**
     * 处理传入的数据
     */
    private void parseIntentData() {
        mDeliverTable = (Table) getIntent().getSerializableExtra(EXTRA_KEY_TABLE_DATA);
        mItem = (Item) getIntent().getSerializableExtra(EXTRA_KEY_ITEM);
        // Without the table extra the ids keep their default of 0.
        if (mDeliverTable != null) {
            mTableId = mDeliverTable.getTableId();
            mSpaceId = mDeliverTable.getSpaceId();
        }
        LogUtil.d(TAG, "parseIntentData: mtableId = " + mTableId + " , mSpaceId = " + mSpaceId
                       + ",appslist = " + mAppsList);
    }

    private void initView() {
        mEditTableView = (SingleItemContainer) findViewById(R.id.single_container_table_icon_and_name);
        mDisplaySettingView = (SingleItemContainer) findViewById(R.id.single_container_display_setting);
        mSyncToTableView = (SingleItemContainer) findViewById(R.id.single_container_sync_to_table);
        mRelatedAggTableView = (SingleItemContainer) findViewById(R.id.single_container_related_agg_table);
        mSyncSwitch = (SwitchCompat) findViewById(R.id.sync_switch);

        HBDebug.v("jeff", "initView:" + mDeliverTable.getIs_sync());
        //同步开关状态
        if (mDeliverTable.getIs_sync() == 0) {
            mSyncSwitch.setChecked(false);
        } else {
            mSyncSwitch.setChecked(true);
        }

        // The sync row is controlled by the switch and gets no click listener of its own, so it
        // shows no arrow.
        mSyncToTableView.setNoArrow(true);

        mDelete = (TextView) findViewById(R.id.tv_delete);

        mEditTableView.setOnClickListener(this);
        mDisplaySettingView.setOnClickListener(this);
        mRelatedAggTableView.setOnClickListener(this);
        mSyncSwitch.setOnClickListener(this);
        mDelete.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        setResult(hasEdited ? RESULT_OK : RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_manage_aggtable;
    }

    /**
     * 字段定制
     */
    private void onDisplaySettingViewClick(View view) {
        // Logs the layout-edit event with the space and table ids before opening the field display
        // settings.
        EventLogAgent.insertEventLog("v4_layout_edit_view", String.valueOf(mDeliverTable.getSpaceId()), String.valueOf(mTableId));

        Intent intent = new Intent(this, ItemListDisplaySettingActivity.class);
        intent.putExtra("item", mItem);
        intent.putExtra("appId", mTableId);
        // Type code 3 is the same value passed to getTable when the table is reloaded in
        // onActivityResult.
        intent.putExtra("tableTypeCode", 3);
        intent.putExtra("app",mDeliverTable);
        startActivityForResult(intent, REQUEST_TYPE_LAYOUT_CHANGE);
    }

    /**
     * 编辑汇总表
     */
    private void onEditTableViewClick(View view) {
        Intent intent = new Intent(this, AggTableEditActivity.class);
        intent.putExtra("spaceId", mDeliverTable.getSpaceId());
        intent.putExtra("INTENT_KEY_TABLE", mDeliverTable);
        // For this request code, onActivityResult reloads the table whatever result the editor
        // returns.
        startActivityForResult(intent, REQ_CODE_UPDATE_TABLE);
    }

    /**
     * 查看所有关联汇总表
     */
    private void onAggedTableViewClick(View view) {
        Intent intent = new Intent(this, AggTableListActivity.class);
        intent.putExtra("EXTRA_KEY_TABLE_ID", mDeliverTable.getTableId());
        // Opened with startActivity, so nothing comes back from the related-table list.
        startActivity(intent);
    }

    /**
     * 删除汇总表
     */
    private void onDeleteTableViewClick() {
        MaterialDialog deleteDialog = new MaterialDialog(this, MaterialDialog.Type.NORMAL);
        deleteDialog.setTitle(getString(R.string.title_delete_table));
        // Stays empty for unsynced tables, so the dialog's last format argument adds nothing.
        String deleteSyncAlert = "";
        // Only is_sync equal to 1 adds the sync warning, while initView treats any nonzero value
        // as on.
        if (mDeliverTable.getIs_sync() == 1) {
            deleteSyncAlert = getString(R.string.dialog_agg_table_delete3);
        }
        // The related-table text is added only once getAggTables has returned a non-empty list;
        // otherwise the first two format arguments are empty strings.
        if (mAggedTableList != null && mAggedTableList.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            // Only the first two names are listed, each quoted and followed by 、. For A, B the
            // text becomes "A"、"B"2; with three or more tables it becomes "A"、"B"等 plus the count.
            for (int i = 0; i < mAggedTableList.size() && i < 2; i++) {
                stringBuffer.append("\"").append(mAggedTableList.get(i).getName()).append("\"")
                        .append("、");
            }
            // Drops the trailing 、 left by the loop; with one table named X the text ends up as
            // "X"1.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            if (mAggedTableList.size() == 1) {
                stringBuffer.append("1");
            } else if (mAggedTableList.size() == 2) {
                stringBuffer.append("2");
            } else {
                stringBuffer.append("等").append(mAggedTableList.size());
            }
            // The name summary fills dialog_agg_table_delete1, and that string becomes the first
            // argument of the outer message.
            String deleteAggTable = getString(R.string.dialog_agg_table_delete1, stringBuffer.toString());

            deleteDialog.setMessage(getString(R.string.dialog_agg_table_delete, deleteAggTable
                    , getString(R.string.dialog_agg_table_delete2), deleteSyncAlert));
        } else {
            deleteDialog.setMessage(getString(R.string.dialog_agg_table_delete, ""
                    , "", deleteSyncAlert));
        }

        deleteDialog.setPositiveButtonText("删除");
        deleteDialog.setPositiveButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                // The progress dialog stays up until the delete request answers, and both
                // callbacks close it.
                DialogShow.showRoundProcessDialog(ManageAggTableActivity.this, "正在删除...");
                deleteTable();
            }

            private void deleteTable() {
                Bratelin.biTableHelper.delete(mTableId, new NetDataLoaderCallback< Void >() {
                    @Override
                    public void onLoadDataFinished(Void object) {
                        DialogShow.closeDialog();
                        show(R.string.tip_message_delete_table_succeed);
                        // Reports the deletion to the caller instead of the result based on
                        // hasEdited.
                        setResult(RESULT_CODE_DELETE_TABLE);
                        finish();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException e) {
                        DialogShow.closeDialog();
                        // On failure the screen stays open and shows the error's message.
                        show(e.getMessage());
                    }
                });
            }
        });

        // Cancel performs no action of its own.
        deleteDialog.setNegativeButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
            }
        });

        deleteDialog.show();
    }


    /**
     * 汇总表同步
     */
    private void onTableSyncClick() {
        // The direction is chosen from the stored is_sync, not from the switch's checked state: 0
        // starts syncing, and any other value asks to stop.
        if (mDeliverTable.getIs_sync() == 0) {
            onStartTableSyncClick();
        } else {
            onStopTableSyncClick();
        }
    }


    private void onStopTableSyncClick() {
        // Stopping asks for confirmation first, while starting is sent straight away.
        MaterialDialog deleteDialog = new MaterialDialog(this, MaterialDialog.Type.NORMAL);
        deleteDialog.setTitle(getString(R.string.title_agg_stop_sync_table));
        deleteDialog.setMessage(getString(R.string.content_agg_stop_sync_table));

        deleteDialog.setPositiveButtonText(getString(R.string.button_stop_sync));
        deleteDialog.setNegativeButtonText(getString(R.string.cancel));
        deleteDialog.setPositiveButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                DialogShow.showRoundProcessDialog(ManageAggTableActivity.this
                        , getString(R.string.alert_in_stop_sync));
                deleteTable();
            }

            // Sends only a preference update with sync set to false; the table itself is not
            // deleted here.
            private void deleteTable() {
                //这里关闭同步就是 更新isSync字段
                SyncTable syncTable = new SyncTable();
                syncTable.setSync(false);

                Bratelin.biTableHelper.updatePreferenceByTableId(mTableId, syncTable, new NetDataLoaderCallback< SpaceTable >() {
                    @Override
                    public void onLoadDataFinished(SpaceTable object) {
                        DialogShow.closeDialog();
                        show(R.string.tip_message_stop_sync_table_succeed);
                        // Local state changes only after the server confirms, so a failure leaves
                        // is_sync unchanged and turns the switch back on.
                        mDeliverTable.setIs_sync(0);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException e) {
                        DialogShow.closeDialog();
                        mSyncSwitch.setChecked(true);
                        show(e.getMessage());
                    }
                });

            }
        });
        deleteDialog.setNegativeButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                // Cancelling puts the switch back on, because the tap has already unchecked it.
                mSyncSwitch.setChecked(true);
            }
        });

        deleteDialog.show();

    }

    private void onStartTableSyncClick() {
        // 这里开启同步就是 更新isSync字段
        SyncTable syncTable = new SyncTable();
        syncTable.setSync(true);

        // No confirmation or progress dialog here; the switch already shows on while the request
        // runs.
        Bratelin.biTableHelper.updatePreferenceByTableId(mTableId, syncTable, new NetDataLoaderCallback< SpaceTable >() {
            @Override
            public void onLoadDataFinished(SpaceTable object) {
                mDeliverTable.setIs_sync(object.getIs_sync());
                show(R.string.tip_message_start_sync_table_succeed);
                mDeliverTable.setIs_sync(1);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                // Reverts the switch so it again matches is_sync 0.
                mSyncSwitch.setChecked(false);
                show(e.getMessage());
            }
        });

    }

    private void getAggedTableList() {
        // Errors are ignored, which leaves mAggedTableList null and the delete dialog without the
        // related-table part.
        Bratelin.biTableHelper.getAggTables(mTableId, new NetDataLoaderCallback< List< SpaceTable > >() {
            @Override
            public void onLoadDataFinished(List< SpaceTable > object) {
                mAggedTableList = object;
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any click counts as an edit, including opening the related-table list, toggling the
        // switch or cancelling a dialog it opens.
        hasEdited = true;
        switch (v.getId()) {
            case R.id.single_container_table_icon_and_name:
                onEditTableViewClick(v);
                break;

            case R.id.single_container_display_setting:
                onDisplaySettingViewClick(v);
                break;

            case R.id.single_container_related_agg_table:
                onAggedTableViewClick(v);
                break;

            case R.id.rl_delete_table:
                onDeleteTableViewClick();
                break;

            case R.id.tv_delete:
                onDeleteTableViewClick();
                break;

            case R.id.sync_switch:
                onTableSyncClick();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after the table editor returns, whatever its result code. Only the network
        // result replaces mDeliverTable; the cached result and errors are ignored.
        if (requestCode == REQ_CODE_UPDATE_TABLE) {
            Bratelin.biTableHelper.getTable(mTableId, 3, new DataLoaderCallback< Table >() {
                @Override
                public void onLoadCacheFinished(Table object) {
                }

                @Override
                public void onLoadDataFinished(Table object) {
                    hasEdited = true;
                    mDeliverTable = object;
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                }
            });
        }
    }

}
