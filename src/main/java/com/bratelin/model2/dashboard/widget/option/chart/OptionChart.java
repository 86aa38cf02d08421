/*
 * Declares an empty public class with no fields or methods.
 */
package com.bratelin.model2.dashboard.widget.option.chart;

public class OptionChart {
}
