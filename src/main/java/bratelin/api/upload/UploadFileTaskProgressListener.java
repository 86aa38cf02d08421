/*
 * Callbacks from a part upload: success with upload id and part count, progress, error.
 */
package bratelin.api.upload;

public interface UploadFileTaskProgressListener {
	public void onSucceed(String uploadId, int totalNum);

	public void onProgress(int percent);

	public void onError(String msg);
}
