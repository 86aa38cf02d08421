/*
 * Callback contract that reports download state changes, the finished file's Uri, and failures.
 */
package com.bratelin.tools.im;

import android.net.Uri;

public interface DownloadObserver {
	void downloadChange(int state);

	void downloadCompleted(Uri uri);

	void downloadError(Exception e);
}
