/*
 * Maps ViewItem entities to the VIEW_ITEM table in SQLite under the greenDAO AbstractDao contract,
 * with _id as an autoincrementing key. bindValues writes the thirteen fields into statement slots
 * 1 to 13, and both readEntity methods read cursor offsets 0 to 12 in the same order. The static
 * helpers create, drop, rename and refill the table, so old rows survive a rebuild when
 * renameTable, createTable, recoverTable and dropCacheTable run in that order. The three private
 * readers only add a column index to the row offset.
 */
package com.bratelin.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.greendao.DaoMaster;
import com.bratelin.greendao.DaoSession;
import com.bratelin.model2.ViewItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table ViewItem
 * 
 * @see com.bratelin.model2.ViewItem
 * @see ViewItemDao.Properties
 * 
 */
public class ViewItemDao extends AbstractDao<ViewItem, Long> {
	/**
	 * The order of these names matches the statement slots 1 to 13 in bindValues and the offsets 0
	 * to 12 in readEntity.
	 */
	public static String[] columns = new String[] { "_id", "VIEW_ID",
			"ITEM_ID", "APP_ID", "ITEM_CREATED_ON", "TITLE", "CREATED_BY_ID",
			"CREATED_BY_STRING", "UPDATED_NUMBER", "UPDATED_ON_LONG",
			"CREATED_ON", "FIELDS_STRING","TYPE_CODE" };

	/**
	 * Joins the names with '*' between them, as in "_id*VIEW_ID*ITEM_ID...", with the final
	 * separator cut off.
	 */
	public static String getColumnsString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			sb.append(columns[i]).append("*");
		}
		return sb.toString().substring(0, sb.toString().length() - 1);
	}

	/**
	 * Set only by the two-argument constructor, and handed to each entity in attachEntity.
	 */
	private DaoSession daoSession;

	public static final String TABLENAME = "VIEW_ITEM";

	/**
	 * Properties of entity ViewItem.
	 * 
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {

		/**
		 * Only Id is flagged as primary key, and its ordinal 0 matches the offset read by readKey.
		 */
		public final static Property Id = new Property(0, Long.class, "id",
				true, "_id");
		public final static Property ViewId = new Property(1, int.class,
				"viewId", false, "VIEW_ID");
		public final static Property ItemId = new Property(2, int.class,
				"itemId", false, "ITEM_ID");
		public final static Property AppId = new Property(3, int.class,
				"appId", false, "APP_ID");
		public final static Property ItemCreatedOn = new Property(4,
				long.class, "itemCreatedOn", false, "ITEM_CREATED_ON");
		public final static Property Title = new Property(5, String.class,
				"title", false, "TITLE");
		public final static Property CreatedById = new Property(6, int.class,
				"createdById", false, "CREATED_BY_ID");
		public final static Property CreatedByString = new Property(7,
				String.class, "createdByString", false, "CREATED_BY_STRING");
		public final static Property NpdatedNumber = new Property(8, int.class,
				"updatedNumber", false, "UPDATED_NUMBER");
		public final static Property UpdatedOnLong = new Property(9, long.class,
				"updatedOnLong", false, "UPDATED_ON_LONG");
		public final static Property CreatedOn = new Property(10, String.class,
				"createdOn", false, "CREATED_ON");
		public final static Property FieldsString = new Property(11,
				String.class, "fieldsString", false, "FIELDS_STRING");
		public final static Property TypeCode = new Property(12,
				Integer.class, "typeCode", false, "TYPE_CODE");
	};

	public ViewItemDao(DaoConfig config) {
		super(config);
	}

	public ViewItemDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
		this.daoSession = daoSession;
	}

	/**
	 * _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns increasing ids to rows inserted
	 * without one.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String sql = ifNotExists ? "IF NOT EXISTS " : "";
		StringBuffer create = new StringBuffer();
		create.append("CREATE TABLE " + sql + TABLENAME + " (");
		create.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT,");
		create.append("'VIEW_ID' INTEGER ,");
		create.append("'ITEM_ID' INTEGER ,");
		create.append("'APP_ID' INTEGER ,");
		create.append("'ITEM_CREATED_ON' LONG ,");
		create.append("'TITLE' STRING ,");
		create.append("'CREATED_BY_ID' INTEGER ,");
		create.append("'CREATED_BY_STRING' STRING ,");
		create.append("'UPDATED_NUMBER' INTEGER ,");
		create.append("'UPDATED_ON_LONG' LONG ,");
		create.append("'CREATED_ON' STRING ,");
		create.append("'FIELDS_STRING' STRING ,");
		create.append("'TYPE_CODE' INTEGER");
		create.append(");");
		db.execSQL(create.toString());
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + TABLENAME;
		db.execSQL(sql);

	}

	/**
	 * Keeps the current rows as VIEW_ITEM_tmp for recoverTable. It does nothing when VIEW_ITEM
	 * does not exist.
	 */
	public static void renameTable(SQLiteDatabase db, boolean ifdes) {
		if (DaoMaster.isExistsTable(db, TABLENAME)) {
			String sql = "ALTER TABLE " + TABLENAME + " RENAME TO "
					+ TABLENAME + "_tmp; ";
			db.execSQL(sql);
		}
	}

	public static void dropCacheTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + TABLENAME
				+ "_tmp; ";
		db.execSQL(sql);
	}

	/**
	 * Needs both VIEW_ITEM_tmp and a freshly created VIEW_ITEM. Each old row is inserted column by
	 * column as text, so numeric columns are stored from their string form.
	 */
	public static void recoverTable(SQLiteDatabase db, boolean ifdes) {
		if (DaoMaster.isExistsTable(db, TABLENAME + "_tmp")) {
			String rawsql = "SELECT * FROM " + TABLENAME + "_tmp";
			Cursor cursor = db.rawQuery(rawsql, null);
			while (cursor.moveToNext()) {
				ContentValues cv = new ContentValues();
				for (int i = 0; i < columns.length; i++) {
					// A column the old table lacks gives -1, and an empty string is inserted in
					// its place.
					int index = cursor.getColumnIndex(columns[i]);
					String text = "";
					if (index != -1) {
						text = cursor.getString(index);
					}
					cv.put(columns[i], text);
				}
				db.insert(TABLENAME, null, cv);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, ViewItem entity) {
		stmt.clearBindings();

		Long _id = entity.getId();
		if (_id != null) {
			stmt.bindLong(1, _id.longValue());
		}
		stmt.bindLong(2, entity.getViewId());
		stmt.bindLong(3, entity.getItemId());
		stmt.bindLong(4, entity.getAppId());
		// Item creation time is optional, while creator id, update count and update time below are
		// always bound.
		Long itemCreatedOn=entity.getItemCreatedOn();
		if (itemCreatedOn!= null) {
			stmt.bindLong(5, itemCreatedOn.longValue());
		}
		String title = entity.getTitle();
		if (title != null) {
			stmt.bindString(6, title);
		}
		long createdById = entity.getCreatedById();
		stmt.bindLong(7, createdById);
		String createdByString = entity.getCreatedByString();
		if (createdByString != null) {
			stmt.bindString(8, createdByString);
		}
		stmt.bindLong(9, entity.getUpdatedNumber());
		long updatedOnLong = entity.getUpdatedOnLong();
		stmt.bindLong(10, updatedOnLong);
		String createdOn = entity.getCreatedOn();
		if (createdOn != null) {
			stmt.bindString(11, createdOn);
		}
		String fieldsString = entity.getFieldsString();
		if (fieldsString != null) {
			stmt.bindString(12, fieldsString);
		}
		// The type code is nullable and is bound as a long only when present.
		Integer typeCode=entity.getTypeCode();
		if (typeCode != null) {
			stmt.bindLong(13,typeCode.intValue());
		}
		
	}

	@Override
	protected void attachEntity(ViewItem entity) {
		super.attachEntity(entity);
		entity.setDaoSession(daoSession);
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// _id is the first column, so the key is read at the row offset itself and a NULL there
		// gives a null key.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public ViewItem readEntity(Cursor cursor, int offset) {
		// Unlike id, every other column is read through the helpers with no NULL check, so a NULL
		// ITEM_CREATED_ON or TYPE_CODE comes back as whatever the cursor returns for getLong or
		// getInt.
		ViewItem entity = new ViewItem(//
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				getInt(cursor, offset, 1), // ViewId
				getInt(cursor, offset, 2), // ItemId
				getInt(cursor, offset, 3), // appId
				getLong(cursor, offset, 4),// ItemCreatedOn
				getString(cursor, offset, 5),// Title
				getInt(cursor, offset, 6),// CreatedById
				getString(cursor, offset, 7),// CreatedByString
				getInt(cursor, offset, 8),// UpdatedNumber
				getLong(cursor, offset, 9),// UpdatedOnLong
				getString(cursor, offset, 10),// CreatedOn
				getString(cursor, offset, 11),// FieldString
				getInt(cursor, offset, 12) //TypeCode
				);
				return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, ViewItem entity, int offset) {
		// Same offsets and helpers as the constructor form, so both readers give equal field
		// values for one row.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setViewId(getInt(cursor, offset, 1));
		entity.setItemId(getInt(cursor, offset, 2));
		entity.setAppId(getInt(cursor, offset, 3));
		entity.setItemCreatedOn(getLong(cursor, offset, 4));
		entity.setTitle(getString(cursor, offset, 5));
		entity.setCreatedById(getInt(cursor, offset, 6));
		entity.setCreatedByString(getString(cursor, offset, 7));
		entity.setUpdatedNumber(getInt(cursor, offset, 8));
		entity.setUpdatedOnLong(getLong(cursor, offset, 9));
		entity.setCreatedOn(getString(cursor, offset, 10));
		entity.setFieldsString(getString(cursor, offset, 11));
		entity.setTypeCode(getInt(cursor, offset, 12));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(ViewItem entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(ViewItem entity) {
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

	/**
	 * Each helper reads column offset plus index, which lets the same code read this table's
	 * columns inside a wider joined row.
	 */
	private static String getString(Cursor cursor, int offset, int index) { return cursor.getString(offset + index); }
	private static int getInt(Cursor cursor, int offset, int index) { return cursor.getInt(offset + index); }
	private static long getLong(Cursor cursor, int offset, int index) { return cursor.getLong(offset + index); }
}
