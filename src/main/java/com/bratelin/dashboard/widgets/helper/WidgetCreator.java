/*
 * Builds Android views for dashboard widgets from their model objects and places them on screen.
 * The grid-mode constructor feeds generateUI, which instantiates each widget's view class by
 * reflection and keeps the results in a map keyed by widget id. It then sorts the dashboard's
 * mobile layout entries by row and then column, and positions the views in a RelativeLayout as
 * half-width or full-width cards. The full-screen constructor feeds generateWidget, which builds
 * one filtered widget into a FrameLayout; notifyFilterChanged later passes that widget's filter on
 * through WidgetDataChange. updateWidgetsValue, updateWidgetsByFilter and onActivityResult look
 * widgets up in the map, so they depend on generateUI having run.
 */
package com.bratelin.dashboard.widgets.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bratelin.R;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.dashboard.widgets.base.FilterWidgetListener;
import com.bratelin.dashboard.widgets.base.IWidget;
import com.bratelin.dashboard.widgets.base.WidgetFilterAndOrderWrapper;
import com.bratelin.dashboard.widgets.base.WidgetFilterUpateListener;
import com.bratelin.model2.dashboard.Dashboard;
import com.bratelin.model2.dashboard.WidgetValuePost;
import com.bratelin.model2.dashboard.widget.base.Widget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetCreator {
    /**
     * Widgets built by generateUI, keyed by widget id. Only widgets whose view was not null are
     * stored, so layout entries for any other id are skipped when views are placed.
     */
    private Map<Integer, IWidget> mIWidgetMap = new HashMap<Integer, IWidget>();

    private Activity mActivity;
    private Dashboard mDashboard;
    private List<Widget> mWidgets;
    private RelativeLayout mMainLayout;
    private FilterWidgetListener mFilterWidgetListener;

    private Widget mFullWidget;
    private WidgetValuePost.WidgetFilter mWidgetFilter;
    private WidgetFilterAndOrderWrapper mWidgetFilterWrapper;
    private IWidget mFullIWidget;
    private FrameLayout frameLayout;

    /**
     * Grid-mode constructor. The full-screen fields stay null, so generateWidget throws on an
     * instance built this way.
     */
    public WidgetCreator(Activity acitvity, RelativeLayout layout, Dashboard dashboard, List<Widget> content, FilterWidgetListener filterWidgetListener) {
        mActivity = acitvity;
        mMainLayout = layout;
        mDashboard = dashboard;
        mWidgets = content;
        mFilterWidgetListener = filterWidgetListener;
    }

    /**
     * Full-screen-mode constructor. mMainLayout stays null, so generateUI needs the grid-mode
     * constructor.
     */
    public WidgetCreator(Activity activity, Widget fullWidget, FrameLayout slidingLayout, WidgetValuePost.WidgetFilter widgetFilter, WidgetFilterAndOrderWrapper wrapper, Dashboard mDashboard) {
        mActivity = activity;
        mWidgetFilter = widgetFilter;
        mFullWidget = fullWidget;
        mWidgetFilterWrapper = wrapper;
        frameLayout = slidingLayout;
        this.mDashboard = mDashboard;
    }

    /**
     * Replaces the model that the next generateUI call reads; views already built are left as they
     * are.
     */
    public void updateData(Dashboard dashboard, List<Widget> content) {
        mDashboard = dashboard;
        mWidgets = content;
    }

    public void generateUI() {
        try {
            List<Dashboard.Layout> layout = mDashboard.getMobileLayout();
            // Maps each widget id to whether its layout width (size index 0) is 2, and that flag
            // is passed to the widget as full-column. Ids missing from the layout default to false
            // at the lookup below.
            HashMap<Integer, Boolean> widgetFullColumnRefer = new HashMap<Integer, Boolean>();
            for (Dashboard.Layout temp : layout) {
                widgetFullColumnRefer.put(temp.getWidget_id(), temp.getSize().get(0) == 2 ? true : false);
            }
            for (Widget widget : mWidgets) {
                // Widget types with no view class are skipped entirely, so they get no map entry
                // and no place on screen.
                Class<? extends AbstractWidget> clz = widget.getType().getWidgetViewClz();
                if (clz != null) {
                    boolean fullColumn = widgetFullColumnRefer.get(widget.getWidget_id()) == null ? false : widgetFullColumnRefer.get(widget.getWidget_id());
                    IWidget iwidget = clz.newInstance()
                            .setContext(mActivity)
                            .setDashboard(mDashboard)
                            .setFullColumn(fullColumn)
                            .setWidget(widget)
                            .build();
                    if (iwidget.getWidgetView() != null) {
                        mIWidgetMap.put(widget.getWidget_id(), iwidget);
                        // Only filter and chart widgets are cast to WidgetFilterUpateListener and
                        // given the listener, so their view classes must implement that interface
                        // or the cast throws ClassCastException.
                        if (widget.getType().equals(Widget.Type.FITLER)
                                || widget.getType().equals(Widget.Type.CHART)) {
                            ((WidgetFilterUpateListener) iwidget).setFilterWidgetListener(mFilterWidgetListener);
                        }
                    }
                }
            }


            // Orders the layout entries in place by position index 1 (the row), swapping each
            // later entry with a smaller row into slot i. Index j is removed before i so that i
            // still points at the same entry, and the two adds put the entries back in swapped
            // slots at the same list size. Example: rows [2,0,1] become [0,2,1] at i=0, then
            // [0,1,2] at i=1.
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

            // Works on the row-sorted list. Within each run of entries that share the row of slot
            // i, it orders them by position index 0 (the column), and the inner loop stops at the
            // first entry from another row. This way the placement loop meets the left card of a
            // row before the right one.
            for (int i = 0; i < layout.size() - 1; i++) {
                Dashboard.Layout temp = layout.get(i);
                int xCurMin = temp.getPosition().get(0);
                int yCurMax = temp.getPosition().get(1);
                for (int j = i + 1; j < layout.size(); j++) {
                    Dashboard.Layout temp1 = layout.get(j);
                    int xCurTempMin = temp1.getPosition().get(0);
                    int yCurTempMin = temp1.getPosition().get(1);
                    if (yCurTempMin != yCurMax) {
                        break;
                    } else {
                        if (xCurTempMin < xCurMin) {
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

            //widget view in left
            View lastLeftWidgetView = null;
            View lastRightWidgetView = null;
            //widget that spans both columns
            View lastWidgetView = null;
            // Cells stacked in each column since the last full-width card. A full-width card goes
            // below whichever column is taller, and takes the left one on a tie.
            int leftColumnCells = 0;
            int rightColumnCells = 0;
            // widget view margin space
            int spaceMarign = (int) mActivity.getResources().getDimension(R.dimen.widget_bottom_space_margin);
            int cardViewSpaceMargin = (int)mActivity.getResources().getDimension(R.dimen.card_view_space_margin);
            int widgetCellHegiht = (int)mActivity.getResources().getDimension(R.dimen.widget_cell_height);
            int widgetCellSpaceHegiht = (int)mActivity.getResources().getDimension(R.dimen.widget_cell_space_height);
            int widgetHorizontalSpace = (int)mActivity.getResources().getDimension(R.dimen.widget_horizontal_space);
            //widget view width

            Display display = mActivity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int fullWidth = width - cardViewSpaceMargin * 2;
            // Two half-width cards plus the gap between them fill the screen width minus both
            // outer margins. Example: width 1080, margin 16 and gap 12 give fullWidth 1048 and
            // singleWidth (1080 - 32 - 12) / 2 = 518, with integer division dropping any odd
            // pixel.
            int singleWidth = (size.x - cardViewSpaceMargin * 2 - widgetHorizontalSpace) / 2;

            for (int i = 0; i < layout.size(); i++) {
                Dashboard.Layout temp = layout.get(i);
                int widgetId = temp.getWidget_id();
                // Entries whose widget was not built above are skipped without moving the column
                // anchors.
                if (mIWidgetMap.get(widgetId) != null) {
                    // The height covers size index 1 cells plus the gaps between them. For 3 cells
                    // of 100 px with 10 px gaps it is 300 + 20 = 320.
                    int height = widgetCellHegiht * temp.getSize().get(1) + (temp.getSize().get(1) - 1) * widgetCellSpaceHegiht;
                    // Width 1 means a half-width card; any other width is laid out full width in
                    // the else branch.
                    if (temp.getSize().get(0) == 1) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(singleWidth, height);
                        // After a full-width card, both columns restart below it, so it becomes
                        // the anchor of each column.
                        if (lastWidgetView != null) {
                            lastLeftWidgetView = lastWidgetView;
                            lastRightWidgetView = lastWidgetView;
                            lastWidgetView = null;
                        }
                        // Column 0 is the left edge. Any other column is pinned to the parent's
                        // right edge, with the gap as its left margin.
                        if (temp.getPosition().get(0) == 0) {
                            layoutParams.setMargins(0, 0, 0, spaceMarign);
                            if (lastLeftWidgetView != null) {
                                layoutParams.addRule(RelativeLayout.BELOW, lastLeftWidgetView.getId());
                            }
                        } else {
                            layoutParams.setMargins(widgetHorizontalSpace, 0, 0, spaceMarign);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            if (lastRightWidgetView != null) {
                                layoutParams.addRule(RelativeLayout.BELOW, lastRightWidgetView.getId());
                            }
                        }

                        mMainLayout.addView(mIWidgetMap.get(widgetId).getWidgetView(), layoutParams);
                        // The view id is set to the widget id so that later cards can name this
                        // view in BELOW rules. RelativeLayout resolves those rules at layout time,
                        // so setting the id after addView still works.
                        mIWidgetMap.get(widgetId).getWidgetView().setId(widgetId);

                        // Records this card as the new bottom of its column and adds its cell
                        // height to that column's count.
                        if (temp.getPosition().get(0) == 0) {
                            lastLeftWidgetView = mIWidgetMap.get(widgetId).getWidgetView();
                            leftColumnCells += temp.getSize().get(1);
                        } else {
                            lastRightWidgetView = mIWidgetMap.get(widgetId).getWidgetView();
                            rightColumnCells += temp.getSize().get(1);
                        }
                    } else {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(fullWidth, height);
                        layoutParams.setMargins(0, 0, 0, spaceMarign);
                        // A full-width card goes under the previous full-width card. Failing that,
                        // it goes under the taller of the two columns, and failing that, under the
                        // only column in use. With no anchor at all it sits at the top.
                        if (lastWidgetView != null) {
                            layoutParams.addRule(RelativeLayout.BELOW, lastWidgetView.getId());
                        } else if (lastLeftWidgetView != null && lastRightWidgetView != null) {
                            if (leftColumnCells >= rightColumnCells) {
                                layoutParams.addRule(RelativeLayout.BELOW, lastLeftWidgetView.getId());
                            } else {
                                layoutParams.addRule(RelativeLayout.BELOW, lastRightWidgetView.getId());
                            }
                        } else if (lastLeftWidgetView != null) {
                            layoutParams.addRule(RelativeLayout.BELOW, lastLeftWidgetView.getId());
                        } else if (lastRightWidgetView != null) {
                            layoutParams.addRule(RelativeLayout.BELOW, lastRightWidgetView.getId());
                        }

                        mMainLayout.addView(mIWidgetMap.get(widgetId).getWidgetView(), layoutParams);
                        mIWidgetMap.get(widgetId).getWidgetView().setId(widgetId);

                        // A full-width card ends both columns, so their anchors and cell counts
                        // are reset and the next half-width cards start below this one.
                        lastWidgetView = mIWidgetMap.get(widgetId).getWidgetView();
                        if(lastLeftWidgetView != null) {
                            lastLeftWidgetView = null;
                            leftColumnCells = 0;
                        }
                        if(lastRightWidgetView != null) {
                            lastRightWidgetView = null;
                            rightColumnCells = 0;
                        }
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
     * Pushes new values to widgets built by generateUI, looking each one up by id.
     */
    public void updateWidgetsValue(List<Widget> widgets) {
        for (Widget widget : widgets) {
            mIWidgetMap.get(widget.getWidget_id()).updateValue(widget);
        }
    }

    public void udpateWidget(List<Widget> widgets) {
    }

    private boolean isAppWidgetType(IWidget iwidget) {
        // Matches on the type's key string rather than on an enum constant.
        return iwidget.getWidget().getType().key.equals("app");
    }

    /**
     * Replaces the widget model's own size list in place with 6 by 6, then asks the view to apply
     * it.
     */
    private void resetAppSize(IWidget iwidget) {
        List<Integer> layout = iwidget.getWidget().getLayout().getSize();
        layout.clear();
        layout.add(6);
        layout.add(6);
        iwidget.resizeLayout();
    }

    /**
     * Builds the full screen widget and adds it to the frame layout.
     *
     * @param inSearchMode whether the widget is created in search mode
     */
    public void generateWidget(boolean inSearchMode) {
        // Needs the full-screen constructor; in grid mode mFullWidget is null and this throws.
        if (mFullWidget == null) {
            throw new IllegalArgumentException("WidgetFilter data must not be null .");
        }
        Class<? extends AbstractWidget> clz = mFullWidget.getType().getWidgetViewClz();
        if (clz != null) {
            try {
                // The filter is applied through updateValueByFilter before setFilter and build.
                // The result is kept in mFullIWidget for notifyFilterChanged.
                mFullIWidget = clz.newInstance()
                        .setContext(mActivity)
                        .setFullScreen(true)
                        .setWidget(mFullWidget)
                        .setDashboard(mDashboard)
                        .updateValueByFilter(mWidgetFilter)
                        .setFilter(mWidgetFilterWrapper)
                        .setSearchMode(inSearchMode)
                        .build();
                frameLayout.addView(mFullIWidget.getWidgetView());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Call only after generateWidget has set mFullIWidget. A changed filter is sent to the
     * observers of WidgetDataChange; otherwise all observers are removed, so they receive no later
     * updates.
     */
    public void notifyFilterChanged() {
        if (mFullIWidget.filterHasChanged()) {
            WidgetDataChange.getInstance().notifyUpdate(mFullIWidget.getFilter());
        } else {
            WidgetDataChange.getInstance().deleteObservers();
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

    /**
     * update widget by filter widget
     *
     * @param widgetFilter from filter widget
     */
    public void updateWidgetsByFilter(WidgetValuePost.WidgetFilter widgetFilter) {
        // The filter's widget id selects which built widget receives the new values.
        mIWidgetMap.get(widgetFilter.getWidget_id()).updateValueByFilter(widgetFilter);
    }
}
