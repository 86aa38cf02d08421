/*
 * Feeds a grid-style table to BaseQuickAdapter as a flat list of cell strings. A cell whose text
 * is "category" is drawn as category chips using the two Field maps, which are keyed by adapter
 * position. The constructor and updateData copy the items and maps into the adapter's own
 * collections; updateData replaces them wholesale before passing mAllData to setNewData. A click
 * maps the cell's position to a row through position % mCount and reports it to the listener from
 * setRowOnClickListener, ignoring row 0.
 */
package com.bratelin.dashboard.adapter.tablelist;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bratelin.R;
import com.jalsalio.sdk.domain.field.Field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullTableListAdapter extends BaseQuickAdapter<String, FullTableListHolder> {

    /**
     * The adapter's own copy of the cell texts; getItemCount reports its size.
     */
    private List<String> mAllData = new ArrayList<>();
    /**
     * Table fields keyed by adapter position. Like mTableValueField, they are read only for cells
     * whose text is "category".
     */
    private Map<Integer, Field> mTableField = new HashMap<>();
    private Map<Integer, Field> mTableValueField = new HashMap<>();
    private int mColumn = 0;
    private int mCount = 0;
    private Activity mActivity;
    private TableListAdapter.RowOnClickListener mRowOnClickListener;

    public FullTableListAdapter(Activity activity, List items,
                                Map<Integer, Field> tableField,
                                Map<Integer, Field> tableValueField,
                                int column, int count) {
        super(R.layout.adapter_widget_full_table_list, items);
        mActivity = activity;

        mAllData.addAll(items);
        mTableField.putAll(tableField);
        mTableValueField.putAll(tableValueField);
        mColumn = column;
        mCount = count;
    }

    public void updateData(List items,
                           Map<Integer, Field> tableField,
                           Map<Integer, Field> tableValueField,
                           int column, int count) {
        // Clearing before copying means an update never keeps cells or fields from the previous
        // data.
        mAllData.clear();
        mTableField.clear();
        mTableValueField.clear();

        mAllData.addAll(items);
        mTableField.putAll(tableField);
        mTableValueField.putAll(tableValueField);
        mColumn = column;
        mCount = count;
        setNewData(mAllData);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(FullTableListHolder holder, String content) {
        if (content != null && !content.isEmpty()) {
            // Both maps are looked up by the current adapter position, so their keys must be the
            // positions of the "category" cells in mAllData.
            if (content.equals("category")) {
                final int position = holder.getAdapterPosition();
                Field tableField = mTableField.get(position);
                Field tableValueField = mTableValueField.get(position);
                holder.setCategoryLayout(mActivity, tableField, tableValueField);
            } else {
                holder.setName(content);
            }
        } else {
            holder.setName("");
        }
    }

    @Override
    protected FullTableListHolder createBaseViewHolder(View view) {
        final FullTableListHolder vh = new FullTableListHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = vh.getAdapterPosition();
                // A negative position means the holder is not bound to an item when clicked, so
                // the click is dropped.
                if (position < 0) {
                    return;
                }
                // mCount must be non-zero here, or the modulo throws. With mCount 4, position 9
                // gives row 1 and the listener receives 0; positions 0, 4 and 8 give row 0 and
                // report nothing.
                int row = position % mCount;
                if (row != 0) {
                    mRowOnClickListener.onRowClick(row - 1);
                }
            }
        });
        return vh;
    }

    @Override
    public int getItemCount() {
        return mAllData.size();
    }

    public void setRowOnClickListener(TableListAdapter.RowOnClickListener rowOnClickListener) {
        mRowOnClickListener = rowOnClickListener;
    }
}
