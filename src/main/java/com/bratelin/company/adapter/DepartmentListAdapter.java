/*
 * Lists departments, each with a name, an icon, a selection radio and an arrow when it has
 * sub-departments. setMode picks single mode, which keeps one selected id and object, or multi
 * mode, which keeps a list. A radio tap updates the state for that mode, reports the new state to
 * the listener and redraws all rows. convert then recomputes each radio's selected look from that
 * state. A tap on the name is reported separately through onDepartmentViewClick.
 */
package com.bratelin.company.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bratelin.R;
import com.bratelin.company.config.Constants;
import com.bratelin.model2.CompanyDepartment;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.bratelin.view.htmltextview.widget.HtmlRadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门级别列表
 */

public class DepartmentListAdapter extends BaseQuickAdapter<CompanyDepartment, BaseViewHolder> {
    /**
     * Set through setMode before rows are bound. Both switches have no default branch, so a value
     * matching neither constant selects nothing and leaves radios unchanged.
     */
    private int mCurrentSelectMode;
    private OnDepartmentClickListener onDepartmentClickListener;
    /**
     * Selection for multi mode. setSelected removes entries by a new instance built from an id, so
     * removal follows CompanyDepartment's equals.
     */
    private ArrayList<CompanyDepartment> mSelectedDepartmentSet = new ArrayList<>();
    /**
     * Assigned only by a radio tap in single mode, so after setCheckedDepartmentId alone
     * getSelectedDepartment returns null.
     */
    private CompanyDepartment selectedDepartment;
    /**
     * Drives the single-mode radio state; it can be preset by setCheckedDepartmentId.
     */
    private int selectedDepartmentId;

    /**
     * layoutResId is not used; the row layout is fixed.
     */
    public DepartmentListAdapter(int layoutResId, List<CompanyDepartment> data) {
        super(R.layout.adapter_item_department, data);
    }

    public ArrayList<CompanyDepartment> getSelectedDepartments() {
        return mSelectedDepartmentSet;
    }

    @Override
    public CompanyDepartment getItem(int position) {
        return super.getItem(position);
    }

    @Override
    protected void convert(BaseViewHolder holder, CompanyDepartment item) {
        holder.setText(R.id.tv_department_name, item.getName());
        // A new listener is attached on each bind and captures this row's item, so recycled views
        // report the right department.
        holder.getView(R.id.tv_department_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDepartmentClickListener != null) {
                    onDepartmentClickListener.onDepartmentViewClick(item);
                }
            }
        });
        ((CommonIconTextView) holder.getView(R.id.common_tv_department_logo))
                .setIcon("&#xe984");
        HtmlRadioButton radio = (HtmlRadioButton) holder.getView(R.id.radioButton);
        radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mCurrentSelectMode) {
                    // single selection
                    case Constants.SELECT_MODE_SINGLE:
                        selectedDepartmentId = item.getCompany_department_id();
                        selectedDepartment = item;
                        break;
                    // multiple selection
                    case Constants.SELECT_MODE_MULTI:
                        // isSelected still holds the state from the last bind. A selected radio is
                        // removed on tap; otherwise the item is added once.
                        if (radio.isSelected()) {
                            mSelectedDepartmentSet.remove(item);
                        } else {
                            if (!mSelectedDepartmentSet.contains(item)) {
                                mSelectedDepartmentSet.add(item);
                            }
                        }
                        break;
                }
                if (onDepartmentClickListener != null) {
                    // Passes the new state: always true in single mode, otherwise the inverse of
                    // the bound one, e.g. bound as unselected gives true.
                    onDepartmentClickListener.onDepartmentSelect(item, mCurrentSelectMode == Constants.SELECT_MODE_SINGLE || !radio.isSelected());
                }
                // Every row is redrawn because in single mode the previously selected row must
                // lose its selected look too.
                DepartmentListAdapter.this.notifyDataSetChanged();
            }
        });
        switch (mCurrentSelectMode) {
            case Constants.SELECT_MODE_SINGLE:
                // Compares by id, so a preset id shows as selected before any tap.
                radio.setSelected(item.getCompany_department_id() == selectedDepartmentId);
                break;
            case Constants.SELECT_MODE_MULTI:
                radio.setSelected(mSelectedDepartmentSet.contains(item));
                break;
        }
        // Green when selected, grey-blue otherwise, following the state just set.
        radio.setTextColor(mContext.getResources().getColor(radio.isSelected() ? R.color.green_2DAF5A : R.color.blue_C7C7CD));
        // The arrow appears only when the sub-department count is above 0.
        holder.setVisible(R.id.iv_arrow, item.getSub_department_number() > 0);
    }

    public OnDepartmentClickListener getOnDepartmentClickListener() {
        return onDepartmentClickListener;
    }

    public void setOnDepartmentClickListener(OnDepartmentClickListener onDepartmentClickListener) {
        this.onDepartmentClickListener = onDepartmentClickListener;
    }

    /**
     * Only single mode reads this id.
     */
    public void setCheckedDepartmentId(int selecteddDepartmentId) {
        this.selectedDepartmentId = selecteddDepartmentId;
    }

    public void setMode(int mCurrentSelectMode) {
        this.mCurrentSelectMode = mCurrentSelectMode;
    }

    public CompanyDepartment getSelectedDepartment() {
        return selectedDepartment;
    }

    public interface OnDepartmentClickListener {
        void onDepartmentSelect(CompanyDepartment department, boolean isClicked);

        void onDepartmentViewClick(CompanyDepartment department);
    }

    /**
     * Only selected == false acts, removing the id from the multi-mode list and redrawing; true
     * does nothing.
     */
    public void setSelected(boolean selected, int CompanyDepartmentId) {
        if (!selected) {
            boolean isRemoved = mSelectedDepartmentSet.remove(new CompanyDepartment(CompanyDepartmentId));
            LogUtil.d(TAG, "remove CompanyDepartmentId =" + CompanyDepartmentId + ", isRemoved = " + isRemoved);
            notifyDataSetChanged();
        }
    }

}
