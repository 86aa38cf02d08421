/*
 * Wraps the notification endpoints. Each method asks NotificationFilter for the URI of one call
 * and sends it through the inherited get or post, typed to the expected response. The list calls
 * page with offset and limit. The two mark-as-viewed calls post a small string map as the body and
 * read back a Boolean.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model.Notification;
import com.bratelin.model.Notifications;
import com.bratelin.model2.NotificationGroup;
import com.bratelin.model2.NotificationGroupCount;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.NotificationFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.HashMap;

public class NotificationProvider extends VolleyProvider {

    /**
     * 获取通知
     * @param is_viewed 是否已读
     * @param offset    记录的起始位置
     * @param limit     记录的数目
     */
    public Request<Notification> get(boolean is_viewed, int offset, int limit) {
        NotificationFilter filter = new NotificationFilter().getNotification(is_viewed, offset, limit);
        return get(filter, Notification.class);
    }

    /**
     * Unlike the overload above, this one takes no viewed flag and parses the result into
     * Notifications instead of Notification.
     */
    public Request<Notifications> get( int offset, int limit) {
        NotificationFilter filter = new NotificationFilter().getNotification(offset, limit);
        return get(filter, Notifications.class);
    }

    public Request<Boolean> makeNotificationViewed(String notification_group_id, String mts_updated_on) {
        NotificationFilter filter = new NotificationFilter().makeNotificationRead();
        // The capacity of 2 matches the two keys put below. Both values are sent as the strings
        // given, without checking them.
        HashMap<String, String> param = new HashMap<>(2);
        param.put("notification_group_id", notification_group_id);
        param.put("mts_updated_on", mts_updated_on);
        return post(filter, param, Boolean.class);
    }

    /**
     * created_on is passed to the filter together with offset and limit to page through the unread
     * groups.
     */
    public Request<NotificationGroup[]> getUnreadNotificationGroup(String created_on, int offset, int limit) {
        NotificationFilter filter = new NotificationFilter().getUnreadNotificationGroups(created_on, offset, limit);
        return get(filter, NotificationGroup[].class);
    }

    /**
     * Marks notifications as viewed by a time cutoff, sending the timestamp unchanged under the
     * key mts_created_on.
     */
    public Request<Boolean> makeAllNotificationViewedByTime(String timestamp){
        NotificationFilter filter = new NotificationFilter().makeAllNotificationViewed();
        HashMap<String,String> param = new HashMap<>();
        param.put("mts_created_on", timestamp);
        return post(filter,param,Boolean.class);
    }

    public Request<NotificationGroupCount> getUnreadNotificationCount() {
        NotificationFilter filter = new NotificationFilter().getUnreadNotificationCount();
        return get(filter, NotificationGroupCount.class);
    }

    public Request<NotificationGroup[]> getNotificationGroups(String notification_types,String created_on,int offset,int limit ){
        NotificationFilter filter = new NotificationFilter().getNotificationGroups(notification_types,created_on, offset ,limit);
        return get(filter, NotificationGroup[].class);
    }

}
