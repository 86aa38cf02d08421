/*
 * Holds a default color and a list of alias-to-rgb entries, filled through Gson field names.
 */
package com.bratelin.model2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CategoryColorConfig implements Serializable {

    /**
     * The JSON key "default" is a Java keyword and cannot be a field name, so Gson maps it to
     * defaultColor.
     */
    @SerializedName("default")
    private CategoryColor defaultColor;
    private List<CategoryColor> map;

    public CategoryColor getDefaultColor() {
        return defaultColor;
    }

    public void setDefaultColor(CategoryColor defaultColor) {
        this.defaultColor = defaultColor;
    }

    public List<CategoryColor> getMap() {
        return map;
    }

    public void setMap(List<CategoryColor> map) {
        this.map = map;
    }

    /**
     * This class is non-static, so each CategoryColor holds a reference to an enclosing
     * CategoryColorConfig instance.
     */
    public class CategoryColor implements Serializable {
        private String alias;
        private String rgb;

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getRgb() {
            return rgb;
        }

        public void setRgb(String rgb) {
            this.rgb = rgb;
        }
    }
}
