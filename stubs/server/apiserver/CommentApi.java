/*
 * Stand-in API server, comment area: an item's comments, newest first, and posting one (its content
 * as sent, @mentions as user:// links in it).
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CommentApi {

	private final ApiServer s;

	CommentApi(ApiServer server) {
		s = server;
		s.on("GET v2/comments/item/*", this::list);
		s.on("POST v2/comment/item/*", this::post);
	}

	private JsonElement list(ApiServer.Call c) {
		JsonArray all = ApiServer.arr(ItemApi.item(s, c.id(3), c.me), "comments");
		int offset = Integer.parseInt(c.query.getOrDefault("offset", "0")), limit = Integer.parseInt(c.query.getOrDefault("limit", "20"));
		JsonArray out = new JsonArray();
		for (int i = all.size() - 1 - offset; i >= 0 && out.size() < limit; i--) {
			out.add(all.get(i));
		}
		return out;
	}

	private JsonElement post(ApiServer.Call c) {
		JsonObject item = ItemApi.item(s, c.id(3), c.me);
		String content = c.str("content");
		if (content == null || content.trim().isEmpty()) {
			throw error(400, "评论内容不能为空");
		}
		JsonObject comment = obj("comment_id", s.nextId(), "content", content, "created_by", SpaceApi.brief(c.me),
				"files", new JsonArray(), "created_on", ApiServer.now());
		JsonArray comments = ApiServer.arr(item, "comments");
		comments.add(comment);
		item.add("comments", comments);
		return comment;
	}
}
