/*
 * Click handler that just finishes the upgrade screen, applying no settings.
 */
package com.lanretro.monitor;

import android.view.View;

final class UpgradeFinishClickListener implements View.OnClickListener {
	final BatterySettingOnUpgrade owner;

	UpgradeFinishClickListener(BatterySettingOnUpgrade upgrade) {
		owner = upgrade;
	}

	@Override
	public final void onClick(View v) {
		owner.finish();
	}
}
