/*
 * Binds each subtotal classification to a row that shows its name and its value, followed by the
 * unit set through setUnitName.
 */
package com.bratelin.dashboard.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.model2.dashboard.widget.value.SubTotalValue;

public class SingleLineSubtotalListAdapter extends CommonAdapter<SubTotalValue.ClassifyBean>{

    private String unit_name;
    public SingleLineSubtotalListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public void convertView(ViewHolder helper, SubTotalValue.ClassifyBean item, int position) {
        helper.setText(R.id.tv_item_title, item.getName());
        // A null or empty unit is replaced by "" in the field itself, so a value of 5 shows as "5"
        // and later rows reuse the empty unit.
        if(TextUtils.isEmpty(unit_name)){
            unit_name = "";
        }
        helper.setText(R.id.tv_item_value, String.valueOf(item.getValue())+unit_name);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_subtotal_item;
    }

    /**
     * Rows bound after this call use the new unit; rows already on screen keep their text until
     * they are bound again.
     */
    public void setUnitName(String unit_name){
        this.unit_name = unit_name;
    }
}
