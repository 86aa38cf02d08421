/*
 * Builds file requests by setting the HTTP method, the path and, for attach, a body on the
 * inherited request state, then returns the same object so the caller can dispatch it. A static
 * helper turns a file JSON response into a ChatAttachment.
 */
package bratelin.api.file;

import com.bratelin.base.BaseAPI;
import com.bratelin.model2.ChatAttachment;
import com.bratelin.tools.HBDebug;

import bratelin.api.network.APIDataListener;
import bratelin.api.network.RequestBodyType;
import bratelin.api.network.RequestMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class FileAPI extends BaseAPI {
	private static final long serialVersionUID = 8897886726802554457L;

	public FileAPI(APIDataListener dataListener) {
		super(dataListener);
	}

	/**
	 * 获取指定的附件
	 */
	public BaseAPI getFileAttachment(String fileId, String token) {
		setMethodName(RequestMethod.GET);
		// The token is appended to the query string as given, and fileId becomes a path segment.
		setOperation("/file/" + fileId + "?token=" + token);
		return this;

	}

	/**
	 * 通过该API，刷新附件的数据关联
	 */

	public BaseAPI requestFileAttach(String fileId) {

		setMethodName(RequestMethod.POST);
		setOperation("/file/" + fileId + "/attach");
		// Built by concatenation, so fileId appears both in the path and as ref_id, and the body
		// is sent with the STRING body type.
		setRequestBody(RequestBodyType.STRING, "{ref_type: file, ref_id:" + fileId
				+ "}");
		return this;

	}

	/**
	 * optString yields an empty string for absent keys, so missing fields become empty strings
	 * rather than null. On malformed JSON the trace is printed and the partly filled attachment is
	 * still returned, never null.
	 */
	public static ChatAttachment parsingJson(String jsonString) {

		ChatAttachment attachment = new ChatAttachment();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			HBDebug.v("devlog", jsonObject.toString());

			attachment.setFileId(jsonObject.optString("file_id"));
			attachment.setPermalink(jsonObject.optString("link"));
			attachment.setThumbnailLink(jsonObject.optString("thumbnail_link"));
			attachment.setSourceLink(jsonObject.optString("source_link"));
			attachment.setToken(jsonObject.optString("token"));

			JSONObject thumbInfo = jsonObject.optJSONObject("thumb_info");
			if (thumbInfo != null) {
				// Only the "540" entry of thumb_info is read; without it the width is left
				// untouched.
				JSONObject SizeObject = thumbInfo.optJSONObject("540");
				if (SizeObject != null) {
					attachment.setWidth(SizeObject.optInt("width"));
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return attachment;
	}
}
