/*
 * Stand-in API server, device area: push-client bind and unbind, device init and the event log upload.
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MobileApi {

	private final ApiServer s;

	MobileApi(ApiServer server) {
		s = server;
		s.on("POST v2/mobile/bind", c -> device(c, c.me.id));
		s.on("PUT v2/mobile/unbind", c -> s.devices.remove(clientId(c)) == null ? null : new JsonObject());
		s.open("PUT v2/mobile/init", c -> device(c, 0));
		s.open("POST v2/log", c -> {
			s.eventLogs.add(c.body);
			return null;
		});
	}

	private static String clientId(ApiServer.Call c) {
		String id = c.str("client_id");
		if (id == null || id.isEmpty()) {
			throw error(400, "缺少 client_id");
		}
		return id;
	}

	private JsonElement device(ApiServer.Call c, long userId) {
		JsonObject device = c.obj().deepCopy();
		device.addProperty("user_id", userId);
		s.devices.put(clientId(c), device);
		return device;
	}
}
