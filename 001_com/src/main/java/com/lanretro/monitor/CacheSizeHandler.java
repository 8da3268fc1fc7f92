/*
 * Handler that gathers per-package cache sizes, which ClearCacheSizeObserver posts as what == 1
 * messages. Each message adds one to the reply count stored in pendingRequests under the current
 * requestId. A package with a nonzero cache that is not yet in pendingPackages becomes a CacheItem
 * in appInfos; its checked state is read from checkedStates, or its default is stored there.
 * Selected items add to pendingItems and selectedSize. The UI refreshes on every fifth reply, and
 * again when the count reaches totalAppCount, which also marks the scan finished.
 */
package com.lanretro.monitor;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanretro.monitor.utils.MonitorUtils;

final class CacheSizeHandler extends Handler {
	final ClearCacheView owner;

	CacheSizeHandler(ClearCacheView view) {
		owner = view;
	}

	public final void handleMessage(Message message) {
		try {
			switch (message.what) {
			default:
				break;
			case 1:
				// The count goes up only if an entry for this requestId already exists.
				if (owner.pendingRequests.containsKey(owner.requestId)) {
				owner.pendingRequests.put(owner.requestId,
						1 + ((Integer) owner.pendingRequests
								.get(owner.requestId)).intValue());
				}
				Bundle data = message.getData();
				String packageName = data.getString("pkg_name");
				String appName = data.getString("app_name");
				long cache_size = data.getLong("cache_size");
				// Zero-size and duplicate packages build no item, but their reply still counts
				// toward the total checked below.
				if (cache_size != 0L
						&& !owner.pendingPackages.contains(packageName)) {
					CacheItem item = new CacheItem(owner);
					item.appName = appName;
					item.packageName = packageName;
					item.cacheSize = cache_size;
					item.sizeText = MonitorUtils.formatSizeZeroDecimals(
							owner, cache_size);
					// A checked state stored earlier for this package overrides the item's
					// default, and otherwise the default is recorded for later lookups.
					if (owner.checkedStates
							.containsKey(item.packageName)) {
						item.selected = (Boolean) owner.checkedStates
								.get(item.packageName);
					} else {
						owner.checkedStates
								.put(item.packageName, item.selected);
					}
					if (owner.pendingPackages == null)
						break;
					owner.pendingPackages.add(item.packageName);

					if (owner.appInfos == null)
						break;
					owner.appInfos.add(item);
					owner.appCount = owner.appInfos.size();

					if (item.selected) {
						owner.pendingItems++;
						owner.selectedSize += cache_size;
					}

					// This limits UI work: for example, replies 5, 10 and 15 refresh the list and
					// labels, and the replies in between only collect data.
					if ((Integer) owner.pendingRequests.get(owner.requestId) % 5 == 0) {
						owner.loadIcon(packageName);
						owner.notifyAdapterChanged();
						owner.updateSizeViews();
						owner.updateButtons();
					}
				}

				// The final refresh runs only when the replies equal totalAppCount. For example,
				// with 12 apps, reply 12 refreshes the view and sets the scan finished.
				if (((Integer) owner.pendingRequests
						.get(owner.requestId)).intValue() != owner.totalAppCount)
					break;
				
				owner.loadIcon(packageName);
				owner.notifyAdapterChanged();
				owner.updateSizeViews();
				owner.updateButtons();
				ClearCacheView.setScanFinished(owner,
						true);
				break;
			}
		} catch (NullPointerException e) {
			// A null met anywhere above ends this message's processing; it is logged and not
			// rethrown.
			Log.e("ClearCacheView", "Object is null: " + e.getMessage());
		}
	}
}
