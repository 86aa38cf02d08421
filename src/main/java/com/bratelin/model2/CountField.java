/*
 * Describes one field offered for grouped statistics. It holds the list of CountType options that
 * can be applied to the field, flags for selection and read-only editing, and settings for a unit
 * suffix. addOrderItem returns the same instance, so options can be chained while the object is
 * built. Nothing here computes values; it only holds state.
 */
package com.bratelin.model2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 按分组统计的字段
 */
public class CountField implements Serializable {
    private String fieldName;
    /**
     * Starts as an empty list so addOrderItem works without setCountTypeList. Setting it to null
     * makes the next addOrderItem throw NullPointerException.
     */
    private List<CountType> countTypeList = new ArrayList<>();

    private boolean hasSelected;//是否已经选择了排序项
    private long fieldId;
    private boolean isAttachField;//是否是虚构的字段
    private boolean isUpdating;//是否是只能读取的修改
    private boolean isSurfix;//是否加单位后缀
    private String unitName;//单位名
    private boolean hasUnitName;//是否有单位名
    public boolean isAttachField() {
        return isAttachField;
    }
    public void setAttachField(boolean attachField) {
        isAttachField = attachField;
    }

    /**
     * The only constructor. The flags default to false, fieldId to 0 and unitName to null.
     */
    public CountField(String fieldName) {
        this.fieldName = fieldName;
    }
    public boolean isSurfix() {
        return isSurfix;
    }
    public void setIsSurfix(boolean isSurfix) {
        this.isSurfix = isSurfix;
    }
    public String getUnitName() {
        return unitName;
    }
    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
    public boolean isHasUnitName() {
        return hasUnitName;
    }
    public void setHasUnitName(boolean hasUnitName) {
        this.hasUnitName = hasUnitName;
    }
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public List<CountType> getCountTypeList() {
        return countTypeList;
    }

    public void setCountTypeList(List<CountType> countTypeList) {
        this.countTypeList = countTypeList;
    }

    /**
     * Appends without checking for duplicates. For example, new
     * CountField("x").addOrderItem(a).addOrderItem(a) leaves two entries.
     */
    public CountField addOrderItem(CountType countType){
        countTypeList.add(countType);
        return this;
    }

    public boolean isHasSelected() {
        return hasSelected;
    }

    public void setHasSelected(boolean hasSelected) {
        // This flag is not derived from the isSelected values of the options, so callers must keep
        // the two in step themselves.
        this.hasSelected = hasSelected;
    }

    public boolean isUpdating() {
        return isUpdating;
    }

    public void setIsUpdating(boolean isUpdating) {
        this.isUpdating = isUpdating;
    }

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * One statistic option for a field. It holds a label, a sign string, a value string and a
     * selected flag, and nothing here interprets any of them.
     */
    public static class CountType implements Serializable {
        private String typeName;
        private String typeSign;
        private String value;
        private boolean isSelected;

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeSign() {
            return typeSign;
        }

        public void setTypeSign(String typeSign) {
            this.typeSign = typeSign;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
