/*
 * Maps SpaceMember entities to rows of the SpaceMember SQLite table through greenDAO's
 * AbstractDao, keyed by the autoincrement _id column. createTable builds the schema. bindValues
 * writes an entity's fields into a statement by 1-based position, and readEntity copies a cursor
 * row back starting at a given offset. Because of this, Properties, columns, the CREATE TABLE
 * text, bindValues and readEntity must all list the eleven columns in one order. After an insert
 * the base class passes the new row id to updateKeyAfterInsert, and attachEntity gives each
 * attached entity the DaoSession passed to the constructor.
 */
package com.bratelin.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.greendao.DaoSession;
import com.bratelin.model2.SpaceMember;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Members of the spaces; member, creator and account are kept as their JSON strings.
 */
public class SpaceMemberDao extends AbstractDao<SpaceMember, Long> {

    /**
     * The same quoted name also appears in the createTable and dropTable SQL, so a rename must
     * change all three places.
     */
    public static final String TABLENAME = "SpaceMember";

    /**
     * Properties of entity SpaceMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal. It equals the column's index in columns and its
         * cursor offset in readEntity, and it is one less than its bind index in bindValues; for
         * example, AccountString has ordinal 10, is read at offset + 10 and is bound at 11. Only
         * Id is marked as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SpaceMemberId = new Property(1, int.class, "spaceMemberId", false, "SPACE_MEMBER_ID");
        public final static Property UserId = new Property(2, int.class, "userId", false, "USER_ID");
        public final static Property SpaceId = new Property(3, int.class, "spaceId", false, "SPACE_ID");
        public final static Property Status = new Property(4, String.class, "status", false, "STATUS");
        public final static Property Role = new Property(5, String.class, "role", false, "ROLE");
        public final static Property JoinedOnLong = new Property(6, long.class, "joinedOnLong", false, "JOINED_ON_LONG");
        public final static Property CreatedOnLong = new Property(7, long.class, "createdOnLong", false, "CREATED_ON_LONG");
        public final static Property MemberString = new Property(8, String.class, "memberString", false, "MEMBER_STRING");
        public final static Property CreatedByString = new Property(9, String.class, "createdByString", false, "CREATED_BY_STRING");
        public final static Property AccountString = new Property(10, String.class, "accountString", false, "ACCOUNT_STRING");
    }

    /**
     * Holds the same eleven names, in the same order, as the Properties ordinals and the CREATE
     * TABLE text.
     */
    public static String[] columns = {"_id", "SPACE_MEMBER_ID", "USER_ID", "SPACE_ID", "STATUS", "ROLE", "JOINED_ON_LONG", "CREATED_ON_LONG", "MEMBER_STRING", "CREATED_BY_STRING", "ACCOUNT_STRING"};

    /**
     * Joins the column names with "*" between them. For {"_id", "SPACE_MEMBER_ID"} the loop builds
     * "_id*SPACE_MEMBER_ID*", and the substring removes the last "*" to give
     * "_id*SPACE_MEMBER_ID".
     */
    public static String getColumnsString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            s.append(columns[i]).append("*");
        }
        // Cutting one character assumes there is at least one column; with an empty array the end
        // index would be -1 and substring would throw.
        return s.substring(0, s.length() - 1);
    }

    /**
     * This is null unless the two-argument constructor was used; attachEntity passes it on to each
     * entity.
     */
    private DaoSession daoSession;

    public SpaceMemberDao(DaoConfig config) {
        super(config);
    }

    public SpaceMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false, a second call fails. Since _id is INTEGER PRIMARY KEY AUTOINCREMENT, SQLite
        // assigns it whenever the bound value is NULL.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'SpaceMember' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'SPACE_MEMBER_ID' INTEGER," +
                "'USER_ID' INTEGER," +
                "'SPACE_ID' INTEGER," +
                "'STATUS' TEXT," +
                "'ROLE' TEXT," +
                "'JOINED_ON_LONG' INTEGER," +
                "'CREATED_ON_LONG' INTEGER," +
                "'MEMBER_STRING' TEXT," +
                "'CREATED_BY_STRING' TEXT," +
                "'ACCOUNT_STRING' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SpaceMember'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SpaceMember entity) {
        // The base class may reuse one compiled statement, so old bindings are cleared first. Any
        // parameter not bound afterwards is then NULL rather than the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which lets SQLite pick a new _id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields cannot be null, so they are bound unconditionally and default values
        // such as 0 are stored as they are.
        stmt.bindLong(2, entity.getSpaceMemberId());
        stmt.bindLong(3, entity.getUserId());
        stmt.bindLong(4, entity.getSpaceId());
        String status = entity.getStatus();
        // Null strings stay unbound and are stored as NULL. readEntity checks isNull and restores
        // them as null, not as an empty string.
        if (status != null) {
            stmt.bindString(5, status);
        }
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(6, role);
        }
        stmt.bindLong(7, entity.getJoinedOnLong());
        stmt.bindLong(8, entity.getCreatedOnLong());
        String memberString = entity.getMemberString();
        if (memberString != null) {
            stmt.bindString(9, memberString);
        }
        String createdByString = entity.getCreatedByString();
        if (createdByString != null) {
            stmt.bindString(10, createdByString);
        }
        String accountString = entity.getAccountString();
        if (accountString != null) {
            stmt.bindString(11, accountString);
        }
    }

    @Override
    protected void attachEntity(SpaceMember entity) {
        super.attachEntity(entity);
        // Runs after the base attach, so the entity also ends up holding the session this DAO was
        // built with.
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset, and returns null when that cell is NULL.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public SpaceMember readEntity(Cursor cursor, int offset) {
        SpaceMember entity = new SpaceMember();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SpaceMember entity, int offset) {
        entity.setId(cursor.getLong(offset));
        entity.setSpaceMemberId(cursor.getInt(offset + 1));
        entity.setUserId(cursor.getInt(offset + 2));
        entity.setSpaceId(cursor.getInt(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRole(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setJoinedOnLong(cursor.getLong(offset + 6));
        entity.setCreatedOnLong(cursor.getLong(offset + 7));
        entity.setMemberString(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreatedByString(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAccountString(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(SpaceMember entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, so getKey returns it after the
        // insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SpaceMember entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao the entity can take values back, such as the key set in
        // updateKeyAfterInsert.
        return true;
    }
}
