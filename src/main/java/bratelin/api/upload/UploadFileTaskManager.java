/*
 * Uploads a File either in one request or in parts, reporting to an optional
 * UploadFileTaskListener. Files under MAX_UPLOAD_CHUNK_FILE_SIZE go to a single UploadFileTask.
 * Larger ones first send an init request, then run an UploadFilePartTask on APIQueue with the
 * returned upload id, and finish with a complete request whose FileResult reaches the listener.
 * Resumed uploads enter at the part stage from a FilePieceBreakPoint, and cancelAllTask stops
 * queued work and discards the shared instance.
 */
package bratelin.api.upload;

import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.network.APIQueue;
import com.bratelin.tools.HBUtils;
import com.lidroid.xutils.util.MimeTypeUtils;
import com.jalsalio.sdk.domain.File;

import bratelin.api.file.FileResult;

import java.util.concurrent.BlockingQueue;

public class UploadFileTaskManager {

	/**
	 * Threshold in bytes: 2 * 1024 * 1024 = 2097152 (2 MiB).
	 */
	public static final int MAX_UPLOAD_CHUNK_FILE_SIZE = 2 * 1024 * 1024;

	private static final String TAG = "UploadFileTaskManager";

	private static UploadFileTaskManager INSTANCE = null;

	/**
	 * Set only by cancelAllTask and read only before the init request; a manager built after
	 * cancelAllTask starts with it false.
	 */
	private boolean isCancel;

	public static UploadFileTaskManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new UploadFileTaskManager();
		}
		return INSTANCE;
	}

	public void uploadFile(final File mFile, final UploadFileTaskListener listener) {

		if (listener != null) {
			listener.onUploadInit();
		}

		// The comparison is strict, so a file of exactly 2097152 bytes takes the chunked path.
		if (mFile.getSize() < MAX_UPLOAD_CHUNK_FILE_SIZE) {

			UploadFileTask mUploadFileTask = new UploadFileTask(mFile.getSourceLink(), listener);
			mUploadFileTask.upload();

		} else {
			addUploadFilePieceTask(mFile, listener);
		}
	}

	/**
	 * Resumes a chunked upload from saved break-point state, skipping the init request and going
	 * straight to part upload and then completion.
	 */
	public void uploadBreakPointFile(final FilePieceBreakPoint filePieceBreakPoint, final UploadFileTaskListener listener) {

		if (listener != null) {
			listener.onUploadInit();
		}

		UploadFilePartTask task = new UploadFilePartTask(filePieceBreakPoint, new UploadFileTaskProgressListener() {
			// 成功
			@Override
			public void onSucceed(String uploadId, int totalNum) {
				completeFileUpload(uploadId, totalNum, listener);
			}

			// 进度
			@Override
			public synchronized void onProgress(int percent) {
				// This anonymous listener's onProgress is synchronized, so overlapping progress
				// reports are forwarded one at a time.
				if (listener != null) {
					listener.onProgress(percent);
				}
			}

			// 失败
			@Override
			public void onError(String msg) {
				if (listener != null) {
					listener.onError(msg);
				}
			}
		});
		APIQueue.getInstance().execute(task);
	}

	private void addUploadFilePieceTask(final File mFile, final UploadFileTaskListener listener) {
		FileInitInfo mFileInitInfo = new FileInitInfo();
		mFileInitInfo.setName(mFile.getName());
		mFileInitInfo.setMimetype(MimeTypeUtils.getMimeType(mFile.getName()));
		mFileInitInfo.setSize(String.valueOf(mFile.getSize()));
		mFileInitInfo.setType("attachment");
		// The MD5 comes from HBUtils.stringToMD5 applied to the source link string.
		mFileInitInfo.setMd5(HBUtils.stringToMD5(mFile.getSourceLink()));

		// After cancelAllTask no init request is sent, and the listener, already given
		// onUploadInit, receives no further callback.
		if (!isCancel) {
			// 执行上传第一步
			Bratelin.uploadFileHelper.init(mFileInitInfo, new NetDataLoaderCallback<UploadFileResult>() {
				@Override
				public void onLoadDataFinished(UploadFileResult mUploadFileResult) {
					// The upload id from init ties the part upload and the final complete request
					// together.
					executeUploadFilePieceTask(mUploadFileResult, mFile, listener);
				}
			}, new ErrorListener() {
				@Override
				public void onErrorOccured(HBException error) {
					if (listener != null) {
						listener.onError(error.getMessage());
					}
				}
			});
		}
	}

	private void executeUploadFilePieceTask(final UploadFileResult uploadFileResult, final File mFile, final UploadFileTaskListener listener) {

		// Part upload runs on APIQueue, not UploadQueue; the totalNum reported through onSucceed
		// is passed on to the complete request.
		UploadFilePartTask task = new UploadFilePartTask(mFile, uploadFileResult.getUpload_id(), new UploadFileTaskProgressListener() {
			// 成功
			@Override
			public void onSucceed(String uploadId, int totalNum) {
				completeFileUpload(uploadId, totalNum, listener);
			}

			// 进度
			@Override
			public synchronized void onProgress(int percent) {
				if (listener != null) {
					listener.onProgress(percent);
				}
			}

			// 失败
			@Override
			public void onError(String msg) {
				if (listener != null) {
					listener.onError(msg);
				}
			}
		});
		APIQueue.getInstance().execute(task);
	}

	/**
	 * Shared final step for fresh and resumed chunked uploads: the FileResult becomes the
	 * listener's onSucceed argument, and an HBException's message goes to onError.
	 */
	private void completeFileUpload(String uploadId, int totalNum, final UploadFileTaskListener listener) {
		Bratelin.uploadFileHelper.complete(uploadId, totalNum, new NetDataLoaderCallback<FileResult>() {
			@Override
			public void onLoadDataFinished(FileResult mFileResult) {
				if (listener != null) {
					listener.onSucceed(mFileResult);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException error) {
				if (listener != null) {
					listener.onError(error.getMessage());
				}
			}
		});
	}

	public void cancelAllTask() {
		isCancel = true;
		// This is the UploadQueue executor's pending queue, so only tasks not yet started are
		// seen; each is cast to UploadFilePieceTask.
		BlockingQueue<Runnable> queue = UploadQueue.getInstance().getUploadQueue();
		for (Runnable runnable : queue) {
			UploadFilePieceTask task = (UploadFilePieceTask) runnable;
			if (task.isActive()) {
				task.cancel();
			}
		}

		// Shutdown comes after the walk because UploadQueue.shutdown calls shutdownNow, which
		// empties that pending queue.
		APIQueue.getInstance().shutDown();
		UploadQueue.getInstance().shutdown();
		// Clearing the instance lets the next getInstance build a fresh manager with isCancel
		// false.
		INSTANCE = null;
	}

}
