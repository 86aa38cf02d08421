/*
 * Adapter for a list of fields where each row has three checkboxes, for view, create and update
 * rights. The chosen field ids are kept in three lists, one per right. setData records the ids of
 * all fields, and separately the ids that are not calculation or separator fields. On each bind,
 * rows read mRights to hide a whole column and read the three lists to set each box. A click, or
 * selectAll, edits the lists so that create or update on a field also gives it view, and removing
 * view removes the other two. After a single click the listener is told whether that column is now
 * fully selected. setRights and the three id setters must be called before the list is drawn,
 * because binding reads them.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.widget.CompoundButton;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.model2.TableShare;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.SingleItemContainer;
import com.jalsalio.sdk.domain.field.Field;

import java.util.ArrayList;
import java.util.List;

public class ChoseFieldsRightsAdapter extends CommonAdapter<Field> implements CompoundButton.OnCheckedChangeListener{

    /**
     * Type codes for selectAll and isFieldContains, one per checkbox column.
     */
    public static final int TYPE_VIEW = 0;
    public static final int TYPE_CREATE = 1;
    public static final int TYPE_UPDATE = 2;
    private int currentType = -1;
    private boolean isSelectAll = false;
    private List<Long> mSelectedViewFieldIds;
    private List<Long> mSelectedCreateFieldIds;
    private List<Long> mSelectedUpdateFieldIds;
    OnFieldRightCheckChangeListener onFieldRightCheckChangeListener;
    /**
     * Ids of every field in data order, rebuilt by setData; this is the full set used when all
     * view boxes get selected.
     */
    private final List<Long> allFieldIdList = new ArrayList<>();
    /**
     * Ids of the fields that show create and update boxes; its size is the "everything selected"
     * count for those two columns.
     */
    private final List<Long> fieldWithoutCalculationIdList = new ArrayList<>();
    /**
     * Read on every bind, so it has to be set before the first row is drawn.
     */
    private TableShare.Rights mRights;

    public ChoseFieldsRightsAdapter(Context context) {
        super(context);
    }

    public List<Long> getSelectedViewFieldIds() {
        return mSelectedViewFieldIds;
    }

    public List<Long> getSelectedCreateFieldIds() {
        return mSelectedCreateFieldIds;
    }

    public List<Long> getSelectedUpdateFieldIds() {
        return mSelectedUpdateFieldIds;
    }

    /**
     * Stores a copy, so toggling boxes never changes the caller's list. A null argument stores a new
     * empty list.
     */
    public void setSelectedViewFieldIds(List<Long> mSelectedViewFieldIds) {
        if (mSelectedViewFieldIds != null) {
            this.mSelectedViewFieldIds = new ArrayList<>(mSelectedViewFieldIds.size());
            this.mSelectedViewFieldIds.addAll(mSelectedViewFieldIds);
        } else {
            this.mSelectedViewFieldIds = new ArrayList<>();
        }
    }

    /**
     * Same copy-or-empty rule as the view setter, for the create ids.
     */
    public void setSelectedCreateFieldIds(List<Long> selectedCreateFieldIds) {
        if (selectedCreateFieldIds != null) {
            this.mSelectedCreateFieldIds = new ArrayList<>(selectedCreateFieldIds.size());
            this.mSelectedCreateFieldIds.addAll(selectedCreateFieldIds);
        } else {
            this.mSelectedCreateFieldIds = new ArrayList<>();
        }
    }

    /**
     * Same copy-or-empty rule as the view setter, for the update ids.
     */
    public void setSelectedUpdateFieldIds(List<Long> mSelectedUpdateFieldIds) {
        if (mSelectedUpdateFieldIds != null) {
            this.mSelectedUpdateFieldIds = new ArrayList<>(mSelectedUpdateFieldIds.size());
            this.mSelectedUpdateFieldIds.addAll(mSelectedUpdateFieldIds);
        } else {
            this.mSelectedUpdateFieldIds = new ArrayList<>();
        }
    }

    @Override
    public void convertView(ViewHolder helper, final Field item, int position) {
        // With a single row, position 0 is also the last position, but the first branch wins and
        // the row gets location 1.
        SingleItemContainer itemContainer = (SingleItemContainer) helper.getView(R.id.single_item_container);
        // location: 1 = top, 2 = middle, 3 = bottom
        if (position == 0) {
            itemContainer.setLocation(1);
        } else if (position == getCount() - 1) {
            itemContainer.setLocation(3);
        } else {
            itemContainer.setLocation(2);
        }

        itemContainer.setTitle(item.getName());
        ((AppCompatCheckBox) helper.getView(R.id.checkbox_view)).setOnCheckedChangeListener(this);
        if ("unallowed".equals(mRights.getView())) {
            // When the view right is "unallowed" the box is hidden, and its tag and checked state
            // are not refreshed.
            helper.setVisible(R.id.checkbox_view, false, true);
        } else {
            helper.setTag(R.id.checkbox_view, item.getFieldId());
            helper.setChecked(R.id.checkbox_view, isFieldContains(TYPE_VIEW, item.getFieldId()));
            helper.setVisible(R.id.checkbox_view, true);
        }


        // Calculation and separator fields never get a create box, which matches the count kept in
        // fieldWithoutCalculationIdList.
        if (isExcludedField(item)) {
            helper.setVisible(R.id.checkbox_create, false, true);
        } else {
            if("unallowed".equals(mRights.getCreate())) {
                helper.setVisible(R.id.checkbox_create, false, true);
            } else {
                ((AppCompatCheckBox) helper.getView(R.id.checkbox_create)).setOnCheckedChangeListener(this);
                helper.setTag(R.id.checkbox_create, item.getFieldId());
                helper.setVisible(R.id.checkbox_create, true);
                helper.setChecked(R.id.checkbox_create, isFieldContains(TYPE_CREATE, item.getFieldId()));
            }
        }

        // Same exclusion for the update box, so the create and update columns always cover the
        // same rows.
        if (isExcludedField(item)) {
            helper.setVisible(R.id.checkbox_update, false, true);
        } else {
            if ("unallowed".equals(mRights.getUpdate())) {
                helper.setVisible(R.id.checkbox_update, false, true);
            } else {
                ((AppCompatCheckBox) helper.getView(R.id.checkbox_update)).setOnCheckedChangeListener(this);
                helper.setTag(R.id.checkbox_update, item.getFieldId());
                helper.setChecked(R.id.checkbox_update, isFieldContains(TYPE_UPDATE, item.getFieldId()));
                helper.setVisible(R.id.checkbox_update, true);
            }
        }
    }

    /**
     * setData uses the same test, so the rows that show create/update boxes and the "all" count
     * for those columns agree.
     */
    private boolean isExcludedField(Field item) {
        return item.getType() == Field.Type.calculation || item.getType() == Field.Type.separator|| item.getType() == Field.Type.separator2;
    }

    /**
     * Looks the id up in the list for the given type code. An unknown code returns false. The
     * matching list must already have been set.
     */
    private boolean isFieldContains(int typeUpdate, Long fieldId) {
        boolean isFieldContains = false;
        switch (typeUpdate) {
            case TYPE_VIEW:
                isFieldContains = mSelectedViewFieldIds.contains(fieldId);
                break;
            case TYPE_CREATE:
                isFieldContains = mSelectedCreateFieldIds.contains(fieldId);
                break;
            case TYPE_UPDATE:
                isFieldContains = mSelectedUpdateFieldIds.contains(fieldId);
                break;
        }
        return isFieldContains;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtil.d("Tata","onCheckedChanged: isChecked = " + isChecked);
        // The field id stored as the tag when the row was bound.
        final Long fieldId = (Long) buttonView.getTag();
        switch (buttonView.getId()) {
            case R.id.checkbox_view:
                LogUtil.d("Tata","onCheckedChanged: ---00");
                addOrRemoveField(mSelectedViewFieldIds, fieldId, isChecked);
                if (onFieldRightCheckChangeListener != null) {
                    // View counts as all selected when its list has one id per row; for example 5
                    // rows and 5 ids gives true.
                    onFieldRightCheckChangeListener.onFieldViewRightCheck(mSelectedViewFieldIds.size() == getCount());
                }
                // Removing view also removes create and update for that field. Long.valueOf makes
                // this the remove-by-value overload, not remove-by-index.
                if (!isChecked) {
                    mSelectedUpdateFieldIds.remove(Long.valueOf(fieldId));
                    mSelectedCreateFieldIds.remove(Long.valueOf(fieldId));
                }
                break;
            case R.id.checkbox_create:
                LogUtil.d("Tata","onCheckedChanged: ---11");
                addOrRemoveField(mSelectedCreateFieldIds, fieldId, isChecked);
                if (onFieldRightCheckChangeListener != null) {
                    // Compared with the non-excluded count: 5 fields with 1 calculation field
                    // means create is "all" at 4 ids.
                    onFieldRightCheckChangeListener.onFieldCreateRightCheck(mSelectedCreateFieldIds.size() == fieldWithoutCalculationIdList.size());
                }

                // Checking create also adds view, unless the view right is "unallowed"; the update
                // branch below adds view without that check.
                if(!"unallowed".equals(mRights.getView())){
                if (isChecked) {
                    if (!mSelectedViewFieldIds.contains(fieldId)) {
                        mSelectedViewFieldIds.add(fieldId);
                        }
                    }
                }
                break;
            case R.id.checkbox_update:
                LogUtil.d("Tata","onCheckedChanged: ---22");
                addOrRemoveField(mSelectedUpdateFieldIds, fieldId, isChecked);
                if (onFieldRightCheckChangeListener != null) {
                    onFieldRightCheckChangeListener.onFieldUpdateRightCheck(mSelectedUpdateFieldIds.size() == fieldWithoutCalculationIdList.size());
                }
                if(isChecked) {
                    if(!mSelectedViewFieldIds.contains(fieldId)) {
                            mSelectedViewFieldIds.add(fieldId);
                        }
                    }
                break;
        }
        // Redraws every row so that boxes changed as a side effect, such as view after a create
        // click, show their new state.
        notifyDataSetChanged();
    }

    /**
     * Adding skips ids already present, so each list holds an id at most once. Because fieldId is
     * a Long, remove takes the by-value overload.
     */
    private void addOrRemoveField(List<Long> fieldList, Long fieldId, boolean isChecked) {
        if (isChecked) {
            if (!fieldList.contains(fieldId)) {
                fieldList.add(fieldId);
            }
        } else {
            fieldList.remove(fieldId);
        }
    }


    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_fields_right;
    }

    /**
     * Applies the single-click rules to every row at once. Selecting all create or update also
     * selects all view, and clearing view clears create and update too. The listener is not called
     * here.
     */
    public void selectAll(int type, boolean isChecked){
        currentType = type;
        isSelectAll = isChecked;
        switch (type) {
            case TYPE_VIEW:
                if (isSelectAll) {
                    // Cleared before addAll so an id is not added twice when it was already
                    // selected.
                    mSelectedViewFieldIds.clear();
                    mSelectedViewFieldIds.addAll(allFieldIdList);
                } else {
                    mSelectedViewFieldIds.clear();
                    mSelectedUpdateFieldIds.clear();
                    mSelectedCreateFieldIds.clear();
                }
                break;
            case TYPE_CREATE:
                if (isSelectAll) {
                    mSelectedCreateFieldIds.clear();
                    mSelectedCreateFieldIds.addAll(fieldWithoutCalculationIdList);
                    mSelectedViewFieldIds.clear();
                    mSelectedViewFieldIds.addAll(allFieldIdList);
                } else {
                    mSelectedCreateFieldIds.clear();
                }
                break;
            case TYPE_UPDATE:
                if (isSelectAll) {
                    mSelectedUpdateFieldIds.clear();
                    mSelectedUpdateFieldIds.addAll(fieldWithoutCalculationIdList);
                    mSelectedViewFieldIds.clear();
                    mSelectedViewFieldIds.addAll(allFieldIdList);
                } else {
                    mSelectedUpdateFieldIds.clear();
                }
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Each callback gets true when its column has every eligible field selected after a single
     * checkbox change.
     */
    public interface OnFieldRightCheckChangeListener {
        void onFieldViewRightCheck(boolean isAll);
        void onFieldCreateRightCheck(boolean isAll);
        void onFieldUpdateRightCheck(boolean isAll);
    }

    public void setOnFieldRightCheckChangeListener(OnFieldRightCheckChangeListener listener) {
        this.onFieldRightCheckChangeListener = listener;
    }

    /**
     * Both id lists are rebuilt before super.setData, so the counts are in place by the time rows
     * bind; null or empty data leaves them empty.
     */
    @Override
    public void setData(List<Field> data) {
        fieldWithoutCalculationIdList.clear();
        allFieldIdList.clear();
        if (!HBUtils.isEmpty(data)) {
            for (Field field : data) {
                if (!isExcludedField(field)) {
                    fieldWithoutCalculationIdList.add(field.getFieldId());
                }
                allFieldIdList.add(field.getFieldId());
            }
        }
        super.setData(data);
    }

    public void setRights(TableShare.Rights rights) {
        mRights = rights;
    }
}
