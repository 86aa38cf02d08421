package com.bratelin.cache.helper;

/**
 * 
 * @ClassName: NetDataLoaderCallback
 * @Description: 网络数据加载回调接口
 * @param <E>
 */
public interface NetDataLoaderCallback<E> {

	/**
	 * Receives the network result once it arrives. Implementations must accept null, since some
	 * callers pass null.
	 */
	void onLoadDataFinished(E data);

}
