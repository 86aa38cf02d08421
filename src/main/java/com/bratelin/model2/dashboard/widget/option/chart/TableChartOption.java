/*
 * Holds a chart widget's options as a tree of plain mutable beans, grouped under three nested
 * roots that this class passes to ChartWidgetOption2 as type arguments: Chart for field bindings,
 * compare, count and result-filter settings, Analyze for mark lines, and Style for display
 * settings. Every field is private, has no initializer, and has a getter that returns it and a
 * setter that assigns it, with no validation, copying or derived values. Because the file uses
 * Gson's SerializedName, the tree is evidently bound to JSON by Gson, which reads and writes
 * fields rather than accessors. Under Gson's default naming, each snake_case field name is its
 * JSON key. The one exception is ValuesTitleBean.styleX, which is bound to "style".
 */
package com.bratelin.model2.dashboard.widget.option.chart;

import com.google.gson.annotations.SerializedName;
import com.bratelin.model2.dashboard.widget.option.ChartWidgetOption2;

import java.util.List;

/**
 * The type arguments follow the parameter order declared by ChartWidgetOption2, not the order in
 * which the nested classes appear below. Style is declared first in this file but is the third
 * argument, so swapping arguments changes which nested type the superclass's typed members refer
 * to. Every nested class is static and relies on the implicit no-argument constructor. Each bean
 * can therefore be created on its own, with no enclosing TableChartOption instance.
 */
public class TableChartOption extends ChartWidgetOption2<TableChartOption.Chart, TableChartOption.Analyze, TableChartOption.Style> {

    /**
     * Display settings, kept apart from the data bindings in Chart. Its three axis entries are
     * Lists of small beans, while Chart's axis entries are single objects. Style's axis types and
     * Chart's axis types are unrelated classes, so neither can be passed where the other is
     * expected. None of the lists is initialized, so a reader must treat null and an empty list as
     * possible states.
     */
    public static class Style {

        /**
         * Both graph beans start null and stay null unless a setter or the JSON binder fills them.
         * Code reading getL_graph().getType() must check for null first.
         */
        private LGraphBean l_graph;
        private RGraphBean r_graph;
        /**
         * A single object rather than a list, unlike the axis and colour settings that follow.
         */
        private ValuesTitleBean values_title;
        /**
         * The setter stores the caller's list reference as is, and the getter hands that same
         * reference out. Adding to or removing from it through either path changes what this Style
         * holds.
         */
        private List<XAxisBeanX> x_axis;
        private List<LYAxisBeanX> l_y_axis;
        private List<RYAxisBeanX> r_y_axis;
        /**
         * Each element pairs a field_key with a color string. Nothing here stops two elements from
         * naming the same field_key, so whichever reader consumes the list decides which entry
         * wins.
         */
        private List<LLineColorBean> l_line_color;
        /**
         * This field has the same element shape as l_line_color but uses a separate class,
         * RLineColorBean. Entries cannot be moved between the two lists without building new
         * objects.
         */
        private List<RLineColorBean> r_line_color;

        public LGraphBean getL_graph() {
            return l_graph;
        }

        public void setL_graph(LGraphBean l_graph) {
            this.l_graph = l_graph;
        }

        public RGraphBean getR_graph() {
            return r_graph;
        }

        public void setR_graph(RGraphBean r_graph) {
            this.r_graph = r_graph;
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

        public List<LYAxisBeanX> getL_y_axis() {
            return l_y_axis;
        }

        public void setL_y_axis(List<LYAxisBeanX> l_y_axis) {
            this.l_y_axis = l_y_axis;
        }

        public List<RYAxisBeanX> getR_y_axis() {
            return r_y_axis;
        }

        public void setR_y_axis(List<RYAxisBeanX> r_y_axis) {
            this.r_y_axis = r_y_axis;
        }

        public List<LLineColorBean> getL_line_color() {
            return l_line_color;
        }

        public void setL_line_color(List<LLineColorBean> l_line_color) {
            this.l_line_color = l_line_color;
        }

        public List<RLineColorBean> getR_line_color() {
            return r_line_color;
        }

        public void setR_line_color(List<RLineColorBean> r_line_color) {
            this.r_line_color = r_line_color;
        }

        /**
         * Carries only a type string. RGraphBean below adds line_type, so the two graph beans are
         * not interchangeable.
         */
        public static class LGraphBean {

            private String type;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        /**
         * Adds line_type beside type. In Chart, the same pair of names also appears on each y-axis
         * field bean.
         */
        public static class RGraphBean {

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
         * Every property here is a String, including is_show. A caller testing visibility must
         * compare strings and must also handle null, which is what an absent key leaves behind.
         */
        public static class ValuesTitleBean {

            private String is_show;
            private String title;
            /**
             * Gson reads and writes this field under the JSON key "style", while the Java side
             * uses styleX in the field, getter and setter. Renaming the Java field keeps the JSON
             * key as long as this annotation stays. Removing the annotation would make the key
             * follow the field name instead.
             */
            @SerializedName("style")
            private String styleX;
            /**
             * position is a free String. No allowed set of values is enforced here.
             */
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

            public String getStyleX() {
                return styleX;
            }

            public void setStyleX(String styleX) {
                this.styleX = styleX;
            }

            public String getPosition() {
                return position;
            }

            public void setPosition(String position) {
                this.position = position;
            }
        }

        /**
         * Holds only a visibility flag. Chart.XAxisBean, by contrast, wraps a field binding, so
         * the two x-axis classes describe different things despite their similar names.
         */
        public static class XAxisBeanX {

            private String is_show;

            public String getIs_show() {
                return is_show;
            }

            public void setIs_show(String is_show) {
                this.is_show = is_show;
            }
        }

        /**
         * Has show_title, max and min but no is_show, unlike RYAxisBeanX below. Visibility for
         * this side cannot be read from this bean at all.
         */
        public static class LYAxisBeanX {

            private String show_title;
            /**
             * max and min are Strings, so any numeric use has to parse them and deal with null or
             * non-numeric text. For example, Double.parseDouble on an empty string throws
             * NumberFormatException. Nothing here checks that min is below max.
             */
            private String max;
            private String min;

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

        /**
         * Carries the same range fields as LYAxisBeanX plus an is_show string. Code that handles
         * both sides cannot share one method without an adapter, because the classes have no
         * common supertype.
         */
        public static class RYAxisBeanX {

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

        /**
         * A field_key and color pair. The field_key is presumably matched against the field_key
         * strings of the Chart field beans; no code here ties the two together or checks that the
         * key exists.
         */
        public static class LLineColorBean {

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
         * Same two properties as LLineColorBean, in a distinct class.
         */
        public static class RLineColorBean {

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
    }

    /**
     * Analyze holds only a list of mark lines. The list is null until it is set, and an empty list
     * and a null list are separate states a reader must handle.
     */
    public static class Analyze {

        private List<MarklineBean> markline;

        public List<MarklineBean> getMarkline() {
            return markline;
        }

        public void setMarkline(List<MarklineBean> markline) {
            this.markline = markline;
        }

        /**
         * Every property is a String, including show and value, so a numeric value must be parsed
         * by the consumer. Here y_axis is a plain string, not one of Chart's y-axis objects, so
         * any link between a mark line and an axis has to be resolved elsewhere.
         */
        public static class MarklineBean {

            /**
             * The field order differs from the accessor order below (show is declared first but
             * its accessors come last). Gson works from the fields, so rearranging the accessors
             * has no effect on the JSON.
             */
            private String show;
            private String title;
            private String y_axis;
            private String type;
            private String value;
            private String line_color;
            private String line_type;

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

            public String getY_axis() {
                return y_axis;
            }

            public void setY_axis(String y_axis) {
                this.y_axis = y_axis;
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
     * Data-side settings: one field binding per axis, compare and count blocks, a result filter,
     * and an axis count. The mix of types matters when binding. axis_num is an int and
     * result_filter.is_show is a boolean, while the other flags in this tree are Strings.
     */
    public static class Chart {

        private XAxisBean x_axis;
        private LYAxisBean l_y_axis;
        private RYAxisBean r_y_axis;
        /**
         * compare_data, count_data and result_filter are independent optional blocks, each null
         * until set. No method here makes one depend on another.
         */
        private CompareDataBean compare_data;
        private CountDataBean count_data;
        private ResultFilterBean result_filter;
        /**
         * As a primitive, axis_num is 0 whenever the key is absent, so 0 cannot be told apart from
         * "not given". Nothing here keeps it consistent with whether r_y_axis is set.
         */
        private int axis_num;

        public XAxisBean getX_axis() {
            return x_axis;
        }

        public void setX_axis(XAxisBean x_axis) {
            this.x_axis = x_axis;
        }

        public LYAxisBean getL_y_axis() {
            return l_y_axis;
        }

        public void setL_y_axis(LYAxisBean l_y_axis) {
            this.l_y_axis = l_y_axis;
        }

        public RYAxisBean getR_y_axis() {
            return r_y_axis;
        }

        public void setR_y_axis(RYAxisBean r_y_axis) {
            this.r_y_axis = r_y_axis;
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
         * Wraps exactly one FieldKeyBean, so this x-axis binds one field. Style.x_axis, by
         * contrast, is a list of visibility beans.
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
             * Binds one field by both a string key and an int id. The two are stored
             * independently, and no method checks that they refer to the same field.
             */
            public static class FieldKeyBean {

                private String field_key;
                /**
                 * An int, so a missing key leaves 0, which cannot be distinguished from a real id
                 * of 0.
                 */
                private int field_id;
                private String alias;
                private String order;
                /**
                 * ext_format appears both here and on CompareItemBean, each as an uninterpreted
                 * String.
                 */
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

        /**
         * One field binding per y-axis. The bean is wrapped in field_key, giving the nested JSON
         * path l_y_axis.field_key.field_key for the key string itself.
         */
        public static class LYAxisBean {

            private FieldKeyBeanX field_key;

            public FieldKeyBeanX getField_key() {
                return field_key;
            }

            public void setField_key(FieldKeyBeanX field_key) {
                this.field_key = field_key;
            }

            /**
             * The richest field bean in the tree. Besides the key, id, alias and order it carries
             * a type, an expression, compare rules, a compare item, display formatting, a
             * line_type and a calculation config. FieldKeyBeanXX under RYAxisBean repeats these
             * eleven properties with parallel nested types. A property added here has to be added
             * there too if the two sides are to bind the same JSON.
             */
            public static class FieldKeyBeanX {

                private String field_key;
                private int field_id;
                private String alias;
                private String order;
                private String type;
                /**
                 * expression is kept as an opaque String and is not parsed or checked here.
                 */
                private String expression;
                /**
                 * A list of CompareBean rules. Each rule carries its own list of string values, so
                 * this is a list of lists, and either level may be null.
                 */
                private List<CompareBean> compare;
                private CompareItemBean compare_item;
                private ShowTypeBean show_type;
                private String line_type;
                /**
                 * Holds a formula string together with the ValuesBean entries it refers to.
                 * Nothing here evaluates the formula or checks that it matches the entries.
                 */
                private CalculateConfigBean calculate_config;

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

                public String getField_key() {
                    return field_key;
                }

                public void setField_key(String field_key) {
                    this.field_key = field_key;
                }

                public int getField_id() {
                    return field_id;
                }

                public void setField_id(int field_id) {
                    this.field_id = field_id;
                }

                public String getAlias() {
                    return alias;
                }

                public void setAlias(String alias) {
                    this.alias = alias;
                }

                public String getLine_type() {
                    return line_type;
                }

                public void setLine_type(String line_type) {
                    this.line_type = line_type;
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
                 * One compare rule, made of a field, a type, a from string, and a list of string
                 * values. Because value is a List, a single scalar in the JSON would not bind to
                 * it; Gson expects an array here.
                 */
                public static class CompareBean {

                    private String field;
                    private String type;
                    private String from;
                    private List<String> value;

                    public String getField() {
                        return field;
                    }

                    public void setField(String field) {
                        this.field = field;
                    }

                    public String getType() {
                        return type;
                    }

                    public void setType(String type) {
                        this.type = type;
                    }

                    public String getFrom() {
                        return from;
                    }

                    public void setFrom(String from) {
                        this.from = from;
                    }

                    public List<String> getValue() {
                        return value;
                    }

                    public void setValue(List<String> value) {
                        this.value = value;
                    }
                }

                /**
                 * Number display settings. decimal and thousandth are Strings, not numbers or
                 * booleans, so a decimal count such as "2" has to be parsed before use.
                 */
                public static class ShowTypeBean {

                    private String unit;
                    private String compose;
                    private String decimal;
                    private String thousandth;
                    /**
                     * Nested format table. It can be null independently of the other display
                     * settings above.
                     */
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
                     * The six field names use CJK characters, and under Gson's default naming
                     * those same characters are the JSON keys. Renaming any of them, even to an
                     * ASCII spelling, stops the matching values from binding unless SerializedName
                     * supplies the old key. The source must be compiled with an encoding that
                     * reads these identifiers correctly, for example javac's -encoding set to the
                     * file's encoding.
                     */
                    public static class ValueFormatBean {

                        private String 百分数;
                        private String 千分数;
                        private String 千;
                        private String 万;
                        private String 百万;
                        private String 亿;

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

                /**
                 * Holds an int field_id and an ext_format string, the same pair found on
                 * Chart.XAxisBean.FieldKeyBean. As there, a missing field_id reads as 0.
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
                 * Pairs a formula with the list of values it draws on. Either part may be null on
                 * its own.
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

                    /**
                     * Here field_id is a String, while FieldKeyBean, FieldKeyBeanX and
                     * CompareItemBean hold field_id as an int. Matching them needs an explicit
                     * conversion. For example, Integer.valueOf(12).equals("12") is false, so
                     * compare with String.valueOf(12) or Integer.parseInt("12").
                     */
                    public static class ValuesBean {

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
            }
        }

        /**
         * The counterpart of LYAxisBean for r_y_axis. It wraps a FieldKeyBeanXX, which is not
         * assignable to FieldKeyBeanX, so one field bean cannot be shared between both axes.
         */
        public static class RYAxisBean {

            private FieldKeyBeanXX field_key;

            public FieldKeyBeanXX getField_key() {
                return field_key;
            }

            public void setField_key(FieldKeyBeanXX field_key) {
                this.field_key = field_key;
            }

            /**
             * Mirrors FieldKeyBeanX property for property, down to the nested compare, show-type,
             * compare-item and calculate-config beans. The nested types are separate classes whose
             * names carry an X suffix.
             */
            public static class FieldKeyBeanXX {

                private String field_key;
                private int field_id;
                private String alias;
                private String order;
                private String type;
                private String expression;
                private List<CompareBeanX> compare;
                private CompareItemBeanX compare_item;
                private ShowTypeBeanX show_type;
                private String line_type;
                private CalculateConfigBeanX calculate_config;

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public CalculateConfigBeanX getCalculate_config() {
                    return calculate_config;
                }

                public void setCalculate_config(CalculateConfigBeanX calculate_config) {
                    this.calculate_config = calculate_config;
                }

                public String getField_key() {
                    return field_key;
                }

                public void setField_key(String field_key) {
                    this.field_key = field_key;
                }

                public int getField_id() {
                    return field_id;
                }

                public void setField_id(int field_id) {
                    this.field_id = field_id;
                }

                public String getAlias() {
                    return alias;
                }

                public void setAlias(String alias) {
                    this.alias = alias;
                }

                public String getLine_type() {
                    return line_type;
                }

                public void setLine_type(String line_type) {
                    this.line_type = line_type;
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

                public CompareItemBeanX getCompare_item() {
                    return compare_item;
                }

                public void setCompare_item(CompareItemBeanX compare_item) {
                    this.compare_item = compare_item;
                }

                public ShowTypeBeanX getShow_type() {
                    return show_type;
                }

                public void setShow_type(ShowTypeBeanX show_type) {
                    this.show_type = show_type;
                }

                public List<CompareBeanX> getCompare() {
                    return compare;
                }

                public void setCompare(List<CompareBeanX> compare) {
                    this.compare = compare;
                }

                /**
                 * Same shape as CompareBean, and value must likewise be a JSON array.
                 */
                public static class CompareBeanX {

                    private String field;
                    private String type;
                    private String from;
                    private List<String> value;

                    public String getField() {
                        return field;
                    }

                    public void setField(String field) {
                        this.field = field;
                    }

                    public String getType() {
                        return type;
                    }

                    public void setType(String type) {
                        this.type = type;
                    }

                    public String getFrom() {
                        return from;
                    }

                    public void setFrom(String from) {
                        this.from = from;
                    }

                    public List<String> getValue() {
                        return value;
                    }

                    public void setValue(List<String> value) {
                        this.value = value;
                    }
                }

                /**
                 * Same five display properties as ShowTypeBean, all Strings apart from the nested
                 * format table.
                 */
                public static class ShowTypeBeanX {

                    private String unit;
                    private String compose;
                    private String decimal;
                    private String thousandth;
                    private ValueFormatBeanX value_format;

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

                    public ValueFormatBeanX getValue_format() {
                        return value_format;
                    }

                    public void setValue_format(ValueFormatBeanX value_format) {
                        this.value_format = value_format;
                    }

                    /**
                     * Same six CJK-named fields as ValueFormatBean. The same renaming and
                     * source-encoding constraints apply.
                     */
                    public static class ValueFormatBeanX {

                        private String 百分数;
                        private String 千分数;
                        private String 千;
                        private String 万;
                        private String 百万;
                        private String 亿;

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

                /**
                 * Same pair as CompareItemBean, with the int field_id reading 0 when absent.
                 */
                public static class CompareItemBeanX {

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
                 * Same formula and values pair as CalculateConfigBean.
                 */
                public static class CalculateConfigBeanX {

                    private String formula;
                    private List<ValuesBeanX> values;

                    public String getFormula() {
                        return formula;
                    }

                    public void setFormula(String formula) {
                        this.formula = formula;
                    }

                    public List<ValuesBeanX> getValues() {
                        return values;
                    }

                    public void setValues(List<ValuesBeanX> values) {
                        this.values = values;
                    }

                    /**
                     * field_id is a String here as well, so matching it against the int ids
                     * elsewhere needs the same conversion as in ValuesBean.
                     */
                    public static class ValuesBeanX {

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
            }
        }

        /**
         * Three String settings: a visibility flag, a date_range and a date_field. Nothing here
         * requires date_field to be set when is_show is, so consumers must cope with any
         * combination being null.
         */
        public static class CompareDataBean {

            private String is_show;
            private String date_range;
            private String date_field;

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
         * A visibility flag, a count_type and a position, all Strings with no checked set of
         * values.
         */
        public static class CountDataBean {

            private String is_show;
            private String count_type;
            private String position;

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
         * Unlike the other is_show flags in this tree, this one is a primitive boolean, so its
         * accessor follows the boolean bean form isIs_show. A missing key leaves false. The JSON
         * value is read as a boolean rather than a string.
         */
        public static class ResultFilterBean {

            private boolean is_show;
            /**
             * The filter conditions. Holding is_show false does not clear this list; the two are
             * stored independently.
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
             * One filter condition, made of a field_key, an expression string, an optional
             * sub_field_key pair and a value string. None of these is parsed or validated here.
             */
            public static class OptionsBean {

                private String field_key;
                private String expression;
                /**
                 * Null unless the JSON supplies it, so code reading getSub_field_key().getKey()
                 * must check for null first.
                 */
                private SubFieldKeyBean sub_field_key;
                private String value;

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
                 * A plain key and value pair of Strings. Nothing here checks that either part is
                 * non-null.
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
    }
}
