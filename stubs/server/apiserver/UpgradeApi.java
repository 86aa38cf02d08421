/*
 * Stand-in API server, upgrade area: the app releases and market page bundles published to it (publishApp,
 * publishMarket), whose files it serves for download. The checks answer the newest one above the version the
 * app sends, or nothing (204); a forced release refuses older versions (426).
 */
package apiserver;

import static apiserver.ApiServer.num;
import static apiserver.ApiServer.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class UpgradeApi {

	private final ApiServer s;

	UpgradeApi(ApiServer server) {
		s = server;
		s.open("GET v2/mobile/update_android", this::app);
		s.open("GET v2/mobile/market_html_zip", this::market);
	}

	static void publishApp(ApiServer s, int versionCode, String versionName, String description, boolean forced, byte[] apk) {
		s.appRelease = obj("version_code", String.valueOf(versionCode), "version_name", versionName,
				"size", String.valueOf(apk.length), "description", description, "forced", forced);
		s.files.put("/app-*-release.apk", apk);
	}

	static void publishMarket(ApiServer s, int versionCode, byte[] zip) {
		String path = "/market/html_zip/" + versionCode + ".zip";
		s.marketRelease = obj("version_code", versionCode, "download_url", s.url + path);
		s.files.put(path, zip);
	}

	private static long version(ApiServer.Call c) {
		try {
			return Long.parseLong(c.query.get("version_code"));
		} catch (NumberFormatException e) {
			throw ApiServer.error(400, "缺少 version_code");
		}
	}

	private JsonElement app(ApiServer.Call c) {
		JsonObject release = s.appRelease;
		if (release == null || num(release, "version_code") <= version(c)) {
			return null;
		}
		if (release.get("forced").getAsBoolean()) {
			throw new ApiServer.ApiError(426, 426, "当前版本已停止使用，请更新到 " + release.get("version_name").getAsString());
		}
		JsonObject out = release.deepCopy();
		out.remove("forced");
		out.addProperty("download_url", s.url + "/app-" + c.query.get("channel") + "-release.apk");
		return out;
	}

	private JsonElement market(ApiServer.Call c) {
		return s.marketRelease == null || num(s.marketRelease, "version_code") <= version(c) ? null : s.marketRelease;
	}
}
