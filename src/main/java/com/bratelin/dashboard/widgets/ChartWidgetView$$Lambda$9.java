/*
 * A Runnable that stores a ChartWidgetView and a String; run passes both, view first, to
 * ChartWidgetView._lambda$onTableFilter$27.
 */
package com.bratelin.dashboard.widgets;

final class ChartWidgetView$$Lambda$9 implements Runnable {
    private final ChartWidgetView arg$1;
    private final String arg$2;

    private ChartWidgetView$$Lambda$9(ChartWidgetView chartWidgetView, String str) {
        this.arg$1 = chartWidgetView;
        this.arg$2 = str;
    }

    /**
     * The String is fixed when the factory is called and is not read again later.
     */
    public static Runnable lambdaFactory$(ChartWidgetView chartWidgetView, String str) {
        return new ChartWidgetView$$Lambda$9(chartWidgetView, str);
    }

    @Override
    public void run() {
        ChartWidgetView._lambda$onTableFilter$27(this.arg$1, this.arg$2);
    }
}
