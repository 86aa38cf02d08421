/*
 * Callbacks through which recording state drives the recording panel's time, status, visibility
 * and volume.
 */
package com.bratelin.filelib.controller;

public interface IRecordView {


    void setRecordTime(String formatTime);

    void setRecordStatus(Status status);

    void showRecordView();

    void dismissRecordView();

    void updateVolume(int value);
}
