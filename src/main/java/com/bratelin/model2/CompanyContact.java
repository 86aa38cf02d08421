/*
 * Pairs a display index and a DepartmentViewType with a CompanyMember reference and a
 * CompanyDepartment reference, so one list can hold rows of both kinds. The setters are
 * independent of each other, so callers must keep the type in agreement with whichever reference
 * they fill.
 */
package com.bratelin.model2;

public class CompanyContact {
    private int index;
    private DepartmentViewType type;
    private CompanyMember companyMember;
    private CompanyDepartment companyDepartment;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public DepartmentViewType getType() {
        return type;
    }

    public void setType(DepartmentViewType type) {
        this.type = type;
    }

    public CompanyMember getCompanyMember() {
        return companyMember;
    }

    public void setCompanyMember(CompanyMember companyMember) {
        this.companyMember = companyMember;
    }

    public CompanyDepartment getCompanyDepartment() {
        return companyDepartment;
    }

    public void setCompanyDepartment(CompanyDepartment companyDepartment) {
        this.companyDepartment = companyDepartment;
    }

    public enum DepartmentViewType {
        Department, Member
    }
}
