/*
 * Chart dashboard widget that keeps a working filter, a default filter and per-legend visibility
 * flags, with its values left untyped as Object.
 */
package com.bratelin.model2.dashboard.widget;

import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.ChartWidgetOption;
import com.bratelin.model2.post.Filter;

public class ChartWidget extends Widget<Object, ChartWidgetOption> {
    private Filter.And filter;
    private Filter.And defaultFilterAnd;
    private boolean[] legendStatus;

    public Filter.And getFilter() {
        return filter;
    }

    public void setFilter(Filter.And filter) {
        this.filter = filter;
    }

    @Override
    public Type getType() {
        return Type.CHART;
    }

    /**
     * Named like a boolean getter but returns the whole array, handing out the stored array itself
     * rather than a copy.
     */
    public boolean[] isLegendStatus() {
        return legendStatus;
    }

    public void setLegendStatus(boolean[] legendStatus) {
        this.legendStatus = legendStatus;
    }

    /**
     * Always reports true, so the base selfUpdate field and its setter have no effect on charts.
     */
    @Override
    public boolean isSelfUpdate() {
        return true;
    }

    public void setDefaultFilterAnd(Filter.And defaultFilterAnd) {
        this.defaultFilterAnd = defaultFilterAnd;
    }

    public Filter.And getDefaultFilterAnd() {
        return defaultFilterAnd;
    }
}
