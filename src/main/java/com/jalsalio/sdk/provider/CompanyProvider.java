/*
 * Wraps company, member, administrator and department endpoints as Request objects built from the
 * inherited get, post, put and delete calls. Each method creates a fresh CompanyFilter, picks the
 * route with one builder call and, when needed, packs arguments into a body, so no state is kept
 * between calls. The Filter-returning methods hand back a route alone for callers that issue
 * requests themselves. Ids and counts go as strings in HashMap<String, String> bodies, while
 * Object-valued maps carry ints, lists or member fields unconverted.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.Company;
import com.bratelin.model2.CompanyAdministrator;
import com.bratelin.model2.CompanyDepartment;
import com.bratelin.model2.CompanyMember;
import com.bratelin.model2.CompanyMemberEntity;
import com.bratelin.model2.CompanyMembers;
import com.bratelin.model2.CompanyPackage;
import com.bratelin.model2.SpaceMember;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.CompanyFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.HashMap;
import java.util.List;

public class CompanyProvider extends VolleyProvider {

    public Request<Company []> getCompanyList(){
        CompanyFilter filter = new CompanyFilter().withCompanies();
        return get(filter, Company[].class);
    }
    
    public Request<Company> getCompany(int companyId){
        CompanyFilter filter = new CompanyFilter().withCompany(companyId);
        return get(filter, Company.class);
    }

    public Request<CompanyPackage> getCompanyPackage(int companyId) {
        CompanyFilter filter = new CompanyFilter().withCompanyPackage(companyId);
        return get(filter, CompanyPackage.class);
    }

    /**
     * Same route as getCompanyList, returned without building a request.
     */
    public Filter getCompanyListFilter() {
        return new CompanyFilter().withCompanies();
    }
    
    public Request<CompanyAdministrator []> getAdminstratorList(int companyId) {
        CompanyFilter filter = new CompanyFilter().withAdminstrators(companyId);
        return get(filter, CompanyAdministrator[].class);
    }

    /**
     * Both getCompanyMember overloads and findCompanyMember use this route too; only their bodies
     * differ.
     */
    public Filter getCompanyMemberFilter(int companyId) {
        return new CompanyFilter().withCompanyMember(companyId);
    }

    /**
     * Posts the caller's department-member object and reads CompanyMembers, unlike the paged
     * overload, which reads CompanyMemberEntity.
     */
    public Request<CompanyMembers> getCompanyMember(int companyId,
            CompanyMember.PushCompanyDepartmentMember pushCompanyDepartmentMember) {
        CompanyFilter filter = new CompanyFilter().withCompanyMember(companyId);
        return post(filter, pushCompanyDepartmentMember, CompanyMembers.class);
    }
    
    /**
     * Paging travels in the POST body: limit 20 and offset 40 become the strings "20" and "40".
     */
    public Request<CompanyMemberEntity> getCompanyMember(int companyId, int limit, int offset) {
        CompanyFilter filter = new CompanyFilter().withCompanyMember(companyId);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("limit", String.valueOf(limit));
        param.put("offset", String.valueOf(offset));
        return post(filter, param, CompanyMemberEntity.class);
    }

    /**
     * Same body as the paged overload plus a search key holding the text as given.
     */
    public Request<CompanyMemberEntity> findCompanyMember(int companyId, String search, int limit,
            int offset) {
        CompanyFilter filter = new CompanyFilter().withCompanyMember(companyId);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("limit", String.valueOf(limit));
        param.put("offset", String.valueOf(offset));
        param.put("search", search);
        return post(filter, param, CompanyMemberEntity.class);
    }
    
    public Request<Void> acceptInvite(int companyId) {
        CompanyFilter filter = new CompanyFilter().acceptInvite(companyId);
        return get(filter, Void.class);
    }

    /**
     * Uses the same route builder as getCompanyDepartments.
     */
    public Filter getCompanyDepartmentFilter(int company_departmentId) {
        return new CompanyFilter().withCompanyAndDepartmentId(company_departmentId);
    }

    public Request<CompanyDepartment> getCompanyDepartment(int company_departmentId) {
        CompanyFilter filter = new CompanyFilter().withCompanyDepartment(company_departmentId);
        return get(filter, CompanyDepartment.class);
    }

    public Request<CompanyDepartment> getCompanyDepartments(int companyId) {
        CompanyFilter filter = new CompanyFilter().withCompanyAndDepartmentId(companyId);
        return get(filter, CompanyDepartment.class);
    }

    /**
     * Shares the withDepartmentId route with editCompanyDepartment, so the HTTP verb alone selects
     * removal or update.
     */
    public Request<Void> deleteCompanyDepartment(int department_id) {
        CompanyFilter filter = new CompanyFilter().withDepartmentId(department_id);
        return delete(filter, Void.class);
    }

    public Request<Void> editCompanyDepartment(int company_department_id, int parent_id,
            String name) {
        CompanyFilter filter = new CompanyFilter().withDepartmentId(company_department_id);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("name", name);
        param.put("parent_id", String.valueOf(parent_id));
        return put(filter, param, Void.class);
    }

    /**
     * setAdministrator and deleteAdministrator both post one company_member_id string and read
     * back a CompanyMember; only the route differs.
     */
    public Request<CompanyMember> setAdministrator(int company_id, int company_member_id) {
        CompanyFilter filter = new CompanyFilter().setAdministrator(company_id);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("company_member_id", String.valueOf(company_member_id));
        return post(filter, param, CompanyMember.class);
    }

    public Request<Void> deleteMembers(int companyId, int[] company_member_ids) {
        CompanyFilter filter = new CompanyFilter().deleteMembers(companyId);
        // The ids go in a typed body object, and delete_from_space is fixed at 0 on every call.
        CompanyMember.PushCompanyMemberDelete pushCompanyMemberDelete = new CompanyMember.PushCompanyMemberDelete();
        pushCompanyMemberDelete.setCompany_member_ids(company_member_ids);
        // 不删除空间用户
        pushCompanyMemberDelete.setDelete_from_space(0);
        return post(filter, pushCompanyMemberDelete, Void.class);
    }

    public Request<CompanyMember> deleteAdministrator(int company_id, int company_member_id) {
        CompanyFilter filter = new CompanyFilter().deleteAdministrator(company_id);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("company_member_id", String.valueOf(company_member_id));
        return post(filter, param, CompanyMember.class);
    }

    /**
     * Reuses getCompany's single-company route with a PUT carrying only the name.
     */
    public Request<Company> updateCompanyName(int companyId, String name) {
        CompanyFilter filter = new CompanyFilter().withCompany(companyId);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("name", name);
        return put(filter, param, Company.class);
    }

    /**
     * Posts the whole member object, whereas updateMember copies six chosen fields into a map.
     */
    public Request<CompanyMember> inviteMember(int companyId, CompanyMember.Member member) {
        CompanyFilter filter = new CompanyFilter().inviteMember(companyId);
        return post(filter, member, CompanyMember.class);
    }

    /**
     * Only department id, name, gender, email, phone and position are sent, and values are not
     * converted, so a null getter result becomes a null map value.
     */
    public Request<CompanyMember> updateMember(int companyId, CompanyMember.Member member) {
        CompanyFilter filter = new CompanyFilter().updateMember(companyId);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("company_department_id", member.getCompany_department_id());
        param.put("name", member.getName());
        param.put("gender", member.getGender());
        param.put("email", member.getEmail());
        param.put("phone", member.getPhone());
        param.put("position", member.getPosition());
        return put(filter, param, CompanyMember.class);
    }
    
    /**
     * parent_id goes in as an int here, while editCompanyDepartment sends it as a string.
     */
    public Request<CompanyDepartment> createSubDepartment(int companyId, String name, int parentDepartmentId) {
        CompanyFilter filter = new CompanyFilter().createCompanyDepartment(companyId);
        HashMap<String, Object> param = new HashMap<>();
        param.put("name", name);
        param.put("parent_id", parentDepartmentId);
        return post(filter, param, CompanyDepartment.class);
    }
    
    /**
     * Routed by space id, with the company id sent in the body as a string and
     * exclude_company_member as the int 1.
     */
    public Request<SpaceMember []> getSpaceMemberExcludeFromCompany(int spaceId, int company_id) {
        CompanyFilter filter = new CompanyFilter().withJoinCompany(spaceId);
        HashMap<String, Object> param = new HashMap <>(2);
        param.put("company_id", String.valueOf(company_id));
        param.put("exclude_company_member", 1);
        return post(filter, param, SpaceMember[].class);
    }
    
    /**
     * All members go under a single members key, so they are created in one POST and come back as
     * an array.
     */
    public Request<CompanyMember[] > createCompanyMembers(int company_id, List<CompanyMember.Member> members){
        CompanyFilter filter =  new CompanyFilter().createMembers(company_id);
        HashMap<String, Object> param = new HashMap<>(1);
        param.put("members", members);
        return post(filter, param, CompanyMember[].class);
    }


}
