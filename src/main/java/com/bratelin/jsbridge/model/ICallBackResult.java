package com.bratelin.jsbridge.model;

import java.io.Serializable;

/**
 * Marker type for results sent back to page callbacks; it only adds Serializable.
 */
public interface ICallBackResult extends Serializable {
}
