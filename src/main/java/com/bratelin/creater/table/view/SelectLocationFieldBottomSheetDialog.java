/*
 * Bottom sheet listing a table's location fields, minus one excluded field, and reporting the
 * tapped field to a listener. The adapter is created lazily in getAdapter, while setData and
 * onItemClick use it directly, so getAdapter must have run before either. A tap runs the base
 * handling, notifies the listener and then closes the sheet.
 */
package com.bratelin.creater.table.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.bratelin.creater.table.adapter.LocationTypeDialogListAdapter;
import com.bratelin.view.AbstractListBottomSheetDialog;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.LocationField;

import java.util.ArrayList;
import java.util.List;

public class SelectLocationFieldBottomSheetDialog extends AbstractListBottomSheetDialog {


    private static final String TAG = "SelectLocationFieldBottomSheetDialog";
    private LocationTypeDialogListAdapter mAdapter;
    private long excludeFieldId;
    private List<Field> fields;

    @Override
    protected BaseAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new LocationTypeDialogListAdapter(getContext());
        }
        return mAdapter;
    }

    @Override
    protected String getTitle() {
        return "位置字段";
    }


    /**
     * Ignored while the adapter does not exist yet.
     */
    public void setCurrentSelectField(LocationField field) {
        if (mAdapter != null) {
            mAdapter.setSelectedField(field);
        }

    }

    public interface OnLocationFieldSelectListener {
        void onLocationFieldSelect(LocationField field);
    }


    public SelectLocationFieldBottomSheetDialog(@NonNull Context context) {
        super(context);
    }


    @Override
    protected void onCreateView(View view) {
    }




    @Override
    protected void OnBindData() {
    }

    OnLocationFieldSelectListener onLocationFieldSelectListener;

    public void setOnLocationFieldSelectListener(OnLocationFieldSelectListener onLocationFieldSelectListener) {
        this.onLocationFieldSelectListener = onLocationFieldSelectListener;
    }

    /**
     * position indexes the filtered list built in setData, not the original field list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        if (onLocationFieldSelectListener != null) {
            onLocationFieldSelectListener.onLocationFieldSelect(mAdapter.getItem(position));
        }

        dismiss();
    }

    /**
     * Keeps only LocationField entries whose id differs from excludeFieldId, preserving their
     * order. For example, location fields 3 and 5 plus a text field 7, with 5 excluded, give [3].
     * A null fields list throws in the loop.
     */
    public void setData(List<Field> fields, long excludeFieldId) {
        this.fields = fields;
        this.excludeFieldId = excludeFieldId;
        List<LocationField> list = new ArrayList<>();
        for (Field f : fields) {
            if (f instanceof LocationField && f.getFieldId() != excludeFieldId) {
                list.add((LocationField) f);
            }
        }

        mAdapter.setData(list);
    }
}
