/*
 * Callback with separate entry points for cached data and freshly loaded data.
 */
package com.bratelin.cache.helper;

public  interface DataLoaderCallback<E> {

	public void onLoadCacheFinished(E data);
	
	public void onLoadDataFinished(E data);
}
