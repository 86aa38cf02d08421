package com.jalsalio.sdk;

/**
 * Abstract class that all Domain specific Providers extend
 * <p>
 * To create you own Providers, make sure to:
 * <ul>
 * <li>Provide a method for each operation relevant for the Domain (e.g. CRUD)
 * <li>In your methods, create a Filter with necessary extensions and provide it
 * to execute in <code>Client</code>
 * </ul>
 */
public abstract class Provider {

    /**
     * The Provider's (stored) reference to the Client to which it belongs.
     */
    protected Client client;

    /**
     * Sets the Client to which the Provider will use to execute Filters.
     * 
     * @param client The Client to which the Provider will use to execute
     *            Filters.
     */
    public void setClient(Client client) {
        // Replaces any earlier Client with no check, so null is accepted. The request-building
        // methods below read this field when they run, so they see whichever Client was set last.
        // Set it before any of them runs.
        this.client = client;
    }

    /**
     * === TO BE IMPLEMENTED BY THE DOMAIN SPECIFIC PROVIDERS ===
     */

    /**
     * - The Provider must provide means of sending, which will result in an
     * object of the given type on callback - Invoked when a Request is executed
     * - The Request will send data with the given Filter
     * 
     * @param filter The Filter, in which needs to be applied
     * @param data The data that needs to be send with the Request
     * @return Request the Request created, which be used to execute the Filter
     *         in the Client
     */
    protected abstract <T> Request<T> post(Filter filter, Object data, Class<T> clazz);

    /**
     * - The Provider must provide means of sending/updating, which will result
     * in an object of the given type on callback - Invoked when a Request is
     * executed - The Request will send data with the given Filter
     * 
     * @param filter The Filter, in which needs to be applied
     * @param data The data that needs to be send with the Request
     * @return Request the Request created, which be used to execute the Filter
     *         in the Client
     */
    protected abstract <T> Request<T> put(Filter filter, Object data, Class<T> clazz);

    /**
     * - The Provider must provide means of receiving, which will result in
     * object of the given type on callback - Invoked when a Request is executed
     * - The Request will receive data of the given type with the given Filter
     * 
     * @param filter The Filter, in which needs to be applied
     * @return Request the Request created, which be used to execute the Filter
     *         in the Client
     */
    protected abstract <T> Request<T> get(Filter filter, Class<T> clazz);

    /**
     * - The Provider must provide means of deleting, which will result in an
     * object of the given type on callback - Invoked when a Request is executed
     * - The Request will delete data with the given Filter
     * 
     * @param filter The Filter, in which needs to be applied
     * @return Request the Request created, which be used to execute the Filter
     *         in the Client
     */
    protected abstract <T> Request<T> delete(Filter filter, Class<T> clazz);

    /**
     * - The Provider must provide means of deleting - Invoked when a Request
     * is executed - The Request will delete data with the given Filter
     * 
     * @param filter The Filter, in which needs to be applied
     * @return Request the Request created, which be used to execute the Filter
     *         in the Client
     */
    protected abstract <T> Request<T> delete(Filter filter);
}
