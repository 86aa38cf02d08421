/*
 * Maps MarketCategoryGroup objects to the Market SQLite table through greenDAO's AbstractDao, with
 * the nullable id as the Long key. createTable and dropTable manage the schema. bindValues writes
 * an entity into a prepared statement, and the readEntity methods fill an entity from a cursor
 * row; both follow the column order fixed by Properties and columns. After an insert,
 * updateKeyAfterInsert copies the new row id back into the entity, so a later update or lookup
 * finds that row.
 */
package com.bratelin.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.model2.MarketCategoryGroup;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The market's category groups; the categories are kept as their JSON string.
 */
public class MarketDao extends AbstractDao<MarketCategoryGroup, Long> {

    public static final String TABLENAME = "Market";

    /**
     * Properties of entity MarketCategoryGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table. bindValues uses ordinal plus one as
         * the statement index, and readEntity uses offset plus ordinal, so these three must stay
         * in step.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property CategoriesString = new Property(2, String.class, "categoriesString", false, "CATEGORIES_STRING");
    }

    public static String[] columns = {"_id", "NAME", "CATEGORIES_STRING"};

    /**
     * Joins the column names with '*', giving "_id*NAME*CATEGORIES_STRING". The final substring
     * drops the trailing '*', which only works while columns is non-empty.
     */
    public static String getColumnsString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            s.append(columns[i]).append("*");
        }
        return s.substring(0, s.length() - 1);
    }

    public MarketDao(DaoConfig config) {
        super(config);
    }

    public MarketDao(DaoConfig config, com.bratelin.greendao.DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'Market' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'NAME' TEXT," +
                "'CATEGORIES_STRING' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Market'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MarketCategoryGroup entity) {
        // The statement is reused, so its bindings are cleared first. A null field is simply not
        // bound, so it must fall back to NULL rather than keep the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves the key unbound, so SQLite assigns the next AUTOINCREMENT value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String categoriesString = entity.getCategoriesString();
        if (categoriesString != null) {
            stmt.bindString(3, categoriesString);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MarketCategoryGroup readEntity(Cursor cursor, int offset) {
        MarketCategoryGroup entity = new MarketCategoryGroup();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MarketCategoryGroup entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategoriesString(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(MarketCategoryGroup entity, long rowId) {
        // rowId is the value SQLite gave _id, so the entity now carries its own key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MarketCategoryGroup entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
