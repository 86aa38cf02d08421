/*
 * Displays one dashboard widget full screen, rebuilding it through WidgetCreator from the widget,
 * optional filter and wrapper, search flag and dashboard. The widget, filter, wrapper and search
 * flag are read from intent extras; the dashboard comes from the BigDataIntent store. The screen
 * opens with a shared-element or scale-up transition from the tapped view. On rotation the
 * container is cleared and a new WidgetCreator is made. On back, the current creator reports
 * filter changes before the screen closes.
 */
package com.bratelin.dashboard.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.BigDataIntent;
import com.bratelin.dashboard.widgets.base.WidgetFilterAndOrderWrapper;
import com.bratelin.dashboard.widgets.helper.WidgetCreator;
import com.bratelin.model2.dashboard.Dashboard;
import com.bratelin.model2.dashboard.WidgetValuePost;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.tools.LogUtil;

public class WidgetFullScreenActivity extends BaseActivity {

    public static final String EXTRA_KEY_WIDGET_DATA = "EXTRA_KEY_WIDGET_DATA";
    public static final String EXTRA_KEY_IN_UPDATE_FILTER = "EXTRA_KEY_IN_UPDATE_FILTER";
    public static final String EXTRA_KEY_IN_QUICK_FILTER_POS = "EXTRA_KEY_IN_QUCIK_FILTER_POS";
    public static final String EXTRA_KEY_IN_FILTER_WRAPPER = "EXTRA_KEY_IN_QUCIK_WRAPPER";
    public static final String EXTRA_KEY_IN_FILTER_VALUE = "EXTRA_KEY_IN_FILTER_VALUE";
    public static final String EXTRA_KEY_IN_FILTER_PRESET = "EXTRA_KEY_IN_FILTER_PRESET";
    public static final String EXTRA_KEY_IN_FILTER_ISSET = "EXTRA_KEY_IN_FILTER_ISSET";
    public static final String EXTRA_KEY_DASHBOARD = "EXTRA_KEY_DASHBOARD";
    public static final String EXTRA_KEY_IN_SEARCH = "EXTRA_KEY_IN_SEARCH";

    /**
     * Replaced on every rebuild; onBackPressed notifies through whichever creator was made last,
     * so onCreate must have run initView first.
     */
    private WidgetCreator mWidgetCreator;

    private Widget widget;
    private FrameLayout frameLayout;
    private WidgetFilterAndOrderWrapper mWidgetFilterWrapper;
    //过滤关键字
    private WidgetValuePost.WidgetFilter mWidgetFilter;

    /**
     * Passed to generateWidget; false unless start was called with the six-argument overload set
     * to true.
     */
    private boolean inSearchMode = false;
    private Dashboard mDashboard;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_widget_full_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG,"onCreate: ");
        parseIntentData(getIntent());
        initView();
    }

    private void parseIntentData(Intent intent) {
        // start never places the dashboard, so the caller must put it into the BigDataIntent store
        // under EXTRA_KEY_DASHBOARD before launching.
        mDashboard = (Dashboard) BigDataIntent.getInstance().get(EXTRA_KEY_DASHBOARD);
        if (intent != null) {
            widget = (Widget) getIntent().getSerializableExtra(EXTRA_KEY_WIDGET_DATA);
            // Both the filter and the wrapper stay null when start was given null, because those
            // extras are then left out.
            mWidgetFilter = (WidgetValuePost.WidgetFilter) getIntent().getSerializableExtra(EXTRA_KEY_IN_UPDATE_FILTER);
            mWidgetFilterWrapper = (WidgetFilterAndOrderWrapper) getIntent().getSerializableExtra(EXTRA_KEY_IN_FILTER_WRAPPER);
            inSearchMode = getIntent().getBooleanExtra(EXTRA_KEY_IN_SEARCH, false);
            LogUtil.d(TAG, "parseIntentData: widget = " + widget);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait and landscape both rebuild the widget so it is laid out for the new size; any
        // other orientation value leaves the current view as is.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                 initView();
            }
            break;
            case Configuration.ORIENTATION_LANDSCAPE: {
                 initView();
            }
            break;
        }
    }

    private void initView() {
        frameLayout = (FrameLayout) findViewById(R.id.fl_widget_container);
        // Clearing first stops a rebuild from stacking a second widget view on top of the old one.
        frameLayout.removeAllViews();
        mWidgetCreator = new WidgetCreator(this, widget, frameLayout, mWidgetFilter,mWidgetFilterWrapper, mDashboard);
        mWidgetCreator.generateWidget(inSearchMode);
    }


    public static void start(Context context, Widget widget, View originView, WidgetValuePost.WidgetFilter filter, WidgetFilterAndOrderWrapper wrapper) {
         // Defaults search mode to false.
         start(context, widget, originView, filter, wrapper,false);
    }

    public static void start(Context context, Widget widget, View originView, WidgetValuePost.WidgetFilter filter, WidgetFilterAndOrderWrapper wrapper, boolean inSearchMode) {
        Intent starter = new Intent(context, WidgetFullScreenActivity.class);
        starter.putExtra(WidgetFullScreenActivity.EXTRA_KEY_WIDGET_DATA, widget);
        if (filter != null) {
            starter.putExtra(WidgetFullScreenActivity.EXTRA_KEY_IN_UPDATE_FILTER, filter);
        }
        if (wrapper != null) {
            starter.putExtra(WidgetFullScreenActivity.EXTRA_KEY_IN_FILTER_WRAPPER, wrapper);
        }
        starter.putExtra(WidgetFullScreenActivity.EXTRA_KEY_IN_SEARCH, inSearchMode);
        // From Lollipop on, the context must be an Activity, and originView is shared under the
        // transition name "widget_content".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation((Activity) context, originView, "widget_content");
            ActivityCompat.startActivity(context, starter, activityOptions.toBundle());
        } else {
            // Scales up from the centre of originView; for example, a 400x200 view starts the
            // animation at (200,100) with zero size. originView must therefore be non-null on both
            // paths.
            ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(originView, originView.getWidth() / 2, originView.getHeight() / 2, 0, 0);
            ActivityCompat.startActivity(context, starter, activityOptionsCompat.toBundle());
        }

    }


    @Override
    public void onBackPressed() {
        // Filter changes are reported before the closing calls, while the creator and its views
        // still exist.
        mWidgetCreator.notifyFilterChanged();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the shared-element return transition runs; earlier versions
            // get the scale animation instead.
            finishAfterTransition();
        } else {
            overridePendingTransition(0, R.anim.scale_in);
        }
        super.onBackPressed();
    }

}
