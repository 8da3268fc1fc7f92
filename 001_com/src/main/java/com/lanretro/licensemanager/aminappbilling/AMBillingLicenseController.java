/*
 * Receives billing outcomes as the callback passed to BillingSender.open and turns them into
 * license state and user feedback. A single instance is built by generateController around the
 * license holder. The checker then opens billing through initBillingModule and stores the screen
 * to refresh with setParentActivityAndReflush. Success, refund, cancel and failure callbacks
 * update the stored "new_license_type" and "old_license_type" values, show a toast, finish the
 * product list screen and post the stored refresh runnable. The parent activity and runnable are
 * one-shot: updateParentUI clears them after each response, so they must be set again before the
 * next purchase.
 */
package com.lanretro.licensemanager.aminappbilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.lanretro.licensemanager.Consts;
import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.licensemanager.aminappbilling.AMProducts.ProductItem;
import com.lanretro.licensemanager.aminappbilling.iab.BillingSender;
import com.lanretro.monitor.R;
import com.lanretro.partnerreferral.ReferralManager;
import com.lanretro.ping.NortonPingService;

import java.util.Calendar;
import java.util.Date;

public class AMBillingLicenseController implements IFAMBillingCallBack {
    private Context mCtx = null;
    /**
     * Replaced on each generateController call; getInstance returns null until the first call.
     */
    private static AMBillingLicenseController mInstance = null;
    /** The parent activity whose UI is refreshed after a billing response. */
    private Activity mParentActivity = null;
    /** The runnable posted to the parent activity's main looper after a billing response. */
    private Runnable mParentRefreshRunnable = null;
    private static final String TAG = "AMBillingLicenseController";

    /**
     * Finished on cancel, on failure and on a first purchase, but not on a duplicate purchase or a
     * refund.
     */
    private Activity mProductListActivity = null;
    private static final String STATE_PURCHASED = "purchased";
    private static final String STATE_REFUNDED = "refunded";
    private static final String STATE_FREE = "free";
    private AMLicenseHolder mAMLicenseHolder = null;

    /**
     * Seeds the new license type as free only when the stored type is the empty string, so an
     * existing purchased or refunded state survives a rebuild of the controller.
     */
    private AMBillingLicenseController(Context pContext, AMLicenseHolder holder) {
        mCtx = pContext;
        mAMLicenseHolder = holder;
        String state = LicenseManager.getLicenseType(mCtx, "new_license_type");
        if (state.equals("")) {
            LicenseManager.setLicenseType(mCtx, "new_license_type", STATE_FREE);
        }
    }

    /**
     * Each call discards the previous controller together with any stored parent activity, refresh
     * runnable and product list screen.
     */
    static synchronized void generateController(Context pContext, AMLicenseHolder holder) {
        mInstance = new AMBillingLicenseController(pContext, holder);
    }

    public static AMBillingLicenseController getInstance() {
        return mInstance;
    }
 
    /**
     * Set the ProductListUI activity so it is finished when a purchase succeeds, fails or is canceled.
     * @param productListActivity the ProductListUI activity.
     */
    public void setProductListUIActivity(Activity productListActivity) {
        Log.d(TAG, "ProductListUI Activity is updated to " + productListActivity);
        mProductListActivity = productListActivity;
    }
	
    @Override
    public void onFailed() {
    	finishResponse(mCtx.getText(R.string.subscription_failed_txt));
    }
    
    @Override
    public void onCanceled() {
    	finishResponse(mCtx.getText(R.string.subscription_canceled_txt));
    }
    
    /**
     * Shared by the cancel and failure paths. Unlike the success path it touches no license data:
     * it only shows the toast, closes the product list screen and runs the parent refresh.
     */
    private void finishResponse(CharSequence message) {
    	Toast.makeText(mCtx, message, Toast.LENGTH_LONG).show();
        if (mProductListActivity != null) {
            mProductListActivity.finish();
        }
        updateParentUI();
    }
	
    @Override
    public void onSuccess(ProductItem productId, Date transactionDate) {
       Log.d(TAG, "onSuccess transactionDate = " + transactionDate.toGMTString());
       // The current type is copied to the old slot before being overwritten, so a purchase over a
       // free license leaves old=free and new=purchased. This runs before the validity check, so
       // it also happens for a duplicate purchase.
       String oldLicenseType = LicenseManager.getLicenseType(mCtx, "new_license_type");
       LicenseManager.setLicenseType(mCtx, "old_license_type", oldLicenseType);
       LicenseManager.setLicenseType(mCtx, "new_license_type", STATE_PURCHASED);
       Calendar validCalendar = Calendar.getInstance();
       validCalendar.setTime(transactionDate);
       // An already valid license makes this purchase a duplicate. Only an error dialog is shown,
       // the existing license data is kept, and neither the product list screen nor the parent UI
       // is touched.
       if (mAMLicenseHolder.isLicenseValid()) {
           errorDialog(mCtx, mCtx.getResources().getString(R.string.duplicate_purchase_error));
       } else {
    	   // Only a first purchase reaches here and stores the transaction date in the holder.
    	   mAMLicenseHolder.setLicenseData(transactionDate);
           // Record that a purchase was completed.
           final String NORTON_PING_FILE_SETTINGS_NAME = "NortonPing";
           final String NORTON_PING_FILE_SETTINGS_KEY = "NortonConversionPing";
           // The private preferences flag tells the ping service that a conversion happened;
           // commit writes synchronously, so the flag is saved before the service is started
           // below.
           SharedPreferences.Editor edit = mCtx.getSharedPreferences(NORTON_PING_FILE_SETTINGS_NAME, Context.MODE_PRIVATE).edit();
           if (edit != null) {
               edit.putBoolean(NORTON_PING_FILE_SETTINGS_KEY, true);
               edit.commit();
           }
           // Wake up Norton Ping to do a conversion ping.
           mCtx.startService(new Intent(mCtx.getApplicationContext(), NortonPingService.class));
           if (mProductListActivity != null) {
               mProductListActivity.finish();
           }
           // Reports an activation event to partner referral tracking.
           ReferralManager.reportEvent("activation");
           Log.d("PartnerTracking", "Partner referral tracking: report - activation");
           Toast.makeText(mCtx, mCtx.getText(R.string.subscription_success_txt), Toast.LENGTH_LONG).show();
           updateParentUI();
       }
    }

    /**
     * Builds the dialog on the given context; the OK button only cancels it, so dismissing it has
     * no further effect.
     */
    private void errorDialog(Context purchaseActivity, String errorMessage) {
    	new AlertDialog.Builder(purchaseActivity)
    		.setMessage(errorMessage)
    		.setCancelable(true)
    		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.cancel();
    			}
    		}).create().show();    
    }
	
    /** Update current activity UI using parent activity pointer and run method defined by parent refresh runnable. */
    private void updateParentUI() {
        // Posting with zero delay to the parent's main looper runs the refresh on the UI thread
        // even when the callback arrives on another thread. A RuntimeException from creating the
        // handler or posting is logged instead of thrown.
        try {
            if (mParentActivity != null && mParentRefreshRunnable != null) {
                Handler uiHandler = new Handler(mParentActivity.getMainLooper());
                uiHandler.postDelayed(mParentRefreshRunnable, 0);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "error", e);
        }
        // Cleared whether or not the post happened, so a later response without a new
        // setParentActivityAndReflush call refreshes nothing.
        mParentActivity = null;
        mParentRefreshRunnable = null;
    }
	
    @Override
    public void onRefund(ProductItem productId, Date transactionDate) {
       // The type is marked refunded before validity is checked, so the stored type reads refunded
       // even when no license data exists.
       String oldLicenseType = LicenseManager.getLicenseType(mCtx, "new_license_type");
       LicenseManager.setLicenseType(mCtx, "old_license_type", oldLicenseType);       
       LicenseManager.setLicenseType(mCtx, "new_license_type", STATE_REFUNDED);
       // Only a valid license is invalidated. The parent UI is refreshed and purchasing is enabled
       // again; the product list screen is not finished here.
       if (mAMLicenseHolder.isLicenseValid()) {
           mAMLicenseHolder.invalidLicenseFile();
           updateParentUI();
           // Re-enable purchasing after the refund.
           BillingSender.setPurchaseEnable(true);
       } else {
           Log.e(TAG, "Refund successful, but the license data is null!");
       }
    }

    /**
     * Registers this controller with BillingSender for later outcomes and returns the open result,
     * which the checker keeps to decide whether purchases may start.
     */
    Consts.ResponseCode initBillingModule() {
        return BillingSender.open(mCtx, this);
    }

    public Consts.ResponseCode doBillingableCheck() {
    	return BillingSender.CheckBillingSupported();
    }

    // A purchase is still running while purchasing is disabled.
	public boolean isLastPurchaseRunning() {
		return !BillingSender.getPurchaseEnable();
	}
	
	// Whether the device ID matches the one stored with the license.
	public boolean isValidDeviceId() {
		return mAMLicenseHolder.isValidDeviceId();
	}
	
	@Override
	public void concurrentTransaction() {
		// Only a toast: no license state, screen or stored refresh runnable changes.
		Toast.makeText(mCtx, mCtx.getText(R.string.concurrent_prompt_txt), Toast.LENGTH_LONG).show();
	}

	/**
	 * Call before starting a purchase; the pair is consumed by the next updateParentUI.
	 */
	void setParentActivityAndReflush(Activity parentActivity, Runnable refreshRunnable) {
        mParentActivity = parentActivity;
        mParentRefreshRunnable = refreshRunnable;
	}
}
