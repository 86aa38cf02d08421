/*
 * Holds one item row as seen in a view, stored through the greenrobot DAO library via ViewItemDao.
 * The creator and the field values are kept as JSON strings. getCreatedBy and getFields parse
 * those strings with JsonParser on first use and cache the result, so the strings are the stored
 * form and the User and Field list are derived from them. delete, update and refresh work only
 * after setDaoSession has attached a session; otherwise each throws DaoException.
 */
package com.bratelin.model2;

import android.text.TextUtils;

import com.bratelin.greendao.DaoSession;
import com.bratelin.model.dao.ViewItemDao;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.Field;

import de.greenrobot.dao.DaoException;

import java.util.Arrays;
import java.util.List;

public class ViewItem{

    /**
     * Boxed Long rather than long, so the id can be null.
     */
    private Long id;

    private int viewId;//视图view—id

    private int itemId;//条目item_id

    private int appId;

    private long itemCreatedOn;//条目item_created_on

    private String title;    //条目名称

    private int createdById;

    private String createdByString;

    private int updatedNumber;

    private long updatedOnLong;

    private String createdOn;

    private int typeCode;

    /**
     * Cache of createdByString parsed as a User. The full constructor does not set it;
     * getCreatedBy fills it lazily, or setCreatedBy sets it directly.
     */
    private User createdBy;

    private String fieldsString;

    /**
     * Cache of fieldsString parsed as a Field list, filled lazily by getFields or directly by
     * setFields.
     */
    private List<Field> fields;

    public ViewItem(int itemId)
    {
        this.itemId = itemId;
    }
    public ViewItem(int view_id,int item_id)
    {
        this.viewId = view_id;
        this.itemId = item_id;
    }
    /**
     * Takes every stored column but leaves createdBy and fields null; they are rebuilt from
     * createdByString and fieldsString when first requested.
     */
    public ViewItem(Long id, int viewId, int itemId, int appId, long itemCreatedOn,
                    String title, int createdById, String createdByString,
                    int updatedNumber, long updatedOnLong, String createdOn, String fieldsString,int typeCode) {
        this.id = id;
        this.viewId = viewId;
        this.itemId = itemId;
        this.appId = appId;
        this.itemCreatedOn = itemCreatedOn;
        this.title = title;
        this.createdById = createdById;
        this.createdByString = createdByString;
        this.updatedNumber = updatedNumber;
        this.updatedOnLong = updatedOnLong;
        this.createdOn = createdOn;
        this.fieldsString = fieldsString;
        this.typeCode = typeCode;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int viewItemId) {
        this.itemId = viewItemId;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public User getCreatedBy() {
        // Parses only while nothing is cached. Once a User is held, later calls to
        // setCreatedByString do not change the result until setCreatedBy(null) clears the cache. A
        // null or empty string leaves the result null.
        if(createdBy == null&& !TextUtils.isEmpty(createdByString))
        {
            createdBy = JsonParser.fromJson(createdByString,User.class);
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

    /**
     * This overload unboxes its Long argument, so passing null throws NullPointerException; the
     * long overload further down writes the same field.
     */
    public void setItemCreatedOn(Long itemCreatedOn)
    {
        this.itemCreatedOn = itemCreatedOn;
    }

    public long getItemCreatedOn() {
        return itemCreatedOn;
    }

    public void setCreatedById(int createdById) {
        this.createdById = createdById;
    }

    public int getCreatedById() {
        return createdById;
    }

    public String getCreatedByString() {
        return createdByString;
    }

    public void setCreatedByString(String createdByString) {
        this.createdByString = createdByString;
    }

    public int getUpdatedNumber() {
        return updatedNumber;
    }

    public void setUpdatedNumber(int updatedNumber) {
        this.updatedNumber = updatedNumber;
    }

    public long getUpdatedOnLong() {
        return updatedOnLong;
    }

    public void setUpdatedOnLong(long updatedOnLong) {
        this.updatedOnLong = updatedOnLong;
    }

    public void setItemCreatedOn(long itemCreatedOn) {
        this.itemCreatedOn = itemCreatedOn;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public List<Field> getFields() {
        // Same lazy pattern as getCreatedBy: a cached list wins over fieldsString, and a later
        // setFieldsString does not replace an already parsed list.
        if(fields == null && !TextUtils.isEmpty(fieldsString))
        {
            Field[] array =  JsonParser.fromJson(fieldsString, Field[].class);
            // A null parse result or an empty JSON array leaves fields null, so the string is
            // parsed again on every later call. Arrays.asList returns a fixed-size list backed by
            // the array, so add or remove on the result throws UnsupportedOperationException.
            if(array!= null&& array.length>0)
            fields = Arrays.asList(array);
        }
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public String getFieldsString() {
        return fieldsString;
    }

    public void setFieldsString(String fieldsString) {
        this.fieldsString = fieldsString;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and delete, update and refresh then
        // throw DaoException.
        myDao = daoSession != null ? this.daoSession.getViewItemDao() : null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must be attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Writes this entity's current field values through the attached DAO and throws DaoException
     * when no session is set.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Reloads this entity's fields from the DAO, with the same detached check as delete.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * transient keeps the session and DAO out of Java serialization of this object.
     */
    private transient DaoSession daoSession;
    private transient ViewItemDao myDao;
}
