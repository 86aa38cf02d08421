package com.jalsalio.sdk;

import android.net.Uri;

/**
 * Builds the relative path and query of one API call, plus the per-call header flags (ETag, return
 * fields, null values in the body) that the client reads.
 */
public class Filter {

	private final Uri.Builder uriBuilder = new Uri.Builder();
	private boolean needEtag = false;
	private boolean needJsonNulls = false;
	private String fields = null;

	public Filter(String basePath) {
		uriBuilder.encodedPath(basePath);
	}

	protected void addPathSegment(String segment) {
		uriBuilder.appendPath(segment);
	}

	/**
	 * Adds the separator line "/": between two segments it gives one slash, at the end a trailing
	 * slash.
	 */
	public void addLineSegment() {
		uriBuilder.appendPath("");
	}

	protected void addQueryParameter(String key, String value) {
		uriBuilder.appendQueryParameter(key, value);
	}

	/**
	 * Replaces the path built so far; the query is kept.
	 */
	protected void setNewUri(String path) {
		uriBuilder.encodedPath(path);
	}

	public Uri getUri() {
		return uriBuilder.build();
	}

	public Uri buildUri(String scheme, String authority) {
		return getUri().buildUpon().scheme(scheme).encodedAuthority(authority).build();
	}

	public void setNeedEtag(boolean needEtag) {
		this.needEtag = needEtag;
	}

	public boolean isNeedEtag() {
		return needEtag;
	}

	public void setFields(ReturnField returnField) {
		this.fields = returnField != null ? returnField.getJsonStr() : null;
	}

	public String getFields() {
		return fields;
	}

	public void setNeedJsonNulls(boolean needJsonNulls) {
		this.needJsonNulls = needJsonNulls;
	}

	public boolean isNeedJsonNulls() {
		return needJsonNulls;
	}
}
