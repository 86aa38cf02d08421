/*
 * Wraps a ChartWidgetView$7 instance as an ErrorListener, so that each HBException goes with it to
 * ChartWidgetView$7._lambda$onFreeDrillItemClick$24, the same handler that
 * ChartWidgetView$7$$Lambda$3 uses.
 */
package com.bratelin.dashboard.widgets;

import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;

final class ChartWidgetView$7$$Lambda$5 implements ErrorListener {
    private final ChartWidgetView$7 arg$1;

    private ChartWidgetView$7$$Lambda$5(ChartWidgetView$7 chartWidgetView$7) {
        this.arg$1 = chartWidgetView$7;
    }

    /**
     * Each call builds a new listener, and that listener holds the given instance for as long as
     * it exists.
     */
    public static ErrorListener lambdaFactory$(ChartWidgetView$7 chartWidgetView$7) {
        return new ChartWidgetView$7$$Lambda$5(chartWidgetView$7);
    }

    @Override
    public void onErrorOccured(HBException hBException) {
        ChartWidgetView$7._lambda$onFreeDrillItemClick$24(this.arg$1, hBException);
    }
}
