/*
 * Binder callback that receives one package's storage stats and forwards its cache size to the
 * owner's handler. The size goes as a what == 1 message whose Bundle carries pkg_name, app_name
 * and cache_size.
 */
package com.lanretro.monitor;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Message;

final class ClearCacheSizeObserver extends IPackageStatsObserver.Stub {
	final String packageName;
	final String appName;
	final int requestCode;
	final ClearCacheView owner;

	ClearCacheSizeObserver(ClearCacheView view, int request, String packageName,
			String appName) {
		owner = view;
		this.requestCode = request;
		this.packageName = packageName;
		this.appName = appName;
	}

	public final void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
		// A failed lookup sends nothing, so it never adds to CacheSizeHandler's reply count.
		if (succeeded) {
			long cacheSize = stats.cacheSize;
			// If the owner's requestId has changed since this observer was created, the result is
			// dropped.
			if (requestCode == owner.requestId) {
				// The result goes through the handler, so the owner's lists are updated on the
				// handler's thread rather than the binder thread.
				Message message = owner.handler.obtainMessage();
				message.what = 1;
				Bundle data = new Bundle();
				data.putString("pkg_name", packageName);
				data.putString("app_name", appName);
				data.putLong("cache_size", cacheSize);
				message.setData(data);
				owner.handler.sendMessage(message);
			}
		}
	}
}
