/*
 * Widget value holding a field type string and two untyped members, related widgets and filter
 * options, read and written through plain accessors.
 */
package com.bratelin.model2.dashboard.widget.value;

public class FilterValue extends BaseWidgetValue {
  private String fieldType;

  /**
   * Typed as Object, so callers must cast to whatever shape they stored.
   */
  private Object relationWidgets;
  private Object filterOptions;


  public String getFieldType() {
    return fieldType;
  }

  public void setFieldType(String fieldType) {
    this.fieldType = fieldType;
  }

  public Object getRelationWidgets() {
    return relationWidgets;
  }

  public void setRelationWidgets(Object relationWidgets) {
    this.relationWidgets = relationWidgets;
  }

  public Object getFilterOptions() {
    return filterOptions;
  }

  public void setFilterOptions(Object filterOptions) {
    this.filterOptions = filterOptions;
  }
}
