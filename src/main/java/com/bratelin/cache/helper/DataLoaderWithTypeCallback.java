/*
 * Like DataLoaderCallback, but each delivery also carries an int type.
 */
package com.bratelin.cache.helper;

public interface DataLoaderWithTypeCallback<E> {

    public void onLoadCacheFinished(E data, int type);

    public void onLoadDataFinished(E data, int type);
}
