/*
 * Serializable record model that exists in two shapes: rich objects (a Field list, a rights list,
 * a creator User, date strings) and flattened values (JSON strings and long timestamps).
 * converterObjectToString rewrites the field JSON, the rights JSON and both timestamps from the
 * rich side. The eleven-argument constructor takes the flattened values back. getFields,
 * getCreatedBy and getFieldsString fill a missing side lazily on first read and cache the result.
 * setDaoSession must run before delete, update or refresh, which forward to the greenDAO ItemDao
 * and otherwise throw DaoException.
 */
package com.bratelin.model2;

import android.text.TextUtils;

import com.bratelin.greendao.DaoSession;
import com.bratelin.model.dao.ItemDao;
import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.Field;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Item implements Serializable {

    /**
     * Boxed, unlike itemId and tableId, so it can hold null; the eleven-argument constructor
     * always sets it from a primitive.
     */
    private Long id;
    private int itemId;
    private int tableId;
    private String createdOn;
    private String updatedOn;
    private User createdBy;
    private String title;
    private int updatedNumber;
    private List<Field> fields;
    private List<String> rights;
    /**
     * Primitive, so it starts at 0 and getCreatedOnLong never returns null even though its return
     * type is Long; converterObjectToString fills it from createdOn through
     * HBUtils.conertToTimeStamp.
     */
    private long createdOnLong;
    private long updatedOnLong;
    private int createdById;
    private Attachment[] attachments;
    /**
     * Text from which getCreatedBy parses createdBy on first use; converterObjectToString never
     * writes it, so only setCreatedByString sets it.
     */
    private String createdByString;
    private User updatedBy;

    private boolean followed;

    private List<Long> lockFieldIds;

    private int commentNumber;
    /**
     * JSON form of fields: getFieldsString builds it once when it is null, getFields parses it
     * when fields is null, and converterObjectToString always overwrites it.
     */
    private String fieldsString;
    private String rightsString;
    private PermissionFieldIds permissionFieldIds;
    private boolean lockAll;

    public User getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(User updatedBy) {
        this.updatedBy = updatedBy;
    }

    private String lastActivityOn;

    private int typeCode;

    /**
     * Marked transient, as is myDao, so Java serialization drops both; a deserialized Item stays
     * detached until setDaoSession runs again.
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient ItemDao myDao;

    public Item(String title, String updatedOn) {
        this.updatedOn = updatedOn;
        this.title = title;
    }

    public Item() {
    }

    public Item(int itemId) {
        this.itemId = itemId;
    }

    /**
     * Takes the flattened shape: JSON strings for fields and rights and longs for both dates. This
     * leaves fields, rights, createdBy and the date strings null until they are set or lazily
     * parsed.
     */
    public Item(long id, int itemId, int tableId, String title, long createdOnLong,long updatedOnLong, int createdById, String fieldsString, String rightsString, int commentNumber, int typeCode) {
        this.id = id;
        this.itemId = itemId;
        this.tableId = tableId;
        this.title = title;
        this.createdOnLong = createdOnLong;
        this.updatedOnLong = updatedOnLong;
        this.createdById = createdById;
        this.fieldsString = fieldsString;
        this.rightsString = rightsString;
        this.commentNumber = commentNumber;
        this.typeCode = typeCode;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    /**
     * A null argument throws NullPointerException while unboxing into the primitive field; a
     * primitive argument selects the setCreatedOnLong(long) overload instead.
     */
    public void setCreatedOnLong(Long createdOnLong) {
        this.createdOnLong = createdOnLong;
    }

    public Long getCreatedOnLong() {
        return createdOnLong;
    }

    /**
     * Same unboxing rule as setCreatedOnLong(Long): null throws NullPointerException, and a
     * primitive argument picks setUpdatedOnLong(long).
     */
    public void setUpdatedOnLong(Long updatedOnLong) {
        this.updatedOnLong = updatedOnLong;
    }
    public Long getUpdatedOnLong() {
        return updatedOnLong;
    }
    public void setCreatedById(int createdById) {
        this.createdById = createdById;
    }
    public int getCreatedById() {
        return createdById;
    }
    public void setFieldsString(String fieldsString) {
        this.fieldsString = fieldsString;
    }

    public String getFieldsString() {
        // Serializes only when no string is cached and fields has at least one entry, so a null or
        // empty list returns null. Once cached, later changes to fields are not reflected until
        // setFieldsString or converterObjectToString replaces the string.
        if (fieldsString == null && fields != null && fields.size() > 0) {
            fieldsString = JsonParser.toJson(fields);
        }
        return fieldsString;
    }
    public void setRightsString(String rightsString) {
        this.rightsString = rightsString;
    }
    public String getRightsString() {
        return rightsString;
    }
    public int getCommentNumber() {
        return commentNumber;
    }
    public void setCommentNumber(int commentNumber) {
        this.commentNumber = commentNumber;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getTableId() {
        return tableId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public User getCreatedBy() {
        // Parses only when no User is held and the string is neither null nor empty by
        // TextUtils.isEmpty. The parsed User is cached, so later changes to createdByString are
        // ignored while it is set.
        if (createdBy == null && !TextUtils.isEmpty(createdByString)){
            createdBy = JsonParser.fromJson(createdByString, User.class);
        }
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Field> getFields() {
        if (fields == null && !TextUtils.isEmpty(fieldsString)) {
            // The JSON is parsed into a Field array first; a null or zero-length result leaves
            // fields null, and the parse is retried on the next call.
            Field[] array = JsonParser.fromJson(fieldsString, Field[].class);
            if (array != null && array.length > 0){
                // Arrays.asList gives a fixed-size list backed by the array, so add or remove on
                // the returned list throws UnsupportedOperationException.
                fields = Arrays.asList(array);
            }
        }
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    /**
     * Returns only the rights list and never parses rightsString, so an Item built by the
     * eleven-argument constructor returns null here until setRights is called.
     */
    public List<String> getRights() {
        return rights;
    }

    public void setRights(List<String> rights) {
        this.rights = rights;
    }

    public String getCreatedByString() {
        return createdByString;
    }

    public void setCreatedByString(String createdByString) {
        this.createdByString = createdByString;
    }

    public void setCreatedOnLong(long createdOnLong) {
        this.createdOnLong = createdOnLong;
    }

    public int getUpdatedNumber() {
        return updatedNumber;
    }

    public void setUpdatedNumber(int updatedNumber) {
        this.updatedNumber = updatedNumber;
    }

    public void setUpdatedOnLong(long updatedOnLong) {
        this.updatedOnLong = updatedOnLong;
    }

    public Attachment[] getAttachments() {
        return attachments;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getLastActivityOn() {
        return lastActivityOn;
    }

    public void setLastActivityOn(String lastActivityOn) {
        this.lastActivityOn = lastActivityOn;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public PermissionFieldIds getPermissionFieldIds() {
        return permissionFieldIds;
    }

    public void setPermissionFieldIds(PermissionFieldIds permissionFieldIds) {
        this.permissionFieldIds = permissionFieldIds;
    }

    public boolean isLockAll() {
        return lockAll;
    }

    public void setLockAll(boolean lockAll) {
        this.lockAll = lockAll;
    }

    public List<Long> getLockFieldIds() {
        return lockFieldIds;
    }

    public void setLockFieldIds(List<Long> lockFieldIds) {
        this.lockFieldIds = lockFieldIds;
    }

    @Override
    public String toString() {
        // Reads fields directly rather than through the lazy getters, so createdBy and fields
        // print as null when only their string forms are set.
        return "Item{" +
                "commentNumber=" + commentNumber +
                ", id=" + id +
                ", itemId=" + itemId +
                ", tableId=" + tableId +
                ", createdOn='" + createdOn + '\'' +
                ", updatedOn='" + updatedOn + '\'' +
                ", createdBy=" + createdBy +
                ", title='" + title + '\'' +
                ", fields=" + fields +
                ", rights=" + rights +
                ", createdOnLong=" + createdOnLong +
                ", updatedOnLong=" + updatedOnLong +
                ", createdById=" + createdById +
                ", attachments=" + Arrays.toString(attachments) +
                ", createdByString='" + createdByString + '\'' +
                ", updatedNumber=" + updatedNumber +
                ", followed=" + followed +
                ", fieldsString='" + fieldsString + '\'' +
                ", rightsString='" + rightsString + '\'' +
                '}';
    }

    /**
     * Each call rewrites all four flattened values, replacing any fieldsString cached by
     * getFieldsString. The four assignments read only rich fields, so their order does not matter.
     * Null fields or rights are handed to JsonParser.toJson as they are.
     */
    public void converterObjectToString(){
        fieldsString = JsonParser.toJson(fields);
        createdOnLong = HBUtils.conertToTimeStamp(createdOn);
        updatedOnLong = HBUtils.conertToTimeStamp(updatedOn);
        rightsString = JsonParser.toJson(rights);
    }
    /** Attaches this entity to a DAO session, or detaches it when the session is null. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The ItemDao is fetched once here and reused by delete, update and refresh, so moving the
        // entity to another session takes another call to this method.
        myDao = daoSession != null ? this.daoSession.getItemDao() : null;
    }

    /** Deletes this entity through its DAO. Entity must be attached to a DAO context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to a DAO context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Refreshes this entity through its DAO. Entity must be attached to a DAO context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }


    /**
     * Three lists of ids kept under lock, update and view names; Item holds one instance through
     * setPermissionFieldIds and only returns it from its getter.
     */
    public static class PermissionFieldIds implements Serializable{
        private List<Long> allowLockFieldIds;
        private List<Long> allowUpdateFieldIds;
        private List<Long> allowViewFieldIds;

        public List<Long> getAllowLockFieldIds() {
            return allowLockFieldIds;
        }

        public void setAllowLockFieldIds(List<Long> allowLockFieldIds) {
            this.allowLockFieldIds = allowLockFieldIds;
        }

        public List<Long> getAllowUpdateFieldIds() {
            return allowUpdateFieldIds;
        }

        public void setAllowUpdateFieldIds(List<Long> allowUpdateFieldIds) {
            this.allowUpdateFieldIds = allowUpdateFieldIds;
        }

        public List<Long> getAllowViewFieldIds() {
            return allowViewFieldIds;
        }

        public void setAllowViewFieldIds(List<Long> allowViewFieldIds) {
            this.allowViewFieldIds = allowViewFieldIds;
        }
    }



    /**
     * Share settings whose permission is a plain String rather than a PERMISSION value, so any
     * text is accepted; the two id lists are stored as given.
     */
    public static class ShareData implements Serializable{
        private String permission;
        private List<Long> display_field_ids;
        private List<Long> update_field_ids;

        public ShareData (){}

        @Override
        public String toString() {
            return "ShareData{" +
                    "permission='" + permission + '\'' +
                    ", display_field_ids=" + display_field_ids +
                    ", update_field_ids=" + update_field_ids +
                    '}';
        }

        public ShareData(String permission) {
            this.permission = permission;
        }

        public String getPermission() {
            return permission;
        }

        public void setPermission(String permission) {
            this.permission = permission;
        }

        public List<Long> getDisplay_field_ids() {
            return display_field_ids;
        }

        public void setDisplay_field_ids(List<Long> display_field_ids) {
            this.display_field_ids = display_field_ids;
        }

        public List<Long> getUpdate_field_ids() {
            return update_field_ids;
        }

        public void setUpdate_field_ids(List<Long> update_field_ids) {
            this.update_field_ids = update_field_ids;
        }

        public static enum PERMISSION {
            VIEW_ALL("view_all"),
            VIEW_UPDATE_ALL("view_update_all"),
            VIEW_UPDATE_PART("view_update_part");
            /**
             * This public field is separate from the built-in name() method of every enum:
             * VIEW_ALL.name is view_all, while VIEW_ALL.name() returns VIEW_ALL.
             */
            public final String name;
            PERMISSION(String name) {
                this.name = name;
            }
        }
    }

    /**
     * Adds a list of attachment id strings to the untyped fields payload inherited from
     * PushFieldData.
     */
    public static class PushData extends PushFieldData{

        private ArrayList<String> attachmentIds;



        public ArrayList<String> getAttachmentIds() {
            return attachmentIds;
        }

        public void setAttachmentIds(ArrayList<String> attachmentIds) {
            this.attachmentIds = attachmentIds;
        }
    }

    public static class PushFieldData implements Serializable{
        /**
         * Typed Object so any payload shape fits, which means readers must cast it; being
         * protected lets PushData reach it directly.
         */
        protected Object fields;

        public Object getFields() {
            return fields;
        }

        public void setFields(Object fields) {
            this.fields = fields;
        }
    }

    /**
     * Values are public fields set directly, with no accessors or checks.
     */
    public static class Attachment implements Serializable{
        public enum Type {IMAGE, FILE}
        public String fileId;
        public String name;
        public String sourceLink;
    }

    /**
     * Share record whose fields are package-private with snake_case names matching their
     * accessors; as in ShareData, permission is a plain String and both id lists are stored as
     * given.
     */
    public static class ItemShare implements Serializable{
        long share_id;
        String permission;
        List<Long> display_field_ids;
        List<Long> update_field_ids;
        long app_id;
        long item_id;
        String title;
        boolean available;
        String url;
        String created_on;

        public long getShare_id() {
            return share_id;
        }

        public void setShare_id(long share_id) {
            this.share_id = share_id;
        }

        public String getPermission() {
            return permission;
        }

        public void setPermission(String permission) {
            this.permission = permission;
        }

        public List<Long> getDisplay_field_ids() {
            return display_field_ids;
        }

        public void setDisplay_field_ids(List<Long> display_field_ids) {
            this.display_field_ids = display_field_ids;
        }

        public List<Long> getUpdate_field_ids() {
            return update_field_ids;
        }

        public void setUpdate_field_ids(List<Long> update_field_ids) {
            this.update_field_ids = update_field_ids;
        }

        public long getApp_id() {
            return app_id;
        }

        public void setApp_id(long app_id) {
            this.app_id = app_id;
        }

        public long getItem_id() {
            return item_id;
        }

        public void setItem_id(long item_id) {
            this.item_id = item_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isAvailable() {
            return available;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCreated_on() {
            return created_on;
        }

        public void setCreated_on(String created_on) {
            this.created_on = created_on;
        }

        @Override
        public String toString() {
            // Unlike Item.toString, this prints every field of the class.
            return "ItemShare{" +
                    "share_id=" + share_id +
                    ", permission='" + permission + '\'' +
                    ", display_field_ids=" + display_field_ids +
                    ", update_field_ids=" + update_field_ids +
                    ", app_id=" + app_id +
                    ", item_id=" + item_id +
                    ", title='" + title + '\'' +
                    ", available=" + available +
                    ", url='" + url + '\'' +
                    ", created_on='" + created_on + '\'' +
                    '}';
        }
    }
}
