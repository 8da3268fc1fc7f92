/*
 * Runs a dialog-sized activity where the user names a new custom battery profile and saves it. A
 * save trims the name and rejects it if it is empty, matches a reserved or preconfigured profile
 * name, or contains a forbidden character. It then fills a SettingsSnapshot from live device
 * settings, from the stored row of the current profile, or from a mix of both, depending on which
 * profile is current. A name that is already used opens a confirmation dialog; otherwise, with
 * fewer than ten custom profiles, it inserts the profile, makes it current, applies it and
 * finishes. The saveInProgress flag blocks a second save while one is pending, and the caller
 * tells a save from a cancel through the "isCancel" extra.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanretro.monitor.datastate.MobileDataChecker;
import com.lanretro.monitor.utils.AppItem;
import com.lanretro.monitor.utils.AudioHelper;
import com.lanretro.monitor.utils.AutoRotation;
import com.lanretro.monitor.utils.BatteryProfileStore;
import com.lanretro.monitor.utils.BluetoothControl;
import com.lanretro.monitor.utils.HapticSettings;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NetworkControl;
import com.lanretro.monitor.utils.RateLimiter;
import com.lanretro.monitor.utils.ScreenSettings;
import com.lanretro.monitor.utils.SettingsSnapshot;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.monitor.utils.VibrateHelper;
import com.lanretro.monitor.utils.VolumeControl;

import java.util.ArrayList;

/**
 * One onClick serves the name field, the save button and the cancel button, switching on the view
 * id.
 */
public class BatteryProfileCreateDialog extends Activity implements View.OnClickListener {
	private Button saveButton = null;
	private Button cancelButton = null;
	EditText profileNameField = null;
	/**
	 * Filled together with profileNames in onCreate, one entry per stored custom profile.
	 */
	ArrayList<AppItem> profiles = new ArrayList<AppItem>();
	/**
	 * Holds the packageName of each custom profile; a save checks it with contains to spot a
	 * duplicate name.
	 */
	ArrayList<String> profileNames = new ArrayList<String>();
	/**
	 * Created on the first save and reused after that; each save overwrites its fields.
	 */
	SettingsSnapshot profileSettings = null;
	private AppItem currentProfile = null;
	/**
	 * Each error toast is shown only when tryAcquire returns true, so repeated taps do not stack
	 * messages.
	 */
	private RateLimiter toastGate = new RateLimiter();
	
    /**
     * 1 while a save or its confirmation dialog is pending, 0 otherwise.
     */
    int saveInProgress = 0;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater mInflater = LayoutInflater.from(this);
		
		int screenWidth = 0;
        int screenHeight = 0;
        int dialogHeight = 150;
        int dialogWidthPadding = 40;
        LinearLayout.LayoutParams layoutParams;
        float dispDensity = getResources().getDisplayMetrics().density;
        LinearLayout view = null;
        
        screenWidth = MonitorUtils.getScreenWidth(this);
        screenHeight = MonitorUtils.getScreenHeight(this);
        
        // use the smaller screen dimension
        if (screenWidth <= screenHeight) {
        	// After this step screenHeight holds the smaller dimension in both cases, and it is
        	// used as the base for the dialog width.
        	screenHeight = screenWidth;
        }

        // convert dip to absolute px
        dialogHeight = (int) (dialogHeight * dispDensity);
        // Only the padding is rounded, by adding 0.5 before the cast; the height is truncated. At
        // density 1.5 the height is 150*1.5=225 px and the padding is 60.5, cast to 60 px.
        dialogWidthPadding = (int) (dialogWidthPadding * dispDensity + 0.5f);
       
        // On Amazon devices below SDK 11, a separate Kindle layout is inflated.
        if (MonitorUtils.isAmazonDevice() && SdkVersion.getSdkVersion() < 11) {
        	view = (LinearLayout) mInflater.inflate(R.layout.battery_profile_create_dialog_kindle, null);
        } else {
        	view = (LinearLayout) mInflater.inflate(R.layout.battery_profile_create_dialog, null);
        }
       
        // Width is the smaller screen side minus the padding. For 720x1280 at density 2 that is
        // 720-80=640 px wide by 300 px tall.
        layoutParams = new LinearLayout.LayoutParams(screenHeight - dialogWidthPadding, dialogHeight);		
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);		
        
		if (view != null) {
			setContentView(view, layoutParams);
		}
		
		// A null result is treated as having no custom profiles.
		AppItem[] localProfileNames = BatteryProfileStore.getCustomProfiles(this);
        if (localProfileNames != null) {
        	for (int i = 0; i < localProfileNames.length; ++i) {
        		profiles.add(localProfileNames[i]);
        		profileNames.add(localProfileNames[i].packageName);
        	}
        }
        
        // Read once here; every later save uses it to decide where the snapshot values come from.
        currentProfile = SettingsStore.getCurrentBatteryProfile(this);
        
        // The field is looked up on the inflated view, while the buttons below are found through
        // the activity's content view.
        profileNameField = (EditText) view.findViewById(R.id.profileName);         
    	profileNameField.setOnEditorActionListener(new ProfileNameEditorListener(BatteryProfileCreateDialog.this));
    	profileNameField.setOnClickListener(this);
    	profileNameField.requestFocus();    	
        
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
	}
	
	@Override
 	public void onResume() {    	
     	super.onResume();
     	
     	// Clears the guard whenever the activity comes back to the foreground, so a save can be
     	// tried again.
     	saveInProgress = 0;
    }
	
	@Override
 	public void onClick(View v) {
 		switch(v.getId()) {
 			// Tapping the field clears it when it still shows the create_new_profile text,
 			// compared without case.
 			case R.id.profileName:
 				String profileName = profileNameField.getText().toString().trim();
 				if (profileName.equalsIgnoreCase(getResources().getString(R.string.create_new_profile))) {
 					profileNameField.setText("");
 				} 				
 				break;
 				
 			case R.id.save: 				
 				// Reuses the profileName variable declared in the previous case, since all cases
 				// of a switch share one scope. Trimming makes an all-space name count as empty.
 				profileName = profileNameField.getText().toString().trim();
 				if (profileName.equals("")) {
 					if (toastGate.tryAcquire()) {
                         Toast.makeText(this, getResources().getString(R.string.profile_name_empty), Toast.LENGTH_SHORT).show();
 					}
 				} else {
 					// The name is checked in three tiers, each with its own toast: first the
 					// localized Undefined, Last and None names, then their English spellings, then
 					// the preconfigured profile names and the sleep name, all compared without
 					// case.
 					if (!profileName.equalsIgnoreCase(MonitorUtils.getUndefinedProfile(this).packageName) && 
 					    !profileName.equalsIgnoreCase(MonitorUtils.getLastProfile(this).packageName) &&
 					    !profileName.equalsIgnoreCase(MonitorUtils.getNoneProfile(this).packageName)) {
	 					if (!profileName.equalsIgnoreCase("Undefined") && 
	 					    !profileName.equalsIgnoreCase("Last") &&
	 					    !profileName.equalsIgnoreCase("None")) {
		 					if (!profileName.equalsIgnoreCase(MonitorUtils.getStandardProfileName(this)) && 
		 					    !profileName.equalsIgnoreCase(MonitorUtils.getLeastProfileName(this)) &&
		 					    !profileName.equalsIgnoreCase(MonitorUtils.getLessProfileName(this)) &&
		 					    !profileName.equalsIgnoreCase(getResources().getString(R.string.sleep)) &&
		 					    !profileName.equalsIgnoreCase(MonitorUtils.getStandardUsageProfile(this).packageName) &&
		 					    !profileName.equalsIgnoreCase(MonitorUtils.getLeastUsageProfile(this).packageName) &&
		 					    !profileName.equalsIgnoreCase(MonitorUtils.getLessUsageProfile(this).packageName) &&
		 					    !profileName.equalsIgnoreCase(MonitorUtils.getSleepProfile(this).packageName)) {
			 					 // Any one of these nine characters rejects the name; for example
			 					 // "Work*" or "50%" gets the special-character toast.
			 					 if (profileName.indexOf('*') >= 0 || profileName.indexOf('\'') >= 0 || profileName.indexOf('"') >= 0 ||
			 			                 profileName.indexOf('\\') >= 0 || profileName.indexOf('$') >= 0 ||  profileName.indexOf('%') >= 0 ||
			 			                 profileName.indexOf('?') >= 0 || profileName.indexOf('^') >= 0 ||  profileName.indexOf('#') >= 0) {
			 			        	if (toastGate.tryAcquire()) {
			 			        		 Toast.makeText(this, getResources().getString(R.string.profile_can_not_be_special), Toast.LENGTH_SHORT).show();
			 			        	}
			 			         } else {
			 			        	 
			 			          // A second tap while a save or confirmation is pending leaves
			 			          // the switch without doing anything.
			 			          if (saveInProgress == 1) {
					            	  break;
					              }
			 			        	 
				 				 // Set before any work is done. It is cleared again in onResume
				 				 // and on the too-many-profiles path.
				 				 saveInProgress = 1; 
			 			        	 
				 				 if (profileSettings == null) {
		 	    						profileSettings = new SettingsSnapshot();
		 	    					}
		 	    					
		 	    					// The localized form of the current profile is compared by
		 	    					// equals against the built-in profile objects to choose how
		 	    					// the snapshot is filled.
		 	    					AppItem appItem = MonitorUtils.getLocalizedProfile(this, currentProfile);	
		 	    					// When the current profile is Undefined, every field is taken
		 	    					// from the device's live settings.
		 	    					if (appItem.equals(MonitorUtils.createUndefinedProfile())) {
		 	 	    					// get current setting values
		 	 	    					profileSettings.wifiOn = NetworkControl.isWifiOn(this);
		 	 	    					profileSettings.mobileDataOn = MobileDataChecker.isMobileDataEnabled(this);
		 	 	    					profileSettings.bluetoothOn = BluetoothControl.isBluetoothOn(this);
		 	 	    					profileSettings.ringerVibrateType = VibrateHelper.getVibrateState(this);
		 	 	    					profileSettings.hapticFeedbackOn = HapticSettings.isHapticFeedbackOn(this);
		 	 	    					profileSettings.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
		 	 	    					profileSettings.orientationOn = AutoRotation.isAutoRotationOn(this);
		 	 	    					profileSettings.screenTimeout = ScreenSettings.getScreenTimeout(this);
		 	 	    					profileSettings.autoBrightnessOn = ScreenSettings.isAutoBrightnessOn(this);
		 	 	    					profileSettings.brightness = ScreenSettings.getScreenBrightness(this);
		 	 	    					profileSettings.silentModeOn = AudioHelper.isRingerNotNormal(this);
		 	 	    					profileSettings.ringerVolume = AudioHelper.getVolume(this);
		 	 	    					profileSettings.mediaVolume = VolumeControl.getVolume(this);
		 	 	    					profileSettings.isDefault = false;
		 	    					}
		 	    					else {		 	    						 	    					
		 	    						// Otherwise the stored row of the current profile is
		 	    						// looked up by name and type. If the cursor is null or
		 	    						// empty, profileSettings keeps its earlier values: a fresh
		 	    						// snapshot on the first save, or the previous save's
		 	    						// values.
		 	    						Cursor settingsCursor = BatteryProfileStore.queryProfile(this, null, appItem.packageName, appItem.type);
		 	    						if (settingsCursor != null && settingsCursor.getCount() != 0) {
		 	    								settingsCursor.moveToFirst();
		 		 	    					
		 		 	    					//get current setting values
		 		 	    					if (appItem.equals(MonitorUtils.createStandardUsageProfile(this))) {
		 		 	    						profileSettings.wifiOn = NetworkControl.isWifiOn(this);
		 	 			    					profileSettings.bluetoothOn = BluetoothControl.isBluetoothOn(this);
		 	 			    					profileSettings.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
		 	 			    					profileSettings.silentModeOn = AudioHelper.isRingerNotNormal(this);
		 	 			    					profileSettings.ringerVolume = AudioHelper.getVolume(this);
		 	 			    					profileSettings.mediaVolume = VolumeControl.getVolume(this);
		 	 			    					profileSettings.screenTimeout = ScreenSettings.getScreenTimeout(this);
		 	 			    					profileSettings.autoBrightnessOn = ScreenSettings.isAutoBrightnessOn(this);
		 	 			    					profileSettings.brightness = ScreenSettings.getScreenBrightness(this);
		 		 	    					}
		 		 	    					else if (appItem.equals(MonitorUtils.createLessUsageProfile(this))) {
		 		 	    						profileSettings.wifiOn = NetworkControl.isWifiOn(this);
		 	 			    					profileSettings.bluetoothOn = (settingsCursor.getInt(settingsCursor.getColumnIndex("bluetooth_on")) == 1) ? true : false;
		 	 			    					profileSettings.autoSyncOn = ContentResolver.getMasterSyncAutomatically();
		 	 			    					profileSettings.silentModeOn = AudioHelper.isRingerNotNormal(this);
		 	 			    					profileSettings.ringerVolume = AudioHelper.getVolume(this);
		 	 			    					profileSettings.mediaVolume = settingsCursor.getInt(settingsCursor.getColumnIndex("media_volume")); 
		 	 			    					profileSettings.screenTimeout = settingsCursor.getInt(settingsCursor.getColumnIndex("screen_timeout"));
		 	 			    					profileSettings.autoBrightnessOn = (settingsCursor.getInt(settingsCursor.getColumnIndex("auto_brightness_on")) == 1) ? true : false;
		 	 			    					profileSettings.brightness = ScreenSettings.getScreenBrightness(this);
		 		 	    					}
		 		 	    					else {
		 	 			    					profileSettings.wifiOn = (settingsCursor.getInt(settingsCursor.getColumnIndex("wifi_on")) == 1) ? true : false;
		 	 			    					profileSettings.bluetoothOn = (settingsCursor.getInt(settingsCursor.getColumnIndex("bluetooth_on")) == 1) ? true : false;
		 	 			    					profileSettings.autoSyncOn = (settingsCursor.getInt(settingsCursor.getColumnIndex("auto_sync_on")) == 1) ? true : false;
		 	 			    					profileSettings.silentModeOn = (settingsCursor.getInt(settingsCursor.getColumnIndex("silent_mode_on")) == 1) ? true : false;
		 	 			    					profileSettings.ringerVolume = settingsCursor.getInt(settingsCursor.getColumnIndex("ringer_volume"));
		 	 			    					profileSettings.mediaVolume = settingsCursor.getInt(settingsCursor.getColumnIndex("media_volume")); 
		 	 			    					profileSettings.screenTimeout = settingsCursor.getInt(settingsCursor.getColumnIndex("screen_timeout"));
		 	 			    					profileSettings.autoBrightnessOn = (settingsCursor.getInt(settingsCursor.getColumnIndex("auto_brightness_on")) == 1) ? true : false;
		 	 			    					profileSettings.brightness = settingsCursor.getInt(settingsCursor.getColumnIndex("brightness"));
		 		 	    					}
			 			    					// These four fields and isDefault are read from the
			 			    					// row in every stored-profile case.
			 			    					profileSettings.mobileDataOn = (settingsCursor.getInt(settingsCursor.getColumnIndex("mobile_data_on")) == 1) ? true : false;
			 			    					profileSettings.ringerVibrateType = settingsCursor.getInt(settingsCursor.getColumnIndex("ringer_vibrate_typu"));
			 			    					profileSettings.hapticFeedbackOn = (settingsCursor.getInt(settingsCursor.getColumnIndex("haptic_feedback_on")) == 1) ? true : false;
			 			    					profileSettings.orientationOn = (settingsCursor.getInt(settingsCursor.getColumnIndex("orientation_on")) == 1) ? true : false;
			 			    					profileSettings.isDefault = false;			
			 		 	    				
			 		 	    				settingsCursor.close();
		 	    						}
		 	    					}
		 	 	    				
		 	 	    				// The comparison is exact and case-sensitive, so "work" is not
		 	 	    				// counted as a duplicate of a stored "Work".
		 	 	    				boolean isProfileNameUsed = false;
		 	 	    				if (profileNames.contains(profileName)) {
		 	 	    					isProfileNameUsed = true;
		 	 	    				}
		 	 	    				if (isProfileNameUsed) {
		 	 	    					//show an alert and ask user to confirm to update the new profile value
		 							   	CheckBoxDialog killAlertDialog = new com.lanretro.monitor.CheckBoxDialog(this);							   
		 	 	    					killAlertDialog.show();
		 	 	    					killAlertDialog.setTitleText(getResources().getString(R.string.update_profile_alert, profileName));
		 	 	    					killAlertDialog.showAlertIcon(android.R.drawable.ic_dialog_alert);
		 	 	    					killAlertDialog.hideContent();
		 	 	    					killAlertDialog.hideCheckBox();		 	    				
		 	 			            	
		 	 			            	// Both listeners get this activity, and the OK listener
		 	 			            	// also gets the name and the dialog, so any update of the
		 	 			            	// existing profile happens through them.
		 	 			            	killAlertDialog.setOkButton(R.string.btn_ok, new ConfirmUpdateListener(BatteryProfileCreateDialog.this, profileName, killAlertDialog));
		 	 					        killAlertDialog.setCancelButton(R.string.btn_cancel, new CancelUpdateListener(BatteryProfileCreateDialog.this, killAlertDialog));
		 	
		 	 	    					killAlertDialog.setOnKeyListener(new UpdateDialogKeyListener(BatteryProfileCreateDialog.this));
		 	
		 	 	    					// Leaves the switch without inserting; the outcome is left
		 	 	    					// to the dialog's listeners.
		 	 	    					break;
		 	 	    				}
		 				    		
				 					// Ten or more custom profiles block a new one. With nine
				 					// stored, the insert goes ahead and makes ten.
				 					if (profileNames.size() > 9) {
				 						if (toastGate.tryAcquire()) {
				                             Toast.makeText(this, getResources().getString(R.string.profile_too_many), Toast.LENGTH_SHORT).show();
				 						}
				 						
				 						// Cleared so that a later save tap is handled again.
				 						saveInProgress = 0;
				 					} else {       
					 					// The returned id and the same type value 1 are used to
					 					// build the AppItem, so the new item refers to the row
					 					// just inserted.
					 					int profileID = BatteryProfileStore.insertProfile(this, profileName, profileSettings, 1);		                
					                 	AppItem newProfile = new AppItem(profileID, profileName, 1);
					                 	// The new profile is made current before it is applied.
					                 	SettingsStore.setCurrentBatteryProfile(this, newProfile);
					                 	MonitorUtils.applyProfile(this, newProfile);
					                 	
					                 	// close the dialog, reporting that it was not cancelled
					                	closeWithResult(0);
				 					}
			 			         }
		 					} else {
		 						if (toastGate.tryAcquire()) {
		 							Toast.makeText(this, getResources().getString(R.string.profile_same_as_preconfigured), Toast.LENGTH_SHORT).show();
		 						}
		 					}
	 					} else {
		 					if (toastGate.tryAcquire()) {
		                    	Toast.makeText(this, getResources().getString(R.string.profile_same_as_reserved), Toast.LENGTH_SHORT).show();
		                    }
	 					}
 					} else {
 						if (toastGate.tryAcquire()) {
                        	Toast.makeText(this, getResources().getString(R.string.profile_name_alert, profileName), Toast.LENGTH_SHORT).show();
                        }
 					}
 				}
 				
 				break;
 				
 			case R.id.cancel:
 				// Code 1 reports a cancel, while a saved profile reports 0.
 				closeWithResult(1);
 				break;
 		}
 	}

	/**
	 * Both outcomes use RESULT_OK, so the caller must read the "isCancel" extra to tell a save
	 * from a cancel. setResult must run before finish for the result to reach the caller.
	 */
	final void closeWithResult(int code) {
       	final Bundle bundle = new Bundle();
       	final Intent mIntent = new Intent();

       	bundle.putInt("isCancel", code);        	
       	mIntent.putExtras(bundle);
       	setResult(RESULT_OK, mIntent);
       	
       	finish();
	}
}
