/*
 * Stand-in API server, navigation area: the tabs of a space's home (its tables page, later its dashboards),
 * added as the things they show are created.
 */
package apiserver;

import static apiserver.ApiServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class NavigationApi {

	private final ApiServer s;

	NavigationApi(ApiServer server) {
		s = server;
		s.on("GET v2/navigation/*/*", this::get);
	}

	static void add(ApiServer s, String refType, long refId, String name, String type, JsonObject config) {
		s.navigation.computeIfAbsent(refType + "/" + refId, k -> new JsonArray())
				.add(obj("id", s.nextId(), "name", name, "type", type, "config", config));
	}

	private JsonElement get(ApiServer.Call c) {
		if (c.path[2].equals("space")) {
			SpaceApi.space(s, c.id(3), c.me);
		}
		JsonArray tabs = s.navigation.get(c.path[2] + "/" + c.path[3]);
		return tabs == null ? new JsonArray() : tabs;
	}
}
