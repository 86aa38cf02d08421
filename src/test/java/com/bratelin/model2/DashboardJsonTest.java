/*
 * Parses one dashboard holding three widgets, of types progress_bar, table_list and chart, and
 * checks that each type yields its own widget class and value shape. The progress bar's values
 * arrive as a list, while the table list's values arrive as a single object. The chart's values
 * are written back to JSON and read again as ChartValue to reach a data point's drill filter.
 */
package com.bratelin.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratelin.model2.dashboard.Dashboard;
import com.bratelin.model2.dashboard.widget.ProgressbarWidget;
import com.bratelin.model2.dashboard.widget.TableListWidget;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.value.ChartValue;
import com.bratelin.model2.dashboard.widget.value.ProgressbarValue;
import com.bratelin.model2.dashboard.widget.value.TableListValue;
import com.jalsalio.sdk.JsonParser;

import java.util.List;

import org.junit.Test;

/** A dashboard's widgets: each "type" gets its own widget and value class. */
public class DashboardJsonTest {

    /**
     * The values differ in shape by type: an array for progress_bar, an object for table_list and
     * chart. The one pie point carries a nested and-filter on field 7.
     */
    private static final String DASHBOARD = "{\"dashboard_id\":5,\"name\":\"Sales\",\"widgets\":["
            + "{\"type\":\"progress_bar\",\"widget_id\":1,\"options\":[{}],\"values\":[{\"name\":{\"value\":\"Q1\",\"color\":\"blue\"},"
            + "\"type\":\"num\",\"complete\":30,\"target\":100,\"percent\":\"30%\"}]},"
            + "{\"type\":\"table_list\",\"widget_id\":2,\"options\":[{\"table_id\":4}],"
            + "\"values\":{\"total\":9,\"items\":[{\"item_id\":11,\"title\":\"T\"}],\"table\":{\"table_id\":4,\"name\":\"Deals\"}}},"
            + "{\"type\":\"chart\",\"widget_id\":3,\"options\":[{\"chart_type\":\"pie\"}],\"values\":{\"legend\":[\"a\"],"
            + "\"series\":[{\"name\":\"s\",\"type\":\"pie\",\"data\":[{\"name\":\"a\",\"value\":3,"
            + "\"filter\":{\"and\":[{\"field\":\"7\",\"query\":{\"eq\":\"a\"}}]}}]}]}}]}";

    @Test
    public void eachWidgetTypeGetsItsValues() {
        List<Widget> widgets = JsonParser.fromJson(DASHBOARD, Dashboard.class).getWidgets();

        assertTrue(widgets.get(0) instanceof ProgressbarWidget);
        // The progress bar's values come back as a list, so its single entry is taken at index 0.
        ProgressbarValue bar = ((List<ProgressbarValue>) widgets.get(0).getValues()).get(0);
        assertEquals("Q1", bar.getName().getValue());
        assertEquals(100, bar.getTarget());

        assertTrue(widgets.get(1) instanceof TableListWidget);
        TableListValue list = (TableListValue) widgets.get(1).getValues();
        assertEquals("T", list.getItems().get(0).getTitle());
        assertEquals("Deals", list.getTable().getName());
    }

    @Test
    public void pieChartPointsCarryTheirDrillFilter() {
        Widget chart = JsonParser.fromJson(DASHBOARD, Dashboard.class).getWidgets().get(2);
        // Round-trips getValues through toJson into ChartValue. This checks that the nested filter
        // survives being re-read as the chart value class.
        ChartValue value = JsonParser.fromJson(JsonParser.toJson(chart.getValues()), ChartValue.class);
        ChartValue.SeriesBean.DataBean point = (ChartValue.SeriesBean.DataBean) value.getSeries().get(0).getData().get(0);
        // Field 7 comes from the first clause of the point's and-filter.
        assertEquals("7", point.getFilter().getAnd().get(0).getField());
    }
}
