/*
 * Bottom sheet that lists every field type supported for apps and reports the type the user picks.
 * onCreateView wires the list to an adapter, and OnBindData fills it from
 * AppFieldWrapper.getSupportedAppFieldList. A tap marks the row, passes its type to the listener
 * if one is set, and closes the sheet.
 */
package com.bratelin.creater.table.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bratelin.R;
import com.bratelin.creater.table.adapter.FieldPickerDialogListAdapter;
import com.bratelin.creater.table.model.AppFieldWrapper;
import com.bratelin.view.AbstractBottomSheetDialog;
import com.jalsalio.sdk.domain.field.Field;

import java.util.List;

public class FieldPickerBottomSheetDialog extends AbstractBottomSheetDialog {


    private ListView mListView;
    private FieldPickerDialogListAdapter mAdapter;
    private OnTableFieldSelectListener onTableFieldSelectListener;


    public FieldPickerBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_chose_field_layout;
    }

    @Override
    protected void onCreateView(View view) {
        mListView = (ListView) view.findViewById(R.id.list_view);
        mAdapter = new FieldPickerDialogListAdapter(getContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the row checked before notifying anyone. The sheet is dismissed even when
                // no listener is set.
                mAdapter.setCurrentCheckedItem(position);
                if (onTableFieldSelectListener != null) {
                    AppFieldWrapper item = mAdapter.getItem(position);
                    onTableFieldSelectListener.onTableFieldSelect(item.getType());
                }
                dismiss();
            }
        });
    }

    /**
     * Returns null until onCreateView has created the adapter.
     */
    public AppFieldWrapper getItem(int pos) {
        return mAdapter == null ? null : mAdapter.getItem(pos);
    }


    @Override
    protected void OnBindData() {
        mAdapter.setData(AppFieldWrapper.getSupportedAppFieldList());
    }

    public void setOnTableFieldSelectListener(OnTableFieldSelectListener onTableFieldSelectListener) {
        this.onTableFieldSelectListener = onTableFieldSelectListener;
    }

    /**
     * Needs onCreateView to have run, since mAdapter is used without a null check. Finds the index
     * by rebuilding the same list OnBindData uses, so positions line up with the adapter rows. For
     * example, if the type sits third in the list, row 2 is checked. With no match, nothing
     * changes.
     */
    public void setCheckedItem(Field.Type type) {
        List<AppFieldWrapper> appFieldList = AppFieldWrapper.getSupportedAppFieldList();
        for (int i = 0; i < appFieldList.size(); i++) {
            if (appFieldList.get(i).getType() == type) {
                mAdapter.setCurrentCheckedItem(i);
            }
        }
    }


    public interface OnTableFieldSelectListener {
        void onTableFieldSelect(Field.Type type);
    }
}
