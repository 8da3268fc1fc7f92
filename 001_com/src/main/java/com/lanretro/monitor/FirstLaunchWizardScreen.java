/*
 * First-run agreement screen, with links that open the license and privacy policy screens.
 * Accepting records the acceptance, stores the collector checkbox choice, starts the update and
 * ping services, syncs installed apps, opens SplashActivity with request code 2000 and saves the
 * acceptance time. The screen listens for the quit broadcast, which it sends itself on back and on
 * splash results 1 and 2.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.liveupdate.LiveUpdateStarter;
import com.lanretro.monitor.service.CollectorService;
import com.lanretro.monitor.utils.InstalledAppsUtils;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.ncwproxy.smrs.collector.Collector;
import com.lanretro.ping.NortonPingService;
import com.lanretro.ping.PingHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FirstLaunchWizardScreen extends Activity implements
		OnClickListener {
	/**
	 * The launch_from extra, 0 when absent, passed on to SplashActivity.
	 */
	private int launchSource = 0;
	/**
	 * Counts taps on agree; only the first tap does any work.
	 */
	private int agreeClicks = 0;
	private BroadcastReceiver quitReceiver = new QuitReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_launch_wizard_screen_layout);
		if ((getIntent() != null) && (getIntent().getExtras() != null)) {
			launchSource = getIntent().getExtras().getInt("launch_from");
		}
		Button agreeButton = (Button) findViewById(R.id.first_launch_wizard_agree_btn);
		agreeButton.setOnClickListener(this);
		((TextView) findViewById(R.id.first_wizard_link_text)).setOnClickListener(this);
		((TextView) findViewById(R.id.privacy_policy_link_text)).setOnClickListener(this);
		IntentFilter filter = new IntentFilter("com.lanretro.monitor.quit");
		registerReceiver(quitReceiver, filter);

		MonitorUtils.restartCollector(this, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(quitReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Broadcasts quit and still passes the key to super, so default back handling also runs.
		case KeyEvent.KEYCODE_BACK:
			sendBroadcast(new Intent("com.lanretro.monitor.quit"));
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.first_wizard_link_text: {
			Intent intent = new Intent();
			intent.setClass(this, EulaDisplayView.class);
			startActivity(intent);
		}
			break;
		case R.id.privacy_policy_link_text: {
			Intent intent = new Intent();
			intent.setClass(this, PrivacyPolicyDisplayView.class);
			startActivity(intent);
		}
			break;
		case R.id.first_launch_wizard_agree_btn: {
			// A second tap would start the services and SplashActivity again.
			if (agreeClicks > 0) {
				break;
			}

			agreeClicks++;
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			LicenseManager.setEulaAccepted(this, true);
			boolean isEnable = ((CheckBox) findViewById(R.id.allow_collector_check_box))
					.isChecked();
			// The checkbox sets both the collector's enabled state and the allow_collector
			// preference; commit writes synchronously.
			if (isEnable) {
				Collector.setEnable(this, true);
				this.startService(new Intent(this, CollectorService.class));
				preferences.edit().putBoolean("allow_collector", true).commit();
			} else {
				Collector.setEnable(this, false);
				preferences.edit().putBoolean("allow_collector", false).commit();
			}
			LiveUpdateStarter.start3(this.getApplicationContext());
			startService(new Intent(getApplicationContext(), NortonPingService.class));
			InstalledAppsUtils.syncInstalledApps(this);
			Intent intent = new Intent();
			intent.putExtra("launch_from", launchSource);
			intent.setClass(this, SplashActivity.class);
			// Request code 2000 is the one onActivityResult checks.
			startActivityForResult(intent, 2000);
			
			/*collect the agree date*/
			String agreeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis()));
			PingHelper.saveInstallDate(this, agreeDate);		
		}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 2000 matters: result 1 broadcasts quit, result 2 also returns result 1 to
		// this screen's caller, and other codes are ignored.
		switch (resultCode) {
		case 1:
			if (requestCode == 2000) {
				sendBroadcast(new Intent("com.lanretro.monitor.quit"));
			}
			break;
		case 2:
			if (requestCode == 2000) {
				setResult(1, new Intent());
				sendBroadcast(new Intent("com.lanretro.monitor.quit"));
			}
			break;
		}
	}
}
