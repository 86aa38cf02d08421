/*
 * Holds a pie chart widget's option as a tree of plain data objects, with field names that mirror
 * the keys of its JSON form. The tree has three branches, passed as the type arguments of
 * ChartWidgetOption2. Chart describes the data: the grouping field, the measured value with its
 * format, calculation and compare settings, a date comparison, a result filter and a count
 * display. Style holds the graph type, the value title and the colors per field, and Analyze has
 * no fields. Every member is a getter or setter over its own field, so no state is shared and no
 * call order is required.
 */
package com.bratelin.model2.dashboard.widget.option.chart;

import com.google.gson.annotations.SerializedName;
import com.bratelin.model2.dashboard.widget.option.ChartWidgetOption2;

import java.util.List;

/**
 * Supplies the three nested types as ChartWidgetOption2's type arguments, in the order chart,
 * analyze, style; the class adds no fields or methods outside those nested types.
 */
public class PieChartOption extends ChartWidgetOption2<PieChartOption.Chart, PieChartOption.Analyze, PieChartOption.Style> {
    /**
     * Display settings for the pie; each of its three parts stays null until a setter or a
     * deserializer fills it, so readers must check for null before going deeper.
     */
    public static class Style {
        private GraphBean graph;
        private ValuesTitleBean values_title;
        /**
         * Each entry pairs a field key with a color; nothing here rejects two entries with the
         * same key, so how duplicates are resolved depends on whatever reads the list.
         */
        private List<PieColorBean> pie_color;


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

        public List<PieColorBean> getPie_color() {
            return pie_color;
        }

        /**
         * Keeps the list reference exactly as passed, without a copy, so later changes to the
         * caller's list show through getPie_color.
         */
        public void setPie_color(List<PieColorBean> pie_color) {
            this.pie_color = pie_color;
        }

        /**
         * Links one field key to one color; both are free-form strings and no format is checked
         * here.
         */
        public static class PieColorBean {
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
         * Settings for the title shown with the values; is_show is held as text rather than a
         * boolean, so any check on it must compare strings.
         */
        public static class ValuesTitleBean {

            private String is_show;
            private String title;
            /**
             * Gson reads and writes this field under the JSON key "style" while the Java field
             * stays styleX; renaming the field leaves the JSON unchanged, but editing the
             * annotation value changes which key is matched.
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

            /**
             * Returns what arrived under the JSON key "style", not a key named styleX.
             */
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
         * Carries only the graph type string; no set of allowed values is enforced in this class.
         */
        public static class GraphBean {
            private String type;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }


    /**
     * Data binding for the pie: one grouping field, one measured value, a date comparison, a
     * result filter and a count display, each null when the input omits it.
     */
    public static class Chart {

        /**
         * The field whose distinct values split the pie, wrapped in a single field-key object.
         */
        private GroupBean group;

        /**
         * The single measure wrapper; its inner type carries format, calculation and compare
         * settings that the group field lacks.
         */
        private ValuesBeanX values;

        private CompareDataBean compare_data;

        private ResultFilterBean result_filter;

        private CountDataBean count_data;


        public GroupBean getGroup() {
            return group;
        }

        public void setGroup(GroupBean group) {
            this.group = group;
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

        public CountDataBean getCount_data() {
            return count_data;
        }

        public void setCount_data(CountDataBean count_data) {
            this.count_data = count_data;
        }

        /**
         * Controls the shown count; all three settings, including is_show, are strings, so no type
         * conversion happens on read.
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
         * Unlike the string is_show fields elsewhere, is_show and group_num here are primitives,
         * so a missing key leaves them at false and 0 and a reader can't tell an absent value from
         * an explicit false or 0.
         */
        public static class ResultFilterBean {
            private boolean is_show;
            /**
             * As an int, a missing group_num reads back as 0 rather than null.
             */
            private int group_num;

            /**
             * Stays null when the input has no options key; an empty JSON array gives an empty
             * list instead.
             */
            private List<OptionsBean> options;

            public boolean isIs_show() {
                return is_show;
            }

            public void setIs_show(boolean is_show) {
                this.is_show = is_show;
            }

            public int getGroup_num() {
                return group_num;
            }

            public void setGroup_num(int group_num) {
                this.group_num = group_num;
            }

            public List<OptionsBean> getOptions() {
                return options;
            }

            public void setOptions(List<OptionsBean> options) {
                this.options = options;
            }

            /**
             * One filter condition: a field key, an expression string, an optional nested key and
             * value pair, and a comparison value held as text.
             */
            public static class OptionsBean {
                private String field_key;
                private String expression;

                /**
                 * Null when absent; when present it adds a key and value pair to the condition
                 * beside the plain value.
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
                 * Plain key and value pair, both strings, with no link checked between them.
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
         * A date comparison described by a date field, a date range and a show flag, all three
         * stored as strings.
         */
        public static class CompareDataBean {
            private String date_field;
            private String date_range;
            private String is_show;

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
         * Wraps exactly one measure definition; a list of measures would need a different shape
         * here.
         */
        public static class ValuesBeanX {

            private FieldKeyBeanX field_key;

            public FieldKeyBeanX getField_key() {
                return field_key;
            }

            public void setField_key(FieldKeyBeanX field_key) {
                this.field_key = field_key;
            }

            /**
             * Full description of the measured field; compared with the group's field type it adds
             * a type, show_type, calculate_config, compare_item and compare, but has no
             * ext_format.
             */
            public static class FieldKeyBeanX {
                private String field_key;
                private String alias;
                /**
                 * Held as an int here while CalculateConfigBean.ValuesBean holds field_id as a
                 * string, so matching the two, for example 12 against "12", needs a conversion.
                 */
                private int field_id;
                private String expression;
                private String order;

                /**
                 * Number formatting for the measure; null when the input has none.
                 */
                private ShowTypeBean show_type;

                /**
                 * Optional formula setup for a computed measure; null when the measure is not
                 * computed from one.
                 */
                private CalculateConfigBean calculate_config;

                /**
                 * Points at another field by numeric id together with an ext_format string.
                 */
                private CompareItemBean compare_item;
                private String type;

                /**
                 * Compare conditions on this measure; null when absent, and entries keep their
                 * input order.
                 */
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
                 * One compare condition; value is a list, so a single condition can carry several
                 * values, while field, type and from are single strings.
                 */
                public static class CompareBean {
                    private String field;
                    private String type;
                    private String from;

                    /**
                     * A JSON array of strings maps here; null when the key is missing.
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
                 * Formatting settings for the measure; decimal and thousandth are strings, so code
                 * that needs a number must parse them and would fail there on non-numeric text.
                 */
                public static class ShowTypeBean {
                    private String unit;
                    private String compose;
                    private String decimal;
                    private String thousandth;
                    /**
                     * Holds the named unit entries below; null when the input has no value_format.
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
                     * None of these fields has a SerializedName, so under Gson's default naming
                     * each Java field name is used as its JSON key verbatim; renaming a field
                     * changes the key it maps to.
                     */
                    public static class ValueFormatBean {

                        private String 百分数;
                        private String 千分数;
                        private String 千;
                        private String 万;
                        private String 百万;
                        private String 亿;

                        /**
                         * Accessor names repeat the field names unchanged so the bean keeps the
                         * same names on both sides of the mapping.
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
                 * Refers to another field by its int id, 0 when missing, and carries its
                 * ext_format text.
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
                 * A formula string plus the list of fields it draws on; nothing here checks that
                 * the formula and the list agree.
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
                         * Stored as a string, unlike the int field_id in FieldKeyBeanX and
                         * CompareItemBean, so lookups across them must convert one side.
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
            }
        }

        /**
         * Wraps the single grouping field of the pie.
         */
        public static class GroupBean {

            private FieldKeyBean field_key;

            public FieldKeyBean getField_key() {
                return field_key;
            }

            public void setField_key(FieldKeyBean field_key) {
                this.field_key = field_key;
            }

            /**
             * Grouping field description: id, key, alias, ext_format and order; a missing field_id
             * reads as 0 because it is an int.
             */
            public static class FieldKeyBean {
                private int field_id;
                private String field_key;
                private String alias;
                private String ext_format;
                private String order;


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
     * Has no fields, so Gson drops any keys found under it when reading and writes it back as an
     * empty object.
     */
    public static class Analyze {}
}
