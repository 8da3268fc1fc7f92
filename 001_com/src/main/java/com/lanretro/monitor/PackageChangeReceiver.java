/*
 * Listens for the app's own removed and installed broadcasts and passes the installed_pkg_name
 * extra to the matching MoveToSdcardView handler. Any other action skips both handlers but still
 * posts PackageChangeRunnable, so the list refreshes on the UI thread after every broadcast.
 */
package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PackageChangeReceiver extends BroadcastReceiver {

	final MoveToSdcardView view;
	PackageChangeReceiver(MoveToSdcardView view) {
		this.view = view;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String pkgName = intent.getStringExtra("installed_pkg_name");
		if (action.equals("com.lanretro.monitor.app.removed")) {
			MoveToSdcardView.handlePackageRemoved(view, pkgName);
		} else if (action.equals("com.lanretro.monitor.app.installed")) {
			MoveToSdcardView.handlePackageInstalled(view, pkgName);
		}
		view.runOnUiThread(new PackageChangeRunnable(this));
	}
}
