/*
 * Requests a login image captcha by posting a body whose type is fixed to "login" to the
 * ImageCaptchaFilter route, reading a LoginCallBackResult back.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.LoginCallBackResult;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.ImageCaptchaFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

public class ImageCaptchaProvider extends VolleyProvider {

    public Request<LoginCallBackResult> getImage() {
        ImageCaptchaFilter.Body body = new ImageCaptchaFilter.Body();
        body.setType("login");
        ImageCaptchaFilter filter = new ImageCaptchaFilter();
        return post(filter, body, LoginCallBackResult.class);
    }
}
