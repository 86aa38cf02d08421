/*
 * Maps Permission entities to the PERMISSION SQLite table for greenDAO and manages that table's
 * schema. bindValues writes an entity's eight fields into statement slots 1 to 8, and both
 * readEntity forms read them back from cursor positions offset to offset+7. So the columns array,
 * the CREATE TABLE text, Properties and these methods must all keep one column order. A schema
 * change runs renameTable to move the table to PERMISSION_tmp, then createTable for a fresh
 * PERMISSION, then recoverTable to copy rows over, then dropCacheTable to remove the copy.
 * recoverTable does nothing unless renameTable ran, and its inserts need the new table to exist.
 */
package com.bratelin.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.greendao.DaoMaster;
import com.bratelin.greendao.DaoSession;
import com.bratelin.model2.Permission;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class PermissionDao extends AbstractDao<Permission, Long> {

    /**
     * Column names in table order; recoverTable uses them to pick values out of the old table by
     * name, and getColumnsString joins them.
     */
    public static String[] columns = {
            "_id",
            "PERMISSION_ID",
            "SPACE_ID",
            "APP_ID",
            "NAME",
            "RIGHTS",
            "CREATED_BY_ID" ,
            "USERS"
    };

    public static String getColumnsString(){
        StringBuilder sb = new StringBuilder();
        for (int i=0;i<columns.length;i++){
            sb.append(columns[i]).append("*");
        }
        // Joins the names with '*' and trims the trailing separator, e.g. the eight names give
        // "_id*PERMISSION_ID*SPACE_ID*...*USERS"; an empty columns array would make the end index
        // -1 and substring throw.
        return sb.toString().substring(0, sb.toString().length()-1);
    }

    public static final String TABLENAME = "PERMISSION";
    /**
     * Session handed to each attached entity; stays null when the one-argument constructor is
     * used.
     */
    private DaoSession daoSession;


    public PermissionDao(DaoConfig config) {
        super(config);
    }

    public PermissionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }


    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";

        StringBuffer sb = new StringBuffer();
        // '_id' autoincrements, so an insert that leaves it unbound gets a new row id;
        // PERMISSION_ID is UNIQUE, so a second row with the same value fails the constraint.
        sb.append("CREATE TABLE " + constraint + "PERMISSION (")
        .append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT,")
        .append("'PERMISSION_ID' INTEGER UNIQUE,")
        .append("'SPACE_ID' INTEGER,")
        .append("'APP_ID' INTEGER ,")
        .append("'NAME' STRING ,")
        .append("'RIGHTS' STRING ,")
        .append("'CREATED_BY_ID' INTEGER ,")
        .append("'USERS' STRING );");
        db.execSQL(sb.toString());
    }


    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "PERMISSION";
        db.execSQL(sql);
    }

    public static void renameTable(SQLiteDatabase db,boolean ifExists){
        String tableName="PERMISSION";
        // Renames only when PERMISSION exists, so on a fresh database nothing happens and
        // recoverTable later finds no copy.
        if(DaoMaster.isExistsTable(db,tableName)){
            String sql = "ALTER TABLE " + tableName + " RENAME TO PERMISSION_tmp; ";
            db.execSQL(sql);
        }
    }

    public static void dropCacheTable(SQLiteDatabase db,boolean ifExists){
        // Removes the PERMISSION_tmp copy left by renameTable; with ifExists false the statement
        // fails if that copy is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "PERMISSION"+"_tmp; ";
        db.execSQL(sql);
    }

    public static void recoverTable(SQLiteDatabase db,boolean ifExists){
        String tempTableName="PERMISSION_tmp";
        if(DaoMaster.isExistsTable(db, tempTableName)) {
            Cursor tempCursor = db.rawQuery("SELECT * FROM " + tempTableName, null);
            while(tempCursor.moveToNext()){
                ContentValues tempContentValues = new ContentValues();
                // Every value is copied as text, and a column missing from the old table is filled
                // with an empty string rather than left out.
                for(int i=0;i<columns.length;i++){
                    int columnIndex = tempCursor.getColumnIndex(columns[i]);
                    String value = "";
                    if (columnIndex!=-1) {
                        value = tempCursor.getString(columnIndex);
                    }
                    tempContentValues.put(columns[i], value);
                }
                // SQLiteDatabase.insert returns -1 instead of throwing when a row fails, e.g. on a
                // duplicate PERMISSION_ID, so such a row is skipped and copying continues.
                db.insert("PERMISSION", null, tempContentValues);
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
    protected void bindValues(SQLiteStatement stmt, Permission entity) {
        // Clears earlier bindings so that a null field does not keep a value bound for a previous
        // entity; unbound slots are written as NULL.
        stmt.clearBindings();

        // Slot 1 is _id; when id is null it stays unbound, SQLite assigns a new row id, and
        // updateKeyAfterInsert copies it back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer permissionId = entity.getPermissionId();
        if (permissionId != null) {
            stmt.bindLong(2, permissionId);
        }
        Integer spaceId = entity.getSpaceId();
        if (spaceId != null) {
            stmt.bindLong(3, spaceId);
        }


        // getTableId feeds the APP_ID column in slot 4, matching Properties.TableId.
        Integer appId = entity.getTableId();
        if (appId != null) {
            stmt.bindLong(4, appId);
        }


        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String rightsString = entity.getRightsString();
        if (rightsString != null) {
            stmt.bindString(6, rightsString);
        }

        Integer createdById = entity.getCreatedById();
        if (createdById != null) {
            stmt.bindLong(7, createdById);
        }

        String userString = entity.getUserString();
        if(userString!=null){
            stmt.bindString(8,userString);
        }

    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Permission entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset+0 is the _id column; a NULL id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public com.bratelin.model2.Permission readEntity(Cursor cursor, int offset) {
        // Each position gets an isNull check, so a NULL cell becomes a null field; the third
        // constructor argument comes from position 3 (APP_ID) and the fourth from position 2
        // (SPACE_ID), mirroring the setters in the other readEntity.
        com.bratelin.model2.Permission entity = new com.bratelin.model2.Permission( //
            cursor.isNull(offset + 0) ? null: cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1),
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3),
             cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // NAME
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6),
             cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7)

        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Permission entity, int offset) {
        // Refills an existing entity in place from the same positions as the constructor form:
        // APP_ID at offset+3 goes to tableId and SPACE_ID at offset+2 to spaceId.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPermissionId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTableId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setSpaceId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRightsString(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreatedById(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setUserString(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Permission entity, long rowId) {
        // Stores the SQLite row id as the entity's id, so after an insert the entity carries the
        // key that readKey and getKey report.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Permission entity) {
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
    
    /** Properties of entity Permission.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 7 equal the cursor positions and are one less than the bind slots; the
         * last argument names the createTable column, so TableId maps to APP_ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PermissionId = new Property(1, Integer.class, "permissionId", false, "PERMISSION_ID");
        public final static Property SpaceId = new Property(2, Integer.class, "spaceId", false, "SPACE_ID");
        public final static Property TableId = new Property(3, Integer.class, "tableId", false, "APP_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Rights = new Property(5, String.class, "rights", false, "RIGHTS");
        public final static Property CreatedById = new Property(6, int.class, "createdById", false, "CREATED_BY_ID");
        public final static Property Users = new Property(7, String.class, "users", false, "USERS");
        
    }

}
