/*
 * Builds space member paths under v2/space_member/: a space id alone, a space id with a member's
 * user id, or an invite with account and role query parameters.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class SpaceMemberFilter extends Filter {

    public SpaceMemberFilter() {
        super("v2/space_member/");
    }

    public SpaceMemberFilter withMember(int spaceId, int user_id) {
        addPathSegment(String.valueOf(spaceId));
        addPathSegment("member");
        addPathSegment(String.valueOf(user_id));
        return this;
    }

    public SpaceMemberFilter withSpaceId(long space_id) {
        addPathSegment(String.valueOf(space_id));

        return this;
    }

    /**
     * The role parameter is fixed to member. The account string is added as given, after the
     * invite segment.
     */
    public SpaceMemberFilter withAccount(String account) {
        addPathSegment("invite");

        addQueryParameter("account", account);
        addQueryParameter("role", "member");
        return this;
    }
}
