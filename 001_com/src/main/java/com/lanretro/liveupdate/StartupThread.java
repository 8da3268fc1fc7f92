/*
 * Sets up the shared LiveupdateManager on a background thread after a two-second pause. It sets
 * the update interval to 7, permits roaming updates, registers the collector and partner-referral
 * components, and installs the log listener and logging callbacks. start2 comes last, so all of
 * these are in place before the alarm is scheduled.
 */
package com.lanretro.liveupdate;

import android.content.Context;

import com.lanretro.licensemanager.LicenseConfigLoader;
import com.lanretro.monitor.R;
import com.lanretro.monitor.utils.PartnerFilePath;

final class StartupThread extends Thread {
	final Context context;
	
	StartupThread(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		try {
			// An interrupted sleep is ignored and setup continues at once.
			Thread.sleep(2000L);
		} catch (InterruptedException ex) {
		}
		Context context = this.context;
		LiveupdateManager manager = LiveupdateManager.getInstance();
		manager.setUpdateInterval( context, 7 );
		LiveupdateManager.enableRoaming(context, true);
		manager.addComponent(new CollectorComponent(context));
		manager.addComponent(new PartnerReferralComponent(context, new LicenseConfigLoader(context).getSku(), context.getString(R.string.liveupdate_language), PartnerFilePath.getPartnerFilePath(context)));
		manager.setListener(new LogUpdateListener());
		manager.setCallback(new PingUpdateCallbacks());

		LiveupdateManager.start2(context.getApplicationContext());
	}
}
