package com.bratelin.model2;

import java.util.List;

/**
 * A page of company members: the members and their total.
 */
public class CompanyMembers {
    private List<CompanyMember> members;
    private int total;

    public List<CompanyMember> getMembers() {
        return members;
    }

    public int getTotal() {
        return total;
    }
}
