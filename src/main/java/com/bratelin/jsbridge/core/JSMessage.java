/*
 * Holds one call from page script: the action name, its JSON params and the callback to answer.
 */
package com.bratelin.jsbridge.core;

import java.io.Serializable;

import org.json.JSONObject;

public class JSMessage implements Serializable {
    public JSONObject params;
    public String action;
    public String callback;
}
