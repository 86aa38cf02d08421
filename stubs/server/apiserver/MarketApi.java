/*
 * Stand-in API server, template market area: the packages published to it (publishPackage, a name and its
 * tables), offered as the recommended ones, and their install into a space (one or several), which creates their tables.
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.num;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MarketApi {

	private final ApiServer s;

	MarketApi(ApiServer server) {
		s = server;
		s.on("GET v2/table_market/package/recommend", c -> recommended());
		s.on("POST v2/table/space/*/table_bulk_install", this::install);
		s.on("POST v2/table/space/*/table_package/*", c -> {
			SpaceApi.space(s, c.id(3), c.me);
			return installPackage(c, c.id(3), c.id(5));
		});
	}

	static long publish(ApiServer s, String name, String... tables) {
		long id = s.nextId();
		JsonArray shot = new JsonArray();
		for (String table : tables) {
			int n = s.packages.size() + shot.size();
			shot.add(obj("name", table, "icon", obj("id", String.valueOf(600 + n % 21), "color", String.valueOf((char) ('a' + n % 6)))));
		}
		s.packages.put(id, obj("package_id", id, "name", name, "tables_shot", shot));
		return id;
	}

	private JsonElement recommended() {
		JsonArray out = new JsonArray();
		s.packages.values().forEach(out::add);
		return out;
	}

	/** The tables of each package are created in the space, for a member of it. */
	private JsonElement install(ApiServer.Call c) {
		long spaceId = c.id(3);
		SpaceApi.space(s, spaceId, c.me);
		JsonArray ids = ApiServer.arr(c.obj(), "package_ids");
		if (ids.size() == 0) {
			throw error(400, "请选择模板");
		}
		for (JsonElement id : ids) {
			installPackage(c, spaceId, id.getAsLong());
		}
		return null;
	}

	/** Creates the package's tables in the space; answers them. */
	private JsonArray installPackage(ApiServer.Call c, long spaceId, long packageId) {
		JsonObject p = s.packages.get(packageId);
		if (p == null) {
			throw error(404, "模板不存在");
		}
		JsonArray created = new JsonArray();
		for (JsonElement shot : ApiServer.arr(p, "tables_shot")) {
			JsonObject table = TableApi.add(s, spaceId, obj("name", str(shot.getAsJsonObject(), "name"),
					"icon", shot.getAsJsonObject().get("icon"), "item_name", "", "display_in_banner", true, "fields", new JsonArray(), "package_id", num(p, "package_id")), c.me);
			created.add(TableApi.json(s, table, c.me));
		}
		return created;
	}
}
