/*
 * Performs one HTTP request as a Runnable. run checks the network, then appends the subclass's
 * operation to the base URL and builds a GET, DELETE or POST. It adds a bearer token when a stored
 * session exists and the client is not a download, then executes. The response goes to onResult
 * and errors go to onFailed. Subclasses supply the method, body and operation and decide how
 * results are delivered.
 */
package bratelin.api.network;

import com.bratelin.base.HBException;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public abstract class BaseHttpClient implements Runnable {

	/**
	 * Subclasses may replace this base URL; run appends the operation to whatever it holds.
	 */
	protected String mUrl = "https://api.beta.service.example/v1";

	/**
	 * Used for both the connect timeout and the socket read timeout, 10,000 ms each.
	 */
	private final int CONNEXT_TIMEOUT = 10 * 1000; // 连接超时

	private BasicHttpParams httpParams;

	private String mParameter;
	private DefaultHttpClient mHttpClient;
	private HttpUriRequest mHttpUriRequest;
	private HttpEntity mHttpEntity;

	protected boolean isDownload = false;

	/**
	 * Static, so the last Set-Cookie headers stored here are shared by every client instance.
	 */
	public static Header[] header; // 用来保存返回的cookie;

	// 子类完成网络请求后反馈，用来确定是否成功和返回结果
	abstract void onResult(HttpResponse httpResponse);

	// 采集到失败消息回传
	abstract void onFailed(HBException hbException);

	public BaseHttpClient() {
		super();
	}

	@Override
	public void run() {
		// Without a network connection the failure is reported and no request is built.
		if (!HBUtils.checkNetworkState()) {
			onFailed(new HBException("无网络连接"));
		} else {

			if (getOperation().length() > 0) {
				// The operation is appended to mUrl itself. For example, "/file/42/attach" is
				// added to the end of the base URL.
				mUrl += getOperation();
			}

			httpParams = new BasicHttpParams();
			SSLSocketFactory.getSocketFactory().setHostnameVerifier(
					SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpConnectionParams.setConnectionTimeout(httpParams,
					CONNEXT_TIMEOUT);
			// 设置 请求超时 10秒
			HttpConnectionParams.setSoTimeout(httpParams, CONNEXT_TIMEOUT);

			mHttpClient = new DefaultHttpClient(httpParams);

			HBDebug.i("", "hthpClient methodName >>> " + getMethodName());

			// Only GET, DELETE and POST build a request here.
			switch (getMethodName()) {
			case GET:
				mHttpUriRequest = new HttpGet(mUrl);
				break;
			case DELETE:
				// DELETE carries the access token as an oauth_token query parameter. The logged
				// URL masks that value.
				mUrl += "?oauth_token="
						+ AuthorizationManager.getInstance().getAccessToken();
				mHttpUriRequest = new HttpDelete(mUrl);
				break;
			case POST: {
				try {
					mHttpEntity = new StringEntity(getBody(), "UTF-8");
					HBDebug.i("", "post baody>>>>" + getBody());
				} catch (IOException e) {
					e.printStackTrace();
				}
				HttpPost httpPost = new HttpPost(mUrl);
				httpPost.setHeader("Cookie", "hb_dev_server=;hb_dev_host=dev02");

				httpPost.setHeader("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
				httpPost.setEntity(mHttpEntity);
				mHttpUriRequest = httpPost;
				break;
			}
			default:
				break;
			}

			// The Authorization header is set only when a stored session exists and this is not a
			// download client.
			if (AuthorizationManager.getInstance().getSessionFromDB() != null
					&& !isDownload) {

				mHttpUriRequest.setHeader("Authorization", "Bearer "
						+ AuthorizationManager.getInstance().getAccessToken());

			}
			// 日志中隐藏访问令牌
			HBDebug.i("", " httpClient url >>>"
					+ mUrl.replaceAll("oauth_token=[^&]*", "oauth_token=***"));
			try {
				HttpResponse httpResponse = mHttpClient.execute(mHttpUriRequest);
				int httpResultCode = httpResponse.getStatusLine()
						.getStatusCode();
				
				// A 401 is reported to onFailed with its code, and the response then goes on to
				// onResult like any other status.
				if(httpResultCode==401){
					HBException hbException = new HBException("认证失败，登录后尝试!");
					hbException.setErrorCode(httpResultCode);
					onFailed(hbException);
				
				}
				onResult(httpResponse);
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				onFailed(new HBException("网络异常"));
			} catch (IOException e) {
				e.printStackTrace();
				onFailed(new HBException("网络异常"));
			} finally {
				// The connection manager is shut down whether execute succeeded or threw. onResult
				// runs inside the try, so it must read the response body before this point.
				mHttpClient.getConnectionManager().shutdown();
			}

		}
	}

	abstract String getBody();

	abstract RequestMethod getMethodName();

	abstract String getOperation();

	public abstract String getUrl();

}
