package com.lanretro.liveupdate;

import android.util.Log;

/**
 * The callback class defines the methods that a product can override
 *
 */
public class UpdateCallbacks {
	/**
	 * Defaults do nothing, so a product overrides only what it needs.
	 */
	public void onStart(){};
	
	public void onCancel(){};
	
	public void onConnect2() {
		Log.d("LiveUpdate", "This product do not implement onConnect() interface");
	}
	
	public void onComponentExecuted(String component, String result) {};
	
	public void onComponentError(String component, String error) {};
}
