/*
 * Lists the share links of one table and returns the number whose status is "enable". Callers open
 * it with start() for a result. onCreate reads the table id and then requests the list; the
 * enabled count is rebuilt on each load and adjusted after each delete. A long press toggles edit
 * mode, which changes the navigation icon and hides the footer row that creates a new share. Back
 * first leaves edit mode, and only a second back returns the count and closes the screen.
 */
package com.bratelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bratelin.R;
import com.bratelin.adapter.TableShareListAdapter;
import com.bratelin.base.BaseRecyclerViewActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.model2.TableShare;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.MaterialDialog;

import java.util.List;

public class TableShareListSettingActivity extends BaseRecyclerViewActivity implements View.OnClickListener, TableShareListAdapter.OnTableShareItemDeleteListener {
    private TableShareListAdapter mAdapter;

    /**
     * Private, so only start() can put the table id into the intent.
     */
    private static final String EXTRA_KEY_TABLE_ID = "EXTRA_KEY_TABLE_ID";
    public static final String EXTRA_KEY_SHARE_LINK_COUNT = "EXTRA_KEY_SHARE_LINK_COUNT";
    /**
     * Request code used by start(), which callers can match in their onActivityResult.
     */
    public static final int REQ_CODE_TABLE_SHARE_LIST_SETTING = 0xCA;
    /**
     * Footer row that starts share creation; it is created once in getAdapter and removed or
     * re-added as edit mode changes.
     */
    private View footerView;
    /**
     * Number of listed shares with status "enable". A load sets it, a delete adjusts it, and
     * onBackPressed returns it.
     */
    int shareLinkEnableCount = 0;

    private static final String TAG = "TableShareListSettingAc";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_table_share_setting_list;
    }

    private int mTableId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar arrow goes through onBackPressed, so in edit mode it leaves edit mode
        // instead of closing the screen.
        initToolBarWithTitle(R.string.activity_title_share_table, getNavigationClickListener());
        // The table id must be read before the request, because requestTableShareList sends
        // mTableId.
        parseIntent();
        initView();
        requestTableShareList();
    }

    private View.OnClickListener getNavigationClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
    }

    @Override
    protected void onItemViewLongClick(BaseQuickAdapter adapter, View view, int position) {
        mAdapter.setEditMode(!mAdapter.inEditMode());
        refreshToolbar();
    }

    private void refreshToolbar() {
        Toolbar toolbar = getActionBarToolbar();
        // In edit mode the navigation shows a close icon, and the footer row is hidden until edit
        // mode ends.
        toolbar.setNavigationIcon(mAdapter.inEditMode() ? R.drawable.ic_ab_close : R.drawable.ic_up);
        if (mAdapter.inEditMode()) {
            mAdapter.removeFooterView(footerView);
        } else {
            mAdapter.addFooterView(footerView);
        }
    }

    private void initView() {
    }

    private void parseIntent() {
        mTableId = getIntent().getIntExtra(EXTRA_KEY_TABLE_ID, 0);
    }

    @Override
    public void onRefresh() {
        setRefreshing(true);
        requestTableShareList();
    }

    private void requestTableShareList() {
        // The old count is saved and the count reset, so the loop counts from zero. The error path
        // restores the saved value: with 3 enabled shares, a failed refresh still returns 3.
        final int previousCount = shareLinkEnableCount;
        shareLinkEnableCount = 0;
        // Only this one request is made; onLoadMore is empty, so no further items are fetched.
        Bratelin.tableHelper.requestTableShareList(mTableId, 20, 0, new DataLoaderCallback<List<TableShare>>() {
                    @Override
                    public void onLoadCacheFinished(List<TableShare> object) {

                    }

                    @Override
                    public void onLoadDataFinished(List<TableShare> object) {
                        Log.d(TAG, "onLoadDataFinished: object = " + object);
                        closeRefresh();
                        // Replaces the whole adapter list with the response.
                        mAdapter.setNewData(object);
                        if (!HBUtils.isEmpty(object)) {
                            for (TableShare tableShare : object) {
                                // Only the exact status "enable" counts, so statuses enable,
                                // disable, enable give 2.
                                if (tableShare.getStatus().equals("enable")) {
                                    shareLinkEnableCount++;
                                }
                            }
                        } else {
                            shareLinkEnableCount = 0;
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException error) {
                        shareLinkEnableCount = previousCount;
                        closeRefresh();
                        show(error.getMessage());
                    }
                });
    }

    @Override
    protected void onErrorViewClick(View v) {
        onRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 100 other than cancel reloads the list.
        if (requestCode == 100 && resultCode != RESULT_CANCELED) {
            onRefresh();
        }
    }

    @Override
    protected void onItemViewClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps are ignored while a load is running or in edit mode, so an item cannot be opened
        // from a list that is changing or being edited.
        if (!isRefreshing() && !mAdapter.inEditMode()) {
            TableShare tableShare = mAdapter.getItem(position);
            TableShareSettingActivity.startForEdit(this, tableShare);
        }
    }

    @Override
    public BaseQuickAdapter getAdapter() {
        // The adapter is built on first call and then reused, so the delete listener and footer
        // are attached only once.
        if (mAdapter == null) {
            mAdapter = new TableShareListAdapter(0);
            mAdapter.setOnTableShareItemDeleteListener(this);
            mAdapter.openLoadAnimation();
            footerView = View.inflate(this, R.layout.adapter_create_new_table_share_footer, null);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createNewShare();
                }
            });
            mAdapter.addFooterView(footerView);
        }
        return mAdapter;
    }

    @Override
    public void onLoadMore() {
    }

    public static void start(Context context, int tableId) {
        Intent intent = new Intent(context, TableShareListSettingActivity.class);
        intent.putExtra(EXTRA_KEY_TABLE_ID, tableId);
        ((Activity) context).startActivityForResult(intent, REQ_CODE_TABLE_SHARE_LIST_SETTING);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // In edit mode back only switches edit mode off and restores the toolbar; no result is
        // set.
        if (mAdapter.inEditMode()) {
            mAdapter.setEditMode(!mAdapter.inEditMode());
            refreshToolbar();
        } else {
            Intent intent = new Intent();
            // Leaving always sets RESULT_OK with the current enabled count, even if nothing
            // changed.
            intent.putExtra(EXTRA_KEY_SHARE_LINK_COUNT, shareLinkEnableCount);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void createNewShare() {
        TableShareSettingActivity.startForCreate(this, mTableId);
    }

    @Override
    public void onDeleteViewClick(View v, final TableShare tableShare) {
        // Deletion waits for the user to confirm in this dialog; only the positive button sends
        // the request.
        MaterialDialog deleteDialog = new MaterialDialog(this, MaterialDialog.Type.NORMAL);
        deleteDialog.setNoTitle();
        deleteDialog.setMessage(getString(R.string.confirm_to_delete_table_share));
        deleteDialog.setPositiveButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                deleteTableShareItem(tableShare);
            }
        });
        deleteDialog.show();
    }

    private void deleteTableShareItem(final TableShare tableShare) {
        Bratelin.tableShareHelper.deleteTableShare(tableShare.getTable_share_id(), new DataLoaderCallback<TableShare>() {

            @Override
            public void onLoadCacheFinished(TableShare object) {

            }

            @Override
            public void onLoadDataFinished(TableShare object) {
                LogUtil.d(TAG, "onLoadDataFinished: object = " + object);
                // On success the item is removed locally instead of reloading the list.
                mAdapter.deleteItem(tableShare);
                // The count drops only if the deleted share had status "enable", judged by the
                // item as it was listed.
                if (tableShare.getStatus().equals("enable")) {
                    shareLinkEnableCount--;
                }
                show(R.string.delete_succeed);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException error) {
                // On failure only the message is shown; the list and the count stay as they were.
                show(error.getMessage());
            }
        });
    }
}
