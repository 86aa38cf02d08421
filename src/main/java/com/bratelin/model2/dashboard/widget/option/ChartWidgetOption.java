/*
 * Holds the settings of a chart widget: a chart type key that the nested Type enum resolves,
 * untyped chart, analyze, style and drill payloads, integer drill and relation flags, a table id
 * and filters. The constants give the values compared against is_drill and drill_type.
 */
package com.bratelin.model2.dashboard.widget.option;

import com.bratelin.model2.dashboard.widget.QuickFilter;
import com.bratelin.model2.post.Filter;

public class ChartWidgetOption extends WidgetOption implements Cloneable {

	/**
	 * Compared against is_drill, which is an int rather than a boolean.
	 */
	public static final int DRILL_STATUS_DISABLED = 0;
	public static final int DRILL_STATUS_ENABLED = 1;
	public static final String DRILL_TYPE_PATH = "path";
	public static final String DRILL_TYPE_FREE = "free";

	private String drill_type; // 目前有两种, path / free.
	private String chart_type;
	private Object chart;
	private Object analyze;
	private Object style;
	private int is_drill;
	private int is_relate_widgets;
	private int table_id;
	private Filter.And filter;
	private QuickFilter quickFilter;
	private Object drill;


	public QuickFilter getQuickFilter() {
		return quickFilter;
	}

	public void setQuickFilter(QuickFilter quickFilter) {
		this.quickFilter = quickFilter;
	}

	/**
	 * Delegates to the inherited clone; if that throws CloneNotSupportedException the trace is
	 * printed and null is returned, so callers should check for null.
	 */
	@Override
	public Object clone() {
		ChartWidgetOption option = null;
		try {
			option = (ChartWidgetOption) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return option;
	}

	public int getIs_drill() {
		return is_drill;
	}

	public void setIs_drill(int is_drill) {
		this.is_drill = is_drill;
	}

	public void setChart(Object chart) {
		this.chart = chart;
	}

	public String getDrill_type() {
		return drill_type;
	}

	public int getTable_id() {
		return table_id;
	}

	public int getIs_relate_widgets() {
		return is_relate_widgets;
	}

	public String getChart_type() {
		return chart_type;
	}

	public Filter.And getFilter() {
		return filter;
	}

	public Object getChart() {
		return chart;
	}

	public Object getAnalyze() {
		return analyze;
	}

	public Object getStyle() {
		return style;
	}


	/**
	 * 关于数据分析组件, 图表类型
	 */
	public enum Type {
		// 多值
		PIE("pie", "饼图"),
		MAP("map", "地图"),
		AREA("area", "面积图"),
		LINE("line", "折线图"),
		BAR("bar", "条图"),
		BAR_Y("bar_y", "条图"),
		TABLE("table", "表格图"),
		FUNNEL("funnel", "漏斗图"),
		SCATTER("scatter", "散点图"),
		BIAXIAL("biaxial", "双轴图"),

		// 单值
		SINGLE_STAT("single", "单值图"),
		UNKNOWN_TYPE("unknown_type", "未知类型");

		public final String key;
		public final String name;

		Type(String key, String name) {
			this.key = key;
			this.name = name;
		}

		/**
		 * Falls back to UNKNOWN_TYPE rather than null, e.g. keyOf("donut") or keyOf(null) gives
		 * UNKNOWN_TYPE; matching uses the key field, so keyOf("single") gives SINGLE_STAT.
		 */
		public static Type keyOf(String key) {
			for (Type type : Type.values()) {
				if (type.key.equals(key)) {
					return type;
				}
			}
			return UNKNOWN_TYPE;
		}
	}
}
