package com.jalsalio.sdk.provider;

import com.bratelin.model2.Notice;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.NoticeFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

public class NoticeProvider extends VolleyProvider {

	/**
	 * Gets all notices
	 * 
	 * @return Array of notices
	 */
	public Request<Notice[]> getAll() {
		return get(new NoticeFilter(), Notice[].class);
	}
	
	/**
	 * Marks a notice as read
	 * 
	 * @param noticeId Notice ID
	 * @return void
	 */
	public Request<Void> markAsRead(String noticeId) {
		// Sends no body and parses no response; the returned request only reports completion.
		return post(new NoticeFilter().markAsRead(noticeId), null, null);
	}
	
}
