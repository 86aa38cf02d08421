/*
 * Callback through which RecordStatusHandler.update delivers each new recording status.
 */
package com.bratelin.filelib.observer;

import com.bratelin.filelib.controller.Status;

/**
 * 录音观察者
 */
public interface RecordStatusObserver {
    void onRecordStatusChanged(Status status);
}
