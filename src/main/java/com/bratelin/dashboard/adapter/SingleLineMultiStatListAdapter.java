/*
 * Binds each MultiStatValue to one row of a single-line stat list. The name goes into the title
 * view, and the value plus an optional unit goes into the value view. The name's colour decides
 * whether the value shows as plain grey text or as white text on a tinted rounded frame.
 */
package com.bratelin.dashboard.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.config.Config;
import com.bratelin.model2.dashboard.widget.value.MultiStatValue;

public class SingleLineMultiStatListAdapter extends CommonAdapter<MultiStatValue> {

    public SingleLineMultiStatListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public void convertView(ViewHolder helper, MultiStatValue item, int position) {
        // Only position 0 shows the top divider.
        helper.setVisible(R.id.top_line,position==0);
        helper.setText(R.id.tv_item_title, item.getName().getValue());
        TextView mValueTextView = helper.getView(R.id.tv_item_value);
        // A value of 12 with unit "kg" reads "12kg"; an empty or null unit adds nothing, giving
        // "12".
        mValueTextView.setText(String.valueOf(item.getValue())+(TextUtils.isEmpty(item.getUnit_name())?"":item.getUnit_name()));
        if (TextUtils.isEmpty(item.getName().getColor())) {
            mValueTextView.setTextColor(Color.parseColor("#4B4B4B"));
            // Resource 0 clears any frame left on a recycled row by an earlier coloured item.
            mValueTextView.setBackgroundResource(0);
        } else {
            mValueTextView.setTextColor(Color.WHITE);
            mValueTextView.setBackgroundResource(R.drawable.bg_rounded_stat_frame);
            // mutate() gives this view its own drawable, so the tint does not reach other views
            // built from the same resource.
            GradientDrawable drawable = (GradientDrawable) mValueTextView.getBackground().mutate();
            drawable.setColor(Config._getIconColor(item.getName().getColor()));
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_single_line_multi_stat_item;
    }
}
