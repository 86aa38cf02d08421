/*
 * Queues one UploadFile for sourcePath on the APIQueue, under the file's own name and with type
 * "attachment". It passes the parsed result, or only the error's message, to the listener.
 */
package bratelin.api.upload;

import com.bratelin.network.APIQueue;

import bratelin.api.file.FileResult;
import bratelin.api.file.UploadFile;

/**
 * Uploads a small file in one piece, as an attachment.
 */
public class UploadFileTask {

	private final String sourcePath;
	private final UploadFileTaskListener listener;

	public UploadFileTask(String sourcePath, UploadFileTaskListener listener) {
		this.sourcePath = sourcePath;
		this.listener = listener;
	}

	public void upload() {
		// Returns at once. The listener is called from whatever thread runs the queued upload, and
		// a null listener drops the outcome.
		APIQueue.getInstance().execute(new UploadFile(sourcePath, null, new UploadFile.IFileResultCallBack() {
			@Override
			public void onResult(FileResult result) {
				if (listener != null) {
					listener.onSucceed(result);
				}
			}

			@Override
			public void onError(Exception e, String filePath) {
				if (listener != null) {
					// Only the message is passed on, and Throwable.getMessage can be null.
					listener.onError(e.getMessage());
				}
			}
		}, "attachment"));
	}
}
