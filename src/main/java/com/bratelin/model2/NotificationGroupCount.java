package com.bratelin.model2;

/**
 * How many notification groups are unread.
 */
public class NotificationGroupCount {
    private int unreadCount;

    public int getUnreadCount() {
        return unreadCount;
    }
}
