/*
 * Represents the fixed creation-time field as a DateField with a constant id and name, a lazily
 * created default DateConfiguration and a helper that appends a creation date string as a value.
 */
package com.jalsalio.sdk.domain.field;

import com.jalsalio.sdk.domain.field.configuration.DateConfiguration;
import com.jalsalio.sdk.domain.field.value.DateValue;

public class CreateOnField extends DateField {

    public static final String NAME = "创建时间";
    /**
     * This id is not final, so assigning it changes what getFieldId returns for every instance.
     */
    public static long FIELD_ID = 2;
    private DateConfiguration mConfiguration;

    public CreateOnField() {
        super(CreateOnField.class.getSimpleName());
        fieldId = FIELD_ID;
    }

    public CreateOnField(String externalId) {
        super(externalId);
    }

    @Override
    public long getFieldId() {
        return FIELD_ID;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public DateConfiguration getConfiguration() {
        if (mConfiguration == null) {
            mConfiguration = new DateConfiguration() {
            };
        }
        return mConfiguration;
    }

    public CreateOnField setCreateOn(final String date) {

        // The anonymous DateValue returns the captured string unchanged, so the caller decides its
        // format. A null date stays null.
        getPushables().add(new DateValue() {
            @Override
            public String getValue() {
                return date;
            }
        });
        return this;
    }
}
