/*
 * Stand-in API server, file area: uploads (a multipart form: type, filename and the file as source). Each file
 * gets an id and is served at its link.
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

final class FileApi {

	private final ApiServer s;

	FileApi(ApiServer server) {
		s = server;
		s.on("POST v1/file", this::upload);
	}

	private JsonElement upload(ApiServer.Call c) {
		JsonElement source = c.obj().get("source");
		if (source == null || !source.isJsonObject()) {
			throw error(400, "请选择文件");
		}
		byte[] bytes = Base64.getDecoder().decode(str(source.getAsJsonObject(), "base64"));
		long id = s.nextId();
		String name = c.str("filename") != null ? c.str("filename") : str(source.getAsJsonObject(), "filename");
		s.files.put("/file/" + id, bytes);
		String link = s.url + "/file/" + id;
		JsonObject file = obj("file_id", id, "name", name, "type", c.str("type"), "size", bytes.length,
				"link", obj("source", link, "large", link, "medium", link, "small", link), "created_by_id", c.me.id);
		s.uploads.put(id, file);
		return file;
	}
}
