/*
 * Keeps a single process-wide flag saying whether the space list is shown, and tells the
 * registered observers each time it changes. onClick flips the flag and calls showSpaceList or
 * hideSpaceList on each observer in registration order. getStatus reads the current flag.
 * getInstance creates the instance lazily without locking, so calls are expected from a single
 * thread. init sets the flag to hidden and drops all observers.
 */
package com.bratelin.fragments.main;

import java.util.ArrayList;
import java.util.List;

public class SpaceNavigatorSubject {

    private static SpaceNavigatorSubject mSubject;
    
    private List<Oberserver> mOberserver = new ArrayList<Oberserver>();
    
    private boolean mSpaceListShowStatus;
    
    private SpaceNavigatorSubject() {
        init();
    }
    
    public static SpaceNavigatorSubject getInstance() {
        if(mSubject == null) {
            mSubject = new SpaceNavigatorSubject();
        }
        return mSubject;
    }
    
    public void init() {
        mSpaceListShowStatus = false;
        mOberserver.clear();
    }
    
    /**
     * Duplicates are kept, so an observer registered twice gets each call twice. No method removes
     * a single observer.
     */
    public void registerOberserver(Oberserver oberserver) {
        mOberserver.add(oberserver);
    }
    
    public void onClick() {
        if(mSpaceListShowStatus) {
            hideSpaceList();
        } else {
            showSpaceList();
        }
    }
    
    private void showSpaceList() {
        mSpaceListShowStatus = true;
        for(int i=0;i<mOberserver.size();i++) {
            mOberserver.get(i).showSpaceList();
        }
    }
    
    private void hideSpaceList() {
        mSpaceListShowStatus = false;
        for(int i=0;i<mOberserver.size();i++) {
            mOberserver.get(i).hideSpaceList();
        }
    }
    
    public boolean getStatus() {
        return mSpaceListShowStatus;
    }
    
    public interface Oberserver {
        
        public void showSpaceList();
        public void hideSpaceList();
        
    }

}
