/*
 * Builds a hellocharts column chart with one single-value column for each entry of the values
 * array, labeled from the parallel labels array. The constructor only stores its arguments. init
 * must then be called to build the ColumnChartData, attach it to the chart and start its
 * animation. Axis, label, zoom and selection behaviour come from fields with fixed initial values,
 * which generateDefaultData reads on every call.
 */
package com.bratelin.dashboard.widgets.controller;

import android.app.Activity;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

public class BarChartViewController {
    private static final int DEFAULT_DATA = 0;
    private static final int SUBCOLUMNS_DATA = 1;
    private static final int STACKED_DATA = 2;
    private static final int NEGATIVE_SUBCOLUMNS_DATA = 3;
    private static final int NEGATIVE_STACKED_DATA = 4;

    private Activity mActivity;
    private final ColumnChartView mColumnChartView;
    private ColumnChartData data;
    private boolean hasAxes = false;
    private boolean hasAxesNames = false;
    private boolean hasLabels = false;
    private boolean isZoomEnabled = false;
    private boolean hasLabelForSelected = true;
    private int dataType = DEFAULT_DATA;
    private boolean isValueSelectionEnabled = true;

    private float[] mValues;
    private String[] mLabels;

    public BarChartViewController(Activity activity, ColumnChartView chart, float[] values, String[] labels) {
        mActivity = activity;
        mColumnChartView = chart;
        mValues = values;
        mLabels = labels;
    }

    private void generateDefaultData() {
        List<Column> columns = new ArrayList<Column>();

        List<SubcolumnValue> values;
        // mLabels must be at least as long as mValues, or the loop throws
        // ArrayIndexOutOfBoundsException; three values with two labels fail at index 2.
        for (int i = 0; i < mValues.length; ++i) {
            values = new ArrayList<SubcolumnValue>();
            SubcolumnValue subcolumnValue = new SubcolumnValue();
            subcolumnValue.setValue(mValues[i]);
            subcolumnValue.setLabel(mLabels[i]);
            subcolumnValue.setColor(Color.parseColor("#00E099"));

            values.add(subcolumnValue);

            Column column = new Column(values);
            column.setHasLabels(hasLabels);
            // With the defaults (hasLabels false, hasLabelForSelected true), a column shows its
            // label only while it is selected.
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns.add(column);
        }
        data = new ColumnChartData(columns);
        // Axes are built only when hasAxes is true; otherwise both are set to null so the chart
        // draws none.
        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);
            if (hasAxesNames) {
                axisX.setName("Axis X");
                axisY.setName("Axis Y");
            }
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        // The data is attached before zoom, selection and the animation are set, so the animation
        // plays on the values just set.
        mColumnChartView.setColumnChartData(data);
        mColumnChartView.setZoomEnabled(isZoomEnabled);
        mColumnChartView.setValueSelectionEnabled(isValueSelectionEnabled);
        mColumnChartView.startDataAnimation();
    }

    public void init() {
        generateDefaultData();
    }
}
