/*
 * Handles the loaded result of a drill. The first returned widget's values are read as a
 * ChartValue, and ChartWidgetUtils decides whether that value is empty for the captured target
 * option. setWidgetData then either shows the drill empty view, or fills the captured chart
 * widget, records it under mCurrentDrillIndex, passes it to mDrillDialog and redraws through
 * updateWidgetByChartType. A breadcrumb path is added only when the view's mDrillType is "path".
 */
package com.bratelin.dashboard.widgets;

import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.dashboard.widgets.helper.ChartWidgetUtils;
import com.bratelin.model2.dashboard.widget.ChartWidget;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.drill.Drill;
import com.bratelin.model2.dashboard.widget.option.ChartWidgetOption;
import com.bratelin.model2.dashboard.widget.value.ChartValue;
import com.bratelin.view.AutoPathHorizontalScrollView;
import com.jalsalio.sdk.JsonParser;

import java.util.List;

class ChartWidgetView$7$2 implements DataLoaderCallback<Widget[]> {
    final ChartWidgetOption val$targetWidgetOption;
    final ChartWidget val$chartWidget;
    final Drill val$drill;
    final Widget val$sourceWidget;
    final ChartWidgetView$7 this$1;

    ChartWidgetView$7$2(ChartWidgetView$7 chartWidgetView$7, ChartWidgetOption chartWidgetOption, Drill drill, ChartWidget chartWidget, Widget widget) {
        this.this$1 = chartWidgetView$7;
        this.val$targetWidgetOption = chartWidgetOption;
        this.val$drill = drill;
        this.val$chartWidget = chartWidget;
        this.val$sourceWidget = widget;
    }

    @Override
    public void onLoadCacheFinished(Widget[] widgetArr) {
    }

    @Override
    public void onLoadDataFinished(Widget[] widgetArr) {
        // A null or empty result returns at once, leaving the view, the map and the breadcrumbs
        // unchanged.
        if (widgetArr == null || widgetArr.length == 0) {
            return;
        }
        Widget widget = widgetArr[0];
        Object values = widget.getValues();
        String toJson = JsonParser.toJson(values);
        ChartValue chartValue = JsonParser.fromJson(toJson, ChartValue.class);
        // Emptiness is judged against val$targetWidgetOption, not against the chart widget's own
        // options.
        boolean isChartValueNull = ChartWidgetUtils.isChartValueNull(chartValue, this.val$targetWidgetOption);
        setWidgetData(widget, isChartValueNull);
        // The constant comes first in the equals call, so a null mDrillType gives false instead of
        // throwing. The path is added whether or not the result was empty.
        if ("path".equals(this.this$1.this$0.mDrillType)) {
            this.this$1.this$0.mAutoPathHorizontalScrollView.addPath(new AutoPathHorizontalScrollView.Path(((Drill.PathConfig) this.val$drill.getConfig()).getName(), this.val$chartWidget));
        }
    }

    /**
     * Shows the empty view when isChartValueNull is true. Otherwise it copies the values, and the
     * layout of the view's current widget, into val$chartWidget, records it and redraws.
     */
    private void setWidgetData(Widget widget, boolean isChartValueNull) {
        if (isChartValueNull) {
            this.this$1.this$0.showDrillEmptyView();
        } else {
            this.this$1.this$0.hideEmptyView();
            this.this$1.this$0.mCharWebView.setVisibility(0);
            this.val$chartWidget.setValues(widget.getValues());
            // The drilled widget takes its layout from the view's current widget, so the redraw
            // keeps that layout.
            this.val$chartWidget.setLayout(this.this$1.this$0.getWidget().getLayout());
            this.this$1.this$0.mWidgetPathMap.put(this.this$1.this$0.mCurrentDrillIndex, this.val$chartWidget);
            // The code takes option 0 of the chart widget, so it must have at least one option.
            this.this$1.this$0.mDrillDialog.setTargetOption((ChartWidgetOption) this.val$chartWidget.getOptions().get(0));
            this.this$1.this$0.mDrillDialog.setCurrentWidget(this.val$chartWidget);
            List<ChartWidgetOption> options = this.val$chartWidget.getOptions();
            ChartWidgetOption.Type.keyOf(options.get(0).getChart_type());
            // The redraw receives both the widget the drill started from and the newly filled
            // widget.
            this.this$1.this$0.updateWidgetByChartType(this.val$sourceWidget, this.val$chartWidget);
        }
    }
}
