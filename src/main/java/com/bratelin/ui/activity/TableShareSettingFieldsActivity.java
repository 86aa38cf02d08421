/*
 * Lets the user choose which table fields a share may view, create and update, and returns that
 * choice to the activity that opened it. start passes the table id, the share rights and the
 * current field selection in the intent. onCreate reads these extras, hides each select-all box
 * whose right is "unallowed", then loads the table through Bratelin.tableHelper. Each load fills
 * the adapter with the fields and layout fields to show and sets the three select-all boxes. The
 * isClickFromItem flag stops box changes made by code from being passed on to the adapter, and
 * going back writes the adapter's selected ids and the box states into the field bean before
 * finishing with RESULT_OK.
 */
package com.bratelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.bratelin.R;
import com.bratelin.adapter.ChoseFieldsRightsAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.model2.Table;
import com.bratelin.model2.TableShare;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.EmptyView;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.LayoutField;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself listens to all three select-all boxes, and onCheckedChanged tells them apart
 * by view id.
 */
public class TableShareSettingFieldsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {


    private static final String EXTRA_KEY_SHARE_RIGHT = "EXTRA_KEY_SHARE_RIGHT";
    private static final String EXTRA_KEY_RIGHTS = "EXTRA_KEY_RIGHTS";
    /**
     * Public so the caller can read the edited FieldsBean from the result intent under the same
     * key that start uses to send it in.
     */
    public static final String EXTRA_KEY_FIELDS = "EXTRA_KEY_FIELDS";

    /**
     * start passes this request code to startActivityForResult, so the caller's onActivityResult
     * must check for it.
     */
    public static final int REQ_CODE_SETTING_FIELD = 32;


    private ListView mListView;
    private ChoseFieldsRightsAdapter mAdapter;
    private EmptyView mEmptyView;


    private AppCompatCheckBox mViewCheckBox;
    private AppCompatCheckBox mCreateCheckBox;
    private AppCompatCheckBox mUpdateCheckBox;

    /**
     * Both come from the launching intent, and mFields is edited in place and sent back when the
     * user leaves.
     */
    private TableShare.Rights mRights;
    private int tableId;
    private TableShare.FieldsBean mFields;
    /**
     * True while code, not the user, changes a select-all box, so onCheckedChanged leaves the
     * adapter's row selection alone.
     */
    private boolean isClickFromItem = false;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_table_share_setting_fields;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBarWithTitle(R.string.activity_title_table_share_fields, getBackClickListener());
        // Must run before initView, which reads mRights to hide boxes, and before initData, which
        // needs tableId and mFields.
        parseIntent(getIntent());
        initView();
        // The list and adapter must exist before initData, because its load callbacks fill them.
        initListViewAndAdapter();
        initData();
    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            mFields = (TableShare.FieldsBean) intent.getSerializableExtra(EXTRA_KEY_FIELDS);
            LogUtil.d(TAG, "parseIntent: mFields = " + mFields);
            mRights = (TableShare.Rights) intent.getSerializableExtra(EXTRA_KEY_RIGHTS);
            // The table id uses a literal key that start also writes, and it falls back to 0 when
            // the extra is absent.
            tableId = intent.getIntExtra("EXTRA_KEY_TABLE_ID", 0);
        }
    }

    private void initView() {
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);

        mViewCheckBox = (AppCompatCheckBox) findViewById(R.id.checkbox_view_select_all);
        mViewCheckBox.setOnCheckedChangeListener(this);
        // A right set to "unallowed" makes its box INVISIBLE rather than GONE, so the box keeps
        // its place in the header row.
        if ("unallowed".equals(mRights.getView())) {
            mViewCheckBox.setVisibility(View.INVISIBLE);
        } else {
            mViewCheckBox.setVisibility(View.VISIBLE);
        }

        mCreateCheckBox = (AppCompatCheckBox) findViewById(R.id.checkbox_create_select_all);
        mCreateCheckBox.setOnCheckedChangeListener(this);
        if ("unallowed".equals(mRights.getCreate())) {
            mCreateCheckBox.setVisibility(View.INVISIBLE);
        } else {
            mCreateCheckBox.setVisibility(View.VISIBLE);
        }

        mUpdateCheckBox = (AppCompatCheckBox) findViewById(R.id.checkbox_update_select_all);
        mUpdateCheckBox.setOnCheckedChangeListener(this);
        if ("unallowed".equals(mRights.getUpdate())) {
            mUpdateCheckBox.setVisibility(View.INVISIBLE);
        } else {
            mUpdateCheckBox.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // The cached table and the freshly loaded one both go through loadData, so the list and
        // boxes can be built twice; each pass rebuilds the row list from scratch and resets the
        // boxes.
        Bratelin.tableHelper.getTable(tableId, new DataLoaderCallback<Table>() {
            @Override
            public void onLoadCacheFinished(Table object) {
                LogUtil.d(TAG, "onLoadCacheFinished: object = " + object);
                loadData(object);
            }

            @Override
            public void onLoadDataFinished(Table object) {
                LogUtil.d(TAG, "onLoadDataFinished: object = " + object);
                loadData(object);
            }

            private void loadData(Table object) {
                if (object != null) {
                    mEmptyView.hideEmptyView();
                    mListView.setVisibility(View.VISIBLE);
                    List<Field> fields = object.getFields();

                    List<Field> filteredFieldList = new ArrayList<>();

                    // Plain fields come first and layout fields follow. For example, fields A, B
                    // (attach) and C with layout fields L1 and a sub_table give the rows A, C, L1.
                    for (Field field : fields) { // skip attach fields
                        if (!field.is_attach_field())
                            filteredFieldList.add(field);
                    }

                    List<LayoutField> layoutFields = object.getLayoutFields();
                    for (LayoutField layoutField : layoutFields) {// skip sub_table & sub_table_area
                        if (layoutField.getType() != Field.Type.sub_table &&
                                layoutField.getType() != Field.Type.sub_table_area) {
                            filteredFieldList.add(layoutField);
                        }
                    }

                    // The stored ids and rights reach the adapter before setData, so the first
                    // drawing of the rows already shows the saved selection.
                    mAdapter.setSelectedCreateFieldIds(mFields.getCreate().getField_ids());
                    mAdapter.setSelectedUpdateFieldIds(mFields.getUpdate().getField_ids());
                    mAdapter.setSelectedViewFieldIds(mFields.getView().getField_ids());

                    mAdapter.setRights(mRights);

                    mAdapter.setData(filteredFieldList);
                    // Clear the header boxes quietly, so a checked box below selects its rows on every load.
                    isClickFromItem = true;
                    mViewCheckBox.setChecked(false);
                    mCreateCheckBox.setChecked(false);
                    mUpdateCheckBox.setChecked(false);
                    isClickFromItem = false;
                    // A part that shares every field (a new share has is_all and no ids) starts
                    // with its select-all box checked, which selects every row. The create and update
                    // boxes also select every row for view, so they start checked only where that right is on.
                    mViewCheckBox.setChecked(mFields.getView().isIs_all());
                    mCreateCheckBox.setChecked(mFields.getCreate().isIs_all() && !"unallowed".equals(mRights.getCreate()));
                    mUpdateCheckBox.setChecked(mFields.getUpdate().isIs_all() && !"unallowed".equals(mRights.getUpdate()));
                } else {
                    // A null table hides the list and shows the empty-content text instead.
                    mListView.setVisibility(View.GONE);
                    mEmptyView.setEmptyView(getString(R.string.empty_content));
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                // A failed load clears the screen the same way as a null table and also shows the
                // error message.
                mListView.setVisibility(View.GONE);
                mEmptyView.setEmptyView(getString(R.string.empty_content));
                show(e.getMessage());
            }
        });
    }

    private boolean isFieldContains(int type, Long fieldId) {
        switch (type) {
            case ChoseFieldsRightsAdapter.TYPE_VIEW:
                if (mFields.getView().getField_ids() != null)
                    return mFields.getView().getField_ids().contains(fieldId);
                break;
            case ChoseFieldsRightsAdapter.TYPE_CREATE:
                if (mFields.getCreate().getField_ids() != null)
                    return mFields.getCreate().getField_ids().contains(fieldId);
                break;
            case ChoseFieldsRightsAdapter.TYPE_UPDATE:
                if (mFields.getUpdate().getField_ids() != null)
                    return mFields.getUpdate().getField_ids().contains(fieldId);
                break;

        }
        return false;
    }

    private void initListViewAndAdapter() {
        mListView = (ListView) findViewById(android.R.id.list);
        mAdapter = new ChoseFieldsRightsAdapter(this);
        // The adapter reports through this listener whether every row of a type is now selected,
        // and the matching header box is set to that value.
        mAdapter.setOnFieldRightCheckChangeListener(getFieldRightCheckListener());
        mListView.setAdapter(mAdapter);
    }

    private ChoseFieldsRightsAdapter.OnFieldRightCheckChangeListener getFieldRightCheckListener() {
        return new ChoseFieldsRightsAdapter.OnFieldRightCheckChangeListener() {
            @Override
            public void onFieldViewRightCheck(boolean isSelectAll) {
                // Raising the flag around setChecked keeps onCheckedChanged from calling
                // selectAll, which would otherwise push the box value back onto every row and
                // overwrite the user's single-row choice.
                isClickFromItem = true;
                mViewCheckBox.setChecked(isSelectAll);
                isClickFromItem = false;
            }

            @Override
            public void onFieldCreateRightCheck(boolean isSelectAll) {
                LogUtil.d(TAG, "onFieldCreateRightCheck: isSelectAll= " + isSelectAll);
                isClickFromItem = true;
                mCreateCheckBox.setChecked(isSelectAll);
                isClickFromItem = false;
            }

            @Override
            public void onFieldUpdateRightCheck(boolean isSelectAll) {
                LogUtil.d(TAG, "onFieldUpdateRightCheck: isSelectAll= " + isSelectAll);
                isClickFromItem = true;
                mUpdateCheckBox.setChecked(isSelectAll);
                isClickFromItem = false;
            }
        };
    }

    private View.OnClickListener getBackClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow goes through onBackPressed, so both kinds of back save the
                // result the same way.
                onBackPressed();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // For each part, the ids come from the adapter's current selection and is_all comes from
        // the header box. An invisible box for an "unallowed" right still stores its checked
        // state.
        mFields.getCreate().setField_ids(mAdapter.getSelectedCreateFieldIds());
        mFields.getCreate().setIs_all(mCreateCheckBox.isChecked());
        mFields.getView().setField_ids(mAdapter.getSelectedViewFieldIds());
        mFields.getView().setIs_all(mViewCheckBox.isChecked());
        mFields.getUpdate().setField_ids(mAdapter.getSelectedUpdateFieldIds());
        mFields.getUpdate().setIs_all(mUpdateCheckBox.isChecked());
        Intent data = new Intent();
        data.putExtra(EXTRA_KEY_FIELDS, mFields);
        // The result is always RESULT_OK with the whole bean, even when nothing changed, so the
        // caller can take mFields as the new state.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // ignore changes triggered programmatically from the list items
        if (!isClickFromItem) {
            LogUtil.d(TAG, "onCheckedChanged: ");
            // Each box id maps to the adapter type whose rows it selects or clears together.
            switch (buttonView.getId()) {
                case R.id.checkbox_view_select_all:
                    mAdapter.selectAll(ChoseFieldsRightsAdapter.TYPE_VIEW, isChecked);
                    break;
                case R.id.checkbox_update_select_all:
                    mAdapter.selectAll(ChoseFieldsRightsAdapter.TYPE_UPDATE, isChecked);
                    break;
                case R.id.checkbox_create_select_all:
                    mAdapter.selectAll(ChoseFieldsRightsAdapter.TYPE_CREATE, isChecked);
                    break;
            }
        }
    }

    /**
     * context is cast to Activity to start this screen for a result, so a non-Activity context
     * throws ClassCastException. The rights and fields go in as Serializable extras, and
     * parseIntent casts them back.
     */
    public static void start(Context context, int table_id, TableShare.Rights rights, TableShare.FieldsBean fields) {
        Intent starter = new Intent(context, TableShareSettingFieldsActivity.class);
        starter.putExtra("EXTRA_KEY_TABLE_ID", table_id);
        starter.putExtra(EXTRA_KEY_FIELDS, fields);
        starter.putExtra(TableShareSettingFieldsActivity.EXTRA_KEY_RIGHTS, rights);
        ((Activity) context).startActivityForResult(starter, REQ_CODE_SETTING_FIELD);
    }
}
