/*
 * Placeholder field with id -1 and no external id that holds no values. getPushables and both
 * getPushData variants return null, and clearValues and addValues ignore their input. It does not
 * override getName, so its name comes from Field.
 */
package com.jalsalio.sdk.domain.field;

import com.jalsalio.sdk.domain.field.configuration.AbstractConfiguration;

import java.util.HashMap;
import java.util.List;

public class FakeField extends Field {

    public static final long FIELD_ID = -1;

    public FakeField() {
        super(null);
        fieldId = FIELD_ID;
    }

    @Override
    public List<? extends Pushable> getPushables() {
        return null;
    }

    @Override
    public HashMap<String, Object> getPushData() {
        return null;
    }

    @Override
    public HashMap<String, Object> getPushData(HashMap<String, Object> valueData) {
        return null;
    }

    @Override
    public AbstractConfiguration getConfiguration() {
        return super.getConfiguration();
    }

    @Override
    public void clearValues() {

    }

    @Override
    public void addValues(Object o) {

    }

    @Override
    public long getFieldId() {
        return fieldId;
    }
}
