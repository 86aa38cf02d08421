/*
 * Binds Items to single-line rows of a title and a time, taking the time from the date field whose
 * id equals targetFieldId. It shows the whole part after the first space, such as "09:30:00", and
 * "全天" when the value has no time part.
 */
package com.bratelin.dashboard.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.model2.Item;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.DateValue;

import java.util.Date;

public class SingleLineItemListAdapter extends CommonAdapter<Item> {

    private Date mDate;
    private String targetFieldId;
    /**
     * Shared across rows and holds only the last time written.
     */
    String time;

    public SingleLineItemListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public void convertView(ViewHolder helper, Item item, int position) {

        //如果是第一个，就画一条描绘出list头尾的竖线
        helper.setVisible(R.id.first_line, position == 0);

        // Cleared first so a recycled row does not keep the previous item's time.
        helper.setText(R.id.tv_item_time, "");
        for (Field field : item.getFields()) {
            // Only the field whose id matches targetFieldId sets the time, and its value must be a
            // DateValue. An empty value leaves the text blank.
            if (String.valueOf(field.getFieldId()).equals(targetFieldId)) {
                DateValue value = (DateValue) field.getValue(0);
                if (!TextUtils.isEmpty(value.getValue())) {
                    // "<date> 09:30:00" splits into two parts and shows "09:30:00"; a value
                    // without a space yields one part.
                    String[] dates = value.getValue().split(" ");
                    if (dates != null && dates.length > 1) {
                        time = value.getValue().split(" ")[1];
                    } else {
                        time = "全天";
                    }

                    helper.setText(R.id.tv_item_time, time);
                }
            }
        }


        helper.setText(R.id.tv_item_title, item.getTitle());
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_single_line_item;
    }

    /**
     * Reuses one Date instance, so each call overwrites the object returned by the previous one.
     */
    public Date getDate(long time) {
        if (mDate == null) {
            mDate = new Date();
        }
        mDate.setTime(time);

        return mDate;
    }


    /**
     * Should be set before the list binds; a null id matches no field and leaves every time text
     * empty.
     */
    public void setTargetFieldId(String targetFieldId) {
        this.targetFieldId = targetFieldId;
    }
}
