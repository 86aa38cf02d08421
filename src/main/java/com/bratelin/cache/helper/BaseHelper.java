/*
 * Converts the Throwables that SDK requests report into HBException values with a message and a
 * code for the helpers' error listeners. Volley parse errors unwrap an HBException cause. HTTP
 * errors read a status header and parse the response body as JSON. Any other error is wrapped, or
 * passed through when it already is an HBException. A null result means no error should be shown,
 * which several callers use to skip the listener or fall back to cached data.
 */
package com.bratelin.cache.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.exception.ErrorCode;
import com.bratelin.tools.HBDebug;
import com.jalsalio.sdk.JsonParser;

import java.util.Map;

public class BaseHelper {
	/**
	 * Response header whose integer value becomes the error code, e.g. a header value of "42"
	 * gives errorCode 42.
	 */
	private final String bratelinStatus = "X-Bratelin-Status";

	public HBException getHBException(Throwable cause) {
		HBException hbException = null;

		// ParseError is a VolleyError, so it has to be checked first
		if (cause instanceof ParseError) {
			Throwable throwable = cause.getCause();
			if (throwable instanceof HBException) {
				// A wrapped HBException with code 304 maps to null, so the caller sees no error;
				// any other wrapped HBException is returned as is.
				if (((HBException) throwable).getErrorCode() == 304) {
					hbException = null;
				} else {
					hbException = (HBException) throwable;
				}
			} else {
				hbException = new HBException(App.getInstance().getResources()
						.getString(R.string.network_data_parse), -1);
			}

		} else if (cause instanceof VolleyError) {
			int errorCode = 0;
			String errorMessage = cause.getMessage();
			NetworkResponse response = ((VolleyError) cause).networkResponse;
			// A VolleyError without a network response is reported with the network_no message and
			// ErrorCode.NETWORK_UNLINK.
			if (response == null) {
				hbException = new HBException(App.getInstance().getResources()
						.getString(R.string.network_no), ErrorCode.NETWORK_UNLINK);
			} else {
				if (response != null) {
					Map<String, String> headers = response.headers;
					// The error code comes from the X-Bratelin-Status header. Without the header it
					// stays 0.
					if (headers.containsKey(bratelinStatus)) {
						errorCode = Integer.parseInt(headers
								.get(bratelinStatus));
					}

					// The response body replaces Volley's message, so every fallback below uses
					// the server's text together with the header code.
					String str = new String(
							((VolleyError) cause).networkResponse.data);
					errorMessage = str;

					String errorData = new String(
							((VolleyError) cause).networkResponse.data);
					HBDebug.v("dana", "errorData:" + errorData);

					try {
						HBException hBException = JsonParser
								.fromJson(errorData, HBException.class);
						if (hBException != null) {
							HBDebug.v("dana",
									"network code:"
											+ hBException.getErrorCode());
							HBDebug.v("dana",
									"network message:"
											+ hBException.getMessage());

							// Code 100 exits the app through the activity held in BaseActivity's
							// thread-local, when there is one, and returns null, so no HBException
							// is produced.
							if (hBException.getErrorCode() == 100) {
								Activity activity = BaseActivity.activityThreadLocal
										.get();
								if (activity != null) {
									App.exitApp(activity);
								}
								return null;
							} else if (hBException.getErrors() != null
									&& hBException.getErrors().size() > 0) {
								for (int i = 0; i < hBException.getErrors()
										.size(); i++) {
									HBDebug.v(
											"dana",
											"network message error:"
													+ ((HBException.HBError) hBException.getErrors()
															.get(i)).getField());
								}
							}
						}
						if (hBException != null) {
							hbException = hBException;
						} else {
							hbException = new HBException(
									TextUtils.isEmpty(errorMessage) ? App
											.getInstance()
											.getResources()
											.getString(
													R.string.tip_message_server_error)
											: errorMessage, errorCode);
						}
					} catch (Exception e) {
						// A failure while parsing is only logged; hbException stays null, and the
						// fallback below builds one from the body text and the header code.
						e.printStackTrace();
					}
				}

				if (hbException == null)
					hbException = new HBException(errorMessage, errorCode);
			}

		} else if (cause instanceof HBException) {
			hbException = (HBException) cause;
		} else {
			// Any other Throwable keeps its own message and gets code -1.
			hbException = new HBException(cause.getMessage(), -1);

		}

		return hbException;

	}

}
