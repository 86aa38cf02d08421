/*
 * Shows a dashboard chart widget inside a WebView chart page and drives that page from native code
 * through JavaScript calls. The page reports clicks, legend colors and totals back through the
 * JavaScript interface methods. Setup runs setWidget and setDashboard, then onCreateWidgetView;
 * onBindWidgetData loads the chart or table page, and the page-finished callback fetches values
 * from Bratelin.dashboardHelper and renders them. A click on the page does one of three things: it
 * links related widgets through the filter listener, opens a detail table, or opens a drill dialog
 * whose choices fetch a target widget and push it onto a path bar. mCurrentDrillWidget tracks the
 * widget on screen and mWidgetPathMap tracks the drill path, so later filter and cache updates
 * reach the right widget.
 */
package com.bratelin.dashboard.widgets;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bratelin.R;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.dashboard.activity.QuickFilterActivity;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.dashboard.widgets.base.FilterWidgetListener;
import com.bratelin.dashboard.widgets.base.IWidget;
import com.bratelin.dashboard.widgets.base.WidgetConfig;
import com.bratelin.dashboard.widgets.base.WidgetFilterUpateListener;
import com.bratelin.dashboard.widgets.chartview.ChartJsMethodInterface;
import com.bratelin.dashboard.widgets.chartview.ChartWebView;
import com.bratelin.dashboard.widgets.chartview.ChartWebViewHelper;
import com.bratelin.dashboard.widgets.chartview.base.BaseWebViewClient;
import com.bratelin.dashboard.widgets.chartview.base.WebViewLoadListener;
import com.bratelin.dashboard.widgets.helper.ChartWidgetUtils;
import com.bratelin.dashboard.widgets.helper.WidgetClickEventHandler;
import com.bratelin.model2.dashboard.Dashboard;
import com.bratelin.model2.dashboard.WidgetValuePost;
import com.bratelin.model2.dashboard.WidgetsPost;
import com.bratelin.model2.dashboard.widget.ChartWidget;
import com.bratelin.model2.dashboard.widget.QuickFilter;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.drill.Drill;
import com.bratelin.model2.dashboard.widget.option.ChartWidgetOption;
import com.bratelin.model2.dashboard.widget.option.SingleStatValueConfig;
import com.bratelin.model2.dashboard.widget.value.ChartValue;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.AutoPathHorizontalScrollView;
import com.bratelin.view.DotView;
import com.bratelin.view.DrillListBottomSheetDialog;
import com.jalsalio.sdk.JsonParser;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartWidgetView extends AbstractWidget implements ChartJsMethodInterface, WidgetFilterUpateListener {

    /**
     * Page loaded for every chart type except tables, including the trend chart of single-stat
     * widgets.
     */
    public static final String FILE_ANDROID_ASSET_ECHART_INDEX_HTML = "file:///android_asset/echart/index.html";
    /**
     * Page loaded for table charts; moving between this page and the chart page needs a full
     * reload, as updateWidgetByChartType does.
     */
    public static final String FILE_ANDROID_ASSET_ECHART_INDEX_TABLE_HTML = "file:///android_asset/echart/index_table.html";
    ChartWebView mCharWebView;

    private int lastSelectPos;
    AutoPathHorizontalScrollView mAutoPathHorizontalScrollView;
    private LinearLayout mCatergoryLayout;
    /**
     * Parallel arrays indexed by legend position. initLegendData fills the titles, and
     * addCategoryViews fills the colors and dot views. The selected flags are rebuilt all false
     * and are sent to the page by updateChartValueByLegend.
     */
    private TextView[] mLegendTitleViews;
    private DotView[] mLegendDotViews;
    private int mLegendLength;
    private String[] mLegendColors;
    private String[] mLegendTitle;
    private boolean[] mLegendSelectedStatus;

    private TextView mTotalInfoTextView;
    private LinearLayout mSingleStatusLayout;
    private TextView mSingleStatusTitle;
    private TextView mSingleStatusTrend;
    private HorizontalScrollView mHorizontalScrollView;
    private View mWebViewContainer;
    private TextView mDescriptionTextView;
    private BottomSheetBehavior mBottomSheetBehavior;
    private View mSingleStatSeparator;
    private ToggleButton mToggleButton;
    /**
     * Last quick-filter and-list passed to updateChartByFilter.
     */
    private Filter.And mCurrentFilter;
    /**
     * Filter items of the first widget entry in the last table filter callback; it becomes the
     * drill filter when the shown chart is a table.
     */
    Filter.And mTableFilter;
    /**
     * Created on the first drill click and reused after that, so its widget id and option stay
     * those of that first click.
     */
    DrillListBottomSheetDialog mDrillDialog;
    String mDrillType;
    private ChartWidgetOption mOption;
    private FilterWidgetListener mFilterWidgetListener;
    private boolean mPageFinished = false;
    /**
     * Set once the page has finished loading; updateValueByFilter only sends requests after this.
     */
    private boolean mInitStatus = false;
    /**
     * Series index of the current linkage selection, -1 when none is selected; tapping the same
     * series twice clears it.
     */
    private int mSeriesIndex = -1;
    /**
     * Chart widgets of the dashboard keyed by widget id, searched when a path drill names another
     * widget as its target.
     */
    Map<Integer, Widget> mDrillWidgetMap = new LinkedHashMap<>();
    /**
     * True when the dashboard rights contain "update"; these users open the BI table instead of
     * the plain table view in detail mode.
     */
    private boolean isAdmin = false;
    private boolean isViewDetailButtonSelected = false;
    private boolean isDrillSelected = false;
    /**
     * Widget currently rendered: the root widget, or the drill target chosen through the path bar.
     * JavaScript calls, filter refetches and button states all read it.
     */
    Widget mCurrentDrillWidget = null;

    /**
     * Chart type string and its enum, both taken from the first option in setWidget; resetWebView
     * and onBindWidgetData need them set before the view is created.
     */
    String mChartType;
    ChartWidgetOption.Type mChartTypeEnum;

    private View.OnClickListener onViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Legend tabs are tagged "legend" plus their index, so the tag "legend3" toggles entry
            // 3. The title color follows the new flag, and the whole flag array is then sent to
            // the page.
            String tag = (String) v.getTag();
            if (tag.startsWith("legend")) {
                int index = Integer.parseInt(tag.substring("legend".length()));
                mLegendSelectedStatus[index] = !mLegendSelectedStatus[index];
                mLegendTitleViews[index].setTextColor(mLegendSelectedStatus[index] ? getResources().getColor(R.color.gray_8F8E94) : getResources().getColor(R.color.gray_4B4B4B));
                updateChartValueByLegend();
            }
        }
    };

    /**
     * Position of the shown widget in mWidgetPathMap, where 0 is the root.
     */
    int mCurrentDrillIndex = 0;
    /**
     * Series clicked last on the page. It is kept so that a choice made later in the drill dialog
     * can still build the filter for that series.
     */
    int mCurrentSeriesIndex = 0;
    String mCurrentSeriesName = null;
    /**
     * Drill path keyed by position. Key 0 holds the root widget once the first drill succeeds, and
     * each later target takes the next key. The map is cleared when the user returns to the first
     * tab.
     */
    LinkedHashMap<Integer, Widget> mWidgetPathMap = new LinkedHashMap<>();

    private DrillListBottomSheetDialog.OnDrillItemClickListener onDrillItemClickListener = new DrillListBottomSheetDialog.OnDrillItemClickListener() {
        @Override
        public void onFreeDrillItemClick(Drill.FreeConfig item) {
            // The filter is built from the clone before conversion, so it reflects the clicked
            // series under the source widget's configuration. The conversion then rewrites the
            // clone for the chosen field, and the filter is adjusted to match before being
            // attached.
            ChartWidget target = (ChartWidget) mCurrentDrillWidget.clone();
            Filter.And filter = getDrillFilter(target);
            ChartWidgetUtils.convertWidget(target, item);
            ChartWidgetUtils.convertWidgetForFreeDrill(target, filter);
            target.setFilter(filter);
            requestDrillTarget(target, item.getField_name());
        }

        @Override
        public void onPathDrillItemClick(Drill drill) {
            // A path drill takes one of two routes. With no ext format it takes a copy of another
            // dashboard chart and renames filter fields to that chart's table. With an ext format
            // it reworks a copy of the current widget by the path's configuration.
            Filter.And filter = getDrillFilter(mCurrentDrillWidget);
            ChartWidget target;
            if (drill.getExtFormat() == null) {
                target = (ChartWidget) mDrillWidgetMap.get(drill.getTarget_widget_id()).clone();
                mapToTargetTable(drill, target, filter);
            } else {
                target = (ChartWidget) mCurrentDrillWidget.clone();
                ChartWidgetUtils.convertWidgetForPath(target, drill, filter);
            }
            target.setFilter(filter);
            requestDrillTarget(target, ((Drill.PathConfig) drill.getConfig()).getName());
        }

        /** Across tables, the filter's fields become the target table's fields the path names ("filter": a filter field, "group": the source's x axis). */
        private void mapToTargetTable(Drill drill, Widget target, Filter.And filter) {
            ChartWidgetOption source = (ChartWidgetOption) mCurrentDrillWidget.getOptions().get(0);
            // Nothing is renamed in two cases: both widgets read the same table id, so field ids
            // already match, or the filter has no and-list.
            if (source.getTable_id() == ((ChartWidgetOption) target.getOptions().get(0)).getTable_id() || filter.getAnd() == null) {
                return;
            }
            String groupKey = null, groupField = null;
            // The source's grouping field is the first key that names() returns under
            // chart.x_axis, together with its field_id. For x_axis {"g1": {"field_id": "15"}},
            // groupKey is "g1" and groupField is "15". On a JSON error both stay null, and "group"
            // path fields then rename nothing.
            try {
                JSONObject xAxis = new JSONObject(JsonParser.toJson(source.getChart())).getJSONObject("x_axis");
                groupKey = xAxis.names().getString(0);
                groupField = xAxis.getJSONObject(groupKey).getString("field_id");
            } catch (JSONException e) {
            }
            for (Drill.PathConfig.Fields field : ((Drill.PathConfig) drill.getConfig()).getFields()) {
                // Each path field gives the filter field to rename. A "filter" field uses its
                // source field directly. A "group" field counts only when its source field is the
                // x-axis key, and then uses the x-axis field id. For example, from "filter" with
                // source field "7" and target field id 42, every item on field "7" becomes "42".
                String from = "filter".equals(field.getFrom()) ? field.getSource_field()
                        : "group".equals(field.getFrom()) && field.getSource_field().equals(groupKey) ? groupField : null;
                for (Filter.FilterItem item : filter.getAnd()) {
                    if (item.getField().equals(from)) {
                        item.setField(String.valueOf(field.getTarget_field_id()));
                    }
                }
            }
        }

        /** Table charts filter by the clicked row, other charts by the selected series. */
        private Filter.And getDrillFilter(Widget source) {
            return ChartWidgetOption.Type.TABLE == mChartTypeEnum ? mTableFilter
                    : ChartWidgetUtils.getWidgetFilter(source, mCurrentSeriesIndex, mCurrentSeriesName);
        }

        /** Fetches the drill target's values, then shows it (null when the server has none) under a path tab of the given title. */
        private void requestDrillTarget(final ChartWidget target, final String title) {
            // Only the single target widget is posted, so the reply's first entry belongs to it.
            WidgetsPost post = new WidgetsPost();
            post.addWidget(target);
            Bratelin.dashboardHelper.getWidgetValue(getWidget().getDashboard_id(), post, new DataLoaderCallback<Widget[]>() {
                @Override
                public void onLoadCacheFinished(Widget[] data) {
                }

                @Override
                public void onLoadDataFinished(Widget[] data) {
                    // An empty reply shows the empty drill view and leaves the path bar and path
                    // map unchanged.
                    if (data == null || data.length == 0) {
                        onDrillItemClick(null);
                        return;
                    }
                    // The first tab must be set up before onDrillItemClick fills mWidgetPathMap,
                    // because after that call the map is no longer empty. The tab carries the root
                    // built by getRootWidget.
                    if (mWidgetPathMap.isEmpty()) {
                        mAutoPathHorizontalScrollView.setupFirstTab(new AutoPathHorizontalScrollView.Path("\u5f00\u59cb", getRootWidget(), R.drawable.icon_drill));
                    }
                    // Only the reply's values are copied onto the prepared target, which keeps its
                    // drill filter and converted options.
                    target.setValues(data[0].getValues());
                    onDrillItemClick(target);
                    mAutoPathHorizontalScrollView.addPath(new AutoPathHorizontalScrollView.Path(title, target, true));
                }
            }, (error) -> setErrorView(error.getMessage()));
        }

        // Records the target at the next path position and renders it. With an empty path, the
        // root goes to key 0 and the target to key 1; a second drill puts its target at key 2. A
        // null target only shows the empty view.
        public void onDrillItemClick(Widget targetWidget) {
            if (targetWidget == null) {
                showDrillEmptyView();
                return;
            }
            //钻取路径的首项为根小部件
            if (mWidgetPathMap.isEmpty()) {
                mWidgetPathMap.put(0, mWidget);
            }
            mCurrentDrillIndex = mWidgetPathMap.size();
            mWidgetPathMap.put(mCurrentDrillIndex, targetWidget);
            mAutoPathHorizontalScrollView.setVisibility(View.VISIBLE);
            // Tells the page that the path bar is now visible so it can resize the chart area.
            resizeWebView(true);
            // The shown widget's chart type is compared with the target's to decide whether the
            // page must be swapped.
            updateWidgetByChartType(mCurrentDrillWidget, targetWidget);
        }
    };

    @Override
    public IWidget setWidget(@NonNull Widget widget) {
        // Only widgets with at least one option set the chart type, drill type and quick filter;
        // the first option is taken as a ChartWidgetOption.
        if (widget.getOptions() != null && widget.getOptions().size() > 0) {
            mOption = (ChartWidgetOption) widget.getOptions().get(0);
            mChartType = mOption.getChart_type();
            mChartTypeEnum = ChartWidgetOption.Type.keyOf(mChartType);
            mDrillType = mOption.getDrill_type();
            // Until a drill happens, the widget itself is the one shown.
            mCurrentDrillWidget = widget;
            getFilter().setQuickFilter(mOption.getQuickFilter());
        }
        return super.setWidget(widget);
    }

    @Override
    public IWidget setDashboard(Dashboard dashboard) {
        if (dashboard != null) {
            //关联小部件获取字段
            for (Widget widget : dashboard.getWidgets()) {
                if (widget.getType() == Widget.Type.CHART) {
                    mDrillWidgetMap.put(widget.getWidget_id(), widget);
                }
            }
            // Without rights, isAdmin keeps its false default.
            if (!HBUtils.isEmpty(dashboard.getRights()))
                isAdmin = dashboard.getRights().contains("update");
        }
        return super.setDashboard(dashboard);
    }

    @Override
    public void setFilterWidgetListener(FilterWidgetListener listener) {
        mFilterWidgetListener = listener;
    }

    @Override
    public Widget.Type getType() {
        return Widget.Type.CHART;
    }

    @Override
    public void onViewDetailButtonClick(View v, boolean isShowAll) {
        // While detail mode is on, table cell clicks on the page are disabled (false is passed);
        // leaving the mode enables them again.
        isViewDetailButtonSelected = isShowAll;
        updateTableClickStatus(!isShowAll);
    }

    @Override
    public void onDrillButtonSelected(View v, boolean selected) {
        // Drill mode toggles table cell clicks the same way detail mode does.
        isDrillSelected = selected;
        updateTableClickStatus(!selected);
    }

    private void updateTableClickStatus(boolean isCliackEnable) {
        // Only table charts get the call. The current drill widget decides the type, so a table
        // reached by drilling is updated too. A sample call is "Widgets.setClickStatus(12,false)".
        ChartWidgetOption option = (ChartWidgetOption) mCurrentDrillWidget.getOptions().get(0);
        if (option.getChart_type().equals("table")) {
            String funciton = "Widgets.setClickStatus(" + mCurrentDrillWidget.getWidget_id() + "," + isCliackEnable + ")";
            mCharWebView.invokeJsMethod(funciton);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_chart_layout;
    }


    @Override
    public WidgetConfig getWidgetConfig() {
        // The detail button shows only for charts that are not single-stat and whose option names
        // a non-zero table id; without an option it stays hidden.
        boolean isViewDetailButtonVisible = false;
        if(mChartTypeEnum==ChartWidgetOption.Type.SINGLE_STAT){
            isViewDetailButtonVisible = false ;
        }else if(mOption != null){
            if(mOption.getTable_id()!=0){
                isViewDetailButtonVisible = true;
            }else{
                isViewDetailButtonVisible = false;
            }
        }
        // The filter button follows the quick filter of the shown widget, so it can change after a
        // drill.
        boolean isFilterButtonVisible = false;
        if(mCurrentDrillWidget.getOptions()!= null &&
                mCurrentDrillWidget.getOptions().size()>0
                ){
               QuickFilter quickFilter = ((ChartWidgetOption)mCurrentDrillWidget.getOptions().get(0)).getQuickFilter();
            if(quickFilter != null){
                isFilterButtonVisible = true ;
            }else{
                isFilterButtonVisible = false ;
            }
        }
        // Single-stat charts never offer the full-screen button; whether drilling is available is
        // left to ChartWidgetUtils.isDrillEnabled.
        return new WidgetConfig.Builder()
                .setViewDetailButtonVisible(isViewDetailButtonVisible)
                .setDrillButtonEnabled(ChartWidgetUtils.isDrillEnabled(mOption))
                .setTopFullScreenButtonVisible(mChartTypeEnum == ChartWidgetOption.Type.SINGLE_STAT ? false : true)
                .setFilterButtonVisible(isFilterButtonVisible)
                .build();
    }

    @Override
    protected void onCreateWidgetView(View widgetView) {
        // Every view lookup below expects the layout from getLayoutId.
        initEmptyView(widgetView);
        mWebViewContainer = widgetView.findViewById(R.id.fl_webview);
        mTotalInfoTextView = (TextView) widgetView.findViewById(R.id.tv_total_info);
        mSingleStatusLayout = (LinearLayout) widgetView.findViewById(R.id.single_status_info);
        mSingleStatusTitle = (TextView) widgetView.findViewById(R.id.single_status_title);
        mSingleStatusTrend = (TextView) widgetView.findViewById(R.id.single_status_trend);
        mAutoPathHorizontalScrollView = (AutoPathHorizontalScrollView) widgetView.findViewById(R.id.mAutoPathHorizontalScrollView);
        mAutoPathHorizontalScrollView.setOnPathSelectedListener(getPathSelectedListener());
        mHorizontalScrollView = (HorizontalScrollView) widgetView.findViewById(R.id.hsv_category_tab);
        mCatergoryLayout = (LinearLayout) widgetView.findViewById(R.id.ll_category_layout);
        mDescriptionTextView = (TextView) widgetView.findViewById(R.id.text_view_sheet_title);
        View appDescriptionLayout = widgetView.findViewById(R.id.layout_bottom_sheet);
        // The behavior must be attached before setChartDescription, which sets its state.
        mBottomSheetBehavior = BottomSheetBehavior.from(appDescriptionLayout);
        mSingleStatSeparator = widgetView.findViewById(R.id.separator_single_stat);

        setChartDescription(appDescriptionLayout);
        mCharWebView = (ChartWebView) widgetView.findViewById(R.id.chart_webview);
        // resetWebView reads mChartType, so setWidget must already have run with an option.
        resetWebView();

        // The loading view stays until a value request answers; hideEmptyView or an error view
        // then replaces it.
        showLoadingView();
    }

    /**
     * 设置浮层全屏小部件描述
     *
     * @param appDescriptionLayout
     */
    private void setChartDescription(View appDescriptionLayout) {
        // The sheet appears only in full screen and only when there is a description. It starts
        // collapsed. A tap on its title expands it from collapsed and collapses it from any other
        // state.
        if (isFullScreen() && !TextUtils.isEmpty(getWidget().getDescription())) {
            appDescriptionLayout.setVisibility(View.VISIBLE);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            mDescriptionTextView.setText(getWidget().getDescription());
            mDescriptionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
            });
        } else {
            appDescriptionLayout.setVisibility(View.GONE);
        }
    }

    private void resetWebView() {
        // Registers this object as the page's JavaScript bridge, so colors, setTotal, onDrillClick
        // and the table callbacks arrive here. It runs again before each page swap during
        // drilling. File access is on only for "map" charts.
        ChartWebViewHelper.getInstance().addChartJavascriptInterface(mCharWebView, this);
        if (mChartType.equals("map")) {
            mCharWebView.setAllowFileAccess(true);
        } else {
            mCharWebView.setAllowFileAccess(false);
        }
    }

    @Override
    public IWidget updateValue(Widget widgetCache) {
        // Cached values replace mWidget, but while a drill path exists the screen keeps showing
        // the drill target. Single stats rebind, which reloads the page and fetches fresh values;
        // other types push the cached values into the existing chart.
        mWidget = widgetCache;
        if (mWidgetPathMap.isEmpty()) {
            switch (mChartTypeEnum) {
                case SINGLE_STAT:
                    onBindWidgetData();
                    break;
                default:
                    updateChartByWidget(mWidget);
                    break;
            }
        }
        return this;
    }

    @Override
    protected void onBindWidgetData() {
        // Nothing loads when the chart type is unknown.
        if (mChartTypeEnum != null) {
            switch (mChartTypeEnum) {
                case SINGLE_STAT:
                    mCharWebView.loadUrl(FILE_ANDROID_ASSET_ECHART_INDEX_HTML);
                    break;
                case TABLE:
                    mCharWebView.loadUrl(FILE_ANDROID_ASSET_ECHART_INDEX_TABLE_HTML);
                    break;
                default:
                    mCharWebView.loadUrl(FILE_ANDROID_ASSET_ECHART_INDEX_HTML);
                    break;
            }
            // The client's page-finished callback starts the first value request, so values are
            // only pushed after the page has loaded.
            mCharWebView.setWebViewClient(defaultWebViewClient());
        }
    }

    @NonNull
    private BaseWebViewClient defaultWebViewClient() {
        return new BaseWebViewClient(new WebViewLoadListener() {
            @Override
            public void onPageFinished(boolean pageFinished) {
                    mCharWebView.onPageFinished(pageFinished);
                //加载小部件
                mInitStatus = true;
                if (mChartType.equals("table")) {
                    setTableWidgetValue();
                } else {
                    setChartWidgetValue(getWidget());
                }
            }
        });
    }

    /**
     * 更新表格小部件
     *
     * @param widget
     */
    private void updateTableWidget(Widget widget) {
        setTableWidgetValue();
    }

    /**
     * 设置单值小部件的数据显示
     */
    private void setSingleWidgetValue() {
        // Starts by hiding the chart and legend rows; the chart container comes back only when the
        // chart option has a non-null trend_chart entry.
        mWebViewContainer.setVisibility(View.GONE);
        mHorizontalScrollView.setVisibility(View.GONE);
        mSingleStatusLayout.setVisibility(View.VISIBLE);
        try {
            Object chartOptionObject = mOption.getChart();
            JSONObject chartJSONObject = new JSONObject(JsonParser.toJson(chartOptionObject));
            //配置设置数据
            SingleStatValueConfig singleStatValueConfig = ChartWidgetUtils.getSingleStatValueConfig(getWidget());
            SingleStatValueConfig.ShowType showType = singleStatValueConfig.getShow_type();
            String compose = showType.getCompose();
            String unit = showType.getUnit();

            //展示数据
            if (!chartJSONObject.isNull("trend_chart")) {
                //有趋势图表
                mSingleStatSeparator.setVisibility(View.VISIBLE);
                mWebViewContainer.setVisibility(View.VISIBLE);
            } else {
                mSingleStatSeparator.setVisibility(View.GONE);
                mWebViewContainer.setVisibility(View.GONE);
            }

            ChartValue.Total total = ChartWidgetUtils.getSingleStatValue(getWidget());
            // The total is parsed as a double and formatted with grouping when thousandth is set.
            // In an English locale, "1234567.5" becomes "1,234,567.5". Compose "prefix" with unit
            // "$" gives "$1,234,567.5"; any other non-empty compose with unit "%" gives
            // "1,234,567.5%". An empty compose adds no unit.
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setGroupingUsed(showType.isThousandth());
            double totalValue = Double.parseDouble(total.getTotal());
            StringBuilder totalResult = new StringBuilder(numberFormat.format(totalValue));
            if (!TextUtils.isEmpty(compose)) {
                if ("prefix".equals(compose)) {
                    //前缀
                    if (!TextUtils.isEmpty(unit)) {
                        totalResult.insert(0, unit);
                    }
                } else {
                    if (!TextUtils.isEmpty(unit)) {
                        totalResult.append(unit);
                    }
                }
            }
            LogUtil.d(TAG, "onBindWidgetData: totalResult = " + totalResult);
            if (!TextUtils.isEmpty(totalResult.toString())) {
                mSingleStatusTitle.setText(totalResult);
            } else {
                mSingleStatusTitle.setText(String.valueOf(0));
            }

            // The trend badge shows only when there is a ratio. Its background defaults to a fixed
            // green, and its font color changes only when one is given. The drawable is mutated so
            // that views sharing it keep their own color.
            if (total.getRatio() != null) {
                mSingleStatusTrend.setVisibility(View.VISIBLE);
                mSingleStatusTrend.setText(String.valueOf(total.getRatio()));
                GradientDrawable drawable = (GradientDrawable) mSingleStatusTrend.getBackground().mutate();
                if (!TextUtils.isEmpty(total.getBackground())) {
                    drawable.setColor(Color.parseColor(total.getBackground()));
                } else {
                    drawable.setColor(Color.parseColor("#2DAF5A"));
                }
                if (!TextUtils.isEmpty(total.getFont())) {
                    mSingleStatusTrend.setTextColor(Color.parseColor(total.getFont()));
                }
                // Padding values are in pixels.
                mSingleStatusTrend.setPadding(16, 8, 16, 8);
            } else {
                mSingleStatusTrend.setVisibility(View.GONE);
            }

            //设置单值内容布局
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSingleStatusLayout.getLayoutParams();
            // The block is pulled up by 10 dp. Align "left", "center" or "right" sets the gravity;
            // any other value keeps the current one.
            lp.topMargin = -HBUtils.dipToPx(10.0F);
            String align = singleStatValueConfig.getAlign();
            if ("left".equals(align)) {
                lp.gravity = Gravity.LEFT;
            } else if ("center".equals(align)) {
                lp.gravity = Gravity.CENTER_HORIZONTAL;
            } else if ("right".equals(align)) {
                lp.gravity = Gravity.RIGHT;
            }
            mSingleStatusLayout.setLayoutParams(lp);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void setTableWidgetValue() {
        // The request uses getWidgetFilter when one is present. Otherwise it is built from the
        // widget id plus, if the widget has a default and-filter, that filter with offset 0 and
        // ext filter 1.
        mCurrentDrillWidget = getWidget();
        WidgetValuePost widgetValuePost = new WidgetValuePost();
        WidgetValuePost.WidgetFilter widgetFilter = new WidgetValuePost.WidgetFilter();
        if (getWidgetFilter() != null) {
            widgetFilter = getWidgetFilter();
        } else {
            widgetFilter.setWidget_id(getWidget().getWidget_id());
            if (((ChartWidget) getWidget()).getDefaultFilterAnd() != null) {
                widgetFilter.setFilter(((ChartWidget) getWidget()).getDefaultFilterAnd());
                widgetFilter.setOffset(0);
                widgetFilter.setExtFilter(1);
            }
        }
        widgetValuePost.addWidget(widgetFilter);
        requestTableValue(widgetValuePost);
    }

    @Override
    public IWidget updateValueByFilter(WidgetValuePost.WidgetFilter mUpdateWidget) {
        // Before the page has loaded, only the parent handles the update; the page-finished fetch
        // later builds its request from getWidgetFilter.
        super.updateValueByFilter(mUpdateWidget);
        if (mInitStatus) {
            WidgetValuePost widgetValuePost = new WidgetValuePost();
            widgetValuePost.addWidget(mUpdateWidget);
            requestWidgetValue(widgetValuePost);
        }
        return this;
    }

    /**
     * Serves filter updates from other widgets. Values go onto the root widget and are rendered as
     * a table or a chart by its type. An "exception" status shows an error and hides the page; an
     * empty reply changes nothing.
     */
    private void requestWidgetValue(WidgetValuePost widgetValuePost) {
        //请求小部件数据
        Bratelin.dashboardHelper.getWidgetValue(getWidget().getDashboard_id(), widgetValuePost, new DataLoaderCallback<Widget[]>() {
            @Override
            public void onLoadCacheFinished(Widget[] data) {

            }

            @Override
            public void onLoadDataFinished(Widget[] data) {
                if (data != null && data.length > 0) {
                    Widget currentWidget = data[0];
                    if (currentWidget.getStatus() != null && currentWidget.getStatus().equals("exception")) {
                        setErrorView(mActivity.getString(R.string.widget_exception_data));
                        mCharWebView.setVisibility(View.GONE);
                    } else {
                        Object widgetValue = currentWidget.getValues();
                        getWidget().setValues(widgetValue);
                        updateWidgetByFilter(getWidget());
                    }
                }
            }
        }, (error) -> {
            setErrorView(error.getMessage());
        });
    }

    private void requestTableValue(WidgetValuePost widgetValuePost) {
        //请求小部件数据
        Bratelin.dashboardHelper.getWidgetValue(getWidget().getDashboard_id(), widgetValuePost, new DataLoaderCallback<Widget[]>() {
            @Override
            public void onLoadCacheFinished(Widget[] data) {

            }

            @Override
            public void onLoadDataFinished(Widget[] data) {
                // The loading view is cleared on any reply, before the reply is checked.
                hideEmptyView();
                if (data != null && data.length > 0) {
                    Widget currentWidget = data[0];
                    if (currentWidget.getStatus() != null && currentWidget.getStatus().equals("exception")) {
                        setErrorView(mActivity.getString(R.string.widget_exception_data));
                        mCharWebView.setVisibility(View.GONE);
                    } else {
                        Object widgetValue = currentWidget.getValues();
                        getWidget().setValues(widgetValue);
                        updateTableValue(getWidget());
                    }
                }
            }
        }, (error) -> {
            setErrorView(error.getMessage());
            // Errors also clear the loading view so the error text is not covered.
            hideEmptyView();
        });
    }


    /**
     * 更新表格
     *
     * @param widget
     */
    final void updateTableValue(Widget widget) {
        // The whole widget, options and values, is serialized into the createTable call; scroll
        // bars are then enabled on the WebView.
        mCurrentDrillWidget = widget;
        String function = "Widgets.createTable(" + JsonParser.toJson(widget) + ")";
        mCharWebView.invokeJsMethod(function);
        mCharWebView.setVerticalScrollBarEnabled(true);
        mCharWebView.setHorizontalScrollBarEnabled(true);
    }


    /**
     * 更新图表
     *
     * @param widget
     */
    private void createChart(Widget widget) {
        // Legend titles are read before the page draws, because the page's colors callback builds
        // legend tabs only when initLegendData counted more than one entry. The full-screen flag
        // is passed along with the widget.
        mCurrentDrillWidget = widget;
        initLegendData(widget); //初始化
        String function = "Widgets.createEChart(" + JsonParser.toJson(widget) + "," + isFullScreen() + ")";
        mCharWebView.invokeJsMethod(function);
    }


    /**
     * 获取小部件数据
     *
     * @param widget
     */
    private void setChartWidgetValue(Widget widget) {
        // The request filter is chosen the same way as in setTableWidgetValue.
        mCurrentDrillWidget = widget;
        WidgetValuePost widgetValuePost = new WidgetValuePost();
        WidgetValuePost.WidgetFilter widgetFilter = new WidgetValuePost.WidgetFilter();
        if (getWidgetFilter() != null) {
            widgetFilter = getWidgetFilter();
        } else {
            widgetFilter.setWidget_id(getWidget().getWidget_id());
            if (((ChartWidget) getWidget()).getDefaultFilterAnd() != null) {
                widgetFilter.setFilter(((ChartWidget) getWidget()).getDefaultFilterAnd());
                widgetFilter.setOffset(0);
                widgetFilter.setExtFilter(1);
            }
        }
        widgetValuePost.addWidget(widgetFilter);

        //请求小部件数据
        Bratelin.dashboardHelper.getWidgetValue(getWidget().getDashboard_id(), widgetValuePost, new DataLoaderCallback<Widget[]>() {
            @Override
            public void onLoadCacheFinished(Widget[] data) {

            }

            @Override
            public void onLoadDataFinished(Widget[] data) {
                hideEmptyView();
                if (data != null && data.length > 0) {
                    Widget currentWidget = data[0];
                    if (currentWidget.getStatus() != null && currentWidget.getStatus().equals("exception")) {
                        setErrorView(mActivity.getString(R.string.widget_exception_data));
                        mCharWebView.setVisibility(View.GONE);
                    } else {
                        Object widgetValue = currentWidget.getValues();
                        getWidget().setValues(widgetValue);
                        // For single stats the native number block is filled first; createChart
                        // still runs so the page can draw the trend chart.
                        if (mChartTypeEnum != null) {
                            switch (mChartTypeEnum) {
                                case SINGLE_STAT:
                                    setSingleWidgetValue();
                                    break;
                                default:
                                    break;
                            }
                        }
                        createChart(getWidget());
                    }
                }
            }
        }, (error) -> {
            setErrorView(error.getMessage());
            hideEmptyView();
        });
    }

    /**
     * 设置图表
     *
     * @param widget
     */
    final void updateChartByWidget(Widget widget) {
        // Redraws the existing chart through updateEChartByWidget rather than building a new one.
        // Legend titles are refreshed first, and single stats also refresh their number block.
        mCurrentDrillWidget = widget;
        //准备数据
        initLegendData(widget);
        if (mChartTypeEnum == ChartWidgetOption.Type.SINGLE_STAT) {
            setSingleWidgetValue();
        }
        ChartWidget chartWidget = (ChartWidget) widget;
        String function = "Widgets.updateEChartByWidget(" + JsonParser.toJson(chartWidget) + ")";
        mCharWebView.invokeJsMethod(function);
    }

    /**
     * 构造图例数据
     *
     * @param widgetData
     */
    private void initLegendData(Widget widgetData) {
        // Legend tabs appear only with two or more entries under values.legend; one entry or none
        // hides the row. On a JSON error the previous legend state is kept.
        try {
            JSONObject valueJsonObject = new JSONObject(JsonParser.toJson(widgetData.getValues()));
            boolean hasLegend = valueJsonObject.has("legend");
            if (hasLegend) {
                JSONArray legendArr = valueJsonObject.getJSONArray("legend");
                mLegendLength = legendArr.length();
                if (mLegendLength > 1) {
                    mHorizontalScrollView.setVisibility(View.VISIBLE);
                    mLegendTitle = new String[mLegendLength];
                    mLegendTitleViews = new TextView[mLegendLength];

                    for (int index = 0; index < mLegendLength; index++) {
                        JSONObject legendObject = legendArr.getJSONObject(index);
                        mLegendTitle[index] = legendObject.getString("name");
                    }
                } else {
                    mHorizontalScrollView.setVisibility(View.GONE);
                }
            } else {
                mHorizontalScrollView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
        }
    }


    private void updateChartValueByLegend() {
        // The flags travel inside the widget JSON, set on the current drill widget object itself,
        // so the page can show or hide series.
        ChartWidget chartWidget = (ChartWidget) mCurrentDrillWidget;
        chartWidget.setLegendStatus(mLegendSelectedStatus);
        String function = "Widgets.updateEChartByLegend(" + JsonParser.toJson(chartWidget) + ")";
        mCharWebView.invokeJsMethod(function);
    }

    /**
     * 添加图例显示
     *
     * @param webValue
     */
    private void addCategoryViews(String webValue) {
        // Rebuilt from scratch on each colors callback, which resets every selection flag to
        // false.
        mCatergoryLayout.removeAllViews();
        mLegendDotViews = new DotView[mLegendTitle.length];
        mLegendSelectedStatus = new boolean[mLegendTitle.length];

        try {
            // The page sends colors as {"color": [...]}.
            JSONObject colorJSONObject = new JSONObject(webValue);
            JSONArray colorArray = colorJSONObject.getJSONArray("color");
            mLegendColors = new String[colorArray.length()];
            for (int index = 0; index < mLegendColors.length; index++) {
                mLegendColors[index] = colorArray.getString(index);
            }
        } catch (JSONException e) {
        }

        for (int index = 0; index < mLegendTitle.length; index++) {
            View tabView = View.inflate(getActivity(), R.layout.tab_item_app_category, null);
            tabView.setTag("legend" + index);
            tabView.setOnClickListener(onViewClick);
            mLegendDotViews[index] = (DotView) tabView.findViewById(R.id.category_dotview);
            // Colors repeat when there are more legends than colors: with 5 legends and 3 colors,
            // legend 3 takes color 0 and legend 4 takes color 1. Hex, rgb and JSON-object colors
            // are handled; anything else leaves the dot's default color.
            String data = mLegendColors[index % mLegendColors.length];
            if (data.startsWith("#")) {
                mLegendDotViews[index].setDotColorNormal(Color.parseColor(mLegendColors[index % mLegendColors.length]));
            } else if (data.startsWith("rgb")) {
                // Expects "rgb(r, g, b)" or "rgba(r, g, b, a)". For "rgb(12, 34, 56)", the text
                // between the parentheses is "12, 34, 56", which is then split on commas and trimmed.
                String[] rgb = data.substring(data.indexOf('(') + 1, data.length() - 1).split(",");
                mLegendDotViews[index].setDotColorNormal(Color.rgb(Integer.parseInt(rgb[0].trim()), Integer
                        .parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim())));
            } else if (data.startsWith("{") && data.endsWith("}")) {
                // JSON-object entries color the dot only when they carry a hex "color" value.
                try {
                    JSONObject gradient = new JSONObject(data);
                    if (gradient.has("color")) {
                        String color = gradient.getString("color");
                        if (color.startsWith("#")) {
                            mLegendDotViews[index].setDotColorNormal(Color.parseColor(color));
                        }
                    }
                } catch (JSONException e) {
                }
            }
            mLegendTitleViews[index] = (TextView) tabView.findViewById(R.id.category_title);
            mLegendTitleViews[index].setText(mLegendTitle[index]);
            mCatergoryLayout.addView(tabView);
            mHorizontalScrollView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void hideColors() {
        mHorizontalScrollView.setVisibility(View.GONE);
    }


    @Override
    public void toast(String message) {
        // Only logs the message, in slices of at most 3000 characters. A 7000-character message
        // gives the slices 0–3000, 3000–6000 and 6000–7000.
        HBDebug.v("chartlog", "toast message size :" + (message != null ? message.length() : 0));
        if (message != null) {
            int index = 0, start = 0, end = 0;
            while (end < message.length()) {
                end += 3000;
                if (end > message.length()) {
                    end = message.length();
                }
                HBDebug.v("chartlog", "toast message " + index + ":" + message.substring(start, end));
                start = end;
            }
        }

    }

    @Override
    public void colors(final String webValue) {
        // Tabs are built only when initLegendData found more than one entry, which also ensures
        // mLegendTitle was allocated. The work moves to the UI thread because WebView bridge calls
        // arrive on a background thread.
        if (mLegendLength > 1) {
            getActivity().runOnUiThread(() -> {
                addCategoryViews(webValue);
            });
        }
    }

    @Override
    public void onDrillClick(int widgetId, int seriesIndex, String seriesName, int offsetX, int offsetY) {
        //先判断是否在钻取模式或查看详情模式之中，否则只做联动效果
        mCurrentSeriesIndex = seriesIndex;
        mCurrentSeriesName = seriesName;
        getActivity().runOnUiThread(() -> {
            // Drill mode takes priority over detail mode; with neither mode on, the click only
            // links related widgets.
            if (isDrillSelected) {
                if (mDrillDialog == null) {
                    mDrillDialog = new DrillListBottomSheetDialog(getActivity());
                    mDrillDialog.setWidgetId(widgetId);
                    mDrillDialog.setWidgetOption(mOption);
                    mDrillDialog.setTargetOption(mOption);
                    mDrillDialog.setCurrentWidget(this.mWidget);
                    mDrillDialog.setDrillType(this.mDrillType);
                    mDrillDialog.setOnDrillItemClickListener(onDrillItemClickListener);
                }
                // Only the drill index is refreshed on later clicks.
                mDrillDialog.setDrillIndex(mCurrentDrillIndex);
                mDrillDialog.show();
            } else if (isViewDetailButtonSelected) {
                // Detail mode also updates the linkage before opening the table filtered to the
                // clicked series.
                updateRelationWidget(widgetId, seriesIndex);
                Filter.And filter = ChartWidgetUtils.getWidgetFilter(mCurrentDrillWidget, seriesIndex, mCurrentSeriesName);
                if (isAdmin) {
                    WidgetClickEventHandler.toBITable(mActivity, mOption.getTable_id(), new Filter(filter));
                } else {
                    WidgetClickEventHandler.toTable(mActivity, mOption.getTable_id(), new Filter(filter));
                }
            } else {
                //更新关联小部件和主页面filters
                updateRelationWidget(widgetId, seriesIndex);
            }
        });
    }

    private void updateRelationWidget(int widgetId, int seriesIndex) {
        // Tapping the same series twice cancels the selection. For series 2, the first tap stores
        // 2 and sends its filter items. The second tap resets mSeriesIndex to -1 and sends each
        // target an empty list.
        boolean isCancal = false;
        if (mSeriesIndex == seriesIndex) {
            isCancal = true;
            mSeriesIndex = -1;
        } else {
            mSeriesIndex = seriesIndex;
        }
        if (mCurrentDrillWidget != null) {
            Filter.And fil = ChartWidgetUtils.getWidgetFilter(mCurrentDrillWidget, seriesIndex, mCurrentSeriesName);
            //顶层关联字段解决 Start
            //Step = 1  获取关联
            if (fil != null && fil.getAnd() != null && fil.getAnd().size() != 0) {
                Map<Integer, List<Filter.FilterItem>> filterItemMap = new HashMap<>();
                Object optionObject = mCurrentDrillWidget.getOptions().get(0);
                //目标小部件有关联情况
                try {
                    // Targets come from options[0].chart.relation.options. target_widget_ids lists
                    // them, and widget_table_fields[id].fields_relations gives the source_field_id
                    // values. Filter items on those fields are forwarded to that target. A missing
                    // key ends parsing, and whatever was collected before it is still sent.
                    JSONObject chartOptionJson = new JSONObject(JsonParser.toJson(optionObject));
                    if (chartOptionJson.has("chart")) {
                        JSONObject chartJson = chartOptionJson.getJSONObject("chart");
                        if (chartJson.has("relation")) {
                            JSONObject relationObject = chartJson.getJSONObject("relation");
                            if (relationObject.has("options")) {
                                JSONObject optionsObject = relationObject.getJSONObject("options");
                                JSONArray widgetIds = optionsObject.getJSONArray("target_widget_ids");
                                JSONObject widgetTableFieldsJson = optionsObject.getJSONObject("widget_table_fields");
                                if (widgetIds != null && widgetIds.length() > 0) {
                                    for (int index = 0; index < widgetIds.length(); index++) {
                                        String widgetIdString = widgetIds.getString(index);
                                        JSONObject widgetJSON = widgetTableFieldsJson.getJSONObject(widgetIdString);
                                        JSONArray relationArray = widgetJSON.getJSONArray("fields_relations");
                                        //重置相关联信息
                                        List<Filter.FilterItem> filterItems = new ArrayList<>();
                                        if (!isCancal) {
                                            for (int relationIndex = 0; relationIndex < relationArray.length(); relationIndex++) {
                                                JSONObject relationJson = relationArray.getJSONObject(relationIndex);
                                                String sourceFieldId = relationJson.getString("source_field_id");
                                                //Step = 2 1对1 关联 关联字段另一端寻找
                                                for (int checkIndex = 0; checkIndex < fil.getAnd().size(); checkIndex++) {
                                                    Filter.FilterItem filterItem = fil.getAnd().get(checkIndex);
                                                    if (sourceFieldId.equals(filterItem.getField())) {
                                                        filterItems.add(filterItem);
                                                    }
                                                }
                                            }
                                        }
                                        //更新到Filter
                                        filterItemMap.put(Integer.parseInt(widgetIdString), filterItems);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                //顶层关联字段解决 End
                if (!isFullScreen()) {
                    mFilterWidgetListener.updateByFilter(mCurrentDrillWidget.getWidget_id(), filterItemMap);
                }
            }
        }
    }

    @Override
    public void setTotal(final String widgetId, final String total) {
        getActivity().runOnUiThread(() -> {
            // The page sends "mode-value", and the text before the first '-' picks the label.
            // "avg-12.5" shows the avg label with "12.5"; "sum--3" gives mode "sum" and value
            // "-3".
            int index = total.indexOf('-');
            String mode = total.substring(0, index);
            String value = total.substring(index + 1);
            String totalInfo = null;
            if (mode.equals("sum")) {
                totalInfo = mActivity.getString(R.string.sum);
            } else if (mode.equals("avg")) {
                totalInfo = mActivity.getString(R.string.avg);
            } else if (mode.equals("min")) {
                totalInfo = mActivity.getString(R.string.min);
            } else if (mode.equals("max")) {
                totalInfo = mActivity.getString(R.string.max);
            }
            mTotalInfoTextView.setText(totalInfo + "：" + value);
            mTotalInfoTextView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void hideTotal() {
        mTotalInfoTextView.setVisibility(View.GONE);
    }


    private boolean hasRelation() {
        Object optionObject = getWidget().getOptions().get(0);
        return false;
    }

    final void showDrillEmptyView() {
        // Used when a drill target has no data: the page, total and legend row are hidden behind
        // the empty view.
        mCharWebView.setVisibility(View.GONE);
        setEmptyView(getResources().getString(R.string.widget_content_is_empty));
        hideTotal();
        hideColors();
    }


    /**
     * Moving between a table and a non-table needs the other HTML page. In that case the bridge is
     * re-registered, a one-off client renders the target when the new page finishes, and the page
     * is loaded. Moves within the same family call the page directly: tables through createTable,
     * charts through updateEChartByWidget.
     */
    final void updateWidgetByChartType(Widget sourceWidget, Widget targetWidget) {
        ChartWidgetOption sourceOption = (ChartWidgetOption) sourceWidget.getOptions().get(0);
        ChartWidgetOption targetOption = (ChartWidgetOption) targetWidget.getOptions().get(0);

        ChartWidgetOption.Type sourceType = ChartWidgetOption.Type.keyOf(sourceOption.getChart_type());
        ChartWidgetOption.Type targetType = ChartWidgetOption.Type.keyOf(targetOption.getChart_type());

        if (targetType == ChartWidgetOption.Type.TABLE && sourceType != ChartWidgetOption.Type.TABLE) {
            LogUtil.d(TAG, "updateWidgetByChartType: --- 1");
            // The total and legend row belong to charts, so they are hidden when switching to a
            // table.
            hideTotal();
            hideColors();
            resetWebView();
            mCharWebView.setWebViewClient(new BaseWebViewClient(new WebViewLoadListener() {
                @Override
                public void onPageFinished(boolean pageFinished) {
                    mCharWebView.onPageFinished(pageFinished);
                    updateTableValue(targetWidget);
                }
            }));
            mCharWebView.loadUrl(FILE_ANDROID_ASSET_ECHART_INDEX_TABLE_HTML);
        } else if (targetType != ChartWidgetOption.Type.TABLE && sourceType == ChartWidgetOption.Type.TABLE) {
            LogUtil.d(TAG, "updateWidgetByChartType: --- 2");
            resetWebView();
            mCharWebView.setWebViewClient(new BaseWebViewClient(new WebViewLoadListener() {
                @Override
                public void onPageFinished(boolean pageFinished) {
                    mCharWebView.onPageFinished(pageFinished);
                    createChart(targetWidget);
                }
            }));
            mCharWebView.loadUrl(FILE_ANDROID_ASSET_ECHART_INDEX_HTML);
        } else if (sourceType == ChartWidgetOption.Type.TABLE) {
            LogUtil.d(TAG, "updateWidgetByChartType: --- 3");
            updateTableValue(targetWidget);
        } else if (sourceType != ChartWidgetOption.Type.TABLE) {
            LogUtil.d(TAG, "updateWidgetByChartType: --- 4");
            updateChartByWidget(targetWidget);
        }

        // Button states are refreshed after every switch, since the quick filter can differ
        // between widgets.
        refreshFilterButtonStatus();
    }


    final Widget getRootWidget() {
        // Tag for the first path tab: a new ChartWidget with only the root's id, name and an empty
        // and-filter.
        ChartWidget chartWidget = new ChartWidget();
        Widget widget = mWidget;
        chartWidget.setWidget_id(widget.getWidget_id());
        chartWidget.setName(widget.getName());
        Filter.And and = new Filter.And();
        chartWidget.setFilter(and);
        return chartWidget;
    }

    private AutoPathHorizontalScrollView.OnPathSelectedListener getPathSelectedListener() {
        return (buttonView, position, path) -> {
            // The tapped tab's position indexes mWidgetPathMap, and the dialog is pointed at that
            // widget. Free drills pass the position to setExcludedFieldEndIndex; path drills set
            // the widget's option as the target option.
            mCurrentDrillIndex = position;
            Object pathTag = path.tag;
            LogUtil.d(TAG, "onPathSelected: tag = " + pathTag);
            LogUtil.d(TAG, "onPathSelected: position = " + position);
            //当前Widget
            mCharWebView.setVisibility(View.VISIBLE);
            hideEmptyView();
            ChartWidget targetWidget = (ChartWidget) mWidgetPathMap.get(mCurrentDrillIndex);
            mDrillDialog.setCurrentWidget(targetWidget);
            LogUtil.d(TAG, "getPathSelectedListener:mDrillType= " + mDrillType);

            if ("free".equals(mDrillType)) {
                mDrillDialog.setExcludedFieldEndIndex(position);
            } else {
                mDrillDialog.setTargetOption((ChartWidgetOption) targetWidget.getOptions().get(0));
            }

            // Position 0 returns to the root: the root is redrawn, the path and map are cleared,
            // and the bar is hidden with the page told so. Other positions redraw the stored
            // target and keep later map entries.
            if (position == 0) {
                //移除导航泡泡
                updateWidgetByChartType(mCurrentDrillWidget, getWidget());
                mAutoPathHorizontalScrollView.removePath(path);
                mWidgetPathMap.clear();
                mAutoPathHorizontalScrollView.setVisibility(View.GONE);
                resizeWebView(false);
            } else {
                updateWidgetByChartType(mCurrentDrillWidget, targetWidget);
            }
        };
    }

    final void resizeWebView(boolean drillViewVisible) {
        // Produces calls such as "Widgets.setDrillViewVisible(true)".
        String function = "Widgets.setDrillViewVisible(" + drillViewVisible + ")";
        mCharWebView.invokeJsMethod(function);
    }

    @Override
    public void onTableClick(int row, int col) {

    }

    @Override
    public void onTableFilter(int widgetId, String filtersJson) {
        // Expects {"widgets":[{"widget_id":n,"filter":{"and":[...]}}]}. Each entry's items become
        // that widget's linkage list, and the first entry's items become mTableFilter. A JSON
        // error keeps the entries parsed before it.
        LogUtil.d(TAG, "onTableFilter: widgetId =" + widgetId + " , filters = " + filtersJson);
        getActivity().runOnUiThread(() -> {
            Map<Integer, List<Filter.FilterItem>> filterItemMap = new LinkedHashMap<>();
            try {
                JSONObject filtersJsonObject = new JSONObject(filtersJson);
                JSONArray widgetsJSONArray = filtersJsonObject.getJSONArray("widgets");
                for (int index = 0; index < widgetsJSONArray.length(); index++) {
                    JSONObject widgetFilterJSONObject = widgetsJSONArray.getJSONObject(index);
                    int widgetFilterId = widgetFilterJSONObject.getInt("widget_id");
                    JSONObject filterJSONObject = widgetFilterJSONObject.getJSONObject("filter");
                    List<Filter.FilterItem> filterItemList = new ArrayList<Filter.FilterItem>();
                    JSONArray andJSONArray = filterJSONObject.getJSONArray("and");
                    for (int j = 0; j < andJSONArray.length(); j++) {
                        JSONObject andJSONObject = andJSONArray.getJSONObject(j);
                        Filter.FilterItem filterItem = JsonParser.fromJson(andJSONObject.toString(), Filter.FilterItem.class);
                        filterItemList.add(filterItem);
                    }
                    if (index == 0) {
                        mTableFilter = new Filter.And(filterItemList);
                    }
                    filterItemMap.put(widgetFilterId, filterItemList);
                }
            } catch (JSONException e) {
            }

            // Same mode order as onDrillClick; linkage is sent only outside full screen and once a
            // widget is shown.
            if (isDrillSelected) {
                if (mDrillDialog == null) {
                    mDrillDialog = new DrillListBottomSheetDialog(getActivity());
                    mDrillDialog.setWidgetId(widgetId);
                    mDrillDialog.setTargetOption(mOption);
                    mDrillDialog.setCurrentWidget(this.mWidget);
                    mDrillDialog.setDrillType(this.mDrillType);
                    mDrillDialog.setOnDrillItemClickListener(onDrillItemClickListener);
                }
                mDrillDialog.setDrillIndex(mCurrentDrillIndex);
                mDrillDialog.show();
            } else if (isViewDetailButtonSelected) {
                LogUtil.d(TAG, "onTableFilter: tableId =" + mOption.getTable_id());
                if (isAdmin) {
                    WidgetClickEventHandler.toBITable(mActivity, mOption.getTable_id(), new Filter(mTableFilter));
                } else {
                    WidgetClickEventHandler.toTable(mActivity, mOption.getTable_id(), new Filter(mTableFilter));
                }
            } else if (!isFullScreen() && mCurrentDrillWidget != null) {
                mFilterWidgetListener.updateByFilter(mCurrentDrillWidget.getWidget_id(), filterItemMap);
            }
        });
    }

    @Override
    public void onTableFilter(String filtersJson) {
        // Takes a bare array of filter items. Only detail mode acts on it, and an empty array does
        // nothing.
        LogUtil.d(TAG, "onTableFilter:  filters = " + filtersJson);
        getActivity().runOnUiThread(() -> {
            try {
                List<Filter.FilterItem> filterItemList = new ArrayList<Filter.FilterItem>();
                JSONArray andJSONArray = new JSONArray(filtersJson);
                for (int j = 0; j < andJSONArray.length(); j++) {
                    JSONObject andJSONObject = andJSONArray.getJSONObject(j);
                    Filter.FilterItem filterItem = JsonParser.fromJson(andJSONObject.toString(), Filter.FilterItem.class);
                    filterItemList.add(filterItem);
                }

                if (!filterItemList.isEmpty()) {
                    Filter.And tableFilter = new Filter.And(filterItemList);
                    if (isViewDetailButtonSelected) {
                        if (isAdmin) {
                            WidgetClickEventHandler.toBITable(mActivity, mOption.getTable_id(), new Filter(tableFilter));
                        } else {
                            WidgetClickEventHandler.toTable(mActivity, mOption.getTable_id(), new Filter(tableFilter));
                        }
                    }
                }
            } catch (JSONException e) {
            }
        });
    }

    @Override
    public void clearWidgetFilter(int widgetId, String filtersJson) {
        // Parses the same shape as onTableFilter and also replaces mTableFilter. It has no
        // detail-mode branch: drill mode shows the dialog, and otherwise the linkage lists go to
        // the listener.
        LogUtil.d(TAG, "onTableFilter: widgetId =" + widgetId + " , filters = " + filtersJson);
        getActivity().runOnUiThread(() -> {
            Map<Integer, List<Filter.FilterItem>> filterItemMap = new LinkedHashMap<>();
            try {
                JSONObject filtersJsonObject = new JSONObject(filtersJson);
                JSONArray widgetsJSONArray = filtersJsonObject.getJSONArray("widgets");
                for (int index = 0; index < widgetsJSONArray.length(); index++) {
                    JSONObject widgetFilterJSONObject = widgetsJSONArray.getJSONObject(index);
                    int widgetFilterId = widgetFilterJSONObject.getInt("widget_id");
                    JSONObject filterJSONObject = widgetFilterJSONObject.getJSONObject("filter");
                    List<Filter.FilterItem> filterItemList = new ArrayList<Filter.FilterItem>();
                    JSONArray andJSONArray = filterJSONObject.getJSONArray("and");
                    for (int j = 0; j < andJSONArray.length(); j++) {
                        JSONObject andJSONObject = andJSONArray.getJSONObject(j);
                        Filter.FilterItem filterItem = JsonParser.fromJson(andJSONObject.toString(), Filter.FilterItem.class);
                        filterItemList.add(filterItem);
                    }
                    if (index == 0) {
                        mTableFilter = new Filter.And(filterItemList);
                    }
                    filterItemMap.put(widgetFilterId, filterItemList);
                }
            } catch (JSONException e) {
            }

            if (isDrillSelected) {
                if (mDrillDialog == null) {
                    mDrillDialog = new DrillListBottomSheetDialog(getActivity());
                    mDrillDialog.setWidgetId(widgetId);
                    mDrillDialog.setTargetOption(mOption);
                    mDrillDialog.setCurrentWidget(this.mWidget);
                    mDrillDialog.setDrillType(this.mDrillType);
                    mDrillDialog.setOnDrillItemClickListener(onDrillItemClickListener);
                }
                mDrillDialog.setDrillIndex(mCurrentDrillIndex);
                mDrillDialog.show();
            } else if (!isFullScreen() && mCurrentDrillWidget != null) {
                mFilterWidgetListener.updateByFilter(mCurrentDrillWidget.getWidget_id(), filterItemMap);
            }
        });
    }

    @Override
    public void onFilterViewClick(View v) {
        // The quick filter type picks the screen. USER_DEFINED opens QuickFilterActivity at the
        // last selected position, and FIELD opens the field filter screen for the option's table.
        // Without a type nothing happens.
        if (mCurrentDrillWidget.getOptions() != null &&
                mCurrentDrillWidget.getOptions().size() > 0
                ) {
            QuickFilter quickFilter = ((ChartWidgetOption) mCurrentDrillWidget.getOptions().get(0)).getQuickFilter();
            if (quickFilter.getType() != null) {
                super.onFilterViewClick(v);
                switch (quickFilter.getType()) {
                    case USER_DEFINED:
                        QuickFilterActivity.start(getActivity(), quickFilter, getFilter().getLastSelectPos());
                        break;
                    case FIELD:
                        WidgetClickEventHandler.toFilter(getActivity(), mOption.getTable_id(), getFilter());
                        break;
                }
            }
        }
    }

    @Override
    public void updateListByFilter() {
        // The filter indicator is on exactly when the quick-filter and-list is non-empty; the
        // shown widget is then refetched.
        if (!getFilter().filterAndIsEmpty()) {
            setFilterState(true);
        } else {
            setFilterState(false);
        }

        updateChartByFilter(getFilter().getFilterAnd());
    }

    private void updateChartByFilter(Filter.And and) {
        mCurrentFilter = and;
        if (mCurrentDrillWidget != null) {
            WidgetValuePost widgetValuePost = new WidgetValuePost();
            WidgetValuePost.WidgetFilter widgetFilter = new WidgetValuePost.WidgetFilter();
            // Before any drill, the stored widget filter is copied through a JSON round trip, so
            // setting or merging the quick filter below leaves the stored one unchanged. During a
            // drill, only the drill widget's default filter is used as the base.
            if (mWidgetPathMap.isEmpty()) {
                if (getWidgetFilter() != null) {
                    widgetFilter = JsonParser.fromJson(JsonParser.toJson(getWidgetFilter()), WidgetValuePost.WidgetFilter.class);
                } else {
                    widgetFilter.setWidget_id(mCurrentDrillWidget.getWidget_id());
                    if (((ChartWidget) mCurrentDrillWidget).getDefaultFilterAnd() != null) {
                        widgetFilter.setFilter(((ChartWidget) mCurrentDrillWidget).getDefaultFilterAnd());
                        widgetFilter.setOffset(0);
                        widgetFilter.setExtFilter(1);
                    }
                }
            } else {
                widgetFilter.setWidget_id(mCurrentDrillWidget.getWidget_id());
                if (((ChartWidget) mCurrentDrillWidget).getDefaultFilterAnd() != null) {
                    widgetFilter.setFilter(((ChartWidget) mCurrentDrillWidget).getDefaultFilterAnd());
                    widgetFilter.setOffset(0);
                    widgetFilter.setExtFilter(1);
                }
            }

            // Quick filter items are added to a copy of the base filter's and-list. When the base
            // has no and-list, the quick filter becomes the whole filter.
            if (widgetFilter.getFilter() != null && widgetFilter.getFilter().getAnd() != null) {
                widgetFilter.setFilter(widgetFilter.getFilter().with(and.getAnd()));
            } else {
                widgetFilter.setFilter(and);
            }
            widgetValuePost.addWidget(widgetFilter);
            //请求小部件数据
            Bratelin.dashboardHelper.getWidgetValue(mCurrentDrillWidget.getDashboard_id(), widgetValuePost, new DataLoaderCallback<Widget[]>() {
                @Override
                public void onLoadCacheFinished(Widget[] data) {

                }

                @Override
                public void onLoadDataFinished(Widget[] data) {
                    if (data != null && data.length > 0) {
                        Widget currentWidget = data[0];
                        if (currentWidget.getStatus() != null && currentWidget.getStatus().equals("exception")) {
                            setErrorView(mActivity.getString(R.string.widget_exception_data));
                            mCharWebView.setVisibility(View.GONE);
                        } else {
                            // Before any drill the reply's values go to the root widget; during
                            // one they go to the shown drill widget. Either way the widget is then
                            // rendered by its own type.
                            if (mWidgetPathMap.isEmpty()) {
                                Object widgetValue = currentWidget.getValues();
                                getWidget().setValues(widgetValue);
                                updateWidgetByFilter(getWidget());
                            } else {
                                Object widgetValue = currentWidget.getValues();
                                mCurrentDrillWidget.setValues(widgetValue);
                                updateWidgetByFilter(mCurrentDrillWidget);
                            }
                        }
                    }
                }
            }, (error) -> {
                setErrorView(error.getMessage());
            });
        }
    }


    private void updateWidgetByFilter(Widget widget) {
        // The widget's own first option decides, so drill targets of a different type render
        // correctly.
        ChartWidgetOption option = (ChartWidgetOption) widget.getOptions().get(0);
        if (option.getChart_type().equals("table")) {
            updateTableValue(widget);
        } else {
            updateChartByWidget(widget);
        }
    }
}
