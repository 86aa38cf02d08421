/*
 * Maps the Space entity to the SQLite table SPACE for greenDAO: Properties and the columns array
 * fix 26 column positions, bindValues writes an entity into a statement in that order, and both
 * readEntity variants read a cursor row back in the same order. Static helpers create or drop the
 * table and carry rows across a schema change: renameTable moves SPACE to SPACE_tmp, createTable
 * must then build a fresh SPACE, recoverTable copies matching columns by name, and dropCacheTable
 * removes SPACE_tmp. The session given to the two-argument constructor is held and attached to
 * each entity this DAO loads or saves.
 */
package com.bratelin.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.greendao.DaoMaster;
import com.bratelin.greendao.DaoSession;
import com.bratelin.model2.Space;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;

/**
 * DAO for table SPACE.
 */
public class SpaceDao extends AbstractDao<Space, Long> {

	/**
	 * Used by the migration helpers both for the existence check and to build the SPACE_tmp name.
	 */
	public static final String TABLENAME = "SPACE";

	/**
	 * Stays null when the one-argument constructor is used, so attachEntity then hands entities a
	 * null session.
	 */
	private DaoSession daoSession;

	/**
	 * Properties of entity Space.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each ordinal here is the zero-based column position that readEntity adds to its cursor
		 * offset, and one less than the parameter index bindValues binds, so positions 0 through
		 * 25 must stay in step with createTable and the columns array.
		 */
		public final static Property Id = new Property(0, Long.class, "id",
				true, "_id");
		public final static Property SpaceId = new Property(1, Integer.class,
				"spaceId", false, "SPACE_ID");
		public final static Property Name = new Property(2, String.class,
				"name", false, "NAME");
		public final static Property AllowInvite = new Property(3,
				Boolean.class, "allowInvite", false,
				"ALLOW_INVITE");
		public final static Property MemberNumber = new Property(4,
				Integer.class, "memberNumber", false,
				"MEMBER_NUMBER");
		public final static Property CreatedById = new Property(5,
				Integer.class, "createdById", false,
				"CREATED_BY_ID");
		public final static Property CreatedOnLong = new Property(6, Long.class,
				"createdOnLong", false, "CREATED_ON_LONG");
		public final static Property RightsString = new Property(7,
				String.class, "rightsString", false,
				"RIGHTS_STRING");
		public final static Property CreatedByString = new Property(8,
				String.class, "createdByString", false,
				"CREATED_BY_STRING");
		public final static Property InviteCode = new Property(9, String.class,
				"inviteCode", false, "INVITE_CODE");
		public final static Property AllowInviteCode = new Property(10,
				Boolean.class, "allowInviteCode", false,
				"ALLOW_INVITE_CODE");
		public final static Property type = new Property(11, String.class,
				"type", false, "TYPE");
		public final static Property vipExpired = new Property(12,
				String.class, "vipExpired", false, "VIP_EXPIRED");
		public final static Property coverSourceImageString = new Property(13,
				String.class, "coverSourceImageString", false,
				"COVER_SOURCE_IMAGE_STRING");
		public final static Property StorageSize = new Property(14, Integer.class,
				"storageSize", false, "STORAGE_SIZE");
		public final static Property StorageSizeLimit = new Property(15,
				Integer.class, "storageSizeLimit", false,
				"STORAGE_SIZE_LIMIT");
		public final static Property MemberNumberLimit = new Property(16,
				Integer.class, "memberNumberLimit", false,
				"MEMBER_NUMBER_LIMIT");
		public final static Property coverBackgroundColor = new Property(17,
				String.class, "coverBackgroundColor", false,
				"COVER_BACKGROUND_COLOR");
		public final static Property coverNameColor = new Property(18,
				String.class, "coverNameColor", false, "COVER_NAME_COLOR");
		public final static Property coverCropString = new Property(19,
				String.class, "coverCropString", false,
				"COVER_CROP_STRING");
		public final static Property appIdString = new Property(20,
				String.class, "appIdString", false,
				"APP_ID_STRING");
		public final static Property sortId = new Property(21,
				Integer.class, "sortId", false,
				"SORT_ID");
		public final static Property companyId = new Property(22,
				Integer.class, "companyId", false,
				"COMPANYID");
		public final static Property companyName = new Property(23,
				String.class, "companyName", false,
				"COMPANYNAME");
		public final static Property RecordMemberNumber = new Property(24, Integer.class,
				"recordMemberNumber", false, "RECORD_MEMBER_NUMBER");
		public final static Property hiddenSpaceMember = new Property(25, Integer.class,
				"hiddenSpaceMember", false, "HIDDEN_SPACE_MEMBER");
	}
	
	/**
	 * Joins every column name with an asterisk between them, for example
	 * "_id*SPACE_ID*...*HIDDEN_SPACE_MEMBER".
	 */
	public static String getColumnsString() {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < columns.length; i ++){
			sb.append(columns[i]).append("*");
		}
		
		// Each name is followed by an asterisk, so cutting the last character removes only the
		// trailing separator.
		return sb.toString().substring(0, sb.toString().length()-1);
	}
	
	/**
	 * Lists the columns in the same order as the Properties ordinals; recoverTable looks each name
	 * up in the old table and copies it into the same-named column.
	 */
	public static String[] columns={
		"_id"
		,"SPACE_ID"
		,"NAME"
		,"ALLOW_INVITE"
		,"MEMBER_NUMBER"
		,"CREATED_BY_ID"
		,"CREATED_ON_LONG"
		,"RIGHTS_STRING"
		,"CREATED_BY_STRING"
		,"INVITE_CODE"
		,"ALLOW_INVITE_CODE"
		,"TYPE"
		,"VIP_EXPIRED"
		,"COVER_SOURCE_IMAGE_STRING"
		,"STORAGE_SIZE"
		,"STORAGE_SIZE_LIMIT"
		,"MEMBER_NUMBER_LIMIT"
		,"COVER_BACKGROUND_COLOR"
		,"COVER_NAME_COLOR"
		,"COVER_CROP_STRING"
		,"APP_ID_STRING"
		,"SORT_ID"
		,"COMPANYID"
		,"COMPANYNAME"
		,"RECORD_MEMBER_NUMBER"
		,"HIDDEN_SPACE_MEMBER"
		};

	/**
	 * Without a session, attachEntity passes null to every entity.
	 */
	public SpaceDao(DaoConfig config) {
		super(config);
	}

	/**
	 * The session is kept so attachEntity can give it to each entity.
	 */
	public SpaceDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
		this.daoSession = daoSession;
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, an existing SPACE table is left as it is instead of raising an
		// error.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE " + constraint + "SPACE (")
				.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("'SPACE_ID' INTEGER UNIQUE,")
				.append("'NAME' STRING,")
				.append("'ALLOW_INVITE' INTEGER ,")
				.append("'MEMBER_NUMBER' INTEGER ,")
				.append("'CREATED_BY_ID' INTEGER ,")
				.append("'CREATED_ON_LONG' INTEGER ,")
				.append("'RIGHTS_STRING' STRING ,")
				.append("'CREATED_BY_STRING' STRING ,")
				.append("'INVITE_CODE' STRING ,")
				.append("'ALLOW_INVITE_CODE' INTEGER ,")
				.append("'TYPE' STRING ,")
				.append("'VIP_EXPIRED' STRING ,")
				.append("'COVER_SOURCE_IMAGE_STRING' STRING ,")
				.append("'STORAGE_SIZE' INTEGER ,")
				.append("'STORAGE_SIZE_LIMIT' INTEGER ,")
				.append("'MEMBER_NUMBER_LIMIT' INTEGER ,")
				.append("'COVER_BACKGROUND_COLOR' STRING ,")
				.append("'COVER_NAME_COLOR' STRING ,")
				.append("'COVER_CROP_STRING' STRING ,")
				.append("'APP_ID_STRING' STRING ,")
				.append("'SORT_ID' INTEGER ,")
				.append("'COMPANYID' INTEGER ,")
				.append("'COMPANYNAME' STRING ,")
				.append("'RECORD_MEMBER_NUMBER' INTEGER ,")
				.append("'HIDDEN_SPACE_MEMBER' INTEGER")
				.append(");");
		// SPACE_ID is declared UNIQUE, so a second row with the same SPACE_ID is rejected by the
		// database.
		db.execSQL(sb.toString());
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false, dropping a missing table raises an error from execSQL.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
				+ "SPACE";
		db.execSQL(sql);
	}

	/** 
	 * 重命名表，为数据迁移做准备
	 * @param db
	 * @param ifExists
	 */
	public static void renameTable(SQLiteDatabase db, boolean ifExists) {
		// Only renames when DaoMaster.isExistsTable reports SPACE exists, so a first install has
		// nothing to move and recoverTable later returns early.
		if(DaoMaster.isExistsTable(db, TABLENAME)){
			// After this rename SPACE is gone, so createTable must run before recoverTable can
			// insert into SPACE.
			String sql = "ALTER TABLE SPACE RENAME TO SPACE_tmp; ";
			db.execSQL(sql);
		}
	}
	
	/**
	 * 删除更名后的缓存表
	 * @param db
	 * @param ifExists
	 */
	public static void dropCacheTable(SQLiteDatabase db, boolean ifExists){
		// Builds "DROP TABLE IF EXISTS SPACE_tmp; " when ifExists is true; run it after
		// recoverTable, since recoverTable reads from this table.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
				+ TABLENAME + "_tmp; ";
		db.execSQL(sql);
	}
	
	/**
	 * 恢复/复制旧表中的数据
	 * @param db
	 * @param ifExists
	 */
	public static void recoverTable(SQLiteDatabase db, boolean ifExists){
		
		// 检查缓存表是否存在
		if(!DaoMaster.isExistsTable(db, TABLENAME+"_tmp")){
			// No SPACE_tmp means renameTable found no old table, so there are no rows to copy.
			return;
		}
		
		// Reads every old row and every old column; matching is then done by name, so the column
		// order of the old table does not matter.
		Cursor cursor = db.rawQuery("SELECT * FROM SPACE_tmp", null);
		while(cursor.moveToNext()){
			ContentValues values = new ContentValues();
			
			for(int i = 0; i < columns.length; i ++){
				// getColumnIndex returns -1 for a column the old schema did not have.
				int index =cursor.getColumnIndex(columns[i]);
				// A column missing from the old table is stored as an empty string rather than
				// NULL, so later isNull checks in readEntity see a value for it.
				String value = "";
				if(index != -1){
					value = cursor.getString(index);
				}
				// Every value is put as a string, leaving SQLite's column type to decide how it is
				// stored in the new table.
				values.put(columns[i], value);
			}
			
			// SQLiteDatabase.insert returns -1 instead of throwing when a row fails, for example
			// on a repeated SPACE_ID, and the loop carries on with the next row.
			db.insert(TABLENAME, null, values);
		}
		
		// The cursor is closed only after every row has been copied; an exception inside the loop
		// leaves it open.
		if(!cursor.isClosed()){
			cursor.close();
		}
	}
	
	/**
	 * Binds each field of the entity to the parameter whose index is its Properties ordinal plus
	 * one, for example name to 3 and companyName to 24.
	 */
	@Override
	protected void bindValues(SQLiteStatement stmt, Space entity) {
		// Clearing first means any field skipped below is stored as NULL instead of keeping a
		// value left from the previous entity bound to this reused statement.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// A null id leaves _id unbound, so the AUTOINCREMENT key picks the row id on insert.
			stmt.bindLong(1, id);
		}

		Integer spaceId = entity.getSpaceId();
		if (spaceId != null) {
			stmt.bindLong(2, spaceId);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(3, name);
		}

		Boolean allowInvite = entity.isAllowInvite();
		if (allowInvite != null) {
			// Boolean fields are stored as 1 or 0; a null Boolean stays NULL.
			stmt.bindLong(4, allowInvite ? 1l : 0l);
		}

		Integer memberNumber = entity.getMemberNumber();
		if (memberNumber != null) {
			stmt.bindLong(5, memberNumber);
		}

		Integer createdByID = entity.getCreatedById();
		if (createdByID != null) {
			stmt.bindLong(6, createdByID);
		}
		
		Long createdOnLong = entity.getCreatedOnLong();
		if (createdOnLong != null) {
			stmt.bindLong(7, createdOnLong);
		}
		
		String rightsString = entity.getRightsString();
		if (rightsString != null) {
			stmt.bindString(8, rightsString);
		}
		
		String createdByString = entity.getCreatedByString();
		if (createdByString != null) {
			stmt.bindString(9, createdByString);
		}
		
		String inviteCode = entity.getInviteCode();
		if (inviteCode != null) {
			stmt.bindString(10, inviteCode);
		}
		
		Boolean allowInviteCode = entity.isAllowInviteCode();
		if (allowInviteCode != null) {
			stmt.bindLong(11, allowInviteCode ? 1l : 0l);
		}
		
		String type = entity.getType();
		if (type != null) {
			stmt.bindString(12, type);
		}
		
		String vipExpired = entity.getVipExpired();
		if (vipExpired != null) {
			stmt.bindString(13, vipExpired);
		}
		
		String coverSourceImageString = entity.getCoverImageString();
		if (coverSourceImageString != null) {
			stmt.bindString(14, coverSourceImageString);
		}
		
		Integer StorageSize = entity.getStorageSize();
		if (StorageSize != null) {
			stmt.bindLong(15, StorageSize);
		}
		
		Integer StorageSizeLimit = entity.getStorageSizeLimit();
		if (StorageSizeLimit != null) {
			stmt.bindLong(16, StorageSizeLimit);
		}
		
		Integer MemberNumberLimit = entity.getMemberNumberLimit();
		if (MemberNumberLimit != null) {
			stmt.bindLong(17, MemberNumberLimit);
		}
		
		String coverBackgroundColor = entity.getCoverBackgroundColor();
		if (coverBackgroundColor != null) {
			stmt.bindString(18, coverBackgroundColor);
		}
		
		String coverNameColor = entity.getCoverNameColor();
		if (coverNameColor != null) {
			stmt.bindString(19, coverNameColor);
		}
		
		String coverCropString = entity.getCoverCropString();
		if (coverCropString != null) {
			stmt.bindString(20, coverCropString);
		}
		
		String appIdStrings = entity.getAppIdStrings();
		if (appIdStrings != null) {
			stmt.bindString(21, appIdStrings);
		}
		
		Integer sordId = entity.getSordId();
		if (sordId != null) {
			stmt.bindLong(22, sordId);
		}
		
		Integer companyId = entity.getCompanyId();
		if (companyId != null) {
			stmt.bindLong(23, companyId);
		}
		
		String companyName = entity.getCompanyName();
		if (companyName != null) {
			stmt.bindString(24, companyName);
		}
		
		Integer recordMemberNumber = entity.getRecordMemberNumber();
		if (recordMemberNumber != null) {
			stmt.bindLong(25, recordMemberNumber);
		}
		
		// The primitive boolean is never null, and only true is bound.
		boolean isHiddenSpaceMember = entity.isHiddenSpaceMember();
		// False is left unbound and so stored as NULL, which both readEntity variants read back as
		// false.
		if (isHiddenSpaceMember) {
			stmt.bindLong(26, isHiddenSpaceMember ? 1l : 0l);
		}
	}
	
	/**
	 * Passes the held session to each entity; it is null when the one-argument constructor built
	 * this DAO.
	 */
	@Override
	protected void attachEntity(Space entity) {
		super.attachEntity(entity);
		entity.setDaoSession(daoSession);
	}

	/**
	 * The key is the _id column at the row's offset; a NULL _id gives a null key.
	 */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null
				: cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public Space readEntity(Cursor cursor, int offset) {
		// Builds a new Space from columns offset to offset + 25 in Properties order, so the
		// constructor arguments must follow that order. Columns 3 and 10 become true for any
		// nonzero value and null for NULL, while column 25 is true only when it equals 1, so a
		// stored 2 or a NULL both give false.
		Space entity = new Space(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
				(cursor.isNull(offset + 1) ? null :cursor.getInt(offset + 1)),
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
				(cursor.isNull(offset + 3) ? null :(cursor.getShort(offset + 3) != 0)),
				(cursor.isNull(offset + 4) ? null :cursor.getInt(offset + 4)),
				(cursor.isNull(offset + 5) ? null :cursor.getInt(offset + 5)),
				(cursor.isNull(offset + 6) ? null :cursor.getLong(offset + 6)),
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
				(cursor.isNull(offset + 10) ? null :(cursor.getShort(offset + 10) != 0)),
				cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
				cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
				cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
				(cursor.isNull(offset + 14) ? null :cursor.getInt(offset + 14)),	
				(cursor.isNull(offset + 15) ? null :cursor.getInt(offset + 15)),	
				(cursor.isNull(offset + 16) ? null :cursor.getInt(offset + 16)),
				cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17),
				cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18),
				cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19),
				cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20),
				(cursor.isNull(offset + 21) ? null :(cursor.getInt(offset + 21))),	
				(cursor.isNull(offset + 22) ? null :(cursor.getInt(offset + 22))),	
				cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23),
				(cursor.isNull(offset + 24) ? null :(cursor.getInt(offset + 24))),
				cursor.isNull(offset + 25) ? false : (cursor.getInt(offset + 25) == 1 ? true : false)
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, Space entity, int offset) {
		// These locals supply the values for the NULL cases of the last two columns below.
		boolean bFalse= false;
		Integer nullInteger = null;
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset
				+ 0));
		entity.setSpaceId(cursor.isNull(offset + 1) ? null : cursor
				.getInt(offset + 1));
		entity.setName(cursor.isNull(offset + 2) ? null : cursor
				.getString(offset + 2));
		entity.setAllowInvite(cursor.isNull(offset + 3) ? null : cursor
				.getShort(offset + 3) != 0);
		entity.setMemberNumber(cursor.isNull(offset + 4) ? null : cursor
				.getInt(offset + 4));
		entity.setCreatedById(cursor.isNull(offset + 5) ? null : cursor
				.getInt(offset + 5));
		entity.setCreatedOnLong(cursor.isNull(offset + 6) ? null : cursor
				.getLong(offset + 6));
		entity.setRightsString(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setCreatedByString(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setInviteCode(cursor.isNull(offset + 9) ? null :cursor.getString(offset + 9));
		entity.setAllowInviteCode(cursor.isNull(offset + 10) ? null :(cursor.getShort(offset + 10) != 0));
		entity.setType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setVipExpired(cursor.isNull(offset + 12) ? null :cursor.getString(offset + 12));
		entity.setCoverImageString(cursor.isNull(offset + 13) ? null :cursor.getString(offset + 13));
		entity.setStorageSize(cursor.isNull(offset + 14) ? null :cursor.getInt(offset + 14));
		entity.setStorageSizeLimit(cursor.isNull(offset + 15) ? null :cursor.getInt(offset + 15));
		entity.setMemberNumberLimit(cursor.isNull(offset + 16) ? null :cursor.getInt(offset + 16));
		entity.setCoverBackgroundColor(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
		entity.setCoverNameColor(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
		entity.setCoverCropString(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
		entity.setAppIdStrings(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
		entity.setSordId(cursor.isNull(offset + 21) ? null : (cursor.getInt(offset + 21)));
		entity.setCompanyId(cursor.isNull(offset + 22) ? null : (cursor.getInt(offset + 22)));
		entity.setCompanyName(cursor.isNull(offset + 23) ? null : (cursor.getString(offset + 23)));
		entity.setRecordMemberNumber(cursor.isNull(offset + 24) ? nullInteger : (cursor.getInt(offset + 24)));
		// Reads the hidden-member column with getLong but, like the constructor path, yields true
		// only for exactly 1 and false for NULL or any other number.
		entity.setHiddenSpaceMember(cursor.isNull(offset + 25) ? bFalse : (cursor.getLong(offset + 25) == 1 ? true : false));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(Space entity, long rowId) {
		// rowId is the id the insert produced, which becomes the entity's key through _id.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(Space entity) {
		// A null entity gives a null key.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/**
	 * Returning true lets the base DAO update existing rows, not only insert them.
	 */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
	
	/**
	 * Joins the strings with "#", for example [a, b] gives "a#b" after the trailing separator is
	 * cut.
	 */
	private String fixStringArrayToString(ArrayList<String> data){
		StringBuilder sb = new StringBuilder();
		
		for(int i = 0; i < data.size(); i ++){
			sb.append(data.get(i)).append("#");
		}
		
		String parent = sb.toString();
		
		// For an empty list the builder is empty and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		return parent.substring(0, parent.length() - 1);
	}
	
	/**
	 * Same joining as above for ints, for example {3, 7} gives "3#7"; an empty array throws the
	 * same way.
	 */
	private String fixIntArrayToString(int[] data){
		StringBuilder sb = new StringBuilder();
		
		for(int i = 0; i < data.length; i ++){
			sb.append(data[i]).append("#");
		}
		
		String parent = sb.toString();
		
		return parent.substring(0, parent.length() - 1);
	}

	/**
	 * Returns an empty list for null or "" rather than null.
	 */
	private ArrayList<String> fixStringToStringArray(String data){
		
		ArrayList<String> datasub = new ArrayList<String>();
		
		if(data != null && !data.equals("")){
			// String.split drops trailing empty pieces, so "a#b##" gives [a, b].
			String[] dataarray = data.split("#");
			
			for(int i = 0; i < dataarray.length; i ++){
				datasub.add(dataarray[i]);
			}
		}
		
		return datasub;
	}
	
	/**
	 * Inverse of fixIntArrayToString; null or "" gives a zero-length array.
	 */
	private int[] fixStringToIntArray(String data){
		String[] dataTemp = new String[0];
		
		if(data != null && !data.equals("")){
			dataTemp = data.split("#");
		}
		
		int[] datasub = new int[dataTemp.length];
		
		for(int i = 0; i < dataTemp.length; i ++){
			// A piece that is not a whole number, such as an empty piece from "3##7", makes
			// Integer.valueOf throw NumberFormatException.
			datasub[i] = Integer.valueOf(dataTemp[i]);
		}
		
		return datasub;
	}
}
