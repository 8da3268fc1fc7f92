/*
 * Logs session callbacks under the LiveUpdatePingHandler tag: start, cancel and each component's
 * result as info, errors as warnings. onConnect2 is left empty, which drops the base class's debug
 * message.
 */
package com.lanretro.liveupdate;

import android.util.Log;

public final class PingUpdateCallbacks extends UpdateCallbacks{

	@Override
	public final void onStart() {
		Log.i("LiveUpdatePingHandler","Info:LiveUpdate is started.");
	}

	@Override
	public final void onCancel() {
		Log.i("LiveUpdatePingHandler","Info:LiveUpdate is cancelled.");
	}
	
	@Override
	public final void onConnect2() {
			
	}
	
	@Override
	public final void onComponentExecuted(String component, String result) {
		Log.i("LiveUpdatePingHandler","Info:component of "+component+" is executed. The result is "+result);
	}
	
	@Override
	public final void onComponentError(String component, String error) {
		Log.w("LiveUpdatePingHandler","Warn:Exception happens when live-updating component of "+component+". The exception message is "+error+".");
	}
}
