/*
 * Shows a dialog-style list of battery profiles and switches the device to the one the user picks,
 * or stores the pick as a trigger profile when started with isVisible=false. In normal mode,
 * onCreate loads the current profile and has captureSettings fill the shared snapshot from it.
 * When opened from StartActivity, it then compares that snapshot with live device state and falls
 * back to the undefined profile if the user changed settings by hand. A tap runs through
 * onItemClick, which may ask for confirmation first. It then calls applyProfile, which stores the
 * profile, refills the snapshot and pushes it to the device through BatteryProfileStore.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import com.lanretro.monitor.utils.ColumnIndexes;
import com.lanretro.monitor.utils.HapticSettings;
import com.lanretro.monitor.utils.LogUtil;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NetworkControl;
import com.lanretro.monitor.utils.ScreenSettings;
import com.lanretro.monitor.utils.SettingsSnapshot;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.monitor.utils.VibrateHelper;
import com.lanretro.monitor.utils.VolumeControl;
import com.lanretro.ping.PingHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own list click listener, so every row tap goes to onItemClick with the row
 * position.
 */
public class BatteryProfileListDialog extends Activity implements AdapterView.OnItemClickListener {
	private ListView profileListView = null;
	/**
	 * Rows in display order: in trigger mode a none entry comes first, then least, less and
	 * standard usage, then any custom profiles from the store; onItemClick indexes this list
	 * directly by click position.
	 */
	List<AppItem> profiles = new ArrayList<AppItem>();
	/**
	 * True for normal profile switching, false for trigger mode; read from the isVisible extra in
	 * onCreate and used to pick the branch in onItemClick.
	 */
	boolean visible = true;
	/**
	 * The profile treated as active: the trigger profile in trigger mode, otherwise the current
	 * one, which may be replaced by the undefined profile in onCreate and by applyProfile later.
	 */
	AppItem currentProfile = new AppItem();
	/**
	 * Shared settings state: captureSettings writes it, the mismatch checks in onCreate read and
	 * adjust it, describeChanges reads it for the confirmation text, and applyProfile pushes it to
	 * the device.
	 */
	private SettingsSnapshot snapshot = new SettingsSnapshot();
	/**
	 * Column positions in the profile store, filled in onCreate only when the store returns at
	 * least one row; otherwise they keep ColumnIndexes' defaults when handed to describeChanges.
	 */
	private ColumnIndexes columnIndexes = new ColumnIndexes();
	ProfileListAdapter adapter = null;
	CheckBoxDialog confirmDialog = null;
	/**
	 * Set to 1 only while applyProfile runs in the no-confirmation path; that branch runs only
	 * when it is 0.
	 */
	private int switching = 0;
	/**
	 * Five density-independent pixels converted to pixels, set in onCreate.
	 */
	int margin = 0;
	
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      LayoutInflater inflater = LayoutInflater.from(this);
      LinearLayout profile_list = null;
      int screenWidth = MonitorUtils.getScreenWidth(this);
      int screenHeight = MonitorUtils.getScreenHeight(this);
      Resources r = getResources();
      float px = r.getDisplayMetrics().density; 
      // Uses the shorter screen side so the dialog fits in either orientation. Example: at density
      // 2.0 on a 1080x1920 screen, width becomes 1080, offset (int)(80+0.5)=80, so the layout is
      // 1000 px wide and (int)(540)=540 px tall.
      screenWidth = screenHeight < screenWidth ?  screenHeight : screenWidth;
      int height = (int)(270*px);
      int offset = (int) (40f*px+0.5f);
      margin = (int) (5*px);
      
  	  // Amazon devices below SDK 11 get a separate layout; every other device uses the standard
  	  // one.
  	  if (MonitorUtils.isAmazonDevice() && (SdkVersion.getSdkVersion()<11))
  	  {
  		  profile_list = (LinearLayout)inflater.inflate(R.layout.battery_profile_dialog_list_kindle, null);
  	  }
  	  else
  		  profile_list = (LinearLayout)inflater.inflate(R.layout.battery_profile_dialog_list, null);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth-offset,
	    		 height);
      // Android requires window features to be requested before setContentView, so this call must
      // stay ahead of the next line.
      getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      if (profile_list != null)
    		 setContentView(profile_list,lp);
      
		Cursor cursor = getContentResolver().query(
				BatteryProfileStore.CONTENT_URI,
				null, null, null, null);
		
		// An empty or null result leaves every index unset; the cursor is only read when rows
		// exist.
		if (cursor != null && cursor.getCount() != 0)
		{
			columnIndexes.wifiOnIndex=cursor.getColumnIndex("wifi_on");
			columnIndexes.mobileDataOnIndex=cursor.getColumnIndex("mobile_data_on");
			columnIndexes.bluetoothOnIndex=cursor.getColumnIndex("bluetooth_on");
			columnIndexes.ringerVibrateTypeIndex=cursor.getColumnIndex("ringer_vibrate_typu");
			columnIndexes.hapticFeedbackOnIndex=cursor.getColumnIndex("haptic_feedback_on");
			columnIndexes.autoSyncOnIndex=cursor.getColumnIndex("auto_sync_on");
			columnIndexes.orientationOnIndex=cursor.getColumnIndex("orientation_on");
			columnIndexes.screenTimeoutIndex=cursor.getColumnIndex("screen_timeout");
			columnIndexes.autoBrightnessOnIndex=cursor.getColumnIndex("auto_brightness_on");
			columnIndexes.brightnessIndex=cursor.getColumnIndex("brightness");
			columnIndexes.silentModeOnIndex=cursor.getColumnIndex("silent_mode_on");
			columnIndexes.ringerVolumeIndex=cursor.getColumnIndex("ringer_volume");
			columnIndexes.mediaVolumeIndex=cursor.getColumnIndex("media_volume");
			columnIndexes.killBgAppsOnIndex=cursor.getColumnIndex("kill_bg_apps_on");
			cursor.close();
		}
      Intent intent = getIntent();
      // Defaults to true, so an intent without the extra opens the normal switching list.
      visible = intent.getBooleanExtra("isVisible", true);
	  if(!visible)
	  {
		  // In trigger mode no device state is captured or compared; the list only records which
		  // profile should be used later.
		  currentProfile = SettingsStore.getTriggerBatteryProfile(this);
		  profiles.add(MonitorUtils.getNoneProfile(this));
	  }
	  else
	  {
		  currentProfile = SettingsStore.getCurrentBatteryProfile(this);
		  // Fills the snapshot with what the current profile says the device should look like,
		  // before the checks below compare it with the live settings.
		  captureSettings(this, currentProfile);
			boolean changed = false;
			int numChanged = 0;
			
			// Count device settings that no longer match the active profile;
			// if any differ, the current profile becomes the undefined one.
			String from = intent.getStringExtra("from");
			if(from.equals("StartActivity") && snapshot != null)
			{
        		// Ringer volume is only compared when both the snapshot and the device are in
        		// normal ringer mode; otherwise the silent-mode flags are compared instead.
        		if(!snapshot.silentModeOn && !AudioHelper.isRingerNotNormal(this))
        		{
        			if(snapshot.ringerVolume != AudioHelper.getVolume(this))
        			{
        				Log.d("HouseKeeper", "ringerVolume " + snapshot.ringerVolume + "--" + AudioHelper.getVolume(this));
        				// Standard and less usage profiles absorb a changed ringer volume into the
        				// snapshot instead of counting it. Example: standard profile, snapshot
        				// volume 5, device volume 7: the snapshot becomes 7 and nothing is
        				// counted, while a custom profile with the same values sets changed and
        				// counts 1.
        				if (currentProfile.equals(MonitorUtils.getStandardUsageProfile(this))
        						|| currentProfile.equals(MonitorUtils.getLessUsageProfile(this)))
        				{
        					snapshot.ringerVolume = AudioHelper.getVolume(this);
        				}
        				else
        				{
        					changed = true;
            				numChanged++;
        				}
        			}
        		}
        		else if(snapshot.silentModeOn != AudioHelper.isRingerNotNormal(this))
        		{
        			if (currentProfile.equals(MonitorUtils.getStandardUsageProfile(this))
        					|| currentProfile.equals(MonitorUtils.getLessUsageProfile(this)))
        			{
        				snapshot.ringerVolume = AudioHelper.getVolume(this);
        				snapshot.silentModeOn = AudioHelper.isRingerNotNormal(this);
        			}
        			else
        			{
        				changed = true;
            			numChanged++;
        			}
        		}
        		
        		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        		int state = wifiManager.getWifiState();
        		if(snapshot.wifiOn)
        		{
        			// An enabling Wi-Fi radio counts as on, so a radio still turning on is not a
        			// mismatch; the off branch treats disabling the same way.
        			if (state != WifiManager.WIFI_STATE_ENABLED && state != WifiManager.WIFI_STATE_ENABLING)
        			{
        				Log.d("HouseKeeper", "wifiOn " + snapshot.wifiOn + "--" + state);
        				if (currentProfile.equals(MonitorUtils.getStandardUsageProfile(this))
        						|| currentProfile.equals(MonitorUtils.getLessUsageProfile(this)))
        				{
        					snapshot.wifiOn = NetworkControl.isWifiOn(this);
        				}
        				else
        				{
        					changed = true;
            				numChanged += 1;
        				}
        			}
        		}
        		else 
        		{
        			if (state != WifiManager.WIFI_STATE_DISABLED && state != WifiManager.WIFI_STATE_DISABLING)
        			{
        				Log.d("HouseKeeper", "wifiOn " + snapshot.wifiOn + "--" + state);
        				if (currentProfile.equals(MonitorUtils
								.getStandardUsageProfile(this))
								|| currentProfile.equals(MonitorUtils
										.getLessUsageProfile(this)))
        				{
        					snapshot.wifiOn = NetworkControl.isWifiOn(this);
        				}
        				else
        				{
        					changed = true;
            				numChanged++;
        				}
        			}
        		}

        		if (SdkVersion.getSdkVersion() > 8)
        		{
            		// Mobile data is checked only above SDK 8 and only when NetworkControl reports
            		// a network operator; no profile absorbs this mismatch, so any difference
            		// counts.
            		boolean profileHasNetwork = NetworkControl.hasNetworkOperator(this,
    								currentProfile.equals(MonitorUtils.getLeastUsageProfile(this)));
            		if(profileHasNetwork)
            		{
            			if(snapshot.mobileDataOn != MobileDataChecker.isMobileDataEnabled(this))
            			{
             				Log.d("HouseKeeper", "mobileDataOn " + snapshot.mobileDataOn + "--" + MobileDataChecker.isMobileDataEnabled(this));
            				changed = true;
                			numChanged += 1;
            			}
            		}
        		}
        		
                BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
                if(bAdapter != null)
                {
                	int btState = bAdapter.getState();
                	// Bluetooth uses the same on/turning-on and off/turning-off pairs as Wi-Fi,
                	// but only the standard usage profile absorbs a difference; less usage counts
                	// it.
                	if(snapshot.bluetoothOn)
            		{
            			if (btState != BluetoothAdapter.STATE_ON && btState != BluetoothAdapter.STATE_TURNING_ON) 
            			{
               				Log.d("HouseKeeper", "bluetoothOn " + snapshot.bluetoothOn + "--" + btState);
            				if (currentProfile.equals(MonitorUtils
									.getStandardUsageProfile(this)))
            				{
            					snapshot.bluetoothOn = BluetoothControl
										.isBluetoothOn(this);
            				}
            				else
            				{
            					changed = true;
                				numChanged += 1;
            				}
            			}
            		}
            		else
            		{
            			if (btState != BluetoothAdapter.STATE_OFF
								&& btState != BluetoothAdapter.STATE_TURNING_OFF)
            			{
           					Log.d("HouseKeeper", "bluetoothOn " + snapshot.bluetoothOn + "--" + btState);
            					if (currentProfile.equals(MonitorUtils
										.getStandardUsageProfile(this)))
        				{
        					snapshot.bluetoothOn = BluetoothControl
										.isBluetoothOn(this);
            					}
        					else
        					{
        						changed = true;
                				numChanged += 1;
        					}
            			}
            		}
                }
                
                // A vibrate-type difference counts only when VibrateHelper.canVibrate returns true
                // for this device and profile kind.
                if(snapshot.ringerVibrateType != VibrateHelper.getVibrateState(this))
                {
                	if(VibrateHelper.canVibrate(this, currentProfile.equals(MonitorUtils.getStandardUsageProfile(this))))
                	{
                 		Log.d("HouseKeeper", "ringerVibrateType " + snapshot.ringerVibrateType + "--" + VibrateHelper.getVibrateState(this));
                		changed = true;
                		numChanged += 1;
                	}
                }
                
                // Haptic feedback and auto-rotation differences always count, whatever the
                // profile.
                if(snapshot.hapticFeedbackOn != HapticSettings.isHapticFeedbackOn(this))
                {
               		Log.d("HouseKeeper", "hapticFeedbackOn " + snapshot.hapticFeedbackOn + "--" + HapticSettings.isHapticFeedbackOn(this));
            		changed = true;
            		numChanged += 1;
                }
                
                // Master auto-sync is absorbed for standard and less usage, like Wi-Fi and ringer
                // volume.
                if(snapshot.autoSyncOn != ContentResolver.getMasterSyncAutomatically())
                {
               		Log.d("HouseKeeper", "autoSyncOn " + snapshot.autoSyncOn + "--" + ContentResolver.getMasterSyncAutomatically());
					if (currentProfile.equals(MonitorUtils
							.getStandardUsageProfile(this))
							|| currentProfile.equals(MonitorUtils
									.getLessUsageProfile(this)))
        	        {
        					snapshot.autoSyncOn = ContentResolver
									.getMasterSyncAutomatically();
					} else
					{
						changed = true;
						numChanged += 1;
					}
                }
                
                if(snapshot.orientationOn != AutoRotation.isAutoRotationOn(this))
                {
               		Log.d("HouseKeeper", "orientationOn " + snapshot.orientationOn + "--" + AutoRotation.isAutoRotationOn(this));
            		changed = true;
            		numChanged += 1;
                }
                
                // Screen timeout, auto-brightness, manual brightness and media volume are absorbed
                // only for the standard usage profile.
                if(snapshot.screenTimeout != ScreenSettings.getScreenTimeout(this))
                {
               		Log.d("HouseKeeper", "screenTimeout " + snapshot.screenTimeout + "--" + ScreenSettings.getScreenTimeout(this));
					if (currentProfile.equals(MonitorUtils
							.getStandardUsageProfile(this)))
					{
        					snapshot.screenTimeout = ScreenSettings.getScreenTimeout(this);
					}
					else
					{
						changed = true;
						numChanged++;
					}
                }
                
                if(snapshot.autoBrightnessOn != ScreenSettings.isAutoBrightnessOn(this))
                {
               		Log.d("HouseKeeper", "autoBrightnessOn " + snapshot.autoBrightnessOn + "--" + ScreenSettings.isAutoBrightnessOn(this));
					if (currentProfile.equals(MonitorUtils
							.getStandardUsageProfile(this)))
                	{
        					// Brightness is refreshed together with the auto-brightness flag so
        					// the next manual-brightness comparison uses the live level.
        					snapshot.autoBrightnessOn = ScreenSettings.isAutoBrightnessOn(this);
                		snapshot.brightness = ScreenSettings.getScreenBrightness(this);
					}
					else
					{
						changed = true;
						numChanged++;
					}
                }
                else if(!snapshot.autoBrightnessOn && !ScreenSettings.isAutoBrightnessOn(this))
                {
                	if(snapshot.brightness != ScreenSettings.getScreenBrightness(this))
                	{
                		Log.d("HouseKeeper", "brightness " + snapshot.brightness + "--" + ScreenSettings.getScreenBrightness(this));
						if (currentProfile.equals(MonitorUtils
								.getStandardUsageProfile(this)))
                    	{
        					snapshot.brightness = ScreenSettings.getScreenBrightness(this);
						}
						else
						{
							changed = true;
							numChanged++;
						}
                	}
                }
                
    			if(snapshot.mediaVolume != VolumeControl.getVolume(this))
    			{
    				Log.d("HouseKeeper", "mediaVolume " + snapshot.mediaVolume + "--" + VolumeControl.getVolume(this));
					if (currentProfile.equals(MonitorUtils
							.getStandardUsageProfile(this)))
	    			{
    					snapshot.mediaVolume = VolumeControl.getVolume(this);
    				}
    				else
    				{
						changed = true;
        				numChanged++;
    				}
    			}
    			
        		// Both variables are always set together, so one unabsorbed difference is enough.
        		// The undefined profile is then captured from live device state and saved as
        		// current, so the list shows no built-in or custom profile as active.
        		if(changed || numChanged > 0)
        		{
        			currentProfile = MonitorUtils.getUndefinedProfile(this);
        			captureSettings(this, currentProfile);
        			SettingsStore.setCurrentBatteryProfile(this, currentProfile);
        		}
			}

	  }
	  
	profiles.add(MonitorUtils.getLeastUsageProfile(this));

	profiles.add(MonitorUtils.getLessUsageProfile(this));
	profiles.add(MonitorUtils.getStandardUsageProfile(this));
	
	// Custom profiles are appended after the three built-in ones in the order the store returns
	// them; a null or empty array adds nothing.
	AppItem[] customProfiles = BatteryProfileStore.getCustomProfiles(this);
	if(customProfiles != null && customProfiles.length > 0)
	{
		for(int i=0; i<customProfiles.length; i++)
			profiles.add(customProfiles[i]);
	}
	
	adapter = new ProfileListAdapter(this, this);
	profileListView = (ListView) findViewById(R.id.profileList);
	profileListView.setAdapter(adapter);
	profileListView.setOnItemClickListener(this);
   }
   
   @Override
   public void onNewIntent(Intent intent){
      super.onNewIntent(intent);
      // Replaces the stored intent so later getIntent calls see the newest one; onCreate has
      // already read its extras and does not run again here.
      setIntent(intent);
   }
   
   @Override
   public void onResume()
   {
      super.onResume();
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
      
      // The click position is used directly as an index into profiles.
      AppItem profile = profiles.get(position);
      if(visible)
      {
		  // Picking the profile that is already active just closes the dialog without applying
		  // anything.
		  if(profile.equals(currentProfile))
			  finish();
		  else
		  {
			  boolean shouldShowConfirmation = SettingsStore.shouldShowConfirmation(this);
			  // A second tap while the confirmation dialog is still showing skips both branches,
			  // so the tap is ignored.
			  if(shouldShowConfirmation && (confirmDialog == null || !confirmDialog.isShowing()))
			  {  
				  confirmDialog = new CheckBoxDialog(this);
				  // The dialog is shown before its title, icon, text and buttons are set, and
				  // before its views are looked up below.
				  confirmDialog.show();				  
				  confirmDialog.setTitleResId(R.string.confirm);
				  confirmDialog.showAlertIcon(android.R.drawable.ic_dialog_alert);
				  final AppItem newProfile = profile; 
				  // The confirmation text is built from the chosen profile together with the
				  // current snapshot and column indexes.
				  String contentText = BatteryProfileStore.describeChanges(newProfile, this, columnIndexes, snapshot);
				  confirmDialog.setContentText(contentText);
				  confirmDialog.setTitleStyle(this.getResources().getColor(R.color.nortoncolor), 25.0F);
				  
				  confirmDialog.setOkButton(R.string.btn_ok,new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {	
				    	{
				    		// Leaving the checkbox unticked turns confirmation off for later
				    		// switches; a ticked box keeps it on.
				    		if(!confirmDialog.isCheckBoxChecked())
				    			SettingsStore.setShouldShowConfirmation(BatteryProfileListDialog.this, false);
		
				    		// Clears the last battery profile with an empty item before the manual
				    		// switch.
				    		SettingsStore.setLastBatteryProfile(BatteryProfileListDialog.this, new AppItem());
		
				    		LogUtil.logDebug(getResources().getString(R.string.msg_BatteryProfileMatched, MonitorUtils.getLocalizedProfile(BatteryProfileListDialog.this, newProfile).packageName));
				    		// The local applyProfile updates currentProfile, stores it and pushes
				    		// its settings, then the ping counter is bumped and
				    		// MonitorUtils.applyProfile is called for the same profile.
				    		applyProfile(BatteryProfileListDialog.this, newProfile);
				    		PingHelper.incrementBatteryProfileCount(BatteryProfileListDialog.this);
				    		MonitorUtils.applyProfile(BatteryProfileListDialog.this, newProfile);
				    	    adapter.notifyDataSetChanged();				    		
				    	}
				    	BatteryProfileListDialog.this.finish();
				    }
				  });
		
				  confirmDialog.setCancelButton(R.string.btn_cancel,new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	// Cancel only closes the confirmation; the list stays open for another
				    	// choice.
				    	confirmDialog.dismiss();
					}
				  });
				  
				  confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
					@Override
					public boolean onKey(
							DialogInterface dialog,
							int keyCode,
							KeyEvent event) {						
						// Returning true consumes the search key while the confirmation is
						// showing; any other key goes to default handling.
						if(keyCode == KeyEvent.KEYCODE_SEARCH)
						{
							return true;
						}
						return false;
					} 
					  
				  });
				  
				  confirmDialog.findViewById(R.id.horizontalDivider).setVisibility(View.VISIBLE);
				  confirmDialog.findViewById(R.id.dialog_icon).setVisibility(View.VISIBLE);
			  }
			  else if(!SettingsStore.shouldShowConfirmation(this) && switching == 0)
			  {
				switching = 1;
				SettingsStore.setLastBatteryProfile(BatteryProfileListDialog.this, new AppItem());
				applyProfile(BatteryProfileListDialog.this, profile);
				switching = 0;
				PingHelper.incrementBatteryProfileCount(this);
				MonitorUtils.applyProfile(BatteryProfileListDialog.this, profile);
				adapter.notifyDataSetChanged();
				finish();
			  }
		  }
      }
      else
      {
    	  // In trigger mode a different pick is saved as the trigger profile after clearing the
    	  // last profile; choosing the current one saves nothing, and the dialog closes either
    	  // way.
    	  if(!profile.equals(currentProfile))
    	  {
				SettingsStore.setLastBatteryProfile(BatteryProfileListDialog.this,new AppItem());
	    	  SettingsStore.setTriggerBatteryProfile(this, profile);
    	  }
    	  finish();
      }
   }

   /**
    * Order matters: the profile is stored as current before captureSettings rebuilds the snapshot
    * from it, and only then are the general settings and brightness pushed to the device. It
    * always returns true.
    */
   final boolean applyProfile(Context context, AppItem profileItem)
   {
	   currentProfile = profileItem;
	   SettingsStore.setCurrentBatteryProfile(context, currentProfile);
	   captureSettings(context, currentProfile);
	   BatteryProfileStore.applyProfile(this, snapshot);
	   BatteryProfileStore.applyBrightnessSetting(this, snapshot);
	   return true;
   }

	private void captureSettings(Context context, AppItem profile)
	{
		// The localized copy replaces only the local parameter; the caller's reference and
		// currentProfile are left as they were.
		profile = MonitorUtils.getLocalizedProfile(this, profile);
		Cursor cursor;
		// The undefined profile has no stored row, so every field comes from live device state and
		// killing background apps stays off.
		if (profile.equals(MonitorUtils.createUndefinedProfile()))
		{
			snapshot.wifiOn = NetworkControl.isWifiOn(context);
			snapshot.mobileDataOn = MobileDataChecker.isMobileDataEnabled(context);
			snapshot.bluetoothOn = BluetoothControl.isBluetoothOn(context);
			snapshot.ringerVibrateType = VibrateHelper.getVibrateState(context);
			snapshot.hapticFeedbackOn = HapticSettings.isHapticFeedbackOn(context);
			snapshot.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
			snapshot.orientationOn = AutoRotation.isAutoRotationOn(context);
			snapshot.screenTimeout = ScreenSettings.getScreenTimeout(context);
			snapshot.autoBrightnessOn = ScreenSettings.isAutoBrightnessOn(context);
			snapshot.brightness = ScreenSettings.getScreenBrightness(context);
			snapshot.silentModeOn = AudioHelper.isRingerNotNormal(context);
			snapshot.ringerVolume = AudioHelper.getVolume(context);
			snapshot.mediaVolume = VolumeControl.getVolume(context);
			snapshot.killBgAppsOn = false;
		} else
		{
			// The row is looked up by the profile's packageName and type; with no row the snapshot
			// keeps whatever values it already held.
			cursor = BatteryProfileStore.queryProfile(context, null, profile.packageName, profile.type);
			if (cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				// Standard usage takes Wi-Fi, Bluetooth, auto-sync, silent mode, ringer volume and
				// media volume from the device, so applying it leaves those settings as they are.
				if (profile.equals(MonitorUtils
						.createStandardUsageProfile(context)))
				{
					snapshot.wifiOn = NetworkControl.isWifiOn(context);
					snapshot.bluetoothOn = BluetoothControl.isBluetoothOn(context);
					snapshot.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
					snapshot.silentModeOn = AudioHelper.isRingerNotNormal(context);
					snapshot.ringerVolume = AudioHelper.getVolume(context);
					snapshot.mediaVolume = VolumeControl.getVolume(context);
				} else if (profile.equals(MonitorUtils
						.createLessUsageProfile(context)))
				{
					snapshot.wifiOn = NetworkControl.isWifiOn(context);
					snapshot.bluetoothOn = cursor.getInt(cursor
							.getColumnIndex("bluetooth_on")) == 1;
					snapshot.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
					snapshot.silentModeOn = AudioHelper.isRingerNotNormal(context);
					snapshot.ringerVolume = AudioHelper.getVolume(context);
					snapshot.mediaVolume = cursor.getInt(cursor
							.getColumnIndex("media_volume"));
				} else
				{
					// Every other profile, including least usage and custom ones, takes these six
					// values from its stored row; boolean columns count as on only when they hold
					// 1.
					snapshot.wifiOn = cursor.getInt(cursor
							.getColumnIndex("wifi_on")) == 1;
					snapshot.bluetoothOn = cursor
							.getInt(cursor
									.getColumnIndex("bluetooth_on")) == 1;
					snapshot.autoSyncOn = cursor
							.getInt(cursor
									.getColumnIndex("auto_sync_on")) == 1;
					snapshot.silentModeOn = cursor
							.getInt(cursor
									.getColumnIndex("silent_mode_on")) == 1;
					snapshot.ringerVolume = cursor
							.getInt(cursor
									.getColumnIndex("ringer_volume"));
					snapshot.mediaVolume = cursor
							.getInt(cursor
									.getColumnIndex("media_volume"));
				}
				// Mobile data, vibrate type, haptic feedback, screen timeout, rotation and
				// brightness always come from the stored row, whatever the profile.
				snapshot.mobileDataOn = cursor
						.getInt(cursor
								.getColumnIndex("mobile_data_on")) == 1;
				snapshot.ringerVibrateType = cursor
						.getInt(cursor
								.getColumnIndex("ringer_vibrate_typu"));
				snapshot.hapticFeedbackOn = cursor
						.getInt(cursor
								.getColumnIndex("haptic_feedback_on")) == 1;
				snapshot.screenTimeout = cursor
						.getInt(cursor
								.getColumnIndex("screen_timeout"));
				snapshot.orientationOn = cursor
						.getInt(cursor
								.getColumnIndex("orientation_on")) == 1;
				snapshot.autoBrightnessOn = cursor
						.getInt(cursor
								.getColumnIndex("auto_brightness_on")) == 1;
				snapshot.brightness = cursor
						.getInt(cursor
								.getColumnIndex("brightness"));
				snapshot.killBgAppsOn = false;
				cursor.close();
			}
		}
		
	}
   
}
