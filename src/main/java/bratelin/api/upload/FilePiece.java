/*
 * A serializable bean for one piece of an upload: its upload id, part number and md5 string.
 * toString lists all three fields, with the two strings quoted.
 */
package bratelin.api.upload;

import java.io.Serializable;

/**
 * <p>
 * The response of the request Get file part code .
 * </p>
 */
public class FilePiece implements Serializable {
	/**
	 * upload id
	 */
	private String upload_id;

	private int part_num;

	private String md5;

	public String getUpload_id() {
		return upload_id;
	}

	public void setUpload_id(String upload_id) {
		this.upload_id = upload_id;
	}

	public int getPart_num() {
		return part_num;
	}

	public void setPart_num(int part_num) {
		this.part_num = part_num;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	@Override
	public String toString() {
		return "FilePiece{" + "upload_id='" + upload_id + '\'' + ", part_num=" + part_num + ", md5='" + md5 + '\'' + '}';
	}
}
