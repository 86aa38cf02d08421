/*
 * Maps SpaceStream entities to the SPACESTREAM table in SQLite through the greenDAO AbstractDao
 * contract: bindValues writes an entity into a prepared statement and the readEntity pair rebuild
 * it from a cursor, both in one fixed column order. Static helpers create, drop, rename and refill
 * the table. Calling renameTable, then createTable, then recoverTable, then dropCacheTable keeps
 * old rows across a schema change. The deep-query methods share one cached SELECT that joins APP
 * and SPACE; they turn the SpaceStream columns of each joined row into an entity, under the
 * identity-scope lock when a scope is set.
 */
package com.bratelin.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.greendao.DaoMaster;
import com.bratelin.greendao.DaoSession;
import com.bratelin.model2.SpaceStream;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table SPACESTREAM.
*/
public class SpaceStreamDao extends AbstractDao<SpaceStream, Long> {
    /**
     * Only the two-argument constructor sets this, so with the one-argument constructor
     * attachEntity hands entities a null session and getSelectDeep cannot reach the APP and SPACE
     * DAOs.
     */
    private DaoSession daoSession;

    
    /**
     * Every SQL string here is built from this name, and the side copy used during a rebuild is
     * this name plus "_tmp".
     */
    public static final String TABLENAME ="SPACESTREAM";
    /**
    * Column names of table SPACESTREAM, used when copying rows back from the temporary table.
    */
    public static String[] columns=new String[] {"_id","STREAM_ID","SPACE_ID","OBJECT_ACTION","DATA_STRING","CONTENT","CREATED_BY_STRING","CREATED_ON_LONG","TITLE"};
    /**
     * Joins the column names with '*' as separator; for the first two names the result is
     * "_id*STREAM_ID", with the trailing '*' removed by the substring call.
     */
    public static String getColumnsString(){
    	StringBuilder sb=new StringBuilder();
    	for(int i=0;i<columns.length;i++){
    		sb.append(columns[i]).append("*");
    	}
    	return sb.toString().substring(0, sb.toString().length() - 1);
    }
	/**
	 * Ordinals 0 to 8 are the cursor offsets read in readEntity and one less than the statement
	 * indexes used in bindValues. STREAM_ID is the property flagged as primary key.
	 */
	public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", false, "_id");
    	public final static Property StreamId = new Property(1, Integer.class, "streamId", true, "STREAM_ID");
        public final static Property SpaceId = new Property(2, Integer.class, "spaceId", false, "SPACE_ID");
        public final static Property ObjectAction = new Property(3, String.class, "objectAction", false, "OBJECT_ACTION");
        public final static Property DataString = new Property(4, String.class, "dataString", false, "DATA_STRING");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property CreatedByString = new Property(6, String.class, "createdByString", false, "CREATED_BY_STRING");
        public final static Property CreatedOnLong = new Property(7, Long.class, "createdOnLong", false, "CREATED_ON_LONG");
        public final static Property Title = new Property(8, String.class, "title", false, "TITLE");
    };
    public SpaceStreamDao(DaoConfig config) {
        super(config);
    }
    
    public SpaceStreamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }
    /**
     * STREAM_ID is declared INTEGER PRIMARY KEY, so in SQLite it is an alias for the rowid, while
     * _id is a plain integer column.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
			String sql = ifNotExists ? "IF NOT EXISTS " : "";
			StringBuilder create=new StringBuilder();
			create.append("CREATE TABLE "+sql+"'"+TABLENAME+"' (");
			create.append("'_id' INTEGER ,");
			create.append("'STREAM_ID' INTEGER PRIMARY KEY ,");
			create.append("'SPACE_ID' INTEGER,");
			create.append("'OBJECT_ACTION' TEXT,");
			create.append("'DATA_STRING' TEXT,");
			create.append("'CONTENT' TEXT, ");
			create.append("'CREATED_BY_STRING' TEXT, ");
			create.append("'CREATED_ON_LONG' LONG, ");
			create.append("'TITLE' TEXT);");
			db.execSQL(create.toString());
	}
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
			String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
					+ TABLENAME;
			db.execSQL(sql);

	}
    /**
     * Moves the live table aside as SPACESTREAM_tmp so its rows survive a createTable call.
     * Nothing happens if the table does not exist.
     */
    public static void renameTable(SQLiteDatabase db, boolean ifdes){
    	if (DaoMaster.isExistsTable(db, TABLENAME)) {
			String sql = "ALTER TABLE "+TABLENAME+" RENAME TO "+TABLENAME+"_tmp; ";
			db.execSQL(sql);
		}
    }
    public static void dropCacheTable(SQLiteDatabase db, boolean ifExists){
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
				+ TABLENAME+"_tmp; ";
		db.execSQL(sql);
    }
    /**
     * Copies every row of SPACESTREAM_tmp into SPACESTREAM, so the new table must already exist.
     * Each of the nine columns is read and inserted as text. SQLiteDatabase.insert reports a
     * constraint conflict by returning -1 instead of throwing, so a row whose STREAM_ID is already
     * present is skipped and the loop goes on.
     */
    public static void recoverTable(SQLiteDatabase db, boolean ifdes){
    	if (DaoMaster.isExistsTable(db, TABLENAME+"_tmp")) {
    		String rawsql="SELECT * FROM "+TABLENAME+"_tmp";
    		Cursor cursor=db.rawQuery(rawsql, null);
    		while(cursor.moveToNext()){
    			ContentValues cv = new ContentValues();
    			for(int i=0;i<columns.length;i++){
    				int index=cursor.getColumnIndex(columns[i]);
    				String text="";
    				// getColumnIndex gives -1 when the old table lacks this column, and the new
    				// row then gets an empty string rather than NULL.
    				if(index!=-1){
    					text=cursor.getString(index);
    				}
    				cv.put(columns[i], text);
    			}
    			db.insert(TABLENAME, null, cv);
    		}
    		   if(!cursor.isClosed()){
    			   cursor.close();
    		   }
		}
    }
    /**
     * Statement indexes 1 to 9 follow the column order of createTable. clearBindings runs first,
     * so a null field leaves its slot NULL instead of keeping the value bound for the previous
     * entity.
     */
    @Override
	protected void bindValues(SQLiteStatement stmt, SpaceStream entity) {
        stmt.clearBindings();
 
        Long _id = entity.getId();
		if (_id != null) {
			stmt.bindLong(1, _id);
		}
 
        // Stream and space ids are bound unconditionally. Because STREAM_ID aliases the rowid, the
        // bound stream id becomes the row's rowid.
        stmt.bindLong(2, Integer.valueOf(entity.getStreamId()));

		stmt.bindLong(3, Integer.valueOf(entity.getSpaceId() ));
    	String objectAction=entity.getObjectAction();
		if (objectAction != null) {
			stmt.bindString(4, objectAction);
		}
		String dataString=entity.getDataString();
		if (dataString != null) {
			stmt.bindString(5, dataString);
		}
		String content=entity.getContentString();
		if (content != null) {
			stmt.bindString(6, content);
		}
		String createdByString=entity.getCreatedByString();
		if (createdByString != null) {
			stmt.bindString(7, createdByString);
		}
		stmt.bindLong(8, entity.getCreatedOnLong());
		String title=entity.getTitle();
		if (title != null) {
			stmt.bindString(9, title);
		}
    }

    /**
     * The session is attached so the entity can reach other DAOs of the same session.
     */
    @Override
    protected void attachEntity(SpaceStream entity) {
        super.attachEntity(entity);
        entity._setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 1 is STREAM_ID, the primary key. A NULL there yields a null key.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    
    
    /** @inheritdoc */
    @Override
    public SpaceStream readEntity(Cursor cursor, int offset) {
        // Arguments follow column order. A NULL CREATED_ON_LONG is passed on as null here, whereas
        // the overload below stores 0 for it.
        SpaceStream entity = new SpaceStream(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // StreamId
            cursor.getInt(offset + 2), // SpaceId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ObjectAction
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // DataString
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Content
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // CreatedByString
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // CreatedOnLong
            !cursor.isNull(offset + 8) ?  cursor.getString(offset + 8):null// Title
           
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SpaceStream entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStreamId(cursor.getInt(offset + 1));
        entity.setSpaceId(cursor.getInt(offset + 2));
        entity.setObjectAction(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDataString(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContentString(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreatedByString(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // A NULL CREATED_ON_LONG becomes 0 on this path.
        entity.setCreatedOnLong(cursor.isNull(offset + 7) ? 0 : cursor.getLong(offset + 7));
        entity.setTitle(!cursor.isNull(offset + 8) ?  cursor.getString(offset + 8):null);
    }
     
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SpaceStream entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SpaceStream entity) {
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
    
    /**
     * Cached text of the joined SELECT, built on first use by getSelectDeep.
     */
    private String selectDeep;
    
    /**
     * Selects this table's columns as T, then APP's as T0, then SPACE's as T1. The APP join
     * condition 0=1 never matches, so T0 columns are always NULL, and SPACE rows match on
     * T.SPACE_ID = T1._id. The trailing space lets callers append a WHERE clause directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getAppDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getSpaceDao().getAllColumns());
            builder.append(" FROM " + TABLENAME + " T");
            builder.append(" LEFT JOIN APP T0 ON 0=1");
            builder.append(" LEFT JOIN SPACE T1 ON T.'SPACE_ID'=T1.'_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Builds the entity from the SpaceStream columns at the start of the joined row, and the lock
     * flag is passed through to loadCurrent.
     */
    protected SpaceStream loadCurrentDeep(Cursor cursor, boolean lock) {
        SpaceStream entity = loadCurrent(cursor, 0, lock);
        
        int offset = getAllColumns().length;
        int spaceOffset = offset + daoSession.getAppDao().getAllColumns().length;

        return entity;    
    }
 
    /**
     * A null key returns null at once. Otherwise the key is bound as a string to the placeholder
     * that appendColumnsEqValue writes for the primary-key columns. Zero rows give null, more than
     * one row throws, and the cursor is closed in every case.
     */
    public SpaceStream loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }
    
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
    	
    	String[] keyArray = new String[] { key.toString() };
    	Cursor cursor = db.rawQuery(sql, keyArray);	
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new SpaceStream objects. */ 
    public List<SpaceStream> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized from the row count. An empty cursor returns an empty list without
        // taking the identity-scope lock, and otherwise the lock is held once for the whole loop
        // and released in finally.
        int count = cursor.getCount();
        List<SpaceStream> list = new ArrayList<SpaceStream>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * The cursor is closed even when reading throws.
     */
    protected List<SpaceStream> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<SpaceStream> queryDeep(String where, String... selectionArg) {
        // The clause is appended right after the SELECT, so it must start with its keyword: where
        // "WHERE T.SPACE_ID=?" with argument "5" selects the streams of space 5.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
