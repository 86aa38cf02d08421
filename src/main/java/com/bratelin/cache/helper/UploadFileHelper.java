/*
 * Exposes two upload requests on Podio.uploadFileProvider. init sends a FileInitInfo and gets back
 * an UploadFileResult. complete sends an upload id with a total count and gets back a FileResult.
 * Each result goes to the callback unchanged, and each failure goes through getHBException to the
 * error listener.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import bratelin.api.file.FileResult;
import bratelin.api.upload.FileInitInfo;
import bratelin.api.upload.UploadFileResult;

public class UploadFileHelper extends BaseHelper {
	public void init(FileInitInfo fileInitInfo,final NetDataLoaderCallback<UploadFileResult> callback,
			ErrorListener errorListener){
		Podio.uploadFileProvider.init(fileInitInfo).withResultListener(new Request.ResultListener<UploadFileResult>() {
			@Override
			public boolean onRequestPerformed(UploadFileResult content) {
				// The callback is dereferenced without a null check, so it must be supplied; the
				// same holds for errorListener below.
				callback.onLoadDataFinished(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {
			@Override
			public boolean onErrorOccured(Throwable cause) {
				errorListener.onErrorOccured(getHBException(cause));
				return false;
			}
		});
	}

	public void complete(String uploadId, long totalNum,final NetDataLoaderCallback<FileResult> callback,
			ErrorListener errorListener){
		// uploadId and totalNum are passed through as given; nothing here validates them or ties
		// them to an earlier init call.
		Podio.uploadFileProvider.complete(uploadId,totalNum).withResultListener(new Request.ResultListener<FileResult>() {
			@Override
			public boolean onRequestPerformed(FileResult content) {
				callback.onLoadDataFinished(content);
				return false;
			}
		}).withErrorListener(new Request.ErrorListener() {
			@Override
			public boolean onErrorOccured(Throwable cause) {
				errorListener.onErrorOccured(getHBException(cause));
				return false;
			}
		});
	}
}
