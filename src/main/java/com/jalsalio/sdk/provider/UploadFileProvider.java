/*
 * Sends the start and finish calls of a file upload, each on a fresh UploadFileFilter set to its
 * route by init() or complete().
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.UploadFileFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import bratelin.api.file.FileResult;
import bratelin.api.upload.FileInitInfo;
import bratelin.api.upload.UploadFileResult;

import java.util.HashMap;

/**
 * For communication with file upload API endpoints
 *
 */
public class UploadFileProvider extends VolleyProvider {

    public Request<UploadFileResult> init(FileInitInfo fileInitInfo) {
        UploadFileFilter uploadFileFilter = new UploadFileFilter();
        uploadFileFilter.init();
        // The FileInitInfo object itself is the POST body; the reply is parsed as
        // UploadFileResult.
        return post(uploadFileFilter, fileInitInfo, UploadFileResult.class);
    }

    public Request<FileResult> complete(String uploadId, long totalNum) {
        UploadFileFilter uploadFileFilter = new UploadFileFilter();
        uploadFileFilter.complete();
        HashMap<String,Object> param = new HashMap<String,Object>(2);
        param.put("upload_id", uploadId);
        // The map carries upload_id and total_num, with totalNum boxed as a Long.
        param.put("total_num", totalNum);
        return post(uploadFileFilter, param, FileResult.class);
    }
}
