/*
 * Carries one permission entry both as a JSON model and as a greenDAO active entity. Structured
 * data (the rights list, users, departments, filter) sits beside flat string copies (rightsString,
 * userString) and scalar ids. The eight-argument constructor fills only the flat fields. delete,
 * update and refresh forward to the PermissionDao that setDaoSession obtains, so setDaoSession
 * must first be called with a non-null session, or each of them throws DaoException.
 */
package com.bratelin.model2;

import com.google.gson.annotations.SerializedName;
import com.bratelin.greendao.DaoSession;
import com.bratelin.model.dao.PermissionDao;
import com.bratelin.model2.post.Filter;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * 权限实体
 */
public  class Permission  implements Serializable{

    /**
     * Ids of users to add; set only by the five-argument constructor or its setter, and left out
     * of toString.
     */
    private int[] add_user_ids;

    public List<CompanyMember.Department> getDepartments() {
        return departments;
    }

    public void setDepartments(List<CompanyMember.Department> departments) {
        this.departments = departments;
    }

    public int[] getAdd_user_ids() {
        return add_user_ids;
    }

    public void setAdd_user_ids(int[] add_user_ids) {
        this.add_user_ids = add_user_ids;
    }

    public boolean isDefaultValue() {

        return defaultValue;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Maps the JSON key "default", a reserved word in Java, onto this field; when the key is
     * absent the field stays false.
     */
    @SerializedName("default")
    private boolean defaultValue;

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    private Filter filter;
    /**
     * Plain flag with no logic attached in this class; toString does not print it.
     */
    private boolean exception;

    public boolean isException() {
        return exception;
    }

    public void setException(boolean exception) {
        this.exception = exception;
    }

    private int tableId;
    public List<String> getRights() {
        return rights;
    }

    public void setRights(List<String> rights) {
        this.rights = rights;
    }

    private List<String> rights;
    /**
     * Leaves every field at its default: null for objects, 0 for ints, false for flags.
     */
    public Permission(){
    }

    public int getTableId() {
        return tableId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    /**
     * Sets only the two ids, the default flag, tableId and add_user_ids; id, name, rights, users
     * and both string forms stay null. The parameters take spaceId before tableId, the reverse of
     * the eight-argument constructor's order.
     */
    public Permission(int permissionId, boolean defaultValue, int spaceId, int tableId, int[] add_user_ids) {
        this.permissionId = permissionId;
        this.defaultValue = defaultValue;
        this.spaceId = spaceId;
        this.tableId = tableId;
        this.add_user_ids = add_user_ids;
    }

    /**
     * Prints most fields but omits id, add_user_ids, exception and departments.
     */
    @Override
    public String toString() {
        return "Permission{" +
                "userString='" + userString + '\'' +
                ", permissionId=" + permissionId +
                ", spaceId=" + spaceId +
                ", tableId=" + tableId +
                ", name='" + name + '\'' +
                ", defaultValue=" + defaultValue +
                ", rights=" + rights +
                ", createdById=" + createdById +
                ", filter=" + filter +
                ", users=" + users +
                ", rightsString='" + rightsString + '\'' +
                '}';
    }

    /** Used for active entity operations. */
    private transient PermissionDao myDao;
    /**
     * Both DAO links are transient, so Java serialization and Gson's default exclusion of
     * transient fields skip them; a deserialized copy is detached until setDaoSession runs again.
     */
    private transient DaoSession daoSession;
    /**
     * Boxed, so it can be null; the no-argument and five-argument constructors leave it null.
     */
    private Long id;
    private int permissionId;
    private int spaceId;


    private String name;
    private int createdById;
    private List<Table.User> users;
    private List<CompanyMember.Department> departments;
    /**
     * String form of the rights, kept separate from the rights list; nothing in this class
     * converts between the two.
     */
    private String rightsString;
    /**
     * String form of the users, held apart from the users list and never derived from it here.
     */
    private String userString;
    /**
     * Takes tableId before spaceId and sets only the flat fields; rights, users, departments and
     * filter stay null, and defaultValue stays false.
     */
    public Permission(Long id, int permissionId, int tableId, int spaceId, String name, String rightsString,
                      int createdById, String userString) {
        this.id=id;
        this.permissionId = permissionId;
        this.tableId=tableId;
        this.spaceId = spaceId;
        this.name = name;
        this.createdById = createdById;
        this.rightsString = rightsString;
        this.userString = userString;
    }
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }



    public void setPermissionId(int permissionId) {
        this.permissionId = permissionId;
    }

    public void setSpaceId(int spaceId) {
        this.spaceId = spaceId;
    }



    public void setName(String name) {
        this.name = name;
    }

    public void setCreatedById(int createdById) {
        this.createdById = createdById;
    }

    public void setUsers(List<Table.User> users) {
        this.users = users;
    }

    public void setRightsString(String rightsString) {
        this.rightsString = rightsString;
    }

    public void setUserString(String userString) {
        this.userString = userString;
    }

    public int getPermissionId() {
        return permissionId;
    }


    public int getSpaceId() {
        return spaceId;
    }

    public String getName() {
        return name;
    }

    public int getCreatedById() {
        return createdById;
    }

    public List<Table.User> getUsers() {
        return users;
    }

    public String getRightsString() {
        return rightsString;
    }

    public String getUserString() {
        return userString;
    }


    /** called by internal mechanisms, do not call yourself. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null also clears myDao, which detaches the entity so that the next delete,
        // update or refresh throws.
        myDao = daoSession != null ? this.daoSession.getPermissionDao() : null;
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
