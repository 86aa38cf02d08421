/*
 * Sends a feedback text and email through Podio.feedback and reports the outcome. Either listener
 * may be null, in which case that outcome is dropped.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

public class FeedbackHelper extends BaseHelper {

    /**
     * The reply is passed on as a plain Object with no parsing; an error is first converted
     * through getHBException.
     */
    public void create(String content, String email, final NetDataLoaderCallback<Object> listener, final ErrorListener errorListener) {
        Podio.feedback.create(content, email).withResultListener(new Request.ResultListener<Object>() {
            @Override
            public boolean onRequestPerformed(Object content) {
                if (listener != null)
                    listener.onLoadDataFinished(content);
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                if (errorListener != null) {
                    errorListener.onErrorOccured(getHBException(cause));
                }
                return false;
            }
        });
    }


}
