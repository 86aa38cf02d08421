/*
 * Models a received push message: a title, content, an id, and a nested Data object holding
 * routing values such as the group, type, open URL and space, table, app and item ids, all as
 * strings. Only notificationId has a setter. The other fields start as null and have only getters,
 * so from outside they can be filled only by reflection-based mapping.
 */
package com.bratelin.model2;

import java.io.Serializable;

public class PushNotification {
    private String title = null;
    private String content = null;
    private Data data = null;
    private String notificationId;

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public Data getData() {
        return data;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing
     * PushNotification.
     */
    public class Data implements Serializable {
        private String notificationGroupId;
        private String notificationType;
        private String openUrl;
        private String type;
        private String spaceId;
        private String tableId;
        private String appId;
        private String itemId;


        public String getNotificationGroupId() {
            return notificationGroupId;
        }

        public String getNotificationType() {
            return notificationType;
        }

        public String getOpenUrl() {
            return openUrl;
        }

        public String getType() {
            return type;
        }

        public String getItemId() {
            return itemId;
        }

        public String getAppId() {
            return appId;
        }

        public String getSpaceId() {
            return spaceId;
        }

        public String getTableId() {
            return tableId;
        }
    }
}
