package bratelin.api.upload;

import bratelin.api.file.FileResult;

/**
 * <p>
 * 上传文件进度监听器。
 * </p>
 */
public interface UploadFileProgressListener {

    /**
     * 设置上传进度百分比。
     *
     * @param progress 进度百分比
     */
    void onProgress(long progress);

    /**
     * 设置上传结果监听。
     *
     * @param result the result for the upload file succeed.
     */
    void onSucceed(FileResult result);

    /**
     * Sets notifies of encountered errors during upload.
     * @param error the error encountered upload
     */
    void onError(String error);
}
