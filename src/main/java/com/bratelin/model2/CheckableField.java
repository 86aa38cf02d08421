/*
 * Wraps one field with three separate checkbox flags, for view, create and update rights, and can
 * print all of them for inspection.
 */
package com.bratelin.model2;

import com.jalsalio.sdk.domain.field.Field;

import java.io.Serializable;

/**
 * Class to store checked field state
 */
public class CheckableField implements Serializable {
    /**
     * The three flags are independent: setting one never changes the others.
     */
    private boolean isViewRightChecked;
    private boolean isCreateRightChecked;
    private boolean isUpdateRightChecked;

    private Field field;

    /**
     * Only the field is set here. All three flags keep their default false until a setter runs.
     */
    public CheckableField(Field field) {
        this.field = field;
    }

    /**
     * Prints the three flags first and then the field's own toString, or "null" if the field was
     * set to null.
     */
    @Override
    public String toString() {
        return "CheckableField{" +
                "isViewRightChecked=" + isViewRightChecked +
                ", isCreateRightChecked=" + isCreateRightChecked +
                ", isUpdateRightChecked=" + isUpdateRightChecked +
                ", field=" + field +
                '}';
    }

    public boolean isViewRightChecked() {
        return isViewRightChecked;
    }

    public void setViewRightChecked(boolean viewRightChecked) {
        isViewRightChecked = viewRightChecked;
    }

    public boolean isCreateRightChecked() {
        return isCreateRightChecked;
    }

    public void setCreateRightChecked(boolean createRightChecked) {
        isCreateRightChecked = createRightChecked;
    }

    public boolean isUpdateRightChecked() {
        return isUpdateRightChecked;
    }

    public void setUpdateRightChecked(boolean updateRightChecked) {
        isUpdateRightChecked = updateRightChecked;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }
}
