package com.lanretro.monitor;

import android.view.View;

final class DismissClickListener2 implements View.OnClickListener {
	final BatteryProfileNewView owner;

	DismissClickListener2(BatteryProfileNewView view) {
		owner = view;
	}

	@Override
	public final void onClick(View v) {
		owner.sleepModeDialog.dismiss();
		owner.sendCheckMessage(null);
	}
}
