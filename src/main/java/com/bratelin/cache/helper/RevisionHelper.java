/*
 * Asks Podio.revisionProvider for the changes to one item between two revision ids and hands them
 * to the callback as a list. Failures go to errorListener through getHBException.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.model2.DiffResult;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import java.util.Arrays;
import java.util.List;

/**
 * 
 * @ClassName: RevisionHelper
 * @Description:修订历史操作辅助类
 */
public class RevisionHelper extends BaseHelper {

	/**
	 * @param from_revision_id
	 * @param to_revision_id
	 * @param callback
	 * @Description:比较两个版本的数据改动
	 */
	public void getItemdiff(int itemId, int from_revision_id, int to_revision_id,
			final NetDataLoaderCallback<List<DiffResult>> callback,
			final ErrorListener errorListener) {
		// The two revision ids are passed to the SDK in the order given, from then to.
		Podio.revisionProvider
				.diff(itemId, from_revision_id, to_revision_id)
				.withResultListener(
						new Request.ResultListener<DiffResult[]>() {
							@Override
							public boolean onRequestPerformed(
									DiffResult[] content) {

								// A null result is delivered to the callback as an empty list.
								if (content != null) {
									// Both branches produce a fixed-size list from Arrays.asList;
									// the callback is not null-checked, and neither is
									// errorListener below, so both must be supplied.
									callback.onLoadDataFinished(Arrays
											.asList(content));
								} else {
									callback.onLoadDataFinished(Arrays
											.asList(new DiffResult[0]));
								}

								return false;
							}
						})
				.withErrorListener(new Request.ErrorListener() {

					@Override
					public boolean onErrorOccured(Throwable cause) {

						errorListener.onErrorOccured(getHBException(cause));
						return false;
					}
				});
	}
}
