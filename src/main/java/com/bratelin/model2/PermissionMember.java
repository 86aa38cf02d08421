/*
 * Wraps a table user with a flag that says whether the user already holds the permission, so
 * members can be sorted and compared. isChangable is fixed in the constructor as the inverse of
 * the initial flag. setIsPermissionMember changes only the flag and leaves isChangable as it was.
 */
package com.bratelin.model2;

import java.io.Serializable;

public class PermissionMember implements Serializable, Comparable<PermissionMember> {
    private Table.User user;
    private boolean isPermissionMember;
    private boolean isChangable;

    public boolean isChangable() {
        return isChangable;
    }

    public PermissionMember(Table.User user, boolean isPermissionMember) {
        this.isPermissionMember = isPermissionMember;
        this.user = user;
        // A member created with isPermissionMember true gets isChangable false, and the reverse.
        isChangable = !isPermissionMember;
    }

    public Table.User getUser() {
        return user;
    }

    public void setUser(Table.User user) {
        this.user = user;
    }

    public boolean isPermissionMember() {
        return isPermissionMember;
    }

    public void setIsPermissionMember(boolean isPermissionMember) {
        this.isPermissionMember = isPermissionMember;
    }

    @Override
    public boolean equals(Object p) {
        // Compares the user and the flag; any argument that is not a PermissionMember is unequal.
        if (this == p) {
            return true;
        }
        if (!(p instanceof PermissionMember)) {
            return false;
        }
        PermissionMember other = (PermissionMember) p;
        return other.isPermissionMember == isPermissionMember
                && (user == null ? other.user == null : user.equals(other.user));
    }

    @Override
    public int hashCode() {
        // Table.User overrides equals but not hashCode, so only the flag can go into the hash.
        return isPermissionMember ? 1 : 0;
    }

    @Override
    public int compareTo(PermissionMember another) {
        // Negating both flags puts holders first. For a holder against a non-holder it compares
        // false with true, which gives a negative result. Equal flags give 0, whatever the users
        // are.
        return ((Boolean) !isPermissionMember).compareTo((Boolean) !another.isPermissionMember);
    }
}
