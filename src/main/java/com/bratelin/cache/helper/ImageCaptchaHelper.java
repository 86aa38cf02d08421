/*
 * Fetches a captcha image through Podio.imageCaptchaProvider. The LoginCallBackResult goes to
 * listener and errors go through getHBException.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.model2.LoginCallBackResult;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

public class ImageCaptchaHelper extends BaseHelper {

    public void getImage(final NetDataLoaderCallback<LoginCallBackResult> listener, final ErrorListener errorListener) {
        Podio.imageCaptchaProvider.getImage().withResultListener(new Request.ResultListener<LoginCallBackResult>() {
            @Override
            public boolean onRequestPerformed(LoginCallBackResult content) {
                listener.onLoadDataFinished(content);
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                errorListener.onErrorOccured(getHBException(cause));
                // This error handler returns true, while the success handler returns false.
                // Neither listener is checked for null.
                return true;
            }
        });
    }

}
