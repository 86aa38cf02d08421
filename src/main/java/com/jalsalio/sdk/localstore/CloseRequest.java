package com.jalsalio.sdk.localstore;

import android.util.LruCache;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * {@link LocalStoreRequest} used to close the {@link LruCache memory store} and
 * evict its items.
 * 
 */
final class CloseRequest extends LocalStoreRequest<Void>
{
	CloseRequest(
			final LruCache<Object, Object> memoryStore,
			final File diskStore
			)
	{
		super(
				new Callable<Void>()
				{
					@Override
					public Void call()
							throws Exception
					{
						// State is validated first. A null memory store is skipped, and the disk
						// store is left as is.
						validateState(memoryStore, diskStore);
						if (memoryStore != null)
							memoryStore.evictAll();

						return null;
					}
				});
	}
}
