/*
 * Carries the newest app release's code, name, download link, size and description, all kept as
 * strings and exposed only through getters.
 */
package com.jalsalio.sdk.domain;

import java.io.Serializable;

/**
 * The newest app release offered for update.
 */
public class Version implements Serializable {
	private String version_code;
	private String version_name;
	private String download_url;
	private String size;
	private String description;

	public String getVersion_code() {
		return version_code;
	}

	public String getVersion_name() {
		return version_name;
	}

	public String getDownload_url() {
		return download_url;
	}

	public String getSize() {
		return size;
	}

	public String getDescription() {
		return description;
	}
}
