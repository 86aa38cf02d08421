/*
 * Holds the sub-app values selected for one field and turns their item ids into push data.
 * addValue takes a SubAppValue as is or wraps a SubApp, and addValues appends a whole list.
 * getPushData writes one list of item ids under the field id key, but only when both the field and
 * its configuration allow user changes.
 */
package com.jalsalio.sdk.domain.field;

import com.jalsalio.sdk.domain.SubApp;
import com.jalsalio.sdk.domain.field.configuration.SubAppConfiguration;
import com.jalsalio.sdk.domain.field.value.SubAppValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubAppField extends Field {
    private List<SubAppValue> values;
    private SubAppConfiguration config;

    public SubAppField(String externalId) {
        super(externalId);

        values = new ArrayList<SubAppValue>();
    }

    @Override
    public List<? extends Pushable> getPushables() {
        return null;
    }

    public SubAppConfiguration getConfig() {
        return config;
    }

    public void setConfig(SubAppConfiguration config) {
        this.config = config;
    }

    @Override
    public void addValue(Object value) throws FieldTypeMismatchException {
        final SubAppValue v = validateValue(value);
        // There is no equality check, so appending the same value twice leaves two entries.
        values.add(v);
    }


    @Override
    public SubAppValue getValue(int index) {
        // An index outside 0..valuesCount()-1 makes ArrayList.get throw IndexOutOfBoundsException.
        return values != null ? values.get(index) : null;
    }


    @Override
    public int valuesCount() {
        return values != null ? values.size() : 0;
    }

    private SubAppValue validateValue(final Object value) throws FieldTypeMismatchException {
        if (value instanceof SubAppValue) {
            return (SubAppValue) value;
        }

        else if (value instanceof SubApp) {
            return new SubAppValue((SubApp) value);
        }

        throw new FieldTypeMismatchException();
    }

    @Override
    public HashMap<String, Object> getPushData() {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        return getPushData(map);
    }

    @Override
    public HashMap<String, Object> getPushData(HashMap<String, Object> map) {

        // config is read whenever isAllowModify() is true, so it must be set by then. All values
        // go into one list under a single key: field id 7 with two sub-apps gives "7" mapped to
        // both item ids in list order. An empty values list still writes "7" mapped to an empty
        // list.
        if (isAllowModify() && config.getAllowUserModify()) {
            List<String> valueList = new ArrayList<>();
            for (SubAppValue v: values) {
                valueList.add(v.getValue().getItemId());
            }
            map.put(String.valueOf(getFieldId()),valueList);
        }


        return map;
    }

    @Override
    public SubAppConfiguration getConfiguration() {
        return this.config;
    }

    /**
     * @see com.jalsalio.sdk.domain.field.Field#clearValues()
     */
    @Override
    public void clearValues() {
        values.clear();
    }

	@Override
	public void addValues(Object values) {
        // The cast checks only that the argument is a List. Its elements are not type-checked and
        // no duplicates are filtered.
        this.values.addAll((List<SubAppValue>) values);
	}

}
