/*
 * Builds the path that marks a notice as read: v2/notice/, the notice id, then read.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class NoticeFilter extends Filter {
    public NoticeFilter() {
        super("v2/notice/");
    }

    public NoticeFilter markAsRead(String notice_id) {
        addPathSegment(notice_id);
        addPathSegment("read");
        return this;
    }
}
