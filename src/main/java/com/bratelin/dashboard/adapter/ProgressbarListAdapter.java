/*
 * Binds each ProgressbarValue to a row with a name, a value text, and a progress bar colored with
 * the name's color. The item's type picks the style. "num" shows complete and target and scales
 * the bar to them. "num_to_percent" and "percent" show and draw a whole-number percent parsed from
 * the percent string, unless that string is "N/A".
 */
package com.bratelin.dashboard.adapter;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.config.Config;
import com.bratelin.model2.dashboard.widget.value.ProgressbarValue;

import java.math.BigDecimal;

public class ProgressbarListAdapter extends CommonAdapter<ProgressbarValue> {

    public ProgressbarListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.adapter_item_progressbar;
    }

    @Override
    public void convertView(ViewHolder helper, ProgressbarValue item, int position) {

        helper.setText(R.id.tv_progress_name, item.getName().getValue());

        //如果是进度条样式是数值的样式
        if ("num".equals(item.getType())) {
            // In "num" style the text shows complete and target as they are; the percent styles
            // format getWholePercent.
            helper.setText(R.id.tv_progress_value, getResources().getString(R.string.widget_progressbar_value_with_num_args, item.getComplete(), item.getTarget()));
        } else if ("num_to_percent".equals(item.getType())) {
            // When percent is "N/A", this row's value text is left empty.
            if (!"N/A".equals(item.getPercent())) {
                // The percent string is a fraction converted by getWholePercent, so "0.5" is shown
                // as 50.
                helper.setText(R.id.tv_progress_value, getResources().getString(R.string.widget_progressbar_value_with_percent_args, String.valueOf(getWholePercent(item))));
            } else {
                helper.setText(R.id.tv_progress_value, "");
            }
        } else if ("percent".equals(item.getType())) {
            if (!"N/A".equals(item.getPercent())) {
                helper.setText(R.id.tv_progress_value, getResources().getString(R.string.widget_progressbar_value_with_percent_args, String.valueOf(getWholePercent(item))));
            } else {
                helper.setText(R.id.tv_progress_value, "");
            }
        }

        // Absolute values keep the bar's max and progress non-negative; target -50 and complete 20
        // give max 50, progress 20.
        int target = Math.abs(item.getTarget());
        int complete = Math.abs(item.getComplete());
        ProgressBar mProgressbar = helper.getView(R.id.widget_progressbar);
        //计算完成率，丢弃小数，只显示整数部分


        if ("num".equals(item.getType())) {
            // When complete exceeds target, the bar is drawn full.
            if (target >= complete) {
                mProgressbar.setMax(target);
                mProgressbar.setProgress(complete);
            } else {
                mProgressbar.setMax(complete);
                mProgressbar.setProgress(complete);
            }
        } else {
            // Every type other than "num", including unknown ones, draws against a fixed 0 to 100
            // scale.
            mProgressbar.setMax(100);
            if (!"N/A".equals(item.getPercent())) {
                mProgressbar.setProgress(getWholePercent(item));
            } else {
                mProgressbar.setProgress(0);
            }
        }
        // A fresh ClipDrawable is made on each bind and clips horizontally from the left, so the
        // colored width follows the progress value.
        ClipDrawable drawable = new ClipDrawable(new ColorDrawable(Config._getIconColor(item.getName().getColor())), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        mProgressbar.setProgressDrawable(drawable);

    }

    /**
     * Moving the decimal point two places turns the fraction into a percent before intValue drops
     * the remainder: "0.756" gives 75 and "1.2" gives 120. A non-numeric string makes parseDouble
     * throw, which is why callers test for "N/A" first.
     */
    private int getWholePercent(ProgressbarValue item) {
        return BigDecimal.valueOf(Double.parseDouble(item.getPercent())).movePointRight(2).intValue();
    }
}
