/*
 * Stand-in API server, table application area: the applications published to the market (publish), their
 * install into a table (a new one named after the application when none is given), a table's installed apps
 * (listed, switched on or off, deleted; a deleted default app stops being the table's default) and the tickets
 * an app's web page runs with.
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.num;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Serves the table application routes from the shared store. publish stamps an id and time on a
 * parsed JSON object kept in s.applications, and install turns one into an app entry in s.apps
 * bound to a table. The v2 app routes read, change or remove those entries. Every app lookup goes
 * through app(), so an app whose table is gone answers 404. Changes go through managedApp(), which
 * also needs TableApi.manages for the caller.
 */
final class AppsApi {

	private final ApiServer s;

	AppsApi(ApiServer server) {
		s = server;
		s.on("GET v1/application/*", c -> application(c.id(2)));
		s.on("POST v1/application/*/install", this::install);
		s.on("GET v2/apps", this::list);
		s.on("GET v2/app/*", c -> app(c.id(2), c.me));
		s.on("PUT v2/app/*", this::update);
		s.on("DELETE v2/app/*", this::delete);
		s.on("POST v2/ticket", this::ticket);
	}

	/**
	 * The JSON must be an object, and any application_id or published_on it has are overwritten;
	 * this is called from ApiServer.publishApplication, not from a route.
	 */
	static long publish(ApiServer s, String json) {
		JsonObject application = new JsonParser().parse(json).getAsJsonObject();
		long id = s.nextId();
		application.addProperty("application_id", id);
		application.addProperty("published_on", ApiServer.now());
		s.applications.put(id, application);
		return id;
	}

	private JsonObject application(long id) {
		JsonObject application = s.applications.get(id);
		if (application == null) {
			throw error(404, "应用不存在");
		}
		return application;
	}

	private JsonObject app(long id, ApiServer.Account me) {
		JsonObject app = s.apps.get(id);
		// An app stays in s.apps after its table is deleted but answers as missing. TableApi.table
		// is then called with the caller and its result is dropped, so anything it refuses ends
		// the call.
		if (app == null || !s.tables.containsKey(num(app, "table_id"))) {
			throw error(404, "应用不存在");
		}
		TableApi.table(s, num(app, "table_id"), me);
		return app;
	}

	private JsonObject managedApp(ApiServer.Call c) {
		JsonObject app = app(c.id(2), c.me);
		if (!TableApi.manages(s, s.tables.get(num(app, "table_id")), c.me)) {
			throw error(403, "没有管理应用的权限");
		}
		return app;
	}

	private JsonElement install(ApiServer.Call c) {
		JsonObject application = application(c.id(2));
		// num gives 0 for a missing or non-numeric table_id, so both make a new table in space_id,
		// named after the application.
		long tableId = num(c.obj(), "table_id");
		if (tableId == 0) {
			long spaceId = num(c.obj(), "space_id");
			SpaceApi.space(s, spaceId, c.me);
			// as the app's create form makes a table: its blank icon, shown on the tables page
			tableId = num(TableApi.add(s, spaceId, obj("name", str(application, "name"), "icon", obj("id", "600", "color", "c"), "item_name", "", "display_in_banner", true, "fields", new JsonArray()), c.me), "table_id");
		}
		JsonObject table = TableApi.table(s, tableId, c.me);
		if (!TableApi.manages(s, table, c.me)) {
			throw error(403, "没有安装应用的权限");
		}
		long id = s.nextId();
		// The app copies the table's ids and icon at install time, its status starts as enable,
		// and the stored application object itself is embedded.
		JsonObject app = obj("app_id", id, "table_id", table.get("table_id"), "space_id", table.get("space_id"),
				"application_id", application.get("application_id"), "status", "enable", "application", application,
				"icon", table.get("icon"), "created_on", ApiServer.now());
		s.apps.put(id, app);
		return app;
	}

	private JsonElement list(ApiServer.Call c) {
		JsonArray out = new JsonArray();
		for (JsonObject app : s.apps.values()) {
			// Apps are listed only where their table still exists and the caller belongs to the
			// app's space.
			boolean visible = s.tables.containsKey(num(app, "table_id"))
					&& SpaceApi.membership(s, num(app, "space_id"), c.me.id) != null;
			if (visible && matches(c, app, "table_id") && matches(c, app, "space_id") && matches(c, app, "application_id")) {
				out.add(app);
			}
		}
		return out;
	}

	private static boolean matches(ApiServer.Call c, JsonObject app, String key) {
		// Query values are compared as text: ?table_id=1005 matches a stored 1005, because str
		// gives its string form, and an absent key matches every app.
		return !c.query.containsKey(key) || c.query.get(key).equals(str(app, key));
	}

	private JsonElement update(ApiServer.Call c) {
		JsonObject app = managedApp(c);
		// Only status and icon are taken from the body; they change the stored object in place, so
		// later reads see them.
		for (String key : new String[] {"status", "icon"}) {
			if (c.obj().has(key)) {
				app.add(key, c.obj().get(key));
			}
		}
		return app;
	}

	private JsonElement delete(ApiServer.Call c) {
		JsonObject app = managedApp(c);
		s.apps.remove(num(app, "app_id"));
		JsonObject table = s.tables.get(num(app, "table_id"));
		// The table is sure to exist because app() checked it, and the null answer becomes a 204
		// in dispatch.
		if (num(table, "default_app_id") == num(app, "app_id")) {
			table.addProperty("default_app_id", 0);
		}
		return null;
	}

	private JsonElement ticket(ApiServer.Call c) {
		// num gives 0 for a missing app_id, which no app has because ids start above 1000, so that
		// answers 404. The ticket is kept in s.tickets with the app and the user.
		JsonObject app = app(num(c.obj(), "app_id"), c.me);
		String ticket = ApiServer.newToken();
		s.tickets.put(ticket, obj("app_id", app.get("app_id"), "user_id", c.me.id));
		return obj("ticket", ticket, "app_id", app.get("app_id"));
	}
}
