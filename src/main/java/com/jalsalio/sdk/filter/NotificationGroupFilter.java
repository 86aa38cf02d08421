/*
 * Builds notification-group request paths and query parameters under v1/notification_group/. Each
 * method adds segments or parameters to the same instance and returns it for chaining, so a fresh
 * instance is needed per request to avoid carrying over earlier additions. Paging methods send
 * offset and limit as decimal strings, and the unread and read variants add an optional
 * mts_updated_on value.
 */
package com.jalsalio.sdk.filter;

import android.text.TextUtils;

import com.jalsalio.sdk.Filter;

import java.math.BigDecimal;

public class NotificationGroupFilter extends Filter {

    public NotificationGroupFilter() {
        super("v1/notification_group/");
    }

    /**
     * The viewed flag is sent as "true" or "false". The overload below is the same minus this
     * parameter, so viewed is then not sent at all.
     */
    public NotificationGroupFilter getNotification(boolean isViewd, int offset, int limit) {
        addQueryParameter("limit", String.valueOf(limit));
        addQueryParameter("offset", String.valueOf(offset));
        addQueryParameter("viewed", String.valueOf(isViewd));
        return this;
    }

    public NotificationGroupFilter getNotification(int offset, int limit) {
        addQueryParameter("limit", String.valueOf(limit));
        addQueryParameter("offset", String.valueOf(offset));
        return this;
    }

    /**
     * Adds nothing, so the request uses the bare base path with no paging parameters.
     */
    public NotificationGroupFilter getAll() {
        return this;
    }

    public NotificationGroupFilter checkUpNotificationUnread() {
        addPathSegment("filter");
        addLineSegment();
        return this;
    }

    public NotificationGroupFilter makeNotificationViewed() {
        addPathSegment("read");
        return this;
    }

    public NotificationGroupFilter getUnreadNotificationCount() {
        addPathSegment("inbox");
        addPathSegment("new");
        addPathSegment("count");
        return this;
    }

    /**
     * Sends the same two parameters as getNotification(int, int), only added in the opposite
     * order.
     */
    public NotificationGroupFilter getGroupAll(int offset, int limit) {
        addQueryParameter("offset", String.valueOf(offset));
        addQueryParameter("limit", String.valueOf(limit));
        return this;
    }

    /**
     * mts_updated_on is sent only when it is above zero, in plain decimal form, so 1500000000 goes
     * out as "1500000000" and 1500000000.123 as "1500000000.123".
     */
    public NotificationGroupFilter getUnread(double mtsUpdatedOn, int offset, int limit) {
        addPathSegment("unread");
        addLineSegment();
        // Zero or a negative value leaves the parameter out, so 0 sends only offset and limit.
        if (mtsUpdatedOn > 0) {
            addQueryParameter("mts_updated_on", BigDecimal.valueOf(mtsUpdatedOn).toPlainString());
        }
        addQueryParameter("offset", String.valueOf(offset));
        addQueryParameter("limit", String.valueOf(limit));
        return this;
    }

    /**
     * Unlike getUnread, the timestamp arrives as text and is sent verbatim; TextUtils.isEmpty is
     * true for both null and "", so either omits it.
     */
    public NotificationGroupFilter getRead(String mtsUpdatedOn, int offset, int limit) {
        addPathSegment("read");
        addLineSegment();
        if (!TextUtils.isEmpty(mtsUpdatedOn)) {
            addQueryParameter("mts_updated_on", mtsUpdatedOn);
        }
        addQueryParameter("offset", String.valueOf(offset));
        addQueryParameter("limit", String.valueOf(limit));
        return this;
    }
}
