/*
 * Builds dashboard widget views and either stacks them vertically in a LinearLayout or builds one
 * widget full screen into a FrameLayout. generateUI instantiates each widget's view class by
 * reflection into a map keyed by widget id. It then sorts the dashboard's layout entries by row
 * and then column, and adds one view or paired row at a time. Neighbouring width-3 entries of
 * short types are placed side by side through WidgetLayoutHelper's two-column layout.
 * onActivityResult looks widgets up in the same map, so it needs generateUI first.
 */
package com.bratelin.dashboard.widgets.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bratelin.R;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.dashboard.widgets.base.IWidget;
import com.bratelin.model2.dashboard.Dashboard;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.tools.HBDebug;
import com.jalsalio.sdk.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetCreator2 {
    private List<IWidget> mIWidgets = new ArrayList<IWidget>();
    /**
     * Built widgets keyed by widget id. Widgets whose view is null, or whose type has no view
     * class, have no entry.
     */
    private Map<Integer, IWidget> mIWidgetMap = new HashMap<Integer, IWidget>();

    private Activity mActivity;
    private Dashboard mDashboard;
    private List<Widget> mWidgets;
    private LinearLayout mMainLayout;

    /**
     * Logs widget and layout counts, so dashboard and content must be non-null here.
     */
    public WidgetCreator2(Activity acitvity, LinearLayout layout, Dashboard dashboard, List<Widget> content) {
        mActivity = acitvity;
        mMainLayout = layout;
        mDashboard = dashboard;
        mWidgets = content;
        HBDebug.v("dana", "WidgetCreator:" + mDashboard.getWidgets().size() + " " + mDashboard.getLayout().size() + " " + mWidgets.size());
    }

    private Widget widget;
    private FrameLayout frameLayout;
    /**
     * Full-screen constructor. The grid fields stay null, so only generateWidget applies.
     */
    public WidgetCreator2(Activity activity, Widget fullWidget, FrameLayout slidingLayout) {
        mActivity = activity;
        widget = fullWidget;
        frameLayout = slidingLayout;
    }

    public void updateData(Dashboard dashboard, List<Widget> content) {
        mDashboard = dashboard;
        mWidgets = content;
    }

    public void generateUI() {
        try {
            // Each widget gets only the context and its model before build; no dashboard or column
            // flag is passed.
            for (int i = 0; i < mWidgets.size(); i++) {
                Widget widget = mWidgets.get(i);
                Class<? extends AbstractWidget> clz = widget.getType().getWidgetViewClz();
                if (clz != null) {
                    IWidget iwidget = clz.newInstance()
                            .setContext(mActivity)
                            .setWidget(widget)
                            .build();
                    if (iwidget.getWidgetView() != null) {
                        mIWidgetMap.put(widget.getWidget_id(), iwidget);
                    }
                }
            }

            // widget view margin space
            int spaceMarign = (int) mActivity.getResources().getDimension(R.dimen.widget_bottom_space_margin);
            // One LayoutParams instance (full width, wrapped height, bottom margin) is passed to
            // every addView below.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, spaceMarign);

            // The dashboard's own layout list is sorted in place, so the new order stays in the
            // model.
            List<Dashboard.Layout> layout = mDashboard.getLayout();
            HBDebug.v("dana", "WidgetCreator:" + JsonParser.toJson(mDashboard) + " " + JsonParser.toJson(mWidgets));
            HBDebug.v("dana", "WidgetCreator:" + JsonParser.toJson(layout));
                        // Orders entries by position index 1 (the row), swapping any later smaller
                        // row into slot i. Index j is removed before i so that i stays unchanged,
                        // and the two adds restore the list size.
                        for (int i = 0; i < layout.size() - 1; i++) {
                            Dashboard.Layout temp = layout.get(i);
                            int xCurMin = temp.getPosition().get(1);
                            for (int j = i + 1; j < layout.size(); j++) {
                                Dashboard.Layout temp1 = layout.get(j);
                                int xCurTempMin = temp1.getPosition().get(1);
                                if (xCurTempMin < xCurMin) {
                                    layout.remove(j);
                                    layout.remove(i);
                                    layout.add(i, temp1);
                                    layout.add(j, temp);
                                    temp = temp1;
                                    xCurMin = temp.getPosition().get(1);
                                }
                            }
                        }

            // Within each run of equal rows, orders entries by position index 0. The scan stops at
            // the first entry from another row.
            for (int i = 0; i < layout.size() - 1; i++) {
                Dashboard.Layout temp = layout.get(i);
                int xCurMin = temp.getPosition().get(0);
                int yCurMax = temp.getPosition().get(1);
                for (int j = i + 1; j < layout.size(); j++) {
                    Dashboard.Layout temp1 = layout.get(j);
                    int xCurTempMin = temp1.getPosition().get(0);
                    int yCurTempMin = temp1.getPosition().get(1);
                    if(yCurTempMin != yCurMax) {
                        break;
                    }else {
                        if(xCurTempMin < xCurMin) {
                            layout.remove(j);
                            layout.remove(i);
                            layout.add(i, temp1);
                            layout.add(j, temp);
                            temp = temp1;
                            xCurMin = temp.getPosition().get(0);
                            yCurMax = temp.getPosition().get(1);
                        }
                    }
                }
            }

            WidgetLayoutHelper layoutHelper = new WidgetLayoutHelper(mActivity);
            for (int i = 0; i < layout.size(); i++) {
                Dashboard.Layout temp = layout.get(i);
                int widgetId = temp.getWidget_id();

                if (mIWidgetMap.get(widgetId) != null) {
                    // A width-3 short widget may share its row with the next entry. Example: with
                    // A (width 3, single_stat), B (width 3, app) and C (width 6), A and B go in
                    // one two-column row and C follows alone.
                    if (temp.getSize().get(0) == 3 && isShortWidgetType(mIWidgetMap.get(widgetId))) {
                        if ((i + 1) == layout.size()) {
                            mMainLayout.addView(mIWidgetMap.get(widgetId).getWidgetView(), layoutParams);
                        } else {
                            int nextWidgetId = 0;
                            boolean hasNext = false;
                            if ((i + 1) < layout.size()) {
                                // The next entry is consumed here whether or not it pairs, so the
                                // loop's own increment moves past it.
                                i = i + 1;
                                Dashboard.Layout nextTemp = layout.get(i);
                                nextWidgetId = nextTemp.getWidget_id();
                                if (nextTemp.getSize().get(0) == 3 && mIWidgetMap.get(nextWidgetId) != null && isShortWidgetType(mIWidgetMap.get(nextWidgetId))) {
                                    hasNext = true;
                                }
                            }
                            if (hasNext) {
                                View root = layoutHelper.getTwoColumnLayout();
                                layoutHelper.addViewInOneColumn(root, mIWidgetMap.get(widgetId).getWidgetView());
                                layoutHelper.addViewInTwoColumn(root, mIWidgetMap.get(nextWidgetId).getWidgetView());
                                mMainLayout.addView(root, layoutParams);
                            } else {
                                mMainLayout.addView(mIWidgetMap.get(widgetId).getWidgetView(), layoutParams);
                                // When the next entry cannot pair, it is added on its own after
                                // the current one. It is not itself checked for pairing with the
                                // entry after it.
                                if (mIWidgetMap.get(nextWidgetId) != null) {
                                    mMainLayout.addView(mIWidgetMap.get(nextWidgetId).getWidgetView(), layoutParams);
                                }
                            }
                        }
                    } else {
                        mMainLayout.addView(mIWidgetMap.get(widgetId).getWidgetView(), layoutParams);
                    }
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Short types are matched by key: single_stat, single_shortcut and app.
     */
    private boolean isShortWidgetType(IWidget iwidget) {
        return iwidget.getWidget().getType().key.equals("single_stat") ||
                iwidget.getWidget().getType().key.equals("single_shortcut") ||
                iwidget.getWidget().getType().key.equals("app");
    }

    /**
     * Builds the full screen widget and adds it to the frame layout.
     *
     * @param inSearchMode whether the widget is created in search mode
     */
    public void generateWidget(boolean inSearchMode) {
        // Needs the full-screen constructor; otherwise widget is null and this throws.
        if (widget == null) {
            throw new IllegalArgumentException("WidgetFilter data must not be null .");
        }
        Class<? extends AbstractWidget> clz = widget.getType().getWidgetViewClz();
        if (clz != null) {
            try {
                // No dashboard or filter is set here, and the built widget is not kept after its
                // view is added.
                IWidget iw = clz.newInstance()
                        .setContext(mActivity)
                        .setFullScreen(true)
                        .setWidget(widget)
                        .setSearchMode(inSearchMode)
                        .build();
                frameLayout.addView(iw.getWidgetView());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Forwards the activity result to the widget that was last clicked.
     *
     * @param requestCode request  code
     * @param resultCode  activity result code
     * @param data        data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((AbstractWidget) mIWidgetMap.get(WidgetClickEventHandler.targetWidgetId)).onWidgetDataChanged(requestCode, resultCode, data);
    }
}
