/*
 * Handles taps in the drill-list bottom sheet of a ChartWidgetView: it fetches data for the
 * drilled widget, redraws the chart and records the new level as a tab in the path bar. Path and
 * free drills both set up the root tab while the drill index is 0, then claim the next value of
 * the view's mCurrentDrillIndex, build a filtered widget and post it through
 * Bratelin.dashboardHelper.getWidgetValue. On success the response goes to the view's responseLyt
 * as an intent, the widget is stored in mWidgetPathMap under the claimed index, and a tab is added
 * to the path bar. On failure the index is rolled back. All drill state lives in fields of the
 * shared ChartWidgetView, so clicks and callbacks must run against that one view.
 */
package com.bratelin.dashboard.widgets;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.Bratelin;
import com.bratelin.dashboard.widgets.helper.ChartWidgetUtils;
import com.bratelin.model2.dashboard.WidgetsPost;
import com.bratelin.model2.dashboard.widget.ChartWidget;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.drill.Drill;
import com.bratelin.model2.dashboard.widget.option.ChartWidgetOption;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.AutoPathHorizontalScrollView;
import com.bratelin.view.DrillListBottomSheetDialog;
import com.jalsalio.sdk.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state of its own; every read and write goes through chartWidgetView, so requests that
 * overlap see each other's index changes.
 */
class DrillItemClickListener implements DrillListBottomSheetDialog.OnDrillItemClickListener {
    DrillItemClickListener(ChartWidgetView chartWidgetView)
    {
        this.chartWidgetView = chartWidgetView;
    }
    final ChartWidgetView chartWidgetView;
    @Override
    public void onPathDrillItemClick(Drill drill) {
        LogUtil.d(chartWidgetView.TAG, "onPathDrillItemClick: drill =" + drill.toString());
        addRootPath();
        // Increment only after addRootPath, which checks for index 0. The response callbacks use
        // the index captured here at click time.
        final int drillIndex = ++chartWidgetView.mCurrentDrillIndex;
        if (drill.getExtFormat() == null) {
            postWidget(drill);
        } else {
            // Works on a clone, and mCurrentDrillWidget is replaced only inside onResponse. A
            // failed request therefore leaves the current drill widget as it was.
            ChartWidget tempChartWidget = (ChartWidget) chartWidgetView.mCurrentDrillWidget.clone();
            ChartWidgetOption o = (ChartWidgetOption) ((ChartWidgetOption) tempChartWidget.getOptions().get(0)).clone();
            final ChartWidgetOption.Type tempChartType = ChartWidgetOption.Type.keyOf(o.getChart_type());
            final Filter.And filter;

            // Table charts use mTableFilter, which the view keeps for its table. Other charts
            // build the filter from the selected series index and name.
            if (ChartWidgetOption.Type.TABLE == tempChartType)
                filter = chartWidgetView.mTableFilter;
            else
                filter = ChartWidgetUtils.getWidgetFilter(tempChartWidget, chartWidgetView.mCurrentSeriesIndex, chartWidgetView.mCurrentSeriesName);

            tempChartWidget.setFilter(filter);
            ChartWidgetUtils.convertWidgetForPath(tempChartWidget, drill, filter);
            WidgetsPost widgetValuePost = new WidgetsPost();
            widgetValuePost.addWidget(tempChartWidget);

            Bratelin.dashboardHelper.getWidgetValue(chartWidgetView.mWidget.getDashboard_id(), widgetValuePost, new Response.Listener<List<Widget>>() {
                @Override
                public void onResponse(List<Widget> response) {
                    // Only "path" drills move mCurrentDrillWidget forward, so the next ext-format
                    // drill starts from this result rather than from the older one.
                    if ("path".equals(tempChartWidget.getDrillType()))
                        chartWidgetView.mCurrentDrillWidget = (ChartWidget) tempChartWidget.clone();
                    if (chartWidgetView.responseLyt != null) {
                        Intent intent = new Intent(ChartWidgetView.DRAW_WB_INTENT);
                        intent.putExtra(ChartWidgetView.DRAW_WB_INTENTKEY, chartWidgetView.parsePostData(response, tempChartWidget, false, drill));
                        chartWidgetView.responseLyt.onResponse(intent);
                    }
                    AutoPathHorizontalScrollView.Path path = new AutoPathHorizontalScrollView.Path(drill.getTarget_paths(), true);
                    // The tab's listener keeps the widget, the response and drillIndex, so
                    // choosing this tab later can show this level again without a new request.
                    path.setResponseLyt(path.new TabPositionChangeResponseLyt(tempChartWidget, response, null, null, drill, drillIndex));
                    chartWidgetView.mWidgetPathMap.put(drillIndex, tempChartWidget);
                    if (tempChartType != ChartWidgetOption.Type.TABLE)
                        chartWidgetView.mAutoPathHorizontalScrollView.addTabPath(path, drillIndex);
                }
            }, (HBException error) -> onDrillFailed(error, drillIndex));
        }
    }

    /**
     * A drill whose request failed gives back its index, unless a later drill has taken another.
     */
    private void onDrillFailed(HBException error, int drillIndex) {
        Log.e(chartWidgetView.TAG, "onErrorOccured: " + error.getMessage());
        // Say drill A takes index 1 and drill B takes 2. If A fails, the index stays at 2. If B
        // fails, it drops back to 1.
        if (chartWidgetView.mCurrentDrillIndex == drillIndex)
            --chartWidgetView.mCurrentDrillIndex;
    }

    /**
     * Does its work only before the first drill, while the index is 0. It shows the path bar,
     * makes the root widget the first tab, resizes the web view and stores mWidget at key 0. If a
     * failure rolls the index back to 0, the next click runs it again.
     */
    private void addRootPath() {
        if (chartWidgetView.mCurrentDrillIndex == 0) {
            chartWidgetView.mCurrentDrillWidget = chartWidgetView.mWidget;
            chartWidgetView.mAutoPathHorizontalScrollView.setVisibility(View.VISIBLE);
            chartWidgetView.mAutoPathHorizontalScrollView.setupFirstTab(new AutoPathHorizontalScrollView.Path("\u5f00\u59cb", chartWidgetView.getRootWidget(), R.drawable.icon_drill));
            chartWidgetView.resizeWebView(true);
            chartWidgetView.mWidgetPathMap.put(chartWidgetView.mCurrentDrillIndex, chartWidgetView.mWidget);
        }
    }

    private void postWidget(final Drill drill) {
        LogUtil.d(chartWidgetView.TAG, "----------------------  [ postWidget ] ---------------------- ");
        // onPathDrillItemClick has already incremented the index, so this is the index claimed for
        // this click.
        final int drillIndex = chartWidgetView.mCurrentDrillIndex;
        WidgetsPost widgetValuePost = new WidgetsPost();
        final Widget targetWidget = chartWidgetView.mDrillWidgetMap.get(drill.getTarget_widget_id());
        LogUtil.d(chartWidgetView.TAG, "postWidget: targetWidget=" + targetWidget);
        // Values are cleared before posting. The target widget is written back into
        // mDrillWidgetMap when the response arrives.
        targetWidget.setValues(null);
        LogUtil.d(chartWidgetView.TAG, "source widget Id : " + drill.getSource_widget_id());
        LogUtil.d(chartWidgetView.TAG, "target widget Id : " + drill.getTarget_widget_id());
        final ChartWidget chartWidget = (ChartWidget) targetWidget;
        final Widget sourceWidget = chartWidgetView.mDrillWidgetMap.get(drill.getSource_widget_id());
        final Filter.And filter;
        // The table check uses the view's own mChartType, not the chart type of the source widget.
        if (ChartWidgetOption.Type.TABLE == ChartWidgetOption.Type.keyOf(chartWidgetView.mChartType)) {
            filter = chartWidgetView.mTableFilter;
        } else{
            filter = ChartWidgetUtils.getWidgetFilter(sourceWidget, chartWidgetView.mCurrentSeriesIndex, chartWidgetView.mCurrentSeriesName);
        }
        ChartWidgetOption sourceWidgetOption = (ChartWidgetOption) sourceWidget.getOptions().get(0);
        final ChartWidgetOption targetWidgetOption = (ChartWidgetOption) chartWidget.getOptions().get(0);

        // Across tables, map the source filter fields onto the target table's fields
        if (sourceWidgetOption.getTable_id() != targetWidgetOption.getTable_id() && "path".equals(chartWidgetView.mDrillType)) {
            Drill.PathConfig config = (Drill.PathConfig) drill.getConfig();
            List<Drill.PathConfig.Fields> fields =  config.getFields();
            Map<String, Filter.FilterItem> mFilterItemMap = new HashMap<>();
            List<Filter.FilterItem> and = filter.getAnd();
            for (Filter.FilterItem filterItem : and) {
                mFilterItemMap.put(filterItem.getField(), filterItem);
            }
            for (Drill.PathConfig.Fields field : fields){
                if ("filter".equals(field.getFrom())) {
                    mFilterItemMap.get(field.getSource_field()).setField(String.valueOf(field.getTarget_field_id()));
                } else if ("group".equals(field.getFrom())) {
                    try {
                        JSONObject chartJSONObject = new JSONObject(JsonParser.toJson(sourceWidgetOption.getChart()));
                        if (chartJSONObject.has("x_axis")) {
                            JSONObject xAxisJSONObject = chartJSONObject.getJSONObject("x_axis");
                            // Only the first key of x_axis is compared; any other keys are
                            // ignored.
                            String key = xAxisJSONObject.names().getString(0);
                            if (field.getSource_field().equals(key)){
                                JSONObject resultJsonObject = xAxisJSONObject.getJSONObject(key);
                                long fieldId = resultJsonObject.getLong("field_id");
                                mFilterItemMap.get(String.valueOf(fieldId)).setField(String.valueOf(field.getTarget_field_id()));
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        }
        chartWidget.setFilter(filter);
        LogUtil.d(chartWidgetView.TAG, "filter = : " + filter);
        widgetValuePost.addWidget(targetWidget);
        Bratelin.dashboardHelper.getWidgetValue(chartWidgetView.mWidget.getDashboard_id(), widgetValuePost,
                new Response.Listener<List<Widget>>() {
                    @Override
                    public void onResponse(List<Widget> response) {

                        LogUtil.d(chartWidgetView.TAG, "onResponse: response = " + response);

                        chartWidgetView.mDrillWidgetMap.put(drill.getTarget_widget_id(), chartWidget);
                        if (chartWidgetView.responseLyt != null) {
                            Intent intent = new Intent(ChartWidgetView.DRAW_WB_INTENT);
                            intent.putExtra(ChartWidgetView.DRAW_WB_INTENTKEY, chartWidgetView.parsePostData(response, chartWidget, false, drill));
                            chartWidgetView.responseLyt.onResponse(intent);
                        }

                        AutoPathHorizontalScrollView.Path path = new AutoPathHorizontalScrollView.Path(drill.getTarget_paths(), true);
                        LogUtil.d(chartWidgetView.TAG, "onResponse:targetWidget = " + chartWidget);
                        LogUtil.d(chartWidgetView.TAG, "onResponse: width =" + path.getWidth());
                        // Unlike the ext-format branch, this tab also gets the source widget's key
                        // field id and the target chart type.
                        path.setResponseLyt(path.new TabPositionChangeResponseLyt(
                                chartWidget, response, ((ChartWidgetOption) sourceWidget.getOptions().get(0)).getValue_config().getKey_field().getField_id(),
                                targetWidgetOption.getChart_type(), drill, drillIndex));
                        chartWidgetView.mWidgetPathMap.put(drillIndex, chartWidget);
                        if (!ChartWidgetOption.Type.TABLE.equals(ChartWidgetOption.Type.keyOf(targetWidgetOption.getChart_type())))
                            chartWidgetView.mAutoPathHorizontalScrollView.addTabPath(path, drillIndex);
                    }
                },
                (HBException error) -> onDrillFailed(error, drillIndex)
        );
    }

    @Override
    public void onFreeDrillItemClick(final Drill.FreeConfig config) {
        addRootPath();
        final int drillIndex = ++chartWidgetView.mCurrentDrillIndex;
        LogUtil.d(chartWidgetView.TAG, "onFreeDrillItemClick: config = " + config.toString());
        LogUtil.d(chartWidgetView.TAG, "onFreeDrillItemClick: mCurrentSeriesIndex = " + chartWidgetView.mCurrentSeriesIndex);
        WidgetsPost widgetValuePost = new WidgetsPost();

        /* source widget */
        Widget targetWidget = chartWidgetView.mWidgetPathMap.get(chartWidgetView.mCurrentDrillIndex > 0 ? chartWidgetView.mCurrentDrillIndex - 1 : 0);
        // After the increment, mCurrentDrillIndex - 1 is the level drilled from. On the first free
        // drill the index is 1, so key 0 is read, which is the root widget that addRootPath
        // stored.
        final ChartWidget postWidget = (ChartWidget) targetWidget.clone();

        Filter.And filter = ChartWidgetUtils.getWidgetFilter(postWidget, chartWidgetView.mCurrentSeriesIndex, chartWidgetView.mCurrentSeriesName);
        postWidget.setFilter(filter);
        LogUtil.d(chartWidgetView.TAG, "onFreeDrillItemClick: filter =" + filter.toString());

        /* handle free drill */
        ChartWidgetUtils.convertWidget(postWidget, config);
        // The free config is applied first, then the widget is adjusted for free drilling with the
        // series filter. After that, values are cleared so the post returns fresh data.
        ChartWidgetUtils.convertWidgetForFreeDrill(postWidget, filter);
        postWidget.setValues(null);
        widgetValuePost.addWidget(postWidget);

        Bratelin.dashboardHelper.getWidgetValue(chartWidgetView.mWidget.getDashboard_id(), widgetValuePost,
                new Response.Listener<List<Widget>>() {
                    @Override
                    public void onResponse(List<Widget> response) {
                        LogUtil.d(chartWidgetView.TAG, "onResponse: response");

                        if (chartWidgetView.responseLyt != null) {
                            Intent intent = new Intent(ChartWidgetView.DRAW_WB_INTENT);
                            // A free drill passes true and no Drill to parsePostData, where path
                            // drills pass false and their Drill.
                            intent.putExtra(ChartWidgetView.DRAW_WB_INTENTKEY, chartWidgetView.parsePostData(response, postWidget, true, null));

                            chartWidgetView.responseLyt.onResponse(intent);
                        }

                        AutoPathHorizontalScrollView.Path path = new AutoPathHorizontalScrollView.Path(config.getTarget_paths(), false);
                        path.setResponseLyt(path.new FreeDrillPositionChangeResponseLyt(
                                postWidget, response, config, drillIndex));

                        chartWidgetView.mWidgetPathMap.put(drillIndex, postWidget);
                        // Unlike path drills, a free drill adds a tab whatever the chart type.
                        chartWidgetView.mAutoPathHorizontalScrollView.addTabPath(path, drillIndex);
                    }
                },
                (HBException error) -> onDrillFailed(error, drillIndex));

        // This runs as soon as the request is queued, before any response or error arrives.
        LogUtil.d(chartWidgetView.TAG, "onFreeDrillItemClick: "+config.toString());
    }
}
