package com.lanretro.monitor.service;

import android.app.Application;

import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.liveupdate.LiveUpdateStarter;
import com.lanretro.monitor.utils.PartnerFilePath;
import com.lanretro.partnerreferral.ReferralManager;
import com.lanretro.util.SymUtil;

/**
 * A customized Application model to initialize SDKs.
 */
public class AppLauncher extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		
        // initialize the Symantec Referral SDK
        ReferralManager.register(this, PartnerFilePath.getPartnerFilePath(this), 12090);
        String partnerPingServer = SymUtil.readSettingFromFile("partnerping", null);
        if(partnerPingServer != null)
        {
            ReferralManager.setServerUrl(partnerPingServer);
        }
		
        //only if EULA is accepted, then initialize LiveUpdate
        if(LicenseManager.isEulaAccepted(this))
        {
            LiveUpdateStarter.start3(getApplicationContext());
        }
    }
}
