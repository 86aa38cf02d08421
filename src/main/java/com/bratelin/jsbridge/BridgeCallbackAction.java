/*
 * Holds two fixed JSON payloads, a reload action and a cancelled flag, each kept in its action
 * field.
 */
package com.bratelin.jsbridge;

public enum BridgeCallbackAction {
    RELOAD("{\"action\":\"reload\"}"),
    CANCELLED("{\"cancelled\":\"true\"}");

    public final String action;

    BridgeCallbackAction(String action) {
        this.action = action;
    }
}
