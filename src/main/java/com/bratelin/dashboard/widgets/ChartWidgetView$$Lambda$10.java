/*
 * A Runnable that stores a ChartWidgetView, a String and an int; run passes all three, in that
 * order, to ChartWidgetView._lambda$clearWidgetFilter$28.
 */
package com.bratelin.dashboard.widgets;

final class ChartWidgetView$$Lambda$10 implements Runnable {
    private final ChartWidgetView arg$1;
    private final String arg$2;
    private final int arg$3;

    private ChartWidgetView$$Lambda$10(ChartWidgetView chartWidgetView, String str, int i) {
        this.arg$1 = chartWidgetView;
        this.arg$2 = str;
        this.arg$3 = i;
    }

    /**
     * The values are fixed when the factory is called, so a later run uses those values and not
     * the view's state at that time.
     */
    public static Runnable lambdaFactory$(ChartWidgetView chartWidgetView, String str, int i) {
        return new ChartWidgetView$$Lambda$10(chartWidgetView, str, i);
    }

    @Override
    public void run() {
        ChartWidgetView._lambda$clearWidgetFilter$28(this.arg$1, this.arg$2, this.arg$3);
    }
}
