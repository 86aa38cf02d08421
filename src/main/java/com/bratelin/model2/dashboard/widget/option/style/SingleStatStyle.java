/*
 * Serializable style settings for a single-statistic display: one trend chart setting with a color
 * and line type, and a list of style rules. Each rule pairs a field key, an expression string and
 * an integer value with a color pair for background and font, plus an untyped sub field key. Every
 * type here only stores data through getters and setters and checks nothing it is given. The
 * toString methods render the nested values.
 */
package com.bratelin.model2.dashboard.widget.option.style;

import java.io.Serializable;
import java.util.List;

public class SingleStatStyle implements Serializable {

  private TrendChartBean trend_chart;
  private List<StyleBean> style;

  public TrendChartBean getTrend_chart() {
    return trend_chart;
  }

  public void setTrend_chart(TrendChartBean trend_chart) {
    this.trend_chart = trend_chart;
  }

  public List<StyleBean> getStyle() {
    return style;
  }

  public void setStyle(List<StyleBean> style) {
    this.style = style;
  }

  @Override
  public String toString() {
    return "SingleStatStyle{" +
        "trend_chart=" + trend_chart +
        ", style=" + style +
        '}';
  }

  /**
   * Trend chart settings. It has no toString, so the outer toString prints it in the default
   * Object form of class name and hash code.
   */
  public static class TrendChartBean implements Serializable {

    private String color;
    private String line_type;

    public String getLine_type() {
      return line_type;
    }

    public void setLine_type(String line_type) {
      this.line_type = line_type;
    }

    public String getColor() {
      return color;
    }

    public void setColor(String color) {
      this.color = color;
    }
  }

  /**
   * One style rule. Its value is a primitive int, so it reads 0 until set and can never be null.
   */
  public static class StyleBean implements Serializable {

    private String field_key;
    private String expression;
    private int value;
    /**
     * Typed as Object, so whatever value the caller supplies is kept as is and printed through its
     * own toString.
     */
    private Object sub_field_key;
    private ColorBean color;

    public String getField_key() {
      return field_key;
    }

    public void setField_key(String field_key) {
      this.field_key = field_key;
    }

    public String getExpression() {
      return expression;
    }

    public void setExpression(String expression) {
      this.expression = expression;
    }

    public int getValue() {
      return value;
    }

    public void setValue(int value) {
      this.value = value;
    }

    public Object getSub_field_key() {
      return sub_field_key;
    }

    public void setSub_field_key(Object sub_field_key) {
      this.sub_field_key = sub_field_key;
    }

    public ColorBean getColor() {
      return color;
    }

    @Override
    public String toString() {
      return "StyleBean{" +
          "field_key='" + field_key + '\'' +
          ", expression='" + expression + '\'' +
          ", value=" + value +
          ", sub_field_key=" + sub_field_key +
          ", color=" + color +
          '}';
    }

    public void setColor(ColorBean color) {
      this.color = color;
    }

    /**
     * Color pair applied by a rule; both strings stay null until set.
     */
    public static class ColorBean implements Serializable {

      private String background;
      private String font;

      public String getBackground() {
        return background;
      }

      public void setBackground(String background) {
        this.background = background;
      }

      public String getFont() {
        return font;
      }

      public void setFont(String font) {
        this.font = font;
      }

      @Override
      public String toString() {
        return "ColorBean{" +
            "background='" + background + '\'' +
            ", font='" + font + '\'' +
            '}';
      }
    }
  }
}
