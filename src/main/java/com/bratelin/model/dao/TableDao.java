/*
 * Maps Table entities to rows of the HBTABLE SQLite table through greenDAO's AbstractDao, keyed by
 * the autoincrement _id column and unique on the pair (TABLE_ID, IS_BTABLE). createTable builds
 * the 38-column schema. bindValues writes an entity into a statement by 1-based position, and
 * readEntity rebuilds an entity from a cursor row starting at an offset. Properties, columns, the
 * CREATE TABLE text, bindValues and readEntity must therefore keep one column order. Booleans are
 * stored as 0 or 1 integers and nested data as text columns. After an insert the base class gives
 * the new row id to updateKeyAfterInsert, and attachEntity hands the constructor's DaoSession to
 * each attached entity.
 */
package com.bratelin.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.greendao.DaoSession;
import com.bratelin.model2.Table;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Tables (apps) of the spaces. A table and a BI table may share an id, so a row is one
 * (TABLE_ID, IS_BTABLE); the nested objects are kept as their JSON strings.
 */
public class TableDao extends AbstractDao<Table, Long> {

    /**
     * The same quoted name also appears in the createTable and dropTable SQL, so a rename must
     * change all three places.
     */
    public static final String TABLENAME = "HBTABLE";

    /**
     * Properties of entity Table.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal equals the column's index in columns and its cursor offset in readEntity,
         * and it is one less than its bind index. For example, IsBTable has ordinal 37, is read at
         * offset + 37 and is bound at 38.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TableId = new Property(1, int.class, "tableId", false, "TABLE_ID");
        public final static Property SpaceId = new Property(2, int.class, "spaceId", false, "SPACE_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property ItemName = new Property(4, String.class, "itemName", false, "ITEM_NAME");
        public final static Property CreatedById = new Property(5, int.class, "createdById", false, "CREATED_BY_ID");
        public final static Property CreatedOnLong = new Property(6, long.class, "createdOnLong", false, "CREATED_ON_LONG");
        public final static Property DisplayInBanner = new Property(7, boolean.class, "displayInBanner", false, "DISPLAY_IN_BANNER");
        public final static Property AllowComment = new Property(8, boolean.class, "allowComment", false, "ALLOW_COMMENT");
        public final static Property AllowUploadFile = new Property(9, boolean.class, "allowUploadFile", false, "ALLOW_UPLOAD_FILE");
        public final static Property DefaultViewId = new Property(10, int.class, "defaultViewId", false, "DEFAULT_VIEW_ID");
        public final static Property IconString = new Property(11, String.class, "iconString", false, "ICON_STRING");
        public final static Property FieldsString = new Property(12, String.class, "fieldsString", false, "FIELDS_STRING");
        public final static Property FilterFieldsString = new Property(13, String.class, "filterFieldsString", false, "FILTER_FIELDS_STRING");
        public final static Property DisplayFilterFieldIdsString = new Property(14, String.class, "displayFilterFieldIdsString", false, "DISPLAY_FILTER_FIELD_IDS_STRING");
        public final static Property HiddenFilterFieldIdsString = new Property(15, String.class, "hiddenFilterFieldIdsString", false, "HIDDEN_FILTER_FIELD_IDS_STRING");
        public final static Property SearchFieldIdsString = new Property(16, String.class, "searchFieldIdsString", false, "SEARCH_FIELD_IDS_STRING");
        public final static Property AllowOrderSystemFieldsString = new Property(17, String.class, "allowOrderSystemFieldsString", false, "ALLOW_ORDER_SYSTEM_FIELDS_STRING");
        public final static Property AllowOrderFieldsString = new Property(18, String.class, "allowOrderFieldsString", false, "ALLOW_ORDER_FIELDS_STRING");
        public final static Property FieldLayoutString = new Property(19, String.class, "fieldLayoutString", false, "FIELD_LAYOUT_STRING");
        public final static Property RightsString = new Property(20, String.class, "rightsString", false, "RIGHTS_STRING");
        public final static Property LayoutString = new Property(21, String.class, "layoutString", false, "LAYOUT_STRING");
        public final static Property IsNew = new Property(22, boolean.class, "isNew", false, "IS_NEW");
        public final static Property ItemTitleString = new Property(23, String.class, "itemTitleString", false, "ITEM_TITLE_STRING");
        public final static Property ShareString = new Property(24, String.class, "shareString", false, "SHARE_STRING");
        public final static Property LastViewId = new Property(25, int.class, "lastViewId", false, "LAST_VIEW_ID");
        public final static Property LayoutFieldsString = new Property(26, String.class, "layoutFieldsString", false, "LAYOUT_FIELDS_STRING");
        public final static Property TableShareString = new Property(27, String.class, "tableShareString", false, "TABLE_SHARE_STRING");
        public final static Property ListLayoutString = new Property(28, String.class, "listLayoutString", false, "LIST_LAYOUT_STRING");
        public final static Property CreatedByString = new Property(29, String.class, "createdByString", false, "CREATED_BY_STRING");
        public final static Property DefaultAppId = new Property(30, int.class, "default_app_id", false, "DEFAULT_APP_ID");
        public final static Property TableAppStatus = new Property(31, String.class, "table_app_status", false, "TABLE_APP_STATUS");
        public final static Property Type = new Property(32, String.class, "type", false, "TYPE");
        public final static Property IsSync = new Property(33, int.class, "is_sync", false, "IS_SYNC");
        public final static Property RelyStatus = new Property(34, int.class, "rely_status", false, "RELY_STATUS");
        public final static Property SyncStatus = new Property(35, int.class, "sync_status", false, "SYNC_STATUS");
        public final static Property LastSyncOn = new Property(36, String.class, "last_sync_on", false, "LAST_SYNC_ON");
        /**
         * Together with TableId this forms the UNIQUE key. A row with IS_BTABLE 1 and a row with
         * IS_BTABLE 0 may share a TABLE_ID, but two rows with the same pair may not.
         */
        public final static Property IsBTable = new Property(37, boolean.class, "isBTable", false, "IS_BTABLE");
    }

    /**
     * Holds the thirty-eight names in Properties ordinal order, matching the CREATE TABLE text;
     * getColumnsString joins them.
     */
    public static String[] columns = {"_id", "TABLE_ID", "SPACE_ID", "NAME", "ITEM_NAME", "CREATED_BY_ID", "CREATED_ON_LONG", "DISPLAY_IN_BANNER", "ALLOW_COMMENT", "ALLOW_UPLOAD_FILE", "DEFAULT_VIEW_ID", "ICON_STRING", "FIELDS_STRING", "FILTER_FIELDS_STRING", "DISPLAY_FILTER_FIELD_IDS_STRING", "HIDDEN_FILTER_FIELD_IDS_STRING", "SEARCH_FIELD_IDS_STRING", "ALLOW_ORDER_SYSTEM_FIELDS_STRING", "ALLOW_ORDER_FIELDS_STRING", "FIELD_LAYOUT_STRING", "RIGHTS_STRING", "LAYOUT_STRING", "IS_NEW", "ITEM_TITLE_STRING", "SHARE_STRING", "LAST_VIEW_ID", "LAYOUT_FIELDS_STRING", "TABLE_SHARE_STRING", "LIST_LAYOUT_STRING", "CREATED_BY_STRING", "DEFAULT_APP_ID", "TABLE_APP_STATUS", "TYPE", "IS_SYNC", "RELY_STATUS", "SYNC_STATUS", "LAST_SYNC_ON", "IS_BTABLE"};

    /**
     * Joins all names with "*". For a two-entry array {"_id", "TABLE_ID"} the loop gives
     * "_id*TABLE_ID*", and the final substring drops the trailing "*". The array must not be
     * empty, because the end index would then be -1 and substring would throw.
     */
    public static String getColumnsString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            s.append(columns[i]).append("*");
        }
        return s.substring(0, s.length() - 1);
    }

    /**
     * This is set only by the two-argument constructor and is given to entities in attachEntity;
     * it stays null after the one-argument constructor.
     */
    private DaoSession daoSession;

    public TableDao(DaoConfig config) {
        super(config);
    }

    public TableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The closing UNIQUE (TABLE_ID, IS_BTABLE) makes a plain insert of a pair already stored
        // fail with a constraint error, while INSERT OR REPLACE deletes the conflicting row before
        // writing the new one. With ifNotExists true, a second call is a no-op instead of an
        // error.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'HBTABLE' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'TABLE_ID' INTEGER," +
                "'SPACE_ID' INTEGER," +
                "'NAME' TEXT," +
                "'ITEM_NAME' TEXT," +
                "'CREATED_BY_ID' INTEGER," +
                "'CREATED_ON_LONG' INTEGER," +
                "'DISPLAY_IN_BANNER' INTEGER," +
                "'ALLOW_COMMENT' INTEGER," +
                "'ALLOW_UPLOAD_FILE' INTEGER," +
                "'DEFAULT_VIEW_ID' INTEGER," +
                "'ICON_STRING' TEXT," +
                "'FIELDS_STRING' TEXT," +
                "'FILTER_FIELDS_STRING' TEXT," +
                "'DISPLAY_FILTER_FIELD_IDS_STRING' TEXT," +
                "'HIDDEN_FILTER_FIELD_IDS_STRING' TEXT," +
                "'SEARCH_FIELD_IDS_STRING' TEXT," +
                "'ALLOW_ORDER_SYSTEM_FIELDS_STRING' TEXT," +
                "'ALLOW_ORDER_FIELDS_STRING' TEXT," +
                "'FIELD_LAYOUT_STRING' TEXT," +
                "'RIGHTS_STRING' TEXT," +
                "'LAYOUT_STRING' TEXT," +
                "'IS_NEW' INTEGER," +
                "'ITEM_TITLE_STRING' TEXT," +
                "'SHARE_STRING' TEXT," +
                "'LAST_VIEW_ID' INTEGER," +
                "'LAYOUT_FIELDS_STRING' TEXT," +
                "'TABLE_SHARE_STRING' TEXT," +
                "'LIST_LAYOUT_STRING' TEXT," +
                "'CREATED_BY_STRING' TEXT," +
                "'DEFAULT_APP_ID' INTEGER," +
                "'TABLE_APP_STATUS' TEXT," +
                "'TYPE' TEXT," +
                "'IS_SYNC' INTEGER," +
                "'RELY_STATUS' INTEGER," +
                "'SYNC_STATUS' INTEGER," +
                "'LAST_SYNC_ON' TEXT," +
                "'IS_BTABLE' INTEGER," +
                "UNIQUE (TABLE_ID, IS_BTABLE));");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails. Either way, all stored
        // rows are lost with the table.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HBTABLE'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Table entity) {
        // Clears earlier bindings because the base class may reuse one statement. Every parameter
        // skipped below is then NULL, not the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns the next AUTOINCREMENT value on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // int and long fields cannot be null and are always bound, so an unset one is stored as 0.
        stmt.bindLong(2, entity.getTableId());
        stmt.bindLong(3, entity.getSpaceId());
        String name = entity.getName();
        if (name != null) {
            // Each String is bound only when non-null. A null one is stored as NULL, and
            // readEntity restores it as null through its isNull check.
            stmt.bindString(4, name);
        }
        String itemName = entity.getItemName();
        if (itemName != null) {
            stmt.bindString(5, itemName);
        }
        stmt.bindLong(6, entity.getCreatedById());
        stmt.bindLong(7, entity.getCreatedOnLong());
        // Booleans go in as 1 for true and 0 for false, matching the != 0 test in readEntity.
        stmt.bindLong(8, entity.isDisplayInBanner() ? 1L : 0L);
        stmt.bindLong(9, entity.isAllowComment() ? 1L : 0L);
        stmt.bindLong(10, entity.isAllowUploadFile() ? 1L : 0L);
        stmt.bindLong(11, entity.getDefaultViewId());
        String iconString = entity.getIconString();
        if (iconString != null) {
            stmt.bindString(12, iconString);
        }
        String fieldsString = entity.getFieldsString();
        if (fieldsString != null) {
            stmt.bindString(13, fieldsString);
        }
        String filterFieldsString = entity.getFilterFieldsString();
        if (filterFieldsString != null) {
            stmt.bindString(14, filterFieldsString);
        }
        String displayFilterFieldIdsString = entity.getDisplayFilterFieldIdsString();
        if (displayFilterFieldIdsString != null) {
            stmt.bindString(15, displayFilterFieldIdsString);
        }
        String hiddenFilterFieldIdsString = entity.getHiddenFilterFieldIdsString();
        if (hiddenFilterFieldIdsString != null) {
            stmt.bindString(16, hiddenFilterFieldIdsString);
        }
        String searchFieldIdsString = entity.getSearchFieldIdsString();
        if (searchFieldIdsString != null) {
            stmt.bindString(17, searchFieldIdsString);
        }
        String allowOrderSystemFieldsString = entity.getAllowOrderSystemFieldsString();
        if (allowOrderSystemFieldsString != null) {
            stmt.bindString(18, allowOrderSystemFieldsString);
        }
        String allowOrderFieldsString = entity.getAllowOrderFieldsString();
        if (allowOrderFieldsString != null) {
            stmt.bindString(19, allowOrderFieldsString);
        }
        String fieldLayoutString = entity.getFieldLayoutString();
        if (fieldLayoutString != null) {
            stmt.bindString(20, fieldLayoutString);
        }
        String rightsString = entity.getRightsString();
        if (rightsString != null) {
            stmt.bindString(21, rightsString);
        }
        String layoutString = entity.getLayoutString();
        if (layoutString != null) {
            stmt.bindString(22, layoutString);
        }
        // IS_NEW is the 23rd column, so it is bound at 23 and read at offset + 22.
        stmt.bindLong(23, entity.isNew() ? 1L : 0L);
        String itemTitleString = entity.getItemTitleString();
        if (itemTitleString != null) {
            stmt.bindString(24, itemTitleString);
        }
        String shareString = entity.getShareString();
        if (shareString != null) {
            stmt.bindString(25, shareString);
        }
        stmt.bindLong(26, entity.getLastViewId());
        String layoutFieldsString = entity.getLayoutFieldsString();
        if (layoutFieldsString != null) {
            stmt.bindString(27, layoutFieldsString);
        }
        String tableShareString = entity.getTableShareString();
        if (tableShareString != null) {
            stmt.bindString(28, tableShareString);
        }
        String listLayoutString = entity.getListLayoutString();
        if (listLayoutString != null) {
            stmt.bindString(29, listLayoutString);
        }
        String createdByString = entity.getCreatedByString();
        if (createdByString != null) {
            stmt.bindString(30, createdByString);
        }
        // DEFAULT_APP_ID, IS_SYNC, RELY_STATUS and SYNC_STATUS are int fields and are always
        // bound. TABLE_APP_STATUS, TYPE and LAST_SYNC_ON, by contrast, are left NULL when their
        // strings are null.
        stmt.bindLong(31, entity.getDefault_app_id());
        String table_app_status = entity.getTable_app_status();
        if (table_app_status != null) {
            stmt.bindString(32, table_app_status);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(33, type);
        }
        stmt.bindLong(34, entity.getIs_sync());
        stmt.bindLong(35, entity.getRely_status());
        stmt.bindLong(36, entity.getSync_status());
        String last_sync_on = entity.getLast_sync_on();
        if (last_sync_on != null) {
            stmt.bindString(37, last_sync_on);
        }
        // IS_BTABLE is always bound, so every row written here holds 0 or 1 in that half of the
        // unique key, with true stored as 1.
        stmt.bindLong(38, entity.isBTable() ? 1L : 0L);
    }

    @Override
    protected void attachEntity(Table entity) {
        super.attachEntity(entity);
        // Called by the base class after its own attach step, so the entity ends up with the
        // session this DAO was built with.
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the _id at offset, giving null for a NULL cell.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Table readEntity(Cursor cursor, int offset) {
        // Builds an empty Table and fills it through the three-argument overload, so both read
        // paths share one column mapping.
        Table entity = new Table();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Table entity, int offset) {
        // Unlike the other numeric columns, _id is checked with isNull, so a NULL key becomes a
        // null Long.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setTableId(cursor.getInt(offset + 1));
        entity.setSpaceId(cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setItemName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreatedById(cursor.getInt(offset + 5));
        entity.setCreatedOnLong(cursor.getLong(offset + 6));
        // Booleans are read with getShort, so any nonzero value, not just 1, gives true.
        entity.setDisplayInBanner(cursor.getShort(offset + 7) != 0);
        entity.setAllowComment(cursor.getShort(offset + 8) != 0);
        entity.setAllowUploadFile(cursor.getShort(offset + 9) != 0);
        entity.setDefaultViewId(cursor.getInt(offset + 10));
        entity.setIconString(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFieldsString(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFilterFieldsString(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDisplayFilterFieldIdsString(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setHiddenFilterFieldIdsString(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSearchFieldIdsString(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAllowOrderSystemFieldsString(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setAllowOrderFieldsString(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFieldLayoutString(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setRightsString(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setLayoutString(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setIsNew(cursor.getShort(offset + 22) != 0);
        entity.setItemTitleString(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setShareString(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setLastViewId(cursor.getInt(offset + 25));
        entity.setLayoutFieldsString(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setTableShareString(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setListLayoutString(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setCreatedByString(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setDefault_app_id(cursor.getInt(offset + 30));
        entity.setTable_app_status(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setType(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setIs_sync(cursor.getInt(offset + 33));
        entity.setRely_status(cursor.getInt(offset + 34));
        entity.setSync_status(cursor.getInt(offset + 35));
        entity.setLast_sync_on(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        // offset + 37 is the last column, so with offset 0 the cursor must hold all 38 columns in
        // columns order.
        entity.setBTable(cursor.getShort(offset + 37) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(Table entity, long rowId) {
        // Stores the row id SQLite assigned into the entity, so getKey returns it from then on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Table entity) {
        // Returns null for a null entity; otherwise it returns the entity's id, which is still
        // null before a first insert.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao write values back into the entity, such as the key set
        // in updateKeyAfterInsert.
        return true;
    }
}
