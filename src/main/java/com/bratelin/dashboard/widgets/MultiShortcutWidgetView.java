/*
 * Renders one tappable title per shortcut option inside a flow layout, and routes a tap to a table
 * screen or another dashboard. onCreateWidgetView must run before onBindWidgetData, because
 * binding adds the title views to the layout it looks up. Each title stores its list index as a
 * string tag. The shared click listener parses that tag and reads the matching option from
 * mOptionValues, so the views and the list must stay in step. The option type and its config then
 * pick the route.
 */
package com.bratelin.dashboard.widgets;

import android.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.dashboard.widgets.helper.WidgetClickEventHandler;
import com.bratelin.dashboard.widgets.helper.WidgetNavigatorHelper;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.SingleShortcutWidgetOption;
import com.bratelin.model2.post.Filter;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class MultiShortcutWidgetView extends AbstractWidget{

    /**
     * Holds the title views; the flow layout wraps them onto new rows as space runs out.
     */
    private FlowLayout mMultiShortcutLayout;
    private List<SingleShortcutWidgetOption> mOptionValues;
    /**
     * These strings are compared with the option's type ("dashboard" or "table") and, for tables,
     * with the config's type ("app" or "create").
     */
    private static final  String TYPE_DASHBOARD = "dashboard";
    private static final  String TYPE_TABLE = "table";
    private static final  String TYPE_TABLE_APP = "app";
    private static final  String TYPE_TABLE_CREATE = "create";

    @Override
    protected void onBindWidgetData() {

        // Unchecked cast: every option is treated as a SingleShortcutWidgetOption, and the click
        // listener indexes into this same list.
        mOptionValues = (List<SingleShortcutWidgetOption>) mWidget.getOptions();
        // getDimension returns pixels as a float; the cast truncates them to whole pixels.
        int marginTopSpace = (int)mActivity.getResources().getDimension(R.dimen.widget_category_space);
        int marginSpace = (int)mActivity.getResources().getDimension(R.dimen.widget_multi_shortcut_space);
        for(int i = 0 ; i < mOptionValues.size(); i++){
            SingleShortcutWidgetOption shortcutWidgetOption = mOptionValues.get(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.widget_multi_shortcut_title,null);
            ((TextView)view).setText(shortcutWidgetOption.getName().getValue());
            view.setOnClickListener(viewOnClick);
            // the tag holds the option index read back in the click listener
            view.setTag(String.valueOf(i));
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT);
            // Only top and right margins are set, so the right margin spaces titles within a row
            // and the top margin spaces the rows.
            layoutParams.setMargins(0,marginTopSpace,marginSpace,0);
            mMultiShortcutLayout.addView(view,layoutParams);

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_multi_shortcut_layout;
    }

    @Override
    protected void onCreateWidgetView(View view) {
        mMultiShortcutLayout = (FlowLayout) view.findViewById(R.id.multi_shortcut);
    }

    @Override
    public Widget.Type getType() {
         return null;
    }

    private View.OnClickListener viewOnClick = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            // A tag of "2" gives index 2, which is the third option in mOptionValues.
            int optionIndex = Integer.parseInt(tag);
            SingleShortcutWidgetOption sswo = mOptionValues.get(optionIndex);
            String type  = sswo.getType();
            // For tables the checks run in order: a config type of "create" opens item creation,
            // "app" opens the table with the config's app id, a real view id opens that saved
            // view, and otherwise a sort-and-filter Filter is built.
            if(type.equals(TYPE_TABLE)){
                if (sswo.getConfig() != null && sswo.getConfig().getType() != null && sswo.getConfig().getType().equals(TYPE_TABLE_CREATE)) {
                    WidgetClickEventHandler.createItem(mActivity, sswo.getConfig().getTable_id());
                } else if (sswo.getConfig() != null && sswo.getConfig().getType() != null && sswo.getConfig().getType().equals(TYPE_TABLE_APP)) {
                    WidgetClickEventHandler.toTable(mActivity, sswo.getConfig().getTable_id(),(int)sswo.getConfig().getAppId());
                } else if (sswo.getConfig() != null && sswo.getConfig().getView_id()!= -1 && sswo.getConfig().getView_id() != 0) {
                    WidgetClickEventHandler.toTableByViewId(mActivity, sswo.getConfig().getTable_id(), sswo.getConfig().getView_id());
                } else if (sswo.getConfig() != null) {
                    Filter filter = new Filter();
                    if (sswo.getConfig().getOrder_by() != null) {
                    // The sort list is cast to ArrayList, which assumes the config returns that
                    // list type.
                    filter.setOrder_by((ArrayList) sswo.getConfig().getOrder_by());
                     }
                    filter.setWhere(sswo.getConfig().getFilter());
                    WidgetClickEventHandler.toTable(mActivity, sswo.getConfig().getTable_id(), filter);
                } else if (sswo.getConfig() != null) {
                     WidgetClickEventHandler.toTable(mActivity, sswo.getConfig().getTable_id());
                }
            }else if(type.equals(TYPE_DASHBOARD)){
                // Dashboard shortcuts read the target id from the config and hand it to the
                // navigator singleton.
                int dashboardId = sswo.getConfig().getDashboard_id();
                    WidgetNavigatorHelper.getInstance().switchToDashboard(dashboardId);
            }

        }
    };
}
