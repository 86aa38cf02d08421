/*
 * Holds one activity entry of a space as a database entity whose list and object fields are also
 * kept as JSON strings. The getters for data, content and createdBy decode their string column on
 * first call and cache the result, while converterObjectToString goes the other way and must run
 * before saving if those objects were set through setters. createdOnLong is derived the same lazy
 * way from the createdOn text. delete, refresh and update work only after _setDaoSession has
 * attached the entity to a session with a DAO.
 */
package com.bratelin.model2;

import android.text.TextUtils;

import com.bratelin.greendao.DaoSession;
import com.bratelin.model.dao.SpaceStreamDao;
import com.bratelin.tools.CalendarUtil;
import com.jalsalio.sdk.JsonParser;

import de.greenrobot.dao.DaoException;

import java.util.Arrays;
import java.util.List;

public class SpaceStream {

    private Long id;
    private int streamId;
    private int spaceId;
    private String objectAction;

    private String title;

    //将data list转化成json字符串存在数据库内
    private String dataString;
    /**
     * Decoded cache of dataString, null until getData succeeds; setDataString does not clear it,
     * so a list decoded earlier keeps being returned after the string changes.
     */
    private List<StreamData> data;

    /**
     * Decodes contentString as a JSON array of strings on the first call and caches the list in
     * content. If the string is empty or decodes to null or an empty array, content stays null and
     * the next call tries again. Arrays.asList returns a fixed-size list, so add or remove on the
     * result throws UnsupportedOperationException.
     */
    public List<String> getContent() {
        if (content == null && !TextUtils.isEmpty(contentString)) {
            String[] array = JsonParser.fromJson(contentString, String[].class);
            if (array != null && array.length > 0) {
                content = Arrays.asList(array);
            }
        }
        return content;
    }

    /**
     * JSON text stored in the database for content; getContent reads it and
     * converterObjectToString rewrites it.
     */
    private String contentString;
    private List<String> content;

    /**
     * Lazily decodes createdByString into a Table.User and caches it; an empty string leaves
     * createdBy null, and a later call decodes again.
     */
    public Table.User getCreatedBy() {
        if (createdBy == null && !TextUtils.isEmpty(createdByString)) {
            createdBy = JsonParser.fromJson(createdByString, Table.User.class);
        }
        return createdBy;
    }

    private String createdByString;
    private Table.User createdBy;

    /**
     * Creation time as text; the persistence constructor does not set it, so entities built from
     * stored rows rely on createdOnLong instead.
     */
    private String createdOn;


    //创建时间转成毫秒数
    private long createdOnLong;

    /**
     * Takes only the stored columns: the decoded objects and createdOn start null and are filled
     * lazily by their getters or by setters.
     */
    public SpaceStream(Long id, int streamId, int spaceId, String objectAction,
                       String dataString, String contentString, String createdByString,
                       long createdOnLong, String title) {
        this.id = id;
        this.streamId = streamId;
        this.spaceId = spaceId;
        this.objectAction = objectAction;
        this.dataString = dataString;
        this.contentString = contentString;
        this.createdByString = createdByString;
        this.createdOnLong = createdOnLong;
        this.title = title;
    }

    public int getStreamId() {
        return streamId;
    }

    public Long getId() {
        return this.id;
    }

    public List<StreamData> getData() {
        if (data == null && !TextUtils.isEmpty(dataString)) {
            StreamData[] array = JsonParser.fromJson(dataString, StreamData[].class);
            if (array != null && array.length > 0) {
                data = Arrays.asList(array);
            }
        }
        return data;
    }

    public void setContentString(String contentString) {
        this.contentString = contentString;
    }

    public String getCreatedOn() {
        return this.createdOn;
    }

    public void setId(Long id) {
        this.id = id;
    }


    public String getDataString() {
        return this.dataString;
    }

    public void setDataString(String dataString) {
        this.dataString = dataString;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public String getCreatedByString() {
        return this.createdByString;
    }

    public void setCreatedByString(String createdByString) {
        this.createdByString = createdByString;
    }

    public void setCreatedBy(Table.User createdBy) {
        this.createdBy = createdBy;
    }

    public void setData(List<StreamData> data) {
        this.data = data;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getObjectAction() {
        return this.objectAction;
    }

    public void setObjectAction(String objectAction) {
        this.objectAction = objectAction;
    }

    public String getContentString() {
        return this.contentString;
    }

    /**
     * Zero marks the value as not yet computed: if createdOn is set, it is converted once through
     * CalendarUtil and cached. A conversion that returns 0 is retried on every call, and with
     * createdOn null the stored value, possibly 0, is returned as is.
     */
    public long getCreatedOnLong() {
        if (createdOnLong == 0 && createdOn != null)
            createdOnLong = CalendarUtil.getCreatedOnLong(createdOn);
        return createdOnLong;
    }

    public void setCreatedOnLong(long createdOnLong) {
        this.createdOnLong = createdOnLong;

    }

    /**
     * Serialises data, createdBy and content back into their string columns so the entity can be
     * stored; call it after setData, setCreatedBy or setContent, or the database keeps the old
     * strings.
     */
    public void converterObjectToString(int spaceId) {
        dataString = JsonParser.toJson(data);
        createdByString = JsonParser.toJson(createdBy);
        contentString = JsonParser.toJson(content);
    }

    /**
     * Maps the action strings in objectAction to constants; NO_ACTION is the fallback for anything
     * unrecognised.
     */
    public enum ObjectAction {
        NO_ACTION("NO_ACTION"),
        APP_CREATED("app_created"),//创建了表
        APP_RECOVERED("app_recovered"),//恢复了表
        COMMENT_CREATED("comment_created"),//评论了
        APP_DELETED("app_deleted"),//删除了一个表
        SPACE_CREATED("space_created"),//新建空间
        SPACE_MEMBER_JOINED("space_member_joined");//加入了空间


        /**
         * Compares the text with each constant's action string, case-sensitively and in
         * declaration order. Null, empty or unknown input all give NO_ACTION, so callers never get
         * null; for example "app_deleted" gives APP_DELETED but "APP_DELETED" gives NO_ACTION.
         */
        public static ObjectAction search(String objectAction) {
            if (!TextUtils.isEmpty(objectAction)) {
                for (ObjectAction objectAction1 : ObjectAction.values()) {
                    if (objectAction1.action.equals(objectAction)) {
                        return objectAction1;
                    }
                }
                return NO_ACTION;
            }
            return NO_ACTION;
        }

        public final String action;

        ObjectAction(String action) {
            this.action = action;
        }
    }

    /**
     * One element of the JSON array held in dataString, built by getData.
     */
    public static class StreamData {
        private int item_id;

        private String title;
        private String value;
        private String created_on;
        private StreamApp app;

        private String avatar;

        public int getItem_id() {
            return item_id;
        }

        public void setItem_id(int item_id) {
            this.item_id = item_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCreated_on() {
            return created_on;
        }

        public void setCreated_on(String created_on) {
            this.created_on = created_on;
        }

        public StreamApp getApp() {
            return app;
        }

        public void setApp(StreamApp app) {
            this.app = app;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }


    /**
     * App details nested inside a StreamData entry.
     */
    public static class StreamApp {
        private int appId;
        private String name;
        private String itemName;

        public int getAppId() {
            return appId;
        }

        public void setAppId(int appId) {
            this.appId = appId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public Table.Icon getIcon() {
            return icon;
        }

        public void setIcon(Table.Icon icon) {
            this.icon = icon;
        }

        private Table.Icon icon;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(int spaceId) {
        this.spaceId = spaceId;
    }

    /** Used for active entity operations. */
    private transient SpaceStreamDao myDao;

    private transient DaoSession daoSession;

    /** Attaches this entity to a DAO session. */
    public void _setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity by clearing myDao as well.
        myDao = daoSession != null ? daoSession.getSpaceStreamDao() : null;
    }

    /**
     * Deletes this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Reloads this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Updates this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
}
