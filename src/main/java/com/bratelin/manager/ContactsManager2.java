/*
 * Keeps contacts in memory as a map from user id to User, shared through one instance. getInstance
 * fills the map from the contact query whenever the map is empty, so the next getInstance call
 * after clear() reloads from storage. setValues replaces the whole map, while addAll and addUser
 * merge into it. getUser reads by id, and with no argument it uses the signed-in user's id.
 */
package com.bratelin.manager;

import com.bratelin.cache.Bratelin;
import com.bratelin.model2.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsManager2 {
    // log
    private final static String TAG = ContactsManager2.class.getSimpleName() + " --- ";
    // userId：user map
    private Map<Integer, User> mIdUserMap;
    // instance
    private static ContactsManager2 mManager;

    private ContactsManager2() {
        mIdUserMap = new HashMap<Integer, User>();
    }

    public static ContactsManager2 getInstance() {
         if (mManager == null) {
            mManager = new ContactsManager2();
            }
        // This check runs on every call, not only when the instance is created, so an empty map
        // triggers the query again each time until it returns contacts.
        if (mManager.mIdUserMap.size() == 0) {
            List<User> contacts = Bratelin.userHelper.queryContact();
            for (User contact:contacts) {
                mManager.mIdUserMap.put(contact.getUserId(), contact);
            }
        }
        // return manager
        return mManager;
    }

    public void setValues(List<User> users) {
        clear();
        addAll(users);
    }

    public void addAll(List<User> users) {
        // Nulls are removed from the caller's own list, so the argument is changed by this call.
        while (users.contains(null)) {
            users.remove(null);
        }
        for (User user:users) {
            addUser(user);
        }
    }

    public void addUser(User user) {
        if (user != null) {
            mIdUserMap.put(user.getUserId(), user);
        }
    }
    
    public User getUser() {
        return getUser(AuthorizationManager.getInstance().getUserId());
    }
    
    public User getUser(int userId) {
        // A negative id throws; a non-negative id that is absent from the map gives null.
        if (userId < 0) {
            throw new IndexOutOfBoundsException("userId : " + userId + "is invalid");
        }
        return mIdUserMap.containsKey(userId) ? mIdUserMap.get(userId) : null;
    }
    
    /**
     * Returns the field itself, so changes made by the caller change the manager's state.
     */
    public Map<Integer, User> getIdUserMap() {
        return mIdUserMap;
    }
    
    public List<User> getUsers() {
        return new ArrayList<User>(mIdUserMap.values());
    }
    
    public void clear() {
        mIdUserMap.clear();
    }
}
