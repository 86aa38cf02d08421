/*
 * Adapts a ChartWidgetView to AutoPathHorizontalScrollView.OnPathSelectedListener; each
 * selection's button, int and Path are passed unchanged, after the view, to
 * ChartWidgetView._lambda$getPathSelectedListener$25.
 */
package com.bratelin.dashboard.widgets;

import android.widget.CompoundButton;

import com.bratelin.view.AutoPathHorizontalScrollView;

final class ChartWidgetView$$Lambda$7 implements AutoPathHorizontalScrollView.OnPathSelectedListener {
    private final ChartWidgetView arg$1;

    private ChartWidgetView$$Lambda$7(ChartWidgetView chartWidgetView) {
        this.arg$1 = chartWidgetView;
    }

    /**
     * Each call returns a new listener that is bound to the given view; the listener keeps no
     * state of its own.
     */
    public static AutoPathHorizontalScrollView.OnPathSelectedListener lambdaFactory$(ChartWidgetView chartWidgetView) {
        return new ChartWidgetView$$Lambda$7(chartWidgetView);
    }

    @Override
    public void onPathSelected(CompoundButton compoundButton, int i, AutoPathHorizontalScrollView.Path path) {
        ChartWidgetView._lambda$getPathSelectedListener$25(this.arg$1, compoundButton, i, path);
    }
}
