package com.bratelin.cache;

/**
 * Success callback that receives the parsed result of a request.
 */
public interface RestListener<T> {
    /**
     * Do extra actions with returned value.
     *
     * @param result The returned value.
     */
    public void onSuccess(T result);
}
