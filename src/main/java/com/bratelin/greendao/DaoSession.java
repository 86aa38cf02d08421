/*
 * Builds one greenDAO session over an SQLite database and holds one DAO per stored entity type.
 * The constructor clones each configuration from the shared map and gives the clone its own
 * identity scope. It then builds the DAOs on those clones and registers each DAO under the entity
 * class it persists, so the session's generic entity calls can find it. Callers reach individual
 * DAOs through the getters. The DAOs share this session object, and each keeps its cached entities
 * in the identity scope of its cloned configuration, which clear() empties.
 */
package com.bratelin.greendao;

import android.database.sqlite.SQLiteDatabase;

import com.bratelin.model.Session;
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

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import bratelin.api.user.Image;
import bratelin.api.user.Profile;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configurations from the constructor's map. Each one carries the
     * identity scope that its matching DAO below reads and writes, and clear() empties the scopes
     * through these references.
     */
    private final DaoConfig tableDaoConfig;
    private final DaoConfig spaceAppDaoConfig;
    private final DaoConfig companyDaoConfig;
    private final DaoConfig notificationDaoConfig;
    private final DaoConfig viewDaoConfig;
    private final DaoConfig itemDaoConfig;
    private final DaoConfig sessionDaoConfig;
    private final DaoConfig viewItemDaoConfig;
    private final DaoConfig sheetDaoConfig;
    private final DaoConfig chatAttachmentDaoConfig;
    private final DaoConfig imageDaoConfig;
    private final DaoConfig profileDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig notificationGroupDaoConfig;
    private final DaoConfig spaceMemberDaoConfig;
    private final DaoConfig spaceStreamDaoConfig;
    private final DaoConfig permissionDaoConfig;
    private final DaoConfig marketDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig eventLogDaoConfig;
    private final DaoConfig spaceDaoConfig;
    private final DaoConfig companyDepartmentDaoConfig;
    private final DaoConfig companyMemberDaoConfig;

    /**
     * One DAO per configuration above, each built on that configuration and this session.
     * permisstionDao is the one returned by getPermissionDao.
     */
    private final TableDao tableDao;
    private final SpaceAppDao spaceAppDao;
    private final CompanyDao companyDao;
    private final NotificationDao notificationDao;
    private final HBViewDao viewDao;
    private final ItemDao itemDao;
    private final SessionDao sessionDao;
    private final ViewItemDao viewItemDao;
    private final SheetDao sheetDao;
    private final ChatAttachmentDao chatAttachmentDao;
    private final ImageDao imageDao;
    private final ProfileDao profileDao;
    private final UserDao userDao;
    private final NotificationGroupDao notificationGroupDao;
    private final SpaceMemberDao spaceMemberDao;
    private final SpaceStreamDao spaceStreamDao;
    private final PermissionDao permisstionDao;
    private final MarketDao marketDao;
    private final ContactDao contactDao;
    private final EventLogDao eventLogDao;
    private final SpaceDao spaceDao;
    private final CompanyDepartmentDao companyDepartmentDao;
    private final CompanyMemberDao companyMemberDao;

    /**
     * daoConfigMap must hold an entry for each of the 23 DAO classes looked up below; a missing
     * key makes get return null and the following clone call throw NullPointerException. type
     * decides which kind of identity scope every cloned configuration gets, so all DAOs of one
     * session share the same caching policy.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Passes db to AbstractDaoSession, which uses it for session-level calls and transactions
        // such as runInTx.
        super(db);

        // initIdentityScope is called on the clone, not on the shared map entry, so two sessions
        // built from the same map get separate caches. An entity loaded in one session is
        // therefore not handed back by the other.
        tableDaoConfig = daoConfigMap.get(TableDao.class).clone();
        tableDaoConfig.initIdentityScope(type);

        // Each clone-and-init pair is independent of the others, so their order among themselves
        // does not matter. What matters is that every pair runs before the DAO constructors below,
        // which take the finished configuration.
        spaceAppDaoConfig = daoConfigMap.get(SpaceAppDao.class).clone();
        spaceAppDaoConfig.initIdentityScope(type);

        spaceDaoConfig = daoConfigMap.get(SpaceDao.class).clone();
        spaceDaoConfig.initIdentityScope(type);

        companyDaoConfig = daoConfigMap.get(CompanyDao.class).clone();
        companyDaoConfig.initIdentityScope(type);

        notificationDaoConfig = daoConfigMap.get(NotificationDao.class).clone();
        notificationDaoConfig.initIdentityScope(type);

        viewDaoConfig = daoConfigMap.get(HBViewDao.class).clone();
        viewDaoConfig.initIdentityScope(type);

        itemDaoConfig = daoConfigMap.get(ItemDao.class).clone();
        itemDaoConfig.initIdentityScope(type);

        sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
        sessionDaoConfig.initIdentityScope(type);

        viewItemDaoConfig = daoConfigMap.get(ViewItemDao.class).clone();
        viewItemDaoConfig.initIdentityScope(type);

        sheetDaoConfig = daoConfigMap.get(SheetDao.class).clone();
        sheetDaoConfig.initIdentityScope(type);

        chatAttachmentDaoConfig = daoConfigMap.get(ChatAttachmentDao.class).clone();
        chatAttachmentDaoConfig.initIdentityScope(type);

        imageDaoConfig = daoConfigMap.get(ImageDao.class).clone();
        imageDaoConfig.initIdentityScope(type);

        profileDaoConfig = daoConfigMap.get(ProfileDao.class).clone();
        profileDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        notificationGroupDaoConfig = daoConfigMap.get(NotificationGroupDao.class).clone();
        notificationGroupDaoConfig.initIdentityScope(type);

        spaceMemberDaoConfig = daoConfigMap.get(SpaceMemberDao.class).clone();
        spaceMemberDaoConfig.initIdentityScope(type);

        spaceStreamDaoConfig = daoConfigMap.get(SpaceStreamDao.class).clone();
        spaceStreamDaoConfig.initIdentityScope(type);

        permissionDaoConfig = daoConfigMap.get(PermissionDao.class).clone();
        permissionDaoConfig.initIdentityScope(type);

        marketDaoConfig = daoConfigMap.get(MarketDao.class).clone();
        marketDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        eventLogDaoConfig = daoConfigMap.get(EventLogDao.class).clone();
        eventLogDaoConfig.initIdentityScope(type);

        companyDepartmentDaoConfig = daoConfigMap.get(CompanyDepartmentDao.class).clone();
        companyDepartmentDaoConfig.initIdentityScope(type);

        companyMemberDaoConfig = daoConfigMap.get(CompanyMemberDao.class).clone();
        companyMemberDaoConfig.initIdentityScope(type);

        // DAOs are created only after every configuration has its identity scope, because each DAO
        // is handed its configuration here. Passing this lets each DAO reach the session it
        // belongs to.
        tableDao = new TableDao(tableDaoConfig, this);
        spaceAppDao = new SpaceAppDao(spaceAppDaoConfig, this);
        companyDao = new CompanyDao(companyDaoConfig, this);
        spaceDao = new SpaceDao(spaceDaoConfig, this);
        notificationDao = new NotificationDao(notificationDaoConfig, this);
        viewDao = new HBViewDao(viewDaoConfig, this);
        itemDao = new ItemDao(itemDaoConfig, this);
        sessionDao = new SessionDao(sessionDaoConfig, this);
        viewItemDao = new ViewItemDao(viewItemDaoConfig, this);
        sheetDao = new SheetDao(sheetDaoConfig, this);
        chatAttachmentDao = new ChatAttachmentDao(chatAttachmentDaoConfig, this);
        imageDao = new ImageDao(imageDaoConfig, this);
        profileDao = new ProfileDao(profileDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        notificationGroupDao = new NotificationGroupDao(notificationGroupDaoConfig, this);
        spaceMemberDao = new SpaceMemberDao(spaceMemberDaoConfig, this);
        spaceStreamDao = new SpaceStreamDao(spaceStreamDaoConfig, this);
        permisstionDao = new PermissionDao(permissionDaoConfig, this);
        marketDao = new MarketDao(marketDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        eventLogDao = new EventLogDao(eventLogDaoConfig, this);
        companyDepartmentDao = new CompanyDepartmentDao(companyDepartmentDaoConfig, this);
        companyMemberDao = new CompanyMemberDao(companyMemberDaoConfig, this);

        // Registration maps an entity class to the DAO that persists it. AbstractDaoSession's
        // generic calls such as insert, update, delete and load look up the DAO by the entity's
        // class, so an entity type not listed here cannot go through those calls.
        registerDao(Table.class, tableDao);
        // The key is the entity class, whose name need not match its DAO. A SpaceTable passed to a
        // session-level call goes to spaceAppDao; likewise MarketCategoryGroup goes to marketDao
        // and ContactsModel to contactDao below.
        registerDao(SpaceTable.class, spaceAppDao);
        registerDao(Space.class, spaceDao);
        registerDao(Company.class, companyDao);
        registerDao(Notification.class, notificationDao);
        registerDao(HBView.class, viewDao);
        registerDao(Item.class, itemDao);
        registerDao(Session.class, sessionDao);
        registerDao(ViewItem.class, viewItemDao);
        registerDao(Sheet.class, sheetDao);
        registerDao(ChatAttachment.class, chatAttachmentDao);
        registerDao(Image.class, imageDao);
        registerDao(Profile.class, profileDao);
        registerDao(User.class, userDao);
        registerDao(NotificationGroup.class, notificationGroupDao);
        registerDao(SpaceMember.class, spaceMemberDao);
        registerDao(SpaceStream.class, spaceStreamDao);
        registerDao(Permission.class, permisstionDao);
        registerDao(MarketCategoryGroup.class, marketDao);
        registerDao(ContactsModel.class, contactDao);
        registerDao(EventLog.class, eventLogDao);
        registerDao(CompanyDepartment.class, companyDepartmentDao);
        registerDao(CompanyMember.class, companyMemberDao);
    }

    /**
     * Empties the in-memory identity cache of all 23 configurations without touching database
     * rows, so the next load through any DAO reads from SQLite instead of returning a cached
     * object. Entities already held by callers keep their current state, but a later load no
     * longer returns those same instances.
     */
    public void clear() {
        tableDaoConfig.getIdentityScope().clear();
        spaceAppDaoConfig.getIdentityScope().clear();
        companyDaoConfig.getIdentityScope().clear();
        spaceDaoConfig.getIdentityScope().clear();
        notificationDaoConfig.getIdentityScope().clear();
        viewDaoConfig.getIdentityScope().clear();
        itemDaoConfig.getIdentityScope().clear();
        sessionDaoConfig.getIdentityScope().clear();
        viewItemDaoConfig.getIdentityScope().clear();
        sheetDaoConfig.getIdentityScope().clear();
        chatAttachmentDaoConfig.getIdentityScope().clear();
        imageDaoConfig.getIdentityScope().clear();
        profileDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        notificationGroupDaoConfig.getIdentityScope().clear();
        spaceMemberDaoConfig.getIdentityScope().clear();
        spaceStreamDaoConfig.getIdentityScope().clear();
        permissionDaoConfig.getIdentityScope().clear();
        marketDaoConfig.getIdentityScope().clear();
        contactDaoConfig.getIdentityScope().clear();
        eventLogDaoConfig.getIdentityScope().clear();
        companyDepartmentDaoConfig.getIdentityScope().clear();
        companyMemberDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns tableDao, the DAO registered for Table; getTableDao below returns the SheetDao
     * instead.
     */
    public TableDao getAppDao() {
        return tableDao;
    }

    public SpaceAppDao getSpaceAppDao() {
        return spaceAppDao;
    }

    public NotificationDao getNotificationDao() {
        return notificationDao;
    }

    public ItemDao getItemDao() {
        return itemDao;
    }

    public SpaceDao getSpaceDao() {
        return spaceDao;
    }

    public HBViewDao getViewDao() {
        return viewDao;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public ViewItemDao getViewItemDao() {
        return viewItemDao;
    }

    /**
     * Returns sheetDao, the DAO registered for Sheet; the TableDao is reached through getAppDao.
     */
    public SheetDao getTableDao() {
        return sheetDao;
    }

    public ChatAttachmentDao getChatAttachmentDao() {
        return chatAttachmentDao;
    }

    public ImageDao getImageDao() {
        return imageDao;
    }

    public ProfileDao getProfileDao() {
        return profileDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public NotificationGroupDao getNotificationGroupDao() {
        return notificationGroupDao;
    }

    public SpaceMemberDao getSpaceMemberDao() {
        return spaceMemberDao;
    }

    public SpaceStreamDao getSpaceStreamDao() {
        return spaceStreamDao;
    }

    /**
     * Returns the field spelled permisstionDao, which the constructor registered for Permission.
     */
    public PermissionDao getPermissionDao() {
        return permisstionDao;
    }

    public MarketDao getMarketDao() {
        return marketDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public EventLogDao getEventLogDao() {
        return eventLogDao;
    }

    public CompanyDao getCompanyDao() {
        return companyDao;
    }

    public CompanyDepartmentDao getCompanyDepartmentDao() {
        return companyDepartmentDao;
    }

    /**
     * Like every getter here, returns the single instance built in the constructor, so repeated
     * calls share one identity cache for CompanyMember.
     */
    public CompanyMemberDao getCompanyMemberDao() {
        return companyMemberDao;
    }
}
