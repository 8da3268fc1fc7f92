/*
 * Lazily builds a single CollectorDataProvider for in-process callers, bound to the application
 * context; synchronized so that concurrent first calls share one instance.
 */
package com.lanretro.smrs.collector.provider;

import android.content.Context;

public class LocalContentProvider {

	private static CollectorDataProvider mInstance = null;

	public synchronized static CollectorDataProvider getContentProvider(
			Context ctx) {

		if (mInstance != null) {
			return mInstance;
		} else {
			
			mInstance = new CollectorDataProvider();
			mInstance.attachInfo(ctx.getApplicationContext(), null);
			mInstance.onCreate();
			
			return mInstance;
		}
	}
}
