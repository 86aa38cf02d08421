/*
 * Maps each of the SDK Provider's request methods onto one call of the inherited client's request,
 * changing only the Request.Method passed and whether a body and a result class go with it. GET
 * and the DELETE overrides without data pass null as the body.
 */
package com.jalsalio.sdk.volley;

import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.Provider;
import com.jalsalio.sdk.Request;

/**
 * Provider whose calls all go through the Client it was given.
 */
public class VolleyProvider extends Provider {

	@Override
	protected <T> Request<T> post(Filter filter, Object data, Class<T> clazz) {
		return client.request(Request.Method.POST, filter, data, clazz);
	}

	@Override
	protected <T> Request<T> put(Filter filter, Object data, Class<T> clazz) {
		return client.request(Request.Method.PUT, filter, data, clazz);
	}

	@Override
	protected <T> Request<T> get(Filter filter, Class<T> clazz) {
		return client.request(Request.Method.GET, filter, null, clazz);
	}

	@Override
	protected <T> Request<T> delete(Filter filter, Class<T> clazz) {
		return client.request(Request.Method.DELETE, filter, null, clazz);
	}

	@Override
	protected <T> Request<T> delete(Filter filter) {
		// Passes null as the result class, so nothing names a type for the answer to be parsed
		// into.
		return client.request(Request.Method.DELETE, filter, null, null);
	}

	/**
	 * Not an override: this is a DELETE that carries a body, and its answer is typed Void.
	 */
	protected Request<Void> delete(Filter filter, Object data) {
		return client.request(Request.Method.DELETE, filter, data, Void.class);
	}
}
