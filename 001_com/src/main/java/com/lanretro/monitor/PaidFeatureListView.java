/*
 * Shows the upgrade screen: a list of paid features picked by the from extra, an upgrade button,
 * and a progress dialog whose text and cancel behavior follow the license type reported by
 * LicenseConfigLoader. For the AM_INAPP type a billing controller class is loaded by reflection,
 * given this activity in onStart and cleared in onStop, and queried on resume to reshow the dialog
 * while a purchase is still running. For the Amazon type a purchase manager is loaded in onStart
 * and this activity is registered as its observer. The progress dialog, the reflected class and
 * the last reflection result are static, so they are shared by all instances. Leaving by the back
 * key, or by a cancelled result for request code 2, broadcasts the refresh action so screens such
 * as OverageProtectionView can update.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretro.licensemanager.LicenseConfigLoader;
import com.lanretro.licensemanager.LicenseConfigLoader.LicenseType;
import com.lanretro.licensemanager.ReflectionManager;

/**
 * <p>
 * {@link Activity} class implementation to render the UI for the paid feature
 * info screen. This gives an introduction about all the paid features available.
 */
public class PaidFeatureListView extends BaseView {
	/**
	 * Receives message 1, which onResume posts 500 ms after reshowing the progress dialog.
	 */
	Handler handler = new PaidFeatureHandler(this);
    private Button upgradeButton = null;
    /**
     * Static and replaced on each onCreate, so dismissDialog always acts on the dialog of the most
     * recently created instance.
     */
    public static ProgressDialog progressDialog;
    
    public static boolean purchasePending = false;
    
    /**
     * Holds the last value returned by the reflective isLastPurchaseRunning call.
     */
    static Object result = null;
    /**
     * Reflected billing class: set in onCreate for AM_INAPP and reloaded in each onStart for
     * Amazon; left as it was for other types.
     */
    static Class iabClass = null;
    
    /**
     * Registered only through registerDismissReceiver and unregistered in onDestroy only for the
     * Samsung and Amazon types.
     */
    BroadcastReceiver dismissReceiver = new PaidFeatureActionReceiver(this);
    public LicenseConfigLoader licenseConfigLoader = null;
    private BroadcastReceiver refreshFriendReceiver = new PaidFeatureRefreshReceiver(this);

    /**
     * Ignores its argument and dismisses the shared static dialog.
     */
    static void dismissProgressDialog(PaidFeatureListView view) {
    	dismissDialog();
    }

    // registers the receiver for the dismiss dialog and purchase init actions
    static void registerDismissReceiver(PaidFeatureListView view) {
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("com.lanretro.monitor.view.dismiss.dialog");
    	filter.addAction("com.lanretro.monitor.license.init.purchase");
    	view.registerReceiver(view.dismissReceiver, filter);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.paid_version_feature_intro_layout);
		super.initializeUI(getString(R.string.upgrade), false);
		
		licenseConfigLoader = new LicenseConfigLoader(this);
		LinearLayout cancelBtn = (LinearLayout) findViewById(R.id.btn_back);
		cancelBtn.setOnClickListener(new PaidFeatureCloseListener(this));
		
		// License types are compared case-insensitively with the enum names.
		if(licenseConfigLoader.getLicenseType().equalsIgnoreCase(LicenseType.AM_INAPP.toString()))
			iabClass = ReflectionManager.getIABClassInstance("com.lanretro.licensemanager.aminappbilling.AMBillingLicenseController");
		
		upgradeButton = (Button) findViewById(R.id.upgrade);
		
		upgradeButton.setOnClickListener(new PaidFeaturePurchaseListener(this));
	 	
	    // Created for every license type; a type matching none of the branches below leaves it
	    // with no message set.
	    progressDialog = new ProgressDialog(this, R.style.NortonDialogTheme);
	    if (licenseConfigLoader.getLicenseType().equalsIgnoreCase(LicenseType.AM_INAPP.toString())) {
	    	 progressDialog.setMessage(getText(R.string.waiting_for_response_txt));
	    	 progressDialog.setCancelable(true);
	    	 // Only AM_INAPP lets the user hide the dialog; the Samsung and Amazon dialogs cannot
	    	 // be cancelled.
	    	 progressDialog.setButton(getText(R.string.hide_dialog_txt), new PaidFeatureDialogOkListener(this));
	    }  else if(licenseConfigLoader.getLicenseType().equalsIgnoreCase(LicenseType.SAMSUNG_IAB.toString())) {
	    	progressDialog.setMessage(getText(R.string.verify_plasma_purchase));
	    	progressDialog.setCancelable(false);		    	     
	    }else if(licenseConfigLoader.getLicenseType().equalsIgnoreCase(LicenseType.AMAZON_IAB.toString())) {
	    	progressDialog.setMessage(getText(R.string.waiting_for_response_txt_amazon));
	    	progressDialog.setCancelable(false);
	    }
	    LinearLayout llAdd=(LinearLayout)this.findViewById(R.id.description_holder);
 		String []featuresList = null;
 		// Defaults to generic when no from extra is present; OverageProtectionView passes overage.
 		String bundle ="generic";
 		if(getIntent().getExtras() != null && getIntent().getExtras().get("from") != null)
 			bundle = (String) getIntent().getExtras().get("from");
 		if (bundle.equals("overage"))
 			 featuresList= getResources().getStringArray(R.array.overage_paid_features);
 		else if (bundle.equals("generic"))
 			featuresList= getResources().getStringArray(R.array.generic_paid_features);
 		else if (bundle.equals("batterySaver"))
 			featuresList= getResources().getStringArray(R.array.battery_saver_paid_features);
 		else if (bundle.equals("performance"))
 			featuresList= getResources().getStringArray(R.array.performance_paid_features);
 		for (String feature:featuresList)
 		{
 			
 			TextView txt = new TextView(this);
 			txt.setText(feature);
					
 			// Each feature line is 12 sp gray text with 10 pixels of bottom padding, stacked in
 			// the description holder.
 			txt.setTextSize(12);
 			txt.setTextColor(getResources().getColor(R.color.gray));
 			txt.setPadding(0, 0, 0, 10);
 			llAdd.addView(txt);
 		}
 		
	    // Registered only for Samsung and Amazon, matching the condition under which onDestroy
	    // unregisters it.
	    if(licenseConfigLoader.getLicenseType().equalsIgnoreCase(LicenseType.SAMSUNG_IAB.toString())
	    			|| licenseConfigLoader.getLicenseType().equalsIgnoreCase(LicenseType.AMAZON_IAB.toString())){
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("com.symantect.monitor.view.refresh.action");
		    registerReceiver(refreshFriendReceiver, filter);
	    }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//back button
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Tells other screens to refresh before this one closes.
			sendRefreshBroadcast();
			finish();
			return false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	protected final void sendRefreshBroadcast() {
		// Uses the same action that OverageProtectionView and this class register for.
		Intent intentMessage = new Intent("com.symantect.monitor.view.refresh.action");
		this.sendBroadcast(intentMessage);
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Hands this activity to the AM_INAPP controller singleton; onStop passes null, so the
        // controller holds the activity only while it is started.
        if(licenseConfigLoader.getLicenseType().equalsIgnoreCase(LicenseType.AM_INAPP.toString())){
        	
        	Class[] paramTypes = new Class[1];
        	paramTypes[0] = Activity.class;
        	Object[] params = new Object[1];
        	params[0] = this;
        	ReflectionManager.invokeSingletonMethod(iabClass, "setProductListUIActivity", paramTypes, params);
        }
        else if(licenseConfigLoader.getLicenseType().equalsIgnoreCase(LicenseType.AMAZON_IAB.toString())){        	
        	
        	// Reloaded on every start and, unlike the AM_INAPP path, called through invokeMethod
        	// rather than on a singleton.
        	iabClass = ReflectionManager.getIABClassInstance("com.lanretro.licensemanager.amazoninappbilling.iab.AmazonPurchaseManager");        
    		Class[] registerObserverparamTypes = new Class[1];
    		registerObserverparamTypes[0] = Activity.class;
    		Object[] registerParam = new Object[1];
    		registerParam[0] = this;
    		ReflectionManager.invokeMethod(iabClass, "registerObserver", registerObserverparamTypes, registerParam);
        }
    }
    
	@Override
    protected void onResume() {
		if(licenseConfigLoader.getLicenseType().equalsIgnoreCase(LicenseType.AM_INAPP.toString())) {
		    result = ReflectionManager.invokeSingletonMethod(iabClass, "isLastPurchaseRunning", new Class[0], null);

	        // The instanceof check makes a null or non-Boolean reflection result count as no
	        // purchase running.
	        if(result instanceof Boolean && (Boolean)result){
	       
				   // Shows the dialog only if it is not already visible, then queues message 1
				   // after 500 ms.
				   if(progressDialog != null && !progressDialog.isShowing()){
					   progressDialog.show();
					   handler.sendEmptyMessageDelayed(1, 500);
					   
				   }      
	           
	             	
	        }
    	
		}
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // dismiss the progress dialog when the view is paused
        if(licenseConfigLoader.getLicenseType().equalsIgnoreCase(LicenseType.AM_INAPP.toString()))
        	PaidFeatureListView.dismissDialog();
    }
	
    @Override
    protected void onStop() {
        super.onStop();
        
        if(licenseConfigLoader.getLicenseType().equalsIgnoreCase(LicenseType.AM_INAPP.toString())){
        	Class[] paramTypes = new Class[1];
        	paramTypes[0] = Activity.class;
        	Object[] params = new Object[1];
        	// Null clears the activity handed over in onStart.
        	params[0] = null;
        	ReflectionManager.invokeSingletonMethod(iabClass, "setProductListUIActivity", paramTypes, params);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(licenseConfigLoader.getLicenseType().equalsIgnoreCase(LicenseType.SAMSUNG_IAB.toString()) || licenseConfigLoader.getLicenseType().equalsIgnoreCase(LicenseType.AMAZON_IAB.toString())){
	        // unregisterReceiver throws if a receiver was never registered, so failures are caught
	        // and both references are dropped.
	        try{	        	
	        	if(dismissReceiver != null){
	        		unregisterReceiver(dismissReceiver);
	        		dismissReceiver = null;
	        	}
	       	 
	        	if(refreshFriendReceiver != null){
	        		unregisterReceiver(refreshFriendReceiver);
		        	refreshFriendReceiver = null;
	        	}	        	
	        }catch(Exception ex){
	       	 dismissReceiver = null;	       	
	       	 refreshFriendReceiver = null;
	        }
        }
    }
    
   static void dismissDialog() {
    	if(progressDialog != null)
	    	progressDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      switch (requestCode) {
      // Only request code 2 is handled: a cancelled result refreshes other screens and closes this
      // one, and other results are ignored.
      case 2:
         if (resultCode == RESULT_CANCELED) {
            Log.d("HouseKeeper", "Canceled.");
            sendRefreshBroadcast();
            finish();
         }
         break;
      }
    }

}
