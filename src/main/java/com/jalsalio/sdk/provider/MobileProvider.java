/*
 * Sends mobile-binding requests whose target is picked by the MobileFilter with-method. Bind uses
 * POST, while init and unbind use PUT. All three send a MobileBind body and parse the reply as a
 * plain Object.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.MobileBind;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.MobileFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

public class MobileProvider extends VolleyProvider {
    public Request<Object> bind(MobileBind mobileBind) {
        MobileFilter filter = new MobileFilter().withBind();
        return post(filter, mobileBind, Object.class);
    }

    public Request<Object> init(MobileBind mobileBind) {
        MobileFilter filter = new MobileFilter().withInit();
        return put(filter, mobileBind, Object.class);
    }

    public Request<Object> unbind(MobileBind mobileBind) {
        MobileFilter filter = new MobileFilter().withUnbind();
        return put(filter, mobileBind, Object.class);
    }
}
