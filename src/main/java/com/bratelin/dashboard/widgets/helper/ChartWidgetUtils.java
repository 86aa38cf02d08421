/*
 * Reads and rewrites chart widget settings and values by turning model objects into JSON with
 * JsonParser and working on them with org.json. The chart type comes from Type.keyOf on the first
 * option's chart_type, and it decides which keys are read or edited: x_axis, group, map_position,
 * map_range, or the xAxis/yAxis data on the values side. The convert methods edit a JSON copy of
 * the first option, parse it back into a new ChartWidgetOption, and replace the widget's option
 * list with that single entry. getWidgetFilter produces the Filter.And whose first item's query
 * "eq" value the map conversions copy into map_range. A JSONException is printed and swallowed, so
 * the getters return null and the widget keeps its options when setOptions was not yet reached.
 */
package com.bratelin.dashboard.widgets.helper;

import android.text.TextUtils;

import com.bratelin.model2.dashboard.widget.ChartWidget;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.drill.Drill;
import com.bratelin.model2.dashboard.widget.drill.ExtFormat;
import com.bratelin.model2.dashboard.widget.option.ChartWidgetOption;
import com.bratelin.model2.dashboard.widget.option.SingleStatValueConfig;
import com.bratelin.model2.dashboard.widget.value.ChartValue;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.jalsalio.sdk.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p> 图表组件数据工具类
 */
public class ChartWidgetUtils {

    /**
     * Tag for the LogUtil debug lines written by the drill conversions.
     */
    private final static String TAG = "ChartWidgetUtils";

    /**
     * Only static helpers, so instances are never created.
     */
    private ChartWidgetUtils() {
    }

    /**
     * 获取SingleStat的统计结果
     */
    public static ChartValue.Total getSingleStatValue(Widget widget) {
        // Stays null unless the values JSON has a "total" object; a JSONException also leaves it
        // null, so callers must handle null.
        ChartValue.Total total = null;
        try {
            Object values = widget.getValues();
            // The values object is serialized and reparsed so that the one "total" key can be read
            // without knowing the concrete values type.
            JSONObject valuesJSONObject = new JSONObject(JsonParser.toJson(values));
            if (valuesJSONObject.has("total")) {
                String json = valuesJSONObject.getJSONObject("total").toString();
                total = JsonParser.fromJson(json, ChartValue.Total.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return total;
    }


    /**
     * 单值统计的配置
     */
    public static SingleStatValueConfig getSingleStatValueConfig(Widget widget) {
        // Null is returned when the chart has no value_config or the JSON cannot be read.
        SingleStatValueConfig singleStatValueConfig = null;
        try {
            widget.getValues();
            // Only the first option is used and it is cast to ChartWidgetOption, so the widget's
            // first option must be a chart option.
            ChartWidgetOption widgetOption = (ChartWidgetOption) widget.getOptions().get(0);
            Object chart = widgetOption.getChart();
            JSONObject chartJSONObject = new JSONObject(JsonParser.toJson(chart));

            if (chartJSONObject.has("value_config")) {
                JSONObject valueConfigJSONObject = chartJSONObject.getJSONObject("value_config");
                // Only the first key of value_config is read, for example the object under "f1" in
                // value_config {"f1": {...}}, and any further keys are ignored.
                String key = valueConfigJSONObject.names().getString(0);
                JSONObject resultJSONObject = valueConfigJSONObject.getJSONObject(key);
                singleStatValueConfig = JsonParser.fromJson(resultJSONObject.toString(), SingleStatValueConfig.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return singleStatValueConfig;
    }


    /**
     * 转化widget树形下钻的 注意要 新clone一个  不要直接修改原的
     */
    public static void convertWidgetForPath(ChartWidget widget, Drill drillItem, Filter.And filter) {

        // Only the first option is used. The clone is serialized, so every edit below lands on
        // JSON copies, and the widget changes only when setOptions runs.
        ChartWidgetOption oldChartWidgetOption = widget.getOptions().get(0);
        ChartWidgetOption option = (ChartWidgetOption) oldChartWidgetOption.clone();
        ExtFormat extFormat = drillItem.getExtFormat();
        // The drill item's format name becomes the new ext_format of the x-axis field.
        String date = extFormat.name;
        ChartWidgetOption.Type type = ChartWidgetOption.Type.keyOf(option.getChart_type());
        try {
            // The whole option is serialized, so chart settings sit one level down under the
            // "chart" key.
            JSONObject chartJsonObject = new JSONObject(JsonParser.toJson(option));

            switch (type) {
                case BAR:
                    // 用下钻的日期格式替换 x 轴字段的 ext_format
                    if (chartJsonObject.has("chart")) {
                        JSONObject chart = chartJsonObject.getJSONObject("chart");
                        if (chart.has("x_axis")) {
                            JSONObject xAxisJsonObject = chart.getJSONObject("x_axis");
                            // Only the first field under x_axis is changed. For x_axis {"f1":
                            // {"ext_format": A}}, f1's ext_format becomes the drill's name and any
                            // other fields keep their format.
                            String key = xAxisJsonObject.names().getString(0);
                            JSONObject jsonObject = xAxisJsonObject.getJSONObject(key);
                            jsonObject.put("ext_format", date);
                            xAxisJsonObject.put(key, jsonObject);
                            chart.put("x_axis", xAxisJsonObject);
                            chartJsonObject.put("chart", chart);

                            // The edited JSON is parsed into a fresh option, and the widget then
                            // holds only this one option.
                            ChartWidgetOption convertChartWidgetOption = JsonParser.fromJson(chartJsonObject.toString(), ChartWidgetOption.class);
                            List<ChartWidgetOption> options = new ArrayList<>(1);
                            options.add(convertChartWidgetOption);
                            widget.setOptions(options);
                        }
                    }
                    break;
                case MAP:
                    // 把 map_position 的键写入 group_keys，并用筛选值设置 map_range 的名称
                    if (chartJsonObject.has("chart")) {
                        JSONObject chart = chartJsonObject.getJSONObject("chart");

                        if (chart.has("map_position")) {
                            JSONObject mapPositionJSONObject = chart.getJSONObject("map_position");
                            // Every map_position key is copied into group_keys in the object's
                            // iteration order. For example, {"p": {...}, "c": {...}} gives
                            // group_keys ["p","c"].
                            Iterator<String> keys = mapPositionJSONObject.keys();
                            JSONArray keyArray = new JSONArray();
                            int i = 0;
                            while (keys.hasNext()) {
                                keyArray.put(i, keys.next());
                                i++;
                            }
                            chart.put("group_keys", keyArray);
                        }
                        if (chart.has("map_range")) {
                            JSONObject mapRangeJSONObject = chart.getJSONObject("map_range");
                            String eq = "";
                            // map_range's name is set only when the filter has items, and only the
                            // first item's query is read. A query with no "eq" makes getString
                            // throw, which leaves the widget unchanged.
                            if (!HBUtils.isEmpty(filter.getAnd())) {
                                Filter.FilterItem filterItem = filter.getAnd().get(0);
                                Object query = filterItem.getQuery();
                                JSONObject queryJsonObject = new JSONObject(JsonParser.toJson(query));
                                eq = queryJsonObject.getString("eq");
                                LogUtil.d(TAG, "onPathDrillItemClick: eq= " + eq);
                                mapRangeJSONObject.put("name", eq);
                            }
                        }
                        // The option is rebuilt whenever "chart" exists, even if neither map key
                        // was present.
                        chartJsonObject.put("chart", chart);

                        ChartWidgetOption convertChartWidgetOption = JsonParser.fromJson(chartJsonObject.toString(), ChartWidgetOption.class);
                        List<ChartWidgetOption> options = new ArrayList<>(1);
                        options.add(convertChartWidgetOption);
                        widget.setOptions(options);
                    }
                    break;
                // Chart types other than BAR and MAP leave the widget untouched.
                default:
                    break;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * 转化widget。
     */
    public static void convertWidget(ChartWidget widget, Drill.FreeConfig drillItem) {
        // A widget with no options returns at once. Otherwise its first option is converted for a
        // free drill.
        ChartWidgetOption chartWidgetOption = null;

        if (!HBUtils.isEmpty(widget.getOptions()))
            chartWidgetOption = widget.getOptions().get(0);

        if (chartWidgetOption == null) return;
        try {
            Object chart = chartWidgetOption.getChart();

            // optionsJSONObject is the whole option and chartJSONObject is its "chart" part on its
            // own. replace writes the edited chart back into the whole option.
            JSONObject optionsJSONObject = new JSONObject(JsonParser.toJson(chartWidgetOption));

            String chartJson = JsonParser.toJson(chart);
            JSONObject chartJSONObject = new JSONObject(chartJson);

            ChartWidgetOption.Type type = ChartWidgetOption.Type.keyOf(chartWidgetOption.getChart_type());
            LogUtil.d(TAG, "convertWidget: type = " + type);
            LogUtil.d(TAG, "convertWidget: config = " + drillItem.toString());
            switch (type) {
                // Bar and biaxial charts drill on their x_axis field.
                case BAR:
                case BIAXIAL:
                    if (chartJSONObject.has("x_axis")) {
                        JSONObject resultJSONObject = chartJSONObject.getJSONObject("x_axis");
                        replace(widget, drillItem, optionsJSONObject, chartJSONObject, resultJSONObject, "x_axis");
                    }
                    break;
                // Funnel and pie charts drill on their group field.
                case FUNNEL:
                case PIE:
                    if (chartJSONObject.has("group")) {
                        JSONObject resultJSONObject = chartJSONObject.getJSONObject("group");

                        replace(widget, drillItem, optionsJSONObject, chartJSONObject, resultJSONObject, "group");
                    }
                    break;
                // Any other chart type leaves the options as they were.
                default:
                    break;


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * xAxis is the key being edited under chart, "x_axis" or "group". The first field under that
     * key takes the drill item's field, and the widget's options become the single rebuilt option.
     */
    private static void replace(ChartWidget widget, Drill.FreeConfig drillItem, JSONObject optionsJSONObject, JSONObject chartJSONObject, JSONObject resultJSONObject, String xAxis) throws JSONException {
        // replace option java obj
        String key = (String) resultJSONObject.names().get(0);
        JSONObject resultJsonObject = resultJSONObject.getJSONObject(key);
        // field_name and field_type are always overwritten. field_id is written only when it is
        // nonzero, and ext_format only when it is non-empty, otherwise the old values stay. For
        // example, a drill item with field_id 0 and ext_format "" changes only the name and the
        // type.
        resultJsonObject.put("field_name", drillItem.getField_name());
        resultJsonObject.put("field_type", drillItem.getField_type());
        if (drillItem.getField_id() != 0)
            resultJsonObject.put("field_id", drillItem.getField_id());
        if (!TextUtils.isEmpty(drillItem.getExt_format()))
            resultJsonObject.put("ext_format", drillItem.getExt_format());
        resultJSONObject.put(key, resultJsonObject);

        chartJSONObject.put(xAxis, resultJSONObject);
        optionsJSONObject.put("chart", chartJSONObject);

        // The edited full option is parsed back into a model object, and it replaces every option
        // the widget had.
        ChartWidgetOption resultChartWidgetOption = JsonParser.fromJson(optionsJSONObject.toString(), ChartWidgetOption.class);
        ArrayList<ChartWidgetOption> options = new ArrayList<>(1);
        options.add(resultChartWidgetOption);
        widget.setOptions(options);
    }


    /**
     * 判断某个option结构的图表是否被定义为可以下钻
     *
     * @param option 图表option
     * @return true / false
     */
    public static boolean isDrillEnabled(ChartWidgetOption option) {
        // A null option yields false.
        boolean result = false;
        if (option == null) return result;
        ChartWidgetOption.Type type = ChartWidgetOption.Type.keyOf(option.getChart_type());
        switch (type) {
            case MAP:
                // 地图是 chart_type + map_position + map_range  的定义来决定是否支持树形
                try {
                    JSONObject chartJsonObject = new JSONObject(JsonParser.toJson(option.getChart()));

                    // isNull is true both for a missing key and for a JSON null, so a map can
                    // drill only when both map_position and map_range hold values. A JSON failure
                    // keeps false.
                    result = (!chartJsonObject.isNull("map_position") && !chartJsonObject.isNull("map_range"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            default:
                // Every chart type except map can drill exactly when it has a non-empty
                // drill_type.
                result = !TextUtils.isEmpty(option.getDrill_type());
                break;
        }

        return result;
    }


    /**
     * 判断图表是不是空图表。   判断chartValue中 都是空值就说明是空的图表
     *
     * @param chartValue  图表数据
     */
    public static boolean isChartValueNull(ChartValue chartValue, ChartWidgetOption op) {
        // The raw chart_type string is compared, not Type.keyOf. Both arguments must be non-null.
        boolean isChartValueNull = false;
        if ("table".equals(op.getChart_type())) {
            // A table counts as empty when it has no data, a map when it has no series, and every
            // other chart when HBUtils.isEmpty reports its legend empty.
            isChartValueNull = chartValue.getData() == null;
        } else if ("map".equals(op.getChart_type())) {
            isChartValueNull = chartValue.getSeries() == null;
        } else {
            isChartValueNull = HBUtils.isEmpty(chartValue.getLegend());
        }
        return isChartValueNull;
    }


    /**
     * 获取点击图表某个数据时对应的筛选条件，取不到时返回空的筛选
     *
     * @param seriesIndex 点击的数据下标，-1 表示没有点击数据
     * @param seriesName  点击的数据名称，地图没有筛选条件时用它构造筛选
     */
    public static Filter.And getWidgetFilter(Widget widget, int seriesIndex, String seriesName) {
        // This never returns null. A null widget, a seriesIndex of -1, a chart type with no filter
        // and a JSON failure all give an empty Filter.And.
        Filter.And filter = null;
        if (widget != null && seriesIndex != -1) {
            // The values are serialized once and used twice: as a typed ChartValue for series data
            // and as a raw JSONObject for the axes.
            String json = JsonParser.toJson(widget.getValues());
            HBDebug.v("sam", "getWidgetFilter:" + json);
            ChartValue chartValue = JsonParser.fromJson(json, ChartValue.class);
            List<ChartValue.SeriesBean> series = chartValue.getSeries();
            // Pie, funnel and map charts read only the first series, and the clicked index selects
            // one of its data points.
            ChartValue.SeriesBean seriesBean = series.get(0);
            List<ChartValue.SeriesBean.DataBean> data;
            ChartWidgetOption chartWidgetOption = (ChartWidgetOption) widget.getOptions().get(0);
            String chart_type = chartWidgetOption.getChart_type();
            ChartWidgetOption.Type type = ChartWidgetOption.Type.keyOf(chart_type);
            try {
                JSONObject jsonObject = new JSONObject(json);

                switch (type) {
                    case MAP:
                    case PIE:
                    case FUNNEL:
                        data = (List<ChartValue.SeriesBean.DataBean>) seriesBean.getData();
                        // An index past the end of the data leaves the filter null, so the map
                        // fallback or the final empty filter takes over.
                        if (!HBUtils.isEmpty(data) && seriesIndex < data.size()) {
                            ChartValue.SeriesBean.DataBean seriesDataBean = data.get(seriesIndex);
                            filter = seriesDataBean.getFilter();
                        }
                        // A map point without its own filter gets one built on the field_id of the
                        // first map_position field, using the clicked name. Without map_position
                        // the field id stays "".
                        if(type == ChartWidgetOption.Type.MAP && filter == null){
                            String fieldId = "";
                            Object chart = chartWidgetOption.getChart();
                            String chartJson = JsonParser.toJson(chart);
                            JSONObject chartJSONObject = new JSONObject(chartJson);
                            if (chartJSONObject.has("map_position")) {
                                JSONObject mapPositionJSONObject = chartJSONObject.getJSONObject("map_position");
                                String key = mapPositionJSONObject.names().getString(0);
                                JSONObject resultJSONObject = mapPositionJSONObject.getJSONObject(key);
                                fieldId = resultJSONObject.getString("field_id");
                            }
                            filter = new Filter.And();
                            filter.addAnd(new Filter.FilterItem(fieldId, new Filter.Query(seriesName)));
                        }
                        break;
                    // Table and scatter charts offer no click filter, so they end with an empty
                    // filter.
                    case TABLE:
                    case SCATTER:
                        break;
                    case BAR:
                    case BIAXIAL:
                    case LINE:
                    case SINGLE_STAT:
                    case AREA:
                    case BAR_Y:
                        // The values side uses camelCase xAxis/yAxis, unlike x_axis in the
                        // options. When both axes carry data, the yAxis filter is read second and
                        // wins.
                        if (jsonObject.has("xAxis")) {
                            JSONObject xAxisJSONObject = jsonObject.getJSONObject("xAxis");
                            if (xAxisJSONObject.has("data") && !xAxisJSONObject.isNull("data")) {
                                ChartValue.Axis xAxis = JsonParser.fromJson(xAxisJSONObject.toString(), ChartValue.Axis.class);
                                ChartValue.Axis.DataBean dataBean = xAxis.getData().get(seriesIndex);
                                filter = dataBean.getFilter();
                            }
                        }
                        if (jsonObject.has("yAxis")) {
                            JSONObject yAxisJSONObject = jsonObject.getJSONObject("yAxis");
                            if (yAxisJSONObject.has("data") && !yAxisJSONObject.isNull("data")) {
                                ChartValue.Axis yAxis = JsonParser.fromJson(yAxisJSONObject.toString(), ChartValue.Axis.class);
                                ChartValue.Axis.DataBean dataBean = yAxis.getData().get(seriesIndex);
                                filter = dataBean.getFilter();
                            }
                        }
                        break;
                    default:
                        filter = new Filter.And();
                        break;
                }

            } catch (JSONException e) {
                // Any JSON failure discards the partial result, and the check below turns it into
                // an empty filter.
                filter = null;
            }
            if (filter == null)
                filter = new Filter.And();
        } else {
            filter = new Filter.And();
        }
        return filter;
    }

    /**
     * Like convertWidgetForPath, this works on a clone of the first option. Only map charts
     * change, taking group_keys from map_position and the map_range name from the first filter
     * item's eq value.
     */
    public static void convertWidgetForFreeDrill(ChartWidget widget, Filter.And filterAnd) {
        ChartWidgetOption oldChartWidgetOption = widget.getOptions().get(0);
        ChartWidgetOption option = (ChartWidgetOption) oldChartWidgetOption.clone();
        ChartWidgetOption.Type type = ChartWidgetOption.Type.keyOf(option.getChart_type());
        try {
            JSONObject chartJsonObject = new JSONObject(JsonParser.toJson(option));

            switch (type) {
                case MAP:
                    // 把 map_position 的键写入 group_keys，并用筛选值设置 map_range 的名称
                    if (chartJsonObject.has("chart")) {
                        JSONObject chart = chartJsonObject.getJSONObject("chart");

                        if (chart.has("map_position")) {
                            JSONObject mapPositionJSONObject = chart.getJSONObject("map_position");
                            // For example, map_position {"p": {...}} with a first filter query
                            // {"eq": V} gives group_keys ["p"] and map_range name V.
                            Iterator<String> keys = mapPositionJSONObject.keys();
                            JSONArray keyArray = new JSONArray();
                            int i = 0;
                            while (keys.hasNext()) {
                                keyArray.put(i, keys.next());
                                i++;
                            }
                            chart.put("group_keys", keyArray);
                        }
                        if (chart.has("map_range")) {
                            JSONObject mapRangeJSONObject = chart.getJSONObject("map_range");
                            String eq = "";
                            // An empty filter leaves map_range's name unchanged, but the option is
                            // still rebuilt below.
                            if (!HBUtils.isEmpty(filterAnd.getAnd())) {
                                Filter.FilterItem filterItem = filterAnd.getAnd().get(0);
                                Object query = filterItem.getQuery();
                                JSONObject queryJsonObject = new JSONObject(JsonParser.toJson(query));
                                eq = queryJsonObject.getString("eq");
                                LogUtil.d(TAG, "onPathDrillItemClick: eq= " + eq);
                                mapRangeJSONObject.put("name", eq);
                            }
                        }
                        chartJsonObject.put("chart", chart);

                        // The rebuilt option replaces the widget's whole option list with a single
                        // entry.
                        ChartWidgetOption convertChartWidgetOption = JsonParser.fromJson(chartJsonObject.toString(), ChartWidgetOption.class);
                        List<ChartWidgetOption> options = new ArrayList<>(1);
                        options.add(convertChartWidgetOption);
                        widget.setOptions(options);
                    }
                    break;
                default:
                    break;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
