/*
 * Maps Profile objects from the bratelin.api.user package to the Profile table through greenDAO's
 * AbstractDao, with a nullable Long id as key. Each row carries a profile id, a user id, a name
 * and a first letter. bindValues writes them in column order, and readEntity reads them back from
 * a cursor starting at a given offset. After an insert, updateKeyAfterInsert copies the generated
 * id into the entity, so a later update targets that row.
 */
package com.bratelin.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import bratelin.api.user.Profile;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Members' profiles.
 */
public class ProfileDao extends AbstractDao<Profile, Long> {

    public static final String TABLENAME = "Profile";

    /**
     * Properties of entity Profile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * PROFILE_ID and USER_ID are a primitive int and long, so they have no null state on the
         * Java side. The table declares no constraint that stops two rows from sharing either
         * value.
         */
        public final static Property ProfileId = new Property(1, int.class, "profileId", false, "PROFILE_ID");
        public final static Property UserId = new Property(2, long.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property FirstLetter = new Property(4, String.class, "firstLetter", false, "FIRST_LETTER");
    }

    public static String[] columns = {"_id", "PROFILE_ID", "USER_ID", "NAME", "FIRST_LETTER"};

    /**
     * Returns "_id*PROFILE_ID*USER_ID*NAME*FIRST_LETTER" with the trailing '*' trimmed. An empty
     * columns array would make the substring end at -1 and throw.
     */
    public static String getColumnsString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            s.append(columns[i]).append("*");
        }
        return s.substring(0, s.length() - 1);
    }

    public ProfileDao(DaoConfig config) {
        super(config);
    }

    public ProfileDao(DaoConfig config, com.bratelin.greendao.DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The column order here must match the Properties ordinals, because reads and writes
        // address columns by position, not by name.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'Profile' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'PROFILE_ID' INTEGER," +
                "'USER_ID' INTEGER," +
                "'NAME' TEXT," +
                "'FIRST_LETTER' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Profile'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Profile entity) {
        // Without clearing, parameters left from the previous entity would stay bound wherever
        // name or firstLetter is null.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive values are bound without checks, and the int profileId widens to long for
        // bindLong.
        stmt.bindLong(2, entity.getProfileId());
        stmt.bindLong(3, entity.getUserId());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        String firstLetter = entity.getFirstLetter();
        if (firstLetter != null) {
            stmt.bindString(5, firstLetter);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Profile readEntity(Cursor cursor, int offset) {
        Profile entity = new Profile();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Profile entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        // The two numeric columns are read with getInt and getLong without isNull checks, matching
        // their primitive fields.
        entity.setProfileId(cursor.getInt(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFirstLetter(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(Profile entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Profile entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
