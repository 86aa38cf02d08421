/*
 * Maps User entities to rows of the table named Follows through greenDAO's AbstractDao, keyed by
 * the autoincrement _id column, with USER_ID declared UNIQUE. createTable builds the 14-column
 * schema. bindValues writes an entity into a statement by 1-based position, and readEntity
 * rebuilds one from a cursor starting at an offset, so Properties, columns, the CREATE TABLE text,
 * bindValues and readEntity share one column order. The four notification flags are stored as 0 or
 * 1 integers. The session given to the two-argument constructor goes only to the base class; this
 * class keeps no copy and sets none on the entities.
 */
package com.bratelin.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.model2.User;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The signed-in user and the contacts, one row per user id; the accounts are kept as their JSON
 * string.
 */
public class UserDao extends AbstractDao<User, Long> {

    /**
     * The table for User entities is named Follows. The same quoted name appears in createTable
     * and dropTable, which must change with it.
     */
    public static final String TABLENAME = "Follows";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal equals the column's index in columns and its cursor offset in readEntity,
         * and it is one less than the bind index. For example, SendMobileNotification has ordinal
         * 13, is read at offset + 13 and is bound at 14.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, int.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property Phone = new Property(5, String.class, "phone", false, "PHONE");
        public final static Property Pinyin = new Property(6, String.class, "pinyin", false, "PINYIN");
        public final static Property Gender = new Property(7, String.class, "gender", false, "GENDER");
        public final static Property Title = new Property(8, String.class, "title", false, "TITLE");
        public final static Property AccountsString = new Property(9, String.class, "accountsString", false, "ACCOUNTS_STRING");
        public final static Property SendDailyPaper = new Property(10, boolean.class, "sendDailyPaper", false, "SEND_DAILY_PAPER");
        public final static Property SendEmailNotification = new Property(11, boolean.class, "sendEmailNotification", false, "SEND_EMAIL_NOTIFICATION");
        public final static Property SendMailNotification = new Property(12, boolean.class, "sendMailNotification", false, "SEND_MAIL_NOTIFICATION");
        public final static Property SendMobileNotification = new Property(13, boolean.class, "sendMobileNotification", false, "SEND_MOBILE_NOTIFICATION");
    }

    public static String[] columns = {"_id", "USER_ID", "NAME", "AVATAR", "EMAIL", "PHONE", "PINYIN", "GENDER", "TITLE", "ACCOUNTS_STRING", "SEND_DAILY_PAPER", "SEND_EMAIL_NOTIFICATION", "SEND_MAIL_NOTIFICATION", "SEND_MOBILE_NOTIFICATION"};

    /**
     * Joins the fourteen names with "*" into "_id*USER_ID*...*SEND_MOBILE_NOTIFICATION", with the
     * substring cutting the trailing "*" left by the loop. An empty array would make the end index
     * -1 and throw.
     */
    public static String getColumnsString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            s.append(columns[i]).append("*");
        }
        return s.substring(0, s.length() - 1);
    }

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, com.bratelin.greendao.DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // UNIQUE (USER_ID) allows one row per user id. A plain insert of an id already stored
        // fails with a constraint error, while INSERT OR REPLACE removes the old row first.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'Follows' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'USER_ID' INTEGER," +
                "'NAME' TEXT," +
                "'AVATAR' TEXT," +
                "'EMAIL' TEXT," +
                "'PHONE' TEXT," +
                "'PINYIN' TEXT," +
                "'GENDER' TEXT," +
                "'TITLE' TEXT," +
                "'ACCOUNTS_STRING' TEXT," +
                "'SEND_DAILY_PAPER' INTEGER," +
                "'SEND_EMAIL_NOTIFICATION' INTEGER," +
                "'SEND_MAIL_NOTIFICATION' INTEGER," +
                "'SEND_MOBILE_NOTIFICATION' INTEGER," +
                "UNIQUE (USER_ID));");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Follows'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Clears bindings left from an earlier entity, since the base class may reuse the
        // statement; anything not bound below is NULL.
        stmt.clearBindings();
        // An id of 0 counts as unset, so _id stays NULL and SQLite assigns the next AUTOINCREMENT
        // value, which updateKeyAfterInsert then stores.
        if (entity.getId() != 0) {
            stmt.bindLong(1, entity.getId());
        }
        // USER_ID is an int and is always bound, so an unset user id is written as 0 and takes
        // part in the UNIQUE check like any other value.
        stmt.bindLong(2, entity.getUserId());
        String name = entity.getName();
        // Strings are bound only when non-null; otherwise NULL is stored, and readEntity maps it
        // back to null.
        if (name != null) {
            stmt.bindString(3, name);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(6, phone);
        }
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(7, pinyin);
        }
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(8, gender);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }
        String accountsString = entity.getAccountsString();
        if (accountsString != null) {
            stmt.bindString(10, accountsString);
        }
        // Flags go in as 1 or 0, and readEntity treats any nonzero value as true.
        stmt.bindLong(11, entity.isSendDailyPaper() ? 1L : 0L);
        stmt.bindLong(12, entity.isSendEmailNotification() ? 1L : 0L);
        stmt.bindLong(13, entity.isSendMailNotification() ? 1L : 0L);
        stmt.bindLong(14, entity.isSendMobileNotification() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the _id at offset, or returns null if that cell is NULL.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Delegates to the overload that fills an existing entity, so both read paths share one
        // mapping.
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setId(cursor.getLong(offset));
        entity.setUserId(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPinyin(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGender(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAccountsString(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSendDailyPaper(cursor.getShort(offset + 10) != 0);
        entity.setSendEmailNotification(cursor.getShort(offset + 11) != 0);
        entity.setSendMailNotification(cursor.getShort(offset + 12) != 0);
        // offset + 13 is the last column, so a cursor read from offset 0 must return all 14
        // columns in columns order.
        entity.setSendMobileNotification(cursor.getShort(offset + 13) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Copies the assigned row id into the entity, so later key-based updates and deletes find
        // its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        // Returns null for a null entity, otherwise the entity's id.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao write values such as the new key back into the entity.
        return true;
    }
}
