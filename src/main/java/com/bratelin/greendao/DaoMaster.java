/*
 * Sets up the local SQLite schema through greenDAO: it creates and drops the table of each listed
 * DAO, registers those DAOs and opens sessions over them. createAllTables also records each
 * created table's name and column string in the shared static tableData list. OpenHelper ties the
 * database to SCHEMA_VERSION and builds the schema when the database is first created.
 * DevOpenHelper handles a version change by dropping the tables, recreating them and clearing the
 * stored user. Sessions made by newSession share the DAO configs registered in the constructor.
 */
package com.bratelin.greendao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model.Sheet;
import com.bratelin.model.dao.ChatAttachmentDao;
import com.bratelin.model.dao.CompanyDao;
import com.bratelin.model.dao.CompanyDepartmentDao;
import com.bratelin.model.dao.CompanyMemberDao;
import com.bratelin.model.dao.ContactDao;
import com.bratelin.model.dao.EventLogDao;
import com.bratelin.model.dao.HBViewDao;
import com.bratelin.model.dao.ImageDao;
import com.bratelin.model.dao.ItemDao;
import com.bratelin.model.dao.MarketDao;
import com.bratelin.model.dao.NotificationDao;
import com.bratelin.model.dao.NotificationGroupDao;
import com.bratelin.model.dao.PermissionDao;
import com.bratelin.model.dao.ProfileDao;
import com.bratelin.model.dao.SessionDao;
import com.bratelin.model.dao.SheetDao;
import com.bratelin.model.dao.SpaceAppDao;
import com.bratelin.model.dao.SpaceDao;
import com.bratelin.model.dao.SpaceMemberDao;
import com.bratelin.model.dao.SpaceStreamDao;
import com.bratelin.model.dao.TableDao;
import com.bratelin.model.dao.UserDao;
import com.bratelin.model.dao.ViewItemDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.ArrayList;

/**
 * Master of DAO (schema version 93): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper, so raising it makes an existing install run onUpgrade. With
     * DevOpenHelper that wipes the local data: a device at 92 opening version 93 loses the rows of
     * every table.
     */
    public static final int SCHEMA_VERSION = 93;
    
    /**
     * Filled only as a side effect of createAllTables, so it stays empty when the database already
     * existed and onCreate did not run. It is not cleared here, so each call appends another set
     * of entries.
     */
    public static final ArrayList<Sheet>  tableData = new ArrayList<>();
    
    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
    	{
	    	// Each block creates one table, then records a Sheet holding the name written here and
	    	// the DAO's column string. The name is written by hand and for some DAOs differs from
	    	// the class name: TableDao is recorded as HBTABLE, UserDao as Follows and
	    	// SpaceStreamDao as ItemStream.
	    	SheetDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("Sheet");
	    	pojo.setTableColumns(SheetDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	TableDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("HBTABLE");
	    	pojo.setTableColumns(TableDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	SpaceAppDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("spaceApp");
	    	pojo.setTableColumns(SpaceAppDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	SpaceDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("Space");
	    	pojo.setTableColumns(SpaceDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	CompanyDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("Company");
	    	pojo.setTableColumns(CompanyDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	NotificationDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("Notification");
	    	pojo.setTableColumns(NotificationDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	HBViewDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("HBView");
	    	pojo.setTableColumns(HBViewDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	ItemDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("Item");
	    	pojo.setTableColumns(ItemDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	SessionDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("Session");
	    	pojo.setTableColumns(SessionDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	ViewItemDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("ViewItem");
	    	pojo.setTableColumns(ViewItemDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	ChatAttachmentDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("ChatAttachment");
	    	pojo.setTableColumns(ChatAttachmentDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	ImageDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("Image");
	    	pojo.setTableColumns(ImageDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	ProfileDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("Profile");
	    	pojo.setTableColumns(ProfileDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	UserDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("Follows");
	    	pojo.setTableColumns(UserDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	NotificationGroupDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("NotificationGroup");
	    	pojo.setTableColumns(NotificationGroupDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	SpaceMemberDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("SpaceMember");
	    	pojo.setTableColumns(SpaceMemberDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	SpaceStreamDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("ItemStream");
	    	pojo.setTableColumns(SpaceStreamDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	PermissionDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("Permission");
	    	pojo.setTableColumns(PermissionDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	MarketDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("Market");
	    	pojo.setTableColumns(MarketDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	ContactDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("Contact");
	    	pojo.setTableColumns(ContactDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	EventLogDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("EventLog");
	    	pojo.setTableColumns(EventLogDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	CompanyDepartmentDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("CompanyDepartment");
	    	pojo.setTableColumns(CompanyDepartmentDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    	{
	    	CompanyMemberDao.createTable(db, ifNotExists);
	    	Sheet pojo = new Sheet();
	    	pojo.setTableName("CompanyMember");
	    	pojo.setTableColumns(CompanyMemberDao.getColumnsString());
	    	tableData.add(pojo);
    	}
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropLastAllTables(SQLiteDatabase db, boolean ifExists) {
        // When called from onUpgrade with true, each drop is guarded by ifExists, so a table
        // missing from an older schema does not stop the upgrade.
        SheetDao.dropTable(db, ifExists);
        TableDao.dropTable(db, ifExists);
        SpaceDao.dropTable(db, ifExists);
        CompanyDao.dropTable(db, ifExists);
        NotificationDao.dropTable(db, ifExists);
        HBViewDao.dropTable(db, ifExists);
        ItemDao.dropTable(db, ifExists);
        SessionDao.dropTable(db, ifExists);
        ViewItemDao.dropTable(db, ifExists);
        ChatAttachmentDao.dropTable(db, ifExists);
        ImageDao.dropTable(db, ifExists);
        ProfileDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        NotificationGroupDao.dropTable(db, ifExists);
        SpaceMemberDao.dropTable(db, ifExists);
        SpaceStreamDao.dropTable(db, ifExists);
        PermissionDao.dropTable(db, ifExists);
        MarketDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        EventLogDao.dropTable(db, ifExists);
        SpaceAppDao.dropTable(db, ifExists);
        CompanyDao.dropTable(db, ifExists);
        CompanyDepartmentDao.dropTable(db, ifExists);
        CompanyMemberDao.dropTable(db, ifExists);
    }
    
    /**
    * 判断某张表是否存在
    * @param tableName 表名
    */
   public static boolean isExistsTable(SQLiteDatabase db  , String tableName) {
	   	// Counts sqlite_master rows of type table with the given name. The name is bound as a
	   	// query argument rather than joined into the SQL. A count of 1 gives true, while 0 or no
	   	// row gives false.
	   	boolean reslut = false;
       String testSql = "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name= ? ";
       Cursor cursor = db.rawQuery(testSql, new String[]{String.valueOf(tableName)});
       if (cursor.moveToNext()) {
           int count = cursor.getInt(0);
           if (count > 0) {
        	   reslut = true;
           }
       }
       
       // The count is read before the cursor is closed, since it cannot be read afterwards;
       // closing here keeps the query from holding the cursor open.
       if(!cursor.isClosed()){
    	   cursor.close();
       }
       
       return reslut;
   }
   
    /**
     * Abstract because it leaves onUpgrade to subclasses; the version it hands to SQLiteOpenHelper
     * is always SCHEMA_VERSION.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls onCreate only for a database with no schema yet, so the
            // tables are created without the if-not-exists guard.
            createAllTables(db, false);
        }
    }
    
    /** Drops and recreates all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// A change from any older version takes this path, and oldVersion and newVersion are
        	// not looked at, so no rows are carried over. Tables are recreated and the stored user
        	// is cleared, so the app next runs on an empty schema with no stored user.
        	dropLastAllTables(db, true);
            createAllTables(db, false);
            AuthorizationManager.getInstance().clearUserInSharedPreference();
        }
    }

    /**
     * Each registered DAO gets a config in daoConfigMap, which every session built below reuses. A
     * DAO whose table createAllTables builds but which is not registered here gets no config.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(TableDao.class);
        registerDaoClass(SpaceAppDao.class);
        registerDaoClass(SpaceDao.class);
        registerDaoClass(CompanyDao.class);
        registerDaoClass(NotificationDao.class);
        registerDaoClass(HBViewDao.class);
        registerDaoClass(ItemDao.class);
        registerDaoClass(SessionDao.class);
        registerDaoClass(ViewItemDao.class);
        registerDaoClass(SheetDao.class);
        registerDaoClass(ChatAttachmentDao.class);
        registerDaoClass(ImageDao.class);
        registerDaoClass(ProfileDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(NotificationGroupDao.class);
        registerDaoClass(SpaceMemberDao.class);
        registerDaoClass(SpaceStreamDao.class);
        registerDaoClass(PermissionDao.class);
        registerDaoClass(MarketDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(EventLogDao.class);
        registerDaoClass(CompanyDepartmentDao.class);
        registerDaoClass(CompanyMemberDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The no-argument form uses the Session identity scope, so within one session an entity
        // loaded twice by key comes back as the same object. The other overload lets callers pick
        // the scope, for example None to turn that caching off.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
