package com.jalsalio.sdk.domain;

/**
 * The newest market (template) package offered for download.
 */
public class MarketVersion {
	private int version_code;
	private String download_url;

	public int getVersion_code() {
		return version_code;
	}

	public String getDownload_url() {
		return download_url;
	}
}
