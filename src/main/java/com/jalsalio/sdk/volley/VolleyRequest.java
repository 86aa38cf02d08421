/*
 * Runs one API call as a Volley request that is also the SDK's Request future. The RequestFuture
 * is given to Volley as the error listener and is completed in deliverResponse, and it answers
 * cancel, isDone and get. Volley parses the answer off the main thread in parseNetworkResponse,
 * which stores the session for auth calls and notes the ETag. deliverResponse then saves the ETag
 * under the URL, completes the future and passes the outcome to VolleyCallbackManager. A listener
 * added later is handed the stored result or error, with a flag saying whether the call has
 * already ended that way.
 */
package com.jalsalio.sdk.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.bratelin.base.HBException;
import com.bratelin.config.AppConstants;
import com.bratelin.tools.EtagSharedPreference;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Session;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * One API call through Volley. A 2xx body is parsed into the result type (and, for the auth
 * calls, into the Session first); its ETag is kept under the URL. A 304 ends as a ParseError whose
 * cause is an HBException with code 304.
 */
public class VolleyRequest<T> extends com.android.volley.Request<T> implements com.jalsalio.sdk.Request<T> {

	/**
	 * Volley's method codes; hides the SDK's Method enum inside this class and its subclasses.
	 */
	protected interface Method extends com.android.volley.Request.Method {
	}

	/**
	 * Returned as is by getHeaders, so whatever a subclass puts here is sent; empty by default.
	 */
	protected final Map<String, String> headers = new HashMap<>();
	/**
	 * Null falls back to Volley's own body content type.
	 */
	protected String contentType;

	/**
	 * Holds the outcome for get and isDone; it is also the error listener given to the superclass.
	 */
	private final RequestFuture<T> future;
	private final String body;
	private final boolean isAuthRequest;
	private final VolleyCallbackManager<T> callbackManager = new VolleyCallbackManager<>();
	/**
	 * Null or Void.class means the body is not parsed and the result is null.
	 */
	private Class<T> classOfResult;
	private T result;
	/**
	 * Written while the answer is parsed and read in deliverResponse, where it is saved only once
	 * the answer is delivered.
	 */
	private String etag;
	private VolleyError error;

	/**
	 * setRequest ties the future to this request, so cancelling the future reaches it. Volley's
	 * response cache is switched off.
	 */
	protected VolleyRequest(int method, String url, String body, RequestFuture<T> future, boolean isAuthRequest) {
		super(method, url, future);
		this.future = future;
		this.body = body;
		this.isAuthRequest = isAuthRequest;
		future.setRequest(this);
		setShouldCache(false);
	}

	public static <E> VolleyRequest<E> newRequest(com.jalsalio.sdk.Request.Method method, String url, String body,
			Class<E> resultType, boolean isAuthRequest) {
		// GET, POST, PUT, DELETE are declared in the order of Volley's codes 0..3
		VolleyRequest<E> request = new VolleyRequest<E>(method.ordinal(), url, body, RequestFuture.<E>newFuture(),
				isAuthRequest);
		// Set after construction: newRequest is the one place that gives a request a result type
		// and the JSON content type.
		request.classOfResult = resultType;
		request.contentType = "application/json; charset=UTF-8";
		return request;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers;
	}

	@Override
	public String getBodyContentType() {
		return contentType != null ? contentType : super.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			// A null body makes Volley send none.
			return body != null ? body.getBytes("UTF-8") : null;
		} catch (UnsupportedEncodingException e) {
			// Every JVM must support UTF-8, so this branch is not expected to run.
			return null;
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		// Checked before any parsing, so a 304 never touches the Session or the ETag.
		if (response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
			return Response.error(new ParseError(new HBException("not modified", 304)));
		}
		try {
			// The charset comes from the Content-Type header, falling back to UTF-8. Empty string
			// values become JSON null, for example {"note":""} turns into {"note":null}.
			String json = response.data == null ? "" : new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8")).replaceAll(":\"\"", ":null").trim();
			if (isAuthRequest) {
				// Runs before the result is parsed, so a parse failure still leaves the new
				// session stored.
				Session.set(json);
			}
			T parsed = classOfResult == null || classOfResult == Void.class ? null : JsonParser.fromJson(json, classOfResult);
			etag = response.headers == null ? null : response.headers.get("ETag");
			// The cache headers are passed on even though caching is off for this request.
			return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any failure here, from Session.set or from JsonParser, reaches the caller as a
			// ParseError through deliverError.
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * The server answers 426 when this version must be updated before anything else.
	 */
	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		// Keeps the response in static AppConstants fields, then passes the error on unchanged.
		if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 426) {
			AppConstants.FORCE_UPDATE_VOLLEY_ERROR = volleyError.networkResponse;
			AppConstants.NEED_FORCE_UDDATE = true;
		}
		return volleyError;
	}

	@Override
	protected void deliverResponse(T result) {
		this.result = result;
		// kept here, with the answer that its listeners store: a request sent before they have it must not be told "not modified"
		if (etag != null) {
			EtagSharedPreference.getInstance().putString(getUrl(), etag);
		}
		// The future completes before the listeners run, so isDone is already true inside a
		// listener.
		future.onResponse(result);
		if (isAuthRequest) {
			// Session listeners hear before result listeners, and only for auth calls.
			callbackManager.deliverSession(Session.accessToken(), Session.refreshToken(), Session.expires());
		}
		callbackManager.deliverResult(result);
	}

	@Override
	public void deliverError(VolleyError error) {
		// Stored before the future completes, so isDone and error never disagree when a listener
		// is added.
		this.error = error;
		super.deliverError(error);
		callbackManager.deliverError(error);
	}

	@Override
	public VolleyRequest<T> withResultListener(ResultListener<T> resultListener) {
		// The flag is true only once the call has ended without an error.
		callbackManager.addResultListener(resultListener, isDone() && error == null, result);
		return this;
	}

	@Override
	public VolleyRequest<T> withErrorListener(ErrorListener errorListener) {
		callbackManager.addErrorListener(errorListener, isDone() && error != null, error);
		return this;
	}

	@Override
	public VolleyRequest<T> withSessionListener(SessionListener sessionListener) {
		// The session values are read now, from Session, and not from this call's answer.
		callbackManager.addSessionListener(sessionListener, isAuthRequest && isDone() && error == null,
				Session.accessToken(), Session.refreshToken(), Session.expires());
		return this;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// Goes through the future, which setRequest linked to this Volley request.
		return future.cancel(mayInterruptIfRunning);
	}

	@Override
	public boolean isCancelled() {
		return future.isCancelled();
	}

	@Override
	public boolean isDone() {
		return future.isDone();
	}

	@Override
	public T get() throws InterruptedException, ExecutionException {
		// Blocks until deliverResponse or deliverError completes the future; an error comes out as
		// an ExecutionException.
		return future.get();
	}

	@Override
	public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return future.get(timeout, unit);
	}
}
