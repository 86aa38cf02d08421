/*
 * Sends one byte range of a file as a multipart/form-data POST with the fields upload_id and
 * part_num and a file part named source. A parent task sets the range with setOffset, the piece
 * number, the total size and the listener, then calls upload, which passes the task to
 * UploadQueue.execute. run writes the form header and streams the range in 100 KiB chunks, read
 * under a lock on the shared file handle and reported as progress per chunk. It then writes the
 * closing delimiter and reports completion, error or cancellation, based on the response code or
 * the exception. cancel sets a flag checked between chunks and interrupts the thread recorded in
 * blinker.
 */
package bratelin.api.upload;

import android.util.Log;

import com.bratelin.config.AppConstants;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.tools.LogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>
 * 上传部分任务
 * POST UPLOAD_FILE_PIECE_URL, 表单字段: upload_id, part_num, source
 * </p>
 */
public class UploadFilePieceTask implements Runnable, IUploadFile {
	private static final String TAG = "UploadFilePieceTask";

	public static final String UPLOAD_FILE_PIECE_URL = AppConstants.UPLOAD_FILE_PIECE_URL;
	/**
	 * 1000 × 60 × 5 = 300,000 ms, used for both the connect and the read timeout.
	 */
	private static final int TIME_OUT_VALUE = 1000 * 60 * 5;
	// 本次需要上传多大
	private long count;
	// 要从哪个位置开始读取
	private long offset;
	private boolean isActive = false;
	// 所有的文件大小 都可以方便后边的计算
	private int totalSize;
	private String filePath;
	private String uploadId;
	private RandomAccessFile randomFile;
	private byte[] buffer;
	private int pieceNum;
	private String md5;
	private long left;
	private UploadFilePieceProgressListener listener;
	/**
	 * Volatile so that cancel, called from another thread, sees the thread that is running the
	 * task.
	 */
	public volatile Thread blinker;
	private boolean isCancel;


	public void setListener(UploadFilePieceProgressListener listener) {
		this.listener = listener;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	/**
	 * The file handle is shared with the other pieces of the same file; setOffset must be called
	 * before upload.
	 */
	public UploadFilePieceTask(RandomAccessFile randomFile, String uploadId) {
		this.randomFile = randomFile;
		this.uploadId = uploadId;
	}

	public void setPieceNum(int pieceNum) {
		this.pieceNum = pieceNum;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public boolean isCancel() {
		return isCancel;
	}

	@Override
	public void run() {
		isActive = true;
		// declare thread is current thread.
		blinker = Thread.currentThread();
		DataOutputStream dos = null;
		HttpURLConnection httpURLConnection = null;
		long startTime = System.currentTimeMillis();
		LogUtil.d(TAG, "piece Num :" + pieceNum + " ---- start running");
		try {
			StringBuilder header = new StringBuilder();
			appendForm(header, "upload_id", uploadId);
			appendForm(header, "part_num", String.valueOf(pieceNum));
			String boundary = "----------WebKitFormBoundaryijSBNZTd7Vg0UGvk";
			String end = "\r\n" + boundary + "--" + "\r\n";

			header.append(boundary + "\r\n");
			// The file part's name is the upload id with the piece number appended, e.g. "abc" and
			// 3 give "abc3".
			String fileName = uploadId + pieceNum;
			header.append("Content-Disposition: form-data; name=\"" + "source" + "\"; filename=\"" + fileName + "\"" + "\r\n");
			header.append("\r\n");

			LogUtil.d(TAG, "------------------------ header info ------------------------");
			LogUtil.d(TAG, header.toString());
			LogUtil.d(TAG, "------------------------ end ------------------------");
			// Converted to bytes so that Content-Length counts bytes, not characters.
			byte[] headerInfo = header.toString().getBytes("UTF-8");
			byte[] endInfo = end.getBytes("UTF-8");

			URL url = new URL(UPLOAD_FILE_PIECE_URL);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setReadTimeout(TIME_OUT_VALUE);
			httpURLConnection.setConnectTimeout(TIME_OUT_VALUE);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			// The declared boundary is the delimiter line without its two leading dashes.
			httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=--------WebKitFormBoundaryijSBNZTd7Vg0UGvk");
			String cookie1 = AuthorizationManager.getInstance().getCookie();
			// The cookie is trimmed, then a fixed pair is appended.
			cookie1 = cookie1.trim() + "; hb_dev_host=dev";
			httpURLConnection.setRequestProperty("Cookie", cookie1);
			httpURLConnection.setRequestProperty("Authorization", "Bearer " + AuthorizationManager.getInstance().getAccessToken());
			// Declared length = header bytes + closing bytes + count; the bytes written below must
			// add up to this.
			httpURLConnection.setRequestProperty("Content-Length", String.valueOf(headerInfo.length + endInfo.length + count));
			dos = new DataOutputStream(httpURLConnection.getOutputStream());
			dos.write(headerInfo);

			int realReadLenght = 0;
			// 设置每块上传大小
			int perSize = 1024 * 100;
			byte[] tmpbuff = new byte[perSize];
			// 统计读取次数，方便缓存和最后获取余数
			if (count >= perSize) {
				int totalRead = (int) (count / perSize);
				if (count % perSize > 0) {
					totalRead++;
				}

				for (int i = 0; i < totalRead; i++) {
					if (isCancel) {
						break;
					}
					int tempCount = perSize;
					if (count - realReadLenght >= tempCount) {
						tempCount = perSize;
					} else {
						tempCount = (int) (count - realReadLenght);
					}

					// Positions are absolute in the file, and realReadLenght grows by the bytes
					// actually read, so a short read is continued at the right place.
					int read = read(offset + realReadLenght, tmpbuff, tempCount);
					dos.write(tmpbuff, 0, read);
					realReadLenght += read;
					if (listener != null) {
						listener.onUploadProgress(read, pieceNum);
					}
				}
			} else {
				// Below 102,400 bytes the whole piece fits in tmpbuff in one read.
				int read = read(offset, tmpbuff, (int) count);
				dos.write(tmpbuff, 0, read);
				if (listener != null) {
					listener.onUploadProgress(read, pieceNum);
				}
			}
			dos.write(endInfo);

			// Reading the response code completes the request and waits for the server's reply.
			int responseCode = httpURLConnection.getResponseCode();
			LogUtil.d(TAG, "response code = " + responseCode);
			// Only HTTP 200 counts as success, and completion is reported with count, the planned
			// piece length.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				LogUtil.d(TAG, "piece Num = " + pieceNum + "--> upload ok");
				LogUtil.d(TAG, "piece Size = " + count / 1024 + "KB");
				LogUtil.d(TAG, "Elapsed time = " + (System.currentTimeMillis() - startTime) / 1000 + "s");
				// 每块上传结束回调成功
				listener.onUploadComplete(uploadId, pieceNum, (int) count);
			} else {
				// The error body is appended to header only for logging; the listener gets the
				// HTTP response message.
				if (listener != null) {
					// 读异常错误流
					BufferedReader in = new BufferedReader(new InputStreamReader(httpURLConnection.getErrorStream()));
					String inputLine;
					while ((inputLine = in.readLine()) != null) {
						header = header.append(inputLine);
					}
					in.close();
					LogUtil.e(TAG, "error = " + header.toString());
					LogUtil.e(TAG, "upload error = " + httpURLConnection.getResponseMessage());
					listener.onUploadError(httpURLConnection.getResponseMessage(), pieceNum);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "e = " + e);
			// cancel interrupts the running thread, so an InterruptedIOException is reported as a
			// cancellation, not as an error.
			if (e instanceof InterruptedIOException) {
				Log.e(TAG, "The pieceNum " + pieceNum + "task was cancelled ");
				listener.onCancel(pieceNum);
			} else {
				if (listener != null) {
					listener.onUploadError(e.getMessage(), pieceNum);
				}
			}
		} finally {
			if (dos != null) {
				try {
					dos.close();
					dos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			// Cleared in finally, so isActive is false after success, failure or cancellation.
			isActive = false;
		}
	}

	/**
	 * Seeks and reads as one step, because the file handle is shared with the other piece tasks.
	 */
	private int read(long position, byte[] buffer, int length) throws IOException {
		synchronized (randomFile) {
			randomFile.seek(position);
			return randomFile.read(buffer, 0, length);
		}
	}

	/**
	 * Each form field is written as the boundary line, a Content-Disposition line, a blank line
	 * and then the value.
	 */
	private void appendForm(StringBuilder sb, String key, String value) {
		String boundary = "----------WebKitFormBoundaryijSBNZTd7Vg0UGvk";
		sb.append(boundary + "\r\n");
		sb.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
		sb.append("\r\n");
		sb.append(value + "\r\n");
	}

	/**
	 * Cancel.
	 */
	public void cancel() {
		isCancel = true;
		// Taking blinker and clearing it means a second cancel finds null and does not interrupt
		// again.
		Thread tempThread = blinker;
		blinker = null;
		if (tempThread != null) {
			tempThread.interrupt();
		}
	}

	/**
	 * Executes the task on the upload queue.
	 */
	@Override
	public void upload() {
		UploadQueue.getInstance().execute(this);
	}

	/**
	 * offsetTemp is an absolute byte position in the file, and count is the number of bytes to
	 * send from there.
	 */
	public void setOffset(long offsetTemp, long count) {
		this.offset = offsetTemp;
		this.count = count;
	}

}
