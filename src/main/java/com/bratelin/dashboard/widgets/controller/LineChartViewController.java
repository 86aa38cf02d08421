/*
 * Turns parallel value and label arrays into a single hellocharts line, one point per value: the
 * constructor only stores the view and arrays, and init builds the points, styles the line, hides
 * both axes and sets the data on the view before animating it.
 */
package com.bratelin.dashboard.widgets.controller;

import android.app.Activity;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Builds a single-series line chart from parallel value and label arrays, one point per value, like
 * BarChartViewController does for columns.
 */
public class LineChartViewController {

    private final Activity mActivity;
    private final LineChartView mLineChartView;
    private final float[] mValues;
    private final String[] mLabels;

    public LineChartViewController(Activity activity, LineChartView chart, float[] values, String[] labels) {
        mActivity = activity;
        mLineChartView = chart;
        mValues = values;
        mLabels = labels;
    }

    public void init() {
        List<PointValue> points = new ArrayList<PointValue>();
        for (int i = 0; i < mValues.length; ++i) {
            // The x of each point is its index, so values {3, 5} give points (0, 3) and (1, 5);
            // labels are read at the same index, so a labels array shorter than values throws.
            points.add(new PointValue(i, mValues[i]).setLabel(mLabels[i]));
        }
        Line line = new Line(points);
        line.setColor(Color.parseColor("#00E099"));
        // A label shows only for the tapped point, which relies on value selection being enabled
        // below.
        line.setHasLabelsOnlyForSelected(true);
        line.setHasPoints(true);
        List<Line> lines = new ArrayList<Line>();
        lines.add(line);
        LineChartData data = new LineChartData(lines);
        // Passing null leaves the chart with no axes drawn.
        data.setAxisXBottom(null);
        data.setAxisYLeft(null);
        mLineChartView.setLineChartData(data);
        mLineChartView.setZoomEnabled(false);
        mLineChartView.setValueSelectionEnabled(true);
        mLineChartView.startDataAnimation();
    }
}
