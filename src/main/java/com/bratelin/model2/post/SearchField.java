package com.bratelin.model2.post;

import java.util.List;

/**
 * Body of a relation field search: the text looked for and the items to leave out.
 */
public class SearchField {
    private String text;
    private List<Integer> notItemIds;

    public void setText(String text) {
        this.text = text;
    }

    public void setNotItemIds(List<Integer> notItemIds) {
        this.notItemIds = notItemIds;
    }
}
