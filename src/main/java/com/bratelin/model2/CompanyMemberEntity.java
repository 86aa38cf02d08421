package com.bratelin.model2;

/**
 * The same page of company members, under the name the member list and search requests use.
 */
public class CompanyMemberEntity extends CompanyMembers {
}
