/*
 * Bottom sheet that lets the user choose which fields to search in, with a fuzzy-search checkbox
 * standing for the case where no field is selected. The caller passes the field list through
 * setData and any earlier choice through setSelectedFieldList. Both are read only when OnBindData
 * builds the adapter, and that method also uses the views that onCreateView looked up, so
 * onCreateView must run first. The checkbox and the adapter keep each other in step: checking the
 * box clears the adapter's selection, and each field toggle rechecks the box when the selected
 * count reaches zero. Pressing complete passes the adapter's selected list to the
 * OnSearchFilterListener and dismisses the sheet.
 */
package com.bratelin.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.bratelin.R;
import com.bratelin.adapter.ItemListSearchSettingAdapter;
import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.domain.field.Field;

import java.util.List;

public class SearchSettingBottomSheetDialog extends AbstractBottomSheetDialog implements View.OnClickListener, ItemListSearchSettingAdapter.OnFieldSelectedListener {
    private View completeView;
    private AppCompatCheckBox fuzzySearchCheckBox;
    private ItemListSearchSettingAdapter mAdapter;
    private RecyclerView mRecyclerView;
    OnSearchFilterListener onSearchFilterListener;
    private List<Field> fields;
    private List<String> selectedFieldsString;

    public SearchSettingBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bottom_sheet_search_setting;
    }

    @Override
    protected void onCreateView(View view) {
        fuzzySearchCheckBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox_fuzzy_search);
        fuzzySearchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking clears the selection. Unchecking, as onFieldSelect does when at
                // least one field is picked, leaves the selection as it is.
                if (isChecked) {
                    mAdapter.clearSelectedFields();
                }
            }
        });
        completeView = view.findViewById(R.id.complete);
        completeView.setOnClickListener(this);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    protected void OnBindData() {
        mAdapter = new ItemListSearchSettingAdapter(getContext());
        mAdapter.setOnFieldSelectedListener(this);
        mAdapter.setData(fields);
        mRecyclerView.setAdapter(mAdapter);
        // With no earlier selection the box starts checked. Checking it fires the listener above,
        // which calls clearSelectedFields on the adapter created just before, so mAdapter must
        // already be set at this point.
        if (HBUtils.isEmpty(selectedFieldsString))
        {
            fuzzySearchCheckBox.setChecked(true);
        } else
        {
            mAdapter.setSelectedFieldList(selectedFieldsString);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete:
                onCompleteClick();
                break;
        }
    }

    private void onCompleteClick() {
        if (onSearchFilterListener != null) {
            // The listener is optional; without one the sheet still closes.
            onSearchFilterListener.onSearchSetting(mAdapter.getSelectedFieldList());
        }
        dismiss();
    }

    public void setData(List<Field> fields) {
        this.fields = fields;
    }

    @Override
    public void onFieldSelect(Field field, int position, int selectedCount) {
        // For example, deselecting the last field gives selectedCount 0, so the box is checked and
        // the already empty selection is cleared. Selecting one field gives 1, which unchecks the
        // box.
        fuzzySearchCheckBox.setChecked(selectedCount == 0);
    }

    public void setOnSearchFilterListener(OnSearchFilterListener onSearchFilterListener) {
        this.onSearchFilterListener = onSearchFilterListener;
    }

    public interface OnSearchFilterListener {
        void onSearchSetting(List<String> selectedFieldList);
    }

    public void setSelectedFieldList(List<String> selectFieldId) {
        this.selectedFieldsString = selectFieldId;
    }
}
