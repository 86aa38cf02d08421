/*
 * Keeps two independent static lists of status listeners and passes each recording status to them
 * in registration order. update notifies the observer list and sendBroadcast notifies the receiver
 * list. One shared handler instance is created lazily on first request.
 */
package com.bratelin.filelib.observer;

import com.bratelin.filelib.controller.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音状态处理器
 */
public class RecordStatusHandler {

    private static RecordStatusHandler instance = null;

    /**
     * Public and static, so these lists are shared across the process. Duplicates are allowed, so
     * registering the same listener twice delivers each status to it twice.
     */
    public static final List<RecordStatusObserver> STATUS_OBSERVER_LIST = new ArrayList<>();
    public static final List<RecordStatusReceiver> RECEIVER_OBSERVER_LIST = new ArrayList<>();

    private RecordStatusHandler() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static RecordStatusHandler getInstance() {
        if (instance == null) {
            instance = new RecordStatusHandler();
        }
        return instance;
    }

    public void registerObserver(RecordStatusObserver observer) {
        STATUS_OBSERVER_LIST.add(observer);
    }

    public void registerReceiver(RecordStatusReceiver receiver) {
        RECEIVER_OBSERVER_LIST.add(receiver);
    }


    public void ungisterObserver(RecordStatusObserver observer) {
        // List.remove drops only the first matching entry.
        STATUS_OBSERVER_LIST.remove(observer);
    }

    public void ungisterReceiver(RecordStatusReceiver receiver) {
        RECEIVER_OBSERVER_LIST.remove(receiver);
    }

    public void update(Status status) {
        for (RecordStatusObserver o : STATUS_OBSERVER_LIST) {
            o.onRecordStatusChanged(status);
        }
    }

    public void sendBroadcast(Status status) {

        for (RecordStatusReceiver o : RECEIVER_OBSERVER_LIST) {
            o.onRecordStatusRecived(status);
        }
    }

    /**
     * Empties both lists at once, so no listener hears later statuses until it registers again.
     */
    public void clearAll() {
        RECEIVER_OBSERVER_LIST.clear();
        STATUS_OBSERVER_LIST.clear();
    }
}
