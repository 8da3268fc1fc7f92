package com.lanretro.monitor;

final class ScrollUpRunnable implements Runnable {
	final BatteryProfileNewView view;

	ScrollUpRunnable(BatteryProfileNewView view) {
		this.view = view;
	}

	public final void run() {
		view.scrollView.smoothScrollTo(0, 0);
	}
}
