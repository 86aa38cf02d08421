/*
 * Maps ChatAttachment objects to rows of the CHATATTACHMENT SQLite table for greenDAO, and offers
 * static helpers that build, drop and migrate that table. AbstractDao calls bindValues to fill
 * insert and update statements, readKey and readEntity to turn cursor rows back into objects, and
 * updateKeyAfterInsert to store the new row id. Called in this order, the static helpers migrate
 * the table: renameTable moves old rows to CHATATTACHMENT_tmp, createTable makes the new schema,
 * recoverTable copies rows back by column name, and dropCacheTable removes the copy. Column order
 * is shared by Properties, columns, createTable, bindValues and both readEntity methods, so a
 * change to one must be made in all.
 */
package com.bratelin.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.greendao.DaoMaster;
import com.bratelin.greendao.DaoSession;
import com.bratelin.model2.ChatAttachment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table ChatAttachment.
 */
public class ChatAttachmentDao extends AbstractDao<ChatAttachment, Long> {

    /**
     * Session given to the two-argument constructor and handed to each attached entity; it stays
     * null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    public static final String TABLENAME = "CHATATTACHMENT";

    /**
     * Properties of entity ChatAttachment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each property's ordinal equals the column's position in columns and its cursor offset,
         * and is one less than its bind index in bindValues; for example Width is ordinal 8, read
         * at offset + 8 and bound at index 9.
         */
        public final static Property Id = new Property(0, long.class, "Id", true , "_id");
        public final static Property FileId = new Property(1, String.class, "fileId", false, "fileId");
        public final static Property Permalink = new Property(2, String.class, "permalink", false, "permalink");
        public final static Property ThumbnailLink = new Property(3, String.class, "thumbnailLink", false, "thumbnailLink");
        public final static Property LocalLink = new Property(4, String.class, "localLink", false, "localLink");
        public final static Property SourceLink = new Property(5, String.class, "sourceLink", false, "sourceLink");
        public final static Property Token = new Property(6, String.class, "token", false, "token");
        public final static Property Name = new Property(7, String.class, "name", false, "name");
        public final static Property Width = new Property(8, int.class, "width", false, "width");
        public final static Property Height = new Property(9, int.class, "height", false, "height");
        public final static Property Size = new Property(10, int.class, "size", false, "size");
        public final static Property Duration = new Property(11, long.class, "duration", false, "duration");
        public final static Property CreatedOn = new Property(12, long.class, "createdOn", false, "createdOn");
        public final static Property Sid = new Property(13, String.class, "sId", false, "sId");
        public final static Property Mid = new Property(14, String.class, "mId", false, "mId");

    };

    /**
     * Column names in table order, used by getColumnsString and by recoverTable to look up each
     * column in the old table by name.
     */
    public static String[] columns = new String[] { "_id", "fileId", "permalink", "thumbnailLink", "localLink",
            "sourceLink", "token", "name", "width", "height", "size", "duration", "createdOn", "sId", "mId" };

    public static String getColumnsString() {
        // Joins the column names with '*' separators, giving "_id*fileId*...*mId".
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.length; i++)
            sb.append(columns[i]).append("*");
        // Cuts the final '*' that the loop appends after the last name.
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    public ChatAttachmentDao(DaoConfig config) {
        super(config);
    }

    public ChatAttachmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS CHATATTACHMENT
        // (...), so calling it when the table already exists does nothing instead of failing.
        final String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        final StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE " + constraint + TABLENAME + " (");
        // As INTEGER PRIMARY KEY, _id is SQLite's rowid, so an insert with no bound id lets SQLite
        // choose one, which updateKeyAfterInsert then copies into the entity.
        buffer.append("'_id' INTEGER PRIMARY KEY ,");
        buffer.append("'fileId' STRING,");
        buffer.append("'permalink' STRING,");
        buffer.append("'thumbnailLink' STRING,");
        buffer.append("'localLink' STRING,");
        buffer.append("'sourceLink' STRING,");
        buffer.append("'token' STRING ,");
        buffer.append("'name' STRING ,");
        buffer.append("'width' INTEGER ,"); // 8: width
        buffer.append("'height' INTEGER ,"); // 9: height
        buffer.append("'size' INTEGER ,"); // 10: size
        buffer.append("'duration' INTEGER ,"); // 11: duration
        buffer.append("'createdOn' INTEGER ,"); // 12: createdOn
        buffer.append("'sid' STRING ,"); // 13: sid
        buffer.append("'mid' STRING );"); // 14: mid
        db.execSQL(buffer.toString());

    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        final String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + TABLENAME;
        db.execSQL(sql);
    }

    /** Renames the table to its temporary copy, if it exists. */
    public static void renameTable(SQLiteDatabase db, boolean ifExists) {
        // Renames only when the table exists, so with no old table there is nothing to move and
        // creation can follow directly.
        if (DaoMaster.isExistsTable(db, TABLENAME)) {
            // The old rows end up in CHATATTACHMENT_tmp, the table that recoverTable reads and
            // dropCacheTable removes.
            final String sql = "ALTER TABLE " + TABLENAME + " RENAME TO " + TABLENAME + "_tmp; ";
            db.execSQL(sql);
        }
    }

    /** Drops the cache table. */
    public static void dropCacheTable(SQLiteDatabase db, boolean ifExists) {
        final String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + TABLENAME + "_tmp; ";
        db.execSQL(sql);
    }

    /** Copies the rows of the temporary copy back into the table; missing columns get an empty value. */
    public static void recoverTable(SQLiteDatabase db, boolean ifExists) {
        // Needs both the _tmp copy and the newly created table; without the copy nothing is
        // recovered.
        if (DaoMaster.isExistsTable(db, TABLENAME + "_tmp")) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLENAME + "_tmp", null);
            while (cursor.moveToNext()) {
                final ContentValues values = new ContentValues();
                for (int i = 0; i < columns.length; i++) {
                    // A column the old table lacks gives index -1 and is stored as an empty
                    // string; for example rows from a table without mId get mId = "" rather than
                    // null.
                    final int columnIndex = cursor.getColumnIndex(columns[i]);
                    // Every value is read and inserted as a string, leaving any conversion to
                    // SQLite's column affinity.
                    final String value = columnIndex != -1 ? cursor.getString(columnIndex) : "";
                    values.put(columns[i], value);
                }
                // Each old row becomes one insert and keeps its _id, since _id is in columns.
                db.insert(TABLENAME, null, values);
            }
            // The cursor is closed only after every row has been copied.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ChatAttachment entity) {
        // Clearing first matters because the statement is reused: a null field is left unbound and
        // so written as NULL, rather than keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound, so SQLite assigns the row id on insert.
            stmt.bindLong(1, id);
        }

        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(2, fileId);
        }

        String permalink = entity.getPermalink();
        if (permalink != null) {
            stmt.bindString(3, permalink);
        }

        String thumbnailLink = entity.getThumbnailLink();
        if (thumbnailLink != null) {
            stmt.bindString(4, thumbnailLink);
        }

        String localLink = entity.getLocalLink();
        if (localLink != null) {
            stmt.bindString(5, localLink);
        }

        String sourceLink = entity.getSourceLink();
        if (sourceLink != null) {
            stmt.bindString(6, sourceLink);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(7, token);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }

        // width, height and size are bound unconditionally, so rows written here always carry a
        // value for them.
        stmt.bindLong(9, entity.getWidth());
        stmt.bindLong(10, entity.getHeight());
        stmt.bindLong(11, entity.getSize());

        // duration and createdOn are read as Long objects here, so a null one is skipped like the
        // string fields.
        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(12, duration);
        }

        Long createdOn = entity.getCreatedOn();
        if (createdOn != null) {
            stmt.bindLong(13, createdOn);
        }

        String sId = entity.getsId();
        if (sId != null) {
            stmt.bindString(14, sId);
        }

        String mId = entity.getmId();
        if (mId != null) {
            stmt.bindString(15, mId);
        }

    }

    @Override
    protected void attachEntity(ChatAttachment entity) {
        super.attachEntity(entity);
        // Runs after AbstractDao's own attach so the entity holds the same session as this DAO.
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is _id, the first column of this entity's block; offset lets the block start
        // partway through a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ChatAttachment readEntity(Cursor cursor, int offset) {
        // Builds a new entity from fifteen consecutive columns starting at offset, turning NULL
        // into null for every column except width, height and size.
        ChatAttachment entity = new ChatAttachment( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // permalink
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // thumbnailLink
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // localLink
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sourceLink
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // token
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name
                cursor.getInt(offset + 8), // width
                cursor.getInt(offset + 9), // height
                cursor.getInt(offset + 10), // size
                cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // duration
                cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // createdOn
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // sId
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // mId

        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatAttachment entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same column layout as
        // the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPermalink(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbnailLink(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocalLink(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSourceLink(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setToken(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setWidth(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setHeight(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setSize(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setDuration(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setCreatedOn(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setsId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setmId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));

    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ChatAttachment entity, long rowId) {
        // Stores the rowid SQLite produced, so the entity and the returned key agree after insert.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ChatAttachment entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that stored entities of this type may be changed in
        // place, for example by update.
        return true;
    }

}
