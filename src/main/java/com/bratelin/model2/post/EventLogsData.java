package com.bratelin.model2.post;

import com.bratelin.model2.EventLog;

import java.util.ArrayList;

/**
 * Body that uploads the stored event logs of one device.
 */
public class EventLogsData {
    private String uuid;
    private ArrayList<EventLog> data;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setData(ArrayList<EventLog> data) {
        this.data = data;
    }
}
