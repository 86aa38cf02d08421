/*
 * Persists Session objects in the Session table through greenDAO's AbstractDao, keyed by a
 * nullable Long id. A row holds an access token, a refresh token, a token type and a user id as
 * text, plus two long expiry values. bindValues and readEntity translate between entity and row in
 * the fixed column order of Properties. After an insert, updateKeyAfterInsert puts the generated
 * _id on the entity, so it can be updated in place.
 */
package com.bratelin.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.model.Session;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The stored session of the signed-in user (one row); expires is in epoch seconds.
 */
public class SessionDao extends AbstractDao<Session, Long> {

    public static final String TABLENAME = "Session";

    /**
     * Properties of entity Session.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccessToken = new Property(1, String.class, "accessToken", false, "ACCESS_TOKEN");
        public final static Property RefreshToken = new Property(2, String.class, "refreshToken", false, "REFRESH_TOKEN");
        public final static Property TokenType = new Property(3, String.class, "tokenType", false, "TOKEN_TYPE");
        /**
         * Unlike ProfileDao, the user id here is declared as a String and stored as TEXT.
         */
        public final static Property UserId = new Property(4, String.class, "userId", false, "USER_ID");
        /**
         * Both expiry fields are primitive longs. They are always written, and on read they are
         * taken with getLong without a NULL check.
         */
        public final static Property Expires = new Property(5, long.class, "expires", false, "EXPIRES");
        public final static Property ExpiresIn = new Property(6, long.class, "expiresIn", false, "EXPIRES_IN");
    }

    public static String[] columns = {"_id", "ACCESS_TOKEN", "REFRESH_TOKEN", "TOKEN_TYPE", "USER_ID", "EXPIRES", "EXPIRES_IN"};

    /**
     * Gives "_id*ACCESS_TOKEN*REFRESH_TOKEN*TOKEN_TYPE*USER_ID*EXPIRES*EXPIRES_IN". Each name gets
     * a '*' and the last one is cut off.
     */
    public static String getColumnsString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            s.append(columns[i]).append("*");
        }
        return s.substring(0, s.length() - 1);
    }

    public SessionDao(DaoConfig config) {
        super(config);
    }

    public SessionDao(DaoConfig config, com.bratelin.greendao.DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, this does nothing when the table already exists; with false, it
        // fails in that case.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'Session' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'ACCESS_TOKEN' TEXT," +
                "'REFRESH_TOKEN' TEXT," +
                "'TOKEN_TYPE' TEXT," +
                "'USER_ID' TEXT," +
                "'EXPIRES' INTEGER," +
                "'EXPIRES_IN' INTEGER);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Session'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Session entity) {
        // The statement is reused across entities, so its bindings are cleared first. Any of the
        // four strings that is null then goes in as NULL.
        stmt.clearBindings();
        // A null id lets AUTOINCREMENT choose _id, while a set id writes that key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(2, accessToken);
        }
        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(3, refreshToken);
        }
        String tokenType = entity.getTokenType();
        if (tokenType != null) {
            stmt.bindString(4, tokenType);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(5, userId);
        }
        // Always bound, since the getters return primitives, so no NULL is ever written to EXPIRES
        // or EXPIRES_IN here.
        stmt.bindLong(6, entity.getExpires());
        stmt.bindLong(7, entity.getExpiresIn());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Session readEntity(Cursor cursor, int offset) {
        Session entity = new Session();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Session entity, int offset) {
        // Offsets 0 to 6 follow the Properties ordinals. Changing one without the other shifts
        // every later field.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setAccessToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRefreshToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTokenType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setExpires(cursor.getLong(offset + 5));
        entity.setExpiresIn(cursor.getLong(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(Session entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Session entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
