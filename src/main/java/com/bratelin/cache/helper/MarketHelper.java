/*
 * Wraps the SDK's market requests so callers get results through DataLoaderCallback and failures
 * through ErrorListener. Each method builds one request on Podio.market and attaches two
 * listeners. The result listener turns array results into lists before handing them on. The error
 * listener passes getHBException(cause) to the caller's ErrorListener. No state is kept between
 * calls, and neither caller listener is checked for null.
 */
package com.bratelin.cache.helper;

import com.bratelin.cache.ErrorListener;
import com.bratelin.model2.MarketCategoryGroup;
import com.bratelin.model2.MarketRecommendCategory;
import com.bratelin.model2.Table;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import java.util.Arrays;
import java.util.List;

/**
 * 
 * @ClassName: MarketHelper
 * @Description:应用市场辅助类
 */
public class MarketHelper extends BaseHelper {

	public void getCategoryGroup(
			final DataLoaderCallback<List<MarketRecommendCategory>> restListener,
			final ErrorListener errorListener) {

		Podio.market
				.getCategoryGroup()
				.withResultListener(
						new Request.ResultListener<MarketRecommendCategory[]>() {

							@Override
							public boolean onRequestPerformed(
									MarketRecommendCategory[] content) {

								// Arrays.asList gives a fixed-size list backed by the content
								// array, so a caller that tries to add or remove elements gets
								// UnsupportedOperationException.
								List<MarketRecommendCategory> data = Arrays
										.asList(content);
								restListener.onLoadDataFinished(data);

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

	public void getPackage(int packageId,
			final DataLoaderCallback<MarketCategoryGroup.Package> restListener,
			final ErrorListener errorListener) {
		Podio.market
				.getPackage(packageId)
				.withResultListener(
						new Request.ResultListener<MarketCategoryGroup.Package>() {

							@Override
							public boolean onRequestPerformed(
									MarketCategoryGroup.Package content) {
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

	public void installFromPackage(int packageId,long spaceId, final DataLoaderCallback<List<Table>> restListener,
			final ErrorListener errorListener) {
		// The SDK call takes the space id first and the package id second, the reverse of this
		// method's parameters; the (int) cast keeps only the low 32 bits, so a spaceId of
		// 4294967297 would be sent as 1.
		Podio.market
				.installFromPackage((int)spaceId, packageId)
				.withResultListener(new Request.ResultListener<Table[]>(){

					@Override
					public boolean onRequestPerformed(Table[] content) {
						restListener.onLoadDataFinished(Arrays.asList(content));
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

	public void installPackages (long spaceId,int[] packageIds, final DataLoaderCallback<Void> restListener ,
			final ErrorListener errorListener) {
		Podio.market
				.installPackages((int)spaceId, packageIds)
				.withResultListener(new Request.ResultListener<Void>(){

					@Override
					public boolean onRequestPerformed(Void content) {
						// The result type is Void, so content can only be null and callers receive
						// null on success.
						restListener.onLoadDataFinished(content);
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
