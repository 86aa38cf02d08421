package com.jalsalio.sdk;

/**
 * An interface for getting and setting data that needs to be persisted.
 * <p>
 * This interface is used to store and retrieve <code>Authentication</code> data
 * when linked with a <code>Client</code>.
 * </p>
 */
public interface Store {

    /**
     * A method that retrieves data from the storage.
     * 
     * @param key The key that was related to the data
     * @return The data previously stored
     */
	 <T> Request<T> get(Object key, Class<T> clazz);

    /**
     * A method that inserts data into the storage.
     * 
     * @param key The key that will be related to the data
     * @param data The data that will be stored
     */
    Request<Void> set(Object key, Object data);

    /**
     * A method that removes data from the storage.
     * 
     * @param key The key that was related to the data
     */
    Request<Void> remove(Object key);

    /**
     * A method that implements closing of storage.
     */
    Request<Void> close();

    /**
     * A method that will delete the entire storage.
     */
    Request<Void> destroy();
}
