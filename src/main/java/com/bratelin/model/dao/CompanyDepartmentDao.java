/*
 * Maps CompanyDepartment entities to the CompanyDepartment SQLite table for greenDAO, and adds
 * static helpers that create, drop and rebuild that table. The Properties ordinals fix each
 * column's position: bindValues writes field n to statement slot n+1, and both readEntity methods
 * read it from cursor column offset+n, so these must stay in step with the column order in
 * createTable. Rebuilding the table needs the order renameTable, createTable, recoverTable,
 * dropCacheTable. renameTable moves the old rows to CompanyDepartment_tmp, recoverTable inserts
 * into a CompanyDepartment table that must already exist again, and dropCacheTable removes the
 * copy last.
 */
package com.bratelin.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.greendao.DaoMaster;
import com.bratelin.greendao.DaoSession;
import com.bratelin.model2.CompanyDepartment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table CompanyDepartment.
*/
public class CompanyDepartmentDao extends AbstractDao<CompanyDepartment, Long> {

    public static final String TABLENAME = "CompanyDepartment";
    /**
     * Column names in Properties ordinal order; recoverTable copies exactly these columns, so a
     * column left out here is not carried into the rebuilt table.
     */
    public static String[] columns = {Properties.Id.columnName, Properties.COMPANY_DEPARTMENT_ID.columnName,
                                      Properties.NAME.columnName, Properties.COMPANY_ID.columnName,
                                      Properties.PARENT_ID.columnName, Properties.PARENT_DEPARTMENT_STR.columnName,
                                      Properties.MEMBER_NUMBER.columnName, Properties.SUB_DEPARTMENT_ID.columnName,
                                      Properties.CREATED_ON.columnName, Properties.CREATED_BY_ID.columnName,
                                      Properties.CREATED_BY_STRING.columnName};

    /**
     * Joins the column names with '*' and cuts the trailing separator, e.g. {"_id", "NAME"} gives
     * "_id*NAME"; an empty columns array would make substring(0, -1) throw.
     */
    public static String getColumnsString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            sb.append(columns[i]).append("*");
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }
    /**
     * Properties of entity CompanyDepartment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and primary key, stored in column _id; it may be null until insert, when
         * updateKeyAfterInsert fills it from the row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property COMPANY_DEPARTMENT_ID = new Property(1, Integer.class, "company_department_id", false, "COMPANY_DEPARTMENT_ID");
        public final static Property NAME = new Property(2, String.class, "name", false, "NAME");
        public final static Property COMPANY_ID = new Property(3, Integer.class, "company_id", false, "COMPANY_ID");
        public final static Property PARENT_ID = new Property(4, Integer.class, "parent_id", false, "PARENT_ID");
        public final static Property PARENT_DEPARTMENT_STR = new Property(5, String.class, "parent_department_str", false, "PARENT_DEPARTMENT_STR");
        public final static Property MEMBER_NUMBER = new Property(6, Integer.class, "member_number", false, "MEMBER_NUMBER");
        public final static Property SUB_DEPARTMENT_ID = new Property(7, Integer.class, "sub_department_id", false, "SUB_DEPARTMENT_ID");
        public final static Property CREATED_ON = new Property(8, String.class, "created_on", false, "CREATED_ON");
        public final static Property CREATED_BY_ID = new Property(9, Integer.class, "created_by_id", false, "CREATED_BY_ID");
        public final static Property CREATED_BY_STRING = new Property(10, String.class, "created_by_string", false, "CREATED_BY_STRING");
    };

    /**
     * Handed to each attached entity; stays null when the one-argument constructor is used.
     */
    private DaoSession daoSession;


    public CompanyDepartmentDao(DaoConfig config) {
        super(config);
    }
    
    public CompanyDepartmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement is a no-op on an existing table; with false an
        // existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ":"";
        StringBuffer sb = new StringBuffer();
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it when no id is bound.
        // COMPANY_DEPARTMENT_ID is UNIQUE, so a second row with the same department id is
        // rejected.
        sb.append("CREATE TABLE " + constraint + "CompanyDepartment (")
          .append("'"+Properties.Id.columnName+"'" + " INTEGER PRIMARY KEY AUTOINCREMENT ,")
          .append("'"+Properties.COMPANY_DEPARTMENT_ID.columnName+"'" + " INTEGER UNIQUE,")
          .append("'"+Properties.NAME.columnName+"'" + " String ,")
          .append("'"+Properties.COMPANY_ID.columnName+"'" + " INTEGER ,")
          .append("'"+Properties.PARENT_ID.columnName+"'" + " INTEGER ,")
          .append("'"+Properties.PARENT_DEPARTMENT_STR.columnName+"'" + " String ,")
          .append("'"+Properties.MEMBER_NUMBER.columnName+"'" + " INTEGER ,")
          .append("'"+Properties.SUB_DEPARTMENT_ID.columnName+"'" + " INTEGER ,")
          .append("'"+Properties.CREATED_ON.columnName+"'" + " String ,")
          .append("'"+Properties.CREATED_BY_ID.columnName+"'" + " INTEGER ,")
          .append("'"+Properties.CREATED_BY_STRING.columnName+"'" + " String ")
          .append(");");
        db.execSQL(sb.toString());
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "CompanyDepartment";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CompanyDepartment entity) {
        // Clearing first means a field skipped below because it is null goes in as NULL rather
        // than a value left bound by an earlier entity on the same statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // With no id the slot stays NULL and SQLite picks the next autoincrement row id, which
        // updateKeyAfterInsert then copies into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each remaining field goes to slot ordinal+1, e.g. NAME (ordinal 2) to slot 3; a null
        // field is left unbound.
        Integer COMPANY_DEPARTMENT_ID = entity.getCompany_department_id();
        if (COMPANY_DEPARTMENT_ID !=  null) {
            stmt.bindLong(2, entity.getCompany_department_id());
        }
 
        String NAME = entity.getName();
        if (NAME !=  null) {
            stmt.bindString(3, entity.getName());
        }
 
        Integer COMPANY_ID = entity.getCompany_id();
        if (COMPANY_ID !=  null) {
            stmt.bindLong(4, entity.getCompany_id());
        }
 
        Integer PARENT_ID = entity.getParent_id();
        if (PARENT_ID !=  null) {
            stmt.bindLong(5, entity.getParent_id());
        }
 
        String PARENT_DEPARTMENT_STR = entity.getParent_department_string();
        if (PARENT_DEPARTMENT_STR !=  null) {
            stmt.bindString(6, entity.getParent_department_string());
        }
 
        Integer MEMBER_NUMBER = entity.getMember_number();
        if (MEMBER_NUMBER !=  null) {
            stmt.bindLong(7, entity.getMember_number());
        }
 
        Integer SUB_DEPARTMENT_ID = entity.getSub_department_number();
        if (SUB_DEPARTMENT_ID !=  null) {
            stmt.bindLong(8, entity.getSub_department_number());
        }
 
        String CREATED_ON = entity.getCreated_on();
        if (CREATED_ON !=  null) {
            stmt.bindString(9, entity.getCreated_on());
        }
 
        Integer CREATED_BY_ID = entity.getCreated_by_id();
        if (CREATED_BY_ID !=  null) {
            stmt.bindLong(10, entity.getCreated_by_id());
        }
 
        String CREATED_BY_STRING = entity.getCreated_by_str();
        if (CREATED_BY_STRING !=  null) {
            stmt.bindString(11, entity.getCreated_by_str());
        }
    }

    @Override
    protected void attachEntity(CompanyDepartment entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block; offset lets that block sit after
        // other tables' columns in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CompanyDepartment readEntity(Cursor cursor, int offset) {
        // Each column is null-checked first so SQL NULL stays null in the entity instead of going
        // through a typed getter.
        CompanyDepartment entity = new CompanyDepartment( //
            cursor.isNull(offset + 0) ? null : getLong(cursor, offset,0), // Id
            (cursor.isNull(offset + 1) ? null : getInt(cursor, offset,1)), // Company_department_id
            cursor.isNull(offset + 2) ? null : getString(cursor, offset,2), // NAME
            (cursor.isNull(offset + 3) ? null : getInt(cursor, offset,3)), // Company_id
            (cursor.isNull(offset + 4) ? null : getInt(cursor, offset,4)), // parent_id
            cursor.isNull(offset + 5) ? null : getString(cursor, offset,5), // PARENT_DEPARTMENT_STR
            (cursor.isNull(offset + 6) ? null : getInt(cursor, offset,6)), // Member_number
            (cursor.isNull(offset + 7) ? null : getInt(cursor, offset,7)), // sub_department_number
            cursor.isNull(offset + 8) ? null : getString(cursor, offset,8), // created_on
            (cursor.isNull(offset + 9) ? null : getInt(cursor, offset,9)), // created_by_id
            cursor.isNull(offset + 10) ?null: getString(cursor, offset,10) // created_by_str
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CompanyDepartment entity, int offset) {
        // Refills an existing entity in place using the same column positions as the constructor
        // path, overwriting every field, null included.
        entity.setId(cursor.isNull(offset + 0) ? null : getLong(cursor,offset,0));
        entity.setCompany_department_id(cursor.isNull(offset + 1) ? null : getInt(cursor,offset,1));
        entity.setName(cursor.isNull(offset + 2) ? null : getString(cursor,offset,2));
        entity.setCompany_id(cursor.isNull(offset + 3) ? null : getInt(cursor,offset,3));
        entity.setParent_id(cursor.isNull(offset + 4) ? null : getInt(cursor,offset,4));
        entity.setParent_department_string(cursor.isNull(offset + 5) ? null : getString(cursor,offset,5));
        entity.setMember_number(cursor.isNull(offset + 6) ? null :getInt(cursor,offset,6));
        entity.setSub_department_number(cursor.isNull(offset + 7) ? null : getInt(cursor,offset,7));
        entity.setCreated_on(cursor.isNull(offset + 8) ? null : getString(cursor,offset,8));
        entity.setCreated_by_id(cursor.isNull(offset + 9) ? null : getInt(cursor,offset,9));
        entity.setCreated_by_str(cursor.isNull(offset + 10) ? null : getString(cursor,offset,10));
    }
     
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CompanyDepartment entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the row id is the _id value, so an insert that returns
        // row id 17 leaves getId() at 17.
        entity.setId(rowId);
        return rowId;
    }

   
    @Override
    public Long getKey(CompanyDepartment entity) {
        // A null entity yields a null key rather than throwing.
        if (entity != null) {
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

    public static void recoverTable(SQLiteDatabase db, boolean ifExists){
        // Nothing happens unless CompanyDepartment_tmp exists.
        if(DaoMaster.isExistsTable(db, TABLENAME + "_tmp")) {
            String sql = "SELECT * FROM " + TABLENAME + "_tmp";
            Cursor cursor = db.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                for(int i=0; i<columns.length; i++){
                    // A column the temporary table lacks is stored as an empty string. Other
                    // values are read as text by column name, so the old table's column order does
                    // not matter.
                    String value = "";
                    int index = cursor.getColumnIndex(columns[i]);
                    if(index!=-1) {
                        value = cursor.getString(index);
                    }
                    values.put(columns[i], value);
                }
                // insert returns -1 instead of throwing when a row breaks a constraint, such as a
                // repeated COMPANY_DEPARTMENT_ID, so that row is skipped and the copy goes on.
                db.insert(TABLENAME, null, values);
            }
            if(!cursor.isClosed()){
                cursor.close();
            }
        }
    }

    public static void dropCacheTable(SQLiteDatabase db, boolean ifExists){
        // Removes CompanyDepartment_tmp; run only after recoverTable has read from it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + TABLENAME + "_tmp; ";
        db.execSQL(sql);
    }

    public static void renameTable(SQLiteDatabase db, boolean ifExists){
        // When CompanyDepartment is missing, no _tmp table is made here.
        if(DaoMaster.isExistsTable(db, CompanyDepartmentDao.TABLENAME)) {
            String sql = "ALTER TABLE " + CompanyDepartmentDao.TABLENAME + " RENAME TO CompanyDepartment_tmp; ";
            db.execSQL(sql);
        }
    }

    /**
     * These helpers add the entity's cursor offset to the column ordinal, e.g. offset 5 and index
     * 2 read cursor column 7.
     */
    private static String getString(Cursor cursor, int offset, int index) { return cursor.getString(offset + index); }
    private static int getInt(Cursor cursor, int offset, int index) { return cursor.getInt(offset + index); }
    private static long getLong(Cursor cursor, int offset, int index) { return cursor.getLong(offset + index); }
}
