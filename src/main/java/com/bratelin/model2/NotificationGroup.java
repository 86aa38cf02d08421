/*
 * Notification group entity that keeps nested parts as JSON strings and parses them lazily into
 * cached objects: data, receiver and the notifications list. getData chooses its target type from
 * the group's type, and getAppIcon pulls app_icon out of the parsed data. The greenDAO delete,
 * update and refresh calls work only after __setDaoSession has attached a session; otherwise they
 * throw DaoException.
 */
package com.bratelin.model2;

import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;
import com.bratelin.config.AppConstants;
import com.bratelin.greendao.DaoSession;
import com.bratelin.model.dao.NotificationGroupDao;
import com.jalsalio.sdk.JsonParser;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class NotificationGroup implements Serializable {

    /**
     * Primitive long, so an entity built with the no-argument constructor carries 0, not null.
     * updatedOnLong below is boxed and can be null.
     */
    private long id;
    private int notificationGroupId;
    private String updatedOn;
    private Long updatedOnLong;
    private int allNotificationNumber;
    private int unreadNotificationNumber;
    private String type;
    private String mtsUpdatedOn;
    private String receiverString;
    private String dataString;
    private String notificationsString;
    private boolean hasUnread; //未读状态
    /**
     * Holds either an ImportData or a generic parsed object, depending on type; see getData.
     */
    private Object data;

    /**
     * 从 data 中的 app_icon 解析而来，未持久化。
     */
    private transient ImportData.AppIcon appIcon;
    /**
     * Parsed from receiverString on the first getReceiver call.
     */
    private Table.User receiver;
    private List<Notification> notifications;

    /**
     * Transient, so the DAO binding is dropped when the entity is serialized. It must be
     * re-attached through __setDaoSession before delete, update or refresh can run.
     */
    private transient DaoSession daoSession;
    private transient NotificationGroupDao myDao;


    public NotificationGroup() {
    }

    /**
     * The streamId parameter fills notificationGroupId, and hasUnRead fills hasUnread. data,
     * receiver, notifications and appIcon start null and are built later by their getters.
     */
    public NotificationGroup(long id, int streamId, String updatedOn, Long updatedOnLong, int allNotificationNumber,
                             int unreadNotificationNumber, String type, String mtsUpdatedOn, String receiverString,
                             String dataString, String notificationsString, boolean hasUnRead) {
        this.id = id;
        this.notificationGroupId = streamId;
        this.updatedOn = updatedOn;
        this.updatedOnLong = updatedOnLong;
        this.allNotificationNumber = allNotificationNumber;
        this.unreadNotificationNumber = unreadNotificationNumber;
        this.type = type;
        this.mtsUpdatedOn = mtsUpdatedOn;
        this.receiverString = receiverString;
        this.dataString = dataString;
        this.notificationsString = notificationsString;
        this.hasUnread = hasUnRead;
    }

    /**
     * Parses dataString once and caches the result. For export_complete and import_complete it
     * becomes an ImportData; for any other type it is parsed as a plain Object. Set type before
     * the first call, because once data is cached, a later type change does not cause a reparse.
     */
    public Object getData() {
        if (data == null && !TextUtils.isEmpty(dataString)) {

            if("export_complete".equals(type) || "import_complete".equals(type)){
                // 导入/导出任务完成时返回的数据
                data=JsonParser.fromJson(dataString,ImportData.class);
            }else {
                data = JsonParser.fromJson(dataString, Object.class);
            }
        }
        return data;
    }
    public void setData(Object data) {
        this.data = data;
    }

    public String getDataString() {
        return dataString;
    }
    public void setDataString(String dataString) {
        this.dataString = dataString;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMtsUpdatedOn() {
        return mtsUpdatedOn;
    }
    public void setMtsUpdatedOn(String mtsUpdatedOn) {
        this.mtsUpdatedOn = mtsUpdatedOn;
    }
    public int getNotificationGroupId() {
        return notificationGroupId;
    }

    public void setNotificationGroupId(int notificationGroupId) {
        this.notificationGroupId = notificationGroupId;
    }
    /**
     * Same lazy rule: parsed once into a fixed-size Arrays.asList view. An empty JSON array leaves
     * notifications null, so notificationsString is parsed again on the next call.
     */
    public List<Notification> getNotifications() {
        if (notifications == null && !TextUtils.isEmpty(notificationsString)) {
            Notification[] array = JsonParser.fromJson(notificationsString, Notification[].class);
            if (array != null && array.length > 0) {
                notifications = Arrays.asList(array);
            }
        }
        return notifications;
    }

    public String getNotificationsString() {
        return notificationsString;
    }
    public void setNotificationsString(String notificationsString) {
        this.notificationsString = notificationsString;
    }

    /**
     * Parses receiverString once, then returns the cached user. setReceiver replaces the cache.
     */
    public Table.User getReceiver() {
        if (receiver == null && !TextUtils.isEmpty(receiverString)) {
            receiver = JsonParser.fromJson(receiverString, Table.User.class);
        }
        return receiver;
    }

    /**
     * Casts getData() to LinkedTreeMap to read app_icon, so it relies on the untyped Object branch
     * of getData having produced that map type. The value is turned back into JSON and parsed as
     * ImportData.AppIcon, then cached. If app_icon is absent, appIcon stays null and the lookup
     * repeats on the next call.
     */
    public ImportData.AppIcon getAppIcon() {
        if(appIcon==null){
            Object appIconValue = ((LinkedTreeMap)getData()).get("app_icon");
            if(appIconValue!=null){
                appIcon =JsonParser.fromJson(JsonParser.toJson(appIconValue),ImportData.AppIcon.class);
            }
        }
        return appIcon;
    }

    public void setReceiver(Table.User receiver) {
        this.receiver = receiver;
    }

    public String getReceiverString() {
        return receiverString;
    }

    public void setReceiverString(String receiverString) {
        this.receiverString = receiverString;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSpaceId() {
        return AppConstants.spaceId;//spaceId 不随实体保存，取全局的当前值
    }

    public int getUnreadNotificationNumber() {
        return unreadNotificationNumber;
    }

    public void setUnreadNotificationNumber(int unreadNotificationNumber) {
        this.unreadNotificationNumber = unreadNotificationNumber;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public Long getUpdatedOnLong() {
        return updatedOnLong;
    }

    public void setUpdatedOnLong(Long updatedOnLong) {
        this.updatedOnLong = updatedOnLong;
    }

    public int getAllNotificationNumber() {
        return allNotificationNumber;
    }

    public void setAllNotificationNumber(int allNotificationNumber) {
        this.allNotificationNumber = allNotificationNumber;
    }

    public boolean isHasUnread() {
        return hasUnread;
    }

    public void setHasUnread(boolean hasUnread) {
        this.hasUnread = hasUnread;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, and delete, update and refresh
        // then throw.
        myDao = daoSession != null ? daoSession.getNotificationGroupDao() : null;
    }

    /**
     * Convenient call for the DAO's delete.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for the DAO's update.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for the DAO's refresh.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
