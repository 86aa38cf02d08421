/*
 * Binds each string in the list to the name text view of one draggable row, showing the string
 * exactly as given.
 */
package com.bratelin.dashboard.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bratelin.R;

import java.util.List;

public class BIDashboardAdapter extends BaseItemDraggableAdapter<String, BaseViewHolder> {
    private Context mContext;

    public BIDashboardAdapter(Context context, List<String> data) {
        super(R.layout.adapter_recycler_bi_dashboard, data);
        mContext = context;

    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView tableName = helper.getView(R.id.tv_dashboard_name);
        tableName.setText(item);
    }

}
