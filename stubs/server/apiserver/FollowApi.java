/*
 * Stand-in API server, follow area: following and unfollowing an item, and its followers.
 */
package apiserver;

import static apiserver.ApiServer.num;
import static apiserver.ApiServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class FollowApi {

	private final ApiServer s;

	FollowApi(ApiServer server) {
		s = server;
		s.on("POST v2/follow/item/*/find", this::find);
		s.on("POST v2/follow/item/*", this::follow);
		s.on("DELETE v2/follow/item/*", this::unfollow);
	}

	private static JsonObject follow(ApiServer s, long userId) {
		return obj("user", SpaceApi.brief(s.accounts.get(userId)));
	}

	private JsonElement find(ApiServer.Call c) {
		JsonArray ids = ApiServer.arr(ItemApi.item(s, c.id(3), c.me), "follower_ids");
		long offset = num(c.obj(), "offset"), limit = num(c.obj(), "limit");
		JsonArray follows = new JsonArray();
		for (int i = (int) offset; i < ids.size() && (limit <= 0 || follows.size() < limit); i++) {
			follows.add(follow(s, ids.get(i).getAsLong()));
		}
		return obj("total", ids.size(), "follows", follows);
	}

	private JsonElement follow(ApiServer.Call c) {
		JsonObject item = ItemApi.item(s, c.id(3), c.me);
		JsonArray ids = ApiServer.arr(item, "follower_ids");
		if (!ids.contains(ApiServer.json(c.me.id))) {
			ids.add(c.me.id);
		}
		item.add("follower_ids", ids);
		return follow(s, c.me.id);
	}

	private JsonElement unfollow(ApiServer.Call c) {
		ApiServer.arr(ItemApi.item(s, c.id(3), c.me), "follower_ids").remove(ApiServer.json(c.me.id));
		return null;
	}
}
