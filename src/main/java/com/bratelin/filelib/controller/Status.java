/*
 * Recording session states that RecorderHelper switches on to drive its panel.
 */
package com.bratelin.filelib.controller;

public enum Status {
    RECORDING,
    RESUME,
    PREPARING,
    PAUSE,
    CANCELLED,
    FINISHED
}
