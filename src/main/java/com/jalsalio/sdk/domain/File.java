/*
 * Models a file stored on the server or in the local file library, with Serializable so it can be
 * passed between components. Its nested Type maps a file name's extension to a category and an
 * icon drawable, and getType works that out from the name, not from mimetype. Boxed fields such as
 * fileId and size stay null when a constructor does not set them.
 */
package com.jalsalio.sdk.domain;

import com.bratelin.R;

import java.io.Serializable;
import java.util.Locale;

/**
 * A file of the server (an attachment) or of the local file library.
 */
public class File implements Serializable {

	public enum Type {
		/**
		 * Declaration order matters: mimeTypeOf returns the first type whose extension list
		 * matches.
		 */
		VIDEO(R.drawable.ic_file_video, "mp4", "3gp", "avi", "mov", "mkv", "wmv", "flv"),
		AUDIO(R.drawable.ic_file_audio, "mp3", "wav", "amr", "aac", "m4a", "ogg", "flac"),
		IMAGE(R.drawable.ic_file_image, "jpg", "jpeg", "png", "gif", "bmp", "webp"),
		PDF(R.drawable.ic_file_text, "pdf"),
		PPT(R.drawable.ic_file_text, "ppt", "pptx"),
		WORD(R.drawable.ic_file_text, "doc", "docx"),
		XLSX(R.drawable.ic_file_text, "xls", "xlsx", "csv"),
		XML(R.drawable.ic_file_text, "xml"),
		ZIP(R.drawable.ic_file_other, "zip", "rar", "7z"),
		TXT(R.drawable.ic_file_text, "txt"),
		/**
		 * OTHER lists no extensions, so the loop never matches it; it is only the fallback.
		 */
		OTHER(R.drawable.ic_file_other);

		public final int drawableResId;
		private final String[] extensions;

		Type(int drawableResId, String... extensions) {
			this.drawableResId = drawableResId;
			this.extensions = extensions;
		}

		public static Type mimeTypeOf(String fileName) {
			// Locale.US keeps lower-casing independent of the device's language. A null name
			// becomes "", which matches nothing and so gives OTHER.
			String name = fileName == null ? "" : fileName.toLowerCase(Locale.US);
			for (Type type : values()) {
				for (String extension : type.extensions) {
					// Only the final suffix counts: "Clip.MP4" becomes "clip.mp4" and gives VIDEO,
					// "a.tar.gz" gives OTHER, and a bare "mp4" without a dot gives OTHER.
					if (name.endsWith("." + extension)) {
						return type;
					}
				}
			}
			return OTHER;
		}
	}

	private Long fileId;
	private Integer size;
	private String description;
	private String mimetype;
	private String hostedBy;
	private String localLink;
	private String link;
	private String context;
	private String name;
	private String permalink;
	private String sourceLink;
	private String thumbnailLink;
	private String createdOn;
	private String token;
	private long duration;
	private String uuid;

	public File() {
	}

	public File(long fileId) {
		this.fileId = fileId;
	}

	public File(String name, String createdOn, int size) {
		this.name = name;
		this.createdOn = createdOn;
		this.size = size;
	}

	/**
	 * Sets every field except duration and uuid, which keep 0 and null.
	 */
	public File(Long fileId, Integer size, String description, String mimetype, String hostedBy, String localLink,
			String link, String context, String name, String permalink, String sourceLink, String thumbnailLink,
			String createdOn, String token) {
		this.fileId = fileId;
		this.size = size;
		this.description = description;
		this.mimetype = mimetype;
		this.hostedBy = hostedBy;
		this.localLink = localLink;
		this.link = link;
		this.context = context;
		this.name = name;
		this.permalink = permalink;
		this.sourceLink = sourceLink;
		this.thumbnailLink = thumbnailLink;
		this.createdOn = createdOn;
		this.token = token;
	}

	/**
	 * Null for a File made with the no-argument constructor or with the name/createdOn/size one.
	 */
	public Long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getSourceLink() {
		return sourceLink;
	}

	public void setSourceLink(String sourceLink) {
		this.sourceLink = sourceLink;
	}

	/**
	 * Worked out from name on each call, so renaming the file changes the type; mimetype is not
	 * consulted.
	 */
	public Type getType() {
		return Type.mimeTypeOf(name);
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
