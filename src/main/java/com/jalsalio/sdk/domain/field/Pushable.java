package com.jalsalio.sdk.domain.field;

import java.util.HashMap;

/**
 * This is used to represent all classes that can be pushed to the server.
 */
public interface Pushable {

    /**
     * Returns a hash map that contains data representing an object that can be
     * pushed to the server.
     * 
     * @return A fully populated hash map.
     */
    public HashMap<String, Object> getPushData();
}
