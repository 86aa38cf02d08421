/*
 * Shows a table-management screen with a single entry, which opens the aggregated table list for
 * the Table passed in the intent. onCreate reads the intent first, so the table and space ids are
 * set before the click handler can use them.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.model2.Table;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.view.SingleItemContainer;

public class ManageSyncTableActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_KEY_ITEM = "items";
    public static final String EXTRA_KEY_FROM = "inApp";
    public static final String EXTRA_KEY_APPS = "apps";
    private static final int REQUEST_TYPE_LAYOUT_CHANGE = 0x67;
    /**
     * Key of the serialized Table extra; the table id and space id are read from it.
     */
    public static final String EXTRA_KEY_TABLE_DATA = "table";
    public static final String EXTRA_KEY_SHARE_TABLE_RIGHTS = "EXTRA_KEY_SHARE_TABLE_RIGHTS";
    public static final String EXTRA_KEY_SHARE_BOARD_RIGHTS = "EXTRA_KEY_SHARE_BOARD_RIGHTS";
    public static final String EXTRA_KEY_TABLE_TYPE_CODE = "EXTRA_KEY_TABLE_TYPE_CODE";
    private Table mDeliverTable;
    private int mSpaceId;
    private int mTableId;
    private SingleItemContainer mMangedSyncTable;
    /**
     * Read from EXTRA_KEY_TABLE_TYPE_CODE, and stays 0 when that extra is absent.
     */
    private int mTypeCode = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBarWithTitle(R.string.title_activity_manage_table, getOnBackClickListener());
        parseIntentData();
        initView();
        initData();
    }

    @NonNull
    private View.OnClickListener getOnBackClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    private void parseIntentData() {
        mDeliverTable = (Table) getIntent().getSerializableExtra(EXTRA_KEY_TABLE_DATA);
        mTypeCode = getIntent().getIntExtra(EXTRA_KEY_TABLE_TYPE_CODE, 0);
        // Without a Table extra, both ids stay at 0.
        if (mDeliverTable != null) {
            mTableId = mDeliverTable.getTableId();
            mSpaceId = mDeliverTable.getSpaceId();
        }
    }

    private void initView() {
        mMangedSyncTable = (SingleItemContainer) findViewById(R.id.single_container_manage_synctable);
        mMangedSyncTable.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_manage_synctable;
    }
    private void onSyncTableClick(View v) {
        // Logs the open event with the space id and the table id as strings.
        EventLogAgent.insertEventLog("v4_data_open_sync_table_list", String.valueOf(mDeliverTable.getSpaceId()), String.valueOf(mTableId));
        Intent intent = new Intent(this, AggTableListActivity.class);
        // The table id is passed under the literal key "EXTRA_KEY_TABLE_ID"; it is 0 if no Table
        // arrived.
        intent.putExtra("EXTRA_KEY_TABLE_ID", mTableId);
        startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        // Only the sync table container is registered with this listener, in initView.
        switch (v.getId()){
            case R.id.single_container_manage_synctable:
                 onSyncTableClick(v);
                break;
            default:
                break;
        }
    }
}
