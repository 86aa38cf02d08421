/*
 * Holds the request payload for one target permission: lists of user ids, company department ids
 * and space member group ids. Each list is null until it is set. The lists hold boxed Integer
 * values, so a list can contain null entries, and an empty list stays distinct from a null one.
 * toString prints all four fields.
 */
package com.bratelin.model2;

import java.io.Serializable;
import java.util.List;

public class PermissionParams  implements Serializable {
    /**
     * Defaults to 0 when never set, because an int field cannot be null.
     */
    private int target_permission_id;

    public int getTarget_permission_id() {
        return target_permission_id;
    }

    public void setTarget_permission_id(int target_permission_id) {
        this.target_permission_id = target_permission_id;
    }

    public List<Integer> getUser_ids() {
        return user_ids;
    }

    public void setUser_ids(List<Integer> user_ids) {
        this.user_ids = user_ids;
    }

    public List<Integer> getCompany_department_ids() {
        return company_department_ids;
    }

    public void setCompany_department_ids(List<Integer> company_department_ids) {
        this.company_department_ids = company_department_ids;
    }

    @Override
    public String toString() {
        return "PermissionParams{" +
                "target_permission_id=" + target_permission_id +
                ", user_ids=" + user_ids +
                ", company_department_ids=" + company_department_ids +
                ", space_member_group_ids=" + space_member_group_ids +
                '}';
    }

    public List<Integer> getSpace_member_group_ids() {
        return space_member_group_ids;
    }

    public void setSpace_member_group_ids(List<Integer> space_member_group_ids) {
        this.space_member_group_ids = space_member_group_ids;
    }

    /**
     * Has no initializer and is not filled by any constructor, so the getter returns null until
     * the setter runs.
     */
    private List<Integer> user_ids;
    private List<Integer> company_department_ids;
    private List<Integer> space_member_group_ids;
}
