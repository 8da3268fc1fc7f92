/*
 * Broadcast receiver for the app-removed action. It drops the named package from the owning
 * ClearCacheView, then posts a refresh of that view to the UI thread.
 */
package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AppRemovedReceiver extends BroadcastReceiver {
	final ClearCacheView owner;

	AppRemovedReceiver(ClearCacheView view) {
		owner = view;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String pkgName = intent.getStringExtra("installed_pkg_name");
		// Any other action is ignored, so the package name is read but not used.
		if (action.equals("com.lanretro.monitor.app.removed")) {
			ClearCacheView.removePackage(owner, pkgName);
			// The list change happens on the receiver's thread, and only the view refresh runs on
			// the UI thread.
			owner.runOnUiThread(new RefreshAfterRemovalRunnable(this));
		}
	}
}
