package com.lanretro.monitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanretro.monitor.datastate.MobileDataChecker;
import com.lanretro.monitor.utils.AppItem;
import com.lanretro.monitor.utils.AudioHelper;
import com.lanretro.monitor.utils.AutoRotation;
import com.lanretro.monitor.utils.BatteryProfileStore;
import com.lanretro.monitor.utils.BluetoothControl;
import com.lanretro.monitor.utils.HapticSettings;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NetworkControl;
import com.lanretro.monitor.utils.ScreenSettings;
import com.lanretro.monitor.utils.SettingsSnapshot;
import com.lanretro.monitor.utils.VibrateHelper;
import com.lanretro.monitor.utils.VolumeControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves the current settings into one of the custom profiles, or into a new one.
 */
public class BatteryProfileSaveDialog extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	Dialog saveDialog = null;
	SettingsSnapshot profileSnapshot = new SettingsSnapshot();
	List<AppItem> profileList = new ArrayList<AppItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		int screenWidth = MonitorUtils.getScreenWidth(this);
		int screenHeight = MonitorUtils.getScreenHeight(this);
		float density = getResources().getDisplayMetrics().density;
		screenWidth = screenHeight < screenWidth ? screenHeight : screenWidth;
		LinearLayout view;
		if (MonitorUtils.isAmazonDevice() && SdkVersion.getSdkVersion() < 11) {
			view = (LinearLayout) inflater.inflate(R.layout.battery_profile_save_dialog_kindle, null);
		} else {
			view = (LinearLayout) inflater.inflate(R.layout.battery_profile_save_dialog, null);
		}
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(view, new LinearLayout.LayoutParams(screenWidth - (int) (40 * density + 0.5f),
				(int) (270 * density)));

		profileSnapshot.wifiOn = NetworkControl.isWifiOn(this);
		profileSnapshot.mobileDataOn = MobileDataChecker.isMobileDataEnabled(this);
		profileSnapshot.bluetoothOn = BluetoothControl.isBluetoothOn(this);
		profileSnapshot.ringerVibrateType = VibrateHelper.getVibrateState(this);
		profileSnapshot.hapticFeedbackOn = HapticSettings.isHapticFeedbackOn(this);
		profileSnapshot.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
		profileSnapshot.orientationOn = AutoRotation.isAutoRotationOn(this);
		profileSnapshot.screenTimeout = ScreenSettings.getScreenTimeout(this);
		profileSnapshot.autoBrightnessOn = ScreenSettings.isAutoBrightnessOn(this);
		profileSnapshot.brightness = ScreenSettings.getScreenBrightness(this);
		profileSnapshot.silentModeOn = AudioHelper.isRingerNotNormal(this);
		profileSnapshot.ringerVolume = AudioHelper.getVolume(this);
		profileSnapshot.mediaVolume = VolumeControl.getVolume(this);

		AppItem[] customProfiles = BatteryProfileStore.getCustomProfiles(this);
		if (customProfiles != null) {
			for (int i = 0; i < customProfiles.length; i++) {
				profileList.add(customProfiles[i]);
			}
		}
		ListView listView = (ListView) findViewById(R.id.profileList);
		listView.setAdapter(new SaveProfileListAdapter(this, this));
		listView.setOnItemClickListener(this);
		findViewById(R.id.create).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		AppItem profile = profileList.get(position);
		CheckBoxDialog confirmDialog = new CheckBoxDialog(this);
		saveDialog = confirmDialog;
		confirmDialog.show();
		confirmDialog.setTitleText(getResources().getString(R.string.update_profile_alert, profile.packageName));
		confirmDialog.showAlertIcon(android.R.drawable.ic_dialog_alert);
		confirmDialog.hideContent();
		confirmDialog.hideCheckBox();
		confirmDialog.setOkButton(R.string.btn_ok, new SaveProfileClickListener(this, profile));
		confirmDialog.setCancelButton(R.string.btn_cancel, new CloseSaveDialogClickListener(this));
		confirmDialog.setOnKeyListener(new SaveDialogKeyListener(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.create) {
			startActivityForResult(new Intent(this, BatteryProfileCreateDialog.class), 0);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getIntExtra("isCancel", 1) == 0) {
			finish();
		}
	}
}
