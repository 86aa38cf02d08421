/*
 * Template market requests whose base scheme and authority come from setup rather than the shared
 * client, so setup must run before any call.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model3.Entity;
import com.bratelin.model3.InstallApp;
import com.bratelin.model3.SingleApp;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.StoreFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

/**
 * Template market calls, sent to the store's own scheme and authority given to setup.
 */
public class StoreProvider extends VolleyProvider {

	protected String scheme;
	protected String authority;

	public void setup(String scheme, String authority) {
		this.scheme = scheme;
		this.authority = authority;
	}

	public Request<SingleApp> installApp(long storeApplicationId, InstallApp payload) {
		// A new StoreFilter is built per call from the current scheme and authority, so a later
		// setup changes only requests made after it.
		return post(new StoreFilter(scheme, authority).intallApp(storeApplicationId), payload, SingleApp.class);
	}

	public Request<Entity> getApplication(long applicationId) {
		return get(new StoreFilter(scheme, authority).getApplication(applicationId), Entity.class);
	}
}
