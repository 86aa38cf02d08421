package bratelin.api.upload;

/**
 * Callbacks from one piece upload; pieceNum is 1-based and lengths are in bytes.
 */
public interface UploadFilePieceProgressListener {
	/**
	 * @param length length This transfer has transmitted
	 */
    void onUploadProgress(int length, int pieceNum);

	/**
	 * length is the full byte size of the finished piece.
	 */
	void onUploadComplete(String uploadId, int pieceNum, int length);

	/**
	 * Sets notifies of encountered errors during upload.
	 * @param error the error encountered upload
	 */
    void onUploadError(String error, int pieceNum);

	void onCancel(int pieceNum);
}
