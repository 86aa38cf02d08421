/*
 * Stand-in API server, notices: the notices kept for everyone (none unless added) that the user has not
 * marked read, and marking one read.
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class NoticeApi {

	private final ApiServer s;

	NoticeApi(ApiServer server) {
		s = server;
		s.on("GET v2/notice", c -> {
			JsonArray out = new JsonArray();
			s.notices.stream().filter(n -> !ApiServer.arr(n, "read_by").contains(ApiServer.json(c.me.id))).forEach(out::add);
			return out;
		});
		s.on("POST v2/notice/*/read", this::read);
	}

	private JsonElement read(ApiServer.Call c) {
		for (JsonObject notice : s.notices) {
			if (c.path[2].equals(str(notice, "notice_id"))) {
				JsonArray readers = ApiServer.arr(notice, "read_by");
				readers.add(c.me.id);
				notice.add("read_by", readers);
				return null;
			}
		}
		throw error(404, "公告不存在");
	}
}
