/*
 * Maps HBView entities to rows of the VIEW table and carries the table's schema and rebuild
 * helpers. VIEW's primary key is VIEW_ID, not _id: createTable declares it PRIMARY KEY, Properties
 * flags ViewId as the key, and readKey reads it, while _id is a plain integer column. Writes go
 * through bindValues, with one statement slot per column. Reads go through the two readEntity
 * methods at the same positions. A rebuild renames the table to VIEW_tmp, recreates it, copies the
 * rows back and drops the copy, in that order.
 */
package com.bratelin.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bratelin.greendao.DaoMaster;
import com.bratelin.greendao.DaoSession;
import com.bratelin.model2.HBView;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class HBViewDao extends AbstractDao<HBView, Long> {

    public static final String TABLENAME = "VIEW";

    /**
     * Properties of entity HBView.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", false, "_id");
        public final static Property ViewId = new Property(1, Integer.class, "viewId", true, "VIEW_ID");
        public final static Property AppId = new Property(2, Integer.class, "appId", false, "APP_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Permission = new Property(4, String.class, "permission", false, "PERMISSION");
        public final static Property Order = new Property(5, Integer.class, "order", false, "ORDER");
        public final static Property FilterString = new Property(6, Integer.class, "filterString", false, "FILTER_STRING");
        public final static Property CreatedOn = new Property(7, Integer.class, "createdOn", false, "CREATED_ON");
    }


    /**
     * Column order shared with createTable, bindValues and the cursor positions; getColumnsString
     * gives "_id*VIEW_ID*APP_ID*NAME*PERMISSION*ORDER*FILTER_STRING*CREATED_ON".
     */
    public static String[] columns = {"_id", "VIEW_ID", "APP_ID", "NAME", "PERMISSION", "ORDER", "FILTER_STRING", "CREATED_ON"};

    public static String getColumnsString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < HBViewDao.columns.length; i++) {
            s.append(HBViewDao.columns[i]).append("*");
        }
        return s.toString().substring(0, s.toString().length() - 1);
    }

    /**
     * Set only by the two-argument constructor and given to each entity in attachEntity.
     */
    private DaoSession daoSession;


    public HBViewDao(DaoConfig config) {
        super(config);
    }

    public HBViewDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Only VIEW_ID gets a constraint. As an INTEGER PRIMARY KEY it is the SQLite row id, so an
        // insert without a view id gets one assigned, and an insert that repeats an existing view
        // id fails.
        String constraint = "";
        String constraint_viewId = constraint + " PRIMARY KEY";
        String constraint_name = constraint + "";
        String constraint_appId = constraint + "";
        String constraint_permission = constraint + "";
        String constraint_order = constraint + "";
        String constraint_filterString = constraint + "";
        String constraint_createdOn = constraint + "";

        String ifNotExistsString = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuffer sql = new StringBuffer();
        // _id has no key or autoincrement here, so it holds whatever bindValues supplies, or NULL.
        sql.append("CREATE TABLE " + ifNotExistsString + "VIEW (").append("'_id' INTEGER" + constraint + ",")
                .append("'" + columns[1] + "' INTEGER" + constraint_viewId + "," )
                .append("'" + columns[2] + "' INTEGER" + constraint_appId + ",")
                .append("'" + columns[3] + "' STRING" + constraint_name + ",")
                .append("'" + columns[4] + "' STRING" + constraint_permission + ",")
                .append("'" + columns[5] + "' STRING" + constraint_order + ",")
                .append("'" + columns[6] + "' STRING" + constraint_filterString + ",")
                .append("'" + columns[7] + "' LONG" + constraint_createdOn + " );");
        db.execSQL(sql.toString());
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, execSQL throws an SQLException when VIEW does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "VIEW";
        db.execSQL(sql);
    }

    /**
     * 更改源表和创建缓存表
     */
    public static void renameTable(SQLiteDatabase db, boolean ifExists) {
        // Does nothing when VIEW is absent; after the rename, createTable can build VIEW again.
        if (DaoMaster.isExistsTable(db, "VIEW")) {
            String sql = "ALTER TABLE VIEW RENAME TO VIEW_tmp; ";
            db.execSQL(sql);
        }
    }

    /**
     * 删除缓存表
     */
    public static void dropCacheTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") +

                "VIEW_tmp; ";

        db.execSQL(sql);
    }

    /**
     * 将缓存数据加载到新建的表中
     */
    public static void recoverTable(SQLiteDatabase db, boolean ifExists) {
        // Copies rows from VIEW_tmp into the rebuilt VIEW by column name, keeping each VIEW_ID, so
        // the new table must already exist. A column the old table lacks is filled with an empty
        // string, and a failed insert returns -1 without stopping the loop.
        if (DaoMaster.isExistsTable(db, "VIEW" + "_tmp")) {
            Cursor cursor = db.rawQuery("SELECT * FROM VIEW" + "_tmp", null);
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                for (int j = 0; j < columns.length; j++) {
                    int col_index = cursor.getColumnIndex(columns[j]);
                    String value = (col_index != -1) ? cursor.getString(col_index)
                            : "";
                    values.put(columns[j], value);
                }
                db.insert("VIEW", null, values);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HBView entity) {
        stmt.clearBindings();

        // Slots follow the columns array, one-based. A null wrapper field is left unbound and goes
        // in as NULL after clearBindings.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer viewId = entity.getViewId();
        if (viewId != null) {
            stmt.bindLong(2, viewId);
        }

        Integer appId = entity.getAppId();
        if (appId != null) {
            stmt.bindLong(3, appId);
        }

        String name = entity.getName();

        if (name != null) {
            stmt.bindString(4, name);
        }

        String permission = entity.getPermission();
        if (permission != null) {
            stmt.bindString(5, permission);
        }

        Integer order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(6, order);
        }

        String filterString = entity.getFilterString();
        if (filterString != null) {
            stmt.bindString(7, filterString);
        }


        // Created-on is a primitive long and is always bound, so CREATED_ON is never NULL for rows
        // written here.
        long createdOn = entity.getCreatedOnLong();
        stmt.bindLong(8, createdOn);

    }

    /**
     * Runs the base-class attach first, then gives the entity this DAO's session.
     */
    @Override
    protected void attachEntity(HBView entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /**
     * Reads the key from VIEW_ID at offset + 1 rather than from _id, matching the primary key in
     * createTable; a NULL cell gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    /**
     * Each field is read at offset plus its column position. A NULL CREATED_ON becomes 0, while
     * other NULL cells become null.
     */
    @Override
    public HBView readEntity(Cursor cursor, int offset) {
        HBView entity = new HBView(
                (cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)),// id
                (cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1)),// viewId
                (cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2)), // appId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),// name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),// permission
                (cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5)), // order
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),// filterString
                (cursor.isNull(offset + 7) ? 0 : cursor.getLong(offset + 7)) // createdOn

        );
        return entity;
    }

    /**
     * Refills all eight fields of an existing entity with the same null rules as the constructor
     * path, including setting id from _id.
     */
    @Override
    public void readEntity(Cursor cursor, HBView entity, int offset) {

        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setViewId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setAppId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPermission(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOrder(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setFilterString(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreatedOnLong(cursor.isNull(offset + 7) ? 0 : cursor.getLong(offset + 7));
    }

    /**
     * Stores the insert's row id with setId and returns that same value as the key.
     */
    @Override
    protected Long updateKeyAfterInsert(HBView entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity yields a null key; otherwise the key comes from getId.
     */
    @Override
    public Long getKey(HBView entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
