/*
 * Lists space tables with name, icon glyph, icon color and an unread marker. Edit mode, switched
 * by setEditMode, shows a remove button and a drag handle on every row and rebinds them all. A
 * remove click is only passed to the listener with its table. The adapter changes its data only
 * through remove and insert, and each of these refreshes the whole list.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.config.Config;
import com.bratelin.model2.SpaceTable;
import com.bratelin.view.htmltextview.AppIconTextView;

public class TableListAdapter extends CommonAdapter<SpaceTable> {

    /**
     * Read on each bind to show or hide the remove button and drag handle. Changing it through
     * setEditMode rebinds every visible row.
     */
    private boolean isEditMode = false;
    private OnDeleteItemClickListener mOnDeleteItemClickListener;


    public TableListAdapter(Context context) {
        super(context);
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public void convertView(ViewHolder helper, final SpaceTable item, int position) {
        if (item != null) {
            // name
            ((TextView) helper.getView(R.id.tv_table_list_name)).setText(item.getName());

            // icon
           AppIconTextView icon = (AppIconTextView)helper.getView(R.id.icon);
           // The glyph entity is "&#xe" followed by the icon id.
           icon.setIcon("&#xe"+item.getIcon().getId());
            GradientDrawable gd = (GradientDrawable) icon.getBackground();
            gd.setColor(Config._getIconColor(item.getIcon().getColor()));
            // The unread dot shows only for tables marked new.
            helper.setVisibility(R.id.unread, item.isNew() ? View.VISIBLE : View.GONE);
            helper.getView(R.id.click_remove).setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            // The click listener is set again on each bind, so a recycled row's button reports its
            // current table and not an earlier one.
            helper.getView(R.id.click_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnDeleteItemClickListener != null) {
                        mOnDeleteItemClickListener.onDeleteItemClick(item);
                    }
                }
            });
            helper.getView(R.id.drag_handle).setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_table_list_item;
    }

    public void remove(SpaceTable app) {
        // Finds the table in the adapter's data and takes it out, then rebinds all rows.
        getData().remove(app);
        notifyDataSetChanged();
    }

    public void setOnDeleteItemClickListener(OnDeleteItemClickListener mOnDeleteItemClickListener) {
        this.mOnDeleteItemClickListener = mOnDeleteItemClickListener;
    }

    public interface OnDeleteItemClickListener {
        void onDeleteItemClick(SpaceTable table);
    }

    public void insert(SpaceTable item, int to) {
        // Places the table at index to, moving later tables one place down, then rebinds all rows.
        getData().add(to, item);
        notifyDataSetChanged();
    }
}
