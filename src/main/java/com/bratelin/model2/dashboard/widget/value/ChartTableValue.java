package com.bratelin.model2.dashboard.widget.value;

/**
 * The values of a chart shown as a table: its rows (data).
 */
public class ChartTableValue extends ChartValue {
}
