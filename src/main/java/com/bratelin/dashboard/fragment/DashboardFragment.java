/*
 * Loads a dashboard, either from the fragment arguments or by id from the network, and fills in
 * its widgets' values in two request stages before building the layout. First it requests values
 * for filter widgets. Then it computes each filter's default items per target widget and requests
 * values for the remaining data widgets, merging both responses into the same Widget objects
 * through mWidgetMap before WidgetCreator draws them. When a filter widget changes, updateByFilter
 * stores its new items in mFilterWidgetMaps and re-requests only the widgets that filter targets.
 * Every network error shows the error view, and each callback is dropped once the fragment is
 * detached.
 */
package com.bratelin.dashboard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.dashboard.base.BaseDashboardTabFragment;
import com.bratelin.dashboard.widgets.base.FilterWidgetListener;
import com.bratelin.dashboard.widgets.helper.FilterWidgetHelper;
import com.bratelin.dashboard.widgets.helper.WidgetCreator;
import com.bratelin.model2.Navigation;
import com.bratelin.model2.dashboard.Dashboard;
import com.bratelin.model2.dashboard.WidgetValuePost;
import com.bratelin.model2.dashboard.widget.ChartWidget;
import com.bratelin.model2.dashboard.widget.FilterWidget;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.FilterWidgetOption;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.HBDebug;
import com.jalsalio.sdk.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends BaseDashboardTabFragment implements FilterWidgetListener {

    private Navigation.Type mType;

    private String mName;

    private RelativeLayout mMainLayout;

    /**
     * Widgets keyed by widget id, rebuilt by saveWidgetsToMap on every load; response widgets are
     * matched through it, so their values are written into the objects the dashboard list already
     * holds.
     */
    private Map<Integer, Widget> mWidgetMap = new HashMap<>();

    private Dashboard mDashboard;

    private long mDashboardId;

    public static final String EXTRA_KEY_DASHBOARD = "dashboard";

    public static final String EXTRA_KEY_DASHBOARD_ID = "dashboard_id";

    /**
     * Created on the first generateDashboardUI and reused afterwards through updateData, so later
     * calls that touch it assume the UI was built once.
     */
    private WidgetCreator mWidgetCreator;

    /**
     * Outer key is a filter widget id, inner key a target widget id, value the items that filter
     * applies to that target; replaced wholesale by the defaults in getWidgetValues, then per
     * filter by updateByFilter.
     */
    private Map<Integer, Map<Integer, List<Filter.FilterItem>>> mFilterWidgetMaps = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(View view, LayoutInflater li) {
        super.initView(view, li);
        getSwipeRefreshLayout().setDistanceToTriggerSync(getResources().getDimensionPixelSize(R.dimen.dashboard_refresh_height));
        mMainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);

        // Both arguments may be present; the explicit id is read second, so it overrides the id
        // taken from the passed dashboard.
        if (getArguments().get(EXTRA_KEY_DASHBOARD) != null) {
            mDashboard = (Dashboard) getArguments().get(EXTRA_KEY_DASHBOARD);
            mDashboardId = mDashboard.getDashboard_id();
        }

        if (getArguments().get(EXTRA_KEY_DASHBOARD_ID) != null) {
            mDashboardId = (long) getArguments().get(EXTRA_KEY_DASHBOARD_ID);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoadingView();
        // A passed dashboard skips the fetch; one with a null or empty widget list goes straight
        // to the empty view without any value request.
        if (mDashboard == null) {
            getDashboard();
        } else if (mDashboard.getWidgets() == null || mDashboard.getWidgets().size() == 0) {
            setEmptyView(getString(R.string.dashboard_is_empty));
        } else {
            getFilterWidgetValues();
        }
    }

    /**
     * Pull-to-refresh reloads the whole dashboard by id and reruns both value stages; the existing
     * WidgetCreator is reused with the new data.
     */
    private void updateDashboard() {
        getDashboard();
    }

    /**
     * The success path repeats the empty-widget check from onActivityCreated, because the fetched
     * dashboard itself may be null.
     */
    private void getDashboard() {
        // Only the network result drives the UI; the cached copy is ignored. On error the error
        // view is shown, which also stops the refresh indicator.
        Bratelin.dashboardHelper.getDashboard(mDashboardId, new DataLoaderCallback<Dashboard>() {
            @Override
            public void onLoadCacheFinished(Dashboard object) {
            }

            @Override
            public void onLoadDataFinished(Dashboard object) {
                if (!isAdded()) {
                    return;
                }
                mDashboard = object;
                if (mDashboard == null || mDashboard.getWidgets() == null || mDashboard.getWidgets().size() == 0) {
                    setEmptyView(getString(R.string.dashboard_is_empty));
                } else {
                    getFilterWidgetValues();
                }
            }

        }, (e) -> {
            if (isAdded()) {
                setErrorView(e.getMessage());
            }
        });

    }

    /**
     * Stage one: it requests values only for the filter widgets accepted by getFilterWidgetFilter.
     * The map must be rebuilt first because setFilterWidgetValue writes results through it.
     */
    private void getFilterWidgetValues() {
        saveWidgetsToMap();

        List<Widget> widgets = mDashboard.getWidgets();
        HBDebug.v("mira", "getFilterWidgetValues:" + JsonParser.toJson(widgets));
        WidgetValuePost widgetPost = new WidgetValuePost();

        for (int i = 0; i < widgets.size(); i++) {
            Widget widget = widgets.get(i);
            WidgetValuePost.WidgetFilter widgetFilter = getFilterWidgetFilter(widget);
            if (widgetFilter != null) {
                widgetPost.addWidget(widgetFilter);
            }
        }

        // If no filter widget needs values, stage two starts at once, with no request made.
        if (widgetPost.isEmpty()) {
            getWidgetValues();
        } else {
            Bratelin.dashboardHelper.getWidgetValue(mDashboardId, widgetPost, new DataLoaderCallback<Widget[]>() {
                @Override
                public void onLoadCacheFinished(Widget[] object) {

                }

                @Override
                public void onLoadDataFinished(Widget[] object) {
                    if (isAdded()) {
                        setFilterWidgetValue(object);
                    }
                }
            }, (e) -> {
                if (isAdded()) {
                    setErrorView(e.getMessage());
                }
            });
        }
    }

    /**
     * These three view-state overrides stop the swipe-refresh indicator, so every path that ends
     * in content, empty or error also ends the refresh.
     */
    @Override
    public void setEmptyView(String message) {
        super.setEmptyView(message);
        setRefreshing(false);
    }

    @Override
    public void setErrorView(String message) {
        super.setErrorView(message);
        setRefreshing(false);
    }

    @Override
    public void setHidenEmptyView() {
        super.setHidenEmptyView();
        setRefreshing(false);
    }


    /**
     * Merges stage-one results: for a widget whose status is "exception" it copies code and status
     * and swaps the message for the localized config-exception text; otherwise it copies only the
     * values.
     */
    private void setFilterWidgetValue(Widget[] widgets) {

        if (widgets != null && widgets.length > 0) {
            for (int i = 0; i < widgets.length; i++) {
                Widget widget = widgets[i];

                if (widget.getStatus() != null && widget.getStatus().equals("exception")) {
                    mWidgetMap.get(widget.getWidget_id()).setCode(widget.getCode());
                    mWidgetMap.get(widget.getWidget_id()).setStatus(widget.getStatus());
                    mWidgetMap.get(widget.getWidget_id()).setMessage(getString(R.string.widget_config_exception));
                } else {
                    mWidgetMap.get(widget.getWidget_id()).setValues(widget.getValues());
                }
            }
        }
        // Stage two runs even when the response is null or empty.
        getWidgetValues();
    }


    private void getWidgetValues() {
        List<Widget> widgets = mDashboard.getWidgets();
        HBDebug.v("mira", "getWidgetValues:" + JsonParser.toJson(widgets));
        // Defaults are computed only after stage one has written filter values into the widgets
        // this list holds, and they replace any filter selections made earlier.
        mFilterWidgetMaps = FilterWidgetHelper.getInstance().getFilterWidgetsDefaultValue(widgets);
        HBDebug.v("mira", "mFilterWidgetMaps:" + JsonParser.toJson(mFilterWidgetMaps));
        WidgetValuePost widgetPost = new WidgetValuePost();

        for (int i = 0; i < widgets.size(); i++) {
            Widget widget = widgets.get(i);
            // Besides building request entries, getWidgetFilter stores the default filter on chart
            // widgets as a side effect.
            WidgetValuePost.WidgetFilter widgetFilter = getWidgetFilter(widget);
            HBDebug.v("mira", "getWidgetValues widgetPost widgetFilter:" + JsonParser.toJson(widgetFilter));
            if (widgetFilter != null) {
                widgetPost.addWidget(widgetFilter);
            }
        }

        // When no widget needs a request, for example a dashboard of only charts and shortcuts,
        // the UI is built directly.
        if (widgetPost.isEmpty()) {
            generateDashboardUI();
        } else {
            HBDebug.v("mira", "getWidgetValues widgetPost hello:" + JsonParser.toJson(widgetPost));
            Bratelin.dashboardHelper.getWidgetValue(mDashboardId, widgetPost, new DataLoaderCallback<Widget[]>() {
                @Override
                public void onLoadCacheFinished(Widget[] object) {

                }

                @Override
                public void onLoadDataFinished(Widget[] object) {
                    if (isAdded()) {
                        setWidgetValues(object);
                    }
                }
            }, (e) -> {
                if (isAdded()) {
                    setErrorView(e.getMessage());
                }
            });
        }
    }

    /**
     * Same merge rule as setFilterWidgetValue, but it ends the chain by drawing the dashboard.
     */
    private void setWidgetValues(Widget[] widgets) {

        if (widgets != null && widgets.length > 0) {
            for (int i = 0; i < widgets.length; i++) {
                Widget widget = widgets[i];

                if (widget.getStatus() != null && widget.getStatus().equals("exception")) {
                    mWidgetMap.get(widget.getWidget_id()).setCode(widget.getCode());
                    mWidgetMap.get(widget.getWidget_id()).setStatus(widget.getStatus());
                    mWidgetMap.get(widget.getWidget_id()).setMessage(getString(R.string.widget_config_exception));
                } else {
                    mWidgetMap.get(widget.getWidget_id()).setValues(widget.getValues());
                }

            }
        }
        generateDashboardUI();
    }


    private void generateDashboardUI() {
        setHidenEmptyView();

        // Clears earlier widget views so a refresh does not stack a second copy of the layout.
        mMainLayout.removeAllViews();
        List<Widget> widgets = mDashboard.getWidgets();
        List<Dashboard.Layout> layouts = mDashboard.getMobileLayout();

        List<Widget> newWdigets = new ArrayList<>(widgets.size());
        for (Widget widget : widgets) {
            // Attach the mobile layout entry that belongs to this widget
            for (Dashboard.Layout layout : layouts) {
                // The first layout with a matching widget id wins; a widget with no mobile layout
                // entry keeps whatever layout it already had.
                if (layout.getWidget_id() == widget.getWidget_id()) {
                    widget.setLayout(layout);
                    break;
                }
            }

            // Only widgets with is_display equal to 1 are drawn, though all of them stay in
            // mWidgetMap for value merging.
            if (widget.getIs_display() == 1) {
                newWdigets.add(widget);
            }
        }

        if (mWidgetCreator == null) {
            mWidgetCreator = new WidgetCreator(getActivity(), mMainLayout, mDashboard, newWdigets, this);
        } else {
            mWidgetCreator.updateData(mDashboard, newWdigets);
        }
        mWidgetCreator.generateUI();
    }


    private WidgetValuePost.WidgetFilter getFilterWidgetFilter(Widget widget) {
        // Accepts only an enabled filter-type widget with at least one option; only the first
        // option is read to decide the field type.
        if (widget.getStatus().equals("exception") || !widget.getType().equals(Widget.Type.FITLER) || !widget.getStatus().equals("enable") || widget.getOptions().size() <= 0) {
            return null;
        }

        FilterWidgetOption option = (FilterWidgetOption) widget.getOptions().get(0);

        String type = option.getField_type();

        // User and relation filters are first linked to the widget they depend on; field types
        // other than user, relation, category and date get no request.
        if (type.equals("user") || type.equals("relation")) {
            setRelationWidget((FilterWidget) widget);
            return createWidgetFilter(widget.getWidget_id());
        } else if (type.equals("category")) {
            return createWidgetFilter(widget.getWidget_id());
        } else if (type.equals("date")) {
            String dateType = null;

            try {
                // The filter options are serialized and reparsed as JSON so
                // default_value.date_type can be read without knowing the options' class.
                JSONObject jDefaultValue = new JSONObject(JsonParser.toJson(option.getFilter_options()));
                boolean has = jDefaultValue.has("default_value");
                if (has) {
                    JSONObject json = jDefaultValue.getJSONObject("default_value");
                    if (json.has("date_type")) {
                        dateType = json.getString("date_type");
                        ((FilterWidget) widget).setDateType(dateType);
                    }
                }
            } catch (JSONException e) {
                // A parse failure leaves dateType null, which still yields a request below.
                HBDebug.v("mira", "JSONException dateType:" + e.toString());
            }
            HBDebug.v("mira", "dateType:" + dateType);
            // A user-defined default date range is not requested here
            if (dateType == null) {
                return createWidgetFilter(widget.getWidget_id());
            } else if (dateType != null && !dateType.equals("user_define")) {
                return createWidgetFilter(widget.getWidget_id());
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Links a filter widget to the dashboard widget whose id is the first entry of
     * relation_widgets.widget_ids; a JSON error or an id with no match leaves the widget without a
     * relation.
     */
    private void setRelationWidget(FilterWidget widget) {
        FilterWidgetOption option = (FilterWidgetOption) widget.getOptions().get(0);
        try {
            JSONObject jDefaultValue = new JSONObject(JsonParser.toJson(option.getRelation_widgets()));
            long relationId = jDefaultValue.getJSONArray("widget_ids").getLong(0);
            List<Widget> widgets = mDashboard.getWidgets();
            for (int i = 0; i < widgets.size(); i++) {
                Widget dashboardWidget = widgets.get(i);
                if (relationId == dashboardWidget.getWidget_id()) {
                    widget.setRelationWidget(dashboardWidget);
                    return;
                }
            }
        } catch (JSONException e) {
        }
    }


    /**
     * Decides which widgets get a stage-two request entry: exception, shortcut, app and filter
     * widgets get none; charts get none but receive a default filter; other types get one only
     * when their status is "enable".
     */
    private WidgetValuePost.WidgetFilter getWidgetFilter(Widget widget) {
        if (widget.getStatus().equals("exception")) {
            return null;
        }

        if (widget.getType().equals(Widget.Type.MULTI_SHORTCUTS) || widget.getType().equals(Widget.Type.SINGLE_SHORTCUT)) {
            return null;
        } else if (widget.getType().equals(Widget.Type.APP)) {
            return null;
        } else if (widget.getType().equals(Widget.Type.FITLER)) {
            return null;
        } else if (widget.getType().equals(Widget.Type.CHART)) {
            // Charts load their own values; only their default filter is set here
            if (widget.getStatus().equals("enable") && widget.getOptions().size() > 0) {
                // Example: if filters 5 and 6 both target chart 10, their items are joined into
                // one AND filter for that chart.
                List<Filter.FilterItem> filterItems = getFilterItems(widget.getWidget_id());
                if (!filterItems.isEmpty()) {
                    Filter.And filterAnd = new Filter.And();
                    filterAnd.setAnd(filterItems);
                    ((ChartWidget) widget).setDefaultFilterAnd(filterAnd);
                }
            }
            return null;
        } else if (widget.getStatus().equals("enable")) {
            return createWidgetFilter(widget.getWidget_id());
        }
        return null;
    }


    /**
     * Always sets the widget id. The filter, offset 0 and extFilter 1 are added only when some
     * filter applies, so an unfiltered widget gets a bare entry.
     */
    private WidgetValuePost.WidgetFilter createWidgetFilter(int widgetId) {
        HBDebug.v("mira", "createWidgetFilter 1:" + widgetId);

        WidgetValuePost.WidgetFilter widgetFilter = new WidgetValuePost.WidgetFilter();

        widgetFilter.setWidget_id(widgetId);
        List<Filter.FilterItem> filterItems = getFilterItems(widgetId);
        if (!filterItems.isEmpty()) {
            Filter.And filterAnd = new Filter.And();
            filterAnd.setAnd(filterItems);
            widgetFilter.setFilter(filterAnd);
            widgetFilter.setOffset(0);
            widgetFilter.setExtFilter(1);
        }

        HBDebug.v("mira", "createWidgetFilter 2:" + JsonParser.toJson(widgetFilter));
        return widgetFilter;
    }

    // Collects the filter items that all filter widgets apply to the given widget
    private List<Filter.FilterItem> getFilterItems(int widgetId) {
        List<Filter.FilterItem> items = new ArrayList<>();
        // Example: with {5:{10:[a]}, 6:{10:[b], 11:[c]}}, widget 10 gets [a, b] and widget 11 gets
        // [c]; item order follows HashMap iteration, and a widget no filter targets gets an empty
        // list.
        Iterator iter = mFilterWidgetMaps.keySet().iterator();
        while (iter.hasNext()) {
            int key = (int) iter.next();
            Map<Integer, List<Filter.FilterItem>> filterWidgets = mFilterWidgetMaps.get(key);
            Iterator iterFilterWidget = filterWidgets.keySet().iterator();
            while (iterFilterWidget.hasNext()) {
                int widget_id = (int) iterFilterWidget.next();
                if (widget_id == widgetId) {
                    HBDebug.v("mira", "getFilterItems:" + widgetId + " " + JsonParser.toJson(filterWidgets.get(widget_id)));
                    items.addAll(filterWidgets.get(widget_id));
                }
            }
        }
        return items;
    }

    /**
     * For each widget the changed filter targets, it rebuilds the request entry and pushes it to
     * the creator. Only widgets where isSelfUpdate is false are put into the network request.
     */
    private void udpateWidgetsByFilter(int widgetId) {

        WidgetValuePost widgetFilterPost = new WidgetValuePost();

        // The entry was stored by updateByFilter just before this call, so it is present here.
        Map<Integer, List<Filter.FilterItem>> filterWidgets = mFilterWidgetMaps.get(widgetId);
        Iterator iter = filterWidgets.keySet().iterator();
        while (iter.hasNext()) {
            int key = (int) iter.next();
            WidgetValuePost.WidgetFilter widgetFilter = createWidgetFilter(key);
            setWidgetFilter(widgetFilter);
            Widget widget = mWidgetMap.get(key);
            if (!widget.isSelfUpdate()) {
                widgetFilterPost.addWidget(widgetFilter);
            }
        }

        HBDebug.v("mira", "getWidgetsByFilter:0" + JsonParser.toJson(widgetFilterPost));

        // If every target updates itself, no request is made.
        if (!widgetFilterPost.isEmpty()) {
            HBDebug.v("mira", "getWidgetsByFilter:1");
            Bratelin.dashboardHelper.getWidgetValue(mDashboardId, widgetFilterPost, new DataLoaderCallback<Widget[]>() {
                @Override
                public void onLoadCacheFinished(Widget[] object) {

                }

                @Override
                public void onLoadDataFinished(Widget[] object) {
                    // A null or empty response changes nothing on screen.
                    if (isAdded() && object != null && object.length != 0) {
                        List<Widget> widgets = Arrays.asList(object);
                        updateWidgetsValue(widgets);
                    }
                }
            }, (e) -> {
                if (isAdded()) {
                    setErrorView(e.getMessage());
                }

            });
        }
    }

    /**
     * Copies new values into the mapped widgets, skipping any in exception status, and hands only
     * those to the creator instead of rebuilding the whole layout.
     */
    private void updateWidgetsValue(List<Widget> widgets) {
        HBDebug.v("mira", "udpateWidgetValue:" + JsonParser.toJson(widgets));

        List<Widget> ws = mDashboard.getWidgets();
        List<Widget> newWdigets = new ArrayList<>(ws.size());

        for (int i = 0; i < widgets.size(); i++) {

            Widget widget = mWidgetMap.get(widgets.get(i).getWidget_id());
            if (!widget.getStatus().equals("exception")) {

                widget.setValues(widgets.get(i).getValues());
                newWdigets.add(widget);
            }

        }

        mWidgetCreator.updateWidgetsValue(newWdigets);
    }


    /**
     * Filter changes reach the creator only while the fragment is attached, and never for a widget
     * in exception status.
     */
    private void setWidgetFilter(WidgetValuePost.WidgetFilter widget) {

        if (isAdded()) {
            Widget widgetUpdate = mWidgetMap.get(widget.getWidget_id());
            if (!widgetUpdate.getStatus().equals("exception")) {
                mWidgetCreator.updateWidgetsByFilter(widget);
            }
        }

    }


    /**
     * Clearing first drops ids from an earlier load; if two widgets share an id, the later one in
     * the list replaces the earlier.
     */
    private void saveWidgetsToMap() {
        List<Widget> widgets = mDashboard.getWidgets();
        mWidgetMap.clear();
        for (int i = 0; i < widgets.size(); i++) {
            mWidgetMap.put(widgets.get(i).getWidget_id(), widgets.get(i));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to the widget creator, which exists only after the
        // dashboard UI has been generated.
        mWidgetCreator.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dashboard;
    }

    @Override
    public void onRefresh() {
        updateDashboard();
    }

    /**
     * mType is only stored and returned here; nothing else in this class reads it.
     */
    public Navigation.Type getType() {
        return mType;
    }

    public void setType(Navigation.Type type) {
        this.mType = type;
    }

    @Override
    public void updateByFilter(int widgetId, Map<Integer, List<Filter.FilterItem>> values) {
        HBDebug.v("mira", "updateByFilter:" + JsonParser.toJson(values));
        mFilterWidgetMaps.put(widgetId, values);
        udpateWidgetsByFilter(widgetId);
    }
}
