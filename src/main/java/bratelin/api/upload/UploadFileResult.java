package bratelin.api.upload;

import java.io.Serializable;

/**
 * <p>
 * Request upload file part reponse json body .
 * </p>
 * <p>
 * upload_id: 字符串 	唯一请求ID
 * </p>
 * <p>
 * total_num: number 	需要上传的块数
 * </p>
 */
public class UploadFileResult implements Serializable {
	/**
	 * Names follow the upload_id and total_num keys of the response body, so they stay in snake
	 * case.
	 */
	private String upload_id;
	private int total_num;

	@Override
	public String toString() {
		return "UploadFileResult{" +
				"upload_id='" + upload_id + '\'' +
				", total_num=" + total_num +
				'}';
	}

	public String getUpload_id() {
		return upload_id;
	}

	public void setUpload_id(String upload_id) {
		this.upload_id = upload_id;
	}

	public int getTotal_num() {
		return total_num;
	}

	public void setTotal_num(int total_num) {
		this.total_num = total_num;
	}


}
