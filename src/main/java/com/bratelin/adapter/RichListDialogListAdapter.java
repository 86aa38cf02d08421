package com.bratelin.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jalsalio.sdk.domain.field.SimpleField;

import java.util.List;

/**
 * Shows a single-choice list of SimpleField rows, each a radio button labelled with the field's
 * name, plus an icon for attachment fields. checkedItem holds the checked position, and
 * convertView compares it against each row. Tapping a row selects it, and tapping the checked row
 * clears the choice. Either way the listener hears the new value and the whole list rebinds.
 */
public class RichListDialogListAdapter extends CommonAdapter<SimpleField> {
    /**
     * Stays 0 with the one-argument constructor, so the first row starts checked.
     * Integer.MIN_VALUE means nothing is checked, since no position can equal it.
     */
    private int checkedItem;
    onItemClickListener mOnItemClickListener;

    public RichListDialogListAdapter(Context context) {
        super(context);
    }

    public RichListDialogListAdapter(Context context, int checkedItem) {
        super(context);
        this.checkedItem = checkedItem;
    }

    @Override
    public void setData(List<SimpleField> data) {
        super.setData(data);
    }

    @Override
    public void convertView(ViewHolder helper, final SimpleField item, final int position) {
        AppCompatRadioButton radio = (AppCompatRadioButton) helper.getView(R.id.h_radio);
        //选中的位置
        boolean isClick = false;
        if (checkedItem == position) {
            isClick = true;
        }
        radio.setChecked(isClick);

        radio.setText(item.getName());

        CommonIconTextView attachIcon = (CommonIconTextView)helper.getView(R.id.title_icon);
        if ( item.isAttachField() ) {
            attachIcon.setVisibility(View.VISIBLE);
            attachIcon.setIcon("&#xe91b");
        } else {
            attachIcon.setVisibility(View.GONE);
        }

        radio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: with row 2 checked, tapping row 2 sets MIN_VALUE and the listener
                // receives that value, while tapping row 4 instead sets 4.
                if (checkedItem == position) {
                    checkedItem = Integer.MIN_VALUE;
                } else {
                    checkedItem = position;
                }

                if (mOnItemClickListener != null) {
                   mOnItemClickListener.onItemClick(v, checkedItem);
                }
                // Rebinding unchecks the previously checked radio, since each row's checked state
                // comes only from checkedItem.
                notifyDataSetChanged();
            }
        });
    }

    public onItemClickListener getmOnItemClickListener() {
        return mOnItemClickListener;
    }

    public interface onItemClickListener {
        void onItemClick(View v, int pos);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_dialog_list_custom_title;
    }

    public void setOnItemClickListener(onItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Rebinds all rows so that only the new position shows as checked.
     */
    public void setCheckedItem(int checkedItem) {
        this.checkedItem = checkedItem;
        notifyDataSetChanged();
    }
}
