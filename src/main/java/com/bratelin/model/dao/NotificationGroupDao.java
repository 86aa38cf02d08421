/*
 * Maps NotificationGroup objects to the NotificationGroup table through greenDAO's AbstractDao.
 * Each row holds twelve columns: counters, timestamps, a type and several serialized strings.
 * bindValues and readEntity convert between an entity and a row using the column positions fixed
 * by Properties and createTable. Unlike the other fields, the id is compared with 0 rather than
 * null when binding, and it is read without a NULL check. When the DAO is built with a DaoSession,
 * attachEntity hands that session to each entity it attaches.
 */
package com.bratelin.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.greendao.DaoSession;
import com.bratelin.model2.NotificationGroup;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Notification groups, one row per group id; hasUnRead is stored as 0 or 1.
 */
public class NotificationGroupDao extends AbstractDao<NotificationGroup, Long> {

    public static final String TABLENAME = "NotificationGroup";

    /**
     * Properties of entity NotificationGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NotificationGroupId = new Property(1, int.class, "notificationGroupId", false, "NOTIFICATION_GROUP_ID");
        public final static Property UpdatedOn = new Property(2, String.class, "updatedOn", false, "UPDATED_ON");
        public final static Property UpdatedOnLong = new Property(3, Long.class, "updatedOnLong", false, "UPDATED_ON_LONG");
        public final static Property AllNotificationNumber = new Property(4, int.class, "allNotificationNumber", false, "ALL_NOTIFICATION_NUMBER");
        public final static Property UnreadNotificationNumber = new Property(5, int.class, "unreadNotificationNumber", false, "UNREAD_NOTIFICATION_NUMBER");
        public final static Property Type = new Property(6, String.class, "type", false, "TYPE");
        public final static Property MtsUpdatedOn = new Property(7, String.class, "mtsUpdatedOn", false, "MTS_UPDATED_ON");
        public final static Property ReceiverString = new Property(8, String.class, "receiverString", false, "RECEIVER_STRING");
        public final static Property DataString = new Property(9, String.class, "dataString", false, "DATA_STRING");
        public final static Property NotificationsString = new Property(10, String.class, "notificationsString", false, "NOTIFICATIONS_STRING");
        /**
         * The Java property is named hasUnread while the column is HAS_UN_READ. The value is
         * stored as INTEGER 1 or 0 because SQLite has no boolean type.
         */
        public final static Property HasUnRead = new Property(11, boolean.class, "hasUnread", false, "HAS_UN_READ");
    }

    /**
     * Must list the same twelve columns in the same order as Properties and createTable, since
     * getColumnsString is built from it.
     */
    public static String[] columns = {"_id", "NOTIFICATION_GROUP_ID", "UPDATED_ON", "UPDATED_ON_LONG", "ALL_NOTIFICATION_NUMBER", "UNREAD_NOTIFICATION_NUMBER", "TYPE", "MTS_UPDATED_ON", "RECEIVER_STRING", "DATA_STRING", "NOTIFICATIONS_STRING", "HAS_UN_READ"};

    /**
     * Returns the column names joined by '*', for example starting
     * "_id*NOTIFICATION_GROUP_ID*UPDATED_ON" and ending "NOTIFICATIONS_STRING*HAS_UN_READ", with
     * the trailing '*' removed.
     */
    public static String getColumnsString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            s.append(columns[i]).append("*");
        }
        return s.substring(0, s.length() - 1);
    }

    /**
     * Set only by the two-argument constructor. attachEntity passes it on, so with the
     * one-argument constructor entities receive null.
     */
    private DaoSession daoSession;

    public NotificationGroupDao(DaoConfig config) {
        super(config);
    }

    public NotificationGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The UNIQUE clause allows one row per NOTIFICATION_GROUP_ID. A plain insert of a second
        // group with the same id fails with a constraint error, while INSERT OR REPLACE removes
        // the old row and writes the new one.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'NotificationGroup' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'NOTIFICATION_GROUP_ID' INTEGER," +
                "'UPDATED_ON' TEXT," +
                "'UPDATED_ON_LONG' INTEGER," +
                "'ALL_NOTIFICATION_NUMBER' INTEGER," +
                "'UNREAD_NOTIFICATION_NUMBER' INTEGER," +
                "'TYPE' TEXT," +
                "'MTS_UPDATED_ON' TEXT," +
                "'RECEIVER_STRING' TEXT," +
                "'DATA_STRING' TEXT," +
                "'NOTIFICATIONS_STRING' TEXT," +
                "'HAS_UN_READ' INTEGER," +
                "UNIQUE (NOTIFICATION_GROUP_ID));");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NotificationGroup'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NotificationGroup entity) {
        stmt.clearBindings();
        // An id of 0 leaves parameter 1 NULL after clearBindings, so AUTOINCREMENT assigns a fresh
        // _id. Any other value is written as given and either updates or collides with the row
        // that has that key.
        if (entity.getId() != 0) {
            stmt.bindLong(1, entity.getId());
        }
        // Primitive values are always bound, so the group id and both counters never get NULL from
        // this method. The group id bound here is the value the UNIQUE constraint checks.
        stmt.bindLong(2, entity.getNotificationGroupId());
        String updatedOn = entity.getUpdatedOn();
        if (updatedOn != null) {
            stmt.bindString(3, updatedOn);
        }
        // updatedOnLong is a boxed Long, so unlike the counters it can be absent, and then its
        // column stays NULL.
        Long updatedOnLong = entity.getUpdatedOnLong();
        if (updatedOnLong != null) {
            stmt.bindLong(4, updatedOnLong);
        }
        stmt.bindLong(5, entity.getAllNotificationNumber());
        stmt.bindLong(6, entity.getUnreadNotificationNumber());
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }
        String mtsUpdatedOn = entity.getMtsUpdatedOn();
        if (mtsUpdatedOn != null) {
            stmt.bindString(8, mtsUpdatedOn);
        }
        String receiverString = entity.getReceiverString();
        if (receiverString != null) {
            stmt.bindString(9, receiverString);
        }
        String dataString = entity.getDataString();
        if (dataString != null) {
            stmt.bindString(10, dataString);
        }
        String notificationsString = entity.getNotificationsString();
        if (notificationsString != null) {
            stmt.bindString(11, notificationsString);
        }
        // Encodes the flag as 1 for true and 0 for false. readEntity reverses this with getShort
        // != 0.
        stmt.bindLong(12, entity.isHasUnread() ? 1L : 0L);
    }

    @Override
    protected void attachEntity(NotificationGroup entity) {
        super.attachEntity(entity);
        // Gives each entity this DAO attaches the session stored at construction. The base call is
        // kept so the inherited attach behavior still runs.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public NotificationGroup readEntity(Cursor cursor, int offset) {
        NotificationGroup entity = new NotificationGroup();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NotificationGroup entity, int offset) {
        // Read straight as a long with no isNull check, matching how bindValues treats the id as a
        // number rather than a nullable value.
        entity.setId(cursor.getLong(offset));
        entity.setNotificationGroupId(cursor.getInt(offset + 1));
        entity.setUpdatedOn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpdatedOnLong(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setAllNotificationNumber(cursor.getInt(offset + 4));
        entity.setUnreadNotificationNumber(cursor.getInt(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMtsUpdatedOn(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReceiverString(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDataString(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNotificationsString(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Any non-zero stored value reads as true: 1 gives true and 0 gives false.
        entity.setHasUnread(cursor.getShort(offset + 11) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(NotificationGroup entity, long rowId) {
        // Stores the generated row id, so a later bindValues writes it instead of leaving _id
        // unbound.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NotificationGroup entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
