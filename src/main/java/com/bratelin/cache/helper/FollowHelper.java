/*
 * Lists, creates and removes follows on an item through Podio.follow. Each method issues one
 * asynchronous request, sends its result straight to restListener.onLoadDataFinished, and converts
 * any error through getHBException from BaseHelper. No state is kept between calls.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.model2.Followers;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import java.util.HashMap;

/**
 * A failure goes to errorListener. restListener and errorListener must be non-null.
 */
public class FollowHelper extends BaseHelper {
    /**
     * Paged listing in which limit and offset travel as decimal strings in a fresh query map each
     * call. For example, limit 20 and offset 40 send "limit"→"20" and "offset"→"40".
     */
    public void getItemFollow(int itemId, int limit, int offset, final DataLoaderCallback<Followers> restListener, final ErrorListener errorListener) {
        HashMap<String, String> data = new HashMap<>();
        data.put("limit", String.valueOf(limit));
        data.put("offset", String.valueOf(offset));
        Podio.follow.filterByItem(itemId, data).withResultListener(new Request.ResultListener<Followers>() {
            @Override
            public boolean onRequestPerformed(Followers content) {
                restListener.onLoadDataFinished(content);
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                errorListener.onErrorOccured(getHBException(cause));
                return false;
            }
        });
    }

    /**
     * Creates a follow on itemId and delivers the resulting Follows entry.
     */
    public void createFollow(int itemId, final DataLoaderCallback<Followers.Follows> restListener, final ErrorListener errorListener) {
        Podio.follow.createByItem(itemId).withResultListener(new Request.ResultListener<Followers.Follows>() {
            @Override
            public boolean onRequestPerformed(Followers.Follows content) {
                restListener.onLoadDataFinished(content);
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                errorListener.onErrorOccured(getHBException(cause));
                return false;
            }
        });
    }

    /**
     * The result type is Void, whose only value is null, so on success restListener always
     * receives null.
     */
    public void deleteFollow(int itemId, final DataLoaderCallback<Void> restListener, final ErrorListener errorListener) {
        Podio.follow.deleteByItem(itemId).withResultListener(new Request.ResultListener<Void>() {
            @Override
            public boolean onRequestPerformed(Void content) {
                restListener.onLoadDataFinished(content);
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                errorListener.onErrorOccured(getHBException(cause));
                return false;
            }
        });
    }
}
