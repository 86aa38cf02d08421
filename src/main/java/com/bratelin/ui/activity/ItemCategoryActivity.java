/*
 * Lets the user view and pick the options of a single- or multiple-choice category field, then
 * hands the updated field back to the caller. onCreate narrows the options to the field's range if
 * there is one, preselects default options when the field holds no values, and binds the options
 * to the list. Taps on an editable field with update permission toggle each option's selected flag
 * in place. Single choice returns at once, while multiple choice waits for the submit or OK menu
 * item. Both paths rebuild the field's values from the selected options and return them under
 * "fieldUpdate" with RESULT_OK.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.CategoryListAdapter;
import com.bratelin.base.BaseListActivity;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.ToastUtil;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.value.CategoryDefaultValue;
import com.jalsalio.sdk.domain.field.value.CategoryValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选或单选
 */
public class ItemCategoryActivity extends BaseListActivity{
    /**
     * The category field extra must be present, since onCreate reads its configuration directly.
     */
    public static final String PARAM_KEY_CATEGORY_FIELD = "gategory_field";

    public static final String PARAM_KEY_CATEGORY_EDITABLE = "editable";
    public static final String PARAM_KEY_USER_ALLOW_UPDATE = "allow_update";
    public static final String PARAM_KEY_FIELD_STATUS = "fieldStatus";

    private boolean mEditable;
    private boolean mAllowUpdate;
    private CategoryField mField;
    private CategoryListAdapter mAdapter;
    /**
     * Set to false in onCreate unless the configuration type is "single".
     */
    private boolean mIsSingle = true;
    /**
     * The options shown in the list; their selected flags hold the current choice and are changed
     * in place on the same objects the configuration holds.
     */
    private List<CategoryValue.Data> mOptions;
    /**
     * Set by a default preselection or by any tap; the menu action returns a result only when this
     * is true.
     */
    private boolean mHasChanged;
    private boolean mIsColorFul;
    private List<Integer> mRange;
    private int mFieldStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clockRefresh();
        mField = (CategoryField) getIntent().getSerializableExtra(PARAM_KEY_CATEGORY_FIELD);
        mEditable = getIntent().getBooleanExtra(PARAM_KEY_CATEGORY_EDITABLE, false);
        // Update permission defaults to true, but editability defaults to false, so a caller must
        // pass editable to allow any change.
        mAllowUpdate = getIntent().getBooleanExtra(PARAM_KEY_USER_ALLOW_UPDATE, true);
        // Status 0 picks the submit menu, and any other value picks the OK menu.
        mFieldStatus = getIntent().getIntExtra(PARAM_KEY_FIELD_STATUS, 0);

        mIsColorFul = mField.getConfiguration().isColorful();
        //判断是否有range
        mRange = mField.getRange();
        // With a non-empty range, keeps the options whose id appears in the range, in
        // configuration order. For example, options 1, 2, 3 with range [3, 1] give 1, 3. An id
        // listed twice in the range adds that option twice.
        if(mRange!=null&&!mRange.isEmpty()){
            mOptions = new ArrayList<CategoryValue.Data>();//将option放到mOptions中
            List<CategoryValue.Data> availableOptions = mField.getConfiguration().getOptions();
            for (int i = 0; i < availableOptions.size(); i++) {
                long id = availableOptions.get(i).getId();
                for (int j = 0; j < mRange.size(); j++) {
                    // The Integer is unboxed and widened to long, so values are compared, not
                    // references.
                    if (mRange.get(j) == id) {//有range就只显示range里面的option
                        mOptions.add(availableOptions.get(i));
                    }
                }
            }
        }else {
            mOptions = mField.getConfiguration().getOptions();
        }

        //set default Value
        if(mField.valuesCount()==0){//新建
            CategoryDefaultValue defaultValue = mField.getDefaultSetting();
            if(defaultValue!=null && defaultValue.getValue()!=null && !defaultValue.getValue().isEmpty()){
                mHasChanged = true;
                for (int i = 0; i < mOptions.size(); i++) {
                    final long id = mOptions.get(i).getId();
                    for (int j = 0; j < defaultValue.getValue().size(); j++) {
                        if (defaultValue.getValue().get(j).equals(String.valueOf(id))) {
                            mOptions.get(i).setSelected(true);
                        }
                    }
                }
            }
        }


        final Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_ab_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing cancels without rebuilding the field's values.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        setTitle("目录");
        mAdapter = new CategoryListAdapter(this, mIsColorFul);
        int count = mField.valuesCount();
        HBDebug.v("jeff", "count:" +count);
        mAdapter.setValue(mField, mOptions);
        mListView.setDividerHeight(0);
        mListView.setAdapter(mAdapter);
        setHidenEmptyView();
        if (!mField.getConfiguration().getType().equals("single")) {
            mIsSingle = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without both editability and update permission no menu is shown, so the viewer can only
        // close.
        if (mEditable&&mAllowUpdate) {//只有可编辑权限才显示
            if(mFieldStatus == 0) {//完成或提交
                getMenuInflater().inflate(R.menu.menu_submit, menu);
            }else{
                getMenuInflater().inflate(R.menu.menu_ok, menu);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case R.id.action_submit://完成或提交
            case R.id.action_ok:
                // Rebuilds the field's values from the selected options, copying status, name,
                // color and id into a new CategoryValue for each one. For example, with options 2
                // and 4 selected, the field gets two values in list order.
                if (mHasChanged) {
                    mField.clearValues();
                    for (int i = 0; i < mOptions.size(); i++) {
                        if(mOptions.get(i).isSelected()){
                            CategoryValue.Data data = mOptions.get(i);
                            CategoryValue value = new CategoryValue(data);
                            value.setSelected(true);
                            value.setStatus(data.getStatus());
                            value.setName(data.getName());
                            value.setColor(data.getColor());
                            value.setId(data.getId());
                            mField.addValue(value);
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("fieldUpdate", mField);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Finishing without setResult leaves the default RESULT_CANCELED.
                    finish();
                }
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on a non-editable field do nothing; on an editable field without permission they
        // only show a toast.
        if(mEditable){//可编辑
            if(!mAllowUpdate){//判断权限
              ToastUtil. showToast(this, getString(R.string.no_authority_update_field), Toast.LENGTH_SHORT);
                return;
            }

            CategoryValue.Data data = mOptions.get(position);
            // Tapping a selected option clears it. In single mode the field is then returned with
            // no value.
            if (data.isSelected()) {
                data.setSelected(false);
            } else {
                // Clears all other options first, so that at most one stays selected.
                if (mIsSingle) {//清空别的
                    for (int i = 0; i < mOptions.size(); i++) {
                        mOptions.get(i).setSelected(false);
                    }
                }
                data.setSelected(true);
            }

            mAdapter.update(mOptions);
            mAdapter.notifyDataSetChanged();
            if (!mHasChanged) {
                mHasChanged = true;
            }


            //单选直接返回
            if (mIsSingle) {
                mField.clearValues();
                for (int i = 0; i < mOptions.size(); i++) {
                    if (mOptions.get(i).isSelected()) {
                        CategoryValue.Data option = mOptions.get(i);
                        CategoryValue value = new CategoryValue(option);
                        value.setSelected(true);
                        value.setStatus(option.getStatus());
                        value.setName(option.getName());
                        value.setColor(option.getColor());
                        value.setId(option.getId());
                        mField.addValue(value);

                    }
                }
                Intent intent = new Intent();
                intent.putExtra("fieldUpdate", mField);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
