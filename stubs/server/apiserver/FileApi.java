/*
 * Stand-in API server, file area: uploads (a multipart form: type, filename and the file as source). Each file
 * gets an id and is served at its link. New accounts have a plain avatar, served the same way. Large files come
 * in parts: init opens an upload, parts (upload_id, part_num, source) arrive in any order and are kept, complete
 * joins parts 1 to total_num into the file.
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

final class FileApi {

	private final ApiServer s;

	private static final class Multipart {
		final long userId;
		final JsonObject info;
		final Map<Integer, byte[]> parts = new TreeMap<>();

		Multipart(long userId, JsonObject info) {
			this.userId = userId;
			this.info = info;
		}
	}

	private final Map<String, Multipart> multiparts = new HashMap<>();

	FileApi(ApiServer server) {
		s = server;
		s.on("POST v1/file", this::upload);
		s.on("POST v2/file/multipart/init", this::init);
		s.on("POST v2/file/part", this::part);
		s.on("POST v2/file/multipart/complete", this::complete);
	}

	/** The link of the avatar new accounts have: a grey square. */
	static String defaultAvatar(ApiServer s) {
		if (!s.files.containsKey("/file/avatar.png")) {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(0, 0, 64, 64);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			try {
				ImageIO.write(image, "png", png);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			s.files.put("/file/avatar.png", png.toByteArray());
		}
		return s.url + "/file/avatar.png";
	}

	private JsonElement upload(ApiServer.Call c) {
		JsonElement source = c.obj().get("source");
		if (source == null || !source.isJsonObject()) {
			throw error(400, "请选择文件");
		}
		byte[] bytes = Base64.getDecoder().decode(str(source.getAsJsonObject(), "base64"));
		String name = c.str("filename") != null ? c.str("filename") : str(source.getAsJsonObject(), "filename");
		return store(name, c.str("type"), bytes, c.me.id);
	}

	private JsonObject store(String name, String type, byte[] bytes, long userId) {
		long id = s.nextId();
		s.files.put("/file/" + id, bytes);
		String link = s.url + "/file/" + id;
		JsonObject file = obj("file_id", id, "name", name, "type", type, "size", bytes.length,
				"link", obj("source", link, "large", link, "medium", link, "small", link), "created_by_id", userId);
		s.uploads.put(id, file);
		return file;
	}

	boolean uploading(long userId) {
		return multiparts.values().stream().anyMatch(m -> m.userId == userId);
	}

	private JsonElement init(ApiServer.Call c) {
		if (c.str("name") == null || c.str("name").isEmpty() || c.str("size") == null || !c.str("size").matches("[1-9]\\d*")) {
			throw error(400, "文件信息不完整");
		}
		String id = ApiServer.newToken();
		multiparts.put(id, new Multipart(c.me.id, c.obj()));
		return obj("upload_id", id);
	}

	private Multipart upload(ApiServer.Call c, String id) {
		Multipart m = id == null ? null : multiparts.get(id);
		if (m == null || m.userId != c.me.id) {
			throw error(404, "上传不存在");
		}
		return m;
	}

	private JsonElement part(ApiServer.Call c) {
		Multipart m = upload(c, c.str("upload_id"));
		JsonElement source = c.obj().get("source");
		if (source == null || !source.isJsonObject() || c.str("part_num") == null || !c.str("part_num").matches("[1-9]\\d*")) {
			throw error(400, "分片不完整");
		}
		m.parts.put(Integer.parseInt(c.str("part_num")), Base64.getDecoder().decode(str(source.getAsJsonObject(), "base64")));
		return new JsonObject();
	}

	private JsonElement complete(ApiServer.Call c) {
		Multipart m = upload(c, c.str("upload_id"));
		int total = c.str("total_num") == null ? 0 : Integer.parseInt(c.str("total_num"));
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (int i = 1; i <= total; i++) {
			if (!m.parts.containsKey(i)) {
				throw error(400, "分片 " + i + " 未上传");
			}
			joined.write(m.parts.get(i), 0, m.parts.get(i).length);
		}
		if (total == 0 || joined.size() != Long.parseLong(str(m.info, "size"))) {
			throw error(400, "文件大小不符");
		}
		multiparts.remove(c.str("upload_id"));
		return store(str(m.info, "name"), str(m.info, "type"), joined.toByteArray(), c.me.id);
	}
}
