/*
 * Exposes app endpoints as requests: each method builds an AppsFilter for the path and then passes
 * it, with any body and the expected response type, to VolleyProvider's get, post, put or delete.
 * AppsFilter is built with "app", "apps" or no argument depending on the call, and a with-method
 * then adds the ids.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model3.App;
import com.bratelin.model3.CreateApp;
import com.bratelin.model3.SingleApp;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.AppsFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.HashMap;

public class AppsProvider extends VolleyProvider {

	public Request<SingleApp> createApps(long table_id,CreateApp app) {
		AppsFilter filter = new AppsFilter("app");
		filter.withCreateApps(table_id);

		return post(filter,app,SingleApp.class);
	}

	public Request<App[]> getApps(int table_id) {
		AppsFilter filter = new AppsFilter("apps");
		filter.withApps(table_id);

		return get(filter, App[].class);
	}

	public Request<App[]> getAppsFromSpace(long space_id, long application_id) {
		AppsFilter filter = new AppsFilter("apps");
		filter.withSpaceApps(space_id, application_id);

		return get(filter, App[].class);
	}

	/**
	 * Takes application_id as a String, while getAppsFromSpace takes it as a long.
	 */
	public Request<App[]> getApps(int table_id, int space_id, String application_id) {
		AppsFilter filter = new AppsFilter("apps");
		filter.withOther(table_id, space_id, application_id);

		return get(filter, App[].class);
	}

	public Request<SingleApp> getApp(int app_id) {
		AppsFilter filter = new AppsFilter();
		filter.withAppId(app_id);

		return get(filter, SingleApp.class);
	}

	/**
	 * Uses the same path as getApp and updateApp. keep_fields and keep_permissions are sent as a
	 * map through delete, and the response is typed Void.
	 */
	public Request<Void> deleteApp(int app_id,boolean keepPermissions, boolean keepFields) {
		AppsFilter filter = new AppsFilter();
		filter.withAppId(app_id);
		HashMap<String, Boolean> data=new HashMap<String, Boolean>();
		data.put("keep_fields", keepFields);
		data.put("keep_permissions", keepPermissions);
		return delete(filter, data);
	}

	public Request<SingleApp> updateApp(int app_id,App app) {
		AppsFilter filter = new AppsFilter();
		filter.withAppId(app_id);
		return put(filter, app,SingleApp.class);
	}
}
