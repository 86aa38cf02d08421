/*
 * Builds space request paths on the v2/ base, or on a base the caller gives. Nearly every method
 * starts with space, then addLineSegment, then the space id, and may add member actions after it.
 * withJoined and withPaper are the exceptions and take no space id.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class SpaceFilter extends Filter {

    public SpaceFilter() {
        super("v2/");
    }

    /**
     * The given path is used as the base with nothing added in front.
     */
    public SpaceFilter(String uriPath) {
        super(uriPath);
    }

    public SpaceFilter withSpaceIdMember(int spaceId) {
        addPathSegment("space");
        addLineSegment();
        addPathSegment(String.valueOf(spaceId));
        addPathSegment("members");
        return this;
    }

    /**
     * withSpaceId, withUpdate and withIsAdmin append identical segments: space, a line segment,
     * then the id.
     */
    public SpaceFilter withSpaceId(int spaceId) {
        addPathSegment("space");
        addLineSegment();
        addPathSegment(String.valueOf(spaceId));
        return this;
    }

    public SpaceFilter withUpdate(int spaceId) {
        addPathSegment("space");
        addLineSegment();
        addPathSegment(String.valueOf(spaceId));
        return this;
    }

    /**
     * Member actions use the singular member followed by the action, while withSpaceIdMember ends
     * in the plural members.
     */
    public SpaceFilter withinvite(int spaceId) {
        addPathSegment("space");
        addLineSegment();
        addPathSegment(String.valueOf(spaceId));
        addPathSegment("member");
        addPathSegment("invite");
        return this;
    }

    public SpaceFilter withLeave(int spaceId) {
        addPathSegment("space");
        addLineSegment();
        addPathSegment(String.valueOf(spaceId));
        addPathSegment("member");
        addPathSegment("leave");
        return this;
    }

    /**
     * Puts the user id where the other member methods put an action name. For example, space 3 and
     * user 8 give space, 3, member, 8.
     */
    public SpaceFilter withMember(int spaceId, int user_id) {
        addPathSegment("space");
        addLineSegment();
        addPathSegment(String.valueOf(spaceId));
        addPathSegment("member");
        addPathSegment(String.valueOf(user_id));
        return this;
    }

    /**
     * Takes no id and uses the plural spaces segment followed by joined.
     */
    public SpaceFilter withJoined() {
        addPathSegment("spaces");
        addLineSegment();
        addPathSegment("joined");
        return this;
    }



    public SpaceFilter withJoin(int spaceId) {
        addPathSegment("space");
        addLineSegment();
        addPathSegment(String.valueOf(spaceId));
        addPathSegment("member");
        addPathSegment("join");
        return this;
    }
    public SpaceFilter withIsAdmin(int spaceId) {
        addPathSegment("space");
        addLineSegment();
        addPathSegment(String.valueOf(spaceId));
        return this;
    }


    /**
     * The time stamp string is appended unchanged and is followed by a second addLineSegment call;
     * this is the only method here that ends with one.
     */
    public SpaceFilter withPaper(String unixtimeStamp) {
        addPathSegment("space");
        addLineSegment();
        addPathSegment("paper");
        addPathSegment(unixtimeStamp);
        addLineSegment();
        return this;
    }

    /**
     * Returns nothing, so it cannot be chained like the methods above; the path ends in
     * update_table_order.
     */
    public void withUpdateAppOrder(int spaceId) {
        addPathSegment("space");
        addLineSegment();
        addPathSegment(String.valueOf(spaceId));
        addPathSegment("update_table_order");
    }

    /**
     * Also returns nothing; bulk_invite follows member where withinvite uses invite.
     */
    public void inviteDepartments(int spaceId) {
        addPathSegment("space");
        addLineSegment();
        addPathSegment(String.valueOf(spaceId));
        addPathSegment("member");
        addPathSegment("bulk_invite");
    }
}
