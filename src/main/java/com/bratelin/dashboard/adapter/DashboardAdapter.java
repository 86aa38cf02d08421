/*
 * Renders dashboard widgets in a RecyclerView, one row per entry of the position list. An entry is
 * either one widget id or two ids joined by "|", which are placed side by side in a two-column
 * layout from WidgetLayoutHelper. Each widget view is built once per id from the widget map, by
 * instantiating the view class that the widget's type names. It is then cached by id and detached
 * from any old parent before it is reused. update swaps in new positions and widgets and empties
 * the cache, so every view is rebuilt on the next bind.
 */
package com.bratelin.dashboard.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratelin.R;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.dashboard.widgets.base.IWidget;
import com.bratelin.dashboard.widgets.helper.WidgetLayoutHelper;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.tools.HBDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardHolder> {
    public static final int TYPE = 1;
    private Activity mActivity;
    WidgetLayoutHelper mWidgetLayoutHelper;
    /**
     * Cache of built widget views keyed by the id string, kept across binds so scrolling reuses
     * views instead of rebuilding them.
     */
    private Map<String, View> mWidgetViewMap = new HashMap<>();
    /**
     * Keyed by integer id, so every id in the position list must parse with Integer.valueOf and
     * have an entry here.
     */
    private Map<Integer, Widget> mIWidgetMap = new HashMap<>();
    /**
     * One string per row, e.g. "12" for a full-width widget or "12|15" for two widgets sharing a
     * row.
     */
    private List<String> mWidgetPosition = new ArrayList<>();

    public DashboardAdapter(Activity activity, List<String> widgetPosition, Map<Integer, Widget> iWidgetMap) {
        this.mActivity = activity;
        // Entries are copied into the adapter's own collections, so later changes to the caller's
        // list or map have no effect until update is called.
        mIWidgetMap.putAll(iWidgetMap);
        mWidgetPosition.addAll(widgetPosition);
        mWidgetLayoutHelper = new WidgetLayoutHelper(mActivity);
    }

    public void update(List<String> widgetPosition, Map<Integer, Widget> iWidgetMap) {
        mIWidgetMap.clear();
        mWidgetPosition.clear();
        // The cache is cleared so views of replaced widgets are not reused for the new data.
        mWidgetViewMap.clear();
        mIWidgetMap.putAll(iWidgetMap);
        mWidgetPosition.addAll(widgetPosition);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same holder layout; the single or two-column choice is made at bind
        // time instead.
        return TYPE;
    }

    @Override
    public DashboardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HBDebug.v("jeff", "onCreateViewHolder" + viewType);
        return new DashboardHolder(LayoutInflater.from(mActivity).inflate(R.layout.adapter_recycler_dashboard, parent, false));
    }


    @Override
    public void onBindViewHolder(DashboardHolder holder, int position) {
        HBDebug.v("jeff", "onBindViewHolder" + position);
        String widgetId = mWidgetPosition.get(position);
        // A recycled holder may still contain the views of another row, so it is emptied first.
        holder.container.removeAllViews();
        if (widgetId.contains("|")) {
            // The pipe is escaped because split takes a regex; "12|15" gives ["12", "15"] and only
            // those first two ids are used.
            String[] widgetIds = widgetId.split("\\|");
            View view = mWidgetLayoutHelper.getTwoColumnLayout();
            // A null entry, including one left by a failed build, triggers another build attempt
            // on this bind.
            if (mWidgetViewMap.get(widgetIds[0]) == null) {
                mWidgetViewMap.put(widgetIds[0], getWidgetView(widgetIds[0]));
            }
            if (mWidgetViewMap.get(widgetIds[1]) == null) {
                mWidgetViewMap.put(widgetIds[1], getWidgetView(widgetIds[1]));
            }
            mWidgetLayoutHelper.addViewInOneColumn(view, detached(mWidgetViewMap.get(widgetIds[0])));
            mWidgetLayoutHelper.addViewInTwoColumn(view, detached(mWidgetViewMap.get(widgetIds[1])));
            holder.container.addView(view);
        } else {
            if (mWidgetViewMap.get(widgetId) == null) {
                mWidgetViewMap.put(widgetId, getWidgetView(widgetId));
            }
            holder.container.addView(detached(mWidgetViewMap.get(widgetId)));
        }
    }

    /**
     * A cached view may still sit in an old holder's container or two-column layout, and Android's
     * addView rejects a child that already has a parent, so it is removed from there first. Null
     * is passed through unchanged.
     */
    private View detached(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    private View getWidgetView(String widgetId) {
        View widgetView;
        Widget widget = mIWidgetMap.get(Integer.valueOf(widgetId));
        Class<? extends AbstractWidget> widgetViewClz = widget.getType().getWidgetViewClz();
        IWidget iWidget;
        try {
            // The view class is created through its no-argument constructor by reflection, given
            // the activity and widget, and build() then produces the widget whose view is
            // returned.
            iWidget = widgetViewClz.newInstance().setContext(mActivity).setWidget(widget).build();
            widgetView = iWidget.getWidgetView();
        } catch (InstantiationException | IllegalAccessException e) {
            // When reflection fails, null is returned, so the cache stays empty for this id and a
            // later bind tries again.
            return null;
        }
        return widgetView;
    }

    @Override
    public int getItemCount() {
        return mWidgetPosition.size();
    }


}
