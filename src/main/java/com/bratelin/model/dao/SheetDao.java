/*
 * Stores Sheet rows in the Sheet table through greenDAO's AbstractDao, keyed by a nullable Long
 * id; each row pairs a table name with a text of columns. createTable builds the table, bindValues
 * writes both strings in column order, and readEntity reads them back. Null Java fields and NULL
 * columns map to each other. updateKeyAfterInsert copies the new _id back onto the entity after an
 * insert.
 */
package com.bratelin.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.model.Sheet;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The columns of each table of this database, as DaoMaster recorded them.
 */
public class SheetDao extends AbstractDao<Sheet, Long> {

    public static final String TABLENAME = "Sheet";

    /**
     * Properties of entity Sheet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * TABLE_NAME has no UNIQUE constraint, so several rows may share one name.
         */
        public final static Property TableName = new Property(1, String.class, "tableName", false, "TABLE_NAME");
        public final static Property TableColumns = new Property(2, String.class, "tableColumns", false, "TABLE_COLUMNS");
    }

    public static String[] columns = {"_id", "TABLE_NAME", "TABLE_COLUMNS"};

    /**
     * Gives "_id*TABLE_NAME*TABLE_COLUMNS": a '*' after each name, then the last character
     * dropped. columns must not be empty, or the substring throws.
     */
    public static String getColumnsString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            s.append(columns[i]).append("*");
        }
        return s.substring(0, s.length() - 1);
    }

    public SheetDao(DaoConfig config) {
        super(config);
    }

    public SheetDao(DaoConfig config, com.bratelin.greendao.DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'Sheet' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'TABLE_NAME' TEXT," +
                "'TABLE_COLUMNS' TEXT);");
    }

    /**
     * With ifExists false, the statement fails when the table is missing; with true, it does
     * nothing then.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Sheet'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Sheet entity) {
        // Clearing keeps a null tableName or tableColumns from reusing the string bound for the
        // previous entity.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String tableName = entity.getTableName();
        if (tableName != null) {
            stmt.bindString(2, tableName);
        }
        String tableColumns = entity.getTableColumns();
        if (tableColumns != null) {
            stmt.bindString(3, tableColumns);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Sheet readEntity(Cursor cursor, int offset) {
        Sheet entity = new Sheet();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Sheet entity, int offset) {
        // Each column is checked with isNull, so a NULL in any of the three comes back as a null
        // field.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setTableName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTableColumns(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(Sheet entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for one whose id is still null.
     */
    @Override
    public Long getKey(Sheet entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets update calls rewrite existing Sheet rows by _id.
        return true;
    }
}
