/*
 * Holds a company member as the server and local store see it: ids, the department, the rights
 * list, and the person either as a Member object or as its JSON text memberStr. getMember parses
 * memberStr with the SDK JsonParser the first time it finds member empty and keeps the result.
 * After that, a new string from setMemberStr does not reach the member already parsed. The nested
 * types are the Member record with its Builder, a Department type, and three request bodies for
 * paging and removing members.
 */
package com.bratelin.model2;

import com.bratelin.greendao.DaoSession;
import com.bratelin.model.dao.CompanyMemberDao;
import com.jalsalio.sdk.JsonParser;

import java.io.Serializable;
import java.util.List;

/**
 * A member of a company. Stored by CompanyMemberDao with the member object as its JSON string
 * (memberStr); getMember parses that string when the object is not set.
 */
public class CompanyMember implements Serializable {

    /**
     * Transient, so Java serialization of a member skips the session and the DAO.
     */
    private transient DaoSession daoSession;
    private transient CompanyMemberDao myDao;

    private Long id;
    /**
     * Primitive ints, so an id that is never set reads 0.
     */
    private int user_id;
    private int company_member_id;
    private int company_department_id;
    private String memberStr;
    private Member member;
    private Department department;
    private List<String> rights;

    public CompanyMember() {
    }

    /**
     * The only constructor that sets company_member_id, which has no setter; every other field
     * keeps its default of 0 or null.
     */
    public CompanyMember(int company_member_id) {
        this.company_member_id = company_member_id;
    }

    /**
     * Boxed parameters, so null ids are accepted and become 0. For example, (1L, null, 5, s) gives
     * user_id 0 and company_department_id 5. company_member_id is not a parameter and stays 0.
     */
    public CompanyMember(Long id, Integer user_id, Integer company_department_id, String memberStr) {
        this.id = id;
        this.user_id = user_id == null ? 0 : user_id;
        this.company_department_id = company_department_id == null ? 0 : company_department_id;
        this.memberStr = memberStr;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getCompany_member_id() {
        return company_member_id;
    }

    public int getCompany_department_id() {
        return company_department_id;
    }

    public void setCompany_department_id(int company_department_id) {
        this.company_department_id = company_department_id;
    }

    public String getMemberStr() {
        return memberStr;
    }

    public void setMemberStr(String memberStr) {
        this.memberStr = memberStr;
    }

    public Member getMember() {
        // Parses at most once: a member already set is returned as it is, and a null memberStr
        // with no member gives null.
        if (member == null && memberStr != null) {
            member = JsonParser.fromJson(memberStr, Member.class);
        }
        return member;
    }

    public Department getDepartment() {
        return department;
    }

    public List<String> getRights() {
        return rights;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao.
        myDao = daoSession != null ? daoSession.getCompanyMemberDao() : null;
    }

    /**
     * The person behind a company member, as the server sends it.
     */
    public static class Member implements Serializable {
        private int user_id;
        private int company_department_id;
        private String name;
        private String avatar;
        private String email;
        private String phone;
        private String gender;
        private String pinyin;
        private String position;
        private String role;
        private String status;

        public int getUser_id() {
            return user_id;
        }

        public int getCompany_department_id() {
            return company_department_id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getPinyin() {
            return pinyin;
        }

        public String getPosition() {
            return position;
        }

        public String getRole() {
            return role;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Fills a single Member instance. build returns that same instance, so a setter called
         * after build changes the member already returned, and a second build returns the same
         * object.
         */
        public static class Builder {
            private final Member member = new Member();

            public Builder setUser_id(int user_id) {
                member.user_id = user_id;
                return this;
            }

            public Builder setCompany_department_id(int company_department_id) {
                member.company_department_id = company_department_id;
                return this;
            }

            public Builder setName(String name) {
                member.name = name;
                return this;
            }

            public Builder setEmail(String email) {
                member.email = email;
                return this;
            }

            public Builder setPhone(String phone) {
                member.phone = phone;
                return this;
            }

            public Builder setGender(String gender) {
                member.gender = gender;
                return this;
            }

            public Builder setPosition(String position) {
                member.position = position;
                return this;
            }

            public Member build() {
                return member;
            }
        }
    }

    /**
     * The department a member belongs to (company_department_id and name).
     */
    public static class Department extends CompanyDepartment {
        /**
         * Passes 0 to the one-argument CompanyDepartment constructor, so this subtype can be made
         * without arguments.
         */
        public Department() {
            super(0);
        }
    }

    /**
     * Body of a member page request.
     */
    public static class PushCompanyMember implements Serializable {
        /**
         * Primitive fields, so an unset offset or limit is sent as 0 and an unset expand flag as
         * false.
         */
        private int offset;
        private int limit;
        private boolean company_department_expand;

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public void setCompany_department_expand(boolean company_department_expand) {
            this.company_department_expand = company_department_expand;
        }
    }

    /**
     * Body of a member page request within one department.
     */
    public static class PushCompanyDepartmentMember extends PushCompanyMember {
        /**
         * Adds the department filter to the inherited offset, limit and expand fields.
         */
        private int company_department_id;

        public void setCompany_department_id(int company_department_id) {
            this.company_department_id = company_department_id;
        }
    }

    /**
     * Body of a member removal: the member ids, and 1 to remove them from the spaces too.
     */
    public static class PushCompanyMemberDelete implements Serializable {
        /**
         * The array is kept as given, not copied, so later changes to the caller's array show up
         * in this body.
         */
        private int[] company_member_ids;
        private int delete_from_space;

        public void setCompany_member_ids(int[] company_member_ids) {
            this.company_member_ids = company_member_ids;
        }

        public void setDelete_from_space(int delete_from_space) {
            this.delete_from_space = delete_from_space;
        }
    }
}
