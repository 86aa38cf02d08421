/*
 * Stand-in API server, item share area: an item's public link (available or not, view or view and
 * update, the fields shown and those open to update), made, read and changed by who may change the item.
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.num;
import static apiserver.ApiServer.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ItemShareApi {

	private final ApiServer s;

	ItemShareApi(ApiServer server) {
		s = server;
		s.on("GET v2/item_share/item/*", c -> {
			JsonObject item = ItemApi.item(s, c.id(3), c.me);
			if (!item.has("share")) {
				throw error(404, "还没有分享链接");
			}
			return item.get("share");
		});
		s.on("POST v2/item_share/item/*", c -> write(c, ItemApi.item(s, c.id(3), c.me)));
		s.on("PUT v2/item_share/*", c -> {
			for (JsonObject item : s.items.values()) {
				if (item.has("share") && num(item.getAsJsonObject("share"), "share_id") == c.id(2)) {
					ItemApi.item(s, num(item, "item_id"), c.me);
					return write(c, item);
				}
			}
			throw error(404, "分享链接不存在");
		});
	}

	private JsonElement write(ApiServer.Call c, JsonObject item) {
		if (num(item, "created_by_id") != c.me.id && !TableApi.manages(s, s.tables.get(num(item, "table_id")), c.me)) {
			throw error(403, "没有分享数据的权限");
		}
		JsonObject share = item.has("share") ? item.getAsJsonObject("share") : obj("share_id", s.nextId(),
				"item_id", item.get("item_id"), "app_id", item.get("table_id"), "created_on", ApiServer.now(), "available", true,
				"url", s.url + "/share/item/" + ApiServer.newToken());
		for (String key : new String[]{"permission", "display_field_ids", "update_field_ids", "available"}) {
			if (c.obj().has(key) && !c.obj().get(key).isJsonNull()) {
				share.add(key, c.obj().get(key).deepCopy());
			}
		}
		item.add("share", share);
		return share;
	}
}
