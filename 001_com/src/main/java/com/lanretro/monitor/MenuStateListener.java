/*
 * Declares the two callbacks a listener implements to hear menu up and menu down events.
 */
package com.lanretro.monitor;

public interface MenuStateListener {
	
	public void onMenuUp();
	public void onMenuDown();

}
