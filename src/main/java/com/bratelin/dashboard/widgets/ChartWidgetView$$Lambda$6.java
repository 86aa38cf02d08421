/*
 * A Runnable that stores a ChartWidgetView and a String; run passes both, view first, to
 * ChartWidgetView._lambda$setTotal$21.
 */
package com.bratelin.dashboard.widgets;

final class ChartWidgetView$$Lambda$6 implements Runnable {
    private final ChartWidgetView arg$1;
    private final String arg$2;

    private ChartWidgetView$$Lambda$6(ChartWidgetView chartWidgetView, String str) {
        this.arg$1 = chartWidgetView;
        this.arg$2 = str;
    }

    /**
     * The String is fixed at this call and is not read again when run executes.
     */
    public static Runnable lambdaFactory$(ChartWidgetView chartWidgetView, String str) {
        return new ChartWidgetView$$Lambda$6(chartWidgetView, str);
    }

    @Override
    public void run() {
        ChartWidgetView._lambda$setTotal$21(this.arg$1, this.arg$2);
    }
}
