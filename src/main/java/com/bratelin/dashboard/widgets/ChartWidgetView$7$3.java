/*
 * Handles the loaded result of a free drill. A widget whose status is "exception" shows the drill
 * empty view and stops. Otherwise its values are read as a ChartValue and checked for emptiness
 * against the post widget's first option. A non-empty result is stored in the post widget, set as
 * mDrillDialog's target, recorded under mCurrentDrillIndex and drawn. A breadcrumb path is then
 * added, labelled either with the field name or with a formatted string.
 */
package com.bratelin.dashboard.widgets;

import android.text.TextUtils;

import com.bratelin.R;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.dashboard.widgets.helper.ChartWidgetUtils;
import com.bratelin.model2.dashboard.widget.ChartWidget;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.drill.Drill;
import com.bratelin.model2.dashboard.widget.drill.ExtFormat;
import com.bratelin.model2.dashboard.widget.option.ChartWidgetOption;
import com.bratelin.model2.dashboard.widget.value.ChartValue;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.AutoPathHorizontalScrollView;
import com.jalsalio.sdk.JsonParser;

import java.util.List;

class ChartWidgetView$7$3 implements DataLoaderCallback<Widget[]> {
    final Drill.FreeConfig val$config;
    final ChartWidget val$postWidget;
    final ChartWidgetView$7 this$1;

    ChartWidgetView$7$3(ChartWidgetView$7 chartWidgetView$7, ChartWidget chartWidget, Drill.FreeConfig freeConfig) {
        this.this$1 = chartWidgetView$7;
        this.val$postWidget = chartWidget;
        this.val$config = freeConfig;
    }

    @Override
    public void onLoadCacheFinished(Widget[] widgetArr) {
    }

    @Override
    public void onLoadDataFinished(Widget[] widgetArr) {
        // A null or empty array changes nothing, and no path is added.
        if (widgetArr != null && widgetArr.length != 0) {
            Widget widget = widgetArr[0];
            // An "exception" status returns before any path is added, so the breadcrumb row stays
            // as it was.
            if ("exception".equals(widget.getStatus())) {
                this.this$1.this$0.showDrillEmptyView();
                return;
            }
            boolean isChartValueNull;
            Object values = widget.getValues();
            String toJson = JsonParser.toJson(values);
            ChartValue chartValue = JsonParser.fromJson(toJson, ChartValue.class);
            // This only writes a debug line with the legend under the view's TAG; it has no effect
            // on flow.
            LogUtil.d(this.this$1.this$0.TAG, "onLoadDataFinished: legend = " + chartValue.getLegend());
            List<ChartWidgetOption> options = this.val$postWidget.getOptions();
            // The code takes option 0 of the post widget, so that widget must have at least one
            // option.
            isChartValueNull = ChartWidgetUtils.isChartValueNull(chartValue, (ChartWidgetOption) options.get(0));
            if (isChartValueNull) {
                this.this$1.this$0.showDrillEmptyView();
            } else {
                this.this$1.this$0.hideEmptyView();
                this.this$1.this$0.mCharWebView.setVisibility(0);
                // Values are stored only when the result is not empty, so an empty result leaves
                // the post widget's values as they were.
                this.val$postWidget.setValues(values);
                this.this$1.this$0.mDrillDialog.setTargetOption((ChartWidgetOption) this.val$postWidget.getOptions().get(0));
                this.this$1.this$0.mWidgetPathMap.put(this.this$1.this$0.mCurrentDrillIndex, this.val$postWidget);
                this.this$1.this$0.updateChartByWidget(this.val$postWidget);
            }
            // The label is chosen in three cases. An ext_format that TextUtils counts as empty
            // (null or "") gives the plain field name. A non-empty ext_format with field_id 0 also
            // gives the field name. Any other case uses the formatted string.
            if (TextUtils.isEmpty(this.val$config.getExt_format())) {
                this.this$1.this$0.mAutoPathHorizontalScrollView.addPath(new AutoPathHorizontalScrollView.Path(this.val$config.getField_name(), this.val$postWidget));
            } else if (this.val$config.getField_id() == 0) {
                this.this$1.this$0.mAutoPathHorizontalScrollView.addPath(new AutoPathHorizontalScrollView.Path(this.val$config.getField_name(), this.val$postWidget));
            } else {
                // In the formatted case, for example an ext_format present and field_id 5,
                // drilled_by_with_args is filled with the field name and the value of the
                // ExtFormat that nameOf returns for ext_format.
                this.this$1.this$0.mAutoPathHorizontalScrollView.addPath(new AutoPathHorizontalScrollView.Path(this.this$1.this$0.getResources().getString(R.string.drilled_by_with_args, new Object[]{this.val$config.getField_name(), ExtFormat.nameOf(this.val$config.getExt_format()).value}), this.val$postWidget));
            }
        }
    }
}
