/*
 * Groups one filter configuration for each field kind of an item, each typed by the range class
 * its filter values use, for example DateRange for dates or NumberRange for numbers.
 * getConfigByType picks one of these by an AppValueField.Type, so callers can handle any field
 * kind through the shared BaseConfig type. The class is Serializable, so every held config and its
 * contents must also be serializable for the whole object to serialize.
 */
package com.bratelin.model2.config;

import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model2.config.base.BaseConfig;
import com.jalsalio.sdk.domain.field.range.CommonRange;
import com.jalsalio.sdk.domain.field.range.DateRange;
import com.jalsalio.sdk.domain.field.range.IntegerInRange;
import com.jalsalio.sdk.domain.field.range.NumberRange;
import com.jalsalio.sdk.domain.field.range.StringInRange;

import java.io.Serializable;

public class ItemFieldConfig implements Serializable {

    /**
     * systemUser and systemDate have their own getters and setters but no case in getConfigByType,
     * so they are reachable only through those accessors.
     */
    private BaseConfig<StringInRange> systemUser;
    private BaseConfig<DateRange> systemDate;
    private BaseConfig<DateRange> date;
    private BaseConfig<StringInRange> text;
    private BaseConfig<NumberRange> number;
    private BaseConfig<IntegerInRange> category;
    private BaseConfig<StringInRange> user;
    private BaseConfig<IntegerInRange> image;
    private BaseConfig<IntegerInRange> relation;
    /**
     * Uses CalculationConfig, which adds displayMode to the preset and em lists that the other
     * kinds have.
     */
    private CalculationConfig<CommonRange> calculation;
    private BaseConfig<IntegerInRange> file;

    public ItemFieldConfig() {
    }

    public BaseConfig<StringInRange> getSystemUser() {
        return systemUser;
    }

    public void setSystemUser(BaseConfig<StringInRange> systemUser) {
        this.systemUser = systemUser;
    }

    public BaseConfig<DateRange> getSystemDate() {
        return systemDate;
    }

    public void setSystemDate(BaseConfig<DateRange> systemDate) {
        this.systemDate = systemDate;
    }

    public BaseConfig<DateRange> getDate() {
        return date;
    }

    public void setDate(BaseConfig<DateRange> date) {
        this.date = date;
    }

    public BaseConfig<StringInRange> getText() {
        return text;
    }

    public void setText(BaseConfig<StringInRange> text) {
        this.text = text;
    }

    public CalculationConfig<CommonRange> getCalculation() {
        return calculation;
    }

    public void setCalculation(CalculationConfig<CommonRange> calculation) {
        this.calculation = calculation;
    }

    public BaseConfig<NumberRange> getNumber() {
        return number;
    }

    public void setNumber(BaseConfig<NumberRange> number) {
        this.number = number;
    }

    public BaseConfig<IntegerInRange> getCategory() {
        return category;
    }

    public void setCategory(BaseConfig<IntegerInRange> category) {
        this.category = category;
    }

    public BaseConfig<StringInRange> getUser() {
        return user;
    }

    public void setUser(BaseConfig<StringInRange> user) {
        this.user = user;
    }

    public BaseConfig<IntegerInRange> getImage() {
        return image;
    }

    public void setImage(BaseConfig<IntegerInRange> image) {
        this.image = image;
    }

    public BaseConfig<IntegerInRange> getRelation() {
        return relation;
    }

    public void setRelation(BaseConfig<IntegerInRange> relation) {
        this.relation = relation;
    }

    public BaseConfig<IntegerInRange> getFile() {
        return file;
    }

    public void setFile(BaseConfig<IntegerInRange> file) {
        this.file = file;
    }

    /**
     * Prints every config except systemUser; each part prints through its own toString, and a
     * config that is not set prints as null.
     */
    @Override
    public String toString() {
        return "ItemFieldConfig{" +
                "system_date=" + systemDate +
                ", date=" + date +
                ", text=" + text +
                ", number=" + number +
                ", category=" + category +
                ", user=" + user +
                ", image=" + image +
                ", relation=" + relation +
                ", calculation=" + calculation +
                ", file=" + file +
                '}';
    }

    /**
     * Returns the config for the given field type, or null when that config was never set or the
     * type has no case here. For example, type number returns the NumberRange config, while any
     * type outside the nine listed cases falls to default and yields null. A null type throws
     * NullPointerException at the switch.
     */
    public BaseConfig getConfigByType(AppValueField.Type type) {
        BaseConfig config = null;
        switch (type) {
            case text:
                config = text;
                break;
            case number:
                config = number;
                break;
            case date:
                config = date;
                break;
            case user:
                config = user;
                break;
            case relation:
                config = relation;
                break;
            case category:
                config = category;
                break;
            case file:
                config = file;
                break;
            case image:
                config = image;
                break;
            // The CalculationConfig comes back typed only as BaseConfig, so callers need a cast to
            // reach getDisplayMode.
            case calculation:
                config = calculation;
                break;
            default:
                break;
        }
        return config;
    }

}
