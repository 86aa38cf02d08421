/*
 * Downloads one URL with an unauthenticated GET into a file. The body is copied into a "_temp"
 * file beside the target, progress is reported after each chunk, and the temp file is then renamed
 * onto filePath. Which success or error callback runs depends on the listener's subtype: the photo
 * variant also receives the list, and the image variant receives fileId instead of the path.
 * LoadManager sets the path, URL, list or fileId and listener before queueing the client.
 */
package com.bratelin.network;

import com.bratelin.base.HBException;
import com.bratelin.tools.BitmapUtils;

import bratelin.api.network.RequestMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DownLoadHttpClient extends BaseHttpClient {

	public interface OnDownloadListener {
		
		/**
		 * 成功
		 * @param url
		 * @param filePath
		 */
		void downloadSucceed(String url, String filePath);

		/**
		 * 失败回调
		 * @param e
		 * @param url
		 * @param filePath
		 */
		void downloadFileError(HBException e, String url, String filePath);
		
		/**
		 * 进度显示
		 * @param downloadSize
		 * @param totalSize
		 */
		void onProgress(int downloadSize, int totalSize);
	}
	
	/**
	 * These methods have the same parameter types as the parent's, so they are the same methods;
	 * the client passes fileId in the second slot for this listener.
	 */
	public interface OnImageDownloadListener extends OnDownloadListener{
		void downloadSucceed(String url, String fileId);
		void downloadFileError(HBException e, String url, String fileId);
	}
	
	/**
	 * Adds overloads that also receive the caller's list, which is passed back unchanged.
	 */
	public interface OnPhotoDownloadListener extends OnDownloadListener{
	
		void downloadSucceed(String url, String filePath, ArrayList<String> list);
		void downloadFileError(HBException e, String url, String filePath, ArrayList<String> list);
	}
	
	private String filePath;
	private String filePathTemp;
	/**
	 * Running total of bytes written so far, reported with fileSize after each chunk.
	 */
	private int downloadSize = 0;
	private OnDownloadListener listener;
	private ArrayList<String> list;
	private String fileId;
	@Override
	void onSucceed(InputStream is) {
	
		// Writing to a temp path keeps a partly downloaded file from ever sitting at filePath.
		filePathTemp = filePath + "_temp";
		// filePath must contain a '/'; without one, substring(0, -1) throws, which escapes to
		// run's catch and is reported as a request error.
		createPath(filePathTemp);
		File fileTemp = BitmapUtils.getFile(filePathTemp);
	
			
		try {
			// A failure here is only logged; if the file truly cannot be written, the
			// FileOutputStream below throws and the download is reported as failed.
			fileTemp.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {

			OutputStream output = new FileOutputStream(fileTemp);
			// One onProgress call per read of up to 1024 bytes; totalSize is -1 when the server
			// sent no length.
			byte[] buffer = new byte[1024];
			int len;
				
			try {
				while ((len = is.read(buffer)) != -1) {
					downloadSize += len;
					output.write(buffer, 0, len);	
					if(listener != null){
						listener.onProgress(downloadSize, fileSize);
					}	
				}
			} finally {
				// Both streams are closed even when a read or write throws.
				output.close();
				is.close();
			}

			File newFile = new File(filePath);
			// The file is moved onto filePath; the delete then removes the temp file if it is
			// still there.
			fileTemp.renameTo(newFile);
			fileTemp.delete();
			
			if (listener != null) {
				// The photo listener is checked first; an image listener receives fileId where the
				// others receive the path.
				if (listener instanceof OnPhotoDownloadListener){
					((OnPhotoDownloadListener) listener).downloadSucceed(mUrl, filePath, list);	
				}else if(listener  instanceof OnImageDownloadListener ){
						listener.downloadSucceed(mUrl, fileId);
				}else{
					listener.downloadSucceed(mUrl, filePath);
				}
			}
		} catch (IOException e) {
				e.printStackTrace();
				// Any IOException while opening or writing the file is reported through onFailed
				// with a file-handling message.
				onFailed(new HBException("文件处理异常"));		
		}

		
	}

	@Override
	void onFailed(HBException exception) {
		if (listener != null) {
			// A photo listener is told twice: once with the list, and once through the plain
			// three-argument callback.
			if (listener instanceof OnPhotoDownloadListener){
				((OnPhotoDownloadListener) listener).downloadFileError(exception, mUrl, filePath, list);
				listener.downloadFileError(exception, getUrl(), filePath);
				
			}else if(listener instanceof OnImageDownloadListener ){
				listener.downloadFileError(exception, mUrl, fileId);
			}else{
				listener.downloadFileError(exception, mUrl, filePath);
			}
			
		}
		
	}
	
	@Override
	RequestMethod getRequestMethod() {

		return RequestMethod.GET;
	}
	
	@Override
	String getBody() {
		return null;
	}

	@Override
	boolean isAuthorization() {
		return false;
	}

	@Override
	String getOperation() {
		// Null leaves the URL given to setUrl untouched, so it is used as the complete address.
		return null;
	}

	public void setOnDownloadListener(OnDownloadListener listener) {
		this.listener = listener;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public ArrayList<String> getList() {
		return list;
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	/**
	 * Creates every missing directory in the part of pathName before its last '/'.
	 */
	public static void createPath(String pathName) {
		String path = pathName.substring(0, pathName.lastIndexOf("/"));
		File file = new File(path);
		if (!file.exists() || !file.isDirectory()) {
			file.mkdirs();
		}
	}
	
}
