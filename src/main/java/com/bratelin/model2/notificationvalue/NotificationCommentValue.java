/*
 * Comment notification value exposing an item title and comment content through getters only, with
 * no setters.
 */
package com.bratelin.model2.notificationvalue;

public class NotificationCommentValue extends BaseNotificationValue {
  private final String itemTitle = null;
  private final String commentContent = null;

  public String getCommentContent() {
    return commentContent;
  }

  public String getItemTitle() {
    return itemTitle;
  }
}
