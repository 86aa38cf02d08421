/*
 * Maps EventLog entities to rows of the EVENTLOG table, which has an auto-assigned _id and three
 * text columns: ACTION, DATA_STRING and CREATED_ON. The entity's code is stored in ACTION and its
 * data string in DATA_STRING. The columns array, Properties, the bind slots and the cursor
 * positions all share one column order. The static helpers rebuild the table in sequence: rename
 * to EVENTLOG_tmp, create the new table, copy the rows back, then drop the copy.
 */
package com.bratelin.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.greendao.DaoMaster;
import com.bratelin.greendao.DaoSession;
import com.bratelin.model2.EventLog;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

// For insert log
public class EventLogDao extends AbstractDao<EventLog, Long> {

    public static final String TABLENAME = "EVENTLOG";

    /**
     * Properties of entity EventLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ACTION = new Property(1, String.class, "action", false, "ACTION");
        public final static Property DATA_STRING = new Property(2, String.class, "dataString", false, "DATA_STRING");
        public final static Property CREATED_ON = new Property(3, String.class, "avatar", false, "CREATED_ON");
    }

    /**
     * Set only by the two-argument constructor and handed to entities in attachEntity.
     */
    private DaoSession daoSession;


    /**
     * Column names in table order; getColumnsString joins them into
     * "_id*ACTION*DATA_STRING*CREATED_ON".
     */
    public static String[] columns = {"_id", "ACTION", "DATA_STRING","CREATED_ON"};
    public static String getColumnsString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < EventLogDao.columns.length; i++) {
            s.append(EventLogDao.columns[i]).append("*");
        }
        return s.toString().substring(0,s.toString().length()-1);
    }


    public EventLogDao(DaoConfig config) {
        super(config);
    }
    
    public EventLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Every constraint string is empty, so apart from the key no column has a constraint and
        // any text or NULL is accepted.
        String constraint = "";
        String constraint_action = constraint + "";
        String constraint_dataString = constraint + "";
        String constraint_createdOn = constraint + "";

        String ifNotExistsString = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuffer sql = new StringBuffer();
        // INTEGER PRIMARY KEY AUTOINCREMENT makes SQLite assign increasing ids that are not
        // reused.
        sql.append("CREATE TABLE " + ifNotExistsString + "EVENTLOG (").append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("'" + EventLogDao.columns[1] + "' STRING" + constraint_action + ",")
                .append("'" + EventLogDao.columns[2] + "' STRING" + constraint_dataString + ",")
                .append("'" + EventLogDao.columns[3] + "' STRING" + constraint_createdOn + " );");
        db.execSQL(sql.toString());
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, execSQL throws an SQLException when EVENTLOG is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "EVENTLOG";
        db.execSQL(sql);
    }

    /**
     * 更改源表
     */
    public static void renameTable(SQLiteDatabase db, boolean ifExists) {
        // Does nothing when EVENTLOG is absent. After the rename, createTable can build a fresh
        // EVENTLOG.
        if(DaoMaster.isExistsTable(db, "EVENTLOG")){
            String sql = "ALTER TABLE EVENTLOG RENAME TO EVENTLOG_tmp; ";
            db.execSQL(sql);
        }
    }

    /**
     * 删除缓存表
     */
    public static void dropCacheTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") +

                "EVENTLOG_tmp; ";

        db.execSQL(sql);
    }
    
    /**
     * 将缓存数据加载到新建的表中
     */
    public static void recoverTable(SQLiteDatabase db, boolean ifExists){
    	// Needs the new EVENTLOG to exist already. Each row is copied by column name together with
    	// its _id, and a column missing from the old table is filled with an empty string.
    	if(DaoMaster.isExistsTable(db, "EVENTLOG" + "_tmp")){
    		Cursor cursor = db.rawQuery("SELECT * FROM EVENTLOG" + "_tmp", null);
    		while (cursor.moveToNext()) {
    			ContentValues values = new ContentValues();
    			for (int j = 0; j < columns.length; j++) {
    				int col_index = cursor.getColumnIndex(columns[j]);
    				String value = (col_index != -1) ? cursor.getString(col_index)
    						: "";
    				values.put(columns[j], value);
    			}
    			// A failed insert returns -1, and the loop continues with the next row.
    			db.insert("EVENTLOG", null, values);
    		}
    		if (!cursor.isClosed()) {
    			cursor.close();
    		}
    	}
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EventLog entity) {
        // Slot 1 (_id) is not bound here, so after clearBindings it stays NULL and an insert lets
        // SQLite assign the id. Null fields also go in as NULL.
        stmt.clearBindings();

        // The entity's code field fills slot 2, the ACTION column.
        String action = entity.getCode();
        if (action != null) {
            stmt.bindString(2, action);
        }

        String dataString = entity.getDataStr();
        if (dataString != null) {
            stmt.bindString(3, dataString);
        }

        String createdOn = entity.getCreatedOn();
        if (createdOn != null) {
            stmt.bindString(4, createdOn);
        }
    }

    @Override
    protected void attachEntity(EventLog entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EventLog readEntity(Cursor cursor, int offset) {
        // The constructor gets only the three text columns. _id is read from the cursor below.
        EventLog entity = new EventLog(
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)
        );
        if (!cursor.isNull(offset + 0)) {
            entity.setId(cursor.getLong(offset + 0));
        }
        return entity;
    }

    /**
     * Refreshes the three text fields from the cursor; the id already on the entity is left as it
     * is.
     */
    @Override
    public void readEntity(Cursor cursor, EventLog entity, int offset) {
        entity.setCode(getStringValue(cursor,offset,1));
        entity.setDataStr(getStringValue(cursor,offset,2));
        entity.setCreatedOn(getStringValue(cursor,offset,3));
    }

    public String getStringValue(Cursor cursor,int offset,int index){
        return cursor.isNull(offset + index) ? null :cursor.getString(offset + index);
    }
    /**
     * A NULL cell reads as 0, because the primitive return type cannot hold null.
     */
    public int getIntValue(Cursor cursor,int offset,int index){
        return cursor.isNull(offset + index) ? 0 :cursor.getInt(offset + index);
    }
    public long getLongValue(Cursor cursor,int offset,int index){
        return cursor.isNull(offset + index) ? 0L :cursor.getLong(offset + index);
    }

    /**
     * EVENTLOG's _id is INTEGER PRIMARY KEY, so the row id from the insert is the new _id.
     */
    @Override
    protected Long updateKeyAfterInsert(EventLog entity, long rowId) {
        entity.setId(rowId);
        return entity.getId();
    }

    @Override
    public Long getKey(EventLog entity) {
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

}
