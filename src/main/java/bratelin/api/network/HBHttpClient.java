/*
 * Concrete client bound to one BaseAPI, from which it reads the method, body and operation. It
 * turns a response into an HBHttpResult. A 200 reads the body into a string and saves cookies, and
 * a 204 gives an empty result. Most other codes turn the body into an HBException. Each delivery
 * pops a listener from the API, so every result or failure uses up one listener.
 */
package bratelin.api.network;

import com.bratelin.base.BaseAPI;
import com.bratelin.base.HBException;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.tools.HBDebug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

public class HBHttpClient extends BaseHttpClient {

	private BaseAPI mApi;

	public HBHttpClient(BaseAPI api) {
		mApi = api;

	}

	@Override
	void onResult(HttpResponse httpResponse) {
		// 定义返回结果
		int httpResultCode = httpResponse.getStatusLine().getStatusCode();
		HBHttpResult httpResult = new HBHttpResult();
		HBDebug.i("", " ResponseCode : " + httpResultCode);
		// A 204 yields a result with length 0 and null content.
		if (httpResultCode == 204) {
			httpResult.setContentLength(0);
			httpResult.setContent(null);
			httpResult.setResponseCode(httpResultCode);
		} else if (httpResultCode == 200) {
			httpResult.setContentLength(httpResponse.getEntity()
					.getContentLength());
			// The Set-Cookie headers are kept in the shared static field and handed to
			// AuthorizationManager.
			header = httpResponse.getHeaders("Set-Cookie");

			AuthorizationManager.getInstance().saveCookie(header);
			AuthorizationManager.getInstance().saveCookie(header);

			InputStreamReader inputStreamReader = null;
			try {
				inputStreamReader = new InputStreamReader(httpResponse
						.getEntity().getContent());
			} catch (Exception e) {
				onFailed(new HBException("文件写异常"));
				e.printStackTrace();
				return;
			}
			BufferedReader in = new BufferedReader(inputStreamReader);
			StringBuffer buffer = new StringBuffer();

			try {
				String line = "";
				// readLine drops line breaks, so a body of "{", "\"a\":1", "}" on three lines
				// becomes "{\"a\":1}".
				while ((line = in.readLine()) != null) {
					buffer.append(line);
				}
			} catch (IOException e) {
				onFailed(new HBException("文件写异常"));
				e.printStackTrace();
				return;
			}
			HBDebug.d("", "HttpClient Jeson Result : " + buffer.toString());
			httpResult.setContentString(buffer.toString());
			try {
				inputStreamReader.close();
			} catch (IOException e) {
				onFailed(new HBException("文件写异常"));
				e.printStackTrace();
			}

			httpResult.setResponseCode(httpResultCode);

		} else if (httpResultCode == 4031) {
			httpResult.setContentLength(0);
			HBException hbException = new HBException();
			hbException.setErrorCode(httpResultCode);

			onFailed(hbException);
		} else {

			// Here the body text becomes the exception message and the status becomes the error
			// code. For example, a 500 with body "oops" gives HBException("oops") with code 500.
			InputStream is = null;
			try {
				is = httpResponse.getEntity().getContent();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// With no readable body stream a fixed failure is reported instead.
			if (is == null) {
				onFailed(new HBException("文件写异常"));
				return;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			try {
				while ((line = in.readLine()) != null) {
					buffer.append(line);
				}
				in.close();
				is.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
			HBDebug.e("", "Response Error Message : " + buffer.toString());

			HBException hbException = new HBException(buffer.toString());
			hbException.setErrorCode(httpResultCode);
			onFailed(hbException);
		}

		// The success listener is called only for 200 or 204, after the branches above have filled
		// httpResult.
		if (httpResultCode == 200 || httpResultCode == 204) {
			APIDataListener listener = mApi.popListener();
			if (listener != null) {
				listener.onResult(httpResult);
			}
		}
	}

	@Override
	void onFailed(HBException hbException) {

		hbException.printStackTrace();
		// If no listener is left to pop, the failure only prints its stack trace.
		APIDataListener listener = mApi.popListener();
		if (listener != null) {
			listener.onFailed(hbException);
		}
	}

	@Override
	public String getUrl() {

		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	@Override
	public RequestMethod getMethodName() {
		return mApi.getmMethodName();
	}

	@Override
	String getBody() {
		// Casts the API's body to String, so POST bodies must be stored as strings.
		return (String) mApi.getRequestBody();
	}

	@Override
	String getOperation() {
		return mApi.getOperation();
	}

}
