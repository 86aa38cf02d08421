/*
 * Sends mobile client-id bind, init and unbind requests through Podio.mobile. Only bindClientId
 * listens for a result: on success it stores true under "isBindGetui" in shared preferences, while
 * the other two calls attach no listener.
 */
package com.bratelin.cache.helper;

import com.bratelin.model2.MobileBind;
import com.bratelin.tools.SharedPreferenceUtil;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

public class MobileHelper extends BaseHelper {

	public void bindClientId(MobileBind mobileBind) {
		Podio.mobile.bind(mobileBind).withResultListener(
				new Request.ResultListener<Object>() {

					@Override
					public boolean onRequestPerformed(Object content) {
						SharedPreferenceUtil.getInstance().putBoolean(
								"isBindGetui", true);
						return false;
					}
				});
	}

	public void initClientId(MobileBind mobileBind) {
		Podio.mobile.init(mobileBind);
	}

	public void unbindClientId( MobileBind mobileBind) {
		Podio.mobile.unbind(mobileBind);
	}

}
