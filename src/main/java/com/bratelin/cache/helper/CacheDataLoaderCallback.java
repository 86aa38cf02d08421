/*
 * Callback interface that receives one loaded object of type E through onLoadCacheFinished.
 */
package com.bratelin.cache.helper;

public interface CacheDataLoaderCallback<E> {
    public void onLoadCacheFinished(E obj);
}
