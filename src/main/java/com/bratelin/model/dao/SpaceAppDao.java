/*
 * Maps SpaceTable entities to the spaceApp SQLite table for greenDAO and manages that table's
 * schema. Fifteen columns run in one order through columns, the CREATE TABLE text, bind slots 1 to
 * 15 of bindValues, cursor positions offset to offset+14 in both readEntity forms, and the
 * ordinals in Properties, so changing one means changing all. Two Boolean fields are stored as 1
 * or 0. A schema change runs renameTable to spaceApp_tmp, then createTable, then recoverTable to
 * copy rows back, then dropCacheTable. recoverTable only acts when the _tmp table exists, and its
 * inserts need the new table created first.
 */
package com.bratelin.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.greendao.DaoMaster;
import com.bratelin.greendao.DaoSession;
import com.bratelin.model2.SpaceTable;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class SpaceAppDao extends AbstractDao<SpaceTable, Long> {

    /**
     * Column names in table order; recoverTable matches them by name against the old table, and
     * getColumnsString joins them.
     */
    public static String[] columns = {
            "_id",
            "TABLE_ID",
            "SPACE_ID",
            "NAME",
            "ITEM_NAME",
            "DISPLAY_IN_BANNER",
            "ICON_STRING",
            "RIGHTS_STRING",
            "IS_NEW",
            "DEFAULT_VIEW_ID",
            "TYPE_STRING",
            "IS_SYNC",
            "RELY_STATUS",
            "SYNC_STATUS",
            "LAST_SYNC_ON"
    };

    public static String getColumnsString(){
        StringBuilder sb = new StringBuilder();
        for (int i=0;i<columns.length;i++){
            sb.append(columns[i]).append("*");
        }
        // Joins the names with '*' and drops the final separator, e.g. the fifteen names give
        // "_id*TABLE_ID*SPACE_ID*...*LAST_SYNC_ON"; an empty array would make the end index -1 and
        // substring throw.
        return sb.toString().substring(0, sb.toString().length()-1);
    }

    /**
     * The SQL strings below repeat the literal "spaceApp" instead of reading this constant, so
     * renaming the table means changing each of them as well.
     */
    public static final String TABLENAME = "spaceApp";
    /**
     * Session handed to each attached entity; stays null when the one-argument constructor is
     * used.
     */
    private DaoSession daoSession;


    public SpaceAppDao(DaoConfig config) {
        super(config);
    }

    public SpaceAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }


    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuffer sb = new StringBuffer();
        // TABLE_ID is UNIQUE, so a second row with the same value fails to insert; _id
        // autoincrements when left unbound.
        sb.append("CREATE TABLE " + constraint + "spaceApp (")
        .append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT,")
        .append("'TABLE_ID' INTEGER UNIQUE,")
        .append("'SPACE_ID' INTEGER,")
        .append("'NAME' STRING ,")
        .append("'ITEM_NAME' STRING ,")
        .append("'DISPLAY_IN_BANNER' INTEGER ,")
        .append("'ICON_STRING' STRING  ,")
        .append("'RIGHTS_STRING' STRING ,")
        .append("'IS_NEW' INTEGER ,")
        .append("'DEFAULT_VIEW_ID' STRING ,")
        .append("'TYPE_STRING' STRING ,")
        .append("'IS_SYNC' INTEGER ,")
        .append("'RELY_STATUS' INTEGER ,")
        .append("'SYNC_STATUS' INTEGER ,")
        .append("'LAST_SYNC_ON' STRING );");
        db.execSQL(sb.toString());
    }


    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "spaceApp";
        db.execSQL(sql);
    }

    public static void renameTable(SQLiteDatabase db,boolean ifExists){
        String tableName="spaceApp";
        // Renames only if spaceApp exists, so a fresh database is left untouched and recoverTable
        // later finds no copy.
        if(DaoMaster.isExistsTable(db,tableName)){
            String sql = "ALTER TABLE " + tableName + " RENAME TO spaceApp_tmp; ";
            db.execSQL(sql);
        }
    }

    public static void dropCacheTable(SQLiteDatabase db,boolean ifExists){
        // Removes the spaceApp_tmp copy; with ifExists false the statement fails if that copy is
        // absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "spaceApp"+"_tmp; ";
        db.execSQL(sql);
    }

    public static void recoverTable(SQLiteDatabase db,boolean ifExists){
        String tempTableName="spaceApp_tmp";
        if(DaoMaster.isExistsTable(db, tempTableName)) {
            Cursor tempCursor = db.rawQuery("SELECT * FROM " + tempTableName, null);
            while(tempCursor.moveToNext()){
                ContentValues tempContentValues = new ContentValues();
                // Every column is copied as text; a column absent from the old table gets an empty
                // string, so a column added in the new schema is filled with "" rather than NULL.
                for(int i=0;i<columns.length;i++){
                    int columnIndex = tempCursor.getColumnIndex(columns[i]);
                    String value = "";
                    if (columnIndex!=-1) {
                        value = tempCursor.getString(columnIndex);
                    }
                    tempContentValues.put(columns[i], value);
                }
                // insert returns -1 instead of throwing when a row fails, e.g. on a duplicate
                // TABLE_ID, so that row is skipped and copying continues.
                db.insert("spaceApp", null, tempContentValues);
            }
            if(!tempCursor.isClosed()){
                tempCursor.close();
            }
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, SpaceTable entity) {
        // Clears earlier bindings so that a null field does not keep a value bound for a previous
        // entity; unbound slots are written as NULL.
        stmt.clearBindings();

        // Slot 1 is _id; a null id leaves it unbound, so SQLite assigns a row id that
        // updateKeyAfterInsert writes back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer tableId = entity.getTableId();
        if (tableId != null) {
            stmt.bindLong(2, tableId);
        }

        Integer spaceId = entity.getSpaceId();
        if (spaceId != null) {
            stmt.bindLong(3, spaceId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String itemName = entity.getItemName();
        if (itemName != null) {
            stmt.bindString(5, itemName);
        }

        // Boolean flags are bound as 1 for true and 0 for false; a null flag stays unbound and is
        // stored as NULL.
        Boolean isDisplayInBanner = entity.isDisplayInBanner();
        if (isDisplayInBanner != null) {
            stmt.bindLong(6, isDisplayInBanner?1:0);
        }

        String view = entity.getIconString();
        if (view != null) {
            stmt.bindString(7, view);
        }

        String rightsString = entity.getRightsString();
        if (rightsString != null) {
            stmt.bindString(8, rightsString);
        }

        Boolean isNew = entity.isNew();
        if(isNew!=null){
            stmt.bindLong(9,isNew?1:0);
        }

        Integer defaultViewId = entity.getDefaultViewId();
        if (defaultViewId != null) {
            stmt.bindLong(10, defaultViewId);
        }

        String typeString = entity.getType();
        if(typeString!=null){
            stmt.bindString(11, typeString);
        }

        // Slots 12 to 15 carry IS_SYNC, RELY_STATUS, SYNC_STATUS and LAST_SYNC_ON in that order.
        Integer is_sync = entity.getIs_sync();
        if (is_sync != null) {
            stmt.bindLong(12, is_sync);
        }

        Integer rely_status = entity.getRely_status();
        if (rely_status != null) {
            stmt.bindLong(13, rely_status);
        }

        Integer sync_status = entity.getSync_status();
        if (sync_status != null) {
            stmt.bindLong(14, sync_status);
        }

        String last_sync_on = entity.getLast_sync_on();
        if (last_sync_on != null) {
            stmt.bindString(15, last_sync_on);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(SpaceTable entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public SpaceTable readEntity(Cursor cursor, int offset) {
        // No isNull check is made, so a NULL cell yields whatever the cursor returns for that type
        // instead of null. Booleans are read as short and compared with 0, so any nonzero value
        // counts as true: a stored 1 gives true and 0 gives false.
        SpaceTable entity = new SpaceTable( //
            getLong(cursor, offset, 0), // id
            getInt(cursor, offset, 1), //TABLE_ID
            getInt(cursor, offset, 2), //SPACE_ID
            getString(cursor, offset, 3), // Name
            getString(cursor,offset,4), //item name
            getShort(cursor,offset,5)!=0,//displayInBanner
            getString(cursor, offset, 6), //iconString
            getString(cursor, offset, 7), //rightsString
            getShort(cursor,offset,8)!=0, //isNew
            getInt(cursor, offset, 9), //defaultViewId
            getString(cursor,offset,10), //type
            getInt(cursor,offset, 11),//sync
            getInt(cursor, offset, 12),//rely
            getInt(cursor, offset, 13),//sync_status
            getString(cursor,offset, 14)//last_sync_on
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SpaceTable entity, int offset) {
        // Refills an existing entity from the same positions offset to offset+14 as the
        // constructor form, with the same Boolean rule.
        entity.setId(getLong(cursor, offset, 0));
        entity.setTableId(getInt(cursor, offset, 1));
        entity.setSpaceId(getInt(cursor, offset, 2));
        entity.setName(getString(cursor, offset, 3));
        entity.setItemName(getString(cursor, offset, 4));
        entity.setDisplayInBanner(getShort(cursor, offset, 5) != 0);
        entity.setIconString(getString(cursor, offset, 6));
        entity.setRightsString(getString(cursor, offset, 7));
        entity.setNew(getShort(cursor, offset, 8) != 0);
        entity.setDefaultViewId(getInt(cursor, offset, 9));
        entity.setType(getString(cursor, offset, 10));
        entity.setIs_sync(getInt(cursor, offset, 11));
        entity.setRely_status(getInt(cursor, offset, 12));
        entity.setSync_status(getInt(cursor, offset, 13));
        entity.setLast_sync_on(getString(cursor, offset, 14));

    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SpaceTable entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset+0 is the _id column; unlike readEntity this checks isNull, so a NULL id gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SpaceTable entity, long rowId) {
        // Stores the SQLite row id as the entity's id, so after an insert the entity carries the
        // key getKey reports.
        entity.setId(rowId);
        return rowId;
    }

    /** Properties of entity SpaceTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 14 equal the cursor positions and are one less than the bind slots; the
         * last argument names the createTable column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TableId = new Property(1, Integer.class, "tableId", false, "TABLE_ID");
        public final static Property SpaceId = new Property(2, Integer.class, "spaceId", false, "SPACE_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property ItemName = new Property(4, String.class, "itemName", false, "ITEM_NAME");
        public final static Property DisplayInBanner = new Property(5, Boolean.class, "displayInBanner", false, "DISPLAY_IN_BANNER");
        public final static Property IconString = new Property(6, String.class, "iconString", false, "ICON_STRING");
        public final static Property RightsString = new Property(7, String.class, "rightsString", false, "RIGHTS_STRING");
        public final static Property IsNew = new Property(8, Boolean.class, "isNew", false, "IS_NEW");
        public final static Property DefaultViewId = new Property(9, Integer.class, "defaultViewId", false, "DEFAULT_VIEW_ID");
        public final static Property TypeString = new Property(10, String.class, "typeString", false, "TYPE_STRING");
        public final static Property IsSync = new Property(11, Integer.class, "isSync", false, "IS_SYNC");
        public final static Property RelyStatus = new Property(12, Integer.class, "relyStatus", false, "RELY_STATUS");
        public final static Property SyncStatus = new Property(13, Integer.class, "syncStatus", false, "SYNC_STATUS");
        public final static Property LastSyncOn = new Property(14, String.class, "lastSyncOn", false, "LAST_SYNC_ON");
    }

    /**
     * Each helper reads position offset+index, where offset is where this entity's columns begin
     * in the cursor row and index is the column's place in columns.
     */
    private static String getString(Cursor cursor, int offset, int index) { return cursor.getString(offset + index); }
    private static int getInt(Cursor cursor, int offset, int index) { return cursor.getInt(offset + index); }
    private static long getLong(Cursor cursor, int offset, int index) { return cursor.getLong(offset + index); }
    private static short getShort(Cursor cursor, int offset, int index) { return cursor.getShort(offset + index); }
}
