package com.jalsalio.sdk.volley;

import com.jalsalio.sdk.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners of one request and calls them in the order they were added. A listener that
 * returns true consumes the event: the ones after it are not called. A listener added once the
 * request is done is called at once.
 */
public class VolleyCallbackManager<T> {

	private final List<Request.ResultListener<T>> resultListeners = new ArrayList<>();
	private final List<Request.ErrorListener> errorListeners = new ArrayList<>();
	private final List<Request.SessionListener> sessionListeners = new ArrayList<>();

	public synchronized void addResultListener(Request.ResultListener<T> listener, boolean deliverNow, T result) {
		if (listener == null) {
			return;
		}
		if (deliverNow) {
			listener.onRequestPerformed(result);
		} else {
			resultListeners.add(listener);
		}
	}

	public synchronized void addErrorListener(Request.ErrorListener listener, boolean deliverNow, Throwable error) {
		if (listener == null) {
			return;
		}
		if (deliverNow) {
			listener.onErrorOccured(error);
		} else {
			errorListeners.add(listener);
		}
	}

	public synchronized void addSessionListener(Request.SessionListener listener, boolean deliverNow,
			String accessToken, String refreshToken, long expires) {
		if (listener == null) {
			return;
		}
		if (deliverNow) {
			listener.onSessionChanged(accessToken, refreshToken, expires);
		} else {
			sessionListeners.add(listener);
		}
	}

	public synchronized void deliverResult(T result) {
		for (Request.ResultListener<T> listener : resultListeners) {
			if (listener.onRequestPerformed(result)) {
				break;
			}
		}
	}

	public synchronized void deliverError(Throwable error) {
		for (Request.ErrorListener listener : errorListeners) {
			if (listener.onErrorOccured(error)) {
				break;
			}
		}
	}

	public synchronized void deliverSession(String accessToken, String refreshToken, long expires) {
		for (Request.SessionListener listener : sessionListeners) {
			if (listener.onSessionChanged(accessToken, refreshToken, expires)) {
				break;
			}
		}
	}
}
