package bratelin.api.network;

import com.bratelin.network.APIQueue;

public class DownloadManager {
	private static DownloadManager sharedTaskManager_;

	private APIQueue mHttpQueue;

	/**
	 * Creates the shared instance on first call. The constructor stays public.
	 */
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
		HBDownloadHttpClient downloadListener2 = new HBDownloadHttpClient();
		// Setting isDownload keeps the Authorization header off this request.
		downloadListener2.isDownload = true;

		downloadListener2.setFilePath(filePath);
		downloadListener2.setUrl(url);
		downloadListener2.setOnDownloadListener(downloadListener);

		mHttpQueue.execute(downloadListener2, 2);
	}
}
