/*
 * Holds a line chart's settings as a tree of mutable beans with no logic beyond getters and
 * setters. Chart, Analyze and Style are passed as the three type arguments of ChartWidgetOption2,
 * so whatever that class stores for them is typed by this tree. Each setter keeps the exact object
 * or list it is given and each getter returns that same instance, so a caller that edits a
 * returned list changes the stored option in place. Nothing validates input: unset object fields
 * stay null, int fields 0 and the one boolean false, and no call order is required.
 */
package com.bratelin.model2.dashboard.widget.option.chart;

import com.bratelin.model2.dashboard.widget.option.ChartWidgetOption2;

import java.util.List;

/**
 * The type arguments are positional, so swapping Chart, Analyze or Style here would change which
 * nested class fills each parameter of ChartWidgetOption2.
 */
public class LineChartOption extends ChartWidgetOption2<LineChartOption.Chart,LineChartOption.Analyze,LineChartOption.Style> {

    /**
     * Holds only a list of MarklineBean entries, and that list is null until setMarkline is
     * called, so code iterating getMarkline() needs a null check first.
     */
    public static  class Analyze {


        private List<MarklineBean> markline;
        public List<MarklineBean> getMarkline() {
            return markline;
        }

        public void setMarkline(List<MarklineBean> markline) {
            this.markline = markline;
        }

        /**
         * Every attribute, including value and show, is kept as a raw String; nothing here parses
         * value as a number or show as a boolean, so conversion and its failure handling fall to
         * whoever reads the bean.
         */
        public static class MarklineBean {

            private String title;
            private String type;
            private String value;
            /**
             * Under JavaBeans naming, the pair getLine_color and setLine_color exposes a property
             * called line_color, so renaming the accessors to camel case would change that
             * property name for any bean-based reader.
             */
            private String line_color;
            private String line_type;
            private String show;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getLine_color() {
                return line_color;
            }

            public void setLine_color(String line_color) {
                this.line_color = line_color;
            }

            public String getLine_type() {
                return line_type;
            }

            public void setLine_type(String line_type) {
                this.line_type = line_type;
            }

            public String getShow() {
                return show;
            }

            public void setShow(String show) {
                this.show = show;
            }
        }
    }

    /**
     * Three of its five fields are lists (x_axis, y_axis, line_color), so more than one entry of
     * each can be held; all five are null until set.
     */
    public   static class Style {

        private GraphBean graph;
        private ValuesTitleBean values_title;
        /**
         * This x_axis is a list of XAxisBeanX while Chart.x_axis is a single XAxisBean; they share
         * a property name but not a type, so one cannot be assigned to the other.
         */
        private List<XAxisBeanX> x_axis;
        private List<YAxisBeanX> y_axis;
        private List<LineColorBean> line_color;

        public GraphBean getGraph() {
            return graph;
        }

        public void setGraph(GraphBean graph) {
            this.graph = graph;
        }

        public ValuesTitleBean getValues_title() {
            return values_title;
        }

        public void setValues_title(ValuesTitleBean values_title) {
            this.values_title = values_title;
        }

        public List<XAxisBeanX> getX_axis() {
            return x_axis;
        }

        public void setX_axis(List<XAxisBeanX> x_axis) {
            this.x_axis = x_axis;
        }

        public List<YAxisBeanX> getY_axis() {
            return y_axis;
        }

        public void setY_axis(List<YAxisBeanX> y_axis) {
            this.y_axis = y_axis;
        }

        public List<LineColorBean> getLine_color() {
            return line_color;
        }

        public void setLine_color(List<LineColorBean> line_color) {
            this.line_color = line_color;
        }

        /**
         * Pairs a field_key string with a color string; nothing stops a list from holding two
         * entries with the same key, so which one applies is up to the reader.
         */
        public static class LineColorBean {

            private String field_key;
            private String color;

            public String getField_key() {
                return field_key;
            }

            public void setField_key(String field_key) {
                this.field_key = field_key;
            }

            public String getColor() {
                return color;
            }

            public void setColor(String color) {
                this.color = color;
            }
        }

        /**
         * Both properties are free text with no default, so a new GraphBean returns null from each
         * getter.
         */
        public static class GraphBean {

            private String type;
            private String line_type;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getLine_type() {
                return line_type;
            }

            public void setLine_type(String line_type) {
                this.line_type = line_type;
            }
        }

        /**
         * is_show is a String here, so a value such as "true" stays text; compare
         * ResultFilterBean, whose is_show is a real boolean.
         */
        public static class ValuesTitleBean {

            private String is_show;
            private String title;
            private String style;
            private String position;

            public String getIs_show() {
                return is_show;
            }

            public void setIs_show(String is_show) {
                this.is_show = is_show;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getStyle() {
                return style;
            }

            public void setStyle(String style) {
                this.style = style;
            }

            public String getPosition() {
                return position;
            }

            public void setPosition(String position) {
                this.position = position;
            }
        }

        /**
         * Holds only two display switches, both strings, with no parsing.
         */
        public static class XAxisBeanX {

            private String is_show;
            private String show_title;

            public String getIs_show() {
                return is_show;
            }

            public void setIs_show(String is_show) {
                this.is_show = is_show;
            }

            public String getShow_title() {
                return show_title;
            }

            public void setShow_title(String show_title) {
                this.show_title = show_title;
            }
        }

        /**
         * max and min are Strings, so a bound such as "100" is stored as text and nothing checks
         * that either parses as a number or that min is below max.
         */
        public static class YAxisBeanX {

            private String is_show;
            private String show_title;
            private String max;
            private String min;

            public String getIs_show() {
                return is_show;
            }

            public void setIs_show(String is_show) {
                this.is_show = is_show;
            }

            public String getShow_title() {
                return show_title;
            }

            public void setShow_title(String show_title) {
                this.show_title = show_title;
            }

            public String getMax() {
                return max;
            }

            public void setMax(String max) {
                this.max = max;
            }

            public String getMin() {
                return min;
            }

            public void setMin(String min) {
                this.min = min;
            }
        }
    }

    /**
     * Holds one XAxisBean and one YAxisBean plus compare, filter and count sub-beans; on a new
     * Chart, getX_axis().getField_key() throws NullPointerException because x_axis is still null.
     */
    public static  class Chart {


        /**
         * Primitive int, so it reads 0 on a new Chart; nothing here checks it against the number
         * of entries in Style.y_axis or any other list.
         */
        private int axis_num;
        private XAxisBean x_axis;
        private YAxisBean y_axis;
        private CompareDataBean compare_data;
        private ResultFilterBean result_filter;
        private CountDataBean count_data;

        public XAxisBean getX_axis() {
            return x_axis;
        }

        public void setX_axis(XAxisBean x_axis) {
            this.x_axis = x_axis;
        }

        public YAxisBean getY_axis() {
            return y_axis;
        }

        public void setY_axis(YAxisBean y_axis) {
            this.y_axis = y_axis;
        }

        public CompareDataBean getCompare_data() {
            return compare_data;
        }

        public void setCompare_data(CompareDataBean compare_data) {
            this.compare_data = compare_data;
        }

        public ResultFilterBean getResult_filter() {
            return result_filter;
        }

        public void setResult_filter(ResultFilterBean result_filter) {
            this.result_filter = result_filter;
        }

        public int getAxis_num() {
            return axis_num;
        }

        public void setAxis_num(int axis_num) {
            this.axis_num = axis_num;
        }

        public CountDataBean getCount_data() {
            return count_data;
        }

        public void setCount_data(CountDataBean count_data) {
            this.count_data = count_data;
        }

        /**
         * Same three String properties as MapChartOption.Chart.CountDataBean, but a separate
         * class, so an instance of one cannot be passed where the other is expected.
         */
        public static class CountDataBean {

            private String is_show;
            private String position;
            private String count_type;

            public String getIs_show() {
                return is_show;
            }

            public void setIs_show(String is_show) {
                this.is_show = is_show;
            }

            public String getPosition() {
                return position;
            }

            public void setPosition(String position) {
                this.position = position;
            }

            public String getCount_type() {
                return count_type;
            }

            public void setCount_type(String count_type) {
                this.count_type = count_type;
            }
        }

        /**
         * is_show is the only boolean field in this file; because the getter is isIs_show,
         * JavaBeans derives the property name is_show, whereas a getter named isShow would expose
         * show instead.
         */
        public static class ResultFilterBean {

            private boolean is_show;
            /**
             * Null until set; a null list and an empty list are distinct states here, and nothing
             * in this bean turns one into the other.
             */
            private List<OptionsBean> options;

            public boolean isIs_show() {
                return is_show;
            }

            public void setIs_show(boolean is_show) {
                this.is_show = is_show;
            }

            public List<OptionsBean> getOptions() {
                return options;
            }

            public void setOptions(List<OptionsBean> options) {
                this.options = options;
            }

            /**
             * One filter entry: field_key, expression and value as strings plus an optional nested
             * SubFieldKeyBean; expression is kept as text and never evaluated in this class.
             */
            public static class OptionsBean {

                private String field_key;
                private String expression;
                private String value;
                private SubFieldKeyBean sub_field_key;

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

                public SubFieldKeyBean getSub_field_key() {
                    return sub_field_key;
                }

                public void setSub_field_key(SubFieldKeyBean sub_field_key) {
                    this.sub_field_key = sub_field_key;
                }

                public String getValue() {
                    return value;
                }

                public void setValue(String value) {
                    this.value = value;
                }

                /**
                 * A plain key and value pair of strings; sub_field_key stays null unless set, so
                 * readers must handle its absence.
                 */
                public static class SubFieldKeyBean {

                    private String key;
                    private String value;

                    public String getKey() {
                        return key;
                    }

                    public void setKey(String key) {
                        this.key = key;
                    }

                    public String getValue() {
                        return value;
                    }

                    public void setValue(String value) {
                        this.value = value;
                    }
                }
            }
        }

        /**
         * date_field and date_range are plain strings; no date parsing or range check happens
         * here.
         */
        public static class CompareDataBean {

            private String is_show;
            private String date_field;
            private String date_range;

            public String getIs_show() {
                return is_show;
            }

            public void setIs_show(String is_show) {
                this.is_show = is_show;
            }

            public String getDate_field() {
                return date_field;
            }

            public void setDate_field(String date_field) {
                this.date_field = date_field;
            }

            public String getDate_range() {
                return date_range;
            }

            public void setDate_range(String date_range) {
                this.date_range = date_range;
            }
        }

        /**
         * Wraps exactly one FieldKeyBean, so the x axis holds a single field; YAxisBean likewise
         * wraps one FieldKeyBeanX.
         */
        public static class XAxisBean {

            private FieldKeyBean field_key;

            public FieldKeyBean getField_key() {
                return field_key;
            }

            public void setField_key(FieldKeyBean field_key) {
                this.field_key = field_key;
            }

            /**
             * field_id is an int that defaults to 0, so an id that was never set cannot be told
             * apart from an explicit 0 by reading this bean alone.
             */
            public static class FieldKeyBean {

                private String field_key;
                private String alias;
                private int field_id;
                private String order;
                private String ext_format;

                public String getField_key() {
                    return field_key;
                }

                public void setField_key(String field_key) {
                    this.field_key = field_key;
                }

                public String getAlias() {
                    return alias;
                }

                public void setAlias(String alias) {
                    this.alias = alias;
                }

                public int getField_id() {
                    return field_id;
                }

                public void setField_id(int field_id) {
                    this.field_id = field_id;
                }

                public String getOrder() {
                    return order;
                }

                public void setOrder(String order) {
                    this.order = order;
                }

                public String getExt_format() {
                    return ext_format;
                }

                public void setExt_format(String ext_format) {
                    this.ext_format = ext_format;
                }
            }
        }

        public static class YAxisBean {

            private FieldKeyBeanX field_key;

            public FieldKeyBeanX getField_key() {
                return field_key;
            }

            public void setField_key(FieldKeyBeanX field_key) {
                this.field_key = field_key;
            }

            /**
             * Adds expression, type, three nested beans and a list of CompareBean to the x axis
             * field description; each nested part is null until set and independent of the others.
             */
            public static class FieldKeyBeanX {

                private String field_key;
                private String alias;
                private String expression;
                private String order;
                private int field_id;
                private String type;
                private ShowTypeBean show_type;
                private CompareItemBean compare_item;
                private CalculateConfigBean calculate_config;
                private List<CompareBean> compare;

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public CalculateConfigBean getCalculate_config() {
                    return calculate_config;
                }

                public void setCalculate_config(CalculateConfigBean calculate_config) {
                    this.calculate_config = calculate_config;
                }

                public int getField_id() {
                    return field_id;
                }

                public void setField_id(int field_id) {
                    this.field_id = field_id;
                }

                public String getField_key() {
                    return field_key;
                }

                public void setField_key(String field_key) {
                    this.field_key = field_key;
                }

                public String getAlias() {
                    return alias;
                }

                public void setAlias(String alias) {
                    this.alias = alias;
                }

                public String getExpression() {
                    return expression;
                }

                public void setExpression(String expression) {
                    this.expression = expression;
                }

                public String getOrder() {
                    return order;
                }

                public void setOrder(String order) {
                    this.order = order;
                }

                public CompareItemBean getCompare_item() {
                    return compare_item;
                }

                public void setCompare_item(CompareItemBean compare_item) {
                    this.compare_item = compare_item;
                }

                public ShowTypeBean getShow_type() {
                    return show_type;
                }

                public void setShow_type(ShowTypeBean show_type) {
                    this.show_type = show_type;
                }

                public List<CompareBean> getCompare() {
                    return compare;
                }

                public void setCompare(List<CompareBean> compare) {
                    this.compare = compare;
                }

                /**
                 * formula is stored as a string next to a list of ValuesBean; this class neither
                 * evaluates the formula nor checks that it refers only to the listed values.
                 */
                public static class CalculateConfigBean {

                    private String formula;
                    private List<ValuesBean> values;

                    public String getFormula() {
                        return formula;
                    }

                    public void setFormula(String formula) {
                        this.formula = formula;
                    }

                    public List<ValuesBean> getValues() {
                        return values;
                    }

                    public void setValues(List<ValuesBean> values) {
                        this.values = values;
                    }

                    public static class ValuesBean {

                        /**
                         * field_id is a String here while FieldKeyBeanX.field_id is an int, so
                         * matching a value to its field means converting one side, for example
                         * Integer.parseInt("12") before comparing with 12.
                         */
                        private String field_id;
                        private String type;

                        public String getField_id() {
                            return field_id;
                        }

                        public void setField_id(String field_id) {
                            this.field_id = field_id;
                        }

                        public String getType() {
                            return type;
                        }

                        public void setType(String type) {
                            this.type = type;
                        }
                    }
                }

                /**
                 * Holds an int field_id and an ext_format string; unlike CompareBean in this file,
                 * its field_id is numeric and reads 0 when unset.
                 */
                public static class CompareItemBean {
                    private int field_id;
                    private String ext_format;

                    public int getField_id() {
                        return field_id;
                    }

                    public void setField_id(int field_id) {
                        this.field_id = field_id;
                    }

                    public String getExt_format() {
                        return ext_format;
                    }

                    public void setExt_format(String ext_format) {
                        this.ext_format = ext_format;
                    }
                }

                /**
                 * value is a List<String>, so one comparison can carry several values; it is null
                 * until set, not empty.
                 */
                public static class CompareBean {

                    private String field_id;
                    private String from;
                    private String type;
                    private List<String> value;

                    public String getField_id() {
                        return field_id;
                    }

                    public void setField_id(String field_id) {
                        this.field_id = field_id;
                    }

                    public String getFrom() {
                        return from;
                    }

                    public void setFrom(String from) {
                        this.from = from;
                    }

                    public String getType() {
                        return type;
                    }

                    public void setType(String type) {
                        this.type = type;
                    }

                    public List<String> getValue() {
                        return value;
                    }

                    public void setValue(List<String> value) {
                        this.value = value;
                    }
                }
                /**
                 * Number display settings held as strings: decimal and thousandth are not parsed
                 * here, so a decimal of "2" is only text until a reader converts it.
                 */
                public static class ShowTypeBean {

                    private String unit;
                    private String compose;
                    private String decimal;
                    private String thousandth;
                    private ValueFormatBean value_format;
                    public String getUnit() {
                        return unit;
                    }

                    public void setUnit(String unit) {
                        this.unit = unit;
                    }

                    public String getCompose() {
                        return compose;
                    }

                    public void setCompose(String compose) {
                        this.compose = compose;
                    }

                    public String getDecimal() {
                        return decimal;
                    }

                    public void setDecimal(String decimal) {
                        this.decimal = decimal;
                    }

                    public String getThousandth() {
                        return thousandth;
                    }

                    public void setThousandth(String thousandth) {
                        this.thousandth = thousandth;
                    }

                    public ValueFormatBean getValue_format() {
                        return value_format;
                    }

                    public void setValue_format(ValueFormatBean value_format) {
                        this.value_format = value_format;
                    }

                    /**
                     * Six String fields with non-ASCII identifiers, which Java allows; accessors
                     * are formed by prefixing get or set, as in get万, and since these first
                     * characters have no lower-case form the JavaBeans property name is the field
                     * name unchanged.
                     */
                    public static class ValueFormatBean {
                        private String 千分数;
                        private String 千;
                        private String 万;
                        private String 百万;
                        private String 亿;
                        private String 百分数;

                        public String get百分数() {
                            return 百分数;
                        }

                        public void set百分数(String 百分数) {
                            this.百分数 = 百分数;
                        }

                        public String get千分数() {
                            return 千分数;
                        }

                        public void set千分数(String 千分数) {
                            this.千分数 = 千分数;
                        }

                        public String get千() {
                            return 千;
                        }

                        public void set千(String 千) {
                            this.千 = 千;
                        }

                        public String get万() {
                            return 万;
                        }

                        public void set万(String 万) {
                            this.万 = 万;
                        }

                        public String get百万() {
                            return 百万;
                        }

                        public void set百万(String 百万) {
                            this.百万 = 百万;
                        }

                        public String get亿() {
                            return 亿;
                        }

                        public void set亿(String 亿) {
                            this.亿 = 亿;
                        }
                    }
                }

            }
        }
    }
}
