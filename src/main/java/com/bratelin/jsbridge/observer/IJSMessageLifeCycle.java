/*
 * Callbacks that mark an observer idle on pause and active again on resume.
 */
package com.bratelin.jsbridge.observer;

public interface IJSMessageLifeCycle {
    public void onPause(IJSMessageObserver observer);

    public void onResume(IJSMessageObserver observer);


}
