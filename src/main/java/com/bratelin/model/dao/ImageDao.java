/*
 * Maps Image entities to the SQLite table "Image" through greenDAO's AbstractDao. Properties,
 * columns, the CREATE TABLE statement, bindValues and readEntity all list the same six columns in
 * the same order. Position n in Properties is cursor offset + n and statement index n + 1, so a
 * column added or moved in one of them must change in all of them. createTable and dropTable are
 * static, so schema code can call them without an instance.
 */
package com.bratelin.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import bratelin.api.user.Image;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Users' pictures.
 */
public class ImageDao extends AbstractDao<Image, Long> {

    public static final String TABLENAME = "Image";

    /**
     * Properties of entity Image.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position and must match the order of the CREATE TABLE
         * columns. The true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HostedBy = new Property(1, String.class, "hostedBy", false, "HOSTED_BY");
        /**
         * This is a primitive int, so a stored Image always has a file id; a NULL in the column
         * reads back as 0.
         */
        public final static Property FileId = new Property(2, int.class, "fileId", false, "FILE_ID");
        public final static Property PermaLink = new Property(3, String.class, "permaLink", false, "PERMA_LINK");
        public final static Property ThumbnailLink = new Property(4, String.class, "thumbnailLink", false, "THUMBNAIL_LINK");
        public final static Property Link = new Property(5, String.class, "link", false, "LINK");
    }

    /**
     * Same names and order as the table, for code that needs the plain column list.
     */
    public static String[] columns = {"_id", "HOSTED_BY", "FILE_ID", "PERMA_LINK", "THUMBNAIL_LINK", "LINK"};

    /**
     * Joins the columns with "*", giving "_id*HOSTED_BY*FILE_ID*PERMA_LINK*THUMBNAIL_LINK*LINK".
     */
    public static String getColumnsString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            s.append(columns[i]).append("*");
        }
        // Cuts the trailing "*" after the last name. An empty columns array would make the end
        // index -1 and throw.
        return s.substring(0, s.length() - 1);
    }

    public ImageDao(DaoConfig config) {
        super(config);
    }

    public ImageDao(DaoConfig config, com.bratelin.greendao.DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a table that is already there is kept unchanged rather than
        // failing.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'Image' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                "'HOSTED_BY' TEXT," +
                "'FILE_ID' INTEGER," +
                "'PERMA_LINK' TEXT," +
                "'THUMBNAIL_LINK' TEXT," +
                "'LINK' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Image'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Image entity) {
        // Clearing first resets every parameter to NULL, so a null field below, which is skipped,
        // is stored as NULL and not as the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, and SQLite then assigns the next row id to the
            // AUTOINCREMENT key.
            stmt.bindLong(1, id);
        }
        String hostedBy = entity.getHostedBy();
        if (hostedBy != null) {
            stmt.bindString(2, hostedBy);
        }
        // fileId is bound on every call, since the entity gives a primitive int.
        stmt.bindLong(3, entity.getFileId());
        String permaLink = entity.getPermaLink();
        if (permaLink != null) {
            stmt.bindString(4, permaLink);
        }
        String thumbnailLink = entity.getThumbnailLink();
        if (thumbnailLink != null) {
            stmt.bindString(5, thumbnailLink);
        }
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(6, link);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first column of the entity's block, at offset.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Image readEntity(Cursor cursor, int offset) {
        Image entity = new Image();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Image entity, int offset) {
        // Offsets follow the property positions: offset + 0 is _id up to offset + 5 for LINK.
        // Nullable columns are checked with isNull so a NULL becomes null and not 0 or an empty
        // value.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setHostedBy(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileId(cursor.getInt(offset + 2));
        entity.setPermaLink(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThumbnailLink(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLink(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(Image entity, long rowId) {
        // After an insert, the row id SQLite assigned is written back into the entity, so the
        // entity can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Image entity) {
        // Gives null for a null entity and for an entity not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the DAO update existing rows of this table in place.
        return true;
    }
}
