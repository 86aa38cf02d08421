package bratelin.api.upload;

/**
 * The adapter listener for upload file .
 */
public abstract class UploadFileTaskListener implements UploadFileProgressListener {
	/**
	 * Empty default, so subclasses override it only when they need it.
	 */
	public void onUploadInit() {

	}
}
