/*
 * Holds the data returned for a page's init call: ticket, user, table, version, app id and an
 * optional widget id. It can be made through its constructors or step by step through the nested
 * Builder, whose build passes all six values to the full constructor. widget_id is the only
 * private field and goes through its accessors; the others are public.
 */
package com.bratelin.jsbridge.model;

import com.bratelin.model2.Table;
import com.bratelin.model2.User;

import java.io.Serializable;

public class InitCallBack implements ICallBackResult {
    public String ticket;
    public User user;
    public Table table;
    public String version;
    public int app_id;
    public int getWidget_id() {
        return widget_id;
    }

    public void setWidget_id(int widget_id) {
        this.widget_id = widget_id;
    }

    private int widget_id;

    /**
     * Leaves widget_id at 0.
     */
    public InitCallBack(Table table, String ticket, User user, String version, int app_id) {
        this.table = table;
        this.ticket = ticket;
        this.user = user;
        this.version = version;
        this.app_id = app_id;
    }

    public InitCallBack(Table table, String ticket, User user, String version, int app_id, int widget_id) {
        this.table = table;
        this.ticket = ticket;
        this.user = user;
        this.version = version;
        this.app_id = app_id;
        this.widget_id = widget_id;
    }

    /**
     * Leaves every field null or zero.
     */
    public InitCallBack() {
    }

    @Override
    public String toString() {
        // The printed form leaves out widget_id.
        return "InitCallBack{" + "ticket='" + ticket + '\'' + ", user=" + user + ", table=" + table + ", version='" + version + '\'' + ", app_id=" + app_id + '}';
    }

    public static class Builder implements Serializable {
        private String ticket;
        private User user;
        private Table table;
        private String version;
        private int app_id;
        private int widget_id;

        public Builder setTable(Table table) {
            this.table = table;
            return this;
        }

        public Builder setApp_id(int app_id) {
            this.app_id = app_id;
            return this;
        }

        public Builder setTicket(String ticket) {
            this.ticket = ticket;
            return this;
        }

        public Builder setUser(User user) {
            this.user = user;
            return this;
        }

        public Builder setWidget_id(int widget_id) {
            this.widget_id = widget_id;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder() {
        }

        /**
         * Sets five values; widget_id stays 0 unless setWidget_id is called before build.
         */
        public Builder(Table table, String ticket, User user, String version, int app_id) {
            this.table = table;
            this.ticket = ticket;
            this.user = user;
            this.version = version;
            this.app_id = app_id;
        }

        /**
         * Each call creates a new InitCallBack from the builder's current values, so one builder
         * can produce several results; unset ints come out as 0 and unset references as null.
         */
        public InitCallBack build() {
            return new InitCallBack(table, ticket, user, version, app_id, widget_id);
        }
    }
}
