/*
 * Holds one usage event: a code, a creation time and an optional Data object, together with
 * dataStr, the JSON text of that object. setData serializes into dataStr and setDataStr parses
 * into data, so each setter keeps the pair in step, and a null passed to either clears both. id,
 * dataStr and daoSession are transient, so Gson and other serializers that honour the modifier
 * write only code, data and createdOn.
 */
package com.bratelin.model2;

import com.bratelin.greendao.DaoSession;
import com.jalsalio.sdk.JsonParser;

/**
 * A usage event kept by EventLogDao until it is uploaded. The data object is stored as its JSON
 * string (dataStr) and sent as "data".
 */
public class EventLog {
    private transient DaoSession daoSession;
    private transient Long id;
    private String code;
    private Data data;
    private transient String dataStr;
    private String createdOn;

    public EventLog() {
    }

    /**
     * Leaves data and dataStr null, so the event carries no data object.
     */
    public EventLog(String code, String createdOn) {
        this.code = code;
        this.createdOn = createdOn;
    }

    public EventLog(String code, String dataStr, String createdOn) {
        this.code = code;
        this.createdOn = createdOn;
        // Goes through setDataStr so that data is parsed from the same string.
        setDataStr(dataStr);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setData(Data data) {
        this.data = data;
        // Rebuilds the JSON text whenever the object changes; a later change made inside the same
        // Data object is not reflected until setData is called again.
        this.dataStr = data == null ? null : JsonParser.toJson(data);
    }

    public String getDataStr() {
        return dataStr;
    }

    public void setDataStr(String dataStr) {
        this.dataStr = dataStr;
        // Parses the text back into a Data object, so data always matches the last string set.
        this.data = dataStr == null ? null : JsonParser.fromJson(dataStr, Data.class);
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * Where the event happened; unset parts stay out of the JSON.
     */
    public static class Data {
        private String spaceId;
        private String appId;
        private String itemId;
        private String userId;
        private String applicationId;
        private MonitorException object;

        public void setSpaceId(String spaceId) {
            this.spaceId = spaceId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setApplicationId(String applicationId) {
            this.applicationId = applicationId;
        }

        public void setObject(MonitorException object) {
            this.object = object;
        }
    }
}
