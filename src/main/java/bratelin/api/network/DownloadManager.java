/*
 * Lazily created singleton that queues downloads on the shared APIQueue. Each task is a fresh
 * HBDownloadHttpClient carrying the URL, target file path and listener. isDownload is set so the
 * request is sent without the Authorization header.
 */
package bratelin.api.network;

import com.bratelin.network.APIQueue;

public class DownloadManager {
	private static DownloadManager sharedTaskManager_;

	private APIQueue mHttpQueue;

	public static DownloadManager sharedLoadTaskManager() {
		if (sharedTaskManager_ == null) {
			sharedTaskManager_ = new DownloadManager();
		}
		return sharedTaskManager_;
	}

	public DownloadManager() {
		mHttpQueue = APIQueue.getInstance();

	}

	public void addTask(String url, String filePath,
			HBDownloadHttpClient.OnDownloadListener downloadListener) {
		HBDownloadHttpClient downloadClient = new HBDownloadHttpClient();
		downloadClient.isDownload = true;

		downloadClient.setFilePath(filePath);
		downloadClient.setUrl(url);
		downloadClient.setOnDownloadListener(downloadListener);

		// The task runs on the queue rather than on the caller's thread.
		mHttpQueue.execute(downloadClient, 2);
	}
}
