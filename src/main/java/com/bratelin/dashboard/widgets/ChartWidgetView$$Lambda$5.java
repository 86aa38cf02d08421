/*
 * A Runnable that stores a ChartWidgetView and two ints; run passes them to
 * ChartWidgetView._lambda$onDrillClick$20 in the order the factory took them.
 */
package com.bratelin.dashboard.widgets;

final class ChartWidgetView$$Lambda$5 implements Runnable {
    private final ChartWidgetView arg$1;
    private final int arg$2;
    private final int arg$3;

    private ChartWidgetView$$Lambda$5(ChartWidgetView chartWidgetView, int i, int i2) {
        this.arg$1 = chartWidgetView;
        this.arg$2 = i;
        this.arg$3 = i2;
    }

    /**
     * Swapping i and i2 here would swap them in the handler as well, because run keeps the
     * factory's order.
     */
    public static Runnable lambdaFactory$(ChartWidgetView chartWidgetView, int i, int i2) {
        return new ChartWidgetView$$Lambda$5(chartWidgetView, i, i2);
    }

    @Override
    public void run() {
        ChartWidgetView._lambda$onDrillClick$20(this.arg$1, this.arg$2, this.arg$3);
    }
}
