/*
 * Stand-in API server, revision area: every write of an item keeps its values as a new revision; an
 * item's stream lists them, newest first (created, then one entry per update naming the changed fields,
 * old and new value, or only that rich text changed),
 * and the diff of two revisions marks, per changed field, the old text deleted and the new inserted.
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.num;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

final class RevisionApi {

	private final ApiServer s;

	RevisionApi(ApiServer server) {
		s = server;
		s.on("GET v2/streams/item/*", this::streams);
		s.on("POST v2/revision/item/*/diff", this::diff);
	}

	static void record(JsonObject item, ApiServer.Account by) {
		JsonArray revisions = ApiServer.arr(item, "revisions");
		revisions.add(obj("revision_id", revisions.size(), "values", item.getAsJsonObject("values").deepCopy(),
				"created_by_id", by.id, "created_on", ApiServer.now()));
		item.add("revisions", revisions);
	}

	private static JsonObject values(JsonObject item, long revision) {
		JsonArray revisions = ApiServer.arr(item, "revisions");
		if (revision < 0 || revision >= revisions.size()) {
			throw error(404, "版本不存在");
		}
		return revisions.get((int) revision).getAsJsonObject().getAsJsonObject("values");
	}

	private static Set<String> changed(JsonObject from, JsonObject to) {
		Set<String> keys = new LinkedHashSet<>(from.keySet());
		keys.addAll(to.keySet());
		keys.removeIf(k -> String.valueOf(from.get(k)).equals(String.valueOf(to.get(k))));
		return keys;
	}

	private String text(JsonObject field, JsonElement raw) {
		return String.join(", ", ItemApi.texts(s, field, raw));
	}

	private JsonElement streams(ApiServer.Call c) {
		JsonObject item = ItemApi.item(s, c.id(3), c.me);
		JsonObject table = s.tables.get(num(item, "table_id"));
		JsonArray revisions = ApiServer.arr(item, "revisions");
		JsonArray out = new JsonArray();
		for (int r = revisions.size() - 1; r >= 0; r--) {
			JsonObject rev = revisions.get(r).getAsJsonObject();
			JsonArray content = new JsonArray();
			JsonArray diffs = new JsonArray();
			if (r > 0) {
				JsonObject from = values(item, r - 1), to = rev.getAsJsonObject("values");
				for (String id : changed(from, to)) {
					JsonObject field = ItemApi.field(table, id);
					if (field != null) {
						JsonObject config = field.has("config") && field.get("config").isJsonObject() ? field.getAsJsonObject("config") : new JsonObject();
						content.add(str(field, "name") + ":" + ("rich".equals(str(config, "type")) ? "内容有修改"
								: " " + text(field, from.get(id)) + " → " + text(field, to.get(id))));
						diffs.add(obj("field_id", field.get("field_id"), "field_name", str(field, "name"), "field_type", str(field, "type"),
								"field_config_type", str(config, "type"), "old_revision_id", r - 1, "revision_id", r));
					}
				}
			}
			JsonArray data = new JsonArray();
			data.add(obj("item_id", c.id(3), "from_revision_id", Math.max(0, r - 1), "to_revision_id", r,
					"created_on", str(rev, "created_on"), "item_diff", diffs));
			JsonObject by = SpaceApi.brief(s.accounts.get(num(rev, "created_by_id")));
			out.add(obj("stream_id", num(item, "item_id") * 1000 + r, "object", "item",
					"object_action", r == 0 ? "item_created" : "item_updated", "item_id", c.id(3),
					"title", str(by, "name") + (r == 0 ? " 添加了 " : " 修改了 ") + str(table, "name") + " 的数据", "created_by", by,
					"created_on", str(rev, "created_on"), "content", content, "data", data,
					"app", obj("app_id", table.get("table_id"), "name", str(table, "name"))));
		}
		return out;
	}

	private JsonElement diff(ApiServer.Call c) {
		JsonObject item = ItemApi.item(s, c.id(3), c.me);
		JsonObject table = s.tables.get(num(item, "table_id"));
		JsonObject from = values(item, num(c.obj(), "from_revision_id")), to = values(item, num(c.obj(), "to_revision_id"));
		JsonArray out = new JsonArray();
		for (String id : changed(from, to)) {
			JsonObject field = ItemApi.field(table, id);
			if (field != null) {
				out.add(obj("field_id", field.get("field_id"), "text_diff",
						"<del>" + text(field, from.get(id)) + "</del><ins>" + text(field, to.get(id)) + "</ins>"));
			}
		}
		return out;
	}
}
