/*
 * Models the option tree of a single-stat chart widget as plain mutable beans that a JSON mapper
 * such as Gson can fill field by field. The class plugs three nested types into ChartWidgetOption2
 * as its type arguments. Chart holds the shown value's configuration and trend-line data settings,
 * Style holds display entries and trend-line looks, and Analyze has no fields. No method computes
 * anything: each getter returns the stored reference and each setter overwrites it, so no call
 * order is needed. Unset fields stay null, except the one boolean, which stays false.
 */
package com.bratelin.model2.dashboard.widget.option.chart;

import com.google.gson.annotations.SerializedName;
import com.bratelin.model2.dashboard.widget.option.ChartWidgetOption2;

import java.util.List;

/**
 * Binds the nested Chart, Analyze and Style types as the first, second and third type arguments of
 * ChartWidgetOption2, in that order; reordering them here changes what each of the parent's type
 * parameters resolves to.
 */
public class SingleStatChartOption extends ChartWidgetOption2<SingleStatChartOption.Chart,SingleStatChartOption.Analyze,SingleStatChartOption.Style> {

    /**
     * Both members are lists, so several entries can be kept; an absent key leaves a list null
     * rather than empty, so readers must check for null before iterating.
     */
    public static class Style{
        /**
         * The annotation maps the JSON key "style" onto styleX; without it, Gson's default naming
         * would look for a key named styleX and leave this list null when reading.
         */
        @SerializedName("style")
        private List<StyleBean> styleX;
        /**
         * Shares the key name trend_chart with Chart but uses a different element type. This one
         * carries only line type and color, while Chart's list carries date and graph settings, so
         * the two lists are not interchangeable.
         */
        private List<TrendChartBeanX> trend_chart;

        /**
         * Returns the stored list itself rather than a copy, so a caller that adds or removes
         * entries changes this option directly.
         */
        public List<StyleBean> getStyleX() {
            return styleX;
        }

        /**
         * Stores the given reference without copying; passing null clears the entries, and later
         * edits to the passed list show up here.
         */
        public void setStyleX(List<StyleBean> styleX) {
            this.styleX = styleX;
        }

        public List<TrendChartBeanX> getTrend_chart() {
            return trend_chart;
        }

        public void setTrend_chart(List<TrendChartBeanX> trend_chart) {
            this.trend_chart = trend_chart;
        }

        /**
         * Both fields are free-form strings; nothing in this class checks them against a fixed set
         * of line types or a color format.
         */
        public static class TrendChartBeanX {
            private String line_type;
            private String color;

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
         * Each entry pairs a value with a show flag and an expression, all kept as raw strings.
         * is_show is not a boolean, so a reader must parse it, and a missing key yields null
         * rather than false.
         */
        public static class StyleBean {
            private String value;
            private String is_show;
            private String expression;

            public String getExpression() {
                return expression;
            }

            public void setExpression(String expression) {
                this.expression = expression;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getIs_show() {
                return is_show;
            }

            public void setIs_show(String is_show) {
                this.is_show = is_show;
            }
        }
    }

    /**
     * value_config describes the single value to show, and trend_chart lists optional trend-line
     * settings tied to a date field.
     */
    public static class Chart {

        private ValueConfigBean value_config;
        private List<TrendChartBean> trend_chart;

        public ValueConfigBean getValue_config() {
            return value_config;
        }

        public void setValue_config(ValueConfigBean value_config) {
            this.value_config = value_config;
        }

        public List<TrendChartBean> getTrend_chart() {
            return trend_chart;
        }

        public void setTrend_chart(List<TrendChartBean> trend_chart) {
            this.trend_chart = trend_chart;
        }

        /**
         * show is the only primitive field in the whole tree, so a missing key leaves it false,
         * while the three String fields here stay null when absent.
         */
        public static class TrendChartBean {
            private String date_field;
            private boolean show;
            private String date_range;
            private String graph;

            public boolean isShow() {
                return show;
            }

            public void setShow(boolean show) {
                this.show = show;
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

            public String getGraph() {
                return graph;
            }

            public void setGraph(String graph) {
                this.graph = graph;
            }
        }

        /**
         * All settings for the shown value hang off the single field_key1 slot: a type plus an
         * options object that in turn holds show_type, compare and calculate_config. A missing
         * field_key1 leaves the whole chain null, so code walking down must null-check at every
         * level.
         */
        public static class ValueConfigBean {
            private FieldKey1Bean field_key1;

            public FieldKey1Bean getField_key1() {
                return field_key1;
            }

            public void setField_key1(FieldKey1Bean field_key1) {
                this.field_key1 = field_key1;
            }

            /**
             * This type and the type inside OptionsBean are separate fields under the same key
             * name at different depths; setting one never changes the other.
             */
            public static class FieldKey1Bean {
                private String type;
                private OptionsBean options;

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public OptionsBean getOptions() {
                    return options;
                }

                public void setOptions(OptionsBean options) {
                    this.options = options;
                }

                /**
                 * field_key and expression are independent strings; this class does not enforce
                 * that only one of them is set. Which one applies is left to the code that reads
                 * the object.
                 */
                public static class OptionsBean {
                    private String field_key;
                    private String expression;
                    private String align;
                    private CompareBean compare;
                    private String type;
                    private CalculateConfigBean calculate_config;
                    private ShowTypeBean show_type;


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

                    public String getExpression() {
                        return expression;
                    }

                    public void setExpression(String expression) {
                        this.expression = expression;
                    }

                    public String getAlign() {
                        return align;
                    }

                    public void setAlign(String align) {
                        this.align = align;
                    }

                    public CompareBean getCompare() {
                        return compare;
                    }

                    public void setCompare(CompareBean compare) {
                        this.compare = compare;
                    }

                    public ShowTypeBean getShow_type() {
                        return show_type;
                    }

                    public void setShow_type(ShowTypeBean show_type) {
                        this.show_type = show_type;
                    }

                    /**
                     * decimal and thousandth are strings even though they look like a count and a
                     * flag. For example, a value of "2" stays the text "2" until some caller
                     * parses it, and a null or unparsable value is not rejected here.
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
                         * Under Gson's default naming, these field identifiers are themselves the
                         * JSON keys, so renaming any of them changes which key is read or written.
                         * The accessors repeat the same identifiers behind get and set prefixes.
                         */
                        public static class ValueFormatBean {
                            private String 千;
                            private String 千分数;
                            private String 百分数;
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
                     * field_id is a plain string reference, not an object, so nothing here checks
                     * that it names an existing field. show_total is likewise a string rather than
                     * a boolean.
                     */
                    public static class CompareBean {
                        private String order;
                        private String ext_format;
                        private String show_total;
                        private String field_id;

                        public String getField_id() {
                            return field_id;
                        }

                        public void setField_id(String field_id) {
                            this.field_id = field_id;
                        }

                        public String getShow_total() {
                            return show_total;
                        }

                        public void setShow_total(String show_total) {
                            this.show_total = show_total;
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

                    /**
                     * Pairs a formula string with a list of ValuesBean entries. The formula is
                     * stored verbatim and never parsed here, and this class performs no check
                     * between the formula and the number or ids of the listed values.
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
                         * Each entry names a field by field_id and carries its own type string;
                         * duplicates are kept as given, since the list is stored without any
                         * filtering.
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
        }
    }

    /**
     * Declares no fields, so Gson reading into it keeps none of the keys found under its JSON
     * object, and writing it yields an empty object. It only serves as the middle type argument in
     * the class declaration above.
     */
    public static class Analyze {
    }
}
