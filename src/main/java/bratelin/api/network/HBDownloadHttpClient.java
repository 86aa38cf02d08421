/*
 * Saves the body of a GET to mUrl at filePath. The body is streamed into filePath + "_temp", and
 * that file is renamed over the target only after the whole body has been read, so a partial
 * download never sits at filePath. Non-200 statuses and I/O errors reach the OnDownloadListener,
 * if one is set. Progress is reported after each read. filePath must be set before a response
 * arrives.
 */
package bratelin.api.network;

import com.bratelin.base.HBException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Downloads one URL into a file: written to filePath + "_temp" first, renamed when complete.
 */
public class HBDownloadHttpClient extends BaseHttpClient {

	public interface OnDownloadListener {

		void downloadSucceed(String url, String filePath);

		void onProgress(int downloadSize, int totalSize);

		void downloadFileError(Exception e, String url);
	}

	private String filePath;
	private OnDownloadListener listener;

	@Override
	void onResult(HttpResponse httpResponse) {
		int code = httpResponse.getStatusLine().getStatusCode();
		// Only 200 counts as success; any other status, other 2xx codes included, goes to
		// onFailed, and nothing is written.
		if (code != 200) {
			onFailed(new HBException("download failed", code));
			return;
		}
		File temp = new File(filePath + "_temp");
		temp.getParentFile().mkdirs();
		try {
			HttpEntity entity = httpResponse.getEntity();
			// getContentLength is -1 when the server sends no length, so onProgress then gets -1
			// as the total.
			int total = (int) entity.getContentLength();
			int done = 0;
			InputStream in = entity.getContent();
			OutputStream out = null;
			try {
				out = new FileOutputStream(temp);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					if (listener != null) {
						// Called after each read of at most 1024 bytes with the running count,
						// e.g. 2048 of 5000 after two full reads.
						listener.onProgress(done, total);
					}
				}
			} finally {
				// The nested finally still closes the input when closing the output throws.
				try {
					if (out != null) {
						out.close();
					}
				} finally {
					in.close();
				}
			}
			File file = new File(filePath);
			// The old file is deleted first because File.renameTo can fail when the target exists.
			// A failure while reading never reaches this point, so it leaves an earlier file in
			// place.
			file.delete();
			if (!temp.renameTo(file)) {
				throw new IOException("cannot rename " + temp);
			}
			if (listener != null) {
				listener.downloadSucceed(mUrl, filePath);
			}
		} catch (IOException e) {
			// No temp file is left after a failure.
			temp.delete();
			if (listener != null) {
				listener.downloadFileError(e, mUrl);
			}
		}
	}

	@Override
	void onFailed(HBException hbException) {
		if (listener != null) {
			// The listener gets a plain Exception whose cause is the HBException with the status
			// code.
			listener.downloadFileError(new Exception(hbException.getMessage(), hbException), mUrl);
		}
	}

	@Override
	String getBody() {
		return null;
	}

	@Override
	RequestMethod getMethodName() {
		return RequestMethod.GET;
	}

	@Override
	String getOperation() {
		return "";
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setOnDownloadListener(OnDownloadListener listener) {
		this.listener = listener;
	}
}
