/*
 * Maps Item entities to the SQLite table "Item" through greenDAO's AbstractDao, with the fields
 * and rights stored as strings. Properties, columns, the CREATE TABLE statement, bindValues and
 * readEntity list the same eleven columns in one order: position n is cursor offset + n and
 * statement index n + 1. Unlike ImageDao, this DAO also keeps the DaoSession and hands it to each
 * entity it attaches. Changing a column means changing all of these lists together.
 */
package com.bratelin.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.greendao.DaoSession;
import com.bratelin.model2.Item;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Items; fields and rights are kept as their JSON strings.
 */
public class ItemDao extends AbstractDao<Item, Long> {

    public static final String TABLENAME = "Item";

    /**
     * Properties of entity Item.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * ITEM_ID, TABLE_ID, CREATED_BY_ID, COMMENT_NUMBER and TYPE_CODE are primitive ints. They
         * are always bound, and a NULL in them reads back as 0.
         */
        public final static Property ItemId = new Property(1, int.class, "itemId", false, "ITEM_ID");
        public final static Property TableId = new Property(2, int.class, "tableId", false, "TABLE_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        /**
         * The two times are Long, so an item without them is stored with NULL and reads back as
         * null.
         */
        public final static Property CreatedOnLong = new Property(4, Long.class, "createdOnLong", false, "CREATED_ON_LONG");
        public final static Property UpdatedOnLong = new Property(5, Long.class, "updatedOnLong", false, "UPDATED_ON_LONG");
        public final static Property CreatedById = new Property(6, int.class, "createdById", false, "CREATED_BY_ID");
        /**
         * The fields are kept in this one text column as the JSON string the entity gives; the DAO
         * neither parses nor checks it.
         */
        public final static Property FieldsString = new Property(7, String.class, "fieldsString", false, "FIELDS_STRING");
        public final static Property RightsString = new Property(8, String.class, "rightsString", false, "RIGHTS_STRING");
        public final static Property CommentNumber = new Property(9, int.class, "commentNumber", false, "COMMENT_NUMBER");
        public final static Property TypeCode = new Property(10, int.class, "typeCode", false, "TYPE_CODE");
    }

    /**
     * Same eleven names in table order. Its "*"-joined form starts "_id*ITEM_ID*TABLE_ID" and ends
     * "COMMENT_NUMBER*TYPE_CODE".
     */
    public static String[] columns = {"_id", "ITEM_ID", "TABLE_ID", "TITLE", "CREATED_ON_LONG", "UPDATED_ON_LONG", "CREATED_BY_ID", "FIELDS_STRING", "RIGHTS_STRING", "COMMENT_NUMBER", "TYPE_CODE"};

    public static String getColumnsString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            s.append(columns[i]).append("*");
        }
        // Drops the final "*". The list must not be empty, or the end index becomes -1 and
        // substring throws.
        return s.substring(0, s.length() - 1);
    }

    /**
     * This stays null when the one-argument constructor is used, and attachEntity then hands null
     * to the entity.
     */
    private DaoSession daoSession;

    public ItemDao(DaoConfig config) {
        super(config);
    }

    public ItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // The superclass also receives the session; this copy exists so attachEntity can pass it
        // to each item.
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // All time values are INTEGER columns, and the JSON strings are TEXT.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'Item' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'ITEM_ID' INTEGER," +
                "'TABLE_ID' INTEGER," +
                "'TITLE' TEXT," +
                "'CREATED_ON_LONG' INTEGER," +
                "'UPDATED_ON_LONG' INTEGER," +
                "'CREATED_BY_ID' INTEGER," +
                "'FIELDS_STRING' TEXT," +
                "'RIGHTS_STRING' TEXT," +
                "'COMMENT_NUMBER' INTEGER," +
                "'TYPE_CODE' INTEGER);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Item'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Item entity) {
        // Clearing resets all eleven parameters to NULL, so each nullable field skipped below
        // stays NULL for this row.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, and SQLite then assigns a new row id.
            stmt.bindLong(1, id);
        }
        // Positions 2, 3, 7, 10 and 11 come from primitive getters, so they are bound on every
        // call.
        stmt.bindLong(2, entity.getItemId());
        stmt.bindLong(3, entity.getTableId());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        Long createdOnLong = entity.getCreatedOnLong();
        if (createdOnLong != null) {
            // bindLong takes a long, and the Long is unboxed only after the null check.
            stmt.bindLong(5, createdOnLong);
        }
        Long updatedOnLong = entity.getUpdatedOnLong();
        if (updatedOnLong != null) {
            stmt.bindLong(6, updatedOnLong);
        }
        stmt.bindLong(7, entity.getCreatedById());
        String fieldsString = entity.getFieldsString();
        if (fieldsString != null) {
            stmt.bindString(8, fieldsString);
        }
        String rightsString = entity.getRightsString();
        if (rightsString != null) {
            stmt.bindString(9, rightsString);
        }
        stmt.bindLong(10, entity.getCommentNumber());
        stmt.bindLong(11, entity.getTypeCode());
    }

    @Override
    protected void attachEntity(Item entity) {
        // The superclass registers the entity first; the session is set afterwards, so the entity
        // returned from a load or insert already has it.
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key comes from the block's first column; NULL gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Item readEntity(Cursor cursor, int offset) {
        Item entity = new Item();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Item entity, int offset) {
        // Offsets run from offset + 0 (_id) to offset + 10 (TYPE_CODE), matching the positions in
        // Properties.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setItemId(cursor.getInt(offset + 1));
        entity.setTableId(cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // isNull keeps a missing time as null; getLong alone would give 0.
        entity.setCreatedOnLong(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUpdatedOnLong(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setCreatedById(cursor.getInt(offset + 6));
        entity.setFieldsString(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRightsString(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // COMMENT_NUMBER and TYPE_CODE are read without an isNull check, so NULL comes back as 0.
        entity.setCommentNumber(cursor.getInt(offset + 9));
        entity.setTypeCode(cursor.getInt(offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(Item entity, long rowId) {
        // The new row id goes into the entity, so the next bindValues binds it and updates that
        // same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Item entity) {
        // An item not yet inserted has a null id, so its key is null.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the DAO update existing item rows in place by their _id.
        return true;
    }
}
