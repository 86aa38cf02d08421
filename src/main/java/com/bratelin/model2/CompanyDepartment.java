/*
 * Department record that serves three roles: an entity row that must be attached with
 * setDaoSession before delete, update or refresh; an Android Parcelable; and a holder of JSON text
 * through JsonParser. The created_by/created_by_str pair and the
 * parent_department/parent_department_string pair hold the same data in object form and in string
 * form. Each getter of a pair fills its own side from the other side when its side is null, then
 * caches the result. Equality and hashing rest only on company_department_id.
 */
package com.bratelin.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratelin.greendao.DaoSession;
import com.bratelin.model.dao.CompanyDepartmentDao;
import com.jalsalio.sdk.JsonParser;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

public class CompanyDepartment implements Serializable, Parcelable {
    /**
     * isImaginary derives its answer from this value alone, so new
     * CompanyDepartment(IMAGINARY_COMPANY_DEPARTMENT_ID) is enough to build such a department.
     */
    public static final int IMAGINARY_COMPANY_DEPARTMENT_ID = -100;//虚构的企业部门id

    /**
     * Rebuilds through the protected Parcel constructor. It is also passed to
     * createTypedArrayList, so the children of a department are restored with this same creator.
     */
    public static final Creator<CompanyDepartment> CREATOR = new Creator<CompanyDepartment>() {
        @Override
        public CompanyDepartment createFromParcel(Parcel in) {
            return new CompanyDepartment(in);
        }

        @Override
        public CompanyDepartment[] newArray(int size) {
            return new CompanyDepartment[size];
        }
    };

    /**
     * Only the full constructor and setId assign this. writeToParcel does not write it, so a
     * department that goes through a Parcel comes back with a null id.
     */
    private Long id;

     private int company_department_id;
     private String name;
     private int company_id;
     private int parent_id;
     /**
      * May hold any value. getCreated_by falls back to the raw created_by_str text, and
      * getCreated_by_str turns this value into JSON.
      */
     private Object created_by;
     private String created_by_str;
     private String created_on;
     private int created_by_id;
     private CompanyDepartment parent_department;
     private String parent_department_string;
     private int member_number;
     private int sub_department_number;
     /**
      * Stays null unless the three-argument constructor, setChildren or the Parcel constructor
      * sets it.
      */
     private List<CompanyDepartment> children;
     private boolean isImaginary; //是否为虚构的部门，对应company_department_id=IMAGINARY_COMPANY_DEPARTMENT_ID

    /**
     * Leaves created_by, parent_department and children null. The lazy getters later derive
     * created_by and parent_department from the strings passed in here.
     */
    public CompanyDepartment(Long id, int company_department_id, String name, int company_id, int parent_id, String parent_department_string, int member_number, int sub_department_number, String created_on, int created_by_id, String created_by_str) {
        this.id = id;
        this.company_department_id = company_department_id;
        this.company_id = company_id;
        this.name = name;
        this.parent_id = parent_id;
        this.created_by_str = created_by_str;
        this.created_on = created_on;
        this.created_by_id = created_by_id;
        this.parent_department_string = parent_department_string;
        this.member_number = member_number;
        this.sub_department_number = sub_department_number;
    }

    /**
     * Sets only the identity field. Because equals and hashCode compare only
     * company_department_id, new CompanyDepartment(5) equals any department whose id is 5,
     * whatever its name.
     */
    public CompanyDepartment(int company_department_id) {
        this.company_department_id = company_department_id;
    }

    /**
     * Builds a grouping node with a name and children. company_department_id stays 0.
     */
    public CompanyDepartment(String name, List<CompanyDepartment> children,int sub_department_number) {
        this.name = name;
        this.children = children;
        this.sub_department_number = sub_department_number;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so any change to one method
     * must be mirrored in the other. id and created_by are not carried across.
     */
    protected CompanyDepartment(Parcel in) {
        company_department_id = in.readInt();
        name = in.readString();
        company_id = in.readInt();
        parent_id = in.readInt();
        created_by_str = in.readString();
        created_on = in.readString();
        created_by_id = in.readInt();
        // Recurses, so the whole parent chain is restored. A null written by writeParcelable comes
        // back as null.
        parent_department = in.readParcelable(CompanyDepartment.class.getClassLoader());
        parent_department_string = in.readString();
        member_number = in.readInt();
        sub_department_number = in.readInt();
        children = in.createTypedArrayList(CREATOR);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCompany_department_id() {
        return this.company_department_id;
    }

    public void setCompany_department_id(int company_department_id) {
        this.company_department_id = company_department_id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCompany_id() {
        return this.company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public int getParent_id() {
        return this.parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    /**
     * When only the string form is present, the String itself becomes created_by without parsing,
     * and it is cached. After that, setCreated_by_str no longer changes what this getter returns.
     */
    public Object getCreated_by() {
        if (created_by == null && created_by_str != null){
            this.created_by = created_by_str;
        }
        return this.created_by;
    }

    public void setCreated_by(Object created_by) {
        this.created_by = created_by;
    }

    public String getCreated_on() {
        return this.created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    /**
     * Serializes created_by to JSON on first use and caches it. writeToParcel reads the field
     * directly, so a string that was never derived here is written as null.
     */
    public String getCreated_by_str() {
        if (created_by_str == null && created_by != null){
            created_by_str = JsonParser.toJson(created_by);
        }
        return created_by_str;
    }

    public void setCreated_by_str(String created_by_str) {
        this.created_by_str = created_by_str;
    }

    public int getCreated_by_id() {
        return this.created_by_id;
    }

    public void setCreated_by_id(int created_by_id) {
        this.created_by_id = created_by_id;
    }

    /**
     * Parses the JSON on first use and caches the object. A later setParent_department_string has
     * no effect until setParent_department(null) clears the cache.
     */
    public CompanyDepartment getParent_department() {
        if (parent_department == null && parent_department_string != null){
            parent_department = JsonParser.fromJson(parent_department_string, CompanyDepartment.class);
        }
        return parent_department;
    }

    public void setParent_department(CompanyDepartment parent_department) {
        this.parent_department = parent_department;
    }

    /**
     * Mirror of getParent_department: turns the object into JSON once, then keeps returning that
     * text even if the object later changes.
     */
    public String getParent_department_string() {
        if (parent_department_string == null && parent_department != null){
            parent_department_string = JsonParser.toJson(parent_department);
        }
        return parent_department_string;
    }

    public void setParent_department_string(String parent_department_string) {
        this.parent_department_string = parent_department_string;
    }

    public int getMember_number() {
        return member_number;
    }

    public void setMember_number(int member_number) {
        this.member_number = member_number;
    }

    public int getSub_department_number() {
        return sub_department_number;
    }

    public void setSub_department_number(int sub_department_number) {
        this.sub_department_number = sub_department_number;
    }

    public List<CompanyDepartment> getChildren() {
        return children;
    }

    public void setChildren(List<CompanyDepartment> children) {
        this.children = children;
    }

    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    private transient CompanyDepartmentDao myDao;
    /**
     * Computed from the id on each call rather than read from a stored flag. For example, an id of
     * -100 gives true and any other id gives false.
     */
    public boolean isImaginary() {
        return company_department_id==IMAGINARY_COMPANY_DEPARTMENT_ID;
    }

    /**
     * Passing null detaches the entity, and afterwards delete, update and refresh throw
     * DaoException.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCompanyDepartmentDao() : null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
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

    @Override
    public int describeContents() {
        // Zero means no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here fixes the read order of the Parcel constructor.
        dest.writeInt(company_department_id);
        dest.writeString(name);
        dest.writeInt(company_id);
        dest.writeInt(parent_id);
        dest.writeString(created_by_str);
        dest.writeString(created_on);
        dest.writeInt(created_by_id);
        // Writes the parent recursively through its own writeToParcel. A null parent is allowed.
        dest.writeParcelable(parent_department, flags);
        dest.writeString(parent_department_string);
        dest.writeInt(member_number);
        dest.writeInt(sub_department_number);
        // Writes each child through its own writeToParcel, which includes that child's children
        // and parent.
        dest.writeTypedList(children);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a CompanyDepartment, even
        // with the same id.
        if (o == null || getClass() != o.getClass()) return false;

        CompanyDepartment that = (CompanyDepartment) o;

        // Two departments from different companies that share a department id count as equal, and
        // so do a stored row and a bare new CompanyDepartment(id).
        return company_department_id == that.company_department_id;

    }

    @Override
    public int hashCode() {
        // Returns the id itself, which stays consistent with equals.
        return company_department_id;
    }

    @Override
    public String toString() {
        // Pulls in the toString of the parent and of every child, so the output grows with the
        // depth of the tree.
        return "CompanyDepartment{" +
                "id=" + id +
                ", company_department_id=" + company_department_id +
                ", name='" + name + '\'' +
                ", company_id=" + company_id +
                ", parent_id=" + parent_id +
                ", created_by=" + created_by +
                ", created_by_str='" + created_by_str + '\'' +
                ", created_on='" + created_on + '\'' +
                ", created_by_id=" + created_by_id +
                ", parent_department=" + parent_department +
                ", parent_department_string='" + parent_department_string + '\'' +
                ", member_number=" + member_number +
                ", sub_department_number=" + sub_department_number +
                ", children=" + children +
                ", daoSession=" + daoSession +
                ", myDao=" + myDao +
                '}';
    }
}
