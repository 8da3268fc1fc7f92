/*
 * Lets the user preview and set screen brightness with a seek bar and an auto-brightness toggle,
 * in a window sized to the shorter screen side. Dragging the seek bar changes only this window's
 * brightness, and OK writes the system brightness and auto flag. Cancel, back and
 * onSaveInstanceState restore the auto flag captured earlier. savedAutoBrightness and
 * brightnessLevel hold that revert point and are refreshed on restart and whenever the
 * settings-modified broadcast arrives.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.ScreenSettings;

public class BrightnessSeekBarView extends Activity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Progress equals brightness minus getMinBrightness, so position 0 is the minimum brightness.
	 */
	SeekBar seekBar = null;

	/**
	 * savedAutoBrightness is what cancel and back restore, while autoBrightness is what OK
	 * commits.
	 */
	boolean savedAutoBrightness = false;
	boolean autoBrightness = false;
	int brightnessLevel = 0;
	private BroadcastReceiver settingsReceiver = new SettingsChangeReceiver();

	/**
	 * Reloads the brightness settings after they were changed elsewhere.
	 */
	private void reloadBrightnessSettings() {
		// Unlike onCreate, a reload in manual mode also writes the level back as system
		// brightness, not only as window brightness.
		autoBrightness = savedAutoBrightness = ScreenSettings.isAutoBrightnessOn(this);
		brightnessLevel = ScreenSettings.getScreenBrightness(this);
		seekBar.setProgress(brightnessLevel - ScreenSettings.getMinBrightness());
		LinearLayout brightnessLayout = (LinearLayout) findViewById(R.id.brightness_linearlayout);
		if (savedAutoBrightness) {
			brightnessLayout.setVisibility(View.GONE);
			ScreenSettings.setWindowBrightness(this, ScreenSettings.getMinBrightness()+30);
		} else {
			brightnessLayout.setVisibility(View.VISIBLE);
			ScreenSettings.setWindowBrightness(this, brightnessLevel);
			ScreenSettings.setScreenBrightness(this, brightnessLevel);
		}
		((Button) findViewById(R.id.auto_brightness_switch))
				.setBackgroundResource(savedAutoBrightness ? R.drawable.chkbox_checked
						: R.drawable.chkbox_unchecked);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater factory = LayoutInflater.from(this);
		ScrollView brightnessSeekBarView = null;
		// Amazon devices below Honeycomb get their own layout; the cast assumes both layouts have
		// a ScrollView root.
		if (MonitorUtils.isAmazonDevice() && AppStorageAdapter.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
			brightnessSeekBarView = (ScrollView) factory.inflate(R.layout.brightness_seekbar_view_layout_kindle,null);
		}else {
			brightnessSeekBarView = (ScrollView)factory.inflate(R.layout.brightness_seekbar_view_layout, null);
		}

		
		int length =0;
		int width = MonitorUtils.getScreenWidth(this);
		int height = MonitorUtils.getScreenHeight(this);
		// The width is the shorter screen side minus 40 dp in pixels, rounded to nearest. At
		// density 2.0 with a 720-pixel short side, 40 * 2.0 + 0.5 = 80.5 truncates to 80, giving
		// 640.
		if (width > height) {
			length = height;
		}else {
			length = width;
		}

		final float scale = getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				length - (int) (40 * scale + 0.5f),
				LinearLayout.LayoutParams.WRAP_CONTENT);


		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (brightnessSeekBarView != null) {
			setContentView(brightnessSeekBarView, params);
		}

		Bundle extras = getIntent().getExtras();

		savedAutoBrightness = ScreenSettings.isAutoBrightnessOn(this);
		autoBrightness = savedAutoBrightness;
		brightnessLevel = ScreenSettings.getScreenBrightness(this);

		seekBar = (SeekBar)findViewById(R.id.brightness_seekbar);
		// The range spans the minimum to maximum brightness. With a minimum of 20 and a level of
		// 120, for example, progress is 100.
		seekBar.setMax(ScreenSettings.getMaxBrightness()-ScreenSettings.getMinBrightness());
		seekBar.setOnSeekBarChangeListener(this);
		// The listener is already attached, so this call also sets window brightness, and the auto
		// branch below then overrides it with the fixed offset above the minimum.
		seekBar.setProgress(brightnessLevel-ScreenSettings.getMinBrightness());

		LinearLayout brightnessLayout = (LinearLayout) findViewById(R.id.brightness_linearlayout);
		if (savedAutoBrightness) {
			brightnessLayout.setVisibility(View.GONE);
			ScreenSettings.setWindowBrightness(this, ScreenSettings.getMinBrightness()+30);
		} else {
			brightnessLayout.setVisibility(View.VISIBLE);
		}

		Button okButton = (Button) findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);

		Button cancelButton = (Button) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(this);

		Button autoBrightnessSwitch = (Button)findViewById(R.id.auto_brightness_switch);
		autoBrightnessSwitch.setOnClickListener(this);
		autoBrightnessSwitch.setBackgroundResource(savedAutoBrightness ? R.drawable.chkbox_checked
						: R.drawable.chkbox_unchecked);

		new IntentFilter();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanretro.monitor.settings.modified.outside");
		// Changes made elsewhere refresh this screen through reloadBrightnessSettings; the
		// receiver is unregistered in onDestroy.
		registerReceiver(settingsReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (settingsReceiver != null) {
			unregisterReceiver(settingsReceiver);
			// Nulled so that the receiver is unregistered at most once.
			settingsReceiver = null;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Each time state is saved, the system auto flag is reset to the captured value, undoing
		// any toggle not confirmed with OK.
		ScreenSettings.setAutoBrightness(this, savedAutoBrightness);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	
		// Re-captures the revert point after the activity returns; autoBrightness is not refreshed
		// here.
		savedAutoBrightness = ScreenSettings.isAutoBrightnessOn(this);
		brightnessLevel = ScreenSettings.getScreenBrightness(this);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.brightness_seekbar:
			// fromUser is ignored, so programmatic setProgress calls also update the preview. Only
			// the window changes, and the system value is written on OK.
			ScreenSettings.setWindowBrightness(this, ScreenSettings.getMinBrightness()+progress);
			break;
		default:
			break;
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			ScreenSettings.setScreenBrightness(this, seekBar.getProgress()+ScreenSettings.getMinBrightness());
			ScreenSettings.setAutoBrightness(this, autoBrightness);
			sendBroadcast(new Intent("com.lanretro.monitor.BRIGHTNESS_SEEKBAR_FINISH")); 
			finish();
			break;
		case R.id.cancel_btn:
			sendBroadcast(new Intent("com.lanretro.monitor.BRIGHTNESS_SEEKBAR_FINISH"));
			finish();
			// finish only schedules closing, so this restore still runs.
			ScreenSettings.setAutoBrightness(this, savedAutoBrightness); 

			break;
		case R.id.auto_brightness_switch:
			// Toggles from the current system value rather than the field, and writes it at once
			// so the effect is visible before OK.
			autoBrightness = !ScreenSettings.isAutoBrightnessOn(this);
			ScreenSettings.setAutoBrightness(this, autoBrightness);
			Button autoBrightnessSwitch = (Button) findViewById(R.id.auto_brightness_switch);
			autoBrightnessSwitch.setBackgroundResource(autoBrightness ? R.drawable.chkbox_checked
							: R.drawable.chkbox_unchecked);
			LinearLayout brightnessLayout = (LinearLayout) findViewById(R.id.brightness_linearlayout);
			if (autoBrightness) {
				brightnessLayout.setVisibility(View.GONE); 
				ScreenSettings.setWindowBrightness(this, ScreenSettings.getMinBrightness()+30); //set value for the brightness
			} else {
					brightnessLayout.setVisibility(View.VISIBLE); 
					ScreenSettings.setWindowBrightness(this, seekBar.getProgress()+ScreenSettings.getMinBrightness());
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		//if user hit the back key, we undo user's setting before the activity closes
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The revert happens before super handles the key, whatever super then does with it.
			ScreenSettings.setAutoBrightness(this, savedAutoBrightness); 
			sendBroadcast(new Intent("com.lanretro.monitor.BRIGHTNESS_SEEKBAR_FINISH"));
		}

		return super.onKeyUp(keyCode, event);
	}

	class SettingsChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadBrightnessSettings();
		}
	}
}
