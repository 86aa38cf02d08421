package com.jalsalio.sdk;

import java.util.concurrent.Future;

/**
 * A call that is already under way. Listeners added after it finished are called at once.
 */
public interface Request<T> extends Future<T> {

	enum Method {
		GET, POST, PUT, DELETE
	}

	interface ResultListener<T> {
		/**
		 * @return true when the result is consumed and later listeners should not see it
		 */
		boolean onRequestPerformed(T content);
	}

	interface ErrorListener {
		boolean onErrorOccured(Throwable cause);
	}

	interface SessionListener {
		boolean onSessionChanged(String accessToken, String refreshToken, long expires);
	}

	Request<T> withResultListener(ResultListener<T> resultListener);

	Request<T> withErrorListener(ErrorListener errorListener);

	Request<T> withSessionListener(SessionListener sessionListener);
}
