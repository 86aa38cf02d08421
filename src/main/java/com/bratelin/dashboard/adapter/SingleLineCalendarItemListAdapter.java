/*
 * Binds Items to single-line rows showing a title and a time. targetFieldId chooses the time's
 * source: the item's created or updated time, or the value of the date field with that id.
 * getConvertTime cuts the time to hour:minute and gives "全天" when there is no time part.
 */
package com.bratelin.dashboard.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bratelin.R;
import com.bratelin.model2.Item;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.DateValue;

import java.util.Date;
import java.util.List;

public class SingleLineCalendarItemListAdapter extends BaseQuickAdapter<Item, BaseViewHolder> {

    private Date mDate;
    private String targetFieldId;
    private String time;

    public SingleLineCalendarItemListAdapter(int layoutResId, List<Item> data) {
        super(R.layout.adapter_item_single_line_item, data);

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
     * Should be set before rows bind; a null id matches neither special name nor any field, so
     * every time text stays empty.
     */
    public void setTargetFieldId(String targetFieldId) {
        this.targetFieldId = targetFieldId;
    }


    @Override
    protected void convert(BaseViewHolder helper, Item item) {

        //如果是第一个，就画一条描绘出list头尾的竖线
        helper.setVisible(R.id.first_line, helper.getAdapterPosition() == 0);
        // Cleared first so a recycled row never keeps the previous item's time.
        helper.setText(R.id.tv_item_time, "");
        for (Field field : item.getFields()) {

            // For "created_on" and "updated_on", the item's own timestamp is shown whichever field
            // the loop is on. Otherwise only the field whose id matches targetFieldId sets the
            // time. If nothing matches, the time text stays empty.
            if ("created_on".equals(targetFieldId)) {
                time = item.getCreatedOn();
                helper.setText(R.id.tv_item_time, getConvertTime(time));
            } else if ("updated_on".equals(targetFieldId)) {
                time = item.getUpdatedOn();
                helper.setText(R.id.tv_item_time, getConvertTime(time));
            } else {
                if (String.valueOf(field.getFieldId()).equals(targetFieldId)) {
                    // The target field must hold a DateValue; only its first value is read.
                    DateValue value = (DateValue) field.getValue(0);
                    if (!TextUtils.isEmpty(value.getValue())) {
                        time = getConvertTime(value.getValue());
                    } else {
                        time = "";
                    }
                    helper.setText(R.id.tv_item_time, time);
                }
            }


        }
        helper.setText(R.id.tv_item_title, item.getTitle());
    }

    /**
     * 取时间中的"时:分"，没有时间部分时返回"全天"
     */
    private String getConvertTime(String timeString) {
        String time;
        // A value like "<date> 09:30:00" splits into two parts and gives "09:30"; a string with no
        // space gives one part and falls to "全天".
        String[] dates = timeString.split(" ");
        if (dates != null && dates.length > 1) {
            if (!TextUtils.isEmpty(dates[1])) {
                String[] timeArray = dates[1].split(":");
                // Requires the time part to contain at least hour and minute separated by a colon.
                time = timeArray[0] + ":" + timeArray[1];
            } else {
                time = "全天";
            }

        } else {
            time = "全天";
        }


        return time;
    }
}
