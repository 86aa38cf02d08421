/*
 * Process-wide observer registry: getInstance lazily creates one handler, add and remove edit a
 * static list, and notifyThemAll calls update on every registered observer in the order they were
 * added.
 */
package com.bratelin.push;

import java.util.ArrayList;

public class PushMessageHandler implements IPushMessageHandler  {
    private static PushMessageHandler instance = null;
    /**
     * Static, so every handler shares it; an observer added twice is notified twice, and remove
     * drops only its first match.
     */
    private static ArrayList<IPushMessageObserver> observerList = new ArrayList<IPushMessageObserver>();
    private PushMessageHandler() {

    }

    public static PushMessageHandler getInstance() {
        if (instance == null) {
            instance = new PushMessageHandler();
        }
        return instance;
    }

    @Override
    public void add(IPushMessageObserver observer) {
        observerList.add(observer);
    }

    @Override
    public void remove(IPushMessageObserver observer) {
        observerList.remove(observer);
    }

    @Override
    public void notifyThemAll() {
        if (observerList != null) {
            for (IPushMessageObserver observer : observerList) {
                observer.update();
            }
        }
    }
}
