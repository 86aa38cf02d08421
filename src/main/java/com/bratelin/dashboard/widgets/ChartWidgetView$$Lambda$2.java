/*
 * Wraps a ChartWidgetView as an ErrorListener, so that each reported HBException is passed with
 * that view to ChartWidgetView._lambda$requestTableValue$17.
 */
package com.bratelin.dashboard.widgets;

import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;

final class ChartWidgetView$$Lambda$2 implements ErrorListener {
    private final ChartWidgetView arg$1;

    private ChartWidgetView$$Lambda$2(ChartWidgetView chartWidgetView) {
        this.arg$1 = chartWidgetView;
    }

    /**
     * Each call builds a new listener, and that listener holds the given view for as long as it
     * exists.
     */
    public static ErrorListener lambdaFactory$(ChartWidgetView chartWidgetView) {
        return new ChartWidgetView$$Lambda$2(chartWidgetView);
    }

    @Override
    public void onErrorOccured(HBException hBException) {
        ChartWidgetView._lambda$requestTableValue$17(this.arg$1, hBException);
    }
}
