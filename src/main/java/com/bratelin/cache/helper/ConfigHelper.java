/*
 * Fetches three kinds of configuration through Podio.config: item field config, category colours
 * and field stats, with two variants for field stats. Each method forwards the result to the
 * callback and maps errors through getHBException for the ErrorListener. Only getItemFieldConfig
 * tolerates null listeners. The other methods call theirs directly, so callers must pass non-null
 * ones.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.model2.CategoryColorConfig;
import com.bratelin.model2.FieldStats;
import com.bratelin.model2.config.ItemFieldConfig;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

public class ConfigHelper extends BaseHelper{


	public void getItemFieldConfig(final NetDataLoaderCallback<ItemFieldConfig> callback, final ErrorListener errorListener) {
		Podio.config.getItemFieldConfig().withResultListener(new Request.ResultListener<ItemFieldConfig>() {
			@Override
			public boolean onRequestPerformed(ItemFieldConfig content) {
				// This is the only method in this class that checks its callback and error
				// listener for null before calling them.
				if (callback != null) {
					callback.onLoadDataFinished(content);
				}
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

	public void getCategoryColorConfig(final NetDataLoaderCallback<CategoryColorConfig> restListener, final ErrorListener errorListener) {
		Podio.config.getCategoryColorConfig().withResultListener(new Request.ResultListener<CategoryColorConfig>() {
			@Override
			public boolean onRequestPerformed(CategoryColorConfig content) {
				// restListener and errorListener are called without null checks, so passing null
				// here throws when the request completes or fails.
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


	public void getFieldStatsConfig(final NetDataLoaderCallback<FieldStats> restListener, final ErrorListener errorListener) {
		Podio.config.getFieldStatsConfig().withResultListener(new Request.ResultListener<FieldStats>() {
			@Override
			public boolean onRequestPerformed(FieldStats content) {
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
	 * Behaves exactly like getFieldStatsConfig and differs only in which Podio.config request it
	 * builds. The result and error handling are identical.
	 */
	public void getFieldStatsConfigNoEtag(final NetDataLoaderCallback<FieldStats> restListener, final ErrorListener errorListener) {
		Podio.config.getFieldStatsConfigNoEtag().withResultListener(new Request.ResultListener<FieldStats>() {
			@Override
			public boolean onRequestPerformed(FieldStats content) {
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
