/*
 * Empty notification value type that does not extend BaseNotificationValue.
 */
package com.bratelin.model2.notificationvalue;

public class NotificationExportValue {
}
