/*
 * A write-only holder of a file's name, MIME type, size, type and MD5. The size is kept as a
 * string, not a number.
 */
package bratelin.api.upload;

/**
 * Body of the call that opens a chunked upload.
 */
public class FileInitInfo {
	private String name;
	private String mimetype;
	private String size;
	private String type;
	private String md5;

	public void setName(String name) {
		this.name = name;
	}

	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
