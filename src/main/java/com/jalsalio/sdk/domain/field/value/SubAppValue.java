/*
 * Field value wrapping a SubApp, which callers read and replace through the getter and setter.
 */
package com.jalsalio.sdk.domain.field.value;

import com.jalsalio.sdk.domain.SubApp;

import java.util.HashMap;

public class SubAppValue extends AbstractValue {

    private SubApp value;

    public SubAppValue(SubApp subApp) {
        this.value = subApp;
    }

    @Override
    public HashMap<String, Object> getPushData() {
        // Returns null rather than a map, so this value supplies no push data.
        return null;
    }

    public SubApp getValue() {
        return value;
    }

    public void setValue(SubApp value) {
        this.value = value;
    }
}
