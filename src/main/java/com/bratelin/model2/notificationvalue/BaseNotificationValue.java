/*
 * Base notification value whose type enum maps each kind of notification to the value class that
 * carries its data.
 */
package com.bratelin.model2.notificationvalue;

public class BaseNotificationValue {
  public enum Type {
    /**
     * commentItem maps to NotificationCommentValue, while spaceMemberInvite and undefined map back
     * to this base class.
     */
    commentItem(NotificationCommentValue.class), spaceMemberInvite(BaseNotificationValue.class), undefined(BaseNotificationValue.class);
    private final Class<? extends BaseNotificationValue> fieldClass;

    Type(Class<? extends BaseNotificationValue> fieldClass) {
      this.fieldClass = fieldClass;
    }

    public Class<? extends BaseNotificationValue> getFieldClass() {
      return fieldClass;
    }
  }

  private Type type = null;

  // Falls back to undefined when no type has been set
  public Type getType() {
    return type != null ? type : Type.undefined;
  }

  public void setType(Type type) {
    this.type = type;
  }
}
