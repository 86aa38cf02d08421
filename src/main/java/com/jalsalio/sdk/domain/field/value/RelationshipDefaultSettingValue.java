/*
 * Base for relationship default setting values, holding one AbstractValue.Relation that callers
 * read and replace through the getter and setter.
 */
package com.jalsalio.sdk.domain.field.value;

import java.io.Serializable;

public class RelationshipDefaultSettingValue implements Serializable {

    private AbstractValue.Relation relation;

    public AbstractValue.Relation getRelation() {
        return relation;
    }

    public void setRelation(AbstractValue.Relation relation) {
        this.relation = relation;
    }
}
