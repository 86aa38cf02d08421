/*
 * Shared entry point for file downloads: each addTask builds a DownLoadHttpClient, sets its path,
 * URL, list or fileId and listener, and passes it to APIQueue.execute with the argument 3. The
 * listener type chooses the overload, which decides whether a list or a fileId travels with the
 * download.
 */
package com.bratelin.network;

import java.util.ArrayList;

public class LoadManager {
	/**
	 * Created eagerly when the class loads, so every caller shares this one instance.
	 */
	private static LoadManager sharedTaskManager_ = new LoadManager();
	private APIQueue mHttpQueue = APIQueue.getInstance();//调起网络连接线程池

	public static LoadManager sharedLoadTaskManager() {
		return sharedTaskManager_;
	}

	public void addTask(String url, String filePath, DownLoadHttpClient.OnDownloadListener listener) {
		// Only this overload drops a null or empty URL silently; the other two queue whatever they
		// are given.
		if(url == null || "".equals(url)){
			return;
		}
		// Forwards with a null list, so photo listeners receive null for it.
		addTask(url, filePath, null, listener);
	}
	
	/**
	 * 任务添加
	 */
	public void addTask(String url, String filePath, ArrayList<String> list, DownLoadHttpClient.OnDownloadListener listener) {
		DownLoadHttpClient client = new DownLoadHttpClient();
		client.setFilePath(filePath); 
		client.setUrl(url);
		client.setList(list);
		client.setOnDownloadListener(listener);
		// The client's run() is executed through APIQueue rather than on the calling thread.
		mHttpQueue.execute(client, 3);
	}
	
	
	/**
	 * For image listeners: fileId is stored instead of a list and is handed back in the callbacks'
	 * second argument.
	 */
	public void addTask(String url, String filePath, String fileId, DownLoadHttpClient.OnImageDownloadListener listener) {
		DownLoadHttpClient client = new DownLoadHttpClient();
		client.setFilePath(filePath); 
		client.setUrl(url);
		client.setFileId(fileId);
		client.setOnDownloadListener(listener);
		mHttpQueue.execute(client, 3);
	}
}
