package bratelin.api.file;

import com.bratelin.config.AppConstants;
import com.bratelin.config.Config;
import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Session;
import com.jalsalio.sdk.internal.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one local file in a single multipart POST to the file endpoint (form fields type,
 * filename and the file as source) and hands the stored file to the callback, on the thread that
 * runs it.
 */
public class UploadFile implements Runnable {

	public interface IFileResultCallBack {
		void onResult(FileResult result);

		void onError(Exception e, String filePath);
	}

	private static final String FILE_SERVER_URL = AppConstants.API_URL + "/file";
	private static final String BOUNDARY = "----BratelinUploadBoundary";

	private final String filePath;
	private final String fileName;
	private final IFileResultCallBack callBack;
	private final String type;

	/**
	 * @param fileName the name to store, or null for the local file's name; a caller that names the
	 *                 file by its attachment id gets back that attachment's cached copy as local link
	 * @param type "attachment" or "user_avatar"
	 */
	public UploadFile(String filePath, String fileName, IFileResultCallBack callBack, String type) {
		this.filePath = filePath;
		this.fileName = fileName;
		this.callBack = callBack;
		this.type = type;
	}

	@Override
	public void run() {
		String link = fileName != null ? Config.SDCARD_CACHE_FILE_PATH + HBUtils.stringToMD5(fileName) : filePath;
		try {
			File file = new File(filePath);
			String name = fileName != null ? fileName : file.getName();
			HttpURLConnection connection = (HttpURLConnection) new URL(FILE_SERVER_URL).openConnection();
			// The answer is waited for as long as a file part's (UploadFilePieceTask), not forever.
			connection.setReadTimeout(1000 * 60 * 5);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			if (Utils.notEmpty(Session.accessToken())) {
				connection.setRequestProperty("Authorization", "Bearer " + Session.accessToken());
			}
			OutputStream out = connection.getOutputStream();
			try {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\n" + type + "\r\n"
						+ "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"filename\"\r\n\r\n" + name + "\r\n"
						+ "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"source\"; filename=\"" + name
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				copy(new FileInputStream(file), out);
				out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}
			int code = connection.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("upload failed: " + code + " " + read(connection.getErrorStream()));
			}
			FileResult result = JsonParser.fromJson(read(connection.getInputStream()), FileResult.class);
			result.setLocalLink(link);
			callBack.onResult(result);
		} catch (Exception e) {
			callBack.onError(e, link);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString("UTF-8");
	}
}
