/*
 * Creates a named directory inside the app's cache directory for the disk store and returns it as
 * the request's result.
 */
package com.jalsalio.sdk.localstore;

import android.content.Context;

import com.jalsalio.sdk.internal.Utils;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * {@link LocalStoreRequest} used to initialize the disk store.
 * 
 */
final class InitDiskRequest extends LocalStoreRequest<File>
{
	/**
	 * Returns null when Utils.notEmpty rejects the name. Otherwise the path is the cache path, the
	 * platform separator and the name, e.g. "<cache>/thumbs", and mkdir is called when
	 * isWritableDirectory reports it is not writable.
	 */
	private static final File getDiskStoreDirectory(Context context, String directoryName)
	{
		File diskStore = null;
		final String systemCachePath = context.getCacheDir().getPath();
		if (Utils.notEmpty(directoryName))
		{
			diskStore = new File(systemCachePath + File.separator + directoryName);
			if (diskStore != null && !isWritableDirectory(diskStore))
				diskStore.mkdir();
		}

		return diskStore;
	}
	
	InitDiskRequest(final Context context, final String diskDirName)
	{
		super(
				new Callable<File>() 
				{
					@Override
					public File call()
							throws Exception
					{
						// The directory is resolved only when the callable runs, not when the
						// request is built.
						return getDiskStoreDirectory(context, diskDirName);
					}
				});
	}
}
