/*
 * Wraps the dashboard calls of Podio.dashboardProvider in asynchronous requests and relays each
 * outcome to a DataLoaderCallback or an ErrorListener. Each method issues one request. Its result
 * listener forwards the data to onLoadDataFinished, and onLoadCacheFinished is never called here.
 * Its error listener passes the cause through getHBException from BaseHelper. Every widget-value
 * method goes through requestWidgetValue, most with a WidgetValuePost. Most findWidgetValue
 * overloads fill in defaults and delegate to the ten-argument form, which builds one WidgetFilter
 * and delivers only the first widget of the reply. No state is kept between calls.
 */
package com.bratelin.cache.helper;

import android.text.TextUtils;

import com.bratelin.cache.ErrorListener;
import com.bratelin.model2.dashboard.Dashboard;
import com.bratelin.model2.dashboard.WidgetValuePost;
import com.bratelin.model2.dashboard.WidgetsPost;
import com.bratelin.model2.dashboard.widget.CalendarWidget;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.drill.Drill;
import com.bratelin.model2.post.Filter;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import java.util.List;

/**
 * The class has no fields, so instances can be shared. Neither callback checks listener or
 * errorListener for null, so both must be non-null or the callback itself throws.
 */
public class DashboardHelper extends BaseHelper {

    /**
     * Requests the drills of dashboard_id and hands the array to listener unchanged. The result
     * parameter is named dashboards but holds Drill[].
     */
    public void listDrills(long dashboard_id, final DataLoaderCallback<Drill[]> listener, final ErrorListener errorListener) {

        Podio.dashboardProvider.listDrills(dashboard_id).withResultListener(new Request.ResultListener<Drill[]>() {
            @Override
            public boolean onRequestPerformed(Drill[] dashboards) {
                listener.onLoadDataFinished(dashboards);
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                errorListener.onErrorOccured(getHBException(cause));
                return false;
            }
        });
    }

    /**
     * Lists dashboards scoped to a space by sending the literal type "space" and sapce_id as
     * decimal text, so an id of 42 is sent as "42".
     */
    public void getDashboards(long sapce_id, final DataLoaderCallback<Dashboard[]> listener, final ErrorListener errorListener) {

        Podio.dashboardProvider.requestDashboards("space", String.valueOf(sapce_id))
                .withResultListener(new Request.ResultListener<Dashboard[]>() {
                    @Override
                    public boolean onRequestPerformed(Dashboard[] dashboards) {
                        listener.onLoadDataFinished(dashboards);
                        return false;
                    }
                })
                .withErrorListener(new Request.ErrorListener() {
                    @Override
                    public boolean onErrorOccured(Throwable cause) {
                        errorListener.onErrorOccured(getHBException(cause));
                        return false;
                    }
                });
    }

    /**
     * Fetches one dashboard, with the numeric id converted to a string for the provider; the
     * Dashboard reaches listener as is.
     */
    public void getDashboard(long dashboard_id, final DataLoaderCallback<Dashboard> listener, final ErrorListener errorListener) {

        Podio.dashboardProvider.requestDashboard(String.valueOf(dashboard_id))
                .withResultListener(new Request.ResultListener<Dashboard>() {
                    @Override
                    public boolean onRequestPerformed(Dashboard dashboard) {
                        listener.onLoadDataFinished(dashboard);
                        return false;
                    }
                }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                errorListener.onErrorOccured(getHBException(cause));
                return false;
            }
        });
    }

    /**
     * Sends a WidgetValuePost built by the caller and forwards the whole Widget[] reply, unlike
     * findWidgetValue, which keeps only the first element.
     */
    public void getWidgetValue(long dashboardId, WidgetValuePost widgets, final DataLoaderCallback<Widget[]> listener, final ErrorListener errorListener) {
        Podio.dashboardProvider.requestWidgetValue(dashboardId, widgets)
                .withResultListener(new Request.ResultListener<Widget[]>() {
                    @Override
                    public boolean onRequestPerformed(Widget[] widgets) {
                        listener.onLoadDataFinished(widgets);
                        return false;
                    }
                }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                errorListener.onErrorOccured(getHBException(cause));
                return false;
            }
        });
    }

    /**
     * Same flow as the WidgetValuePost overload, but the argument type picks the provider's
     * WidgetsPost overload at compile time.
     */
    public void getWidgetValue(long dashboardId, WidgetsPost widgets, final DataLoaderCallback<Widget[]> listener, final ErrorListener errorListener) {
        Podio.dashboardProvider.requestWidgetValue(dashboardId, widgets)
                .withResultListener(new Request.ResultListener<Widget[]>() {
                    @Override
                    public boolean onRequestPerformed(Widget[] widgets) {
                        listener.onLoadDataFinished(widgets);
                        return false;
                    }
                }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                errorListener.onErrorOccured(getHBException(cause));
                return false;
            }
        });
    }

    /**
     * Builds a request for a single widget with only its id set, so no day, search, offset or
     * filter is sent; the full reply array is forwarded.
     */
    public void getWidgetValue(long dashboardId, int widgetId, final DataLoaderCallback<Widget[]> listener, final ErrorListener errorListener) {
        WidgetValuePost widgets = new WidgetValuePost();
        WidgetValuePost.WidgetFilter unDefineWidget = new WidgetValuePost.WidgetFilter();
        unDefineWidget.setWidget_id(widgetId);
        widgets.addWidget(unDefineWidget);
        Podio.dashboardProvider.requestWidgetValue(dashboardId, widgets)
                .withResultListener(new Request.ResultListener<Widget[]>() {
                    @Override
                    public boolean onRequestPerformed(Widget[] result) {
                        listener.onLoadDataFinished(result);
                        return false;
                    }
                }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                errorListener.onErrorOccured(getHBException(cause));
                return false;
            }
        });
    }
    /**
     * Day and term search on the first page (offset 0) with no extra filter or ordering. A
     * non-null widgetFilter is changed in place by the full overload.
     */
    public void findWidgetValue(long dashboard_id, int widget_id, String day, String term, final WidgetValuePost.WidgetFilter widgetFilter,
                                final DataLoaderCallback<Widget> listener, final ErrorListener errorListener) {
        findWidgetValue(dashboard_id, widget_id, day, term, 0, null, null, widgetFilter, listener, errorListener);


    }

    /**
     * Pages from offset with day and term both empty, so no search keyword is attached.
     */
    public void findWidgetValue(long dashboard_id, int widget_id, int offset, final WidgetValuePost.WidgetFilter widgetFilter,
                                final DataLoaderCallback<Widget> listener, final ErrorListener errorListener) {
        findWidgetValue(dashboard_id, widget_id, "", "", offset, null, null, widgetFilter, listener, errorListener);


    }

    /**
     * Term search at offset with an empty day.
     */
    public void findWidgetValue(long dashboard_id, int widget_id, String term, int offset, final WidgetValuePost.WidgetFilter widgetFilter,
                                final DataLoaderCallback<Widget> listener, final ErrorListener errorListener) {
        findWidgetValue(dashboard_id, widget_id, "", term, offset, null, null, widgetFilter, listener, errorListener);


    }

    /**
     * Passes a null widgetFilter, so the full overload creates a fresh filter for widget_id and
     * sets setExtFilter(1) when filter is non-null.
     */
    public void findWidgetValue(long dashboard_id, int widget_id, Filter.And filter, final DataLoaderCallback<Widget> listener, final ErrorListener errorListener) {
        findWidgetValue(dashboard_id, widget_id, "", "", 0, filter, null, null, listener, errorListener);

    }

    /**
     * Day plus filter conditions on the first page, with no term.
     */
    public void findWidgetValue(long dashboard_id, int widget_id, String day, Filter.And filter, final WidgetValuePost.WidgetFilter widgetFilter,
                                final DataLoaderCallback<Widget> listener, final ErrorListener errorListener) {
        findWidgetValue(dashboard_id, widget_id, day, "", 0, filter, null, widgetFilter, listener, errorListener);
    }

    /**
     * Builds the single WidgetFilter that is sent. When widgetFilter is supplied, it is modified
     * and reused, so after the call the caller's object still holds the new day, offset, search,
     * ordering and merged conditions.
     */
    public void findWidgetValue(long dashboard_id, int widget_id, String day, String term, int offset,
                                Filter.And filter, List<Filter.FilterSort> order_by, final WidgetValuePost.WidgetFilter widgetFilter,
                                final DataLoaderCallback<Widget> listener, final ErrorListener errorListener) {
        WidgetValuePost widgets = new WidgetValuePost();
        // On this branch widget_id is not applied; the supplied widgetFilter has to carry its own
        // widget id.
        if (widgetFilter != null) {
            // A null or empty term leaves any earlier search on widgetFilter untouched, while a
            // term such as "abc" becomes a Search with the single keyword "abc".
            if (!TextUtils.isEmpty(term)) {
                String[] keywords = {term};
                Filter.Search search = new Filter.Search(keywords);
                widgetFilter.setSearch(search);
            }
            // Day and offset are always overwritten, including with the "" and 0 passed by the
            // shorter overloads.
            widgetFilter.setDay(day);
            widgetFilter.setOffset(offset);
            // If widgetFilter already holds an And list, the conditions of filter are appended to
            // that same list. Reusing one widgetFilter therefore accumulates them: one original
            // condition plus two calls that each add one leaves three. Otherwise filter replaces
            // the whole filter, and a null filter clears it.
            if (widgetFilter.getFilter() != null && widgetFilter.getFilter().getAnd() != null) {
                if (filter != null && filter.getAnd() != null) {
                    widgetFilter.getFilter().getAnd().addAll(filter.getAnd());
                }
            } else {
                widgetFilter.setFilter(filter);
            }
            // Ordering is overwritten every time; a null order_by removes any earlier ordering.
            widgetFilter.setOrderBy(order_by);
            widgets.addWidget(widgetFilter);
        } else {
            // Without a caller filter, a fresh WidgetFilter is built from the arguments and
            // widget_id is set on it.
            WidgetValuePost.WidgetFilter searchWidget = new WidgetValuePost.WidgetFilter();
            if (!TextUtils.isEmpty(term)) {
                String[] keywords = {term};
                Filter.Search search = new Filter.Search(keywords);
                searchWidget.setSearch(search);
            }
            searchWidget.setDay(day);
            searchWidget.setWidget_id(widget_id);
            searchWidget.setOffset(offset);
            // The ext-filter value is set to 1 only when filter is non-null; otherwise it stays at
            // its default.
            if (filter != null) {
                searchWidget.setExtFilter(1);
            }
            searchWidget.setFilter(filter);
            searchWidget.setOrderBy(order_by);
            widgets.addWidget(searchWidget);
        }


        Podio.dashboardProvider.requestWidgetValue(dashboard_id, widgets)
                .withResultListener(new Request.ResultListener<Widget[]>() {
                    @Override
                    public boolean onRequestPerformed(Widget[] widgets) {
                        // Only the first widget is delivered. A null or empty reply reaches
                        // listener as null, so callers must handle null.
                        if (widgets != null && widgets.length > 0)
                            listener.onLoadDataFinished(widgets[0]);
                        else
                            listener.onLoadDataFinished(null);
                        return false;
                    }
                }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                errorListener.onErrorOccured(getHBException(cause));
                return false;
            }
        });
    }

    /**
     * Term-only search that builds its own request instead of delegating. It sets no day, offset
     * or filter, and it wraps term in a Search even when term is null or empty.
     */
    public void findWidgetValue(long dashboard_id, int widget_id, String term, final DataLoaderCallback<Widget> listener, final ErrorListener errorListener) {
        WidgetValuePost widgets = new WidgetValuePost();
        WidgetValuePost.WidgetFilter searchWidget = new WidgetValuePost.WidgetFilter();
        String[] keywords = {term};
        Filter.Search search = new Filter.Search(keywords);
        searchWidget.setSearch(search);
        searchWidget.setWidget_id(widget_id);
        widgets.addWidget(searchWidget);
        Podio.dashboardProvider.requestWidgetValue(dashboard_id, widgets)
                .withResultListener(new Request.ResultListener<Widget[]>() {
                    @Override
                    public boolean onRequestPerformed(Widget[] widgets) {
                        if (widgets != null && widgets.length > 0)
                            listener.onLoadDataFinished(widgets[0]);
                        else
                            listener.onLoadDataFinished(null);
                        return false;
                    }
                }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                errorListener.onErrorOccured(getHBException(cause));
                return false;
            }
        });
    }

    /**
     * The caller's calendarWidget is sent unchanged as the only entry of the post.
     */
    public void getCalendarWidgetValue(long dashboard_id, final WidgetValuePost.WidgetFilter calendarWidget, final DataLoaderCallback<CalendarWidget> listener, final ErrorListener errorListener) {
        WidgetValuePost widgets = new WidgetValuePost();
        widgets.addWidget(calendarWidget);
        Podio.dashboardProvider.requestWidgetValue(dashboard_id, widgets)
                .withResultListener(new Request.ResultListener<Widget[]>() {
                    @Override
                    public boolean onRequestPerformed(Widget[] widgets) {
                        // The first element is cast to CalendarWidget, so a reply whose first
                        // widget is another Widget type throws ClassCastException inside this
                        // callback.
                        if (widgets != null && widgets.length > 0)
                            listener.onLoadDataFinished((CalendarWidget) widgets[0]);
                        else
                            listener.onLoadDataFinished(null);
                        return false;
                    }
                }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                errorListener.onErrorOccured(getHBException(cause));
                return false;
            }
        });
    }
}
