/*
 * Builds the multipart "init" and "complete" paths under the "v2/file/" base; each method returns
 * the same filter for chaining.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class UploadFileFilter extends Filter {

	public UploadFileFilter() {
		super("v2/file/");
	}

	public UploadFileFilter init() {
		addPathSegment("multipart");
		addPathSegment("init");
		return this;
	}

	public UploadFileFilter complete() {
		addPathSegment("multipart");
		addPathSegment("complete");
		return this;
	}
}
