/*
 * Edits a user field with a single-or-multiple choice. onCheckedChanged turns the checked button
 * into the type string "single" or "multi", and getFieldData stores that string in a new
 * ContactConfiguration on the same UserField, together with the required flag and the description.
 * bindFieldData checks the button that matches the stored type, and through the listener this also
 * refreshes the type string, so a loaded field keeps its setting when saved without edits.
 */
package com.bratelin.creater.table.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.bratelin.R;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.UserField;
import com.jalsalio.sdk.domain.field.configuration.ContactConfiguration;

public class UserFieldFragment extends BaseFieldFragment implements
        RadioGroup.OnCheckedChangeListener {
    private EditText mDefaultValueEditText;
    private EditText mDescriptionEditText;
    private RadioGroup mRadioGroup;
    /**
     * Starts as "single", so a form whose radio group is never touched saves a single-user
     * configuration.
     */
    private String type = "single";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_table_field_user;
    }

    @Override
    public void buildView(View view) {
        mRadioGroup = (RadioGroup) builder.buildRadioButtonView();
        mRadioGroup.setOnCheckedChangeListener(this);
        mDescriptionEditText = (EditText) builder.buildDescriptionView();
    }

    @Override
    protected com.jalsalio.sdk.domain.field.Field.Type getType() {
        return Field.Type.user;
    }

    @Override
    public Field getFieldData() {
        UserField userField = (UserField) getField();
        userField.setRequired(isFillMust());
        userField.setType(getType());
        userField.setDescription(mDescriptionEditText.getText().toString());
        // A fresh configuration replaces any stored one, so only the type string carries over on
        // save.
        ContactConfiguration contactConfiguration = new ContactConfiguration();
        contactConfiguration.setType(type);
        userField.setConfig(contactConfiguration);
        return userField;
    }

    @Override
    public void bindFieldData() {
        UserField userField = (UserField) getField();
        if (objectNotNull(userField.getConfig())) {
            if (objectNotNull(userField.getConfig().getType())) {
                // Any stored type other than "single", such as "multi", checks the multiple
                // button; a missing configuration or type falls back to single.
                if ("single".equals(userField.getConfig().getType())) {
                    mRadioGroup.check(R.id.radio_btn_single);
                } else {
                    mRadioGroup.check(R.id.radio_btn_multiple);
                }
            } else {
                mRadioGroup.check(R.id.radio_btn_single);
            }
        } else {
            mRadioGroup.check(R.id.radio_btn_single);
        }
        if (validateText(userField.getDescription())) {
            mDescriptionEditText.setText(userField.getDescription());
            moveEditTextCursorToEnd(mDescriptionEditText);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_btn_single:
                this.type = "single";
                break;
            case R.id.radio_btn_multiple:
                // The multiple choice is stored as "multi", which bindFieldData treats as not
                // single when the field is reloaded.
                this.type = "multi";
                break;

            default:
                break;
        }
    }
}
