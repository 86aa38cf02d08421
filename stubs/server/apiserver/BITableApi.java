/*
 * Stand-in API server, data-warehouse (BI) area: a space's warehouse tables page by page with their sync
 * state (the table area answers the plain list, this one the paged form), their order, syncing them from
 * their sources (done at once here, so a space is never left syncing; each synced table gets the time),
 * the aggregate tables that rely on a table (its rely_table_ids). A finished sync is notified to the user who started it.
 */
package apiserver;

import static apiserver.ApiServer.arr;
import static apiserver.ApiServer.num;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class BITableApi {

	private final ApiServer s;

	BITableApi(ApiServer server) {
		s = server;
		s.on("POST v2/table/space/*/sync_from", this::sync);
		s.on("GET v2/space/*/sync_status", c -> {
			SpaceApi.space(s, c.id(2), c.me);
			return obj("is_syncing", false);
		});
		s.on("POST v2/space/*/table_order", this::order);
		s.on("GET v2/tables/agg_related", c -> {
			JsonArray out = new JsonArray();
			for (JsonObject t : s.tables.values()) {
				if (arr(t, "rely_table_ids").contains(ApiServer.json(Long.parseLong(String.valueOf(c.query.get("table_id")))))
						&& SpaceApi.membership(s, num(t, "space_id"), c.me.id) != null) {
					out.add(TableApi.json(s, t, c.me));
				}
			}
			return out;
		});
	}

	/** The page (offset, limit) of the space's tables, highest order first, with the count of tables whose sync failed. */
	static JsonElement page(ApiServer s, ApiServer.Call c) {
		SpaceApi.space(s, c.id(3), c.me);
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject t : s.tables.values()) {
			if (num(t, "space_id") == c.id(3)) {
				list.add(TableApi.json(s, t, c.me));
			}
		}
		list.sort((a, b) -> Long.compare(num(b, "order"), num(a, "order")));
		long failed = list.stream().filter(t -> num(t, "agg".equals(str(t, "type")) ? "rely_status" : "sync_status") == 0).count();
		int offset = Integer.parseInt(c.query.getOrDefault("offset", "0")), limit = Integer.parseInt(c.query.getOrDefault("limit", "20"));
		JsonArray tables = new JsonArray();
		list.stream().skip(offset).limit(limit).forEach(tables::add);
		return obj("total", list.size(), "exception_number", failed, "tables", tables);
	}

	private JsonElement sync(ApiServer.Call c) {
		SpaceApi.requireAdmin(s, c.id(3), c.me);
		String now = ApiServer.now();
		for (JsonObject t : s.tables.values()) {
			if (num(t, "space_id") == c.id(3) && num(t, "is_sync") == 1) {
				t.addProperty("last_sync_on", now);
				t.addProperty("sync_status", 1);
			}
		}
		NotificationApi.send(s, c.me.id, "sync:" + c.id(3) + ":" + now, "bi_space_sync", "space", c.id(3), obj("space_id", c.id(3)), 0, now,
				str(s.spaces.get(c.id(3)), "name") + " 数据同步完成");
		return null;
	}

	private JsonElement order(ApiServer.Call c) {
		SpaceApi.requireAdmin(s, c.id(2), c.me);
		JsonObject order = c.obj().has("table_order") ? c.obj().getAsJsonObject("table_order") : new JsonObject();
		for (Map.Entry<String, JsonElement> e : order.entrySet()) {
			JsonObject t = TableApi.table(s, Long.parseLong(e.getKey()), c.me);
			if (num(t, "space_id") == c.id(2)) {
				t.addProperty("order", e.getValue().getAsLong());
			}
		}
		return null;
	}
}
