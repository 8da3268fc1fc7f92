/*
 * Keeps a partner referral config file up to date, with its last applied sequence number stored in
 * the "REFERRAL_TRACKING" shared preferences. The constructor builds a package-qualified product
 * name and restores that stored number. applyPatch then copies partners.xml from the download
 * folder to the configured path, saves and adopts the new number, and broadcasts a completion
 * intent.
 */
package com.lanretro.liveupdate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanretro.liveupdate.util.LiveUpdateDeviceUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A ManagedComponent for referring update request for Partners.<br>
 */

public final class PartnerReferralComponent extends ManagedComponent {
	
	/** Location to hold the config file */
	private String configFilePath = null;
	
	/**
	 * Create a new object representing the partner component
	 * @param context
	 * @param productName
	 * @param language
	 * @param path
	 */
	
	public PartnerReferralComponent(Context context, String productName, String language, String path) {
		// Example: package "com.example.app" and product "Rules" give
		// "partner_com_example_app_Rules". The dot is escaped because a bare "." regex would match
		// every character.
		productName = "partner_" + context.getPackageName().replaceAll("\\.", "_") + "_" + productName;
		
		SharedPreferences settings = context.getSharedPreferences("REFERRAL_TRACKING", Context.MODE_PRIVATE);
		// Defaults to 0 when nothing was stored, so any positive server sequence counts as newer.
		long seq = settings.getLong("SequenceNumber", 0);
		
		super.setProductName(productName);
		super.setProductId(LiveUpdateDeviceUtils.getAppVersion(context));		
		super.setLanguage(language);
		super.setSequenceNumber(seq);
		super.setPatchFolder("Referral tracking config file");
		
		this.configFilePath = path;
	}
	
	
	@Override
	/**
	 * Save referral config file
	 */
	public final boolean applyPatch(Context context, String baseUrl, long seq, String folderPath) {
		boolean ret = false;
		if (this.configFilePath != null) {
			// Lets "partners.xml" be appended whether or not the caller's folder ends with a
			// slash.
			if(!folderPath.endsWith("/")) { folderPath += "/"; }
			
			InputStream is = null;
			OutputStream os = null;
			byte buf[] = new byte[1024 * 10]; // 10K buffer
			try {
				is = new FileInputStream(folderPath + "partners.xml");
				os = new FileOutputStream(this.configFilePath);
				int len = is.read(buf);
				while (len > 0) {
					os.write(buf, 0, len);
					len = is.read(buf);
				}				
			} catch (Exception ex) {
				Log.e("ReferralComponent", "Save config file failed: " + ex.getMessage());
				// Returning here skips the preference write and the broadcast, so the stored
				// sequence stays old and the next check can retry.
				return false;
			} finally {
				try {
					if (is != null) {is.close();}
					if (os != null) {os.close();}
				} catch (IOException e) {
					
				}
			}
			
			SharedPreferences settings = context.getSharedPreferences("REFERRAL_TRACKING", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Written only after a complete copy; commit stores it synchronously.
			editor.putLong("SequenceNumber", seq);
			editor.commit();
			super.setSequenceNumber(seq);
			
			// notify system partner rule update is download completely
			Intent myIntent = new Intent("com.lanretro.liveupdate.PARTNER_REFER_RULE_DOWNLOADED"); 
			context.sendBroadcast(myIntent);
			
			ret = true;
		} 
		
		// Stays false when no config path was given, and nothing is copied or saved.
		return ret;
	}
}
