/*
 * A Runnable that stores a ChartWidgetView and a String; run passes both, view first, to
 * ChartWidgetView._lambda$colors$19.
 */
package com.bratelin.dashboard.widgets;

final class ChartWidgetView$$Lambda$4 implements Runnable {
    private final ChartWidgetView arg$1;
    private final String arg$2;

    private ChartWidgetView$$Lambda$4(ChartWidgetView chartWidgetView, String str) {
        this.arg$1 = chartWidgetView;
        this.arg$2 = str;
    }

    /**
     * The String is fixed at this call and is not read again from anywhere.
     */
    public static Runnable lambdaFactory$(ChartWidgetView chartWidgetView, String str) {
        return new ChartWidgetView$$Lambda$4(chartWidgetView, str);
    }

    @Override
    public void run() {
        ChartWidgetView._lambda$colors$19(this.arg$1, this.arg$2);
    }
}
