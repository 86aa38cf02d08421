/*
 * Default setting value holding a number as a string, replacing null with "".
 */
package com.jalsalio.sdk.domain.field.value;

public class NumberDefaultValue extends RelationshipDefaultSettingValue {

    private String value = "";

    public NumberDefaultValue(String value) {
        this.value = value == null ? "" : value;
    }

    public String getValue() {
        return value;
    }
}
