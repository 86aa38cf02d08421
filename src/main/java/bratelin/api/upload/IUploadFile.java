package bratelin.api.upload;

/**
 * A piece of an upload that can be queued.
 */
public interface IUploadFile extends Runnable {
	void upload();
}
