/*
 * Maps Company entities to and from a SQLite table named Company through greenDAO's AbstractDao,
 * with the entity's id as the Long primary key. The Properties ordinals set the column order that
 * createTable, bindValues and readEntity all rely on. The static table helpers support a
 * copy-and-rebuild step: renameTable moves the old table to Company_tmp, createTable makes a new
 * one, recoverTable copies the rows back by column name, and dropCacheTable removes the copy.
 * Entities read or inserted through the session-aware constructor get the DaoSession attached.
 */
package com.bratelin.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.greendao.DaoMaster;
import com.bratelin.greendao.DaoSession;
import com.bratelin.model2.Company;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Company".
 */
public class CompanyDao extends AbstractDao<Company, Long> {

	/**
	 * Table name that the static SQL helpers also spell out as a literal, so renaming it here
	 * alone would not change their SQL.
	 */
	public static final String TABLENAME = "Company";

	/**
	 * Column names in Properties ordinal order, from _id through REMAIN_DAYS. recoverTable uses
	 * this list to decide which columns to copy out of Company_tmp, and getColumnsString joins it.
	 */
	public static String[] columns = { Properties.Id.columnName,
			Properties.COMPANY_ID.columnName, Properties.NAME.columnName,
			Properties.ENTITY.columnName, Properties.BIZ_PACKAGE_ID.columnName, 
			Properties.COVER_NAME_COLOR.columnName, Properties.COVER_BACKGROUND_COLOR.columnName, 
			Properties.CREATED_ON.columnName, Properties.CREATED_BY_ID.columnName,
			Properties.START_TIME.columnName, Properties.END_TIME.columnName,
			Properties.rights_string.columnName, Properties.cover_crop_string.columnName,
			Properties.created_by_string.columnName, Properties.cover_image_string.columnName,
			Properties.cover_source_image_string.columnName, Properties.biz_package_string.columnName,
			Properties.remain_days.columnName };

	/**
	 * Joins the column names with '*' between them, e.g. "_id*COMPANY_ID*NAME*...*REMAIN_DAYS",
	 * which is 18 names and 17 separators.
	 */
	public static String getColumnsString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			sb.append(columns[i]).append("*");
		}
		// Strips the '*' left after the last name; an empty columns array would make this
		// substring(0, -1) call throw StringIndexOutOfBoundsException.
		return sb.toString().substring(0, sb.toString().length() - 1);
	}
	
    /**
     * Properties of entity Company.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
	public static class Properties {
		/**
		 * Each ordinal is both the cursor column position read by readEntity and, plus one, the
		 * statement parameter index used in bindValues, e.g. NAME has ordinal 2 and is bound at
		 * parameter 3.
		 */
		public final static Property Id = new Property(0, Long.class, "id",
				true, "_id");
		public final static Property COMPANY_ID = new Property(1,
				Integer.class, "company_id", false, "COMPANY_ID");
		public final static Property NAME = new Property(2, String.class,
				"name", false, "NAME");
		public final static Property ENTITY = new Property(3, String.class,
				"entity", false, "ENTITY");
		public final static Property BIZ_PACKAGE_ID = new Property(4,
				Integer.class, "biz_package_id", false, "BIZ_PACKAGE_ID");
		public final static Property COVER_NAME_COLOR = new Property(5,
				String.class, "cover_name_color", false, "COVER_NAME_COLOR");
		public final static Property COVER_BACKGROUND_COLOR = new Property(6,
				String.class, "cover_background_color", false, "COVER_BACKGROUND_COLOR");
		public final static Property CREATED_ON = new Property(7,
				String.class, "created_on", false, "CREATED_ON");
		public final static Property CREATED_BY_ID = new Property(8,
				Integer.class, "created_by_id", false, "CREATED_BY_ID");
		public final static Property START_TIME = new Property(9, String.class,
				"start_time", false, "START_TIME");
		public final static Property END_TIME = new Property(10,
				String.class, "end_time", false, "END_TIME");
		public final static Property rights_string = new Property(11,
				String.class, "rights_string", false, "RIGHTS_STRING");
		public final static Property cover_crop_string = new Property(12,
				String.class, "cover_crop_string", false, "COVER_CROP_STRING");
		public final static Property created_by_string = new Property(13,
				String.class, "created_by_string", false, "CREATED_BY_STRING");
		public final static Property cover_image_string = new Property(14,
				String.class, "cover_image_string", false, "COVER_IMAGE_STRING");
		public final static Property cover_source_image_string = new Property(
				15, String.class, "cover_source_image_string", false,
				"COVER_SOURCE_IMAGE_STRING");
		public final static Property biz_package_string = new Property(16,
				String.class, "biz_package_string", false, "BIZ_PACKAGE_STRING");
		public final static Property remain_days = new Property(17,
				Integer.class, "remain_days", false, "REMAIN_DAYS");

	};

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attachEntity hands null to each entity.
     */
    private DaoSession daoSession;

    /**
     * Runs the base attach first, then stores this DAO's session on the entity.
     */
    @Override
    protected void attachEntity(Company entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }
    
    

    /**
     * Leaves daoSession unset.
     */
    public CompanyDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so attachEntity can pass it to every entity it attaches.
     */
    public CompanyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS Company (" and
        // does nothing when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        StringBuffer createStringBuffer = new StringBuffer();
        // Columns are declared in Properties ordinal order, so position i in a SELECT * row
        // matches ordinal i. _id autoincrements and COMPANY_ID is UNIQUE, so inserting a second
        // row with the same COMPANY_ID fails. Under SQLite's affinity rules the declared type
        // "String" gets numeric affinity.
        createStringBuffer.append("CREATE TABLE " + constraint + "Company (")
        .append("'" + Properties.Id.columnName + "'").append(" INTEGER PRIMARY KEY AUTOINCREMENT ,")
        .append("'" + Properties.COMPANY_ID.columnName + "'").append(" INTEGER UNIQUE ,")
        .append("'" + Properties.NAME.columnName + "'").append(" String ,")
        .append("'" + Properties.ENTITY.columnName + "'").append(" String ,")
        .append("'" + Properties.BIZ_PACKAGE_ID.columnName + "'").append(" String ,")
        .append("'" + Properties.COVER_NAME_COLOR.columnName + "'").append(" String ,")
        .append("'" + Properties.COVER_BACKGROUND_COLOR.columnName + "'").append(" String ,")
        .append("'" + Properties.CREATED_ON.columnName + "'").append(" String ,")
        .append("'" + Properties.CREATED_BY_ID.columnName + "'").append(" String ,")

        .append("'" + Properties.START_TIME.columnName + "'").append(" String ,")
        .append("'" + Properties.END_TIME.columnName + "'").append(" String ,")

        .append("'" + Properties.rights_string.columnName + "'").append(" String ,")
        .append("'" + Properties.cover_crop_string.columnName + "'").append(" String ,")
        .append("'" + Properties.created_by_string.columnName + "'").append(" String ,")
        .append("'" + Properties.cover_image_string.columnName + "'").append(" String ,")
        .append("'" + Properties.cover_source_image_string.columnName + "'").append(" String ,")
        .append("'" + Properties.biz_package_string.columnName + "'").append(" String ,")

        .append("'" +Properties.remain_days.columnName + "'")
        .append(" INTEGER ")
        .append(");");
        db.execSQL(createStringBuffer.toString());
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, execSQL throws SQLException when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "Company";
        db.execSQL(sql);
    }

    /**
     * Does nothing when Company is missing, so it can be called before the table has ever been
     * created.
     */
    public static void renameTable(SQLiteDatabase db, boolean ifExists) {
    	boolean isExistTable = DaoMaster.isExistsTable(db, "Company");
    	if(isExistTable){
    		// If Company_tmp already exists, this ALTER fails, so dropCacheTable must have cleared
    		// the previous copy first.
    		String sql = "ALTER TABLE " + "Company" + " RENAME TO " +"Company_tmp; ";
            db.execSQL(sql);
    	}
    }
    
    /**
     * Removes the Company_tmp copy, normally after recoverTable has moved its rows back.
     */
    public static void dropCacheTable(SQLiteDatabase db, boolean ifExists) {
    	String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "Company" + "_tmp; ";
    	db.execSQL(sql);
    }

	/** Copies the rows of the renamed cache table back into the Company table. */
	public static void recoverTable(SQLiteDatabase db, boolean ifExists) {
		// Needs the new Company table to exist already, e.g. from createTable, because rows are
		// inserted into it by name.
		boolean isExistTable = DaoMaster.isExistsTable(db, "Company_tmp");
		if (isExistTable) {
			// Reads every old row. Columns are matched by name, not position, so the old table may
			// differ in column order or columns from the new one.
			Cursor cursor = db.rawQuery("SELECT * FROM Company_tmp", null);
			while (cursor.moveToNext()) {
				ContentValues cv = new ContentValues();
				for (int i = 0; i < columns.length; i++) {
					// getColumnIndex returns -1 for a column the old table lacks, such as a column
					// added in the new schema.
					int columnIndex = cursor.getColumnIndex(columns[i]);
					// A missing column is stored as an empty string, not NULL; a column that
					// exists but holds NULL gives null from getString and is stored as NULL.
					String value = "";
					if(columnIndex != -1){
						value = cursor.getString(columnIndex);
					}
					cv.put(columns[i], value);
				}
				// Every value is put as a String, including _id, so old row ids carry over. If an
				// insert fails, for example on a duplicate COMPANY_ID, SQLiteDatabase.insert
				// returns -1 and the loop moves on to the next row.
				db.insert("Company", null, cv);
			}

			// The cursor is closed only after the loop finishes normally.
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
	}

    /**
     * Fills the insert or update statement for one entity, using parameter index = Properties
     * ordinal + 1.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Company entity) {
        // Clears values from the previous entity; with SQLite, any parameter left unbound below is
        // written as NULL, so a null field becomes a NULL column.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id as NULL, so the AUTOINCREMENT key is assigned and later copied
            // back by updateKeyAfterInsert.
            stmt.bindLong(1, id);
        }
 
        Integer company_id = entity.getCompany_id();
        if (company_id != null) {
            stmt.bindLong(2, entity.getCompany_id());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, entity.getName());
        }
 
        String entity_s = entity.getEntity();
        if (entity_s != null) {
            stmt.bindString(4, entity.getEntity());
        }
 
        Integer biz_package_id = entity.getBiz_package_id();
        if (biz_package_id != null) {
            stmt.bindLong(5, entity.getBiz_package_id());
        }
 
        String cover_name_color = entity.getCover_name_color();
        if (cover_name_color != null) {
            stmt.bindString(6, entity.getCover_name_color());
        }
 
        String cover_background_color = entity.getCover_background_color();
        if (cover_background_color != null) {
            stmt.bindString(7, entity.getCover_background_color());
        }
 
        String created_on = entity.getCreated_on();
        if (created_on != null) {
            stmt.bindString(8, entity.getCreated_on());
        }
 
        Integer created_by_id = entity.getCreated_by_id();
        if (created_by_id != null) {
            stmt.bindLong(9, entity.getCreated_by_id());
        }

        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(10, entity.getStart_time());
        }
 
        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(11, entity.getEnd_time());
        }
 
        String cover_crop_String = entity.getCover_crop_String();
        if (cover_crop_String != null) {
            stmt.bindString(13, entity.getCover_crop_String());
        }
 
        String created_bystr = entity.getCreated_by_String();
        if (created_bystr != null) {
            stmt.bindString(14, entity.getCreated_by_String());
        }
 
        String cover_image_String = entity.getCover_image_String();
        if (cover_image_String != null) {
            stmt.bindString(15, entity.getCover_image_String());
        }
 
        String cover_source_image_String = entity.getCover_source_image_String();
        if (cover_source_image_String != null) {
            stmt.bindString(16, entity.getCover_source_image_String());
        }
 
        String biz_package_String = entity.getBiz_package_String();
        if (biz_package_String != null) {
            stmt.bindString(17, entity.getBiz_package_String());
        }
 
        // Bound last but to parameter 12, the RIGHTS_STRING column, so the order of these blocks
        // does not need to follow the column order.
        String rights_String = entity.getRights_String();
        if (rights_String != null) {
            stmt.bindString(12, entity.getRights_String());
        }
 
        Integer remain_days = entity.getRemain_days();
        if (remain_days != null) {
            stmt.bindLong(18, remain_days);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's slice of the row; a NULL _id gives
        // a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    @Override
    public Company readEntity(Cursor cursor, int offset) {
        // Builds a Company from the columns starting at offset, e.g. offset 5 reads _id from
        // column 5 and REMAIN_DAYS from column 22. Each NULL column becomes a null argument. The
        // arguments go in this order: columns 0 to 10, then 12 to 16, then 11 (RIGHTS_STRING),
        // then 17.
        Company entity = new Company( //
            cursor.isNull(offset + 0) ? null : getLong(cursor, offset, 0), // id
            cursor.isNull(offset + 1) ? null : getInt(cursor, offset, 1), // company_id
            cursor.isNull(offset + 2) ? null : getString(cursor, offset, 2), // name
            cursor.isNull(offset + 3) ? null : getString(cursor, offset, 3), // entity
            cursor.isNull(offset + 4) ? null : getInt(cursor, offset, 4), // biz_package_id
            cursor.isNull(offset + 5) ? null : getString(cursor, offset, 5), // cover_name_color
            cursor.isNull(offset + 6) ? null : getString(cursor, offset, 6), // cover_background_color
            cursor.isNull(offset + 7) ? null : getString(cursor, offset, 7), // created_on
            cursor.isNull(offset + 8) ? null : getInt(cursor, offset, 8), // created_by_id
            cursor.isNull(offset + 9) ? null : getString(cursor, offset, 9),
            cursor.isNull(offset + 10) ? null : getString(cursor, offset, 10),
            cursor.isNull(offset + 12) ? null : getString(cursor, offset, 12),
            cursor.isNull(offset + 13) ? null : getString(cursor, offset, 13),
            cursor.isNull(offset + 14) ? null : getString(cursor, offset, 14),
            cursor.isNull(offset + 15) ? null : getString(cursor, offset, 15),
            cursor.isNull(offset + 16) ? null : getString(cursor, offset, 16),
            cursor.isNull(offset + 11) ? null : getString(cursor, offset, 11),
            cursor.isNull(offset + 17) ? null : getInt(cursor, offset, 17)); // remain_days
        // The new instance has no session yet; attaching it goes through attachEntity.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Company entity, int offset) {
        // Overwrites every field of an existing instance from the row, including setting a field
        // to null when its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : getLong(cursor, offset, 0));
        entity.setCompany_id(cursor.isNull(offset + 1) ? null : getInt(cursor, offset, 1));
        entity.setName(cursor.isNull(offset + 2) ? null : getString(cursor, offset, 2));
        entity.setEntity(cursor.isNull(offset + 3) ? null : getString(cursor, offset, 3));
        entity.setBiz_package_id(cursor.isNull(offset + 4) ? null : getInt(cursor, offset, 4));
        entity.setCover_name_color(cursor.isNull(offset + 5) ? null : getString(cursor, offset, 5));
        entity.setCover_background_color(cursor.isNull(offset + 6) ? null : getString(cursor, offset, 6));
        entity.setCreated_on(cursor.isNull(offset + 7) ? null : getString(cursor, offset, 7));
        entity.setCreated_by_id(cursor.isNull(offset + 8) ? null : getInt(cursor, offset, 8));
        entity.setStart_time(cursor.isNull(offset + 9) ? null : getString(cursor, offset, 9));
        entity.setEnd_time(cursor.isNull(offset + 10) ? null : getString(cursor, offset, 10));
        // Columns 12 to 16 are read before column 11, matching the order the constructor call
        // above uses.
        entity.setCover_crop_String(cursor.isNull(offset + 12) ? null : getString(cursor,offset, 12));
        entity.setCreated_by_String(cursor.isNull(offset + 13) ? null : getString(cursor, offset, 13));
        entity.setCover_image_String(cursor.isNull(offset + 14) ? null : getString(cursor, offset, 14));
        entity.setCover_source_image_String(cursor.isNull(offset + 15) ? null : getString(cursor, offset, 15));
        entity.setBiz_package_String(cursor.isNull(offset + 16) ? null : getString(cursor, offset, 16));
        // RIGHTS_STRING, ordinal 11, is read here after the columns that follow it.
        entity.setRights_String(cursor.isNull(offset + 11) ? null : getString(cursor, offset, 11));
        entity.setRemain_days(cursor.isNull(offset + 17) ? null : getInt(cursor, offset, 17));
    }
    
    @Override
    protected Long updateKeyAfterInsert(Company entity, long rowId) {
        // Copies SQLite's assigned row id into the entity, so after an insert with a null id the
        // object holds its new key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Company entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Allows this DAO to update existing rows for an entity, not only insert them.
        return true;
    }

    /**
     * These helpers add the row offset to the Properties ordinal, so readEntity can read a Company
     * whose columns do not start at cursor position 0.
     */
    private static String getString(Cursor cursor, int offset, int index) { return cursor.getString(offset + index); }
    private static int getInt(Cursor cursor, int offset, int index) { return cursor.getInt(offset + index); }
    private static long getLong(Cursor cursor, int offset, int index) { return cursor.getLong(offset + index); }
}
