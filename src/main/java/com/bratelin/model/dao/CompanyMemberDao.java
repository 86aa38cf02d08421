/*
 * Maps CompanyMember entities to the COMPANY_MEMBER SQLite table for greenDAO, with the same
 * static rebuild helpers as the department DAO. Here the key is USERID, the second column and the
 * one declared INTEGER PRIMARY KEY, while _id is a plain integer column. readKey, getKey and
 * updateKeyAfterInsert all use the user id. Rebuilding the table needs renameTable, createTable,
 * recoverTable and dropCacheTable in that order.
 */
package com.bratelin.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.greendao.DaoMaster;
import com.bratelin.greendao.DaoSession;
import com.bratelin.model2.CompanyMember;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table COMPANY_MEMBER.
*/
public class CompanyMemberDao extends AbstractDao<CompanyMember, Long> {

    public static final String TABLENAME = "COMPANY_MEMBER";

    /**
     * Column names in ordinal order; recoverTable copies only these four.
     */
    public static String[] columns = {Properties.Id.columnName, Properties.UserID.columnName,
                                      Properties.Company_department_id.columnName, Properties.MemberStr.columnName};

    /**
     * Joins the names with '*' and drops the trailing one, giving
     * "_id*USERID*COMPANY_DEPARTMENT_ID*MEMBER_STR"; an empty array would make substring(0, -1)
     * throw.
     */
    public static String getColumnsString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            sb.append(columns[i]).append("*");
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * Properties of entity CompanyMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, int.class, "id", false, "_id");
        /**
         * Marked as the primary key; its column USERID is the one declared PRIMARY KEY in
         * createTable.
         */
        public final static Property UserID = new Property(1, int.class, "userId", true, "USERID");
        public final static Property Company_department_id = new Property(2, int.class, "company_department_id", false, "COMPANY_DEPARTMENT_ID");
        public final static Property MemberStr = new Property(3, String.class, "member_str", false, "MEMBER_STR");
    }

    private DaoSession daoSession;


    public CompanyMemberDao(DaoConfig config) {
        super(config);
    }
    
    public CompanyMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ":"";
        StringBuffer sb = new StringBuffer();
        // USERID as INTEGER PRIMARY KEY is SQLite's row id, so inserting a user id that already
        // exists fails. _id has no key or uniqueness rule.
        sb.append("CREATE TABLE " + constraint + "COMPANY_MEMBER (")
          .append("'"+Properties.Id.columnName+"'" + " INTEGER ,")
          .append("'"+Properties.UserID.columnName+"'"+ " INTEGER PRIMARY KEY,")
          .append("'"+Properties.Company_department_id.columnName+"'" + " INTEGER ,")
          .append("'"+Properties.MemberStr.columnName+"'" + " STRING ")
          .append(");");
        db.execSQL(sb.toString());
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "COMPANY_MEMBER";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CompanyMember entity) {
        // Clearing first makes an unbound slot NULL rather than a value from an earlier entity on
        // the same statement.
        stmt.clearBindings();
 
        Long Id = entity.getId();
        if (Id !=  null) {
            stmt.bindLong(1, Id);
        }
    // The user id is bound on every call with no null check, because it is the row's key.
    stmt.bindLong(2, entity.getUser_id());

        Integer COMPANY_DEPARTMENT_ID = entity.getCompany_department_id();
        if (COMPANY_DEPARTMENT_ID !=  null) {
            stmt.bindLong(3, entity.getCompany_department_id());
        }
 
        String MEMBER_STR = entity.getMemberStr();
        if (MEMBER_STR !=  null) {
            stmt.bindString(4, entity.getMemberStr());
        }

       
    }

    @Override
    protected void attachEntity(CompanyMember entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the USERID primary key, the column after _id.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public CompanyMember readEntity(Cursor cursor, int offset) {
        // Same ordinals as Properties: _id at offset+0, USERID at offset+1, and so on; nullable
        // columns become null instead of going through a typed getter.
        CompanyMember entity = new CompanyMember( //
            (cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)),
            (cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1)), // user_id
            (cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2)), // company_department_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // member_str
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CompanyMember entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // USERID is read without a null check because an INTEGER PRIMARY KEY column never holds
        // NULL in a stored row.
        entity.setUser_id(cursor.getInt(offset+1));
        entity.setCompany_department_id(cursor.isNull(offset + 2)? null : cursor.getInt(offset+2));
        entity.setMemberStr(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }
     
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CompanyMember entity, long rowId) {
        // The entity is left unchanged: the bound USERID becomes the row id, so an insert for user
        // 42 returns 42, which already equals getKey.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CompanyMember entity) {
        if(entity != null) {
            // The key is the user id widened to long, the same value readKey reads from column
            // offset+1.
            return (long) entity.getUser_id();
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
        // No-op unless COMPANY_MEMBER_tmp exists.
        if(DaoMaster.isExistsTable(db, TABLENAME + "_tmp")) {
            String sql = "SELECT * FROM " + TABLENAME + "_tmp";
            Cursor cursor = db.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                for(int i=0; i<columns.length; i++){
                    // Columns absent from the temporary table are stored as empty strings; present
                    // ones are read as text by name.
                    String value = "";
                    int index = cursor.getColumnIndex(columns[i]);
                    if(index!=-1) {
                        value = cursor.getString(index);
                    }
                    values.put(columns[i], value);
                }
                // A row whose USERID is already present makes insert return -1 instead of
                // throwing, so that row is skipped.
                db.insert(TABLENAME, null, values);
            }
            if(!cursor.isClosed()){
                cursor.close();
            }
        }
    }

    public static void dropCacheTable(SQLiteDatabase db, boolean ifExists){
        // Drop only after recoverTable has copied the rows out.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + TABLENAME + "_tmp; ";
        db.execSQL(sql);
    }

    public static void renameTable(SQLiteDatabase db, boolean ifExists){
        if(DaoMaster.isExistsTable(db, CompanyMemberDao.TABLENAME)) {
            // The new name equals TABLENAME + "_tmp", the name recoverTable and dropCacheTable
            // look for.
            String sql = "ALTER TABLE " + CompanyMemberDao.TABLENAME + " RENAME TO COMPANY_MEMBER_tmp; ";
            db.execSQL(sql);
        }
    }

}
