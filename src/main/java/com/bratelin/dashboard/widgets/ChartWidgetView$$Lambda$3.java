/*
 * Wraps a ChartWidgetView as an ErrorListener, so that each reported HBException is passed with
 * that view to ChartWidgetView._lambda$setChartWidgetValue$18.
 */
package com.bratelin.dashboard.widgets;

import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;

final class ChartWidgetView$$Lambda$3 implements ErrorListener {
    private final ChartWidgetView arg$1;

    private ChartWidgetView$$Lambda$3(ChartWidgetView chartWidgetView) {
        this.arg$1 = chartWidgetView;
    }

    /**
     * Each call builds a new listener, and that listener holds the given view for as long as it
     * exists.
     */
    public static ErrorListener lambdaFactory$(ChartWidgetView chartWidgetView) {
        return new ChartWidgetView$$Lambda$3(chartWidgetView);
    }

    @Override
    public void onErrorOccured(HBException hBException) {
        ChartWidgetView._lambda$setChartWidgetValue$18(this.arg$1, hBException);
    }
}
