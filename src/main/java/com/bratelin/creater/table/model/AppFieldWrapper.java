/*
 * Extends the SDK Field with two phone-capability flags, and builds the list of field types
 * offered when creating an app, one wrapper per type. Each wrapper copies its name, type and both
 * flags from the type itself. Instances serve as list entries rather than as field data with
 * values, and the value and push overrides carry none.
 */
package com.bratelin.creater.table.model;

import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.Pushable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 包装Podio 的Field类，使TableField可以加入一些Podio 没有的属性，比如（手机是否支持创建，是否支持在手机 APP 中显示等）
 */
public class AppFieldWrapper extends Field {

    /**
     * Copied from Field.Type.isCreateByPhoneSupported in getSupportedAppFieldList; false unless a
     * setter is called.
     */
    private boolean isCreateByPhoneSupported;
    private boolean isDisplayOnPhoneSupported;

    public AppFieldWrapper(String fieldId) {
        super(fieldId);
    }


    public boolean isDisplayOnPhoneSupported() {
        return isDisplayOnPhoneSupported;
    }

    public void setDisplayOnPhoneSupported(boolean displayOnPhoneSupported) {
        isDisplayOnPhoneSupported = displayOnPhoneSupported;
    }

    public boolean isCreateByPhoneSupported() {
        return isCreateByPhoneSupported;
    }

    public void setCreateByPhoneSupported(boolean createByPhoneSupported) {
        isCreateByPhoneSupported = createByPhoneSupported;
    }

    /**
     * Builds a fresh list on every call, in the order Field.Type.getAppSupportedFields returns.
     * Each wrapper gets an empty field id, so entries are told apart by their type, not their id.
     */
    public static List<AppFieldWrapper> getSupportedAppFieldList() {
        List<Field.Type> appSupportedFields = Field.Type.getAppSupportedFields();
        List<AppFieldWrapper> list = new ArrayList<>();
        for (Field.Type supportedfield : appSupportedFields) {
            AppFieldWrapper appField = new AppFieldWrapper("");
            appField.setName(supportedfield.getDescription());
            appField.setType(supportedfield);
            appField.setCreateByPhoneSupported(supportedfield.isCreateByPhoneSupported());
            appField.setDisplayOnPhoneSupported(supportedfield.isDisplayOnPhoneSupported());
            list.add(appField);
        }
        return list;
    }

    @Override
    public void addValues(Object values) {

    }

    @Override
    public void clearValues() {

    }

    @Override
    public List<? extends Pushable> getPushables() {
        return null;
    }

    @Override
    public HashMap<String, Object> getPushData(HashMap<String, Object> data) {
        return null;
    }

    @Override
    public HashMap<String, Object> getPushData() {
        return null;
    }
}
