/*
 * Plain Serializable holder for a verified flag, a space name, a user name and a User.Avatar. Each
 * value has its own accessor pair with no checks, so any value is stored as given, null included.
 * Java serialization of an instance also covers the held avatar.
 */
package com.bratelin.model2;

import java.io.Serializable;

public class InviterInfo implements Serializable {

    private boolean verified;
    private String space_name;
    private String user_name;
    
    private User.Avatar avatar;

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getSpace_name() {
        return space_name;
    }

    public void setSpace_name(String space_name) {
        this.space_name = space_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public User.Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(User.Avatar avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        // Null fields print as the text null rather than failing, and the avatar is printed by its
        // own toString.
        return "InviterInfo{" +
                "verified=" + verified +
                ", space_name='" + space_name + '\'' +
                ", user_name='" + user_name + '\'' +
                ", avatar=" + avatar +
                '}';
    }
}
