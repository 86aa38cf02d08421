/*
 * Maps Notification objects to the Notification table through greenDAO's AbstractDao, keyed by the
 * nullable Long id. Writes go through bindValues and reads through readEntity, and both walk the
 * columns in the order given by Properties. updateKeyAfterInsert stores the generated row id back
 * on the entity, so a later update targets that row.
 */
package com.bratelin.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.model2.Notification;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Notifications; mtsReadOn is 0 while unread.
 */
public class NotificationDao extends AbstractDao<Notification, Long> {

    public static final String TABLENAME = "Notification";

    /**
     * Properties of entity Notification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CreatedOn = new Property(1, String.class, "createdOn", false, "CREATED_ON");
        /**
         * Unlike the other two fields, this one is a primitive double, so it has no null state on
         * the Java side.
         */
        public final static Property MtsReadOn = new Property(2, double.class, "mtsReadOn", false, "MTS_READ_ON");
    }

    public static String[] columns = {"_id", "CREATED_ON", "MTS_READ_ON"};

    /**
     * Produces "_id*CREATED_ON*MTS_READ_ON". Each name is followed by '*', and the substring cuts
     * off the last one.
     */
    public static String getColumnsString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            s.append(columns[i]).append("*");
        }
        return s.substring(0, s.length() - 1);
    }

    public NotificationDao(DaoConfig config) {
        super(config);
    }

    public NotificationDao(DaoConfig config, com.bratelin.greendao.DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'Notification' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'CREATED_ON' TEXT," +
                "'MTS_READ_ON' REAL);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Notification'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Notification entity) {
        // Reset all parameters first. Otherwise a null createdOn would leave index 2 holding the
        // string bound for the previous row on this reused statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String createdOn = entity.getCreatedOn();
        if (createdOn != null) {
            stmt.bindString(2, createdOn);
        }
        // Bound without a null check because the getter returns a primitive, so MTS_READ_ON always
        // gets a number from this method.
        stmt.bindDouble(3, entity.getMtsReadOn());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Notification readEntity(Cursor cursor, int offset) {
        Notification entity = new Notification();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Notification entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setCreatedOn(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // No isNull check here, matching the primitive field. The other two columns map NULL to
        // null.
        entity.setMtsReadOn(cursor.getDouble(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(Notification entity, long rowId) {
        // The entity takes the row id SQLite assigned, so later updates and deletes address the
        // right row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Notification entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
