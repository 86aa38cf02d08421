/*
 * Stand-in API server, file area: uploads (a multipart form: type, filename and the file as source). Each file
 * gets an id and is served at its link. New accounts have a plain avatar, served the same way.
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

import javax.imageio.ImageIO;

final class FileApi {

	private final ApiServer s;

	FileApi(ApiServer server) {
		s = server;
		s.on("POST v1/file", this::upload);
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
}
