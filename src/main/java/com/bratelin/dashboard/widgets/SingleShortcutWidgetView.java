/*
 * Shows the name of a widget's first shortcut option and navigates when either the title or the
 * whole widget is tapped. Binding caches that option in a field, and the click listener reads the
 * field, so a tap acts on the last bound option. Table shortcuts choose a create, app, saved-view
 * or filter-and-sort route from the option's config. Dashboard shortcuts switch to the dashboard
 * whose id is in the config. The widget's header is hidden.
 */
package com.bratelin.dashboard.widgets;

import android.view.View;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.dashboard.widgets.base.WidgetConfig;
import com.bratelin.dashboard.widgets.helper.WidgetClickEventHandler;
import com.bratelin.dashboard.widgets.helper.WidgetNavigatorHelper;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.SingleShortcutWidgetOption;
import com.bratelin.model2.post.Filter;

import java.util.ArrayList;

public class SingleShortcutWidgetView extends AbstractWidget{

    private TextView mTitle;
    private SingleShortcutWidgetOption mSingleShortcutWidgetOption;
    private static final  String TYPE_DASHBOARD = "dashboard";
    private static final  String TYPE_TABLE = "table";
    private static final  String TYPE_TABLE_APP = "app";
    private static final  String TYPE_TABLE_CREATE = "create";
    @Override
    protected void onBindWidgetData() {
        // Only option 0 is used; any further options are ignored.
        mSingleShortcutWidgetOption = (SingleShortcutWidgetOption) mWidget.getOptions().get(0);
        mTitle.setText(mSingleShortcutWidgetOption.getName().getValue());
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_single_shortcut_layout;
    }

    @Override
    protected void onCreateWidgetView(View view) {
        mTitle = (TextView)view.findViewById(R.id.title);
        // Both the title and the root view get the listener, so a tap anywhere on the widget
        // routes the same way.
        mTitle.setOnClickListener(viewOnClick);
        view.setOnClickListener(viewOnClick);

    }

    @Override
    public Widget.Type getType() {
         return null;
    }

    private View.OnClickListener viewOnClick = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            SingleShortcutWidgetOption sswo = mSingleShortcutWidgetOption;
            String type = sswo.getType();
            // The table checks run in order: config type "create", then "app", then a saved view
            // id, then a Filter built from the config's sort list and where clause.
            if (type.equals(TYPE_TABLE)) {
                    if (sswo.getConfig() != null && sswo.getConfig().getType() != null && sswo.getConfig().getType().equals(TYPE_TABLE_CREATE)) {
                       WidgetClickEventHandler.createItem(mActivity, sswo.getConfig().getTable_id());
                    } else if (sswo.getConfig() != null && sswo.getConfig().getType() != null && sswo.getConfig().getType().equals(TYPE_TABLE_APP)) {
                        WidgetClickEventHandler.toTable(mActivity, sswo.getConfig().getTable_id(), (int) sswo.getConfig().getAppId());
                    } else if (sswo.getConfig() != null && sswo.getConfig().getView_id() != -1&&sswo.getConfig().getView_id()!= 0) {
                        WidgetClickEventHandler.toTableByViewId(mActivity, sswo.getConfig().getTable_id(), sswo.getConfig().getView_id());
                    } else if (sswo.getConfig() != null) {
                        Filter filter = new Filter();
                        if (sswo.getConfig().getOrder_by() != null) {
                        // The sort list is cast to ArrayList, which assumes the config returns
                        // that list type.
                        filter.setOrder_by((ArrayList) sswo.getConfig().getOrder_by());
                        }
                        filter.setWhere(sswo.getConfig().getFilter());
                        WidgetClickEventHandler.toTable(mActivity, sswo.getConfig().getTable_id(), filter);
                    } else if (sswo.getConfig() != null) {
                         WidgetClickEventHandler.toTable(mActivity, sswo.getConfig().getTable_id());
                    }}
                    else if(type.equals(TYPE_DASHBOARD)){
                        // The dashboard route reads its target id from the config.
                        int dashboardId = sswo.getConfig().getDashboard_id();
                            WidgetNavigatorHelper.getInstance().switchToDashboard(dashboardId);
                    }
        }
    };

    @Override
    public WidgetConfig getWidgetConfig() {
        // The header is hidden, so only the title is shown.
        return new WidgetConfig.Builder()
                .setHeaderVisible(false).build();
    }
}
