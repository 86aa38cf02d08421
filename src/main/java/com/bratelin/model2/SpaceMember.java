/*
 * Represents one member of a space, which by its type field is either a user or a company
 * department, and stores it through greenDAO's SpaceMemberDao. The account is kept as a JSON
 * string (accountString) and parsed into a User on the first getAccount call, while member and
 * createdBy are filled only by their setters. The display helpers pick a name or avatar from
 * member first and fall back to the account. Equality uses userId only, and delete, update and
 * refresh need setDaoSession to have attached a DAO first.
 */
package com.bratelin.model2;

import android.text.TextUtils;

import com.bratelin.greendao.DaoSession;
import com.bratelin.model.dao.SpaceMemberDao;
import com.jalsalio.sdk.JsonParser;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * 空间成员
 */
public class SpaceMember implements Serializable {

    /**
     * These are the values the type field is meant to hold; nothing in this class checks that it
     * does.
     */
    public static final String TYPE_DEPARTMENT = "department";// 企业成员
    public static final String TYPE_USER = "user";// 空间成员
    private long department_id;//企业成员Id
    private boolean is_company_member;// 是否企业成员


    public long getDepartment_id() {
        return department_id;
    }

    public void setDepartment_id(long department_id) {
        this.department_id = department_id;
    }

    public boolean is_company_member() {
        return is_company_member;
    }

    public void setIs_company_member(boolean is_company_member) {
        this.is_company_member = is_company_member;
    }

    private String type;// 用户 或 企业部门   user/department

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * space member role
     */
    public enum Role {
        /**
         * The value strings are what the role field stores; isAdmin compares role against the
         * ADMIN value "admin".
         */
        ADMIN("admin"),
        MEMBER("member");

        private final String value;

        public String getValue() {
            return value;
        }

        Role(String value) {
            this.value = value;
        }
    }

    /**
     * Only userId is compared, so the same user in two different spaces counts as equal. Any two
     * members whose userId was never set (0) are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SpaceMember that = (SpaceMember) o;
        return userId == that.userId;
    }

    /**
     * Returns userId so that it stays consistent with equals.
     */
    @Override
    public int hashCode() {
        return userId;
    }

    private Long id;

    private int userId;//成员id

    private int spaceId;//空间id

    private String status;//状态

    private String role; //身份 admin/member

    private int spaceMemberId;//空间成员id


    private String joinedOn;//加入时间,字符串

    private String createdOn;//创建时间,字符串

    private User member;//成员

    private User createdBy;//创建者

    private long joinedOnLong;

    private long createdOnLong;
    /**
     * memberString and createdByString are stored as given and never parsed here; only
     * accountString has a parsing getter.
     */
    private String memberString;
    private String createdByString;
    private String accountString;

    /**
     * Transient, so a serialized copy comes back detached and needs setDaoSession before delete,
     * update or refresh.
     */
    private transient DaoSession daoSession;
    private transient SpaceMemberDao myDao;

    /**
     * Arguments run id, spaceMemberId, userId, spaceId, unlike the assignment order. Swapping the
     * two int ids still compiles but stores each id in the other's field. member, createdBy and
     * account start null.
     */
    public SpaceMember(Long id, int spaceMemberId, int userId, int spaceId,
                       String status, String role, long joinedOnLong, long createdOnLong,
                       String memberString, String createdByString,
                       String accountString) {
        this.id = id;
        this.userId = userId;
        this.spaceMemberId = spaceMemberId;
        this.spaceId = spaceId;
        this.status = status;
        this.role = role;
        this.joinedOnLong = joinedOnLong;
        this.createdOnLong = createdOnLong;
        this.memberString = memberString;
        this.createdByString = createdByString;
        this.accountString = accountString;
    }

    public SpaceMember() {
    }

    /**
     * Takes the first non-empty value of name, then phone, then email, from member if it is set
     * and otherwise from account. It reads the account field directly without calling getAccount,
     * so when only accountString is filled it returns "". If member is set but all three values
     * are empty, it returns "" without looking at the account. Example: a member with an empty
     * name and a set phone returns the phone.
     */
    public String getAvailableName() {
        String nameAvailable = "";
        if (member != null) {
            if (!TextUtils.isEmpty(member.getName())) {
                nameAvailable = member.getName();
            } else if (!TextUtils.isEmpty(member.getPhone())) {
                nameAvailable = member.getPhone();
            } else if (!TextUtils.isEmpty(member.getEmail())) {
                nameAvailable = member.getEmail();
            }
        } else if (account != null) {
            if (!TextUtils.isEmpty(account.getName())) {
                nameAvailable = account.getName();
            } else if (!TextUtils.isEmpty(account.getPhone())) {
                nameAvailable = account.getPhone();
            } else if (!TextUtils.isEmpty(account.getEmail())) {
                nameAvailable = account.getEmail();
            }
        }

        return nameAvailable;
    }


    /**
     * userId stays 0, so by equals every member built this way matches every other such member.
     */
    public SpaceMember(int spaceid) {
        this.spaceId = spaceid;
    }

    /**
     * 获取自增长id
     *
     * @return
     */
    public Long getId() {
        return id;
    }

    /**
     * Takes a primitive, so the boxed id can't be set back to null through this setter.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getJoinedOnLong() {
        return joinedOnLong;
    }

    public void setJoinedOnLong(long joinedOnLong) {
        this.joinedOnLong = joinedOnLong;
    }

    public long getCreatedOnLong() {
        return createdOnLong;
    }

    public void setCreatedOnLong(long createdOnLong) {
        this.createdOnLong = createdOnLong;
    }

    public String getMemberString() {
        return memberString;
    }

    public void setMemberString(String memberString) {
        this.memberString = memberString;
    }

    public String getCreatedByString() {
        return createdByString;
    }

    public void setCreatedByString(String createdByString) {
        this.createdByString = createdByString;
    }

    public String getJoinedOn() {
        return joinedOn;
    }

    public void setJoinedOn(String joinedOn) {
        this.joinedOn = joinedOn;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRole() {
        return this.role;
    }

    public User getMember() {
        return member;
    }

    public void setMember(User member) {
        this.member = member;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 获取用户id
     *
     * @return
     */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(int spaceId) {
        this.spaceId = spaceId;
    }

    public int getSpaceMemberId() {
        return spaceMemberId;
    }

    public void setSpaceMemberId(int spaceMemberId) {
        this.spaceMemberId = spaceMemberId;
    }

    private User account;//账户


    /**
     * Parses accountString once and caches the User. A null or empty string gives null, and so
     * does a null parse result, which is tried again on the next call. Calling setAccountString
     * after a User is cached does not change what is returned.
     */
    public User getAccount() {
         if (account == null) {
             if (TextUtils.isEmpty(accountString)) {
                 return account;
             }
             account = JsonParser.fromJson(accountString, User.class);
         }
         return account;
    }

    /**
     * Replaces only the cached User; accountString is not rewritten.
     */
    public void setAccount(User account) {
        this.account = account;
    }

    public String getAccountString() {
        return accountString;
    }

    public void setAccountString(String accountString) {
        this.accountString = accountString;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the member, so the DAO calls below throw.
        myDao = daoSession != null ? daoSession.getSpaceMemberDao() : null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // A detached member raises DaoException here instead of failing inside the DAO call.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Uses the same order as getAvailableName, but calls getAccount() first so that accountString
     * is parsed if needed. The branches then read the account field, which that call has just
     * filled.
     */
    public String getMemberName() {
        String nameAvailable = "";
        if (member != null) {
            if (!TextUtils.isEmpty(member.getName())) {
                nameAvailable = member.getName();
            } else if (!TextUtils.isEmpty(member.getPhone())) {
                nameAvailable = member.getPhone();
            } else if (!TextUtils.isEmpty(member.getEmail())) {
                nameAvailable = member.getEmail();
            }
        } else if (getAccount() != null) {
            if (!TextUtils.isEmpty(account.getName())) {
                nameAvailable = account.getName();
            } else if (!TextUtils.isEmpty(account.getPhone())) {
                nameAvailable = account.getPhone();
            } else if (!TextUtils.isEmpty(account.getEmail())) {
                nameAvailable = account.getEmail();
            }
        }

        return nameAvailable;
    }

    /**
     * Returns the member's avatar if member is set, otherwise the account's, otherwise "". A set
     * member with a null avatar yields "" without checking the account, and an empty avatar string
     * is returned as is.
     */
    public String getAvatarLargeLink() {
        String link = "";
        if (member != null) {
            if (member.getAvatar() != null) {
                link = member.getAvatar();
            }
        } else if (getAccount() != null) {
            if (!(account.getAvatar() == null)) {
                link = account.getAvatar();
            }
        }

        return link;
    }

    /**
     * Prints the account field as cached, so it shows null until getAccount has parsed
     * accountString.
     */
    @Override
    public String toString() {
        return "SpaceMember{" +
                "accountString='" + accountString + '\'' +
                ", id=" + id +
                ", userId=" + userId +
                ", spaceId=" + spaceId +
                ", status='" + status + '\'' +
                ", role='" + role + '\'' +
                ", spaceMemberId=" + spaceMemberId +
                ", joinedOn='" + joinedOn + '\'' +
                ", createdOn='" + createdOn + '\'' +
                ", member=" + member +
                ", createdBy=" + createdBy +
                ", joinedOnLong=" + joinedOnLong +
                ", createdOnLong=" + createdOnLong +
                ", memberString='" + memberString + '\'' +
                ", createdByString='" + createdByString + '\'' +
                ", account=" + account +
                '}';
    }

    /**
     * Requires an exact, case-sensitive match with "admin"; the isEmpty check makes a null role
     * return false instead of throwing.
     */
    public boolean isAdmin() {
         return TextUtils.isEmpty(role) ? false : role.equals(Role.ADMIN.getValue());
    }

    /**
     * With the literal on the left, a null status gives false instead of throwing.
     */
    public boolean isInviting(){
        return "inviting".equals(status);
    }
}
