/*
 * Reads notices and marks them read through Podio.notice, with no local caching.
 */
package com.bratelin.cache.helper;

import com.bratelin.model2.Notice;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

public class NoticeHelper extends BaseHelper {

	/**
	 * @param callback
	 * @Description:获取通知
	 */
	public void getAll(final NetDataLoaderCallback<Notice> callback) {

		Podio.notice.getAll().withResultListener(
				new Request.ResultListener<Notice[]>() {

					@Override
					public boolean onRequestPerformed(Notice[] content) {

						// Only the first notice is handed on; a null or empty array yields null,
						// so callback must accept null.
						if (content == null || content.length < 1) {
							callback.onLoadDataFinished(null);
						} else {
							callback.onLoadDataFinished(content[0]);
						}

						return false;
					}
				});
	}

	/**
	 * @param noticeId
	 * @Description:将通知已读
	 */
	public void markAsRead(String noticeId) {
		// No listener is attached, so the outcome is not reported.
		Podio.notice.markAsRead(noticeId);
	}

}
