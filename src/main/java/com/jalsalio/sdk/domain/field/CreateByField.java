/*
 * Represents the fixed creator field as a UserField with a constant id and name, a lazily built
 * contact configuration and a helper that appends the creating user as a value. getFieldId and
 * getName ignore instance state and return the constants.
 */
package com.jalsalio.sdk.domain.field;

import com.bratelin.model2.User;
import com.jalsalio.sdk.domain.field.configuration.ContactConfiguration;
import com.jalsalio.sdk.domain.field.value.UserValue;

public class CreateByField extends UserField {

    public static final long FIELD_ID = 1;
    public static final String NAME = "创建人";

    /**
     * Only this constructor stores FIELD_ID in fieldId; getFieldId returns the constant either
     * way.
     */
    public CreateByField() {
        super(CreateByField.class.getSimpleName());
        fieldId = FIELD_ID;
    }

    public CreateByField(String externalId) {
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

    private ContactConfiguration mConfiguration;

    @Override
    public ContactConfiguration getConfiguration() {
        if (mConfiguration == null) {
            // Built on first call and cached, with its type fixed to "single".
            mConfiguration = new ContactConfiguration() {
                @Override
                public String getType() {
                    return "single";
                }
            };
        }
        return mConfiguration;
    }

    public CreateByField setUserValue(final User user) {
        // The value reads id and name from the captured user on each call, with id 0 and null name
        // for a null user. Returns this for chaining.
        getPushables().add(new UserValue(null) {
            @Override
            public long getUserId() {
                return user == null ? 0 : user.getUserId();
            }

            @Override
            public String getName() {
                return user == null ? null : user.getName();
            }
        });
        return this;
    }
}
