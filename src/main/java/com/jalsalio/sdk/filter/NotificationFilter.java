/*
 * Builds notification request addresses on v2/: paged lists through offset and limit query
 * parameters, read and read_all marks, unread counts and notification group listings. Paging
 * values are added as decimal text with no range check. The optional text filters are added only
 * when they are non-empty.
 */
package com.jalsalio.sdk.filter;

import android.text.TextUtils;

import com.jalsalio.sdk.Filter;

public class NotificationFilter extends Filter {
    public NotificationFilter() {
        super("v2/");
    }

    /**
     * Adds only query parameters and no path segment. viewed is written as true or false, after
     * limit and offset.
     */
    public NotificationFilter getNotification(boolean isViewed, int offset, int limit) {
        addQueryParameter("limit", String.valueOf(limit));
        addQueryParameter("offset", String.valueOf(offset));
        addQueryParameter("viewed", String.valueOf(isViewed));
        return this;
    }

    /**
     * Same as the three-argument overload but without the viewed parameter.
     */
    public NotificationFilter getNotification(int offset, int limit) {
        addQueryParameter("limit", String.valueOf(limit));
        addQueryParameter("offset", String.valueOf(offset));
        return this;
    }
    /**
     * Marks groups read through notification_group, while the read_all and count paths use
     * notification.
     */
    public NotificationFilter makeNotificationRead() {
        addPathSegment("notification_group");
        addLineSegment();
        addPathSegment("read");
        return this;
    }
    public NotificationFilter makeAllNotificationViewed() {
        addPathSegment("notification");
        addLineSegment();
        addPathSegment("read_all");
        return this;
    }
    public NotificationFilter getUnreadNotificationCount() {
        addPathSegment("notification");
        addLineSegment();
        addPathSegment("count");
        return this;
    }
    /**
     * TextUtils.isEmpty is true for both null and an empty string, so either one skips that
     * parameter. For example, a null types with mts_created_on set adds only offset, limit and
     * mts_created_on. The types key is written with its percent escapes already in the string.
     */
    public NotificationFilter getNotificationGroups(String types, String mts_created_on, int offset, int limit) {
        addPathSegment("notification_groups");
        if (!TextUtils.isEmpty(types))
            addQueryParameter("types%5B%5D", types);
        addQueryParameter("offset", String.valueOf(offset));
        addQueryParameter("limit", String.valueOf(limit));
        if (!TextUtils.isEmpty(mts_created_on))
            addQueryParameter("mts_created_on", mts_created_on);
        return this;
    }
    /**
     * Has no types filter, and adds addLineSegment and unread to the path after
     * notification_groups.
     */
    public NotificationFilter getUnreadNotificationGroups(String mts_created_on, int offset, int limit) {
        addPathSegment("notification_groups");
        addLineSegment();
        addPathSegment("unread");
        addQueryParameter("offset", String.valueOf(offset));
        addQueryParameter("limit", String.valueOf(limit));
        if (!TextUtils.isEmpty(mts_created_on))
            addQueryParameter("mts_created_on", mts_created_on);
        return this;
    }
}
