/*
 * Widget value for a subtotal: an integer total with a unit name and unit position string, and a
 * list of classify entries. Each entry ties a table id, an integer value and a name to a filter of
 * type Filter.And. The holders only store this data, and toString prints an entry's fields.
 */
package com.bratelin.model2.dashboard.widget.value;

import com.bratelin.model2.post.Filter;

import java.io.Serializable;
import java.util.List;

public class SubTotalValue extends BaseWidgetValue {

  /**
   * Primitive int, so it reads 0 when never set.
   */
  private int total;
  private String unit_name;
  private String unit_position;
  /**
   * Null until set; the setter keeps the given list reference rather than copying it.
   */
  private List<ClassifyBean> classify;

  public int getTotal() {
    return total;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  public String getUnit_name() {
    return unit_name;
  }

  public void setUnit_name(String unit_name) {
    this.unit_name = unit_name;
  }

  public String getUnit_position() {
    return unit_position;
  }

  public void setUnit_position(String unit_position) {
    this.unit_position = unit_position;
  }

  public List<ClassifyBean> getClassify() {
    return classify;
  }

  public void setClassify(List<ClassifyBean> classify) {
    this.classify = classify;
  }

  /**
   * One subtotal bucket. table_id and value default to 0, and name and filter default to null.
   */
  public static class ClassifyBean implements Serializable {

    private int table_id;
    private int value;
    private String name;
    private Filter.And filter;

    @Override
    public String toString() {
      return "ClassifyBean{" +
          "table_id=" + table_id +
          ", value=" + value +
          ", name='" + name + '\'' +
          ", filter=" + filter +
          '}';
    }

    public int getTable_id() {
      return table_id;
    }

    public void setTable_id(int table_id) {
      this.table_id = table_id;
    }

    public int getValue() {
      return value;
    }

    public void setValue(int value) {
      this.value = value;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public Filter.And getFilter() {
      return filter;
    }

    public void setFilter(Filter.And filter) {
      this.filter = filter;
    }
  }
}
