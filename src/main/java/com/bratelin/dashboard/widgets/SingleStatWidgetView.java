/*
 * Shows a single statistic number, a coloured trend badge built from a rate, and an optional bar
 * or line chart of the value's series. setWidget caches the first option and its chart type before
 * passing the widget to the base class. updateValue calls setWidget, then onBindWidgetData, then
 * the base updateValue. Each bind formats the rate and rebuilds the chart with a new controller
 * fed from the series.
 */
package com.bratelin.dashboard.widgets;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.dashboard.widgets.base.IWidget;
import com.bratelin.dashboard.widgets.controller.BarChartViewController;
import com.bratelin.dashboard.widgets.controller.LineChartViewController;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.SingleStatWidgetOption;
import com.bratelin.model2.dashboard.widget.value.SingleStatValue;
import com.bratelin.tools.LogUtil;

import java.math.BigDecimal;
import java.util.List;

import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

public class SingleStatWidgetView extends AbstractWidget {

    private TextView mTitle;
    private TextView mTrend;
    private View chartLayout;
    private ColumnChartView mColumnChartView;
    private LineChartView mLineChartView;
    private View mSeparteLine;
    private SingleStatWidgetOption mOption;
    /**
     * Holds "bar" or "line" from the option; an empty value hides the chart area.
     */
    private String mCurrentChartType;

    @Override
    public int getLayoutId() {
        return R.layout.widget_single_stat_layout;
    }

    @Override
    public IWidget updateValue(Widget widget) {
        setWidget(widget);
        onBindWidgetData();
        return super.updateValue(widget);
    }

    @Override
    public IWidget setWidget(Widget widget) {
        // If the options are null or empty, the previous option and chart type are kept.
        if (widget.getOptions() != null && widget.getOptions().size() > 0) {
            mOption = (SingleStatWidgetOption) widget.getOptions().get(0);
            mCurrentChartType = mOption.getTrend_chart();
        }
        return super.setWidget(widget);
    }

    @Override
    protected void onCreateWidgetView(View view) {
        // setContentMargin is called before the child views are looked up.
        setContentMargin();
        mTitle = (TextView) view.findViewById(R.id.title);
        mTrend = (TextView) view.findViewById(R.id.trend);
        chartLayout = view.findViewById(R.id.fl_chart_layout);
        mSeparteLine = view.findViewById(R.id.separate_line);
        mColumnChartView = (ColumnChartView) view.findViewById(R.id.mColumnChartView);
        mLineChartView = (LineChartView) view.findViewById(R.id.mLineChartView);
    }

    @Override
    protected void onBindWidgetData() {
        // A null value shows 0 and returns early, so the trend and chart keep whatever the
        // previous bind set.
        SingleStatValue singleStatValue = (SingleStatValue) mWidget.getValues();
        if (singleStatValue != null) {
            mTitle.setText(String.valueOf(singleStatValue.getValue()));
        } else {
            mTitle.setText(String.valueOf(0));
            return;
        }
        String rate = singleStatValue.getRate();
        LogUtil.d(TAG, "onBindWidgetData: rate = " + rate);
        // An empty rate leaves the trend view as it was.
        if (!TextUtils.isEmpty(rate)) {
            // "N/A" is shown as plain gray text with no badge background.
            if (rate.equals("N/A")) {
                mTrend.setBackgroundResource(0);
                mTrend.setTextColor(getResources().getColor(R.color.gray_8F8E94));
                mTrend.setText(rate);
            } else {
                // The rate string is parsed as a fraction, where 0.5 means 50 percent.
                double rateF = Double.parseDouble(rate);
                // A zero rate shows the raw string with "%" added, so "0.0" shows as "0.0%".
                if (rateF == 0d) {
                    mTrend.setBackgroundResource(0);
                    mTrend.setTextColor(getResources().getColor(R.color.gray_8F8E94));
                    mTrend.setText(rate + "%");
                } else {
                    // The rate is multiplied by 100 and rounded half-up to two decimals, with
                    // trailing zeros dropped: "0.12345" gives 12.35, and "0.5" gives 50.00, which
                    // shows as "50".
                    BigDecimal b = BigDecimal.valueOf(rateF).multiply(BigDecimal.valueOf(100));
                    String result = b.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
                    mTrend.setBackgroundResource(R.drawable.bg_category_item);
                    mTrend.setTextColor(Color.WHITE);
                    mTrend.setPadding(16, 8, 16, 8);
                    // mutate() gives this view its own drawable state, so recolouring it does not
                    // change other views that share the background resource.
                    GradientDrawable drawable = (GradientDrawable) mTrend.getBackground().mutate();
                    // Positive rates use the increase string and one badge colour; negative rates
                    // use the decrease string and another colour.
                    if (rateF > 0) {
                        drawable.setColor(Color.parseColor("#F83B74"));
                        mTrend.setText(getResources().getString(R.string.rate_increase_with_args, result));
                    } else {
                        drawable.setColor(Color.parseColor("#00E099"));
                        mTrend.setText(getResources().getString(R.string.rate_decrease_with_args, result));
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(mCurrentChartType)) {
            chartLayout.setVisibility(View.VISIBLE);
            mSeparteLine.setVisibility(View.VISIBLE);
            if (mCurrentChartType.equals("bar")) {
                // Values and labels come from the same series list, so index i in both arrays
                // describes the same point.
                initBarChart(getChartValues(singleStatValue), getChartLabels(singleStatValue));
                mColumnChartView.setVisibility(View.VISIBLE);
                mLineChartView.setVisibility(View.GONE);
            } else if (mCurrentChartType.equals("line")) {
                initLineChart(getChartValues(singleStatValue), getChartLabels(singleStatValue));
                mColumnChartView.setVisibility(View.GONE);
                mLineChartView.setVisibility(View.VISIBLE);
            }
        }else{
            chartLayout.setVisibility(View.GONE);
            mSeparteLine.setVisibility(View.GONE);
        }

    }

    private void initLineChart(float[] values, String[] labels) {
        // A new controller is built on every bind and initialises the chart from the given arrays.
        LineChartViewController controller = new LineChartViewController(mActivity, mLineChartView, values, labels);
        controller.init();
    }

    private void initBarChart(float[] values, String[] labels) {
        BarChartViewController controller = new BarChartViewController(mActivity, mColumnChartView, values, labels);
        controller.init();
    }

    private String[] getChartLabels(SingleStatValue singleStatValue) {
        // Label i is the name of series entry i; the array length equals the series count.
        List<SingleStatValue.Series> series = singleStatValue.getSeries();
        String[] labels = new String[series.size()];
        for (int i = 0; i < series.size(); i++) {
            labels[i] = series.get(i).getName();
        }
        return labels;
    }

    private float[] getChartValues(SingleStatValue singleStatValue) {
        // Value i is the value of series entry i, stored as a float for the chart controllers.
        List<SingleStatValue.Series> series = singleStatValue.getSeries();
        float[] values = new float[series.size()];
        for (int i = 0; i < series.size(); i++) {
            values[i] = series.get(i).getValue();
        }
        return values;
    }

    @Override
    public Widget.Type getType() {
        return Widget.Type.SINGLE_STAT;
    }
}
