/*
 * Shows the items of one sub-table of a record and hands back how many there are. onCreate reads
 * the intent extras into fields. It then uses them to set the toolbar title and subtitle, and to
 * configure the two fragments declared in the layout. The list fragment reports totals back
 * through onTotalUpdate, and a refresh is passed down to it through onRefresh. On leaving, the
 * count is compared with the one the screen was started with, and a result is set only if it
 * changed.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.BaseActivity;
import com.bratelin.fragments.ItemListFragment;
import com.bratelin.fragments.ItemListFunctionBarFragment;
import com.bratelin.model2.HBView;
import com.jalsalio.sdk.domain.field.LayoutField;

/**
 * 子表格
 */
public class SubTableActivity extends BaseActivity implements ItemListFunctionBarFragment.OnFunctionClickListener,
        ItemListFragment.OnFabListener {
    /**
     * Keys for the extras the caller puts in the start intent; EXTAR_LAYOUT_FIELD_ID and
     * EXTAR_FILTER_NUMBER are also used in the result intent set by onBackPressed.
     */
    public static final String EXTAR_ITEM_ID = "item_id";
    public static final String EXTAR_LAYOUT_FIELD = "layout_field";
    public static final String EXTAR_FILTER_NUMBER = "filter_number";
    public static final String EXTAR_LAYOUT_FIELD_ID = "layout_field_id";
    public static final String EXTAR_PARENT_TABLE_ID = "parent_table_id";
    public static final String EXTAR_ITEM_TITLE = "item_title";
    public static final String EXTRA_TABLE_TYPE_CODE = "EXTRA_TABLE_TYPE_CODE";

    /**
     * Supplies the title, the table id (through its config) and the layout field id that is sent
     * back; it must be present in the intent.
     */
    private LayoutField mLayoutField;
    private int mTableId;

    private ItemListFunctionBarFragment mFunctionBarFragment;
    private ItemListFragment mItemListFragment;

    private String mItemTitle;
    private long mItemId;
    /**
     * The count passed in at start; it is never changed afterwards, so onBackPressed can compare
     * the fragment's current count against it.
     */
    private int mFilterItems;
    private int mParentTableId;
    private int mTypeCode;

    public static final int EXTAR_ITEM_FIELD_UPDATE_REQUEST = 500;

    @SuppressWarnings({"ConstantConditions"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the fragments are looked up, since findFragmentById finds
        // only fragments that the inflated layout declared.
        setContentView(R.layout.activity_sub_table);
        // Intent data is read first because the toolbar and both fragment setups read the fields
        // it fills.
        initIntentData();
        initToolbar();
        initItemViewFilterFragment();
        initItemListFragment();
    }

    protected void initIntentData() {
        mLayoutField = (LayoutField) getIntent().getSerializableExtra(EXTAR_LAYOUT_FIELD);
        // Missing int and long extras default to 0.
        mFilterItems = getIntent().getIntExtra(EXTAR_FILTER_NUMBER, 0);
        mItemId = getIntent().getLongExtra(EXTAR_ITEM_ID, 0);
        mItemTitle = getIntent().getStringExtra(EXTAR_ITEM_TITLE);
        mParentTableId = getIntent().getIntExtra(EXTAR_PARENT_TABLE_ID, 0);
        // If the layout field extra is absent, mLayoutField is null and this line throws a
        // NullPointerException.
        mTableId = mLayoutField.getConfig().getTable_id();
        mTypeCode = getIntent().getIntExtra(EXTRA_TABLE_TYPE_CODE, 0);
    }

    @SuppressWarnings({"ConstantConditions"})
    protected void initToolbar() {
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle(mLayoutField.getName());
        // The subtitle starts with the count passed in; onTotalUpdate later overwrites it with the
        // fragment's total.
        setFilterItems(mFilterItems);
    }

    private void setFilterItems(int filter) {
        // The count is formatted as a string into the resource text, so 12 is inserted as "12".
        getActionBarToolbar().setSubtitle(getString(R.string.sub_table_filter_count, String.valueOf(filter)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A created item reloads the list only on RESULT_OK, so a cancelled creation leaves the
        // list as it was.
        if (ItemActivity.ITEM_CREATE_REQUEST == requestCode) {
            if (resultCode == RESULT_OK) {
                onRefresh();
            }
        } else if (ItemActivity.ITEM_VIEW_REQUEST == requestCode) {
            // A deleted or modified item reloads the list; RESULT_FINISH_PARENT also leaves this
            // screen, going through onBackPressed so a changed count is still handed back.
            if (resultCode == ItemActivity.RESULT_DELETE || resultCode == ItemActivity.RESULT_MODIFIED) {
                onRefresh();
            } else if (resultCode == ItemActivity.RESULT_FINISH_PARENT) {
                onBackPressed();
            }
        }
    }

    private void initItemViewFilterFragment() {
        mFunctionBarFragment = (ItemListFunctionBarFragment) getSupportFragmentManager().findFragmentById(
                R.id.item_view_filter_fragment);
        mFunctionBarFragment.setTableId(mTableId);
        mFunctionBarFragment.setFilterResultNumber(mFilterItems);
    }

    private void initItemListFragment() {
        mItemListFragment = (ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.item_list_fragment);
        // The list fragment receives the full sub-table context: parent table, table, layout
        // field, owning item id, title and type code.
        mItemListFragment.setSubTable(mParentTableId, mTableId, mLayoutField, mItemId, mItemTitle, mTypeCode);
    }

    @Override
    public void onCustomFilterViewClick() {
        // The filter screen opens in filter mode with no view, so the edit-mode branch of
        // showFilterView is not taken from here.
        showFilterView(null, "ACTION_FILTER_MODE");
    }

    /**
     * 进入自定义筛选页面
     *
     * @param view
     * @param action
     */
    private void showFilterView(HBView view, String action) {
        insertEventLog("v4_filter_custom_click", String.valueOf(mTableId),
                String.valueOf(mTableId));
        Intent intent = new Intent();
        // Both branches set the action; only edit mode also attaches the view data.
        if (action.equals("ACTION_EDIT_MODE")) {
            intent.setAction(action);
            intent.putExtra("INTENT_KEY_VIEW_DATA", view);
        } else {
            intent.setAction(action);
        }

        // The space id is parsed from a stored setting; a non-numeric value makes parseInt throw a
        // NumberFormatException.
        int spaceId = Integer.parseInt(App.getInstance().getSettings().DEDAULT_SPACE.getValue());
        intent.putExtra("intentViewIdKey", 0);
        intent.putExtra("intentSpaceIdKey", spaceId);
        intent.putExtra("intentAppIdKey", mTableId);
        intent.putExtra("intentTableTypeCode", mTypeCode);
        intent.setClass(this, ItemListFilterActivity.class);
        // Started with request code 0, which has no branch in this class's onActivityResult, so
        // its result is not acted on here.
        startActivityForResult(intent, 0);
        super.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTotalUpdate(int totalNum) {
        // Only the subtitle follows the new total; mFilterItems keeps the starting value for the
        // comparison on exit.
        setFilterItems(totalNum);
    }

    @Override
    public void onRefresh() {
        mItemListFragment.onRefresh();
    }

    @Override
    public void onBackPressed() {
        // A result is set only after the first load has finished and the count differs. For
        // example, started with 5 and the fragment now reports 3: RESULT_OK carries the layout
        // field id and 3. If the counts are equal, or no load has finished, no result is set.
        if (mItemListFragment.firstRequestIsFinished() && mItemListFragment.getFilterItems() != mFilterItems) {
            Intent intent = new Intent();
            intent.putExtra(EXTAR_LAYOUT_FIELD_ID, mLayoutField.getLayoutFieldId());
            intent.putExtra(EXTAR_FILTER_NUMBER, mItemListFragment.getFilterItems());
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
