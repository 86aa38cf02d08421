/*
 * Holds a map chart's settings as nested mutable beans with getters and setters and no other
 * logic. Chart, Analyze and Style fill the three type arguments of ChartWidgetOption2; Analyze has
 * no members, so only Chart and Style carry data. Setters keep the object or list passed in and
 * getters hand back that same instance, so edits through a returned list change the stored option.
 * Several nested classes match LineChartOption's in name and shape but are separate types, so a
 * change made in one file does not reach the other.
 */
package com.bratelin.model2.dashboard.widget.option.chart;

import com.bratelin.model2.dashboard.widget.option.ChartWidgetOption2;

public class MapChartOption extends ChartWidgetOption2<MapChartOption.Chart, MapChartOption.Analyze, MapChartOption.Style> {

    /**
     * Has no fields or methods; in the shown code it appears only as the second type argument of
     * ChartWidgetOption2.
     */
    public static class Analyze {}


    /**
     * Unlike LineChartOption.Style it holds no axis settings, and its ValuesTitleBean has only
     * is_show where the line chart's has four fields.
     */
    public static class Style {

        private ShowScaleBean show_scale;
        private ValuesTitleBean values_title;
        /**
         * Written as the fully qualified java.util.List because this file imports nothing from
         * java.util; each entry pairs a colour string with a reverse string.
         */
        private java.util.List<ColorBean> color;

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

        public java.util.List<ColorBean> getColor() {
            return color;
        }

        public void setColor(java.util.List<ColorBean> color) {
            this.color = color;
        }

        /**
         * is_show is text, so a value of "false" is still a non-null string and a plain null check
         * would treat it as present.
         */
        public static class ShowScaleBean {

            private String is_show;

            public String getIs_show() {
                return is_show;
            }

            public void setIs_show(String is_show) {
                this.is_show = is_show;
            }
        }

        public static class ValuesTitleBean {

            private String is_show;

            public String getIs_show() {
                return is_show;
            }

            public void setIs_show(String is_show) {
                this.is_show = is_show;
            }
        }

        /**
         * reverse is a String rather than a boolean, and nothing in this class interprets it.
         */
        public static class ColorBean {

            private String color;
            private String reverse;

            public String getReverse() {
                return reverse;
            }

            public void setReverse(String reverse) {
                this.reverse = reverse;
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
     * Has no axis beans; its data field is a single ValuesBean plus a list of MapPositionBean, and
     * getValues().getField_key() throws NullPointerException on a new Chart until values is set.
     */
    public static class Chart {

        private ValuesBean values;
        private ResultFilterBean result_filter;
        private CountDataBean count_data;
        private java.util.List<MapPositionBean> map_position;

        public ValuesBean getValues() {
            return values;
        }

        public void setValues(ValuesBean values) {
            this.values = values;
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

        public java.util.List<MapPositionBean> getMap_position() {
            return map_position;
        }

        public void setMap_position(java.util.List<MapPositionBean> map_position) {
            this.map_position = map_position;
        }

        public static class ValuesBean {

            private FieldKeyBean field_key;

            public FieldKeyBean getField_key() {
                return field_key;
            }

            public void setField_key(FieldKeyBean field_key) {
                this.field_key = field_key;
            }

            /**
             * Carries field_key and field as separate strings plus count_type; compare is a single
             * CompareBean here, whereas the line chart's FieldKeyBeanX holds a list of them.
             */
            public static class FieldKeyBean {

                private String field_key;
                private String field;
                private String count_type;
                private CompareBean compare;
                private ShowTypeBean show_type;

                public String getField_key() {
                    return field_key;
                }

                public void setField_key(String field_key) {
                    this.field_key = field_key;
                }

                public String getField() {
                    return field;
                }

                public void setField(String field) {
                    this.field = field;
                }

                public String getCount_type() {
                    return count_type;
                }

                public void setCount_type(String count_type) {
                    this.count_type = count_type;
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
                 * Identifies its field through a String named field, where LineChartOption's
                 * CompareBean uses field_id, so code copying between the two must map that name.
                 */
                public static class CompareBean {

                    private String field;
                    private String type;
                    private String from;
                    private java.util.List<String> value;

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

                    public java.util.List<String> getValue() {
                        return value;
                    }

                    public void setValue(java.util.List<String> value) {
                        this.value = value;
                    }
                }

                /**
                 * Same five properties as LineChartOption's ShowTypeBean but a separate class, so
                 * a value cannot be assigned across without copying each field.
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
                     * Same six non-ASCII String fields as LineChartOption's ValueFormatBean;
                     * renaming one here changes its accessors, such as get亿, in this class only.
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

        /**
         * Holds an int status where the line chart's filter holds a boolean is_show; status reads
         * 0 when never set, and nothing here gives meaning to any status value.
         */
        public static class ResultFilterBean {

            private java.util.List<OptionsBean> options;
            private int status;

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public java.util.List<OptionsBean> getOptions() {
                return options;
            }

            public void setOptions(java.util.List<OptionsBean> options) {
                this.options = options;
            }

            /**
             * Same four properties as the line chart's OptionsBean; sub_field_key is null unless
             * set.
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
         * All three settings are strings, so is_show here is text rather than a boolean.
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
         * Combines position and map_range strings with a ProvinceBean and a CityBean; nothing
         * forces any of them to be set, so each may be null.
         */
        public static class MapPositionBean {

            private String position;
            private ProvinceBean province;
            private CityBean city;
            private String map_range;

            public String getPosition() {
                return position;
            }

            public void setPosition(String position) {
                this.position = position;
            }

            public ProvinceBean getProvince() {
                return province;
            }

            public void setProvince(ProvinceBean province) {
                this.province = province;
            }

            public CityBean getCity() {
                return city;
            }

            public void setCity(CityBean city) {
                this.city = city;
            }

            public String getMap_range() {
                return map_range;
            }

            public void setMap_range(String map_range) {
                this.map_range = map_range;
            }

            /**
             * field_id is an int and reads 0 when never set.
             */
            public static class ProvinceBean {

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
             * field_id is a String here while ProvinceBean.field_id is an int, so comparing the
             * two, for example "7" against 7, needs a conversion such as Integer.parseInt.
             */
            public static class CityBean {

                private String field_id;
                private String ext_format;

                public String getField_id() {
                    return field_id;
                }

                public void setField_id(String field_id) {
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
