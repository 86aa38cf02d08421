/*
 * Hands out the child views of one field-settings layout by id, with one method per setting, so a
 * director can request only the views a field type needs. Each call does a fresh findViewById on
 * the wrapped view and returns null when the layout has no view with that id.
 */
package com.bratelin.creater.table.view;

import android.view.View;

import com.bratelin.R;
import com.bratelin.creater.table.ITableFieldViewBuilder;

public class TableFieldFieldViewBuilder implements ITableFieldViewBuilder {

    private final View view;

    /**
     * A null view is rejected with IllegalArgumentException, so every build method can call
     * findViewById without a null check.
     */
    public TableFieldFieldViewBuilder(View view) {
        this.view = view;
        if (view == null) {
            throw new IllegalArgumentException("The view must not be null");
        }
    }

    @Override
    public View buildFieldTypeContainerView() {
        return view.findViewById(R.id.app_container_field_type);
    }

    @Override
    public View buildFieldTypeView() {
        return view.findViewById(R.id.tv_field_type);
    }

    @Override
    public View buildDefaultValueView() {
        return view.findViewById(R.id.et_default_value);
    }

    @Override
    public View buildUniqueView() {
        return view.findViewById(R.id.switch_unique);
    }

    @Override
    public View buildFillMustView() {
        return view.findViewById(R.id.switch_fill_must);
    }

    @Override
    public View buildRadioButtonView() {
        return view.findViewById(R.id.radio_group_create_app);
    }


    /**
     * 设置数字类型字段的数据范围View
     */
    @Override
    public View buildRangeView() {
        return view.findViewById(R.id.tv_field_type);
    }

    /**
     * 单选的可选选项
     *
     * @return 可选选项View
     */
    @Override
    public View buildAlternativeOptionView() {

        return view.findViewById(R.id.tv_field_type);
    }

    /**
     * 描述的设置
     *
     * @return 描述View
     */
    @Override
    public View buildDescriptionView() {
        return view.findViewById(R.id.et_description);
    }

    /**
     * 字段颜色
     *
     * @return 设置颜色View
     */
    @Override
    public View buildColorfulSwitchView() {
        return view.findViewById(R.id.switch_colorful_option);
    }


}
