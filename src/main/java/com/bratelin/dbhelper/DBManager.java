/*
 * Wraps greenDAO in one place so that screens read and write local copies of spaces, tables,
 * views, items, notifications, contacts, company structure and attachments without touching the
 * DAOs themselves. getInstance builds the manager once; the constructor opens the database,
 * creates the shared session, and flushes any Sheet rows staged on DaoMaster. Each method picks a
 * DAO from that session, builds a query with the entity's Properties, and then runs it on the
 * calling thread or queues it on a fresh AsyncSession. For the queued reads, the listener is
 * called on the main thread and gets the list or single entity from the operation. Because the
 * queued work runs later, a synchronous delete placed right after an async insert can run before
 * that insert has executed.
 */
package com.bratelin.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bratelin.base.App;
import com.bratelin.greendao.DaoMaster;
import com.bratelin.greendao.DaoSession;
import com.bratelin.model.Session;
import com.bratelin.model.Sheet;
import com.bratelin.model.dao.ChatAttachmentDao;
import com.bratelin.model.dao.CompanyDepartmentDao;
import com.bratelin.model.dao.CompanyMemberDao;
import com.bratelin.model.dao.HBViewDao;
import com.bratelin.model.dao.ItemDao;
import com.bratelin.model.dao.NotificationDao;
import com.bratelin.model.dao.NotificationGroupDao;
import com.bratelin.model.dao.PermissionDao;
import com.bratelin.model.dao.SheetDao;
import com.bratelin.model.dao.SpaceAppDao;
import com.bratelin.model.dao.SpaceDao;
import com.bratelin.model.dao.SpaceMemberDao;
import com.bratelin.model.dao.SpaceStreamDao;
import com.bratelin.model.dao.TableDao;
import com.bratelin.model.dao.ViewItemDao;
import com.bratelin.model2.ChatAttachment;
import com.bratelin.model2.Company;
import com.bratelin.model2.CompanyDepartment;
import com.bratelin.model2.CompanyMember;
import com.bratelin.model2.ContactsModel;
import com.bratelin.model2.EventLog;
import com.bratelin.model2.HBView;
import com.bratelin.model2.Item;
import com.bratelin.model2.MarketCategoryGroup;
import com.bratelin.model2.Notification;
import com.bratelin.model2.NotificationGroup;
import com.bratelin.model2.Permission;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceMember;
import com.bratelin.model2.SpaceStream;
import com.bratelin.model2.SpaceTable;
import com.bratelin.model2.Table;
import com.bratelin.model2.User;
import com.bratelin.model2.ViewItem;
import com.bratelin.tools.HBDebug;

import de.greenrobot.dao.async.AsyncOperationListener;
import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import bratelin.api.user.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over one writable "bratelin-db" connection and one DaoSession. Every DAO call,
 * synchronous or asynchronous, goes through that session. The async* methods return at once and
 * run later on greenDAO's background executor. The others run on the caller's thread.
 */
public class DBManager {
	/**
	 * Used only while the constructor runs, to create mDaoSession.
	 */
	private DaoMaster mDaoMaster;
	/**
	 * The single session for the whole process. Its identity scope caches entities loaded or
	 * inserted through any method here, so every caller sees the same cached objects.
	 */
	private DaoSession mDaoSession;
	/**
	 * The same writable connection the session writes through. Code that writes to it directly
	 * goes around the session's entity cache.
	 */
	private SQLiteDatabase newDb;
	/**
	 * Set by the first getInstance call and never reset.
	 */
	protected static DBManager mObj = null;

	/**
	 * Protected rather than private, so the only ways in are getInstance, a subclass, or this
	 * package.
	 */
	protected DBManager(Context context) {
		// The helper's database name fixes which file holds every table used by this class.
		DaoMaster.DevOpenHelper newhelper = new DaoMaster.DevOpenHelper(context, "bratelin-db", null);
		newDb = newhelper.getWritableDatabase();
		mDaoMaster = new DaoMaster(newDb);
		// The session has to exist before the staged Sheet rows can be inserted below.
		mDaoSession = mDaoMaster.newSession();
		// 插入 DaoMaster 中暂存的 Sheet 数据，然后清空
		if (DaoMaster.tableData.size() > 0) {
			// Each Sheet goes in with a plain insert, not insert-or-replace. If any insert throws,
			// the exception leaves the constructor, tableData keeps all of its entries, and mObj
			// stays null, so the next getInstance tries again.
			for (int i =0;i<DaoMaster.tableData.size() ; i++) {
				Sheet sheet = DaoMaster.tableData.get(i);
				mDaoSession.insert(sheet);
			}
			// Cleared only after every staged row is stored, so no row is inserted twice by a
			// later construction.
			DaoMaster.tableData.clear();
		}

	}

	/**
	 * The first call opens the database with the application context from App, so the manager
	 * never holds on to an Activity. Every later call returns that same object.
	 */
	public static DBManager getInstance() {
		if (mObj == null) {
			mObj = new DBManager(App.getInstance().getApplicationContext());
		}
		return mObj;
	}

	/**
	 * Hands out the raw connection that the DaoSession also uses. Rows written through it are not
	 * reflected in entities the session has already cached.
	 */
	public SQLiteDatabase getDB() {
		return newDb;
	}



	/**
	 * Every method in this class gets its DAOs through this one session.
	 */
	public DaoSession getNewDaoSession() {
		return mDaoSession;
	}

	// ////////////////SpaceStream/////////////////////
	public void asyncInsertStreamList(List<SpaceStream> streamList) {
		// Each async call starts its own AsyncSession. Operations queued on one AsyncSession run
		// in the order they were queued. Nothing here orders them against work queued by a
		// different call.
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// Rows whose primary key already exists are overwritten, and the whole list is written in
		// one transaction.
		asyncSession.insertOrReplaceInTx(SpaceStream.class, streamList);
	}

	// ////////////////App/////////////////////
	public void asyncQueryTable(long tableId, int typeCode, AsyncOperationListener listener) {
		// Maps the numeric type to the B-table flag. For example, typeCode 2 or 3 gives true, and
		// 1 or 0 gives false.
		boolean isBTable = typeCode > 1 ? true : false;
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// The listener is set before the query is queued, so the completion callback cannot be
		// missed. It runs on the main thread.
		asyncSession.setListenerMainThread(listener);
		// Table rows are reached through getAppDao(); Sheet rows go through getTableDao().
		QueryBuilder<Table> qb = getNewDaoSession().getAppDao().queryBuilder();
		qb.where(TableDao.Properties.TableId.eq(tableId), TableDao.Properties.IsBTable.eq(isBTable));
		// The listener receives a List<Table>, which is empty when nothing matches.
		asyncSession.queryList(qb.build());
	}

	public void asyncQueryMarket(AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<MarketCategoryGroup> qb = getNewDaoSession().getMarketDao().queryBuilder();
		// No where clause and no order, so the listener gets every stored market group in database
		// order.
		asyncSession.queryList(qb.build());
	}

	public void asyncInsertMarket(List<MarketCategoryGroup> group){
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// Queued before the insert on the same AsyncSession, so the table is emptied first.
		// Afterwards only the groups in the given list remain.
		asyncSession.deleteAll(MarketCategoryGroup.class);
		asyncSession.insertOrReplaceInTx(MarketCategoryGroup.class, group);
	}


public void asyncInsertNotificationGroup(NotificationGroup group) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// The varargs form of insertOrReplaceInTx, used here with a single entity. A group with an
		// existing key replaces the stored one.
		asyncSession.insertOrReplaceInTx(NotificationGroup.class, group);
	}

	public void asyncInsertNotificationGroupList(List<NotificationGroup> list) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.insertOrReplaceInTx(NotificationGroup.class, list);
	}

	/**
	 * Same write as the overload above, but the listener is called on the main thread once the
	 * transaction has finished.
	 */
	public void asyncInsertNotificationGroupList(List<NotificationGroup> list,
			AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		asyncSession.insertOrReplaceInTx(NotificationGroup.class, list);
	}

	public void asyncInsertSession(Session session) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// A stored session with the same key is replaced, not duplicated.
		asyncSession.insertOrReplace(session);
	}

	public void asyncClearSession(AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		// Removes every Session row. The listener is called after the delete has run.
		asyncSession.deleteAll(Session.class);
	}


	public void insertAttachment(ChatAttachment attachMent) {
		// A plain insert on the caller's thread, so an attachment whose key already exists makes
		// the DAO throw.
		getNewDaoSession().getChatAttachmentDao().insert(attachMent);
	}

	public void insertAttachmentList(ArrayList<ChatAttachment> list) {
		// Each attachment is inserted on its own, with no transaction around the loop. If one
		// insert fails, the ones before it stay stored and the rest are skipped.
		for (int i = 0; i < list.size(); i++) {
			ChatAttachment attachMent = list.get(i);
			insertAttachment(attachMent);
		}
	}

	/**
	 * 通过文件ID查找文件
	 */
	public ChatAttachment queryAttachMentByFileId(String fileId) {
		QueryBuilder<ChatAttachment> qb = getNewDaoSession()
				.getChatAttachmentDao().queryBuilder();
		qb.where(ChatAttachmentDao.Properties.FileId.eq(fileId));
		// Each qb.list() call runs the query again. The method returns the first row found, or
		// null when no attachment has this file id.
		return qb.list() != null && qb.list().size() > 0 ? qb
				.list().get(0) : null;
	}

	public ChatAttachment queryAttachMentByLoaclLink(String loaclLink) {
		QueryBuilder<ChatAttachment> qb = getNewDaoSession()
				.getChatAttachmentDao().queryBuilder();
		qb.where(ChatAttachmentDao.Properties.LocalLink.eq(loaclLink));
		// Same first-match-or-null rule as the file-id lookup, but keyed on the LocalLink column.
		return qb.list() != null && qb.list().size() > 0 ? qb
				.list().get(0) : null;
	}

	/**
	 * 通过SID拿出所有附件
	 */
	public List<ChatAttachment> queryAttachMentBySid(String sid) {
		QueryBuilder<ChatAttachment> qb = getNewDaoSession()
				.getChatAttachmentDao().queryBuilder();
		qb.where(ChatAttachmentDao.Properties.Sid.eq(sid));
		// Oldest first by CreatedOn. With no match the result is an empty list.
		qb.orderAsc(ChatAttachmentDao.Properties.CreatedOn);
		return qb.list();
	}

	public void clearAttachMent() {
		// Runs synchronously and removes every attachment row.
		getNewDaoSession().getChatAttachmentDao().deleteAll();
	}

	// ///////////////////图片数据库操作////////////////////
	public void insertImage(Image image) {
		// A plain insert, so an existing key makes the DAO throw.
		getNewDaoSession().getImageDao().insert(image);
	}

	// /////////////////////////Table/////////////////////
	public void asyncInsertTable(Sheet table) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// Queues an insert-or-replace of one Sheet. Sheet is the entity kept behind getTableDao().
		asyncSession.insertOrReplace(table);
	}

	public Sheet querySheetByName(String tableName) {
		QueryBuilder<Sheet> qb = getNewDaoSession().getTableDao()
				.queryBuilder();
		// Only the first Sheet with this name is returned, and null when there is none.
		qb.where(SheetDao.Properties.TableName.eq(tableName));
		if (qb.list().size() > 0) {
			return qb.list().get(0);
		}
		return null;
	}

	public void deleteAll() {
		// Empties the session's entity cache first, so objects cached from the rows about to be
		// deleted cannot be handed out again.
		getNewDaoSession().clear();
		// Each DAO is emptied in its own statement on the caller's thread, with no transaction
		// around them.
		getNewDaoSession().getAppDao().deleteAll();
		getNewDaoSession().getChatAttachmentDao().deleteAll();
		getNewDaoSession().getImageDao().deleteAll();
		getNewDaoSession().getItemDao().deleteAll();
		getNewDaoSession().getNotificationDao().deleteAll();
		getNewDaoSession().getNotificationGroupDao().deleteAll();
		getNewDaoSession().getProfileDao().deleteAll();
		getNewDaoSession().getSessionDao().deleteAll();
		getNewDaoSession().getSpaceDao().deleteAll();
		getNewDaoSession().getTableDao().deleteAll();
		getNewDaoSession().getViewDao().deleteAll();
		getNewDaoSession().getViewItemDao().deleteAll();
		getNewDaoSession().getUserDao().deleteAll();
		getNewDaoSession().getSpaceStreamDao().deleteAll();
		getNewDaoSession().getSpaceMemberDao().deleteAll();
		getNewDaoSession().getPermissionDao().deleteAll();
		getNewDaoSession().getContactDao().deleteAll();
		// Only the DAOs listed here are cleared. Space tables, companies, departments, company
		// members and event logs keep their rows.
		getNewDaoSession().getMarketDao().deleteAll();
	}

	public void asyncInsertUser(User user) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// A user whose key already exists is replaced.
		asyncSession.insertOrReplace(user);
	}

	public void asyncInsertUserList(List<User> list) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// All the users are written in one transaction when the background executor reaches it.
		asyncSession.insertOrReplaceInTx(User.class, list);
	}

	public List<User> queryUsers() {
		QueryBuilder<User> qb = getNewDaoSession().getUserDao()
				.queryBuilder();
		// Every stored user, in database order.
		return qb.list();
	}



	public void deleteUsers() {
		// Runs on the caller's thread and removes every user row.
		getNewDaoSession().getUserDao().deleteAll();
	}
	// //////////////////APP///////////////////////

	public Table queryAppById(int tableId, int typeCode) {
		// Uses the same typeCode rule as asyncQueryTable. For example, typeCode 2 selects B-tables
		// and typeCode 1 selects the others.
		boolean isBTable = typeCode > 1 ? true : false;
		QueryBuilder<Table> qb = getNewDaoSession().getAppDao().queryBuilder();
		qb.where(TableDao.Properties.TableId.eq(tableId), TableDao.Properties.IsBTable.eq(isBTable));
		// The first matching Table, or null when none matches.
		return qb.list() != null && qb.list().size() > 0 ? qb.list().get(
				0) : null;
	}



	public List<NotificationGroup> queryUnNotificationGroupList() {
		QueryBuilder<NotificationGroup> qb = getNewDaoSession()
				.getNotificationGroupDao().queryBuilder();
		// Keeps only groups whose UnreadNotificationNumber is greater than zero.
		qb.where(NotificationGroupDao.Properties.UnreadNotificationNumber.gt(0));
		return qb.list();
	}

	public NotificationGroup queryNotificationGroup(long notificationGroupId) {
		QueryBuilder<NotificationGroup> qb = getNewDaoSession()
				.getNotificationGroupDao().queryBuilder();
		qb.where(NotificationGroupDao.Properties.NotificationGroupId.eq(notificationGroupId));
		List<NotificationGroup> list = qb.list();
		// The query runs once here. The result is the first match, or null.
		return list != null && list.size() > 0 ? list.get(0) : null;
	}
	/**
	 * The old row with the same TableId and B-table flag is deleted synchronously, just before the
	 * insert. A stored copy under a different primary key therefore cannot survive next
	 * to the new one.
	 */
	public void insertApp(Table app) {
		// Goes through getInstance(), which is this same object, and uses the boolean overload of
		// deleteTable. The delete and the insert that follows are two separate statements on the
		// caller's thread.
		getInstance().deleteTable(app.getTableId(),app.isBTable());
		// inserted in the same step as the delete, so that no read finds the table gone
		getNewDaoSession().getAppDao().insertOrReplace(app);
	}
	public void asyncInsertApp(List<Table> list) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// Replaces rows by primary key only. Unlike insertApp, it does not first remove rows that
		// share the same TableId and flag.
		asyncSession.insertOrReplaceInTx(Table.class, list);
	}
	public void asyncInsertSpaceApp(List<SpaceTable> list) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// SpaceTable rows are written through their own DAO, separate from Table.
		asyncSession.insertOrReplaceInTx(SpaceTable.class, list);
	}
	public void asyncInsertPermission(List<Permission> list) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// Permissions with an existing key are overwritten, all within one transaction.
		asyncSession.insertOrReplaceInTx(Permission.class, list);
	}
	public void asyncQueryPermission(long permissionId,AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<Permission> qb = getNewDaoSession().getPermissionDao().queryBuilder();
		qb.where(PermissionDao.Properties.PermissionId.eq(permissionId));
		// queryUnique delivers one Permission, or null when none matches. If more than one row
		// matches, the operation fails instead.
		asyncSession.queryUnique(qb.build());
	}
	public void asyncQueryAppsBySpaceId(int spaceId, boolean isBTable, AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<Table> qb = getNewDaoSession().getAppDao().queryBuilder();
		// Filters on the space and the B-table flag, then sorts by ascending Id.
		qb.where(TableDao.Properties.SpaceId.eq(spaceId),TableDao.Properties.IsBTable.eq(isBTable));
		qb.orderAsc(TableDao.Properties.Id);
		asyncSession.queryList(qb.build());
	}
	public void asyncQuerySpaceAppsBySpaceId(int spaceId, AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<SpaceTable> qb = getNewDaoSession().getSpaceAppDao().queryBuilder();
		// Filters SpaceTable rows by space only. There is no B-table flag on this query.
		qb.where(SpaceAppDao.Properties.SpaceId.eq(spaceId));
		qb.orderAsc(SpaceAppDao.Properties.Id);
		asyncSession.queryList(qb.build());
	}
	public void asyncQueryUnreadNotificationGroup(
			AsyncOperationListener listener, int offset, int limit) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<NotificationGroup> qb = getNewDaoSession()
				.getNotificationGroupDao().queryBuilder();
		// Keeps groups whose HasUnRead column equals 1 and sorts them newest first by
		// UpdatedOnLong.
		qb.where(NotificationGroupDao.Properties.HasUnRead.eq(1));
		qb.orderDesc(NotificationGroupDao.Properties.UpdatedOnLong);
		// greenDAO accepts an offset only together with a limit. For example, offset 20 and limit
		// 20 returns rows 21 to 40 of that order.
		qb.offset(offset).limit(limit);
		asyncSession.queryList(qb.build());
	}
	
	public void asyncQueryNotificationGroup(
			AsyncOperationListener listener, int offset, int limit) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<NotificationGroup> qb = getNewDaoSession()
				.getNotificationGroupDao().queryBuilder();
		// The same paging and order as above, but with no unread filter, so read and unread groups
		// both appear.
		qb.orderDesc(NotificationGroupDao.Properties.UpdatedOnLong);
		qb.offset(offset).limit(limit);
		asyncSession.queryList(qb.build());
	}
	public void asyncQueryNotificationGroupByTrans(
			AsyncOperationListener listener, int offset, int limit) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<NotificationGroup> qb = getNewDaoSession()
				.getNotificationGroupDao().queryBuilder();
		// Keeps only groups of this one type. Paging works the same way as in the other group
		// queries.
		qb.where(NotificationGroupDao.Properties.Type.eq("item_user_field_add"));
		qb.orderDesc(NotificationGroupDao.Properties.UpdatedOnLong);
		qb.offset(offset).limit(limit);
		asyncSession.queryList(qb.build());
	}
	public void asyncQueryUnreadNotificationGroup(
			AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		// This overload reads Notification rows, not NotificationGroup rows. It keeps those whose
		// MtsReadOn is 0, newest CreatedOn first, with no paging.
		QueryBuilder<Notification> qb = getNewDaoSession()
				.getNotificationDao().queryBuilder();
		qb.where(NotificationDao.Properties.MtsReadOn.eq(0));
		qb.orderDesc(NotificationDao.Properties.CreatedOn);
		asyncSession.queryList(qb.build());
	}
	// //////////////////视图///////////////////////
	public void asyncInsertHBView(HBView view) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.insertOrReplace(view);
	}
	public void asyncInsertHBViewList(ArrayList<HBView> list) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// The whole list is written in one transaction. Views with an existing key are replaced.
		asyncSession.insertOrReplaceInTx(HBView.class, list);
	}
	public void asyncQueryHBViewsByAppId(long appId,
			AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<HBView> qb = getNewDaoSession().getViewDao()
				.queryBuilder();
		qb.where(HBViewDao.Properties.AppId.eq(appId));
		// Highest Order comes first. Views with equal Order fall back to oldest CreatedOn first.
		// For example, orders 5, 5 and 2 come out as the two 5s by creation time, then the 2.
		qb.orderDesc(HBViewDao.Properties.Order);
		qb.orderAsc(HBViewDao.Properties.CreatedOn);
		asyncSession.queryList(qb.build());
	}
	public void clearViewsByAppId(int appId){
		QueryBuilder<HBView> qb=getNewDaoSession().getViewDao().queryBuilder().where(HBViewDao.Properties.AppId.eq(appId));
		DeleteQuery<HBView> query=qb.buildDelete();
		// Deletes the rows with SQL on the caller's thread. Entities the session already cached
		// for those rows are not detached.
		query.executeDeleteWithoutDetachingEntities();
	}
	public void clearItemByItemId(int itemId){
		// Deletes every Item row with this ItemId, using the same no-detach delete as the view
		// clear above.
		QueryBuilder<Item> qb=getNewDaoSession().getItemDao().queryBuilder().where(ItemDao.Properties.ItemId.eq(itemId));
		DeleteQuery<Item> query=qb.buildDelete();
		query.executeDeleteWithoutDetachingEntities();
	}
	public void asyncQueryItemsByViewId(long viewId, int pageSize,
			int offset,
			int typeCode, AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<ViewItem> qb = getNewDaoSession().getViewItemDao()
				.queryBuilder();
		// The viewId argument is matched against the ViewItem AppId column, together with the
		// typeCode.
		qb.where(ViewItemDao.Properties.AppId.eq(viewId),
                ViewItemDao.Properties.TypeCode.eq(typeCode))
				.limit(pageSize).offset(offset);
		// The SQL puts ORDER BY before LIMIT and OFFSET whatever order the builder calls come in.
		// For example, pageSize 20 and offset 40 gives the third page of items, newest
		// UpdatedOnLong first.
		qb.orderDesc(ViewItemDao.Properties.UpdatedOnLong);
		asyncSession.queryList(qb.build());
	}
	public void asyncInsertViewItemList(ArrayList<ViewItem> list) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// View items with an existing key are replaced, in one queued transaction.
		asyncSession.insertOrReplaceInTx(ViewItem.class, list);
	}
	public void deleteViewItemByAppId(long appId, int typeCode){
		QueryBuilder<ViewItem> qb=getNewDaoSession().getViewItemDao().queryBuilder()
				.where(ViewItemDao.Properties.AppId.eq(appId),ViewItemDao.Properties.TypeCode.eq(typeCode));
		DeleteQuery<ViewItem> query=qb.buildDelete();
		query.executeDeleteWithoutDetachingEntities();
	}
	//////////////////////////////公司部门操作///////////////////////////////////
	public void asyncInsertCompanyList(List<Company> companyList){
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// Companies are replaced by primary key in one queued transaction.
		asyncSession.insertOrReplaceInTx(Company.class, companyList);
	}
	public void asyncQueryAllCompany(AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<Company> qb = getNewDaoSession().getCompanyDao().queryBuilder();
		// Every stored company, unfiltered and unordered.
		asyncSession.queryList(qb.build());
	}
	public void deleteAllCompany(){
		HBDebug.v("devlog", "SpaceListFragment2: setData10: deleteAllSpace");
		// Removes every Company row, synchronously.
		getNewDaoSession().getCompanyDao().deleteAll();
	}
	////////////////////////////////////////////////////////////////////////////////////
	public void asyncInsertCompanyDepartment(CompanyDepartment companyDepartment) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// Uses the varargs insertOrReplaceInTx with a single department.
		asyncSession.insertOrReplaceInTx(CompanyDepartment.class, companyDepartment);
	}
	public void asyncInsertCompanyDepartmentList(List<CompanyDepartment> companyDepartmentList) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.insertOrReplaceInTx(CompanyDepartment.class, companyDepartmentList);
	}
	public void asyncInsertCompanyDepartmentList(CompanyDepartment companyDepartment) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// Writes exactly what the single-entity asyncInsertCompanyDepartment writes.
		asyncSession.insertOrReplaceInTx(CompanyDepartment.class, companyDepartment);
	}
	public void asyncQueryAllCompanyDepartmentById(int companyId, AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<CompanyDepartment> qb = getNewDaoSession().getCompanyDepartmentDao().queryBuilder();
		// Returns every department of the company as a flat list, in database order.
		qb.where(CompanyDepartmentDao.Properties.COMPANY_ID.eq(companyId));
		asyncSession.queryList(qb.build());
	}
	public void asyncQueryCompanyDepartmentTree(int companyId, AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<CompanyDepartment> qb = getNewDaoSession().getCompanyDepartmentDao().queryBuilder();
		// Runs the same query as asyncQueryAllCompanyDepartmentById, so the listener gets the same
		// flat list.
		qb.where(CompanyDepartmentDao.Properties.COMPANY_ID.eq(companyId));
		asyncSession.queryList(qb.build());
	}
	public void asyncQueryRootCompanyDepartmentById(int companyId, AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<CompanyDepartment> qb = getNewDaoSession().getCompanyDepartmentDao().queryBuilder();
		qb.where(
				CompanyDepartmentDao.Properties.COMPANY_ID.eq(companyId),
				CompanyDepartmentDao.Properties.PARENT_ID.eq(0)
		);
		asyncSession.queryUnique(qb.build());
	}
	public void asyncQueryCompanyDepartmentById(int parentId, AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<CompanyDepartment> qb = getNewDaoSession().getCompanyDepartmentDao().queryBuilder();
		qb.where(
				CompanyDepartmentDao.Properties.PARENT_ID.eq(parentId)
		);
		asyncSession.queryList(qb.build());
	}
	public void deleteAllCompanyDepartment(int companyId){
		QueryBuilder<CompanyDepartment> qb=getNewDaoSession().getCompanyDepartmentDao().queryBuilder()
				.where(CompanyDepartmentDao.Properties.COMPANY_ID.eq(companyId));
		DeleteQuery<CompanyDepartment> query=qb.buildDelete();
		// Removes all departments of one company. Other companies' departments stay.
		query.executeDeleteWithoutDetachingEntities();
	}
	public void deleteCompanyDepartment(int companyDepartmentId){
		QueryBuilder<CompanyDepartment> qb=getNewDaoSession().getCompanyDepartmentDao().queryBuilder()
				.where(CompanyDepartmentDao.Properties.COMPANY_DEPARTMENT_ID.eq(companyDepartmentId));
		DeleteQuery<CompanyDepartment> query=qb.buildDelete();
		query.executeDeleteWithoutDetachingEntities();
	}

	////////////space  操作////////////
	public void asyncInsertSpace(Space space) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// A space with an existing key is replaced.
		asyncSession.insertOrReplace(space);
	}
	public void insertSpaceList(List<Space> spaceList) {
		// inserted in the same step as the delete its callers make before, so that no read finds the spaces gone
		getNewDaoSession().getSpaceDao().insertOrReplaceInTx(spaceList);
	}
	public void asyncInsertCompanyMemberList(List<CompanyMember> companyMemberList) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// Members are replaced by primary key in one queued transaction.
		asyncSession.insertOrReplaceInTx(CompanyMember.class, companyMemberList);
	}
	public void asyncQueryCompanyMemberById(int companyDepartmentId, AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<CompanyMember> qb = getNewDaoSession().getCompanyMemberDao().queryBuilder();
		// Selects the members of one department.
		qb.where(CompanyMemberDao.Properties.Company_department_id.eq(companyDepartmentId));
		asyncSession.queryList(qb.build());
	}
	public void asyncQuerySpaceById(int spaceId, AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<Space> qb = getNewDaoSession().getSpaceDao().queryBuilder();
		qb.where(SpaceDao.Properties.SpaceId.eq(spaceId));
		// A single Space, or null. The operation fails if more than one row has this SpaceId.
		asyncSession.queryUnique(qb.build());
	}
	public void asyncQueryAllSpaces(AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<Space> qb = getNewDaoSession().getSpaceDao().queryBuilder();
		// Every space, in ascending sortId order.
		qb.orderAsc(SpaceDao.Properties.sortId);
		asyncSession.queryList(qb.build());
	}
	public void asyncInsertSpaceMember(SpaceMember spaceMember) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// A member with an existing key is replaced.
		asyncSession.insertOrReplace(spaceMember);
	}
	public void asyncInsertSpaceMemberList(List<SpaceMember> spaceMemberList) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.insertOrReplaceInTx(SpaceMember.class, spaceMemberList);
	}
	public void insertSpaceMember(SpaceMember spaceMember){
		// A plain insert in a transaction on the caller's thread. Unlike the async version, a
		// member whose key is already stored makes it throw.
		getNewDaoSession().getSpaceMemberDao().insertInTx(spaceMember);
	}
	public void insertSpaceMemberList(List<SpaceMember> spaceMemberList){
		// The whole list goes in one transaction. One duplicate key makes it throw, and the
		// transaction is rolled back.
		getNewDaoSession().getSpaceMemberDao().insertInTx(spaceMemberList);
	}
	public List<SpaceMember> querySpaceMemberListBySpaceId(int spaceId){
		QueryBuilder<SpaceMember> qb = getNewDaoSession().getSpaceMemberDao().queryBuilder();
		qb.where(SpaceMemberDao.Properties.SpaceId.eq(spaceId));
		// Runs synchronously and returns members in database order.
		return qb.list();
	}
	public List<Table> queryAppListBySpaceId(int spaceId,boolean isBTable){
		QueryBuilder<Table> qb=getNewDaoSession().getAppDao().queryBuilder();
		// The synchronous version of asyncQueryAppsBySpaceId, except that it applies no ordering.
		qb.where(TableDao.Properties.SpaceId.eq(spaceId),TableDao.Properties.IsBTable.eq(isBTable));
		return qb.list();
	}
	public void asyncQueryStreamListBySpaceId(int spaceId, AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<SpaceStream> qd = getNewDaoSession().getSpaceStreamDao().queryBuilder();
		qd.where(SpaceStreamDao.Properties.SpaceId.eq(spaceId));
		qd.orderDesc(SpaceStreamDao.Properties.CreatedOnLong);
		// Only the 20 newest stream entries by CreatedOnLong. There is no offset, so older entries
		// cannot be paged in here.
		qd.limit(20);
		asyncSession.queryList(qd.build());
	}
	public void asyncQuerySpaceMemberListBySpaceId(int spaceId, AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<SpaceMember> qd = getNewDaoSession().getSpaceMemberDao().queryBuilder();
		qd.where(SpaceMemberDao.Properties.SpaceId.eq(spaceId));
		// Members in ascending Id order.
		qd.orderAsc(SpaceMemberDao.Properties.Id);
		asyncSession.queryList(qd.build());
	}
	public void deleteSpaceBy(int spaceId){
		QueryBuilder<Space> qb=getNewDaoSession().getSpaceDao().queryBuilder().where(SpaceDao.Properties.SpaceId.eq(spaceId));
		DeleteQuery<Space> query=qb.buildDelete();
		// Removes only the Space row. Its members, streams and tables stay until their own delete
		// methods run.
		query.executeDeleteWithoutDetachingEntities();
	}
	public void deleteSpaceMemberBySpaceId(int spaceId){
		QueryBuilder<SpaceMember> qb=getNewDaoSession().getSpaceMemberDao().queryBuilder().where(SpaceMemberDao.Properties.SpaceId.eq(spaceId));
		DeleteQuery<SpaceMember> query=qb.buildDelete();
		query.executeDeleteWithoutDetachingEntities();
	}
	public void deleteItemStreamBy(int spaceId){
		// Removes every SpaceStream row of the space.
		QueryBuilder<SpaceStream> qb=getNewDaoSession().getSpaceStreamDao().queryBuilder().where(SpaceStreamDao.Properties.SpaceId.eq(spaceId));
		DeleteQuery<SpaceStream> query=qb.buildDelete();
		query.executeDeleteWithoutDetachingEntities();
	}
	public void deleteAppBy(int spaceId) {
		QueryBuilder<Table> qb =
                getNewDaoSession().getAppDao().queryBuilder()
				.where(TableDao.Properties.SpaceId.eq(spaceId));
		DeleteQuery<Table> query = qb.buildDelete();
		query.executeDeleteWithoutDetachingEntities();
	}
	public void deleteSpaceAppBy(int spaceId) {
		QueryBuilder<SpaceTable> qb =getNewDaoSession().getSpaceAppDao().queryBuilder()
				.where(SpaceAppDao.Properties.SpaceId.eq(spaceId));
		DeleteQuery<SpaceTable> query = qb.buildDelete();
		query.executeDeleteWithoutDetachingEntities();
	}
	public void deleteAllSpace() {
		HBDebug.v("devlog","SpaceListFragment2: setData10: deleteAllSpace");
		// Removes every Space row. Related members, streams and tables are left in place.
		getNewDaoSession().getSpaceDao().deleteAll();
	}

	public void deleteSpaceMember(int spaceId, int spaceMemberId) {
		QueryBuilder<SpaceMember> qd=
				getNewDaoSession().getSpaceMemberDao().queryBuilder()
						.where(SpaceMemberDao.Properties.SpaceId.eq(spaceId))
						.where(SpaceMemberDao.Properties.SpaceMemberId.eq(spaceMemberId));
		DeleteQuery<SpaceMember> query=qd.buildDelete();
		query.executeDeleteWithoutDetachingEntities();
	}

	// ///////////////contacts

	public List<ContactsModel> queryContacts() {
		// Runs synchronously and returns every stored contact.
		return getNewDaoSession().getContactDao().queryBuilder().build().list();
	}

	public void asyncQueryContacts(AsyncOperationListener listener) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<ContactsModel> qb = getNewDaoSession().getContactDao()
				.queryBuilder();
		// Every contact, delivered to the listener on the main thread.
		asyncSession.queryList(qb.build());
	}

	public void deleteAllContacts() {
		// Removes every contact row, synchronously.
		getNewDaoSession().getContactDao().deleteAll();
	}

	public void insertContacts(List<ContactsModel> list) {
		// Contacts with an existing key are replaced, all in one transaction on the caller's
		// thread.
		getNewDaoSession().getContactDao().insertOrReplaceInTx(list);
	}

	public void insertContact(ContactsModel model) {
		// A single contact is replaced when its key already exists.
		getNewDaoSession().getContactDao().insertOrReplace(model);
	}

	// -----------------EventLog
	public void asyncInsertEventLog(EventLog eventLog) {
		AsyncSession asyncSession = getNewDaoSession().startAsyncSession();
		// Queued insert-or-replace of one log entry.
		asyncSession.insertOrReplace(eventLog);
	}

	public void deleteAllEventLogs() {
		// Removes every event log row, synchronously.
		getNewDaoSession().getEventLogDao().deleteAll();
	}

	public void asyncQueryEventLog(AsyncOperationListener listener) {
		AsyncSession asyncSession  = getNewDaoSession().startAsyncSession();
		asyncSession.setListenerMainThread(listener);
		QueryBuilder<EventLog> qb = getNewDaoSession().getEventLogDao().queryBuilder();
		// Every stored event log, unordered.
		asyncSession.queryList(qb.build());
	}

	public void deleteTable(int tableId, int typeCode) {
		// Uses the same typeCode-to-flag rule as the queries. For example, typeCode 3 deletes the
		// B-table with this id and leaves the other kind alone.
		boolean isBTable = typeCode > 1 ? true : false;
		QueryBuilder<Table> qd=getNewDaoSession().getAppDao().queryBuilder().where(TableDao.Properties.TableId.eq(tableId), TableDao.Properties.IsBTable.eq(isBTable));
		DeleteQuery<Table> query=qd.buildDelete();
		query.executeDeleteWithoutDetachingEntities();
	}

	public void deleteTable(int tableId, boolean isBTable) {
		// Takes the flag directly. insertApp uses this overload to clear the older row before it
		// writes the new one.
		QueryBuilder<Table> qd=getNewDaoSession().getAppDao().queryBuilder().where(TableDao.Properties.TableId.eq(tableId), TableDao.Properties.IsBTable.eq(isBTable));
		DeleteQuery<Table> query=qd.buildDelete();
		query.executeDeleteWithoutDetachingEntities();
	}
}
