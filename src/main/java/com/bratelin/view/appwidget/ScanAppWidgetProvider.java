/*
 * Home-screen widget provider. On each update it gives every widget instance a view whose scan
 * button opens WelcomeActivity with the action ACTION_FROM_SCAN_APP_WIDGET.
 */
package com.bratelin.view.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bratelin.R;
import com.bratelin.tools.LogUtil;
import com.bratelin.ui.activity.WelcomeActivity;

public class ScanAppWidgetProvider extends AppWidgetProvider {

    public static final String ACTION_FROM_SCAN_APP_WIDGET = "com.bratelin.action.appwidget.showFileList";
    private static final String TAG = "ScanAppWidgetProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogUtil.d(TAG, "onUpdate: ");

        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            Intent targetIntent = new Intent(context, WelcomeActivity.class);
            targetIntent.setAction(ACTION_FROM_SCAN_APP_WIDGET);
            // Request code 0 and flags 0 with an equal intent on every pass give every widget
            // instance the same PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, targetIntent, 0);

            // The RemoteViews is rebuilt for each id and handed to AppWidgetManager, which applies
            // it in the process that hosts the widget.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_scan_provider_layout);
            views.setOnClickPendingIntent(R.id.imgBtn_scan, pendingIntent);

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

}
