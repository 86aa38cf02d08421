/*
 * Decides which settings views a field-editing page gets, based on the field type, and asks the
 * builder for each view in a fixed order per type. construct first runs the shared step and then
 * one type-specific sequence. Types without a case get only the shared step.
 */
package com.bratelin.creater.table.view;

import com.jalsalio.sdk.domain.field.Field;

public class AppFieldViewDirector {

    private Field.Type type;
    private TableFieldFieldViewBuilder builder;

    public AppFieldViewDirector(TableFieldFieldViewBuilder builder, Field.Type type) {
        this.builder = builder;
        this.type = type;
    }

    /**
     * type must not be null, because a switch on a null enum throws NullPointerException. For
     * example, number asks for the radio, range, default value, description and unique views, in
     * that order.
     */
    public void construct() {
        buildCommonView();
        switch (type) {
            case image:
                constructImagePage();
                break;
            case contact:
                constructContactPage();
                break;
            case text:
                constructTextPage();
                break;
            case category:
                constructCategoryPage();
                break;
            case date:
                constructDatePage();
                break;
            case number:
                constructNumberPage();
                break;
            case user:
                constructUserPage();
                break;
        }
    }

    private void constructNumberPage() {
        builder.buildRadioButtonView();
        builder.buildRangeView();
        builder.buildDefaultValueView();
        builder.buildDescriptionView();
        builder.buildUniqueView();
    }

    private void constructDatePage() {
        builder.buildRadioButtonView();
        builder.buildDefaultValueView();
        builder.buildDescriptionView();
    }

    private void constructCategoryPage() {
        builder.buildRadioButtonView();
        builder.buildAlternativeOptionView();
        builder.buildColorfulSwitchView();
        builder.buildDescriptionView();
    }

    private void constructUserPage() {
        builder.buildRadioButtonView();
        builder.buildDescriptionView();
        builder.buildDefaultValueView();
    }

    private void constructImagePage() {
        builder.buildDescriptionView();
        builder.buildRadioButtonView();
    }

    private void constructContactPage() {
        builder.buildDescriptionView();
    }

    private void constructTextPage() {
        builder.buildDefaultValueView();
        builder.buildDescriptionView();
        builder.buildUniqueView();
    }

    /**
     * Empty, so the shared step adds nothing before the type-specific sequence.
     */
    private void buildCommonView() {
    }

}
