/*
 * Holds a filter widget's field type and two untyped payloads, its filter options and related
 * widgets; relation_widgets has only a getter, so it can be filled from outside only by
 * reflection.
 */
package com.bratelin.model2.dashboard.widget.option;

public class FilterWidgetOption extends WidgetOption {
	private String field_type;
	private Object filter_options;
	private Object relation_widgets;

	public String getField_type() {
		return field_type;
	}

	public void setField_type(String field_type) {
		this.field_type = field_type;
	}

	public Object getFilter_options() {
		return filter_options;
	}

	public void setFilter_options(Object filter_options) {
		this.filter_options = filter_options;
	}

	public Object getRelation_widgets() {
		return relation_widgets;
	}

}
