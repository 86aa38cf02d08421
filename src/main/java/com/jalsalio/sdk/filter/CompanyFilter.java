/*
 * Builds company, member and department request paths on the v2/ base, or on a path the caller
 * gives to the second constructor. Ids are appended as decimal text. Most methods follow one
 * pattern: a resource segment, then company and the company id, then an optional action segment.
 * No method here adds query parameters or calls addLineSegment.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class CompanyFilter extends Filter {

    public CompanyFilter() {
        super("v2/");
    }

    /**
     * Uses the given path as the base exactly as passed, with no v2/ prefix.
     */
    public CompanyFilter(String uriPath) {
        super(uriPath);
    }

    public CompanyFilter withCompanies() {
        addPathSegment("companies");
        return this;
    }

    public CompanyFilter withCompany(int company_id) {
        addPathSegment("company");
        addPathSegment(String.valueOf(company_id));
        return this;
    }

    /**
     * Ends with biz_package after the company id. For example, company 12 gives company, 12,
     * biz_package.
     */
    public CompanyFilter withCompanyPackage(int company_id) {
        addPathSegment("company");
        addPathSegment(String.valueOf(company_id));
        addPathSegment("biz_package");
        return this;
    }

    /**
     * Reads administrators through the plural company_members segment, while setAdministrator and
     * deleteAdministrator use the singular company_member.
     */
    public CompanyFilter withAdminstrators(int company_id) {
        addPathSegment("company_members");
        addPathSegment("company");
        addPathSegment(String.valueOf(company_id));
        addPathSegment("administrator");
        return this;
    }

    /**
     * Same path as withAdminstrators without the trailing administrator segment.
     */
    public CompanyFilter withCompanyMember(int company_id) {
        addPathSegment("company_members");
        addPathSegment("company");
        addPathSegment(String.valueOf(company_id));
        return this;
    }

    /**
     * Appends accept_invite after the company id on the singular company_member segment.
     */
    public CompanyFilter acceptInvite(int company_id) {
        addPathSegment("company_member");
        addPathSegment("company");
        addPathSegment(String.valueOf(company_id));
        addPathSegment("accept_invite");
        return this;
    }

    /**
     * Takes only a company id and lists under the plural company_departments segment.
     */
    public CompanyFilter withCompanyAndDepartmentId(int company_id) {
        addPathSegment("company_departments");
        addPathSegment("company");
        addPathSegment(String.valueOf(company_id));
        return this;
    }

    /**
     * withCompanyDepartment and withDepartmentId append identical segments, and both take a
     * department id rather than a company id.
     */
    public CompanyFilter withCompanyDepartment(int department_id) {
        addPathSegment("company_department");
        addPathSegment(String.valueOf(department_id));
        return this;
    }

    /**
     * Unlike withCompanyDepartment, the id here follows a company segment and is a company id.
     */
    public CompanyFilter createCompanyDepartment(int company_id) {
        addPathSegment("company_department");
        addPathSegment("company");
        addPathSegment(String.valueOf(company_id));
        return this;
    }

    /**
     * Same segments as deleteAdministrator without its trailing delete.
     */
    public CompanyFilter setAdministrator(int company_id) {
        addPathSegment("company_member");
        addPathSegment("company");
        addPathSegment(String.valueOf(company_id));
        addPathSegment("administrator");
        return this;
    }

    public CompanyFilter withDepartmentId(int department_id) {
        addPathSegment("company_department");
        addPathSegment(String.valueOf(department_id));
        return this;
    }

    public CompanyFilter deleteMembers(int company_id) {
        addPathSegment("company_member");
        addPathSegment("company");
        addPathSegment(String.valueOf(company_id));
        addPathSegment("delete");
        return this;
    }

    public CompanyFilter deleteAdministrator(int company_id) {
        addPathSegment("company_member");
        addPathSegment("company");
        addPathSegment(String.valueOf(company_id));
        addPathSegment("administrator");
        addPathSegment("delete");
        return this;
    }

    /**
     * deleteMembers, createMembers and inviteMember all start with company_member, company and the
     * id. inviteMember stops there, while the other two add delete or create.
     */
    public CompanyFilter inviteMember(int company_id) {
        addPathSegment("company_member");
        addPathSegment("company");
        addPathSegment(String.valueOf(company_id));
        return this;
    }

    public CompanyFilter createMembers(int company_id) {
        addPathSegment("company_member");
        addPathSegment("company");
        addPathSegment(String.valueOf(company_id));
        addPathSegment("create");
        return this;
    }

    /**
     * Takes a member id placed straight after company_member, with no company segment.
     */
    public CompanyFilter updateMember(int member_id) {
        addPathSegment("company_member");
        addPathSegment(String.valueOf(member_id));
        return this;
    }

    /**
     * Builds a space path rather than a company one: space, the id, members, then join_company.
     */
    public CompanyFilter withJoinCompany(int space_id) {
        addPathSegment("space");
        addPathSegment(String.valueOf(space_id));
        addPathSegment("members");
        addPathSegment("join_company");
        return this;
    }
}
