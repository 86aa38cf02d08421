/*
 * Entry points that open item, table, list and filter screens from dashboard widget clicks. Every
 * method except toFilter passes its ids or filters straight to a static start method on
 * ItemEditActivity, ItemActivity or ItemListActivity. toFilter builds its own Intent for
 * ItemListFilterActivity and starts it for a result under REQ_CODE_WIDGET_FILTER, so the caller's
 * onActivityResult must check that code.
 */
package com.bratelin.dashboard.widgets.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.dashboard.widgets.base.WidgetFilterAndOrderWrapper;
import com.bratelin.model2.post.Filter;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemEditActivity;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.ItemListFilterActivity;

import java.util.ArrayList;

/**
 * Stateless apart from one static field, and every method is static.
 */
public class WidgetClickEventHandler {
    /**
     * Request code that lets the calling Activity recognise the result of the filter screen opened
     * by toFilter.
     */
    public static final int REQ_CODE_WIDGET_FILTER = 265;

    /**
     * Static and mutable, so one value is shared by every caller in the process, starting at 0.
     */
    public static int targetWidgetId = 0;

    /**
     * 点击创建数据时调用的方法
     *
     * @param context
     * @param tableId 数据表id
     */
    public static void createItem(Context context, final int tableId) {
        ItemEditActivity.startForCreate(context, tableId);
    }


    /**
     * 跳转到数据详情界面(ItemActivity.java)
     *
     * @param context
     * @param tableId 该数据所在数据表的id
     * @param itemId  数据id
     */
    public static void toItem(Context context, final int tableId, final int itemId) {
        ItemActivity.start(context, tableId, itemId);
    }


    /**
     * 打开数据表
     *
     * @param context
     * @param tableId 数据表id
     */
    public static void toTable(Context context, int tableId) {
        ItemListActivity.startForOpenTable(context, tableId);
    }


    /**
     * 打开应用下的数据表
     *
     * @param context
     * @param tableId 数据表id
     * @param appId   应用id
     */
    public static void toTable(Context context, int tableId, int appId) {
        ItemListActivity.startForOpenApp(context, tableId, appId);
    }


    /**
     * 点击了图表聚合卡的图形进入查询页面的时候
     *
     * @param context 上下文
     * @param tableId 数据表id
     * @param filters 查询条件
     */
    public static void toTable(Context context, int tableId, Filter filters) {
        ItemListActivity.startForFilter(context, tableId, filters);
    }



    /**
     * 点击了图表聚合卡的图形进入查询页面的时候  该类型是用户自己数据库中的表分组查询进入。分组查询包括 树形下钻和自由下钻。
     *
     * @param context
     * @param tableId 数据表id
     * @param filters 查询参数
     */
    public static void toBITable(Context context, int tableId, Filter filters) {
        ItemListActivity.startForBITable(context, tableId, filters);
    }


    /**
     * 跳转到带有viewId的列表
     *
     * @param context
     * @param tableId 数据表id
     * @param viewId  视图id
     */
    public static void toTableByViewId(Context context, int tableId, int viewId) {
        ItemListActivity.startByViewId(context, tableId, viewId);
    }

    /**
     * 到筛选  只适用于小组件的快速筛选
     *
     * @param context
     * @param table_id
     * @param widgetFilterWrapper 快速筛选及已有的筛选条件
     */
    public static void toFilter(Context context, int table_id, WidgetFilterAndOrderWrapper widgetFilterWrapper) {
        // The space id comes from the default space setting and must parse as an int, otherwise
        // Integer.parseInt throws NumberFormatException.
        int spaceId = Integer.parseInt(App.getInstance().getSettings().DEDAULT_SPACE.getValue());

        Intent intent = new Intent();
        intent.setAction("ACTION_WIDGET_MODE");
        intent.putExtra("intentSpaceIdKey", spaceId);
        // The table id is sent under the "intentAppIdKey" extra.
        intent.putExtra("intentAppIdKey", table_id);

        // The quick filter config is copied into an ArrayList only when a quick filter exists, and
        // the extra is left out otherwise.
        if(widgetFilterWrapper.getQuickFilter() != null)
        intent.putExtra("INTENT_KEY_QUICK_FILTER", new ArrayList<>(widgetFilterWrapper.getQuickFilter().getConfig()));

        intent.putExtra("intentAppFilterKey", widgetFilterWrapper.getFilterFieldValues());
        intent.putExtra("intentAppFilterPresetKey", widgetFilterWrapper.getFilterPresetFields());
        intent.putExtra("intentAppFilterIsSetKey", widgetFilterWrapper.getFilterIsSetFields());
        // The context is cast to Activity for startActivityForResult, so passing a non-Activity
        // context throws ClassCastException.
        intent.setClass(context, ItemListFilterActivity.class);
        ((Activity) context).startActivityForResult(intent, REQ_CODE_WIDGET_FILTER);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }


}
