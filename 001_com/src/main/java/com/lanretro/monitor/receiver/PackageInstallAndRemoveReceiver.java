package com.lanretro.monitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.service.InstalledAppsInfoUpdateService;

public class PackageInstallAndRemoveReceiver extends BroadcastReceiver{

   private static String packageName = null;

   @Override
   public void onReceive(Context context, Intent intent) {
	   if(!LicenseManager.isEulaAccepted(context)) return;
       String action = intent.getAction();
       String data = intent.getDataString();
       int cut;
       if (data != null) {
           if ((cut = data.indexOf(':')) >= 0) {
               packageName = data.substring(cut + 1);
           }
       }
       
       if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
           startPackageService(context, 2);
       } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
           startPackageService(context, 1);
       } else if(action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
           startPackageService(context, 3);
       }
   }
   
   private static void startPackageService(Context context, int type) {
       Intent startServiceIntent = new Intent(context, InstalledAppsInfoUpdateService.class);
       startServiceIntent.putExtra("pkg_action", type);
       startServiceIntent.putExtra("pkg_name", packageName);
       startServiceIntent.putExtra("event_type", 
    		   200);        
       context.startService(startServiceIntent);
       
   }
}
