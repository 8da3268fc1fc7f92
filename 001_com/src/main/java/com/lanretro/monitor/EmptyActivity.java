/*
 * Sets the window brightness and the system screen brightness to the "brightness" extra,
 * broadcasts BRIGHTNESS_SEEKBAR_FINISH, and then sends a message with what 0 to FinishHandler.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanretro.monitor.utils.ScreenSettings;

/**
 * Applies the brightness passed in the intent, then posts a message to its
 * handler.
 */
public class EmptyActivity extends Activity {

	private final int minValue = 0;
	private static final int msgFinishTheActivity = 0;

	private Handler finishHandler = new FinishHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_layout);
		
		// get brightness from intent
		int brightness = getIntent().getIntExtra("brightness", 30);
		// Falls back to 30 when the extra is missing; the same value goes to the window and the
		// system setting.
		ScreenSettings.setWindowBrightness(this, brightness);
		ScreenSettings.setScreenBrightness(this, brightness);
		sendBroadcast(new Intent("com.lanretro.monitor.BRIGHTNESS_SEEKBAR_FINISH"));
		
		// Message.obtain takes a message from the shared pool instead of allocating one.
		Message msg = Message.obtain();
		msg.what = msgFinishTheActivity;
		finishHandler.sendMessage(msg);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Later getIntent calls return the new intent; onCreate does not run again, so its
		// brightness is not applied.
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
