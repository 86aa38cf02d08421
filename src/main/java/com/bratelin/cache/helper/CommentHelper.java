/*
 * Relays two comment requests made through the Podio client to the caller: one loads a page of an
 * item's comments and one posts a new comment. Each method attaches a result listener that
 * forwards the response to the supplied callback. It also attaches an error listener that passes
 * the throwable through getHBException before handing it to the ErrorListener. Neither callback is
 * null-checked here, so both must be non-null.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.model2.Comment;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import java.util.ArrayList;
import java.util.List;

public class CommentHelper extends BaseHelper{


	public void getComments(String itemId, int limit, int offset, final DataLoaderCallback<List<Comment>> listener, final ErrorListener errorListener) {
		Podio.comment.requestComment(itemId, limit, offset).withResultListener(new Request.ResultListener<Comment[]>() {
			@Override
			public boolean onRequestPerformed(Comment[] content) {
				// A null response array becomes an empty list, so the caller always receives a
				// non-null list in the server's order. For example, a null response delivers []
				// and a two-element array delivers a two-element list.
				List<Comment> list = new ArrayList<Comment>();
				if (content != null) {
					 for (Comment comment : content) {
						list.add(comment);
					}
				}
				listener.onLoadDataFinished(list);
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

	public void postComments(String itemId, Comment.Pushable body, final DataLoaderCallback<Comment> listener, final ErrorListener errorListener) {
		Podio.comment.postComment(itemId, body).withResultListener(new Request.ResultListener<Comment>() {
			@Override
			public boolean onRequestPerformed(Comment content) {
				listener.onLoadDataFinished(content);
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
