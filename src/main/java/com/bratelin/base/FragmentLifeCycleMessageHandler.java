/*
 * Process-wide singleton that relays lifecycle events to registered IFragmentLifeCycle observers.
 * Callers register observers with add and then call the notify methods. Each notify method walks
 * the shared list in registration order and invokes the matching callback. notifyOnDestroy also
 * drops each observer after calling it, so afterwards the list is empty and observers must be
 * added again to hear later events.
 */
package com.bratelin.base;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentLifeCycleMessageHandler {
    private static FragmentLifeCycleMessageHandler instance = null;


    public static FragmentLifeCycleMessageHandler getInstance() {
        if (instance == null) {
            instance = new FragmentLifeCycleMessageHandler();
        }
        return instance;
    }

    private FragmentLifeCycleMessageHandler() {

    }

    /**
     * Static, so every observer is shared process-wide. An observer stays registered until
     * notifyOnDestroy has notified it.
     */
    private static ArrayList<IFragmentLifeCycle> observerList = new ArrayList<IFragmentLifeCycle>();

    public void add(IFragmentLifeCycle iFragmentLifeCycle) {
        // An observer that is already registered is not added again.
        if (!observerList.contains(iFragmentLifeCycle)) {
            observerList.add(iFragmentLifeCycle);
        }
    }

    public void notifyOnActivityCreate() {
        if (!observerList.isEmpty()) {
            // Observers must not call add from inside a callback. Changing the list during this
            // iteration makes the iterator throw ConcurrentModificationException.
            Iterator<IFragmentLifeCycle> iterator = observerList.iterator();
            while (iterator.hasNext()) {
                IFragmentLifeCycle fragmentLifeCycleListener = iterator.next();
                fragmentLifeCycleListener.onActivityCreated();
            }
        }

    }

    public void notifyOnDestroy() {
        if (!observerList.isEmpty()) {
            Iterator<IFragmentLifeCycle> iterator = observerList.iterator();
            while (iterator.hasNext()) {
                IFragmentLifeCycle fragmentLifeCycleListener = iterator.next();
                fragmentLifeCycleListener.onDestroy();
                // Removing through the iterator lets the list shrink during the loop. Each
                // observer gets onDestroy exactly once before it is dropped.
                iterator.remove();
            }
        }

    }

    public void notifyOnResume() {
        if (!observerList.isEmpty()) {
            Iterator<IFragmentLifeCycle> iterator = observerList.iterator();
            while (iterator.hasNext()) {
                IFragmentLifeCycle fragmentLifeCycleListener = iterator.next();
                fragmentLifeCycleListener.onResume();
            }
        }

    }

    public void notifyOnPause() {
        if (!observerList.isEmpty()) {
            Iterator<IFragmentLifeCycle> iterator = observerList.iterator();
            while (iterator.hasNext()) {
                IFragmentLifeCycle fragmentLifeCycleListener = iterator.next();
                fragmentLifeCycleListener.onPause();
            }
        }

    }


    public interface IFragmentLifeCycle {

        public void onActivityCreated();

        public void onDestroy();

        public void onResume();

        public void onPause();

    }
}
