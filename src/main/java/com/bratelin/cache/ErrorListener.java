package com.bratelin.cache;

import com.bratelin.base.HBException;

/**
 * Callback for failures already converted into an HBException rather than a raw Throwable.
 */
public interface ErrorListener {
    /**
     * Handle an error that occurred during a request.
     *
     * @param e The error.
     */
    public void onErrorOccured(HBException e);
}
