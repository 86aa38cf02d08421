package com.bratelin.model2;

/**
 * The change of one field between two revisions of an item.
 */
public class DiffResult {
    private int field_id;
    private String text_diff;

    public int getField_id() {
        return field_id;
    }

    public String getText_diff() {
        return text_diff;
    }
}
