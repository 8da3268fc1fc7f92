/*
 * Every broadcast delivered to this receiver, whatever its action, is passed on to the shared
 * LiveupdateManager instance's connectivity handler.
 */
package com.lanretro.liveupdate.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretro.liveupdate.LiveupdateManager;

public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LiveupdateManager liveupdate = LiveupdateManager.getInstance();
		liveupdate.handleConnectivityChange();
	}

}
