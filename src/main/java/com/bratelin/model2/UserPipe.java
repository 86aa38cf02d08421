/*
 * Builds a request body that names a node, an action string, action data with an expires_in value
 * and a space id. The constructor fills all four, so a new instance is complete without further
 * setters.
 */
package com.bratelin.model2;

import java.io.Serializable;

public class UserPipe implements Serializable {

    private String node_id;
    private String action;
    private ActionDataBean action_data;
    private DataBean data;

    /**
     * Reads action.name directly, so a null action throws NullPointerException here; action_data
     * always starts with its default expires_in.
     */
    public UserPipe(String node_id, long spaceId, Action action) {
        this.node_id = node_id;
        setAction(action.name);
        setData(new DataBean(spaceId));
        setAction_data(new ActionDataBean());
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public ActionDataBean getAction_data() {
        return action_data;
    }

    public void setAction_data(ActionDataBean action_data) {
        this.action_data = action_data;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class ActionDataBean implements Serializable {

        /**
         * Defaults to 86400 unless setExpires_in changes it.
         */
        private int expires_in = 86400;

        public int getExpires_in() {
            return expires_in;
        }

        public void setExpires_in(int expires_in) {
            this.expires_in = expires_in;
        }
    }

    public static class DataBean implements Serializable {
        public DataBean(long space_id) {
            this.space_id = space_id;
        }

        private long space_id;

        public long getSpace_id() {
            return space_id;
        }

        public void setSpace_id(long space_id) {
            this.space_id = space_id;
        }
    }

    /**
     * The action strings allowed in UserPipe; the constructor stores each constant's name string
     * in the action field, not the enum name.
     */
    public enum Action{
        SYNC_LOGIN("sync_login");

        Action(String name) {
            this.name = name;
        }

        private String name;
    }

}
