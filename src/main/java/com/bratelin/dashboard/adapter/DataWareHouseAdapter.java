/*
 * Binds each SpaceTable to a draggable row: an icon glyph tinted with the table's icon color, the
 * table name, and a last-sync line. The sync line turns red and uses the error prefix when the
 * relevant status is 0. Tables of type "agg" are judged by their rely status, all others by their
 * sync status. "agg" rows also show the related-table view.
 */
package com.bratelin.dashboard.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.model2.SpaceTable;
import com.bratelin.tools.HBUtils;
import com.bratelin.view.htmltextview.AppIconTextView;

import java.util.List;

public class DataWareHouseAdapter extends BaseItemDraggableAdapter<SpaceTable, BaseViewHolder> {
    private Context mContext;

    public DataWareHouseAdapter(Context context, List<SpaceTable> data) {
        super(R.layout.adapter_recycler_data_warehouse, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SpaceTable item) {
        AppIconTextView appIconTextView = helper.getView(R.id.icon);
        // The icon id is appended to the "&#xe" prefix to form the glyph code passed to setIcon.
        appIconTextView.setIcon("&#xe" + item.getIcon().getId());
        // The cast requires the layout to give this view a GradientDrawable background; recoloring
        // that shape tints the icon's backdrop.
        GradientDrawable gd = (GradientDrawable) appIconTextView.getBackground();
        gd.setColor(Config._getIconColor(item.getIcon().getColor()));

        TextView tableName = helper.getView(R.id.tv_table_name);
        tableName.setText(item.getName());

        TextView tableStatus = helper.getView(R.id.tv_table_status);
        boolean hasException = false;
        // A status of 0 marks the exception case. Any other value, in the field that matches the
        // type, counts as normal.
        if (item.getType().equals("agg")) {
            if (item.getRely_status() == 0) {
                hasException = true;
            }
        } else {
            if (item.getSync_status() == 0) {
                hasException = true;
            }
        }

        if (hasException) {
            // The last-sync string is first turned into a timestamp and then formatted back as
            // date-time text after the prefix.
            tableStatus.setText(mContext.getString(R.string.last_sync_time_error) + HBUtils.convertTimeStampToDateTime(HBUtils.conertTimeToTimeStamp(item.getLast_sync_on())));
            tableStatus.setTextColor(mContext.getResources().getColor(R.color.red_FE3824));
        } else {
            tableStatus.setText(mContext.getString(R.string.last_sync_time) + HBUtils.convertTimeStampToDateTime(HBUtils.conertTimeToTimeStamp(item.getLast_sync_on())));
            tableStatus.setTextColor(mContext.getResources().getColor(R.color.gray_8F8E94));
        }

        helper.getView(R.id.related_table).setVisibility(item.getType().equals("agg") ? View.VISIBLE : View.GONE);
    }

}
