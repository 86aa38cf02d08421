/*
 * Describes how one single-stat value is computed and displayed. It names the field to read by
 * key, id, name and type, and adds an optional format and expression, a ShowType for number
 * formatting and an alignment. Everything is plain data with getters, setters and a toString, and
 * nothing here validates or combines the values.
 */
package com.bratelin.model2.dashboard.widget.option;

import java.io.Serializable;

public class SingleStatValueConfig implements Serializable {
    private String type;
    /**
     * In the sample below, field_key "244" and field_id 244 name the same field; both are kept,
     * and each can be set independently.
     */
    private String field_key;
    private int field_id;
    private String ext_format;
    private String field_type;
    private String field_name;
    private String expression;
    /**
     * Null when the source carries no show_type block; callers must check before reading its
     * options.
     */
    private ShowType show_type;


    /**
     * Candidate values for align; the setter accepts any text, and align stays null unless set.
     */
    public static final String ALIGN_LEFT = "left";
    public static final String ALIGN_RIGHT = "right";
    public static final String CENTER = "center";

    /**
     * Meant to hold one of the constants above, e.g. "center" in the sample.
     */
    private String align;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getExt_format() {
        return ext_format;
    }

    public void setExt_format(String ext_format) {
        this.ext_format = ext_format;
    }

    public String getField_type() {
        return field_type;
    }

    public void setField_type(String field_type) {
        this.field_type = field_type;
    }

    public String getField_name() {
        return field_name;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public ShowType getShow_type() {
        return show_type;
    }

    public void setShow_type(ShowType show_type) {
        this.show_type = show_type;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    /**
     * Lists every field and prints show_type through ShowType.toString, for logging.
     */
    @Override
    public String toString() {
        return "SingleStatValueConfig{" +
                "type='" + type + '\'' +
                ", field_key='" + field_key + '\'' +
                ", field_id=" + field_id +
                ", ext_format='" + ext_format + '\'' +
                ", field_type='" + field_type + '\'' +
                ", field_name='" + field_name + '\'' +
                ", expression='" + expression + '\'' +
                ", show_type=" + show_type +
                ", align='" + align + '\'' +
                '}';
    }

    /**
     * Number formatting options for the value, all optional: the text fields are nullable Strings
     * and thousandth defaults to false.
     */
    public static class ShowType implements Serializable {
        /* 单位,如元 */
        private String unit;
        /* 合并每x的,作为显示单位  */
        private String compose;
        /* 小数位 */
        private String decimal;
        /* 数字显示还是百分比显示 */
        private String value_format;
        /* 是否千分位 */
        private boolean thousandth;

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

        /**
         * Held as text, so any numeric use needs parsing, and null or non-numeric text must be
         * handled at that point.
         */
        public String getDecimal() {
            return decimal;
        }

        public void setDecimal(String decimal) {
            this.decimal = decimal;
        }

        public String getValue_format() {
            return value_format;
        }

        public void setValue_format(String value_format) {
            this.value_format = value_format;
        }

        public boolean isThousandth() {
            return thousandth;
        }

        public void setThousandth(boolean thousandth) {
            this.thousandth = thousandth;
        }

        @Override
        public String toString() {
            return "ShowType{" +
                    "unit='" + unit + '\'' +
                    ", compose='" + compose + '\'' +
                    ", decimal='" + decimal + '\'' +
                    ", value_format='" + value_format + '\'' +
                    ", thousandth=" + thousandth +
                    '}';
        }
    }


    /*
    {
        "field_key": "244",
        "field_id": 244,
        "field_type": "number",
        "type": "single",
        "ext_format": "",
        "field_name": "总工时",
        "show_type": {
            "unit": "元",
            "compose": 1,
            "decimal": 3,
            "value_format": "number",
            "thousandth": true
        },
        "align": "center"
	}
	 */
}
