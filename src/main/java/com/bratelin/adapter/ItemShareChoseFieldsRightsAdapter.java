/*
 * Binds each Field to a row with a visibility checkbox and, only when permission is
 * "view_and_update", an update checkbox. That box is shown only for fields that are in the
 * allowed-update list and are not calculation or separator types. Both boxes share one
 * onCheckedChanged, which finds the field from the view's tag and keeps update rights a subset of
 * visibility: checking update adds visibility, and unchecking visibility removes update.
 * setAllowUpdateFieldIds must come before setData and before binding under "view_and_update",
 * since both read that list. After each change the listener learns whether every eligible field is
 * checked.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.widget.CompoundButton;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.SingleItemContainer;
import com.jalsalio.sdk.domain.field.Field;

import java.util.ArrayList;
import java.util.List;

//分享选择字段权限页
public class ItemShareChoseFieldsRightsAdapter extends CommonAdapter<Field> implements CompoundButton.OnCheckedChangeListener {

    /**
     * Ids of fields granted visibility; the getter hands out this live list.
     */
    private List<Long> displayFieldIds = new ArrayList<>();

    /**
     * Null until setAllowUpdateFieldIds runs, which replaces a null argument with an empty list.
     */
    private List<Long> finalAllowUpdateFieldIds;//最终过滤的列表

    public List<Long> getDisplayFieldIds() {
        return displayFieldIds;
    }

    public void setDisplayFieldIds(List<Long> displayFieldIds) {
        this.displayFieldIds = displayFieldIds;

    }

    private List<Long> updateFieldIds = new ArrayList<>();

    public List<Long> getUpdateFieldIds() {
        return updateFieldIds;
    }

    public void setUpdateFieldIds(List<Long> updateFieldIds) {
        this.updateFieldIds = updateFieldIds;
        if (this.updateFieldIds == null) {
            this.updateFieldIds = new ArrayList<>();
        }
    }

    private List<Long> mFilteringFieldList = new ArrayList<>();//需要被过滤的列表，排除算术公式和巨剑字段

    /**
     * Filled by setData with ids that are neither excluded types nor outside the allowed-update
     * list; selectAll copies it into updateFieldIds, and its size is compared with that list to
     * decide the "all update" state.
     */
    private List<Long> mFilteringUpdateFieldList = new ArrayList<>();
    /**
     * Every id passed to setData, excluded types included, so selecting all visibility covers
     * separators and calculations too.
     */
    private List<Long> mAllFieldList = new ArrayList<>();//所有的字段列表

    public ItemShareChoseFieldsRightsAdapter(Context context) {
        super(context);
    }

    @Override
    public void convertView(ViewHolder helper, Field item, int position) {

        SingleItemContainer itemContainer = (SingleItemContainer) helper.getView(R.id.single_item_container);


        //设置Item选中的样式
        if (position == 0) {
            // The first row gets 1, the last gets 3, and the rest get 2; a single row is position
            // 0, so the first branch wins and it gets 1.
            itemContainer.setLocation(1);
        } else if (position == getCount() - 1) {
            itemContainer.setLocation(3);
        } else {
            itemContainer.setLocation(2);
        }

        itemContainer.setTitle(item.getName());
        ((AppCompatCheckBox) helper.getView(R.id.checkbox_view)).setOnCheckedChangeListener(this);
        // The tag is set before setChecked, so any callback that setChecked fires reads this row's
        // field id rather than one left over from a recycled view.
        helper.getView(R.id.checkbox_view).setTag(item.getFieldId());
        helper.setChecked(R.id.checkbox_view, displayFieldIds.contains(item.getFieldId()));


        //因为对更新和可见的字段有联动关系，所以当Permission是view_and_update的时候，才显示更新checkbox
        if ("view_and_update".equals(permission)) {
            // Example: an allowed calculation field still hides its update box, because
            // isExcludedField returns true.
            if (finalAllowUpdateFieldIds.contains(item.getFieldId()) && !isExcludedField(item)) {
                helper.setVisible(R.id.checkbox_update, true, true);
            } else {
                helper.setVisible(R.id.checkbox_update, false, true);
            }

            helper.getView(R.id.checkbox_update).setTag(item.getFieldId());
            ((AppCompatCheckBox) helper.getView(R.id.checkbox_update)).setOnCheckedChangeListener(this);
            helper.setChecked(R.id.checkbox_update, updateFieldIds.contains(item.getFieldId()));
        } else {
            helper.setVisible(R.id.checkbox_update, false, true);
        }
    }


    /**
     * 计算 字段和算术公式这两个字段焙forbidden，因为不能输入。
     */
    private boolean isExcludedField(Field item) {
        return item.getType() == Field.Type.calculation
                || item.getType() == Field.Type.separator
                || item.getType() == Field.Type.separator2;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The tag is the Long field id stored in convertView; its boxed type makes the later
        // remove calls use remove(Object) rather than removal by index.
        Long fieldId = (Long) buttonView.getTag();
        switch (buttonView.getId()) {
            case R.id.checkbox_view:
                addOrRemoveField(displayFieldIds, fieldId, isChecked);

                //可见的选中状态发生变化时，如果当前的字段在更新字段可选范围内且已经被选中，应该同时更新这个被选中字段的更新权限
                if (!isChecked && updateFieldIds.contains(fieldId)) {
                    updateFieldIds.remove(fieldId);
                }

                if (onFieldsRightsCheckChangedListener != null) {
                    // Sizes alone are compared: with 5 fields in total and 5 visible ids, true is
                    // reported; addOrRemoveField never adds duplicates, which keeps this count
                    // meaningful.
                    onFieldsRightsCheckChangedListener.onDisplayRightCheckListener(mAllFieldList.size() == displayFieldIds.size());
                }
                break;
            case R.id.checkbox_update:
                addOrRemoveField(updateFieldIds, fieldId, isChecked);

                //更新checkbox勾选状态发生变化时，可见的更新也要发生变化。
                if (isChecked && !displayFieldIds.contains(fieldId)) {
                    displayFieldIds.add(fieldId);
                }

                if (onFieldsRightsCheckChangedListener != null) {
                    onFieldsRightsCheckChangedListener.onUpdateRightCheckListener(mFilteringUpdateFieldList.size() == updateFieldIds.size());
                }
                break;

        }
        // Redraws all rows so the other, linked checkbox shows the change made above.
        notifyDataSetChanged();


    }

    private void addOrRemoveField(List<Long> fieldList, Long itemId, boolean isCheck) {
        LogUtil.d("Tata", "addOrRemoveField: fieldId =" + itemId);
        // Checking adds the id once only, and unchecking removes it by object equality; an absent
        // id leaves the list unchanged.
        if (isCheck) {
            if (!fieldList.contains(itemId)) {
                fieldList.add(itemId);
            }
        } else {
            fieldList.remove(itemId);
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_item_share_fields_right;
    }

    public void selectAll(String fieldType, boolean isSelectAll) {
        // "view" targets visibility and any other value targets update; clearing visibility also
        // clears update, and selecting all update also selects every field as visible.
        if ("view".equals(fieldType)) {
            //点击全选可见的时候，如果勾选全部的可见，那么自动弹出发现就可以不操作了，如果全选不勾选可见那么对应的所有的update的弹出也不勾选
            if (isSelectAll) {
                displayFieldIds.clear();
                displayFieldIds.addAll(mAllFieldList);
            } else {
                displayFieldIds.clear();
                updateFieldIds.clear();
            }

        } else {
            if (isSelectAll) {
                updateFieldIds.clear();
                updateFieldIds.addAll(mFilteringUpdateFieldList);
                displayFieldIds.clear();
                displayFieldIds.addAll(mAllFieldList);
            } else {
                updateFieldIds.clear();
            }

        }
        notifyDataSetChanged();


    }

    @Override
    public void setData(List<Field> list) {
        // Each call appends to the three lists without clearing them first, and the check on
        // finalAllowUpdateFieldIds needs setAllowUpdateFieldIds to have run already.
        if (!HBUtils.isEmpty(list)) {
            for (Field field : list) {
                if (!isExcludedField(field)) {
                    mFilteringFieldList.add(field.getFieldId());
                    if (finalAllowUpdateFieldIds.contains(field.getFieldId())) {
                        mFilteringUpdateFieldList.add(field.getFieldId());
                    }
                }
                mAllFieldList.add(field.getFieldId());
            }
        }
        super.setData(list);
    }

    /**
     * 接口监听
     */
    public interface OnFieldsRightsCheckChangedListener {
        void onDisplayRightCheckListener(boolean isEnable);

        void onUpdateRightCheckListener(boolean isEnable);

    }

    OnFieldsRightsCheckChangedListener onFieldsRightsCheckChangedListener;


    public OnFieldsRightsCheckChangedListener getOnFieldsRightsCheckChangedListener() {
        return onFieldsRightsCheckChangedListener;
    }

    public void setOnFieldsRightsCheckChangedListener(OnFieldsRightsCheckChangedListener onFieldsRightsCheckChangedListener) {
        this.onFieldsRightsCheckChangedListener = onFieldsRightsCheckChangedListener;
    }

    private String permission;

    /**
     * Only the exact string "view_and_update" makes convertView show the update box; null or any
     * other value hides it.
     */
    public void setPermission(String permissions) {
        permission = permissions;
    }

    public void setAllowUpdateFieldIds(List<Long> finalAllowUpdateFieldIds) {
        this.finalAllowUpdateFieldIds = finalAllowUpdateFieldIds;
        if (this.finalAllowUpdateFieldIds == null) {
            this.finalAllowUpdateFieldIds = new ArrayList<>();
        }
    }
}
