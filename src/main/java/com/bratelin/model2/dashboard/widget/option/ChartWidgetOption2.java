/*
 * A generic variant of the chart option whose chart, analyze and style payloads have caller-chosen
 * types C, A and S instead of Object. It carries no drill type, drill payload or quick filter.
 * Type arguments are erased at runtime, so whatever fills these fields decides their actual
 * classes.
 */
package com.bratelin.model2.dashboard.widget.option;

import com.bratelin.model2.post.Filter;

public class ChartWidgetOption2<C, A, S> extends WidgetOption {

	private String chart_type;
	private C chart;
	private A analyze;
	private S style;
	private int is_drill;
	private int is_relate_widgets;
	private int table_id;
	private Filter.And filter;

	public int getTable_id() {
		return table_id;
	}

	public int getIs_relate_widgets() {
		return is_relate_widgets;
	}

	public int getIs_drill() {
		return is_drill;
	}

	public String getChart_type() {
		return chart_type;
	}

	public Filter.And getFilter() {
		return filter;
	}


	public void setTable_id(int table_id) {
		this.table_id = table_id;
	}


	public void setIs_relate_widgets(int is_relate_widgets) {
		this.is_relate_widgets = is_relate_widgets;
	}

	public void setIs_drill(int is_drill) {
		this.is_drill = is_drill;
	}

	public void setChart_type(String chart_type) {
		this.chart_type = chart_type;
	}

	public void setFilter(Filter.And filter) {
		this.filter = filter;
	}


	public C getChart() {
		return chart;
	}

	public void setChart(C chart) {
		this.chart = chart;
	}

	public A getAnalyze() {
		return analyze;
	}

	public void setAnalyze(A analyze) {
		this.analyze = analyze;
	}

	public S getStyle() {
		return style;
	}

	public void setStyle(S style) {
		this.style = style;
	}
}
