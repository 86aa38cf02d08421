package com.bratelin.model2;

import java.io.Serializable;

/**
 * One notification of a group: what happened (type, title, content, data), to what (ref_type,
 * ref_id, app, item, space) and by whom.
 */
public class Notification implements Serializable {
    private Long id;
    private long notificationId;
    private String type;
    private String refType;
    private int refId;
    private int appId;
    private int itemId;
    private int spaceId;
    private String title;
    private String content;
    private String openUrl;
    private String createdOn;
    private String mtsCreatedOn;
    private double mtsReadOn;
    private User createdBy;
    private Object data;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public String getType() {
        return type;
    }

    public String getRefType() {
        return refType;
    }

    public int getRefId() {
        return refId;
    }

    public int getAppId() {
        return appId;
    }

    public int getItemId() {
        return itemId;
    }

    public int getSpaceId() {
        return spaceId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getMtsCreatedOn() {
        return mtsCreatedOn;
    }

    /**
     * When it was read; 0 while unread.
     */
    public double getMtsReadOn() {
        return mtsReadOn;
    }

    public void setMtsReadOn(double mtsReadOn) {
        this.mtsReadOn = mtsReadOn;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    /**
     * The type's own data, as Gson reads a JSON object (a LinkedTreeMap).
     */
    public Object getData() {
        return data;
    }

}
