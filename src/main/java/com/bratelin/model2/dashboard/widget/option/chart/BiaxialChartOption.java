/*
 * Holds the options of a two-axis chart widget as a tree of plain beans. The tree is split into
 * the three groups that fill ChartWidgetOption2's type parameters. Chart holds the data bound to
 * the X axis and to the left and right Y axes, plus comparison, result-filter and count settings.
 * Analyze holds mark lines, and Style holds the value title, axis display settings, graph kinds
 * and per-field line colors. No method computes or checks anything: each getter returns its field
 * as stored and each setter overwrites it, so any validation or defaulting has to happen in the
 * code that reads the tree. The Gson annotation shows the tree is mapped to and from JSON, and
 * most field names are spelled as their JSON keys.
 */
package com.bratelin.model2.dashboard.widget.option.chart;

import com.google.gson.annotations.SerializedName;
import com.bratelin.model2.dashboard.widget.option.ChartWidgetOption2;

import java.util.List;

/**
 * The type arguments are given in the order Chart, Analyze, Style. Swapping two of them here
 * changes which nested class each of the superclass's slots is typed as, even though the nested
 * classes themselves stay the same.
 */
public class BiaxialChartOption extends ChartWidgetOption2<BiaxialChartOption.Chart, BiaxialChartOption.Analyze, BiaxialChartOption.Style> {

    /**
     * Carries only the list of mark lines. When the JSON has no markline key, the list stays null
     * rather than empty, so callers must check for null before iterating.
     */
    public static class Analyze {
        private List<MarklineBean> markline;

        /**
         * Returns the stored list itself, not a copy, so adding or removing entries through the
         * result changes this object's state directly.
         */
        public List<MarklineBean> getMarkline() {
            return markline;
        }

        /**
         * Keeps the caller's list reference as is. Later changes the caller makes to that list
         * show up here, and passing null clears the mark lines.
         */
        public void setMarkline(List<MarklineBean> markline) {
            this.markline = markline;
        }

        /**
         * One mark line entry. Every attribute is a String, including value and show, so numbers
         * and flags arrive as text and each reader has to parse them. Nothing here rejects a
         * malformed number or an unexpected flag word.
         */
        public static class MarklineBean {
            private String title;
            private String type;
            /**
             * Free text. No check ties it to either Y axis defined under Chart, so a value naming
             * no existing axis is stored unchanged.
             */
            private String y_axis;
            /**
             * Stored as text rather than a number, so "10" and "10.0" are kept as different
             * strings. Any numeric comparison needs parsing first.
             */
            private String value;
            private String line_color;
            private String line_type;
            /**
             * A String, not a boolean, so any text is accepted. Whatever decides visibility must
             * interpret the text itself, and a missing key leaves null.
             */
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
     * Describes which fields feed the chart. Each axis here is a single object, while the Style
     * group keeps its axis settings as lists. The same key names can therefore map to different
     * shapes depending on which group they sit in.
     */
    public static class Chart {

        /**
         * Single X-axis binding. It stays null when absent, so code reading
         * getX_axis().getField_key() must guard against a null at either step.
         */
        private XAxisBean x_axis;
        private LYAxisBean l_y_axis;
        private RYAxisBean r_y_axis;
        private CompareDataBean compare_data;
        private ResultFilterBean result_filter;
        /**
         * A primitive int, so a missing key leaves 0 rather than null. Nothing here checks it
         * against whether l_y_axis and r_y_axis are actually set.
         */
        private int axis_num;
        /**
         * Optional count settings; null when the key is absent.
         */
        private CountDataBean count_data;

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
         * Count display settings. Like most flags in this tree, is_show is kept as a String,
         * unlike ResultFilterBean where the same key name maps to a boolean.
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
         * Result filter settings. Here is_show is a real boolean, so JSON must carry true or false
         * for it. A missing key leaves false, and a quoted string may fail to map depending on the
         * Gson setup.
         */
        public static class ResultFilterBean {
            private boolean is_show;
            private List<OptionsBean> options;

            /**
             * Named isIs_show because boolean getters take the "is" prefix in front of the field
             * name is_show. Renaming the field would change the getter's name too.
             */
            public boolean isIs_show() {
                return is_show;
            }

            public void setIs_show(boolean is_show) {
                this.is_show = is_show;
            }

            /**
             * Returns the live list of filter options, or null if none were given. Edits through
             * the result change this object.
             */
            public List<OptionsBean> getOptions() {
                return options;
            }

            public void setOptions(List<OptionsBean> options) {
                this.options = options;
            }

            /**
             * One filter condition, built from a field key, an expression and a value, all kept as
             * text. The nested sub_field_key is optional and is null when absent.
             */
            public static class OptionsBean {
                private String field_key;
                private String expression;
                /**
                 * A key/value pair object rather than a plain string, so this option can point at
                 * a part of the field rather than the whole field.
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
                 * A simple key/value pair of strings, with no constraint on either side.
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
         * Settings for comparing against another period. All three values are strings, including
         * is_show and date_range, so their format is whatever the JSON supplies.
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
         * Wraps the single field bound to the right Y axis. It is the right-hand counterpart of
         * LYAxisBean, with its own copies of the nested types, which carry an extra X in their
         * names.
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
             * Carries the same attributes as LYAxisBean.FieldKeyBeanX, but as a separate type, so
             * the two are not assignable to each other. A field added on one side must be added on
             * the other for both axes to carry it. Gson maps by name, so the different declaration
             * order of the two classes does not matter.
             */
            public static class FieldKeyBeanXX {
                private String field_key;
                /**
                 * A primitive int. A missing key leaves 0, which cannot be told apart from an
                 * explicit id of 0.
                 */
                private int field_id;
                private String alias;
                private String order;
                private String line_type;
                private String expression;
                private String type;
                /**
                 * Holds an int field id plus an ext_format string for the compared item. It is
                 * null when the key is absent.
                 */
                private CompareItemBeanX compare_item;
                private ShowTypeBeanX show_type;
                /**
                 * A list of comparison entries; null when absent. The getter hands back this same
                 * list instance.
                 */
                private List<CompareBeanX> compare;
                /**
                 * An optional formula with its operand list; null when the key is absent.
                 */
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
                 * One comparison entry for the right axis. Its value is a list of strings, so a
                 * single value still has to arrive as a one-element JSON array to map.
                 */
                public static class CompareBeanX {
                    private String field;
                    private String type;
                    private String from;
                    /**
                     * Returned and stored by reference, like every list in this tree.
                     */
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
                 * Number display settings for the right axis. decimal and thousandth are Strings,
                 * so a decimal count or a separator flag is text that its reader must parse.
                 */
                public static class ShowTypeBeanX {
                    private String compose;
                    private String decimal;
                    private String thousandth;
                    private String unit;
                    /**
                     * Nested format table; null when absent.
                     */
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
                     * Six String fields whose identifiers are written in CJK characters, which
                     * Java accepts as identifier letters. With Gson's default naming, the JSON
                     * keys are those same characters. The source file must therefore be compiled
                     * with an encoding that reads them correctly, or the mapping breaks. Renaming
                     * a field also changes its JSON key unless a SerializedName annotation keeps
                     * the old one.
                     */
                    public static class ValueFormatBeanX {
                        private String 百分数;
                        private String 千分数;
                        private String 千;
                        private String 万;
                        private String 百万;
                        private String 亿;

                        /**
                         * The accessor name is "get" followed by the identifier as written; these
                         * characters have no upper-case form to apply.
                         */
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
                 * A compared-item reference as an int field id plus an ext_format string. A
                 * missing field_id reads as 0.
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
                 * A formula string together with the list of operands it refers to. Nothing here
                 * checks that the formula and the list agree.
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
                     * One operand of the right-axis formula. Its field_id is a String here, unlike
                     * the int field_id on the field-key classes, so the same id arrives as text
                     * and must be converted before comparing with those.
                     */
                    public static class ValuesBeanX {
                        private String type;
                        private String field_id;

                        public String getType() {
                            return type;
                        }

                        public void setType(String type) {
                            this.type = type;
                        }

                        public String getField_id() {
                            return field_id;
                        }

                        public void setField_id(String field_id) {
                            this.field_id = field_id;
                        }
                    }
                }
            }
        }

        /**
         * Wraps the single field bound to the left Y axis. Its nested types mirror the right axis
         * field for field, without the extra X suffix.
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
             * Attributes of the left Y-axis field. They match RYAxisBean.FieldKeyBeanXX one for
             * one, so a change to either class's shape has to be repeated in the other to keep
             * both axes alike.
             */
            public static class FieldKeyBeanX {
                private String field_key;
                /**
                 * A primitive int, so an absent key and an explicit 0 look the same.
                 */
                private int field_id;
                private String alias;
                private String order;
                private String line_type;
                private String type;
                /**
                 * Holds the compared item's int id and ext_format; null when absent.
                 */
                private CompareItemBean compare_item;
                private ShowTypeBean show_type;
                private String expression;
                private List<CompareBean> compare;
                /**
                 * An optional formula with its operands; null when the key is absent.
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
                 * One comparison entry for the left axis. Its value is a list of strings, so the
                 * JSON must supply an array even for a single value.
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
                 * Number display settings for the left axis. All of them are kept as strings, and
                 * the nested value_format may be null.
                 */
                public static class ShowTypeBean {
                    private String compose;
                    private String decimal;
                    private String thousandth;
                    private String unit;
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
                     * Same six CJK-named String fields as the right-axis format table. The
                     * identifiers themselves are the JSON keys under Gson's default naming, so
                     * they must stay spelled exactly as written.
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
                 * An int field id and an ext_format string for the left axis's compared item. A
                 * missing id reads as 0.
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
                 * A formula string plus its operand list for the left axis. The list is null when
                 * absent and is returned by reference.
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
                     * One formula operand. Its field_id is a String, unlike the int ids on the
                     * field-key classes.
                     */
                    public static class ValuesBean {
                        private String type;
                        private String field_id;

                        public String getType() {
                            return type;
                        }

                        public void setType(String type) {
                            this.type = type;
                        }

                        public String getField_id() {
                            return field_id;
                        }

                        public void setField_id(String field_id) {
                            this.field_id = field_id;
                        }
                    }
                }
            }
        }

        /**
         * Wraps the single field bound to the X axis.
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
             * The X-axis field carries fewer attributes than the Y-axis fields. It has no line
             * type, expression, show type, comparison or formula, and ext_format sits directly on
             * it rather than inside a compare_item.
             */
            public static class FieldKeyBean {
                private String field_key;
                /**
                 * A primitive int; a missing key leaves 0.
                 */
                private int field_id;
                private String alias;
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
    }

    /**
     * Display settings for the chart. Unlike Chart, the axis settings here are lists, and line
     * colors are kept per side as lists of field-key/color pairs.
     */
    public static class Style {

        private ValuesTitleBean values_title;
        /**
         * A list, although Chart keeps x_axis as a single object. The two keys live in different
         * objects, so the different shapes do not collide.
         */
        private List<XAxisBeanX> x_axis;
        private List<LYAxisBeanX> l_y_axis;
        private List<RYAxisBeanX> r_y_axis;
        /**
         * Graph kind for the left side. Its class has only a type, while the right side's also has
         * a line_type.
         */
        private LGraphBean l_graph;
        private RGraphBean r_graph;
        /**
         * Pairs left-side field keys with colors. Nothing removes duplicates or checks that each
         * key appears under Chart, so matching a color to a series is left to the reader.
         */
        private List<LLineColorBean> l_line_color;
        /**
         * The right-side counterpart of l_line_color, with the same lack of checks on duplicates
         * or unknown keys.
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
         * One right-side color entry. field_key is expected to match a field key used in the
         * chart, but that link is not enforced here.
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

        /**
         * One left-side color entry, the same shape as RLineColorBean but a separate type.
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
         * Right Y-axis display settings. max and min are Strings, so an empty, non-numeric or
         * reversed range is stored as given. This class has is_show, which LYAxisBeanX lacks, so
         * the left axis carries no visibility flag in this tree.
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
         * Left Y-axis display settings, with title visibility and a max/min range kept as text.
         * There is no is_show field, so any such key in the JSON has nowhere to land.
         */
        public static class LYAxisBeanX {
            private String show_title;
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
         * Only an is_show flag, kept as a String like most flags here.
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
         * Settings for the value title. All four values are strings, and position and style are
         * free text.
         */
        public static class ValuesTitleBean {
            private String is_show;
            private String title;
            /**
             * The Java field is named styleX while its JSON key stays "style". Renaming the field
             * or its accessors does not affect the JSON, but changing the annotation's value does.
             */
            @SerializedName("style")
            private String styleX;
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
         * Right-side graph kind plus a line type, both free text. Nothing here restricts either to
         * a known set of values.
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
         * Left-side graph kind only. Code that reads a line type for both sides has to handle its
         * absence on this side.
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
    }
}
