/*
 * Click handler that goes back to StartActivity and finishes the settings screen. CLEAR_TOP
 * removes any activities above an existing StartActivity instead of stacking a new one.
 */
package com.lanretro.monitor;

import android.content.Intent;
import android.view.View;

final class OpenStartActivityListener implements View.OnClickListener {
	final BatteryProfileSettingsTabview owner;

	OpenStartActivityListener(BatteryProfileSettingsTabview view) {
		owner = view;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(owner, StartActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		owner.startActivity(intent);
		owner.finish();
	}
}
