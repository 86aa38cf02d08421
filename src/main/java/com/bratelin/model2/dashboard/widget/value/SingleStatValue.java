package com.bratelin.model2.dashboard.widget.value;

import java.io.Serializable;
import java.util.List;

/**
 * The values of a single figure widget: the figure, its change rate and its trend series.
 */
public class SingleStatValue extends BaseWidgetValue {
    private String value;
    private String rate;
    private List<Series> series;

    public String getValue() {
        return value;
    }

    public String getRate() {
        return rate;
    }

    public List<Series> getSeries() {
        return series;
    }

    /**
     * One point of the trend: its label and value.
     */
    public static class Series implements Serializable {
        private String name;
        private float value;

        public String getName() {
            return name;
        }

        public float getValue() {
            return value;
        }
    }
}
