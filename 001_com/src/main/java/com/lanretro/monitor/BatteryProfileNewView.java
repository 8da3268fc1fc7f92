/*
 * Shows the battery-saver screen and edits its settings: a six-step low-battery alert slider,
 * buttons for the trigger profile and the current profile, a sleep-schedule dialog, and a panel of
 * toggles for radios, sound, sync, rotation, screen timeout and brightness. onCreate binds the
 * views, reads the current and trigger profiles from SettingsStore, fills profileSnapshot through
 * loadProfile and draws it with refreshViews. Each toggle in onClick changes the live system
 * setting, copies the new value into profileSnapshot, and may switch the current profile to the
 * undefined one through revertProfileIfChanged. checkSystemSettingsChange compares the live
 * settings with profileSnapshot to find changes made outside this screen. Key presses and resumes
 * queue handler messages on refreshHandler.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.datastate.MobileDataChecker;
import com.lanretro.monitor.model.RadioButtonAdapter;
import com.lanretro.monitor.utils.AppItem;
import com.lanretro.monitor.utils.AudioHelper;
import com.lanretro.monitor.utils.AutoRotation;
import com.lanretro.monitor.utils.BatteryProfileStore;
import com.lanretro.monitor.utils.BluetoothControl;
import com.lanretro.monitor.utils.ColumnIndexes;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.HapticSettings;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NetworkControl;
import com.lanretro.monitor.utils.NumberFormatUtils;
import com.lanretro.monitor.utils.ScreenSettings;
import com.lanretro.monitor.utils.SettingsSnapshot;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.monitor.utils.VibrateHelper;
import com.lanretro.monitor.utils.VolumeControl;
import com.lanretro.ping.PingHelper;

import java.util.Calendar;

public class BatteryProfileNewView extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


	/**
	 * Static, so every instance shares it. It is reloaded from SettingsStore.isSleepModeOn each
	 * time the sleep dialog opens.
	 */
	static boolean sleepModeEnabled = false;
	/**
	 * Built in onCreate and used once, to register settingsReceiver.
	 */
	private IntentFilter intentFilter;
	/**
	 * Filled in onCreate from a query over the whole profile table. It keeps its defaults when
	 * that query returns null or no rows.
	 */
	ColumnIndexes columnIndexes = new ColumnIndexes();
	
	/**
	 * The values the current profile is expected to hold. loadProfile fills it, onClick toggles
	 * update it, checkSystemSettingsChange compares live settings against it, and refreshViews
	 * draws from it.
	 */
	SettingsSnapshot profileSnapshot = new SettingsSnapshot();
	/**
	 * One of 1, 20, 30, 40, 50 or 60, where 1 is the "off" step. loadProfile parses it from the
	 * stored string, and releasing the slider sets it through toAlertLevel.
	 */
	private int alertLevel = 1;
	private boolean alertEnabled = false;
	/**
	 * Kept equal to SettingsStore's current battery profile. onResume and
	 * checkSystemSettingsChange re-read the store when the two differ.
	 */
	AppItem currentProfile = null;
	/**
	 * The trigger profile shown on the profile buttons. refreshViews and onResume reload it from
	 * SettingsStore.
	 */
	private AppItem defaultProfile = null;
	
	/**
	 * Last known WifiManager state. It is -1 until onCreate reads the real state.
	 * checkSystemSettingsChange uses this cached value instead of querying the radio again.
	 */
	int wifiState = -1;
	
	// Profile Configuration View.
	private LinearLayout wifiLayout = null;
	/**
	 * Each toggle row has the same three parts: a layout that takes the click, a button whose
	 * background shows on or off, and a comment whose color follows the state through
	 * setCommentColor.
	 */
	private Button wifiSwitch = null;
	private TextView wifiComment = null;
	private LinearLayout mobileDataLayout = null;
	private Button mobileDataSwitch = null;
	private TextView mobileComment = null;
	private LinearLayout bluetoothLayout = null;
	private Button bluetoothSwitch = null;
	private TextView bluetoothComment = null;
	private LinearLayout vibrateLayout = null;
	private Button vibrateSwitch = null;
	private TextView vibrateComment = null;
	private LinearLayout hapticLayout = null;
	private Button hapticSwitch = null;
	private TextView hapticComment = null;
	private LinearLayout autoSyncLayout = null;
	private Button autoSyncSwitch = null;
	private TextView autoSyncComment = null;
	private LinearLayout orientationLayout = null;
	private Button orientationSwitch = null;
	private TextView orientationComment = null;
	private LinearLayout screenTimeoutLayout = null;
	/**
	 * Shows the label for profileSnapshot.screenTimeout. It is written in refreshViews.
	 */
	TextView screenTimeoutSummary = null;
	
	private LinearLayout silentLayout = null;
	Button silentSwitch = null;
	private TextView silentComment = null;
	private LinearLayout ringerVolumeLayout = null;
	private TextView ringerVolumeComment = null;
	private TextView mediaVolumeComment = null;
	private LinearLayout brightnessLayout = null;
	private TextView brightnessComment = null;
	/**
	 * The save-as control has two forms. saveAsButton appears when the license is valid. Otherwise
	 * saveAsLayout appears, holding saveAsNoPaidButton and saveAsImage, and both of those open the
	 * paid feature list.
	 */
	private Button saveAsButton = null;
	private Button saveAsNoPaidButton = null;
	private ImageView saveAsImage = null;
	private LinearLayout saveAsLayout = null;
	
	// Button view visibility control helper data.
	boolean wifiTransitioning = false;
	/**
	 * Set while the bluetooth radio is turning on or off. While this flag or wifiTransitioning is
	 * true, the current-profile button stays hidden and checkSystemSettingsChange sends no
	 * follow-up check.
	 */
	boolean bluetoothTransitioning = false;

	/**
	 * Despite its name, this seek bar holds the alert-level steps. Its progress snaps to 0, 19,
	 * 40, 60, 81 or 100, and toAlertLevel maps each position to a level.
	 */
	private SeekBar brightnessSeekBar = null;
	/**
	 * The six step labels. highlightAlertLevel colors one of them and grays the rest.
	 */
	private TextView alertLevelOffText = null;
	private TextView alertLevel20Text = null;
	private TextView alertLevel30Text = null;
	private TextView alertLevel40Text = null;
	private TextView alertLevel50Text = null;
	private TextView alertLevel60Text = null;
	/**
	 * The trigger-profile button appears in three forms: profileButton, profileButtonGone or
	 * profileButtonNoPaid. Which one shows depends on the license and on whether the alert level
	 * is off, as refreshViews and onProgressChanged decide.
	 */
	private Button profileButton = null;
	private Button profileButtonGone = null;
	private FrameLayout profileButtonGoneLayout = null;
	private FrameLayout yellowButtonLayout = null;
	private LinearLayout profileButtonLayout = null;
	private Button profileButtonNoPaid = null;
	private ImageView profileButtonImage = null;
	private Button alertButton = null;
	/**
	 * The current-profile button uses the same three-form scheme. setCurrentProfileVisible also
	 * hides it while a radio is changing state.
	 */
	private Button currentProfileButton = null;
	private Button currentProfileButtonGone = null;
	private Button currentProfileNoPaidButton = null;
	private ImageView currentProfileImage = null;
	/**
	 * These two buttons swap places each time the settings panel in profileConfigLayout is shown
	 * or hidden.
	 */
	private Button settingsUpButton = null;
	private Button settingsDownButton = null;
	// More Settings button. Click to show/hide the Profile View.
	private LinearLayout profileConfigLayout = null;
	TextView sleepModeStatusText = null;
	private Button sleepModeConfigureButton = null;
	private LinearLayout sleepModeConfigureLayout = null;
	private Button sleepModeNoPaidButton = null;
	private ImageView sleepModeImage = null;
	/**
	 * Built anew on every tap of the sleep-mode configure button. onPause hides it, onResume shows
	 * it again and onDestroy dismisses it.
	 */
	Dialog sleepModeDialog = null;
	/**
	 * Bound from the sleep dialog's layout. They must be set before setSleepTimes runs.
	 */
	TimePicker startTimePicker = null;
	TimePicker stopTimePicker = null;
	/**
	 * The default schedule, 22:00 to 06:00. The pickers show it while sleep mode is off.
	 */
	private final int sleepStartHour = 22;
	private final int sleepStartMinute = 0;
	private final int sleepStopHour = 6;
	private final int sleepStopMinute = 0;
	ScrollView scrollView = null;
	Dialog screenTimeoutDialog = null;
	/**
	 * Set to 0 to allow opening a profile or save dialog activity, and to 1 to block repeat taps.
	 * Only onResume sets it back to 0, so one dialog opens per visit.
	 */
	private int launchingDialog = 0;
	/**
	 * Labels loaded from resources for the screen-timeout list. Each label's position lines up
	 * with ScreenSettings.screenTimeouts.
	 */
	private String[] screenTimeoutOptions = null; 
	RadioButtonAdapter screenTimeoutAdapter = null;
	/**
	 * Screen-timeout dialog size in pixels, computed once in onCreate from the screen size and the
	 * display density.
	 */
	private int dialogWidth = 0;
	private int dialogHeight = 0;
	private int dialogPadding = 0;
	/**
	 * Both flags are computed once in onCreate. While false, that row is disabled and refreshViews
	 * leaves its switch image alone.
	 */
	private boolean mobileDataAvailable = false;
	private boolean vibrateAvailable = false;
	
	/**
	 * Hidden and re-shown along with the activity lifecycle, in the same way as sleepModeDialog.
	 */
	CheckBoxDialog profileDialog = null;

	/**
	 * Receives the check messages queued by postCheckChange and sendCheckMessage.
	 */
	Handler refreshHandler = new RefreshHandler(this);
	private final int maxSetting = 2;
	private final int minSetting = 1;
	/**
	 * Delay before postCheckChange's message is delivered. Repeated calls within this second push
	 * the check back.
	 */
	private final int checkDelayMillis = 1000;
	
	/** Handler messages */
	private static final int CHECK_STATE = 1;
	/**
	 * postCheckChange sends CHECK_STATE after checkDelayMillis, while sendCheckMessage sends
	 * CHECK_STATE_DELAYED at once. Each sender first removes pending messages of its own kind, so
	 * a burst of calls leaves only one message queued.
	 */
	private static final int CHECK_STATE_DELAYED = 2;

	/**
	 * Returns today's date with the picker's hour and minute, and with seconds and milliseconds
	 * set to zero. For example, a picker showing 22:30 gives today at 22:30:00.000. Calling
	 * clearFocus first commits any value still being typed into the picker.
	 */
	static Calendar getPickerTime(TimePicker picker) {
		picker.clearFocus();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour().intValue());
		calendar.set(Calendar.MINUTE, picker.getCurrentMinute().intValue());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * Reads the first row matching the name "Sleep" with type 0 and copies its id, name and custom
	 * flag into a new AppItem. When no row matches, an empty AppItem goes to getProfileWithSummary
	 * instead.
	 */
	final AppItem loadSleepProfile() {
		Cursor cursor = BatteryProfileStore.queryProfile(this, new String[]{"_id ", "profile_name", "is_custom_profile"},
				"Sleep", 0);
		AppItem sleepProfile = new AppItem();
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(0);
			String name = cursor.getString(1);
			int customProfile = cursor.getInt(cursor.getColumnIndex("is_custom_profile"));
			sleepProfile.uid = id;
			sleepProfile.packageName = name;
			sleepProfile.type = customProfile;
		}
		return MonitorUtils.getProfileWithSummary(this, sleepProfile);
	}

	// Counts the system settings that no longer match the loaded profile; when some changed,
	// the current profile becomes the undefined one.
	final void checkSystemSettingsChange() {
		// Stays silent unless the snapshot exists. Each setting below either adds to changes or,
		// where the current profile does not own that setting, copies the live value into the
		// snapshot so the mismatch is not counted again.
		if (profileSnapshot != null) {
			// Only whether the total is above zero matters. The ringer checks set it to 1 because
			// they run first.
			int changes = 0;
			// When the snapshot expects a normal ringer and the ringer is normal, only the ringer
			// volume is compared. The standard and less-usage profiles do not own the ringer, so
			// for them the snapshot takes the live volume instead of counting a change.
			if (!profileSnapshot.silentModeOn && !AudioHelper.isRingerNotNormal(this)) {
				if (profileSnapshot.ringerVolume != AudioHelper.getVolume(this)) {
					Log.d("HouseKeeper", "ringerVolume " + profileSnapshot.ringerVolume + "--" + AudioHelper.getVolume(this));
					if (!currentProfile.equals(MonitorUtils.getStandardUsageProfile(this))
							&& !currentProfile.equals(MonitorUtils.getLessUsageProfile(this))) {
						changes = 1;
					} else {
						profileSnapshot.ringerVolume = AudioHelper.getVolume(this);
					}
				}
			} else if (profileSnapshot.silentModeOn != AudioHelper.isRingerNotNormal(this)) {
				if (!currentProfile.equals(MonitorUtils.getStandardUsageProfile(this))
						&& !currentProfile.equals(MonitorUtils.getLessUsageProfile(this))) {
					changes = 1;
				} else {
					profileSnapshot.ringerVolume = AudioHelper.getVolume(this);
					profileSnapshot.silentModeOn = AudioHelper.isRingerNotNormal(this);
				}
			}
			// Uses the cached wifiState. ENABLING counts as on and DISABLING counts as off, so a
			// radio still in transition toward the expected state is not a change.
			if (profileSnapshot.wifiOn) {
				if (wifiState != WifiManager.WIFI_STATE_ENABLING && wifiState != WifiManager.WIFI_STATE_ENABLED) {
					Log.d("HouseKeeper", "wifiOn " + profileSnapshot.wifiOn + "--" + wifiState);
					if (!currentProfile.equals(MonitorUtils.getStandardUsageProfile(this))
							&& !currentProfile.equals(MonitorUtils.getLessUsageProfile(this))) {
						changes++;
					} else {
						profileSnapshot.wifiOn = NetworkControl.isWifiOn(this);
					}
				}
			} else if (!profileSnapshot.wifiOn && wifiState != WifiManager.WIFI_STATE_DISABLING
					&& wifiState != WifiManager.WIFI_STATE_DISABLED) {
				Log.d("HouseKeeper", "wifiOn " + profileSnapshot.wifiOn + "--" + wifiState);
				if (!currentProfile.equals(MonitorUtils.getStandardUsageProfile(this))
						&& !currentProfile.equals(MonitorUtils.getLessUsageProfile(this))) {
					changes++;
				} else {
					profileSnapshot.wifiOn = NetworkControl.isWifiOn(this);
				}
			}
			// Mobile data is compared only above SDK 8 and only when
			// NetworkControl.hasNetworkOperator returns true. A mismatch always counts, whichever
			// profile is current.
			if (SdkVersion.getSdkVersion() > 8
					&& NetworkControl.hasNetworkOperator(this, currentProfile.equals(MonitorUtils.getLeastUsageProfile(this)))
					&& profileSnapshot.mobileDataOn != MobileDataChecker.isMobileDataEnabled(this)) {
				Log.d("HouseKeeper", "mobileDataOn " + profileSnapshot.mobileDataOn + "--" + MobileDataChecker.isMobileDataEnabled(this));
				changes++;
			}
			// Bluetooth is skipped on devices without an adapter. Only the standard profile
			// absorbs a mismatch here. The less-usage profile counts it, because loadProfile reads
			// that profile's bluetooth value from its stored row.
			if (BluetoothAdapter.getDefaultAdapter() != null) {
				int state = BluetoothAdapter.getDefaultAdapter().getState();
				if (profileSnapshot.bluetoothOn) {
					if (state != BluetoothAdapter.STATE_TURNING_ON && state != BluetoothAdapter.STATE_ON) {
						Log.d("HouseKeeper", "bluetoothOn " + profileSnapshot.bluetoothOn + "--" + state);
						if (currentProfile.equals(MonitorUtils.getStandardUsageProfile(this))) {
							profileSnapshot.bluetoothOn = BluetoothControl.isBluetoothOn(this);
						} else {
							changes++;
						}
					}
				} else if (!profileSnapshot.bluetoothOn && state != BluetoothAdapter.STATE_TURNING_OFF
						&& state != BluetoothAdapter.STATE_OFF) {
					Log.d("HouseKeeper", "bluetoothOn " + profileSnapshot.bluetoothOn + "--" + state);
					if (currentProfile.equals(MonitorUtils.getStandardUsageProfile(this))) {
						profileSnapshot.bluetoothOn = BluetoothControl.isBluetoothOn(this);
					} else {
						changes++;
					}
				}
			}
			// A vibrate mismatch counts only when VibrateHelper.canVibrate allows it for the
			// current profile.
			if (profileSnapshot.ringerVibrateType != VibrateHelper.getVibrateState(this)
					&& VibrateHelper.canVibrate(this, currentProfile.equals(MonitorUtils.getStandardUsageProfile(this)))) {
				Log.d("HouseKeeper", "ringerVibrateType " + profileSnapshot.ringerVibrateType + "--" + VibrateHelper.getVibrateState(this));
				changes++;
			}
			if (profileSnapshot.hapticFeedbackOn != HapticSettings.isHapticFeedbackOn(this)) {
				Log.d("HouseKeeper", "hapticFeedbackOn " + profileSnapshot.hapticFeedbackOn + "--" + HapticSettings.isHapticFeedbackOn(this));
				changes++;
			}
			// Auto sync is absorbed by the standard and less-usage profiles, matching loadProfile,
			// which reads sync from the live setting for both.
			if (profileSnapshot.autoSyncOn != ContentResolver.getMasterSyncAutomatically()) {
				Log.d("HouseKeeper", "autoSyncOn " + profileSnapshot.autoSyncOn + "--" + ContentResolver.getMasterSyncAutomatically());
				if (!currentProfile.equals(MonitorUtils.getStandardUsageProfile(this))
						&& !currentProfile.equals(MonitorUtils.getLessUsageProfile(this))) {
					changes++;
				} else {
					profileSnapshot.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
				}
			}
			// An orientation mismatch always counts, whichever profile is current.
			if (profileSnapshot.orientationOn != AutoRotation.isAutoRotationOn(this)) {
				Log.d("HouseKeeper", "orientationOn " + profileSnapshot.orientationOn + "--" + AutoRotation.isAutoRotationOn(this));
				changes++;
			}
			// Screen timeout, brightness and media volume are absorbed only by the standard
			// profile. The less-usage profile counts them, since loadProfile takes its media
			// volume from the stored row.
			if (profileSnapshot.screenTimeout != ScreenSettings.getScreenTimeout(this)) {
				Log.d("HouseKeeper", "screenTimeout " + profileSnapshot.screenTimeout + "--" + ScreenSettings.getScreenTimeout(this));
				if (currentProfile.equals(MonitorUtils.getStandardUsageProfile(this))) {
					profileSnapshot.screenTimeout = ScreenSettings.getScreenTimeout(this);
				} else {
					changes++;
				}
			}
			// Checks the auto-brightness mode first. The brightness level is compared only when
			// both the snapshot and the device are in manual mode, because the level is not
			// meaningful in auto mode.
			if (profileSnapshot.autoBrightnessOn != ScreenSettings.isAutoBrightnessOn(this)) {
				Log.d("HouseKeeper", "autoBrightnessOn " + profileSnapshot.autoBrightnessOn + "--" + ScreenSettings.isAutoBrightnessOn(this));
				if (currentProfile.equals(MonitorUtils.getStandardUsageProfile(this))) {
					profileSnapshot.autoBrightnessOn = ScreenSettings.isAutoBrightnessOn(this);
					profileSnapshot.brightness = ScreenSettings.getScreenBrightness(this);
				} else {
					changes++;
				}
			} else if (!profileSnapshot.autoBrightnessOn && !ScreenSettings.isAutoBrightnessOn(this)
					&& profileSnapshot.brightness != ScreenSettings.getScreenBrightness(this)) {
				Log.d("HouseKeeper", "brightness " + profileSnapshot.brightness + "--" + ScreenSettings.getScreenBrightness(this));
				if (currentProfile.equals(MonitorUtils.getStandardUsageProfile(this))) {
					profileSnapshot.brightness = ScreenSettings.getScreenBrightness(this);
				} else {
					changes++;
				}
			}
			if (profileSnapshot.mediaVolume != VolumeControl.getVolume(this)) {
				Log.d("HouseKeeper", "mediaVolume " + profileSnapshot.mediaVolume + "--" + VolumeControl.getVolume(this));
				if (currentProfile.equals(MonitorUtils.getStandardUsageProfile(this))) {
					profileSnapshot.mediaVolume = VolumeControl.getVolume(this);
				} else {
					changes++;
				}
			}
			// Example: with a custom profile current, turning rotation on in the system settings
			// makes changes equal 1. The profile then becomes the undefined one, loadProfile
			// copies every live value into the snapshot, the choice is stored, and an immediate
			// recheck is queued unless a radio is mid-transition. This branch does not redraw the
			// views itself.
			if (changes > 0 && currentProfile.equals(SettingsStore.getCurrentBatteryProfile(this))) {
				currentProfile = MonitorUtils.getUndefinedProfile(this);
				loadProfile(this, currentProfile);
				SettingsStore.setCurrentBatteryProfile(this, currentProfile);
				if (!bluetoothTransitioning && !wifiTransitioning) {
					sendCheckMessage("checkSystemSettingsChange()");
				}
			} else {
				// When the stored current profile was changed elsewhere, that profile is adopted
				// and reloaded instead of switching to undefined. Every path that does not switch
				// to undefined ends by redrawing.
				if (changes > 0 && !currentProfile.equals(SettingsStore.getCurrentBatteryProfile(this))) {
					currentProfile = SettingsStore.getCurrentBatteryProfile(this);
					loadProfile(this, currentProfile);
				}
				refreshViews();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_profile_new_layout);
		// Installed right after the layout is set, before any settings are read.
		CrashHandler.install(this);
		
		// Passing true asks for availability without tying it to a specific profile. These results
		// decide once whether the mobile data and vibrate rows can be used.
		mobileDataAvailable = NetworkControl.hasNetworkOperator(this, true);
		vibrateAvailable = VibrateHelper.canVibrate(this, true);
		
		final int screenWidth = MonitorUtils.getScreenWidth(this);
		final int screenHeight = MonitorUtils.getScreenHeight(this);
		float scale = getResources().getDisplayMetrics().density;
		// The dialog width is the shorter screen side, and the height and padding scale with
		// density. For example, on a 480x800 screen at density 1.5 the width is 480, the height is
		// 405 and the padding is 60, so the dialog is 420 by 405 pixels.
		dialogWidth = screenWidth > screenHeight ? screenHeight : screenWidth;
		dialogHeight = (int) (270.0f * scale);
		dialogPadding = (int) (40.0f * scale + 0.5f);
		
		// The default profiles are inserted before the current and trigger profiles are read, so
		// the lookups below and in loadProfile can find rows.
		BatteryProfileStore.insertDefaultProfiles(this);
		
		currentProfile = SettingsStore.getCurrentBatteryProfile(this);
		defaultProfile = SettingsStore.getTriggerBatteryProfile(this);
		
		screenTimeoutOptions = getResources().getStringArray(R.array.screen_timeouts);
		
		// Keep the initial wifi state so we know whether it should be on or off later.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// This first wifi state decides how the wifi button starts and is the baseline for
		// checkSystemSettingsChange.
		wifiState = wifiManager.getWifiState();
		
		scrollView = (ScrollView) findViewById(R.id.battery_scroll_view);
		
		brightnessSeekBar = (SeekBar) findViewById(R.id.battery_trigger_seek_bar);
		
		brightnessSeekBar.setOnSeekBarChangeListener(this);
		alertLevelOffText = (TextView) findViewById(R.id.battery_alert_level_off);
		alertLevel20Text = (TextView) findViewById(R.id.battery_alert_level_20);
		alertLevel30Text = (TextView) findViewById(R.id.battery_alert_level_30);
		alertLevel40Text = (TextView) findViewById(R.id.battery_alert_level_40);
		alertLevel50Text = (TextView) findViewById(R.id.battery_alert_level_50);
		alertLevel60Text = (TextView) findViewById(R.id.battery_alert_level_60);
		profileButton = (Button) findViewById(R.id.profile_btn);
		profileButton.setOnClickListener(this);
		profileButtonGone = (Button) findViewById(R.id.profile_btn_gone);
		profileButtonGoneLayout = (FrameLayout) findViewById(R.id.profile_btn_gone_layout);
		yellowButtonLayout = (FrameLayout) findViewById(R.id.yellow_button_layout);
		profileButtonLayout = (LinearLayout) findViewById(R.id.profile_btn_layout);
		profileButtonNoPaid = (Button) findViewById(R.id.profile_btn_no_paid);
		profileButtonNoPaid.setOnClickListener(this);
		profileButtonImage = (ImageView) findViewById(R.id.profile_btn_imageview);
		profileButtonImage.setOnClickListener(this);
		alertButton = (Button) findViewById(R.id.alert_btn);
		alertButton.setOnClickListener(this);
		currentProfileButton = (Button) findViewById(R.id.currentProfileTextView);
		currentProfileButton.setOnClickListener(this);
		currentProfileButtonGone = (Button) findViewById(R.id.currentProfileTextViewGone);
		currentProfileNoPaidButton = (Button) findViewById(R.id.current_profile_textview_no_paid);
		currentProfileNoPaidButton.setOnClickListener(this);
		currentProfileImage = (ImageView) findViewById(R.id.current_profile_imageview);
		currentProfileImage.setOnClickListener(this);
		
		settingsUpButton = (Button) findViewById(R.id.ProifleSettingsBtnUp);
		settingsUpButton.setOnClickListener(this);
		settingsDownButton = (Button) findViewById(R.id.ProifleSettingsBtnDown);
		settingsDownButton.setOnClickListener(this);
		
		sleepModeStatusText = (TextView) findViewById(R.id.sleepMode_status_textview);
		sleepModeConfigureButton = (Button) findViewById(R.id.sleepmode_configure_btn);
		sleepModeConfigureButton.setOnClickListener(this);
		sleepModeConfigureLayout = (LinearLayout) findViewById(R.id.sleepmode_configure_btn_layout);
		sleepModeNoPaidButton = (Button) findViewById(R.id.sleepmode_configure_btn_no_paid);
		sleepModeNoPaidButton.setOnClickListener(this);
		sleepModeImage = (ImageView) findViewById(R.id.sleepmode_configure_btn_imageview);
		sleepModeImage.setOnClickListener(this);
		
		profileConfigLayout = (LinearLayout) findViewById(R.id.profileConfig);
		
		LayoutInflater profileConfig;
		// The toggle panel layout depends on SDK version: versions 8 and below get the layout
		// without mobile data. The findViewById calls below must come after this inflation,
		// because the rows live inside profileConfigLayout.
		if (SdkVersion.getSdkVersion() <= 8) {
			profileConfig = LayoutInflater.from(this);
			profileConfig.inflate(R.layout.profile_config_no_mobile, profileConfigLayout, true);
		} else {
			profileConfig = LayoutInflater.from(this);
			profileConfig.inflate(R.layout.profile_config_mobile, profileConfigLayout, true);
		}
		wifiSwitch = (Button)findViewById(R.id.wifi_switch);
		wifiLayout = (LinearLayout) findViewById(R.id.wifi_layout);
		wifiLayout.setOnClickListener(this);
		wifiComment = (TextView)findViewById(R.id.wifi_comment);

		mobileDataLayout = (LinearLayout) findViewById(R.id.mobile_data_switch_layout);
		mobileComment = (TextView)findViewById(R.id.mobile_comment);
		// mobileDataSwitch is assigned only above SDK 8. refreshViews checks the same condition
		// before touching it.
		if (SdkVersion.getSdkVersion() > 8) {
			mobileDataLayout.setVisibility(View.VISIBLE);
			mobileDataSwitch = (Button)findViewById(R.id.mobile_data_switch);
			// Without a network operator, the row is shown as off, disabled and given no click
			// listener.
			if (!mobileDataAvailable) {
				mobileDataSwitch.setBackgroundResource(R.drawable.data_off);
				mobileDataLayout.setEnabled(false);
			} else {
				mobileDataLayout.setOnClickListener(this);
			}
		}

		bluetoothSwitch = (Button)findViewById(R.id.bluetooth_switch);
		bluetoothLayout = (LinearLayout) findViewById(R.id.bluetooth_layout);
		bluetoothLayout.setOnClickListener(this);
		bluetoothComment = (TextView)findViewById(R.id.bluetooth_comment);

		vibrateLayout = (LinearLayout) findViewById(R.id.ringer_vibrate_layout);
		vibrateComment = (TextView)findViewById(R.id.vibrate_comment);
		vibrateSwitch = (Button)findViewById(R.id.ringer_vibrate_switch);
		vibrateSwitch.setVisibility(View.VISIBLE);
		// The vibrate row follows the same rule as mobile data: when vibration is unavailable, the
		// row is shown off and disabled.
		if (!vibrateAvailable) {
			vibrateSwitch.setBackgroundResource(R.drawable.vibrate_off);
			vibrateLayout.setEnabled(false);
		} else {
			vibrateLayout.setOnClickListener(this);
		}

		hapticSwitch = (Button)findViewById(R.id.haptic_feedback_switch);
		hapticLayout= (LinearLayout) findViewById(R.id.haptic_feedback_layout);
		hapticLayout.setOnClickListener(this);
		hapticComment = (TextView)findViewById(R.id.haptic_comment);
	
		autoSyncSwitch = (Button)findViewById(R.id.auto_sync_switch);
		autoSyncLayout = (LinearLayout) findViewById(R.id.auto_sync_layout);
		autoSyncLayout.setOnClickListener(this);
		autoSyncComment = (TextView)findViewById(R.id.auto_sync_comment);

		orientationSwitch = (Button)findViewById(R.id.orientation_switch);
		orientationLayout = (LinearLayout) findViewById(R.id.orientation_layout);
		orientationLayout.setOnClickListener(this);
		orientationComment = (TextView)findViewById(R.id.orientation_comment);

		screenTimeoutSummary = (TextView)findViewById(R.id.screen_timeout_summary);
		screenTimeoutLayout = (LinearLayout) findViewById(R.id.screen_timeout_layout);
		screenTimeoutLayout.setOnClickListener(this);
		
		brightnessLayout = (LinearLayout) findViewById(R.id.brightness_linearlayout);
		brightnessLayout.setOnClickListener(this);
		brightnessComment = (TextView) findViewById(R.id.brightness_comment);
	
		silentSwitch = (Button)findViewById(R.id.silent_switch);
		silentLayout = (LinearLayout) findViewById(R.id.silent_layout);
		silentLayout.setOnClickListener(this);
		silentComment = (TextView)findViewById(R.id.silent_comment);
		ringerVolumeLayout = (LinearLayout) findViewById(R.id.ringer_volume_linearlayout);
		ringerVolumeLayout.setOnClickListener(this);
		ringerVolumeComment = (TextView) findViewById(R.id.ringer_volume_comment);
		mediaVolumeComment = (TextView) findViewById(R.id.media_volume_comment);

		saveAsButton = (Button) findViewById(R.id.save_as);
		saveAsButton.setOnClickListener(this);
		saveAsLayout = (LinearLayout) findViewById(R.id.save_as_layout);
		saveAsNoPaidButton = (Button) findViewById(R.id.save_as_no_paid);
		saveAsNoPaidButton.setOnClickListener(this);
		saveAsImage = (ImageView) findViewById(R.id.save_as_imageview);
		saveAsImage.setOnClickListener(this);
		// Set initial state for wifi button.
		updateWifiState(wifiState);
		BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
		if (blueAdapter != null) {
			updateBluetoothState(blueAdapter.getState());
		}

		// settingsReceiver listens for the seek-bar finish actions, wifi and bluetooth state
		// changes, and the two refresh actions. It stays registered until onDestroy.
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.lanretro.monitor.VOLUME_SEEKBAR_FINISH");
		intentFilter.addAction("com.lanretro.monitor.BRIGHTNESS_SEEKBAR_FINISH");
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		
		intentFilter.addAction("com.symantect.monitor.view.refresh.action");
		intentFilter.addAction("com.lanretro.monitor.service.SleepProfileService.applyProfile.refreshViews");

		registerReceiver(settingsReceiver,intentFilter);

		// Runs before loadProfile, which reads the alert level and alert flag that this migration
		// may rewrite.
		SettingsStore.migrateBatteryAlertSetting(this);
		
		// A single query over all profiles, used only to learn where each column sits.
		Cursor cursor = getContentResolver().query(BatteryProfileStore.CONTENT_URI, null, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			columnIndexes.wifiOnIndex = cursor.getColumnIndex("wifi_on");
			columnIndexes.mobileDataOnIndex = cursor.getColumnIndex("mobile_data_on");
			columnIndexes.bluetoothOnIndex = cursor.getColumnIndex("bluetooth_on");
			columnIndexes.ringerVibrateTypeIndex = cursor.getColumnIndex("ringer_vibrate_typu");
			columnIndexes.hapticFeedbackOnIndex = cursor.getColumnIndex("haptic_feedback_on");
			columnIndexes.autoSyncOnIndex = cursor.getColumnIndex("auto_sync_on");
			columnIndexes.orientationOnIndex = cursor.getColumnIndex("orientation_on");
			columnIndexes.screenTimeoutIndex = cursor.getColumnIndex("screen_timeout");
			columnIndexes.autoBrightnessOnIndex = cursor.getColumnIndex("auto_brightness_on");
			columnIndexes.brightnessIndex = cursor.getColumnIndex("brightness");
			columnIndexes.silentModeOnIndex = cursor.getColumnIndex("silent_mode_on");
			columnIndexes.ringerVolumeIndex = cursor.getColumnIndex("ringer_volume");
			columnIndexes.mediaVolumeIndex = cursor.getColumnIndex("media_volume");
			columnIndexes.killBgAppsOnIndex = cursor.getColumnIndex("kill_bg_apps_on");
			cursor.close();
		}

		// Must run before refreshViews, which draws profileSnapshot, alertLevel and alertEnabled
		// as loadProfile sets them.
		loadProfile(this, currentProfile);
		
		refreshViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Lets the system handle the key first, so the ringer mode read below already reflects the
		// press.
		final boolean result = super.onKeyDown(keyCode, event);
		
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
			keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// For volume keys, the silent switch updates at once. The full comparison runs one
			// second later, and further presses push that check back.
			if (AudioHelper.isRingerNotNormal(this)) {
				silentSwitch.setBackgroundResource(R.drawable.silent_on);
			} else {
				silentSwitch.setBackgroundResource(R.drawable.silent_off);
			}
			postCheckChange();
		}

		return result;
	}

        
	@Override
    protected void onResume() {
		super.onResume();
		
		// Returning to the screen allows one dialog activity to be opened again.
		launchingDialog = 0;
		// Shows again any dialog that onPause hid and that still reports itself as showing.
		if(sleepModeDialog != null  && sleepModeDialog.isShowing()){
			sleepModeDialog.show();
		}
		if(profileDialog != null && profileDialog.isShowing()){
			profileDialog.show();
		}
		
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Clears the notification posted with id 34.
        notificationManager.cancel(34);

        // If another screen changed the current profile while this one was away, the new profile
        // is loaded and drawn. Otherwise a delayed comparison against the live settings is queued.
        if(!currentProfile.equals(SettingsStore.getCurrentBatteryProfile(this))){
			currentProfile = SettingsStore.getCurrentBatteryProfile(this);
			
			loadProfile(this, currentProfile);
			refreshViews();
		}else {
			postCheckChange();
		}
		
		// Picks up a trigger profile chosen in the profile list dialog.
		if (!defaultProfile.equals(SettingsStore.getTriggerBatteryProfile(this))) {
			defaultProfile = SettingsStore.getTriggerBatteryProfile(this);
			refreshViews();
		}
		applyScreenBrightness();
    }
	
    @Override
    protected void onPause() {
    	super.onPause();
	    // The dialogs are hidden rather than dismissed, so onResume can show them again.
	    if(sleepModeDialog != null  && sleepModeDialog.isShowing()){
			sleepModeDialog.hide();
		}
	    if(profileDialog != null && profileDialog.isShowing()){
			profileDialog.hide();
		}
    }
    
    
    @Override
    protected void onRestart(){
    	super.onRestart();
    }
    
    @Override
    protected void onStop(){
    	super.onStop();

    }
	
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	// Dismissing dialogs that are still showing keeps their windows from outliving the
    	// activity.
    	if(sleepModeDialog != null && sleepModeDialog.isShowing()){
			sleepModeDialog.dismiss();
		}
    	if(profileDialog != null && profileDialog.isShowing()){
			profileDialog.dismiss();
		}
    	
    	// The receiver is set to null after unregistering, so a second pass cannot unregister it
    	// twice.
    	if(settingsReceiver != null){
    		this.unregisterReceiver(settingsReceiver);
    		settingsReceiver = null;
    	}
    }

    /**
     * Pushes the snapshot's manual brightness level to the screen. Nothing happens while the
     * snapshot expects auto brightness.
     */
    final void applyScreenBrightness() {
        if (!profileSnapshot.autoBrightnessOn) {
            ScreenSettings.setScreenBrightness(this, profileSnapshot.brightness);
        }
    }
    
    /**
     * Created at construction with this activity, and registered in onCreate.
     */
    private BroadcastReceiver settingsReceiver = new SettingsReceiver(this);

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();

		switch(viewId) {
            
            case R.id.alert_btn:
                // Stores the new alert flag at once and swaps the checkbox image to match.
                alertEnabled = !alertEnabled;
                SettingsStore.setBatteryAlertEnabled(this, alertEnabled);
                if(false == alertEnabled){
                	alertButton.setBackgroundResource(R.drawable.chkbox_unchecked);
                }else{
                	alertButton.setBackgroundResource(R.drawable.chkbox_checked);
                }
                
                break;
                
            // These are the upgrade forms shown when the license is invalid. Every one of them
            // opens the paid feature list, tagged with its source.
            case R.id.profile_btn_no_paid:
            case R.id.profile_btn_imageview:
            case R.id.sleepmode_configure_btn_no_paid:
            case R.id.sleepmode_configure_btn_imageview:
            case R.id.current_profile_textview_no_paid:
            case R.id.current_profile_imageview:
            case R.id.save_as_no_paid: 
            case R.id.save_as_imageview:
            	PingHelper.setUpgradeVersion(this, 1);
            	Intent intent = new Intent(this,PaidFeatureListView.class);
            	intent.putExtra("from", "batterySaver");
            	startActivity(intent);
            	break;
            	
            case R.id.currentProfileTextView:
            	// The launchingDialog guard stops double taps from opening two list dialogs.
            	// isVisible true marks the list as opened from the current-profile button.
            	if(0 == launchingDialog){
    				launchingDialog = 1;
		            Intent currentProfileIntent = new Intent(this, BatteryProfileListDialog.class);
		            currentProfileIntent.putExtra("isVisible", true);
		            currentProfileIntent.putExtra("from", "BatteryProfileNewView");
		            currentProfileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            startActivity(currentProfileIntent);
            	}
	        	break;
            case R.id.profile_btn:
            	// The trigger-profile list opens with isVisible false and no source extra.
            	if(0 == launchingDialog){
            		launchingDialog = 1;
            		Intent intentDefaultProfile = new Intent(this, BatteryProfileListDialog.class);
            		intentDefaultProfile.putExtra("isVisible", false);
            		intentDefaultProfile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		startActivity(intentDefaultProfile);		
            	}
            	break;
            case R.id.ProifleSettingsBtnUp:
            	// Toggles the panel's visibility and swaps which arrow shows. The scroll is posted
            	// so it runs after the new layout pass.
            	profileConfigLayout.setVisibility(profileConfigLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            	settingsUpButton.setVisibility(View.GONE);
            	settingsDownButton.setVisibility(View.VISIBLE);
            	scrollView.post(new ScrollToEndRunnable(this));
            	break;
            case R.id.ProifleSettingsBtnDown:
            	profileConfigLayout.setVisibility(profileConfigLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            	settingsUpButton.setVisibility(View.VISIBLE);
            	settingsDownButton.setVisibility(View.GONE);
            	scrollView.post(new ScrollUpRunnable(this));
	            break;
            case R.id.sleepmode_configure_btn:
	            	{
	            	// A fresh dialog is built on each tap. The checkbox starts from the stored
	            	// sleep-mode flag.
	            	sleepModeDialog = new Dialog(this,R.style.NewBorderDialogTheme);
					sleepModeDialog.setContentView(R.layout.battery_saver_sleep_profile_setting);
					sleepModeDialog.show();
					
					final CheckBox sleepModeCheckbox = (CheckBox)sleepModeDialog.findViewById(R.id.sleep_mode_chkbox);
					sleepModeEnabled = SettingsStore.isSleepModeOn(this);
					sleepModeCheckbox.setChecked(sleepModeEnabled);
					
					final Button setButton = (Button) sleepModeDialog.findViewById(R.id.btn_set_sleep_profile);
					final Button tempSetButton = (Button) sleepModeDialog.findViewById(R.id.btn_temp_set);
					final Button cancelButton = (Button)sleepModeDialog.findViewById(R.id.btn_cancel);
					startTimePicker = (TimePicker)sleepModeDialog.findViewById(R.id.start_time_pick);
					stopTimePicker = (TimePicker)sleepModeDialog.findViewById(R.id.stop_time_pick);

					// While sleep mode is off, the pickers are disabled and show the default
					// times. Otherwise they show the hour and minute of the stored start and stop
					// times, which are kept in milliseconds.
					if (!sleepModeEnabled) {
						startTimePicker.setEnabled(false);
						stopTimePicker.setEnabled(false);
						
						setSleepTimes(sleepStartHour,sleepStartMinute,sleepStopHour,sleepStopMinute);
						
					} else {
						Calendar calStart = Calendar.getInstance();
						calStart.setTimeInMillis(SettingsStore.getSleepSaverStartTime(this));
						Calendar calStop = Calendar.getInstance();
						calStop.setTimeInMillis(SettingsStore.getSleepSaverStopTime(this));

						setSleepTimes(calStart.get(Calendar.HOUR_OF_DAY),calStart.get(Calendar.MINUTE),
								calStop.get(Calendar.HOUR_OF_DAY),calStop.get(Calendar.MINUTE));
					}
					
					// Each schedule listener gets both set buttons. The temporary set button gets
					// no click listener of its own here.
					sleepModeCheckbox.setOnCheckedChangeListener(new ScheduleToggleListener(this, tempSetButton, setButton));
					setButton.setOnClickListener(new SaveScheduleClickListener(this, (byte) 0));
					cancelButton.setOnClickListener(new SleepDialogCancelListener(this));

					startTimePicker.setOnTimeChangedListener(new StartTimeChangedListener(this, tempSetButton, setButton));
					// Reaches into the picker's own views and takes the third child of its first
					// child. That view gets the AM/PM listener only when it is a Button, which
					// skips layouts without one.
					View startTimeButton = ((ViewGroup)startTimePicker.getChildAt(0)).getChildAt(2);
					if (startTimeButton instanceof Button)
					{
						startTimeButton.setOnClickListener(new StartAmPmClickListener(this, tempSetButton, setButton));
					}
					stopTimePicker.setOnTimeChangedListener(new StopTimeChangedListener(this, tempSetButton, setButton));
					View stopTimeButton = ((ViewGroup)stopTimePicker.getChildAt(0)).getChildAt(2);
					if (stopTimeButton instanceof Button)
					{
						stopTimeButton.setOnClickListener(new StopAmPmClickListener(this, tempSetButton, setButton));
					}
					
					sleepModeDialog.setOnKeyListener(new SleepDialogKeyListener(this));
	            }
	            break;

			case R.id.brightness_linearlayout:
				// Brightness and ringer volume are edited in separate seek-bar screens.
				intent = new Intent();
				intent.setClass(this, BrightnessSeekBarView.class);
				startActivity(intent);
				break;
			
			case R.id.wifi_layout:
				// Reads the live wifi state and requests the opposite. The snapshot records the
				// requested state right away, so checkSystemSettingsChange does not count the
				// radio's transition as a change.
				boolean isWifiOn = NetworkControl.isWifiOn(this);
				NetworkControl.setRadioEnabled(this, !isWifiOn);

				profileSnapshot.wifiOn = !isWifiOn;
				setCommentColor(wifiComment, profileSnapshot.wifiOn);

				revertProfileIfChanged(R.id.wifi_layout);
				
			   break;
			   
			case R.id.mobile_data_switch_layout:
				
				// Mobile data, haptic feedback, auto sync and rotation follow the same pattern.
				// Read the live value, write its opposite, set the switch image from the old
				// value, record the new value in profileSnapshot, then let revertProfileIfChanged
				// decide whether the profile is still valid.
				boolean mobileDataOn = MobileDataChecker.isMobileDataEnabled(this);
	    		NetworkControl.setMobileData(this, !mobileDataOn);
	    		if (mobileDataOn) {
					mobileDataSwitch.setBackgroundResource(R.drawable.data_off);
				} else {
					mobileDataSwitch.setBackgroundResource(R.drawable.data_on);
				}

				profileSnapshot.mobileDataOn = !mobileDataOn;
				setCommentColor(mobileComment, profileSnapshot.mobileDataOn);
				
				revertProfileIfChanged(R.id.mobile_data_switch_layout);

			   break;

			case R.id.bluetooth_layout:
				
		        // Bluetooth's switch image is left to updateBluetoothState. Here only the snapshot
		        // and the comment color change at once.
		        boolean isBlOn = BluetoothControl.isBluetoothOn(this);
		        	
				if (isBlOn) {
					BluetoothControl.disableBluetooth();
				} else {
					BluetoothControl.enableBluetooth();
				}
				
				profileSnapshot.bluetoothOn = !isBlOn;
				setCommentColor(bluetoothComment, profileSnapshot.bluetoothOn);

				revertProfileIfChanged(R.id.bluetooth_layout);
				
				break;

			case R.id.ringer_vibrate_layout:
				
				// Cycles the vibrate setting: OFF and ON swap with each other, and ONLY_SILENT
				// swaps with 3. Any other value is left unchanged.
				int ringerVibrateState = VibrateHelper.getVibrateState(this);
				boolean isRingerVibrateOn = VibrateHelper.shouldVibrate(this);
				
				switch (ringerVibrateState) {
				case AudioManager.VIBRATE_SETTING_OFF:
					VibrateHelper.setVibrateState(this, AudioManager.VIBRATE_SETTING_ON);
					profileSnapshot.ringerVibrateType = AudioManager.VIBRATE_SETTING_ON;
					break;

				case AudioManager.VIBRATE_SETTING_ON:
					VibrateHelper.setVibrateState(this, AudioManager.VIBRATE_SETTING_OFF);
					profileSnapshot.ringerVibrateType = AudioManager.VIBRATE_SETTING_OFF;
					break;

				case AudioManager.VIBRATE_SETTING_ONLY_SILENT:
					VibrateHelper.setVibrateState(this, 3);
					profileSnapshot.ringerVibrateType = 3;
					break;

				case 3:
					VibrateHelper.setVibrateState(this, AudioManager.VIBRATE_SETTING_ONLY_SILENT);
					profileSnapshot.ringerVibrateType = AudioManager.VIBRATE_SETTING_ONLY_SILENT;
					break;

				default:
					
					break;
				}
				// The switch image is chosen as the opposite of the shouldVibrate value read
				// before the toggle.
				if (isRingerVibrateOn) {
					vibrateSwitch.setBackgroundResource(R.drawable.vibrate_off);
				} else {
					vibrateSwitch.setBackgroundResource(R.drawable.vibrate_on);
				}

				setCommentColor(vibrateComment, !isRingerVibrateOn);
				
				revertProfileIfChanged(R.id.ringer_vibrate_layout);
				
				break;


			case R.id.haptic_feedback_layout:

				boolean isHapticOn = HapticSettings.isHapticFeedbackOn(this);
			    HapticSettings.setHapticFeedbackOn(this,!isHapticOn);
				if (isHapticOn) {
					hapticSwitch.setBackgroundResource(R.drawable.haptic_off);
				} else {
					hapticSwitch.setBackgroundResource(R.drawable.haptic_on);
				}
				
				profileSnapshot.hapticFeedbackOn = !isHapticOn;
				setCommentColor(hapticComment, profileSnapshot.hapticFeedbackOn);
				revertProfileIfChanged(R.id.haptic_feedback_layout);
				break;

			case R.id.auto_sync_layout:
				
				boolean isAutoSyncOn = ContentResolver.getMasterSyncAutomatically();
				ContentResolver.setMasterSyncAutomatically(!isAutoSyncOn);

				if (isAutoSyncOn) {
					autoSyncSwitch.setBackgroundResource(R.drawable.autosync_off);
				} else {
					autoSyncSwitch.setBackgroundResource(R.drawable.autosync_on);
				}
				
				profileSnapshot.autoSyncOn = !isAutoSyncOn;
				setCommentColor(autoSyncComment, profileSnapshot.autoSyncOn);

				// Revert the profile if the setting is already changed.
				revertProfileIfChanged(R.id.auto_sync_layout);
				
				break;

			case R.id.orientation_layout:
				
				boolean isAutoRotationOn = AutoRotation.isAutoRotationOn(this);
		        AutoRotation.setAutoRotation(this, !isAutoRotationOn);

				if (isAutoRotationOn) {
		        	orientationSwitch.setBackgroundResource(R.drawable.rotate_off);
				} else {
					orientationSwitch.setBackgroundResource(R.drawable.rotate_on);
				}
				
				profileSnapshot.orientationOn = !isAutoRotationOn;
				setCommentColor(orientationComment, profileSnapshot.orientationOn);

				revertProfileIfChanged(R.id.orientation_layout);
				break;

			case R.id.screen_timeout_layout:

				// Ignores taps while the timeout dialog is already open.
				if (null != screenTimeoutDialog && screenTimeoutDialog.isShowing()) {
					break; 
				}
				
				// Finds the position of the live timeout in ScreenSettings.screenTimeouts. For
				// example, a timeout equal to the third entry gives index 2. A timeout not in the
				// list leaves index at -1, so no radio button is selected.
				int timeout = ScreenSettings.getScreenTimeout(this);
				int index = -1;
				for (int i = 0; i < ScreenSettings.screenTimeouts.length; i++) {
					if (ScreenSettings.screenTimeouts[i] == timeout) {
						index = i;
						break;
					}
				}
				if (index == ScreenSettings.screenTimeouts.length) {
					index = -1;
				}
				// The adapter is created once and reused. Its selection and items are reset on
				// each opening.
				if(null == screenTimeoutAdapter){
					screenTimeoutAdapter = new RadioButtonAdapter(this);
				}
				screenTimeoutAdapter.setSelectedIndex(index);
				screenTimeoutAdapter.setItems(screenTimeoutOptions);

				screenTimeoutDialog = new Dialog(this);
				LinearLayout screenTimeoutLayout;
				LayoutInflater screenTimeoutLayoutInflaterl;
				// A different layout is used on devices matched by MonitorUtils.isAmazonDevice
				// when the SDK is below 11.
				if (MonitorUtils.isAmazonDevice() && SdkVersion.getSdkVersion() < 11) {
					screenTimeoutLayoutInflaterl = LayoutInflater.from(this);
					screenTimeoutLayout = (LinearLayout) screenTimeoutLayoutInflaterl.inflate(R.layout.popup_dialog_radio_button_layout_kindle, null);
				} else {
					screenTimeoutLayoutInflaterl = LayoutInflater.from(this);
					screenTimeoutLayout = (LinearLayout) screenTimeoutLayoutInflaterl.inflate(R.layout.popup_dialog_radio_button_layout, null);
				}
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dialogWidth - dialogPadding, dialogHeight);

				// Android requires requestFeature to be called before setContentView on a dialog's
				// window.
				screenTimeoutDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				if (screenTimeoutLayout != null)
				{
					screenTimeoutDialog.setContentView(screenTimeoutLayout, layoutParams);
				}

				screenTimeoutDialog.show();

				// These lookups come after show, once the content view is attached to the dialog.
				TextView title = (TextView)screenTimeoutDialog.findViewById(R.id.popUpDialogTitle);
				title.setText(this.getResources().getString(R.string.battery_profile_screen_timeout_setting));
				ListView dataList = (ListView) screenTimeoutDialog.findViewById(R.id.data_list);

				dataList.setAdapter(screenTimeoutAdapter);
				dataList.setOnItemClickListener(new ScreenTimeoutItemListener(this, index));
				
				break;

			case R.id.silent_layout:		
				// Switches the ringer between normal and non-normal using setVibrateMode. The
				// vibrate row is redrawn afterwards because the ringer mode changes what
				// shouldVibrate reports.
				boolean isSilentOn = AudioHelper.isRingerNotNormal(this);
				AudioHelper.setVibrateMode(this,!isSilentOn);
				if (isSilentOn) {
					silentSwitch.setBackgroundResource(R.drawable.silent_off);
				} else {
					silentSwitch.setBackgroundResource(R.drawable.silent_on);
				}
				
				profileSnapshot.silentModeOn = !isSilentOn;
				setCommentColor(silentComment, profileSnapshot.silentModeOn);
				boolean shouldVibrate = VibrateHelper.shouldVibrate(this);	
				if (shouldVibrate) {
					vibrateSwitch.setBackgroundResource(R.drawable.vibrate_on);
				} else {
					vibrateSwitch.setBackgroundResource(R.drawable.vibrate_off);
				}
				
				setCommentColor(vibrateComment, shouldVibrate);
				
				revertProfileIfChanged(R.id.silent_layout);
				
				// Media volume is re-read after the ringer mode change. In silent mode the ringer
				// volume row is hidden. When the ringer is normal, the live ringer volume is
				// stored and shown.
				profileSnapshot.mediaVolume = VolumeControl.getVolume(this);
				mediaVolumeComment.setText(this.getResources().getString(R.string.battery_profile_media_volume_setting) + ": " + mediaVolumePercentText(profileSnapshot.mediaVolume, this));
				
				if (profileSnapshot.silentModeOn) {
					ringerVolumeComment.setVisibility(View.GONE);
				} else {
					profileSnapshot.ringerVolume = AudioHelper.getVolume(this); 
					ringerVolumeComment.setText(this.getResources().getString(R.string.battery_profile_ringer_volume_setting) + ": " + ringerVolumePercentText(profileSnapshot.ringerVolume, this));
					ringerVolumeComment.setVisibility(View.VISIBLE);
				}
				
				break;
				
			case R.id.ringer_volume_linearlayout:
				intent = new Intent();
				// The volume screen starts from the snapshot's ringer volume, not the live value.
				intent.putExtra("ringer_volume", profileSnapshot.ringerVolume);
				intent.setClass(this, VolumeSeekBarView.class);
				startActivity(intent);
				break;

			case R.id.save_as:
				if(0 == this.launchingDialog){
					this.launchingDialog = 1;
		            Intent saveAsProfileIntent = new Intent(this, BatteryProfileSaveDialog.class);
		            // The save dialog receives the current profile's name, id and type, so it can
		            // save a copy or overwrite the profile.
		            saveAsProfileIntent.putExtra("currentProfileName", this.currentProfile.packageName);
		            saveAsProfileIntent.putExtra("currentProfileId", this.currentProfile.uid);
		            saveAsProfileIntent.putExtra("customprofile", this.currentProfile.type);
		            saveAsProfileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            this.startActivity(saveAsProfileIntent);
				}
				break;
			default:
				break;
		}
	}

	// Helper function of onClick().
	final void revertProfileIfChanged(int id) {

		boolean shouldChangeProfile = false;
		
		// Every toggle clears the trigger profile, storing AppItem(-1, null, 0).
		SettingsStore.setTriggerBatteryProfile(this, new AppItem(-1, null, 0));
		// The standard profile tolerates changes to wifi, bluetooth, auto sync and silent mode.
		// The less-usage profile tolerates wifi, auto sync and silent mode. Any other profile
		// tolerates none. These are the settings loadProfile reads live for each profile. For
		// example, toggling rotation under the standard profile switches to the undefined profile.
		if (currentProfile.equals(MonitorUtils.getStandardUsageProfile(this))) {
			switch (id) {
				case R.id.wifi_layout:
				case R.id.bluetooth_layout:
				case R.id.auto_sync_layout:
				case R.id.silent_layout:
					shouldChangeProfile = false;
					break;
				default:
					shouldChangeProfile = true;
					break;
			}
		} else if (currentProfile.equals(MonitorUtils.getLessUsageProfile(this))) {
			switch (id) {
				case R.id.wifi_layout:
				case R.id.auto_sync_layout:
				case R.id.silent_layout:
					shouldChangeProfile = false;
					break;
				default:
					shouldChangeProfile = true;
					break;
			}
		} else {
			shouldChangeProfile = true;
		}

		if (shouldChangeProfile) {
			// Only the three current-profile labels are updated here. The rest of the screen keeps
			// drawing from profileSnapshot.
			currentProfile = MonitorUtils.getUndefinedProfile(this);
			SettingsStore.setCurrentBatteryProfile(this, currentProfile);
			currentProfileButton.setText(currentProfile.getDisplayName());
			currentProfileButtonGone.setText(currentProfile.getDisplayName());
			currentProfileNoPaidButton.setText(currentProfile.getDisplayName());
		}
	}

	final void setSleepTimes(int startHour, int startMinute,
			int stopHour, int stopMinute) {
		// Both pickers must already be bound from the sleep dialog before this is called.
		startTimePicker.setCurrentHour(startHour);
		startTimePicker.setCurrentMinute(startMinute);
		stopTimePicker.setCurrentHour(stopHour);
		stopTimePicker.setCurrentMinute(stopMinute);
	}

	private void setCommentColor(TextView comment, boolean isSwitchOn) {
		// Shows an "on" comment in the accent color and an "off" comment in gray.
		comment.setTextColor(this.getResources().getColor(
				isSwitchOn ? R.color.nortoncolor : R.color.gray));
	}
	
	final void updateWifiState(int wifiState) {
		// While wifi is turning on or off, the row is disabled, the switch shows the state being
		// left, and the current-profile button is hidden. The final states re-enable the row and
		// show the button again, but only if bluetooth is not also in transition. Unknown states
		// are ignored.
		switch (wifiState) {
		
		case WifiManager.WIFI_STATE_DISABLING:
			wifiLayout.setEnabled(false);
			wifiSwitch.setBackgroundResource(R.drawable.wifi_on);
			wifiTransitioning = true;
			setCurrentProfileVisible(false);
			break;
			
		case WifiManager.WIFI_STATE_DISABLED:
			wifiLayout.setEnabled(true);
			wifiSwitch.setBackgroundResource(R.drawable.wifi_off);
			setCommentColor(wifiComment, false);//wifi
			wifiTransitioning = false;
			if (!bluetoothTransitioning) {
				setCurrentProfileVisible(true);
			}
			break;
			
		case WifiManager.WIFI_STATE_ENABLING:
			wifiLayout.setEnabled(false);
			wifiSwitch.setBackgroundResource(R.drawable.wifi_off);
			wifiTransitioning = true;
			setCurrentProfileVisible(false);
			break;
			
		case WifiManager.WIFI_STATE_ENABLED:
			wifiLayout.setEnabled(true);
			wifiSwitch.setBackgroundResource(R.drawable.wifi_on);
			setCommentColor(wifiComment, true);//wifi
			wifiTransitioning = false;
			if (!bluetoothTransitioning) {
				setCurrentProfileVisible(true);
			}
			break;
			
		default:
			break;
			
		}
	}
	
	final void sendCheckMessage(String viewType) {
		// Drops any pending CHECK_STATE_DELAYED message, then sends a new one at once. The
		// caller's label goes in the "from" extra.
		refreshHandler.removeMessages(CHECK_STATE_DELAYED);

		Message m = refreshHandler.obtainMessage();
		m.what = CHECK_STATE_DELAYED;
		Bundle args = new Bundle();
		args.putString("from", viewType);
		m.setData(args);
		refreshHandler.sendMessage(m);
	}
	   
	/* Update all controls from the loaded profile and settings. **/
	final void refreshViews() {
		
		// Mobile data and vibrate are drawn only when available. The vibrate row follows the live
		// shouldVibrate value rather than the snapshot.
		if (SdkVersion.getSdkVersion() > 8) {
			if (mobileDataAvailable) {
				mobileDataSwitch.setBackgroundResource(profileSnapshot.mobileDataOn ? R.drawable.data_on : R.drawable.data_off );
				mobileComment.setTextColor(this.getResources().getColor(profileSnapshot.mobileDataOn ? R.color.nortoncolor : R.color.gray));
			}
		}
		if (vibrateAvailable) {
			if (VibrateHelper.shouldVibrate(this)) {
				vibrateSwitch.setBackgroundResource(R.drawable.vibrate_on);
				vibrateComment.setTextColor(this.getResources().getColor(R.color.nortoncolor ));
			} else {
				vibrateSwitch.setBackgroundResource(R.drawable.vibrate_off);
				vibrateComment.setTextColor(this.getResources().getColor(R.color.gray));
			}
		}
		hapticSwitch.setBackgroundResource(profileSnapshot.hapticFeedbackOn ? R.drawable.haptic_on : R.drawable.haptic_off);
		hapticComment.setTextColor(this.getResources().getColor(profileSnapshot.hapticFeedbackOn ? R.color.nortoncolor : R.color.gray));
		autoSyncSwitch.setBackgroundResource(profileSnapshot.autoSyncOn ? R.drawable.autosync_on : R.drawable.autosync_off);
		autoSyncComment.setTextColor(this.getResources().getColor(profileSnapshot.autoSyncOn ? R.color.nortoncolor : R.color.gray));
		orientationSwitch.setBackgroundResource(profileSnapshot.orientationOn ? R.drawable.rotate_on : R.drawable.rotate_off);
		orientationComment.setTextColor(this.getResources().getColor(profileSnapshot.orientationOn ? R.color.nortoncolor : R.color.gray));
		// The summary joins a resource prefix with the label that ScreenSettings gives for the
		// snapshot's timeout.
		screenTimeoutSummary.setText(this.getResources().getText(R.string.battery_profile_screen_timeout_setting_mode) + ScreenSettings.getScreenTimeoutLabel(this, profileSnapshot.screenTimeout));
		silentSwitch.setBackgroundResource(profileSnapshot.silentModeOn ? R.drawable.silent_on : R.drawable.silent_off);
		silentComment.setTextColor(this.getResources().getColor(profileSnapshot.silentModeOn ? R.color.nortoncolor : R.color.gray));
		
		int brightnessLevel = profileSnapshot.brightness;
		String brightnessLabel = null;
		if (profileSnapshot.autoBrightnessOn) {
			brightnessLabel = this.getResources().getString(R.string.battery_profile_brightness_auto);
		} else {
			// In manual mode, the level becomes a truncated percentage of the maximum and is
			// clamped to the range 0 to 100. For example, 128 out of 255 gives 50%.
			brightnessLevel = (int) (((double) brightnessLevel/ScreenSettings.getMaxBrightness()) * 100);
			if (brightnessLevel < 0) {
				brightnessLevel = 0;
			} else if (brightnessLevel > 100) {
				brightnessLevel = 100;
			}
			brightnessLabel = brightnessLevel + this.getResources().getString(R.string.percent_symbol);
		}
		brightnessComment.setText(this.getResources().getString(R.string.battery_profile_brightness_setting, brightnessLabel));

		mediaVolumeComment.setText(this.getResources().getString(R.string.battery_profile_media_volume_setting) + ": " + mediaVolumePercentText(profileSnapshot.mediaVolume, this));
		if (profileSnapshot.silentModeOn) {
			ringerVolumeComment.setVisibility(View.GONE);
		} else {
			ringerVolumeComment.setText(this.getResources().getString(R.string.battery_profile_ringer_volume_setting) + ": " + ringerVolumePercentText(profileSnapshot.ringerVolume, this));
			ringerVolumeComment.setVisibility(View.VISIBLE);
		}
		
		// Maps each alert level to the slider position it snaps to: 1 to 0, 20 to 19, 30 to 40, 40
		// to 60, 50 to 81 and 60 to 100. Any other level leaves the slider at 0.
		int progress = 0;
		switch (alertLevel) {
			case 1: 
				progress = 0;
				break;
			case 20:
				progress = 19;
				break;
			case 30:
				progress = 40;
				break;
			case 40:
				progress = 60;
				break;				
			case 50:
				progress = 81;
				break;				
			case 60:
				progress = 100;
				break;				
		}
		// Setting the progress here calls onProgressChanged with fromUser false. Because every
		// position above is already a snap point, it settles without changing the value.
		brightnessSeekBar.setProgress(progress);
		highlightAlertLevel(alertLevel);
		// Reloads the trigger profile so all three of its labels show the stored choice.
		defaultProfile = SettingsStore.getTriggerBatteryProfile(this);
		profileButton.setText(defaultProfile.getDisplayName());
		profileButtonGone.setText(defaultProfile.getDisplayName());
		profileButtonNoPaid.setText(defaultProfile.getDisplayName());
		alertButton.setBackgroundResource(alertEnabled?R.drawable.chkbox_checked:R.drawable.chkbox_unchecked);
		currentProfileButton.setText(currentProfile.getDisplayName());
		currentProfileButtonGone.setText(currentProfile.getDisplayName());
		currentProfileNoPaidButton.setText(currentProfile.getDisplayName());
		
		sleepModeStatusText.setText(SettingsStore.isSleepModeOn(this) ? this.getResources().getString(R.string.on) : this.getResources().getString(R.string.off));
		
		FrameLayout currentButtonLayout = (FrameLayout) findViewById(R.id.yellow_button_layout_currentProfileTextView);
		FrameLayout profileButtonLayout = (FrameLayout) findViewById(R.id.blue_button_layout_profile_btn);
		FrameLayout currentProfileButtonLayout = (FrameLayout) findViewById(R.id.blue_button_layout_current_profile);
		FrameLayout currentGoneButtonLayout = (FrameLayout) findViewById(R.id.currentProfileTextViewGone_Layout);
		
		// Without a valid license, only the upgrade forms of the profile, current-profile,
		// sleep-mode and save-as controls are visible.
		if (!LicenseManager.isLicenseValid(this))
		{
			yellowButtonLayout.setVisibility(View.GONE);
			profileButton.setVisibility(View.GONE);
			profileButtonGoneLayout.setVisibility(View.GONE);
			profileButtonGone.setVisibility(View.GONE);
			
			profileButtonLayout.setVisibility(View.VISIBLE);
			
			currentProfileButton.setVisibility(View.GONE);
			currentButtonLayout.setVisibility(View.GONE);
			currentGoneButtonLayout.setVisibility(View.GONE);
			currentProfileButtonLayout.setVisibility(View.VISIBLE);
			
			sleepModeConfigureButton.setVisibility(View.GONE);
			sleepModeConfigureLayout.setVisibility(View.VISIBLE);
			
			saveAsButton.setVisibility(View.GONE);
			saveAsLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			profileButtonLayout.setVisibility(View.GONE);
			// With a license, an alert level of 1 (off) shows the alternate trigger-profile button
			// in place of the regular one.
			if(alertLevel == 1){
				yellowButtonLayout.setVisibility(View.GONE);
				profileButton.setVisibility(View.GONE);
				profileButtonGoneLayout.setVisibility(View.VISIBLE);
				/*show default profile button*/
				profileButtonGone.setVisibility(View.VISIBLE);
			}else{
				/*show regular yellow button*/
				yellowButtonLayout.setVisibility(View.VISIBLE);
				profileButton.setVisibility(View.VISIBLE);
				/*hide gone edge button*/
				profileButtonGoneLayout.setVisibility(View.GONE);
				/*hide default profile button*/
				profileButtonGone.setVisibility(View.GONE);
			}
			currentProfileButton.setVisibility(View.VISIBLE);
			currentButtonLayout.setVisibility(View.VISIBLE);
			currentGoneButtonLayout.setVisibility(View.GONE);
			currentProfileButtonLayout.setVisibility(View.GONE);
			
			sleepModeConfigureButton.setVisibility(View.VISIBLE);
			sleepModeConfigureLayout.setVisibility(View.GONE);
			
			saveAsButton.setVisibility(View.VISIBLE);
			saveAsLayout.setVisibility(View.GONE);
		}
	}

	private static String ringerVolumePercentText(int volume, Context context) {
		// Takes the volume as a truncated percentage of the maximum and clamps it to the range 0
		// to 100. For example, 5 out of 7 gives 71. With a maximum of zero, the double division
		// gives NaN for volume 0, which becomes 0, and Infinity for a positive volume, which
		// clamps to 100.
		int perc = (int)(((double)volume/AudioHelper.getMaxVolume(context)) * 100);
		if (perc < 0) {
			perc = 0;
		} else if (perc > 100) {
			perc = 100;
		}
		return NumberFormatUtils.formatPercent(perc);
	}
	
	private static String mediaVolumePercentText(int volume, Context context) {
		// Works the same way as ringerVolumePercentText, but uses the media stream maximum from
		// VolumeControl.
		int perc = (int)(((double)volume/VolumeControl.getMaxVolume(context)) * 100);
		if (perc < 0) {
			perc = 0;
		} else if (perc > 100) {
			perc = 100;
		}
		return NumberFormatUtils.formatPercent(perc);
	}

    final void loadProfile(Context context, AppItem profile) {
    	// The undefined profile has no stored row, so every field is copied from the live device
    	// state.
    	AppItem localizedProfile = MonitorUtils.getLocalizedProfile(context, profile);
    	if (localizedProfile.equals(MonitorUtils.createUndefinedProfile())) {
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
            profileSnapshot.killBgAppsOn = false;
    	} else {
            // When no stored row matches the profile's name and type, the method returns early.
            // The snapshot, alertLevel and alertEnabled then keep their previous values.
            Cursor cursor = BatteryProfileStore.queryProfile(this, null, localizedProfile.packageName, localizedProfile.type);
            if (null == cursor || cursor.getCount() == 0) {
            	return;
            }
            cursor.moveToFirst();
            	
            // Each built-in profile reads live values for the settings it does not own. The
            // standard profile reads wifi, bluetooth, sync, silent mode and both volumes live. The
            // less-usage profile reads bluetooth and media volume from its row. The sleep profile
            // reads wifi, bluetooth and sync from its row. Every other profile reads all six from
            // its row.
            if (localizedProfile.equals(MonitorUtils.createStandardUsageProfile(context))) {
                profileSnapshot.wifiOn = NetworkControl.isWifiOn(context);
                profileSnapshot.bluetoothOn = BluetoothControl.isBluetoothOn(context);
                profileSnapshot.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
                profileSnapshot.silentModeOn = AudioHelper.isRingerNotNormal(context);
                profileSnapshot.ringerVolume = AudioHelper.getVolume(context);
                profileSnapshot.mediaVolume = VolumeControl.getVolume(context);
            } else if (localizedProfile.equals(MonitorUtils.createLessUsageProfile(context))) {
                profileSnapshot.wifiOn = NetworkControl.isWifiOn(context);
                profileSnapshot.bluetoothOn = cursor.getInt(cursor.getColumnIndex("bluetooth_on")) == 1;
                profileSnapshot.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
                profileSnapshot.silentModeOn = AudioHelper.isRingerNotNormal(context);
                profileSnapshot.ringerVolume = AudioHelper.getVolume(context);
                profileSnapshot.mediaVolume = cursor.getInt(cursor.getColumnIndex("media_volume"));
            } else if (localizedProfile.equals(MonitorUtils.createSleepProfile(context))) {
                profileSnapshot.wifiOn = cursor.getInt(cursor.getColumnIndex("wifi_on")) == 1;
                profileSnapshot.bluetoothOn = cursor.getInt(cursor.getColumnIndex("bluetooth_on")) == 1;
                profileSnapshot.autoSyncOn = cursor.getInt(cursor.getColumnIndex("auto_sync_on")) == 1;
                profileSnapshot.silentModeOn = AudioHelper.isRingerNotNormal(context);
                profileSnapshot.ringerVolume = AudioHelper.getVolume(context);
                profileSnapshot.mediaVolume = VolumeControl.getVolume(context);
                profileSnapshot.ringerVibrateType = VibrateHelper.getVibrateState(context);
            } else {
                profileSnapshot.wifiOn = cursor.getInt(cursor.getColumnIndex("wifi_on")) == 1;
                profileSnapshot.bluetoothOn = cursor.getInt(cursor.getColumnIndex("bluetooth_on")) == 1;
                profileSnapshot.autoSyncOn = cursor.getInt(cursor.getColumnIndex("auto_sync_on")) == 1;
                profileSnapshot.silentModeOn = cursor.getInt(cursor.getColumnIndex("silent_mode_on")) == 1;
                profileSnapshot.ringerVolume = cursor.getInt(cursor.getColumnIndex("ringer_volume"));
                profileSnapshot.mediaVolume = cursor.getInt(cursor.getColumnIndex("media_volume"));
            }
            	
            // These fields always come from the row. The vibrate type is the one exception: for
            // the sleep profile it stays at the live value set above.
            profileSnapshot.mobileDataOn = cursor.getInt(cursor.getColumnIndex("mobile_data_on")) == 1;

            if (!localizedProfile.equals(MonitorUtils.createSleepProfile(context))) {
            	profileSnapshot.ringerVibrateType = cursor.getInt(cursor.getColumnIndex("ringer_vibrate_typu"));
            }
            profileSnapshot.hapticFeedbackOn = cursor.getInt(cursor.getColumnIndex("haptic_feedback_on")) == 1;
            profileSnapshot.screenTimeout = cursor.getInt(cursor.getColumnIndex("screen_timeout"));
            profileSnapshot.orientationOn = cursor.getInt(cursor.getColumnIndex("orientation_on")) == 1;
            profileSnapshot.autoBrightnessOn = cursor.getInt(cursor.getColumnIndex("auto_brightness_on")) == 1;
            profileSnapshot.brightness = cursor.getInt(cursor.getColumnIndex("brightness"));
            // Always false here, whatever the row holds.
            profileSnapshot.killBgAppsOn = false;
            cursor.close();
    	}
		// The stored level is kept as a string. It must parse as an integer, or Integer.valueOf
		// throws.
		alertLevel = Integer.valueOf(SettingsStore.getLowBatteryAlertLevel(this));
    	alertEnabled = SettingsStore.isBatteryAlertEnabled(this);
    }
	
	final void updateBluetoothState(int blState) {
		// Mirrors updateWifiState for bluetooth. During a transition, the row is disabled and the
		// switch shows the state being left. When the transition ends, the current-profile button
		// returns unless wifi is still changing.
		switch (blState) {
		
		case BluetoothAdapter.STATE_TURNING_OFF:
			bluetoothLayout.setEnabled(false);
			bluetoothSwitch.setBackgroundResource(R.drawable.bluetooth_on);
			bluetoothTransitioning = true;
			setCurrentProfileVisible(false);
			break;
			
		case BluetoothAdapter.STATE_OFF:
			bluetoothLayout.setEnabled(true);
			bluetoothSwitch.setBackgroundResource(R.drawable.bluetooth_off);
			
			setCommentColor(bluetoothComment, false);//bluetooth
			bluetoothTransitioning = false;
			if (!wifiTransitioning) {
				setCurrentProfileVisible(true);
			}
			break;
			
		case BluetoothAdapter.STATE_TURNING_ON:
			bluetoothLayout.setEnabled(false);
			bluetoothSwitch.setBackgroundResource(R.drawable.bluetooth_off);
			bluetoothTransitioning = true;
			setCurrentProfileVisible(false);
			break;
			
		case BluetoothAdapter.STATE_ON:
			bluetoothLayout.setEnabled(true);
			bluetoothSwitch.setBackgroundResource(R.drawable.bluetooth_on);
			
			setCommentColor(bluetoothComment, true);//bluetooth
			bluetoothTransitioning = false;
			if (!wifiTransitioning) {
				setCurrentProfileVisible(true);
			}
			break;
			
		default:
			break;
			
		}
		
	}
	
    final void postCheckChange() {
    	Log.d("HouseKeeper", "start check change");
    	// Replaces any pending check, so the comparison runs checkDelayMillis after the last call.
    	refreshHandler.removeMessages(CHECK_STATE);
		Message m = Message.obtain();
		m.what = CHECK_STATE;
		refreshHandler.sendMessageDelayed(m, checkDelayMillis);	
    }
    
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The level label and the license-dependent button layout follow the raw position before
		// it snaps.
		final int alert = toAlertLevel(progress);
		highlightAlertLevel(alert);
		if(LicenseManager.isLicenseValid(this))
		{
			if(alert == 1){
				yellowButtonLayout.setVisibility(View.GONE);
				profileButton.setVisibility(View.GONE);
				
				profileButtonGone.setVisibility(View.VISIBLE);
				profileButtonGoneLayout.setVisibility(View.VISIBLE);
			}else{
				yellowButtonLayout.setVisibility(View.VISIBLE);
				profileButton.setVisibility(View.VISIBLE);
				
				profileButtonGone.setVisibility(View.GONE);
				profileButtonGoneLayout.setVisibility(View.GONE);
			}
		}
		
        // Snaps the raw position to the nearest step. For example, dragging to 70 snaps to 60.
        // That setProgress calls this method again with 60, which maps to the same level, and
        // setting 60 once more changes nothing, so the loop ends.
        if (progress >= 90) {
        	seekBar.setProgress(100);
        } else if (progress >= 78) {
        	seekBar.setProgress(81);
        } else if (progress >= 58) {
        	seekBar.setProgress(60);
        } else if (progress >= 38) {
        	seekBar.setProgress(40);
        } else if (progress >= 18) {
        	seekBar.setProgress(19);
        } else {
        	seekBar.setProgress(0);
        }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The level is saved only when the finger lifts. A changed level also clears the trigger
		// profile by storing an empty AppItem.
		alertLevel = toAlertLevel(seekBar.getProgress());
		
		if (Integer.valueOf(SettingsStore.getLowBatteryAlertLevel(this)).intValue()
				!= alertLevel) {
			SettingsStore.setLowBatteryAlertLevel(this, String.valueOf(alertLevel));
			
			// Remove existing default notification profile.
			SettingsStore.setTriggerBatteryProfile(this, new AppItem());
		}
	}
	
	/**
	 * Maps slider positions to levels: 0 to 17 gives 1 (off), 18 to 37 gives 20, 38 to 57 gives
	 * 30, 58 to 77 gives 40, 78 to 89 gives 50, and 90 or more gives 60.
	 */
	private static int toAlertLevel(int progress) {
	    final int alert;
        if (progress >= 90) {
        	alert = 60;
        } else if (progress >= 78) {
        	alert = 50;
        } else if (progress >= 58) {
        	alert = 40;
        } else if (progress >= 38) {
        	alert = 30;
        } else if (progress >= 18) {
        	alert = 20;
        } else {
        	alert = 1;
        }
        
        return alert;
	}
	
	private void highlightAlertLevel(int alert) {
		// Grays all six labels, then colors the one matching the level. An unknown level leaves
		// every label gray.
		alertLevelOffText.setTextColor(this.getResources().getColor(R.color.gray));
        alertLevel20Text.setTextColor(this.getResources().getColor(R.color.gray));
        alertLevel30Text.setTextColor(this.getResources().getColor(R.color.gray));
        alertLevel40Text.setTextColor(this.getResources().getColor(R.color.gray));
        alertLevel50Text.setTextColor(this.getResources().getColor(R.color.gray));
        alertLevel60Text.setTextColor(this.getResources().getColor(R.color.gray));
       
		switch (alert) {
		case 1: 
			alertLevelOffText.setTextColor(this.getResources().getColor(R.color.nortoncolor));
			break;
			
		case 20:
			alertLevel20Text.setTextColor(this.getResources().getColor(R.color.nortoncolor));
			break;
			
		case 30:
			alertLevel30Text.setTextColor(this.getResources().getColor(R.color.nortoncolor));
			break;
			
		case 40:
			alertLevel40Text.setTextColor(this.getResources().getColor(R.color.nortoncolor));
			break;				
			
		case 50:
			alertLevel50Text.setTextColor(this.getResources().getColor(R.color.nortoncolor));
			break;				
			
		case 60:
			alertLevel60Text.setTextColor(this.getResources().getColor(R.color.nortoncolor));
			break;				
			
		}
	}
	
	private void setCurrentProfileVisible(boolean visibility) {
		
		// Has no effect without a valid license, because the upgrade form of the current-profile
		// button is then shown instead. Otherwise it swaps the current-profile button with its
		// alternate layout.
		if (LicenseManager.isLicenseValid(this))
		{
			if (visibility) {
				FrameLayout currentButtonLayout = (FrameLayout) findViewById(R.id.yellow_button_layout_currentProfileTextView);
				currentProfileButton.setVisibility(View.VISIBLE);
				currentButtonLayout.setVisibility(View.VISIBLE);
				FrameLayout currentGoneButtonLayout = (FrameLayout) findViewById(R.id.currentProfileTextViewGone_Layout);
				currentGoneButtonLayout.setVisibility(View.GONE);
			} else {
				FrameLayout currentButtonLayout = (FrameLayout) findViewById(R.id.yellow_button_layout_currentProfileTextView);
				currentProfileButton.setVisibility(View.GONE);
				currentButtonLayout.setVisibility(View.GONE);
				FrameLayout currentGoneButtonLayout = (FrameLayout) findViewById(R.id.currentProfileTextViewGone_Layout);
				currentGoneButtonLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
