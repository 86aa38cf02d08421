/*
 * Carries the server's answer for one stored file: its id, its size and a LinkBean of source,
 * large, medium and small links, all Serializable. localLink is not part of that answer; it is
 * filled in on the client after parsing.
 */
package bratelin.api.file;

import java.io.Serializable;

/**
 * A stored file as the server returns it after an upload; localLink is the path it was uploaded
 * from.
 */
public class FileResult implements Serializable {

	public static class LinkBean implements Serializable {
		private String source;
		private String large;
		private String medium;
		private String small;

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public String getLarge() {
			return large;
		}

		public String getMedium() {
			return medium;
		}

		public void setMedium(String medium) {
			this.medium = medium;
		}

		public String getSmall() {
			return small;
		}
	}

	private long file_id;
	private Integer size;
	private LinkBean link;
	/**
	 * Set by UploadFile after parsing: the cache path built from the MD5 of the given file name,
	 * or the uploaded path itself when no name was given.
	 */
	private String localLink;

	public long getFileId() {
		return file_id;
	}

	public Integer getSize() {
		return size;
	}

	public LinkBean getLink() {
		return link;
	}

	public String getLocalLink() {
		return localLink;
	}

	public void setLocalLink(String localLink) {
		this.localLink = localLink;
	}
}
