package com.bratelin.base;

import com.bratelin.network.APIQueue;
import com.bratelin.network.HBHttpClient;

import bratelin.api.network.APIDataListener;
import bratelin.api.network.RequestBodyType;
import bratelin.api.network.RequestMethod;

import java.io.Serializable;

/**
 * One call of the REST API: method, operation (appended to AppConstants.API_URL) and body, run by
 * request() on the API queue. The result goes to the listener given at construction.
 */
public class BaseAPI implements Serializable {

	private transient APIDataListener mListener;
	private RequestMethod mMethodName;
	private String mOperation;
	private RequestBodyType mRequestBodyType;
	private Object mRequestBody;

	public BaseAPI(APIDataListener listener) {
		mListener = listener;
	}

	public void setMethodName(RequestMethod methodName) {
		mMethodName = methodName;
	}

	public RequestMethod getmMethodName() {
		return mMethodName;
	}

	public void setOperation(String operation) {
		mOperation = operation;
	}

	public String getOperation() {
		return mOperation;
	}

	public void setRequestBody(RequestBodyType type, String body) {
		mRequestBodyType = type;
		mRequestBody = body;
	}

	public Object getRequestBody() {
		return mRequestBody;
	}

	/** Calls carry the signed-in user's token. */
	public boolean isAuthorization() {
		return true;
	}

	/**
	 * The listener of this call. It stays in place: the caller reads it before the request is sent
	 * and the client reads it again to deliver the result.
	 */
	public APIDataListener popListener() {
		return mListener;
	}

	public void request() {
		APIQueue.getInstance().execute(new HBHttpClient(this));
	}
}
