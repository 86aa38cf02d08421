/*
 * Shows each Field as a row with its name and a checkbox, and keeps the checked fields in
 * selectedFieldList as string forms of their ids, capped at three. Each accepted check change
 * updates the list and then reports the field, its position and the new count to the optional
 * listener; clearSelectedFields empties the list and redraws.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatCheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.rv.BaseRecyclerViewAdapter;
import com.bratelin.adapter.rv.RecyclerViewHolder;
import com.jalsalio.sdk.domain.field.Field;

import java.util.ArrayList;
import java.util.List;

public class ItemListSearchSettingAdapter extends BaseRecyclerViewAdapter<Field> {
    OnFieldSelectedListener onFieldSelectedListener;

    public List<String> getSelectedFieldList() {
        return selectedFieldList;
    }

    public void setSelectedFieldList(List<String> selectedFieldList) {
        this.selectedFieldList = selectedFieldList;
    }

    /**
     * Ids are stored as String.valueOf(fieldId), so contains and remove match by string equality;
     * the 3 is only an initial capacity, and the cap is enforced in onBindViewData.
     */
    public List<String> selectedFieldList = new ArrayList<>(3);

    public ItemListSearchSettingAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_item_search_setting;
    }

    @Override
    protected void onBindViewData(RecyclerViewHolder holder, final Field field, final int position) {
        holder.setText(R.id.tv_filter_name, field.getName());
        final AppCompatCheckBox checkbox = (AppCompatCheckBox) holder.getView(R.id.tv_check);
        // The listener is cleared before setChecked so that restoring a recycled row's state does
        // not run the previous row's callback and change the list.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(selectedFieldList.contains(String.valueOf(field.getFieldId())));
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A size above 2 means three ids are already held, so a fourth check is refused;
                // the setChecked(false) that follows runs this callback again with isChecked
                // false, whose remove finds no matching id.
                if (isChecked && selectedFieldList.size() > 2) {
                    Toast.makeText(mContext, R.string.tip_messaget_3_fields_at_most, Toast.LENGTH_SHORT).show();
                    buttonView.setChecked(false);
                } else {
                    if (isChecked) {
                        selectedFieldList.add(String.valueOf(field.getFieldId()));
                    } else {
                        selectedFieldList.remove(String.valueOf(field.getFieldId()));
                    }

                    if (onFieldSelectedListener != null)
                        onFieldSelectedListener.onFieldSelect(field, position, selectedFieldList.size());
                }

            }
        });
    }

    public void setOnFieldSelectedListener(OnFieldSelectedListener onFieldSelectedListener) {
        this.onFieldSelectedListener = onFieldSelectedListener;
    }

    public interface OnFieldSelectedListener {
        void onFieldSelect(Field field, int position, int selectedCount);
    }

    public void clearSelectedFields() {
        selectedFieldList.clear();
        // The refresh runs 10 ms later on the Looper of the calling thread, which the no-argument
        // Handler constructor requires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 10);

    }
}
