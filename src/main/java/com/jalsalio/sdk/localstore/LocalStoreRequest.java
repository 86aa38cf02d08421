/*
 * A local store job run as a FutureTask, with two static checks used before touching the stores.
 */
package com.jalsalio.sdk.localstore;

import android.util.LruCache;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A local store job, run as a FutureTask.
 */
abstract class LocalStoreRequest<T> extends FutureTask<T> {

	LocalStoreRequest(Callable<T> callable) {
		super(callable);
	}

	/**
	 * The store counts as open while either the memory or the disk store is still present; only
	 * both null throws.
	 */
	protected static void validateState(LruCache<Object, Object> memoryStore, File diskStore) {
		if (memoryStore == null && diskStore == null) {
			throw new IllegalStateException("the store is closed");
		}
	}

	/**
	 * Needs all three: not null, an existing directory and writable by this process.
	 */
	protected static boolean isWritableDirectory(File directory) {
		return directory != null && directory.isDirectory() && directory.canWrite();
	}
}
