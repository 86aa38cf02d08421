/*
 * Holds the settings of a funnel chart widget as plain mutable beans nested several levels deep.
 * Their snake_case field names match the JSON keys, so Gson can fill or write them field by field.
 * The outer class does no work of its own: it only binds its nested Chart, Analyze and Style types
 * as the type arguments of ChartWidgetOption2. Every getter returns the stored reference and every
 * setter overwrites it, with no checks. Keys missing from the input therefore leave objects, lists
 * and Strings null, and leave primitives at 0 or false.
 */
package com.bratelin.model2.dashboard.widget.option.chart;

import com.google.gson.annotations.SerializedName;
import com.bratelin.model2.dashboard.widget.option.ChartWidgetOption2;

import java.util.List;

/**
 * The type arguments are positional, so the order Chart, Analyze, Style decides which nested type
 * fills each parameter of ChartWidgetOption2; swapping two of them binds a different class to that
 * slot.
 */
public class FunnelChartOption extends ChartWidgetOption2<FunnelChartOption.Chart, FunnelChartOption.Analyze, FunnelChartOption.Style> {


    /**
     * Style holds one color string and an optional nested ValuesTitleBean. Both stay null until
     * they are set or read from input, so callers must null-check values_title before reading its
     * parts.
     */
    public static class Style {

        /**
         * Kept as raw text with no format check, so any string the input carries is stored and
         * returned as is.
         */
        private String color;
        private ValuesTitleBean values_title;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public ValuesTitleBean getValues_title() {
            return values_title;
        }

        public void setValues_title(ValuesTitleBean values_title) {
            this.values_title = values_title;
        }

        /**
         * A static nested class, so Gson can create it by reflection without an enclosing Style
         * instance. Every field is a String, including is_show, so a flag arrives as text such as
         * "true" and is never parsed here.
         */
        public static class ValuesTitleBean {
            private String is_show;
            private String title;
            /**
             * The annotation fixes the JSON key to "style", which equals the field name. Gson
             * binds through the field rather than the accessors, so the key stays "style" even
             * though the accessors are named getStyleX and setStyleX.
             */
            @SerializedName("style")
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

            /**
             * Reads the style field despite the X in its name; callers that want the title style
             * must use this accessor.
             */
            public String getStyleX() {
                return style;
            }

            public void setStyleX(String style) {
                this.style = style;
            }

            public String getPosition() {
                return position;
            }

            public void setPosition(String position) {
                this.position = position;
            }
        }
    }

    /**
     * Has no fields, so any JSON object in this slot becomes an empty instance and Gson drops its
     * keys. Writing the option back out therefore yields an empty object here.
     */
    public static class Analyze {
    }

    /**
     * Chart holds the data-binding part of the widget: the grouping field, the measured value
     * field, comparison, result filtering, count display and an axis number. Each of these is a
     * separate nested bean that is independently null when absent.
     */
    public static class Chart {


        private GroupAxisBean group_axis;
        private ValuesBeanX values;
        private CompareDataBean compare_data;
        private ResultFilterBean result_filter;
        /**
         * A primitive int, so a missing key leaves it at 0 and a stored 0 cannot be told apart
         * from an absent value.
         */
        private int axis_num;
        private CountDataBean count_data;

        public GroupAxisBean getGroup_axis() {
            return group_axis;
        }

        public void setGroup_axis(GroupAxisBean group_axis) {
            this.group_axis = group_axis;
        }

        public ValuesBeanX getValues() {
            return values;
        }

        public void setValues(ValuesBeanX values) {
            this.values = values;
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
         * Wraps a single FieldKeyBean under the key field_key. In this bean field_key is a nested
         * object, while inside FieldKeyBean the same key holds a plain string.
         */
        public static class GroupAxisBean {

            private FieldKeyBean field_key;


            public FieldKeyBean getField_key() {
                return field_key;
            }

            public void setField_key(FieldKeyBean field_key) {
                this.field_key = field_key;
            }


            public static class FieldKeyBean {
                private String field_key;
                private String alias;
                /**
                 * Read as an int here, so a non-numeric JSON value in this key makes Gson fail the
                 * whole parse. The field_id in CalculateConfigBean.ValuesBean is a String instead.
                 */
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

        /**
         * Has the same shape as GroupAxisBean, one field_key object. Its FieldKeyBeanX, however,
         * carries expression, show_type, type, cumulation and calculate_config as well, and the X
         * suffix keeps it distinct from CalculateConfigBean.ValuesBean.
         */
        public static class ValuesBeanX {
            private FieldKeyBeanX field_key;

            public FieldKeyBeanX getField_key() {
                return field_key;
            }

            public void setField_key(FieldKeyBeanX field_key) {
                this.field_key = field_key;
            }

            public static class FieldKeyBeanX {

                private String field_key;
                private int field_id;
                private String alias;
                private String expression;
                private String order;
                /**
                 * Nested formatting object that is null when the input omits it; readers must
                 * check it before reaching unit, decimal or value_format.
                 */
                private ShowTypeBean show_type;
                private String type;
                private String cumulation;
                /**
                 * Null unless the input supplies a calculation block, so the formula and its
                 * operand list are reachable only after a null check.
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

                public ShowTypeBean getShow_type() {
                    return show_type;
                }

                public void setShow_type(ShowTypeBean show_type) {
                    this.show_type = show_type;
                }

                public String getCumulation() {
                    return cumulation;
                }

                public void setCumulation(String cumulation) {
                    this.cumulation = cumulation;
                }

                /**
                 * All five scalar settings are Strings, so digit counts and switches stay text.
                 * For example, a JSON 2 under decimal is read by Gson as "2", and a caller needing
                 * a number must parse it.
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
                 * Pairs a formula string with the list of operand entries it uses. The list is
                 * null when the key is absent and empty when the input holds [].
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

                    /**
                     * Returns the stored list itself, not a copy, so adding or removing entries
                     * through it changes this bean.
                     */
                    public List<ValuesBean> getValues() {
                        return values;
                    }

                    public void setValues(List<ValuesBean> values) {
                        this.values = values;
                    }

                    /**
                     * Here field_id is a String, unlike the int field_id in both FieldKeyBean
                     * classes. Matching an operand to a field needs a conversion, e.g. "12"
                     * against 12.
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
         * All three settings are kept as unparsed Strings, including is_show and date_range. Any
         * date logic must interpret the text elsewhere.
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

        public static class ResultFilterBean {
            /**
             * Unlike the String is_show fields in the sibling beans, this one is a boolean. It
             * defaults to false when the key is absent, and its getter follows the isX bean naming
             * for booleans.
             */
            private boolean is_show;
            /**
             * Each entry describes one filter condition. The list is null when no filter block or
             * options key is present, so callers must check it before iterating.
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
             * Combines a field key, an expression and a value with an optional nested key/value
             * pair. All of them are Strings or a nested bean, and none are validated.
             */
            public static class OptionsBean {
                private String field_key;
                private String expression;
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
                 * A simple key/value pair of Strings that is null as a whole when sub_field_key is
                 * missing from the entry.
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
         * All three fields are Strings. The accessors appear in a different order from the fields,
         * which has no effect because Gson binds fields by name.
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
    }
}
