/*
 * Holds an app id, its value fields and lists of creating and updating users. It builds push
 * payloads by handing one shared collection to each AppValueField in turn, and each field adds its
 * own entries. createdBys has a getter but no setter.
 */
package com.bratelin.model;

import com.bratelin.model.appvalue.field.AppValueField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScreeningApp implements Serializable{
    
    private static final long serialVersionUID = 1075672154035630122L;
    
    private int appId;
    private List<AppValueField> fields;
    private List<com.bratelin.model2.User> createdBys;
    private List<com.bratelin.model2.User> updatedBys;
    
    
    public int getAppId() {
        return appId;
    }
    public void setAppId(int appId) {
        this.appId = appId;
    }
    public List<AppValueField> getFields() {
        return fields;
    }
    public void setFields(List<AppValueField> fields) {
        this.fields = fields;
    }
    public List<com.bratelin.model2.User> getCreatedBys() {
        return createdBys;
    }
    public List<com.bratelin.model2.User> getUpdatedBys() {
        return updatedBys;
    }
    public void setUpdatedBys(List<com.bratelin.model2.User> updatedBys) {
        this.updatedBys = updatedBys;
    }
    
    

    /**
     * Fields append to one list in list order. A null fields list throws NullPointerException, and
     * an empty one gives an empty list.
     */
    public ArrayList<HashMap<String, Object>> getViewPushable() {
        ArrayList<HashMap<String,Object>> fieldData = new ArrayList<HashMap<String,Object>>();
        for(AppValueField field : fields) {
            field.getViewPushData(fieldData);
        }
        
        return fieldData;
    }

    /**
     * Every field writes into the same map rather than each getting its own, so an empty fields
     * list yields an empty map.
     */
    public HashMap<String, Object> getScreeningPushable() {
        HashMap<String, Object> fieldData = new HashMap<String, Object>();
        for(AppValueField field : fields) {
            field.getScreeningPushData(fieldData);
        }
        return fieldData;
    }
    
}
