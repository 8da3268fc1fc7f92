/*
 * Smoothly scrolls the owner's scrollView to a y offset of screen height plus 20; for example, a
 * 1920-pixel height gives 1940.
 */
package com.lanretro.monitor;

import com.lanretro.monitor.utils.MonitorUtils;

final class ScrollToEndRunnable implements Runnable {
	final BatteryProfileNewView view;

	ScrollToEndRunnable(BatteryProfileNewView view) {
		this.view = view;
	}

	public final void run() {
		view.scrollView.smoothScrollTo(0,
				MonitorUtils.getScreenHeight(view) + 20);
	}
}
