package com.bratelin.model2;

import com.jalsalio.sdk.domain.field.Field;

/**
 * A field a shared table may be ordered by: its id, name and type.
 */
public class OrderByField {
    private String fieldId;
    private String name;
    private Field.Type type;

    public OrderByField(String fieldId, String name, Field.Type type) {
        this.fieldId = fieldId;
        this.name = name;
        this.type = type;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getName() {
        return name;
    }

    public Field.Type getType() {
        return type;
    }
}
