package com.bratelin.model2.dashboard.widget.value;

import com.bratelin.model2.post.Filter;

import java.io.Serializable;
import java.util.List;

/**
 * The values of a chart widget: legend and series for drawn charts, data for tables, and the
 * drill filter behind each point.
 */
public class ChartValue extends BaseWidgetValue {
    private List<Object> legend;
    private List<SeriesBean> series;
    private List<Object> data;

    public List<Object> getLegend() {
        return legend;
    }

    public List<SeriesBean> getSeries() {
        return series;
    }

    public List<Object> getData() {
        return data;
    }

    /**
     * One series: its name, chart type and points. JsonParser reads the points by chart type:
     * DataBeans for pie, map and funnel, plain strings for bars.
     */
    public static class SeriesBean implements Serializable {
        private String name;
        private String type;
        private List<?> data;

        public void setName(String name) {
            this.name = name;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<?> getData() {
            return data;
        }

        public void setData(List<?> data) {
            this.data = data;
        }

        /**
         * A point and the filter that selects its items.
         */
        public static class DataBean implements Serializable {
            private Filter.And filter;

            public Filter.And getFilter() {
                return filter;
            }
        }
    }

    /**
     * An axis: its points.
     */
    public static class Axis implements Serializable {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean extends SeriesBean.DataBean {
        }
    }

    /**
     * The total of a single-figure chart and its change against before (ratio) with the colours
     * to show it in.
     */
    public static class Total implements Serializable {
        private String total;
        private String ratio;
        private String font;
        private String background;

        public String getTotal() {
            return total;
        }

        public String getRatio() {
            return ratio;
        }

        public String getFont() {
            return font;
        }

        public String getBackground() {
            return background;
        }
    }
}
