/*
 * Draws each string in the platform's single-choice row layout. Only the row whose position equals
 * mCheckedItem is shown checked.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.widget.CheckedTextView;

import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;

import java.util.Arrays;

/**
 * @用途：MaterialDialog单选列表的条目Adapter，选中项显示勾选
 */
public class MaterialDialogListAdapter extends CommonAdapter<CharSequence> {

    /**
     * An index of -1, or any out-of-range index, leaves every row unchecked.
     */
    private int mCheckedItem;

    public MaterialDialogListAdapter(Context context, CharSequence[] items, int checkedItem) {
        super(context);
        mCheckedItem = checkedItem;
        // Arrays.asList gives a fixed-size view of the array, so appendData on this adapter throws
        // UnsupportedOperationException.
        setData(Arrays.asList(items));
    }

    /**
     * Does not redraw the list; the check moves only after notifyDataSetChanged.
     */
    public void setCheckedItem(int checkedItem) {
        mCheckedItem = checkedItem;
    }

    @Override
    public void convertView(ViewHolder helper, CharSequence item, int position) {
        CheckedTextView textView = (CheckedTextView) helper.getView(android.R.id.text1);
        textView.setText(item);
        textView.setChecked(position == mCheckedItem);
    }

    @Override
    public int getItemLayoutId() {
        return android.R.layout.simple_list_item_single_choice;
    }
}
