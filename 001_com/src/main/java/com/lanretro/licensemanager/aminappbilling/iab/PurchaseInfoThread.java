/*
 * Runs BillingSender.GetPurchaseInformation for one notification ID on a background thread,
 * holding BillingReceiver.syncObject so it does not overlap state-change processing.
 */
package com.lanretro.licensemanager.aminappbilling.iab;

import android.util.Log;

class PurchaseInfoThread extends Thread {
    private static final String TAG = "BillingReceiver";
    final String notificationId;


    PurchaseInfoThread(String notifyId) {
        notificationId = notifyId;
    }

    @Override
    public void run() {
        // Any exception is logged and the thread ends; a false result is not logged.
        try {
            synchronized(BillingReceiver.syncObject)
            {
                if (BillingSender.GetPurchaseInformation(notificationId))
                {
                    Log.v(TAG, "Success to get purchase information.");
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to get purchase information.", e);
        }
    }
}
