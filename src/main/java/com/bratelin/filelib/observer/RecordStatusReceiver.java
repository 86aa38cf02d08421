/*
 * Callback through which RecordStatusHandler.sendBroadcast delivers a recording status.
 */
package com.bratelin.filelib.observer;

import com.bratelin.filelib.controller.Status;

/**
 * 录音 状态 广播
 */
public interface RecordStatusReceiver {
    void onRecordStatusRecived(Status status);
}
