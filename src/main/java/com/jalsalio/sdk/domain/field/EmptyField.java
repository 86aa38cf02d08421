/*
 * Stands for the "no field" choice: id 0, the constant NAME, no external id and no values.
 * getPushables and both getPushData variants return null, and clearValues and addValues do
 * nothing, so callers must handle null results.
 */
package com.jalsalio.sdk.domain.field;

import com.jalsalio.sdk.domain.field.configuration.AbstractConfiguration;

import java.util.HashMap;
import java.util.List;

public final class EmptyField extends Field {

    public static final long FIELD_ID = 0;
    public static final String NAME = "无";
    private static EmptyField mInstance;

    public EmptyField() {
        super(null);
        fieldId = FIELD_ID;
    }

    /**
     * Creates one shared instance on first call and returns it afterwards. The public constructor
     * still allows separate instances, which behave the same.
     */
    public static EmptyField getmInstance() {
        if (mInstance == null) {
            mInstance = new EmptyField();
        }
        return mInstance;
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

    @Override
    public String getName() {
        return NAME;
    }
}
