/*
 * Holds a user's contact details, sign-in accounts and notification switches on top of the id,
 * name and avatar inherited from Table.User, and nests the small shapes sent and received around
 * users. Builder collects only userId, name and avatar and passes itself to the private
 * constructor, which copies those three through the inherited setters. Every other field keeps its
 * Java default (0, null or false) until its own setter is called.
 */
package com.bratelin.model2;

import java.io.Serializable;
import java.util.List;

/**
 * A user or contact, as the server sends it and as it is stored. userAccounts is kept in the
 * database as its JSON string (accountsString); the helpers fill one from the other.
 */
public class User extends Table.User implements Serializable {

    /**
     * This id is separate from the inherited userId, which is the value Builder sets; setId is the
     * only code here that writes it.
     */
    private long id;
    private String email;
    private String phone;
    private String pinyin;
    private String gender;
    private String title;
    /**
     * The accounts as a list; setUserAccounts stores only the list, and setAccountsString stores
     * only the string, so neither setter changes the other field.
     */
    private List<UserAccount> userAccounts;
    private String accountsString;
    /**
     * The four notification switches start false and change only through their setters.
     */
    private boolean sendDailyPaper;
    private boolean sendEmailNotification;
    private boolean sendMailNotification;
    private boolean sendMobileNotification;

    public User() {
    }

    /**
     * Private so that a partly built User comes only from Builder.build; it reads the three
     * builder fields and nothing else.
     */
    private User(Builder builder) {
        setUserId(builder.userId);
        setName(builder.name);
        setAvatar(builder.avatar);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<UserAccount> getUserAccounts() {
        return userAccounts;
    }

    public void setUserAccounts(List<UserAccount> userAccounts) {
        this.userAccounts = userAccounts;
    }

    public String getAccountsString() {
        return accountsString;
    }

    public void setAccountsString(String accountsString) {
        this.accountsString = accountsString;
    }

    public boolean isSendDailyPaper() {
        return sendDailyPaper;
    }

    public void setSendDailyPaper(boolean sendDailyPaper) {
        this.sendDailyPaper = sendDailyPaper;
    }

    public boolean isSendEmailNotification() {
        return sendEmailNotification;
    }

    public void setSendEmailNotification(boolean sendEmailNotification) {
        this.sendEmailNotification = sendEmailNotification;
    }

    public boolean isSendMailNotification() {
        return sendMailNotification;
    }

    public void setSendMailNotification(boolean sendMailNotification) {
        this.sendMailNotification = sendMailNotification;
    }

    public boolean isSendMobileNotification() {
        return sendMobileNotification;
    }

    public void setSendMobileNotification(boolean sendMobileNotification) {
        this.sendMobileNotification = sendMobileNotification;
    }

    /**
     * Each setter returns the same builder, so calls chain, e.g. new
     * Builder().setUserId(7).setName(name).build(); a field never set passes on 0 or null.
     */
    public static class Builder {
        private int userId;
        private String name;
        private String avatar;

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        /**
         * Each call makes a new User from the builder's current values, so one builder can produce
         * several users.
         */
        public User build() {
            return new User(this);
        }
    }

    /**
     * One sign-in account of the user, e.g. type "phone", "email" or "wechat".
     */
    public static class UserAccount implements Serializable {
        private String type;
        private String account;

        public String getType() {
            return type;
        }

        public String getAccount() {
            return account;
        }
    }

    /**
     * Avatar links in two sizes, as invitation info sends them.
     */
    public static class Avatar implements Serializable {
        private String mediumLink;
        private String largeLink;

        public String getMediumLink() {
            return mediumLink;
        }

        public String getLargeLink() {
            return largeLink;
        }
    }

    /**
     * Rights a user holds in a space, as the strings of Space.getRights().
     */
    public enum Right {
        /**
         * The only right listed; its value is the string compared against the rights strings.
         */
        MANAGE("manage");

        public final String value;

        Right(String value) {
            this.value = value;
        }
    }

    /**
     * Body of a user search: by keyword within a space, or by user ids.
     */
    public static class PushUserFindData implements Serializable {
        private String keyword;
        /**
         * An int with no default, so a body built without setLimit carries a limit of 0.
         */
        private int limit;
        private String spaceId;
        /**
         * Ids here are Long, while the keyword search is scoped by spaceId as a String.
         */
        private List<Long> userIds;

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public void setSpaceId(String spaceId) {
            this.spaceId = spaceId;
        }

        public void setUserIds(List<Long> userIds) {
            this.userIds = userIds;
        }
    }
}
