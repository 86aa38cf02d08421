/*
 * Builds the request paths and query strings for reading activity streams, all starting from the
 * "v2/" base passed to Filter. Each method adds its path segments, line segments and parameters to
 * the one instance's state in the order written.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class StreamFilter extends Filter {

	public StreamFilter() {
		super("v2/");
	}

	/**
	 * Pages an item's stream by a limit and the last stream id already seen; both numbers go in as
	 * decimal strings, e.g. limit 20 becomes limit=20.
	 */
	public StreamFilter withItemId(int itemId, int limit, int last_stream_id) {
		addPathSegment("streams");
		addLineSegment();
		addPathSegment("item");
		addPathSegment(String.valueOf(itemId));
		addQueryParameter("limit", String.valueOf(limit));
		addQueryParameter("last_stream_id", String.valueOf(last_stream_id));
		return this;
	}

	public StreamFilter withSpaceId(int space_id, long last_stream_id,
			int limit, int offset) {
		addPathSegment("streams");
		addLineSegment();
		addPathSegment("space");
		addPathSegment(String.valueOf(space_id));
		addQueryParameter("last_stream_id", String.valueOf(last_stream_id));
		addQueryParameter("limit", String.valueOf(limit));
		addQueryParameter("offset", String.valueOf(offset));
		return this;
	}

	/**
	 * Unlike the other two methods, this returns nothing, so it cannot be chained. The date string
	 * is handed to addPathSegment as given, with no formatting here.
	 */
	public void withPaperStream(String date, int tableId, int limit,
			int offset) {
		addPathSegment("stream");
		addLineSegment();
		addPathSegment("paper");
		addPathSegment(date);
		addPathSegment("table");
		addPathSegment(String.valueOf(tableId));
		addLineSegment();
		addQueryParameter("limit", String.valueOf(limit));
		addQueryParameter("offset", String.valueOf(offset));
	}

}
