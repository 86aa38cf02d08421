/*
 * Uploads one file to the server in 1 MiB parts under a single upload id, either from the start or
 * resuming from a saved break point. run opens the file, initFilePiece works out the part count
 * and the pending part numbers, and one of two loops creates an UploadFilePieceTask for each part,
 * passing it the shared file handle and this object as listener. The piece callbacks then decide
 * the outcome. onUploadProgress turns byte counts into a percentage, and onUploadComplete strikes
 * parts from the pending list and reports success once it is empty. The first onUploadError saves
 * the pending list to FilePieceBreakPointCache so the upload can resume later.
 */
package bratelin.api.upload;

import android.util.Log;

import com.bratelin.tools.LogUtil;
import com.jalsalio.sdk.domain.File;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadFilePartTask implements Runnable, UploadFilePieceProgressListener {
	private static final String TAG = "UploadFilePartTask";

	/**
	 * 1 MiB = 1,048,576 bytes. A 2,621,440-byte file gives 2 whole pieces plus a 524,288-byte last
	 * piece, so 3 pieces.
	 */
	public static final int PER_PIECE_SIZE = 1024 * 1024;

	/**
	 * totalSize is the file length cast to int; readLength is the running total of bytes already
	 * assigned to pieces.
	 */
	int totalSize;
	int readLength = 0;
	int pieceNum = 0;

	/**
	 * size of the piece
	 */
	private long count = 0;

	int offset;

	private int totalPieceNum;

	/**
	 * flag to mark is or not cancel.
	 */
	private boolean isCancel;

	private AtomicBoolean isError = new AtomicBoolean(false);
	private String filePath;
	private UploadFileTaskProgressListener listener;
	private String uploadId;
	/**
	 * Bytes reported through onUploadProgress, used only for the percentage.
	 */
	private int uploadFileLength = 0;

	/**
	 * for break point .
	 */
	private boolean isUploadBreakpointFile;

	/**
	 * 1-based part numbers not yet confirmed; onUploadComplete removes entries and onUploadError
	 * saves what is left.
	 */
	private List<Integer> filePieceList;

	private File file;

	private int chunkSize = 0;

	/**
	 * Fresh upload: filePieceList stays null, so initFilePiece fills it with every part number.
	 */
	public UploadFilePartTask(File file, String uploadId, UploadFileTaskProgressListener listener) {
		this.file = file;
		this.filePath = file.getSourceLink();
		this.uploadId = uploadId;
		this.listener = listener;
		this.isUploadBreakpointFile = false;
	}

	private FilePieceBreakPoint mFilePieceBreakPoint;

	/**
	 * Resume: the saved list limits which parts are sent, and both byte counters start from the
	 * saved confirmed length so the percentage continues from there.
	 */
	public UploadFilePartTask(FilePieceBreakPoint filePieceBreakPoint, UploadFileTaskProgressListener listener) {
		mFilePieceBreakPoint = filePieceBreakPoint;
		this.filePieceList = mFilePieceBreakPoint.pieceList;
		this.file = mFilePieceBreakPoint.file;
		this.filePath = file.getSourceLink();
		this.uploadId = mFilePieceBreakPoint.uploadId;
		this.listener = listener;
		this.uploadFileLength = this.uploadFileLengthActual = mFilePieceBreakPoint.uploadLength;
		this.isUploadBreakpointFile = true;
		isError.set(false);
	}

	/**
	 * Length of the pieces that finished uploading.
	 */
	private int uploadFileLengthActual = 0;

	/**
	 * Only stops the loops from creating further pieces; pieces already handed over keep running.
	 */
	public void cancel() {
		isCancel = true;
	}

	@Override
	public void run() {
		LogUtil.i(TAG, "run: Thread.getId()=" + Thread.currentThread().getId());
		LogUtil.i(TAG, "uploadId =" + uploadId);
		RandomAccessFile randomFile = null;
		try {
			// One read-only handle is shared by every piece task of this upload.
			randomFile = new RandomAccessFile(filePath, "r");
			// 1. 初始化分块信息，计算需要上传的块数。
			initFilePiece(randomFile);

			/**
			 * for break point .
			 */
			if (isUploadBreakpointFile) {
				doUploadBreakPointFilePieceTask(randomFile);
			} else {
				// 2.分片上传。 每次上传部分（1M），然后移动偏移量。
				doUploadFilePieceTask(randomFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// compareAndSet reports this IOException only if no error has been reported yet.
			if (listener != null && isError.compareAndSet(false, true)) {
				listener.onError(e.getMessage());
			}
		}
	}

	/**
	 * Init the piece info.
	 */
	private void initFilePiece(RandomAccessFile randomFile) throws IOException {
		count = 0;
		offset = 0;
		readLength = 0;
		totalSize = (int) randomFile.length();
		LogUtil.d(TAG, "initFilePiece: fileSize = " + totalSize);
		// Whole pieces plus one for any remainder: 2,621,440 / 1,048,576 = 2, remainder 524,288 >
		// 0, so totalPieceNum = 3.
		int wholeIntPieceNum = (int) (randomFile.length() / PER_PIECE_SIZE);
		totalPieceNum = wholeIntPieceNum;
		if (randomFile.length() % PER_PIECE_SIZE > 0) {
			totalPieceNum = wholeIntPieceNum + 1;
		}
		Log.d(TAG, "initFilePiece: totalPieceNum= " + totalPieceNum);
		// On resume the list from the break point is kept, so only its parts are uploaded.
		if (filePieceList == null) {
			// Synchronized because piece callbacks remove entries while the resume loop may still
			// be calling contains.
			filePieceList = Collections.synchronizedList(new ArrayList<Integer>(totalPieceNum));
			for (int i = 1; i < totalPieceNum + 1; i++) {
				filePieceList.add(i);
			}
		}
		LogUtil.d(TAG, "initFilePiece: filePieceList= " + filePieceList.toString());
	}

	/**
	 * Do upload file task.
	 */
	private void doUploadBreakPointFilePieceTask(RandomAccessFile randomFile) throws IOException {
		LogUtil.d(TAG, "doUploadBreakPointFilePieceTask: ");
		// Walks every piece, not only the pending ones, so offsets and readLength come out the
		// same as in a full upload.
		for (int i = 0; i < totalPieceNum; i++) {
			long offsetTemp;
			if (isCancel) {
				break;
			}
			pieceNum = i + 1;
			offset = i;
			// Fewer than 1 MiB left marks the last piece. At i = 2 of a 2,621,440-byte file,
			// readLength is 2,097,152, so count = 524,288 starting at offset 2,097,152.
			if (totalSize - readLength < PER_PIECE_SIZE) {
				offsetTemp = readLength;
				count = totalSize - readLength;
			} else {
				offsetTemp = offset * PER_PIECE_SIZE;
				count = PER_PIECE_SIZE;
			}
			LogUtil.d(TAG, "\u7b2c" + pieceNum + "\u7247\u5927\u5c0f\u4e3a" + count + ", offset =" + offsetTemp);
			// Advanced even for skipped pieces, so the last-piece test above stays correct.
			readLength += count;
			/**
			 * Just upload exist piece to implement breakPoint.
			 */
			if (filePieceList.contains(pieceNum)) {
				UploadFilePieceTask uploadFilePieceTask = new UploadFilePieceTask(randomFile, uploadId);
				uploadFilePieceTask.setOffset(offsetTemp, count);
				uploadFilePieceTask.setPieceNum(pieceNum);
				uploadFilePieceTask.setTotalSize(totalSize);
				uploadFilePieceTask.setListener(this);
				uploadFilePieceTask.upload();
			}
		}
	}

	/**
	 * Do upload file task.
	 */
	private void doUploadFilePieceTask(final RandomAccessFile randomFile) throws IOException {
		LogUtil.d(TAG, "doUploadFilePieceTask: ");
		// Reset here as well, so the offsets start at zero.
		readLength = 0;
		for (int i = 0; i < totalPieceNum; i++) {
			if (isCancel) {
				break;
			}
			long offsetTemp;
			offset = i;
			pieceNum = i + 1;
			if (totalSize - readLength < PER_PIECE_SIZE) {
				offsetTemp = readLength;
				count = totalSize - readLength;
			} else {
				offsetTemp = offset * PER_PIECE_SIZE;
				count = PER_PIECE_SIZE;
			}
			// Each piece gets its own task, sharing randomFile and reporting back to this object.
			UploadFilePieceTask uploadFilePieceTask = new UploadFilePieceTask(randomFile, uploadId);
			uploadFilePieceTask.setOffset(offsetTemp, count);
			uploadFilePieceTask.setPieceNum(pieceNum);
			uploadFilePieceTask.setTotalSize(totalSize);
			uploadFilePieceTask.setListener(this);
			uploadFilePieceTask.upload();
			readLength += count;
		}
	}

	@Override
	public synchronized void onUploadComplete(String uploadId, int pieceNum, int length) {
		LogUtil.d(TAG, "-------------------------------------------------------------------------");
		uploadFileLengthActual += length;
		LogUtil.w(TAG, "The pieceNum of " + pieceNum + " upload succeed and length is " + length);
		// The Object cast makes remove match by value; an int argument would remove by index
		// instead.
		filePieceList.remove((Object) pieceNum);
		// Success fires once, when the last pending part is confirmed, whichever part that is.
		if (filePieceList.isEmpty()) {
			if (listener != null) {
				listener.onSucceed(uploadId, totalPieceNum);
			}
		}
	}

	@Override
	public synchronized void onUploadProgress(int length, int pieceCmplteNum) {
		LogUtil.d(TAG, "-------------------------------------------------------------------------");
		// Accumulated before the division. 524,288 of 2,621,440 bytes gives 0.2 × 100 = 20, and
		// the int cast then truncates any fraction.
		uploadFileLength += length;
		LogUtil.d(TAG, "onUploadProgress: uploadFileLength= " + uploadFileLength);
		LogUtil.d(TAG, "onUploadProgress: totalSize = " + totalSize);
		LogUtil.d(TAG, "onUploadProgress: uploadFileLength/totalSize = " + uploadFileLength / Float.valueOf(totalSize));
		int progress = (int) (uploadFileLength / Float.valueOf(totalSize) * 100);
		LogUtil.d(TAG, "onUploadProgress: progress = " + progress);
		if (listener != null) {
			listener.onProgress(progress);
		}
	}

	@Override
	public synchronized void onUploadError(String error, int pieceNum) {
		/**
		 * Only the first error is reported and cached as a break point.
		 */
		if (listener == null || isError.get()) {
			return;
		}
		LogUtil.e(TAG, "onUploadError: ");
		listener.onError(error);
		isError.set(true);
		// Keyed by file id; a later error for the same file replaces the earlier entry.
		FilePieceBreakPointCache.put(file.getFileId()
				, new FilePieceBreakPoint(filePieceList, file, uploadId, uploadFileLengthActual));
		LogUtil.e(TAG, "breakPointList = " + filePieceList.toString());
	}

	@Override
	public void onCancel(int pieceNum) {
		LogUtil.d(TAG, "onCancel: ");
	}
}
