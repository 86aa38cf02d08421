package com.bratelin.model2.dashboard;

import com.bratelin.model2.dashboard.widget.base.Widget;

import java.io.Serializable;
import java.util.List;

/**
 * A dashboard: its widgets and where each one sits, on the web (layout) and on phones
 * (mobile_layout).
 */
public class Dashboard implements Serializable {
    private long dashboardId;
    private String name;
    private List<String> rights;
    private List<Widget> widgets;
    private List<Layout> layout;
    private List<Layout> mobileLayout;

    public long getDashboard_id() {
        return dashboardId;
    }

    public String getName() {
        return name;
    }

    public List<String> getRights() {
        return rights;
    }

    public List<Widget> getWidgets() {
        return widgets;
    }

    public List<Layout> getLayout() {
        return layout;
    }

    public List<Layout> getMobileLayout() {
        return mobileLayout;
    }

    /**
     * A widget's place: position [x, y] and size [width, height] in grid cells.
     */
    public static class Layout implements Serializable {
        private int widgetId;
        private List<Integer> position;
        private List<Integer> size;

        public int getWidget_id() {
            return widgetId;
        }

        public List<Integer> getPosition() {
            return position;
        }

        public List<Integer> getSize() {
            return size;
        }
    }
}
