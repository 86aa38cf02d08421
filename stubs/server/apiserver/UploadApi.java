/*
 * Stand-in API server, chunked upload area: an upload is opened for a file (its size gives the number
 * of 1 MiB parts), its parts are posted as multipart forms (upload_id, part_num, source), and completing
 * it joins the parts into a stored file, answered as FileApi answers an upload.
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.num;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

final class UploadApi {

	private static final long PART = 1024 * 1024;

	private final ApiServer s;
	private final Map<String, JsonObject> open = new HashMap<>();
	private final Map<String, TreeMap<Long, byte[]>> parts = new HashMap<>();

	UploadApi(ApiServer server) {
		s = server;
		s.on("POST v2/file/multipart/init", this::init);
		s.on("POST v2/file/part", this::part);
		s.on("POST v2/file/multipart/complete", this::complete);
	}

	boolean uploading(long userId) {
		return open.values().stream().anyMatch(u -> num(u, "user_id") == userId);
	}

	private JsonElement init(ApiServer.Call c) {
		long size = num(c.obj(), "size");
		if (c.str("name") == null || size <= 0) {
			throw error(400, "文件为空");
		}
		String id = ApiServer.newToken();
		JsonObject upload = obj("upload_id", id, "total_num", (size + PART - 1) / PART, "name", c.str("name"),
				"mimetype", c.str("mimetype"), "size", size, "user_id", c.me.id);
		open.put(id, upload);
		parts.put(id, new TreeMap<>());
		return upload;
	}

	private JsonObject upload(ApiServer.Call c, String id) {
		JsonObject upload = open.get(id);
		if (upload == null || num(upload, "user_id") != c.me.id) {
			throw error(404, "上传不存在");
		}
		return upload;
	}

	private JsonElement part(ApiServer.Call c) {
		upload(c, c.str("upload_id"));
		JsonElement source = c.obj().get("source");
		if (source == null || !source.isJsonObject()) {
			throw error(400, "没有文件内容");
		}
		parts.get(c.str("upload_id")).put(num(c.obj(), "part_num"), Base64.getDecoder().decode(str(source.getAsJsonObject(), "base64")));
		return obj("upload_id", c.str("upload_id"), "part_num", num(c.obj(), "part_num"));
	}

	private JsonElement complete(ApiServer.Call c) {
		String id = c.str("upload_id");
		JsonObject upload = upload(c, id);
		TreeMap<Long, byte[]> got = parts.get(id);
		if (got.size() != num(upload, "total_num") || num(c.obj(), "total_num") != got.size()) {
			throw error(400, "文件还没有上传完");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		got.values().forEach(b -> bytes.write(b, 0, b.length));
		if (bytes.size() != num(upload, "size")) {
			throw error(400, "文件大小不符");
		}
		open.remove(id);
		parts.remove(id);
		long fileId = s.nextId();
		s.files.put("/file/" + fileId, bytes.toByteArray());
		String link = s.url + "/file/" + fileId;
		JsonObject file = obj("file_id", fileId, "name", str(upload, "name"), "mimetype", str(upload, "mimetype"), "size", bytes.size(),
				"link", obj("source", link, "large", link, "medium", link, "small", link), "created_by_id", c.me.id,
				"created_on", ApiServer.now());
		s.uploads.put(fileId, file);
		return file;
	}
}
