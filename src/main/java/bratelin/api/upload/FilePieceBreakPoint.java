/*
 * Bundles what a resumed upload needs: the part numbers still pending, the file, the upload id and
 * the bytes already confirmed. UploadFilePartTask builds one on its first piece error, and its
 * second constructor reads it back.
 */
package bratelin.api.upload;

import com.jalsalio.sdk.domain.File;

import java.util.List;

/**
 * <p>
 * File piece break point.
 * </p>
 */
public class FilePieceBreakPoint {

	public List<Integer> pieceList;

	public File file;

	public String uploadId;

	public int uploadLength;

	public FilePieceBreakPoint(List<Integer> pieceList, File file, String uploadId, int uploadLength) {
		// The list is stored as given, so later changes to the caller's list show through here.
		this.pieceList = pieceList;
		this.file = file;
		this.uploadId = uploadId;
		this.uploadLength = uploadLength;
	}

	@Override
	public String toString() {
		return "FilePieceBreakPoint{" +
				"pieceList=" + pieceList +
				", file=" + file +
				", uploadId='" + uploadId + '\'' +
				", uploadLength=" + uploadLength +
				'}';
	}
}
