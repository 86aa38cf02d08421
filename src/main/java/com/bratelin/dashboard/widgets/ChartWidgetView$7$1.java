/*
 * Handles the loaded result of a path drill. The values of the first returned widget are copied
 * into the drilled chart widget and then read back as a table value or a chart value, depending on
 * the chart type that was captured. If the result is empty, the drill empty view is shown.
 * Otherwise the widget is recorded under mCurrentDrillIndex, handed to mDrillDialog, and drawn. In
 * both cases a breadcrumb path is then appended.
 */
package com.bratelin.dashboard.widgets;

import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.model2.dashboard.widget.ChartWidget;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.drill.Drill;
import com.bratelin.model2.dashboard.widget.option.ChartWidgetOption;
import com.bratelin.model2.dashboard.widget.value.ChartTableValue;
import com.bratelin.model2.dashboard.widget.value.ChartValue;
import com.bratelin.tools.HBUtils;
import com.bratelin.view.AutoPathHorizontalScrollView;
import com.jalsalio.sdk.JsonParser;

class ChartWidgetView$7$1 implements DataLoaderCallback<Widget[]> {
    final Drill val$drill;
    final ChartWidgetOption.Type val$tempChartType;
    final ChartWidget val$tempChartWidget;
    final ChartWidgetView$7 this$1;

    ChartWidgetView$7$1(ChartWidgetView$7 chartWidgetView$7, ChartWidget chartWidget, ChartWidgetOption.Type type, Drill drill) {
        this.this$1 = chartWidgetView$7;
        this.val$tempChartWidget = chartWidget;
        this.val$tempChartType = type;
        this.val$drill = drill;
    }

    @Override
    public void onLoadCacheFinished(Widget[] widgetArr) {
    }

    @Override
    public void onLoadDataFinished(Widget[] widgetArr) {
        // A null or zero-length array changes nothing: no values are set and no path is added.
        if (widgetArr != null && widgetArr.length != 0) {
            // Only the first widget is used; any further elements are ignored.
            Widget widget = widgetArr[0];
            Object values = widget.getValues();
            // The untyped values are sent through JSON so that the same data can be read as either
            // ChartTableValue or ChartValue.
            String toJson = JsonParser.toJson(values);
            // The values are set before the emptiness check, so the drilled widget holds them even
            // when the empty view is shown.
            this.val$tempChartWidget.setValues(widget.getValues());
            if (ChartWidgetOption.Type.TABLE == this.val$tempChartType) {
                ChartTableValue chartTableValue = JsonParser.fromJson(toJson, ChartTableValue.class);
                // In the table case the result counts as empty only when getData() returns null.
                if (chartTableValue.getData() == null) {
                    this.this$1.this$0.showDrillEmptyView();
                } else {
                    this.this$1.this$0.mWidgetPathMap.put(this.this$1.this$0.mCurrentDrillIndex, this.val$tempChartWidget);
                    // The code takes option 0 and casts it to ChartWidgetOption, so the drilled
                    // widget must have at least one option.
                    this.this$1.this$0.mDrillDialog.setTargetOption((ChartWidgetOption) this.val$tempChartWidget.getOptions().get(0));
                    this.this$1.this$0.mDrillDialog.setCurrentWidget(this.val$tempChartWidget);
                    this.this$1.this$0.updateTableValue(this.val$tempChartWidget);
                }
            } else {
                ChartValue chartValue = JsonParser.fromJson(toJson, ChartValue.class);
                // The result counts as empty only when both legend and series are empty; for
                // example, an empty legend with series present is still drawn.
                if (HBUtils.isEmpty(chartValue.getLegend()) && HBUtils.isEmpty(chartValue.getSeries())) {
                    this.this$1.this$0.showDrillEmptyView();
                } else {
                    // Only this chart branch hides the empty view and makes mCharWebView visible
                    // before drawing; the table branch does not call either here.
                    this.this$1.this$0.hideEmptyView();
                    this.this$1.this$0.mCharWebView.setVisibility(0);
                    this.this$1.this$0.mWidgetPathMap.put(this.this$1.this$0.mCurrentDrillIndex, this.val$tempChartWidget);
                    this.this$1.this$0.mDrillDialog.setTargetOption((ChartWidgetOption) this.val$tempChartWidget.getOptions().get(0));
                    this.this$1.this$0.mDrillDialog.setCurrentWidget(this.val$tempChartWidget);
                    this.this$1.this$0.updateChartByWidget(this.val$tempChartWidget);
                }
            }
            // The path is appended even after the empty view is shown. It uses the view's
            // mCurrentDrillWidget, not val$tempChartWidget. The cast requires the drill config to
            // be a Drill.PathConfig.
            this.this$1.this$0.mAutoPathHorizontalScrollView.addPath(new AutoPathHorizontalScrollView.Path(((Drill.PathConfig) this.val$drill.getConfig()).getName(), this.this$1.this$0.mCurrentDrillWidget));
        }
    }
}
