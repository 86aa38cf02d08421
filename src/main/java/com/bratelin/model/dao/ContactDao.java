/*
 * Maps ContactsModel entities to rows of the CONTACT table for greenDAO, and holds the table's
 * schema and migration helpers. The column order in the columns array and in Properties is the
 * same order used for the statement slots in bindValues and the cursor positions in both
 * readEntity methods. Moving a column therefore means changing all of them together. During a
 * schema rebuild the static helpers run as a sequence: renameTable moves CONTACT aside to
 * CONTACT_tmp, createTable builds the new table, recoverTable copies the old rows across by column
 * name, and dropCacheTable removes the copy.
 */
package com.bratelin.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.greendao.DaoMaster;
import com.bratelin.greendao.DaoSession;
import com.bratelin.model2.ContactsModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ContactDao extends AbstractDao<ContactsModel, Long> {

    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity ContactsModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NAME = new Property(1, String.class, "name", false, "NAME");
        public final static Property PHONE = new Property(2, String.class, "phone", false, "PHONE");
        public final static Property AVATAR = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property PINYIN = new Property(4, String.class, "pinyin", false, "PINYIN");
        public final static Property FIRSTLETTER = new Property(5, String.class, "firstletter", false, "FIRSTLETTER");
        public final static Property STATUS = new Property(6, String.class, "status", false, "STATUS");
        public final static Property INVITE_TIME = new Property(7, Integer.class, "INVITE_TIME", false, "INVITE_TIME");
    }

    /**
     * Passed to every entity in attachEntity; it stays null when the one-argument constructor is
     * used.
     */
    private DaoSession daoSession;


    /**
     * Column names in table order. createTable and recoverTable both read this array, so editing
     * an entry changes both the schema and the migration copy.
     */
    public static String[] columns = {"_id", "NAME", "PHONE","AVATAR","PINYIN","FIRSTLETTER","STATUS","INVITE_TIME"};
    /**
     * Appends each name followed by '*', then cuts off the last character, giving
     * "_id*NAME*PHONE*AVATAR*PINYIN*FIRSTLETTER*STATUS*INVITE_TIME".
     */
    public static String getColumnsString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ContactDao.columns.length; i++) {
            s.append(ContactDao.columns[i]).append("*");
        }
        return s.toString().substring(0,s.toString().length()-1);
    }


    public ContactDao(DaoConfig config) {
        super(config);
    }
    
    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
    	// All constraint strings start empty and only NAME gets " UNIQUE". A second row with the
    	// same non-null name is rejected, while PHONE and the remaining columns accept anything.
    	String constraint = "";
        String constraint_name = constraint + "";
        String constraint_phone = constraint + "";
        
        String constraint_name_unique = constraint_name + " UNIQUE";
        
        // With ifNotExists false the statement fails if CONTACT already exists, which is why
        // renameTable moves the old table aside before a rebuild.
        String ifNotExistsString = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuffer sql = new StringBuffer();
        // INTEGER PRIMARY KEY AUTOINCREMENT makes _id the SQLite row id, so an insert with a NULL
        // _id gets a new id that is never reused after deletes.
        sql.append("CREATE TABLE " + ifNotExistsString + "CONTACT (").append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT,")
        .append("'" + ContactDao.columns[1] + "' STRING" + constraint_name_unique + ",")
        .append("'" + ContactDao.columns[2] + "' STRING" + constraint_phone + ",")
        .append("'" + ContactDao.columns[3] + "' STRING" + constraint + ",")
        .append("'" + ContactDao.columns[4] + "' STRING" + constraint + ",")
        .append("'" + ContactDao.columns[5] + "' STRING" + constraint + ",")
        .append("'" + ContactDao.columns[6] + "' STRING" + constraint + ",")
        .append("'" + ContactDao.columns[7] + "' INTEGER" + constraint + " );");
        db.execSQL(sql.toString());
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, execSQL throws an SQLException when CONTACT is not there.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "CONTACT";
        db.execSQL(sql);
    }
    
    /**
     * 更改源表和创建缓存表
     */
    public static void renameTable(SQLiteDatabase db, boolean ifExists) {
    	// Renames only when the table exists, so on a fresh database nothing happens. Afterwards
    	// CONTACT is gone and createTable can build it again.
    	if(DaoMaster.isExistsTable(db, "CONTACT")){
    		String sql = "ALTER TABLE CONTACT" + " RENAME TO " + "CONTACT" + "_tmp; ";
        	db.execSQL(sql);
    	}
    }
    /**
     * 删除缓存表
     */
    public static void dropCacheTable(SQLiteDatabase db, boolean ifExists) {
    	String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") +

				"CONTACT" + "_tmp; ";

		db.execSQL(sql);
    }
    /**
     * 将缓存数据加载到新建的表中
     */
    public static void recoverTable(SQLiteDatabase db, boolean ifExists){
    	// Inserts into CONTACT, so the new table must already exist. Rows keep their old _id
    	// values, so ids survive the rebuild.
    	if(DaoMaster.isExistsTable(db, "CONTACT" + "_tmp")){
    		Cursor cursor = db.rawQuery("SELECT * FROM CONTACT" + "_tmp", null);
    		while (cursor.moveToNext()) {
    			ContentValues values = new ContentValues();
    			for (int j = 0; j < columns.length; j++) {
    				// A column the old table lacks gives index -1 and is filled with an empty
    				// string; if CONTACT_tmp had no INVITE_TIME, every copied row gets '' there.
    				// Every value is read and stored as text, and SQLite converts it to the
    				// column's type.
    				int col_index = cursor.getColumnIndex(columns[j]);
    				String value = (col_index != -1) ? cursor.getString(col_index)
    						: "";
    				values.put(columns[j], value);
    			}
    			// An insert that fails, for example on a repeated NAME, returns -1, and the loop
    			// goes on with the next row.
    			db.insert("CONTACT", null, values);
    		}
    		if (!cursor.isClosed()) {
    			cursor.close();
    		}
    	}
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ContactsModel entity) {
        // The statement is reused between entities, and clearing it first makes a null field go in
        // as NULL rather than keep the previous entity's value. Slot 1 (_id) is bound only when the
        // entity has an id, so SQLite assigns the id on insert otherwise.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        
        // Bind slots are one-based and follow the columns array: 2 NAME, 3 PHONE, 4 AVATAR, 5
        // PINYIN, 6 FIRSTLETTER, 7 STATUS, 8 INVITE_TIME.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
        
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        
        String delete = entity.getPinyin();
        if (delete != null) {
            stmt.bindString(5, delete);
        }
        
        String firstletter = entity.getFirstLetter();
        if (firstletter != null) {
            stmt.bindString(6, firstletter);
        }

        String status = entity.getStatusStr();
        
        if (status != null) {
            stmt.bindString(7, status);
        }
        
        // Invite time is bound as text, and a null becomes "0", so rows written here never have a
        // NULL INVITE_TIME.
        Integer inviteTime = entity.getInviteTime();
        if (inviteTime != null) {
            stmt.bindString(8,String.valueOf(inviteTime));
        }else{
            stmt.bindString(8,String.valueOf(0));
        }
    }

    /**
     * Runs the base-class attach first, then hands the entity this DAO's session.
     */
    @Override
    protected void attachEntity(ContactsModel entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /**
     * Reads the key from the first of this entity's columns; a NULL _id gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /**
     * Each value is read at offset plus its position in the columns array, so this works even when
     * the entity's columns do not start at column 0 of the row.
     */
    @Override
    public ContactsModel readEntity(Cursor cursor, int offset) {
    	ContactsModel entity = new ContactsModel(
    			(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)).longValue(), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), //phone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),//avatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),//pinyin
            cursor.isNull(offset + 5) ? null :cursor.getString(offset + 5),//firstletter
            cursor.getString(offset + 6),//status
            (cursor.isNull(offset + 7) ? null :cursor.getInt(offset + 7)).intValue()//inviteTime
        );
        return entity;
    }
     
    /**
     * Refills an existing entity in place from the same positions, using the helper readers below.
     */
    @Override
    public void readEntity(Cursor cursor, ContactsModel entity, int offset) {
        entity.setId(getLongValue(cursor,offset,0));
        entity.setName(getStringValue(cursor,offset,1));
        entity.setPhone(getStringValue(cursor,offset,2));
        entity.setAvatar(getStringValue(cursor,offset,3));
        entity.setPinyin(getStringValue(cursor,offset,4));
        entity.setFirstLetter(getStringValue(cursor,offset,5));
        entity.setStatusStr(getStringValue(cursor,offset,6));
        entity.setInviteTime(getIntValue(cursor,offset,7));
    }
    public String getStringValue(Cursor cursor,int offset,int index){
		return cursor.isNull(offset + index) ? null :cursor.getString(offset + index);
    }
  public int getIntValue(Cursor cursor,int offset,int index){
    	return cursor.isNull(offset + index) ? null :cursor.getInt(offset + index);
    }
    public long getLongValue(Cursor cursor,int offset,int index){
    	return cursor.isNull(offset + index) ? null :cursor.getLong(offset + index);
    }
    /**
     * Because _id is INTEGER PRIMARY KEY, the row id returned by the insert is the new _id.
     */
    @Override
    protected Long updateKeyAfterInsert(ContactsModel entity, long rowId) {
        entity.setId(rowId);
        return entity.getId();
    }
    
    /**
     * A null entity gives a null key instead of throwing.
     */
    @Override
    public Long getKey(ContactsModel entity) {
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
