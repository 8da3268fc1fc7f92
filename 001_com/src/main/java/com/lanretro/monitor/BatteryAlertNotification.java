package com.lanretro.monitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NumberFormatUtils;
import com.lanretro.monitor.utils.SettingsStore;

/**
 * Opened from the low battery and the charged notifications: offers to change the battery profile.
 */
public class BatteryAlertNotification extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (MonitorUtils.isAmazonDevice() && SdkVersion.getSdkVersion() < 11) {
			setContentView(R.layout.battery_alert_notificaton_view_kindle);
		} else {
			setContentView(R.layout.battery_alert_notificaton_view);
		}
		TextView text = (TextView) findViewById(R.id.battery_alert_text);
		if (getIntent().getIntExtra("isIncharge", 0) == 1) {
			text.setText(getString(R.string.change_profile_note_in_charge,
					NumberFormatUtils.formatPercent(SettingsStore.getBatteryLevel(this))));
		} else {
			text.setText(getString(R.string.battery_alert_content,
					NumberFormatUtils.formatPercent(Integer.valueOf(SettingsStore.getLowBatteryAlertLevel(this)))));
		}
		findViewById(R.id.battery_alert_ok).setOnClickListener(this);
		findViewById(R.id.battery_alert_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.battery_alert_ok) {
			Intent intent = new Intent(this, BatteryProfileListDialog.class);
			intent.putExtra("isVisible", true);
			intent.putExtra("from", "BatteryAlertNotification");
			startActivity(intent);
		}
		finish();
	}
}
