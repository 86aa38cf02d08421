/*
 * Holds the settings of a scatter chart widget as plain mutable objects that Gson can fill from
 * JSON and write back out. The three top-level nested types, Chart, Analyze and Style, are passed
 * as type arguments to ChartWidgetOption2, and each reaches its leaf settings only through further
 * nested bean classes. No method computes anything: every getter returns its field and every
 * setter overwrites it, so a value read later is whatever the JSON or a caller last stored. Most
 * leaf values, including flags and numeric-looking ones, are Strings, and a key absent from the
 * JSON leaves its field null, false or 0.
 */
package com.bratelin.model2.dashboard.widget.option.chart;

import com.google.gson.annotations.SerializedName;
import com.bratelin.model2.dashboard.widget.option.ChartWidgetOption2;

import java.util.List;

/**
 * Passes the nested classes to ChartWidgetOption2 in the order Chart, Analyze, Style. The three
 * share no supertype besides Object, so only this order decides which class fills each of the base
 * type's three parameters.
 */
public class ScatterChartOption extends ChartWidgetOption2<ScatterChartOption.Chart, ScatterChartOption.Analyze, ScatterChartOption.Style> {
    /**
     * Carries only the markline list. A JSON object without a markline key leaves the list null
     * rather than empty, so callers must check for null before iterating.
     */
    public static class Analyze {
        private List<MarklineBean> markline;

        public List<MarklineBean> getMarkline() {
            return markline;
        }

        /**
         * Stores the caller's list reference without copying it, so later changes to that list
         * show through getMarkline. Passing null clears the setting.
         */
        public void setMarkline(List<MarklineBean> markline) {
            this.markline = markline;
        }

        /**
         * One entry of the markline list. All eight fields, including show and value, are kept as
         * raw Strings, so any parsing into numbers or flags happens in the code that reads them,
         * and a key missing from its JSON element stays null.
         */
        public static class MarklineBean {
            private String title;
            private String direction;
            private String type;
            private String value;
            /**
             * Field names with underscores, such as line_color, match their JSON keys directly
             * under Gson's default naming. Renaming a field renames its key unless a
             * SerializedName annotation is added, as is done for styleX below.
             */
            private String line_color;
            private String line_type;
            private String show;
            /**
             * The name field_key recurs in ColorBean and in the result filter options, where it is
             * also a String. In the axis and group beans, field_key is instead a nested object.
             */
            private String field_key;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDirection() {
                return direction;
            }

            public void setDirection(String direction) {
                this.direction = direction;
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

            public String getField_key() {
                return field_key;
            }

            public void setField_key(String field_key) {
                this.field_key = field_key;
            }
        }
    }

    /**
     * Groups the visual settings. Its x_axis and y_axis are lists, while Chart holds a single
     * XAxisBean and YAxisBean. A payload must therefore give arrays here and objects there, and
     * Gson rejects the JSON if the shapes are swapped.
     */
    public static class Style {
        private SectionBean section;
        private ShowScaleBean show_scale;
        private ValuesTitleBean values_title;
        /**
         * XAxisBeanX and YAxisBeanX are separate classes from Chart's XAxisBean and YAxisBean
         * despite the similar names. These two hold show flags and bounds, while Chart's axis
         * beans hold field bindings.
         */
        private List<XAxisBeanX> x_axis;
        private List<YAxisBeanX> y_axis;
        /**
         * Each ColorBean pairs a colour String with a field_key. Finding the colour for a field
         * means scanning the list, and nothing here stops two entries from sharing a field_key.
         */
        private List<ColorBean> color;

        public SectionBean getSection() {
            return section;
        }

        public void setSection(SectionBean section) {
            this.section = section;
        }

        public ShowScaleBean getShow_scale() {
            return show_scale;
        }

        public void setShow_scale(ShowScaleBean show_scale) {
            this.show_scale = show_scale;
        }

        public ValuesTitleBean getValues_title() {
            return values_title;
        }

        public void setValues_title(ValuesTitleBean values_title) {
            this.values_title = values_title;
        }

        /**
         * Returns the stored list itself, not a copy, so edits made through the returned list
         * change this Style.
         */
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

        public List<ColorBean> getColor() {
            return color;
        }

        public void setColor(List<ColorBean> color) {
            this.color = color;
        }

        public static class ColorBean {
            private String color;
            private String field_key;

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
         * Has the same four String fields as XAxisBeanX but is a distinct class, so neither can be
         * passed for the other. A field added to one axis class has to be added to the other if
         * both axes should stay alike.
         */
        public static class YAxisBeanX {
            private String is_show;
            private String show_title;
            /**
             * The bounds are Strings, so an empty or non-numeric max or min is stored as given and
             * any numeric check falls to the reader. For example, "100" and "0" stay text until
             * someone parses them.
             */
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
         * Holds the show flags and bounds for one entry of Style.x_axis. Each value is null when
         * its key is absent from that array element.
         */
        public static class XAxisBeanX {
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
         * Title settings for the values. Here is_show is a String, unlike the boolean is_show of
         * ResultFilterBean, so a missing key gives null here but false there.
         */
        public static class ValuesTitleBean {
            private String is_show;
            private String title;
            /**
             * The JSON key is style, not styleX. Gson reads and writes this field under that name,
             * so renaming the Java field or its accessors leaves the JSON format unchanged.
             * Removing the annotation would switch the key to styleX, and existing payloads would
             * then leave this field null.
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
             * Accessor names follow the Java field, not the JSON key, because Gson binds through
             * the field and not through these methods.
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
         * Two String switches whose names echo Chart's symbol_size and saturation settings. This
         * class only records the switches, and nothing here links a switch to the matching Chart
         * bean.
         */
        public static class ShowScaleBean {
            private String is_symbol_size;
            private String is_saturation;

            public String getIs_symbol_size() {
                return is_symbol_size;
            }

            public void setIs_symbol_size(String is_symbol_size) {
                this.is_symbol_size = is_symbol_size;
            }

            public String getIs_saturation() {
                return is_saturation;
            }

            public void setIs_saturation(String is_saturation) {
                this.is_saturation = is_saturation;
            }
        }

        /**
         * Holds show_title and line_type as Strings. The line_type in MarklineBean is a separate
         * value with no link to this one.
         */
        public static class SectionBean {
            private String show_title;
            private String line_type;

            public String getShow_title() {
                return show_title;
            }

            public void setShow_title(String show_title) {
                this.show_title = show_title;
            }

            public String getLine_type() {
                return line_type;
            }

            public void setLine_type(String line_type) {
                this.line_type = line_type;
            }
        }
    }

    /**
     * Binds the chart to data. Group, x_axis and y_axis each wrap a field-key object, and the
     * remaining members hold further options. Each member is a single nested object and stays null
     * when missing, so a chain such as getX_axis().getField_key().getAlias() needs a null check at
     * every step.
     */
    public static class Chart {
        private GroupBean group;
        private XAxisBean x_axis;
        private YAxisBean y_axis;
        private SymbolSizeBean symbol_size;
        private SaturationBean saturation;
        private CompareDataBean compare_data;
        private ResultFilterBean result_filter;
        private CountDataBean count_data;

        public GroupBean getGroup() {
            return group;
        }

        public void setGroup(GroupBean group) {
            this.group = group;
        }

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

        public SymbolSizeBean getSymbol_size() {
            return symbol_size;
        }

        public void setSymbol_size(SymbolSizeBean symbol_size) {
            this.symbol_size = symbol_size;
        }

        public SaturationBean getSaturation() {
            return saturation;
        }

        public void setSaturation(SaturationBean saturation) {
            this.saturation = saturation;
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
         * Holds is_show, count_type and position, all as Strings. The name count_type also appears
         * in SaturationBean, SymbolSizeBean and FieldKeyBeanXX, each as its own independent
         * String.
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
         * Unlike most beans here, its flag and count are primitives: is_show is a boolean and
         * group_num an int. A JSON object without those keys yields false and 0 rather than null,
         * so callers cannot tell an absent key from an explicit false or 0.
         */
        public static class ResultFilterBean {
            private boolean is_show;
            private int group_num;
            private List<OptionsBean> options;

            /**
             * The isIs_show name follows the JavaBean rule for boolean getters. Gson does not use
             * it, so the JSON key remains is_show.
             */
            public boolean isIs_show() {
                return is_show;
            }

            public void setIs_show(boolean is_show) {
                this.is_show = is_show;
            }

            public int getGroup_num() {
                return group_num;
            }

            /**
             * No range check is made, so a zero or negative group_num is stored as given.
             */
            public void setGroup_num(int group_num) {
                this.group_num = group_num;
            }

            /**
             * Null when the options key is missing. Otherwise the entries keep the order of the
             * JSON array, because Gson fills a List element by element.
             */
            public List<OptionsBean> getOptions() {
                return options;
            }

            public void setOptions(List<OptionsBean> options) {
                this.options = options;
            }

            /**
             * One filter condition. It holds field_key, expression and value as Strings, plus an
             * optional sub_field_key pair. Nothing here checks that expression has any particular
             * form or that value suits it.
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
                 * A bare key and value pair of Strings. Both are null when sub_field_key is
                 * present but empty, while an absent sub_field_key leaves the whole reference in
                 * OptionsBean null.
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
         * The date_field and date_range values are plain Strings. No date parsing or range check
         * happens here, so a malformed range is only found by the code that reads it.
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
         * Has the same three String fields as SymbolSizeBean but is a separate class. Because step
         * is text, "5" and "5.0" are stored as different values.
         */
        public static class SaturationBean {
            private String count_type;
            private String compute;
            private String step;

            public String getCount_type() {
                return count_type;
            }

            public void setCount_type(String count_type) {
                this.count_type = count_type;
            }

            public String getCompute() {
                return compute;
            }

            public void setCompute(String compute) {
                this.compute = compute;
            }

            public String getStep() {
                return step;
            }

            public void setStep(String step) {
                this.step = step;
            }
        }

        /**
         * Mirrors SaturationBean field for field. Chart keeps one of each, under symbol_size and
         * saturation, and changing one class does not change the other.
         */
        public static class SymbolSizeBean {
            private String count_type;
            private String compute;
            private String step;

            public String getCount_type() {
                return count_type;
            }

            public void setCount_type(String count_type) {
                this.count_type = count_type;
            }

            public String getCompute() {
                return compute;
            }

            public void setCompute(String compute) {
                this.compute = compute;
            }

            public String getStep() {
                return step;
            }

            public void setStep(String step) {
                this.step = step;
            }
        }

        /**
         * Wraps a single FieldKeyBeanXX under the key field_key, so the JSON nests field_key
         * inside field_key. The outer key holds the object and the inner key holds a String.
         */
        public static class YAxisBean {
            private FieldKeyBeanXX field_key;

            public FieldKeyBeanXX getField_key() {
                return field_key;
            }

            public void setField_key(FieldKeyBeanXX field_key) {
                this.field_key = field_key;
            }

            /**
             * The y-axis field binding. Unlike the x-axis FieldKeyBeanX, it has count_type but no
             * type, expression or calculate_config. Its field_id is an int, so a missing id reads
             * as 0.
             */
            public static class FieldKeyBeanXX {
                private String field_key;
                private String alias;
                private int field_id;
                private String count_type;
                private ShowTypeBeanX show_type;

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

                public String getCount_type() {
                    return count_type;
                }

                public void setCount_type(String count_type) {
                    this.count_type = count_type;
                }

                public ShowTypeBeanX getShow_type() {
                    return show_type;
                }

                public void setShow_type(ShowTypeBeanX show_type) {
                    this.show_type = show_type;
                }

                /**
                 * Number display settings for the y-axis field. Unit, compose, decimal and
                 * thousandth are Strings, so a decimal of "2" must be parsed by the reader before
                 * use. The structure matches the x-axis ShowTypeBean, but the two classes are not
                 * related.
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
                     * The field names are kept as these identifiers, and under Gson's default
                     * naming they are also the exact JSON keys. A payload must use the same
                     * characters for its values to land here, and each value stays null when its
                     * key is absent.
                     */
                    public static class ValueFormatBeanX {
                        private String 千;
                        private String 百万;
                        private String 亿;
                        private String 万;
                        private String 千分数;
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

        /**
         * Wraps FieldKeyBeanX under field_key. This follows the same nesting as YAxisBean and
         * GroupBean, but each of the three uses its own field-key class.
         */
        public static class XAxisBean {
            private FieldKeyBeanX field_key;

            public FieldKeyBeanX getField_key() {
                return field_key;
            }

            public void setField_key(FieldKeyBeanX field_key) {
                this.field_key = field_key;
            }

            /**
             * The x-axis field binding and the richest of the three field-key classes. Besides
             * field_key, alias and the int field_id, it has type, expression, show_type and
             * calculate_config, and each of those stays null when absent.
             */
            public static class FieldKeyBeanX {
                private String field_key;
                private String alias;
                private int field_id;
                private String type;
                private String expression;
                private ShowTypeBean show_type;
                /**
                 * Holds a formula and the values it draws on. Nothing in this class evaluates the
                 * formula or checks that it agrees with the values list.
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

                public ShowTypeBean getShow_type() {
                    return show_type;
                }

                public void setShow_type(ShowTypeBean show_type) {
                    this.show_type = show_type;
                }

                /**
                 * Has the same four Strings and value_format object as ShowTypeBeanX but is a
                 * separate class. Code that handles both axes must treat the two types
                 * individually.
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
                     * Has the same six identifiers as ValueFormatBeanX, but the classes are
                     * separate. Copying a format from the x axis to the y axis therefore has to go
                     * field by field.
                     */
                    public static class ValueFormatBean {
                        private String 千;
                        private String 百万;
                        private String 亿;
                        private String 万;
                        private String 千分数;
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

                /**
                 * The formula is a raw String and values is a List of ValuesBean. A JSON object
                 * without values leaves the list null, not empty.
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
                     * FieldKeyBeanXX store field_id as an int. Matching a value to a field
                     * therefore needs a conversion on one side, for example comparing "12" with 12
                     * after Integer.parseInt.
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
         * Holds the grouping field as a FieldKeyBean under field_key, and stays null when the
         * group key is absent.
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
             * The group field binding. Like the axis field keys it has field_key, alias and an int
             * field_id, plus ext_format, which only this class has and which is stored as an
             * unchanged String.
             */
            public static class FieldKeyBean {
                private String field_key;
                private String alias;
                private int field_id;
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

                /**
                 * Accepts any int, including 0. Since 0 is also the value left when the JSON omits
                 * field_id, an explicit 0 cannot be told apart from an absent id.
                 */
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
        }
    }

}
