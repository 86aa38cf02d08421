/*
 * Manages space membership: listing members, changing a role, removing a member, and inviting or
 * joining. Each method builds a SpaceFilter or SpaceMemberFilter and sends it through the
 * inherited get, put, post or delete. getFilterBy returns the member-list filter without sending
 * it, so that MultiRequestProvider can batch it.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.SpaceMember;
import com.bratelin.model2.post.Account;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.ReturnField;
import com.jalsalio.sdk.filter.SpaceFilter;
import com.jalsalio.sdk.filter.SpaceMemberFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.HashMap;

/**
 * 团队成员Provider
 */
public class SpaceMemberProvider extends VolleyProvider{

    /**
     * 获取团队成员列表
     *
     * @param spaceId 成员所属团队id
     * @return 团队成员数组
     */
    public Request<SpaceMember[]> getAll(int spaceId){
        SpaceFilter filter = new SpaceFilter().withSpaceIdMember(spaceId);
        ReturnField returnField = new ReturnField();
        // The return field list asks for is_company_member and "*". getFilterBy below builds the
        // same URI without this list, so batched member lists carry no return fields.
        returnField.addField("is_company_member");
        returnField.addField("*");
        filter.setFields(returnField);
        return get(filter,SpaceMember[].class);
    }

    /**
     * 更新成员权限
     * @param spaceMemberId 要修改的成员id
     * @param role 成员角色
     * @return 成员某些信息
     */
    public Request<SpaceMember> updateRole(int spaceMemberId,String role){
        SpaceMemberFilter filter =new SpaceMemberFilter();
        // The member id is passed in through withSpaceId. delete builds its filter the same way.
        filter.withSpaceId(spaceMemberId);
        HashMap<String,String> hashMap = new HashMap<>(1);
        hashMap.put("role",role);
        return put(filter,hashMap,SpaceMember.class);
    }

    /**
     * 删除成员
     * @param spaceMemberId 要删除的成员id
     */
    public Request<Object> delete(int spaceMemberId){
        SpaceMemberFilter filter =new SpaceMemberFilter();
        filter.withSpaceId(spaceMemberId);
        return delete(filter);
    }

    /**
     * 邀请用户加入项目
     *
     * @param account 要邀请的用户信息，Account类的实体
     */
    public Request<Void> invite(int spaceId, Account account){
        SpaceFilter filter = new SpaceFilter();
        // withinvite is called for its effect on filter; its return value is not used.
        filter.withinvite(spaceId);
        return post(filter,account,Void.class);
    }

    /**
     * 用户申请加入项目
     */
    public Request<Void> join(int spaceId){
        SpaceFilter filter = new SpaceFilter().withJoin(spaceId);
        // Joining needs no body, so null is posted. joinByInviteCode uses the same join URI with
        // invite_code in the body.
        return post(filter,null,Void.class);
    }

    /**
     * 用户通过邀请码申请加入项目
     */
    public Request<Void> joinByInviteCode(int spaceId, String inviteCode){
        SpaceFilter filter = new SpaceFilter().withJoin(spaceId);
        HashMap<String,String> hashMap = new HashMap<>(1);
        hashMap.put("invite_code",inviteCode);
        return post(filter,hashMap,Void.class);
    }

    public Filter getFilterBy(int spaceId){
        return new SpaceFilter().withSpaceIdMember(spaceId);
    }

}
