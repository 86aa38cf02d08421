/*
 * Holds what one legacy API call returned: status code, length, the body as text and as an object,
 * and the URL. Only contentString has a getter here.
 */
package bratelin.api.network;

/**
 * The answer of one legacy API call.
 */
public class HBHttpResult {
	private long contentLength;
	private Object content;
	private int responseCode;
	private String contentString;
	private String url;

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getContentString() {
		return contentString;
	}

	public void setContentString(String contentString) {
		this.contentString = contentString;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
