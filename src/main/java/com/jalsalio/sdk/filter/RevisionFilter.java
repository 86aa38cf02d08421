/*
 * Builds the diff path for one item's revisions: v2/revision/item/, the item id, then diff.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class RevisionFilter extends Filter {
    public RevisionFilter() {
        super("v2/revision/item/");
    }

    public RevisionFilter withDiff(int itemId) {
        addPathSegment(String.valueOf(itemId));
        addPathSegment("diff");
        return this;
    }
}
