/*
 * Receives billing broadcasts from Android Market and turns them into calls on BillingSender.
 * Purchase-state broadcasts are verified through Security and applied product by product. Notify
 * broadcasts start a PurchaseInfoThread to fetch the purchase details. Response-code broadcasts
 * close out a pending request by its ID. Processing of state changes and the purchase-information
 * query both hold syncObject, so the two never run at the same time. Some outcomes are also
 * written to the "ping" preferences under AMResponseCode.
 */
package com.lanretro.licensemanager.aminappbilling.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.lanretro.licensemanager.Consts;
import com.lanretro.licensemanager.Consts.PurchaseState;
import com.lanretro.licensemanager.Consts.ResponseCode;

import java.util.ArrayList;

public class BillingReceiver extends BroadcastReceiver{
    private static final String TAG = "BillingReceiver";
    /**
     * Shared with PurchaseInfoThread: holding it while applying state changes keeps a
     * purchase-information query from running in the middle of one, and the reverse.
     */
    static Object syncObject = new Object();

    /**
     * Stores the response code's enum ordinal as a decimal string, so ordinal 3 becomes "3", in
     * the private preferences file "ping". commit writes synchronously, so the value is saved
     * before the handler continues.
     */
    private void setAMResponse(Context ctx, Consts.ResponseCode rsp) {
        SharedPreferences sp = ctx.getSharedPreferences("ping",0);
        Editor ed = sp.edit();
        ed.putString("AMResponseCode", Integer.toString(rsp.ordinal()));
        ed.commit();
    }

    /**
     * This is the entry point for all asynchronous messages sent from Android Market to
     * the application. This method forwards the messages on to the
     * BillingSender, which handles the communication back to
     * Android Market.
     * 
     * @param context   the application context
     * @param intent the intent to process
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive(): ......");

        // Only handle messages once BillingSender is initialized
        if( !BillingSender.isInitial() )
            return;

        if (intent == null)
            return;

        String action = intent.getAction();
        if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action))
        {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            synchronized(syncObject)
            { purchaseStateChanged(signedData, signature, context); }
        }
        else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action))
        {
            String notifyId = intent.getStringExtra("notification_id");
            Log.d(TAG, "notify ID = " + notifyId);
            // The query runs on its own thread, so onReceive returns without waiting for it.
            Thread gpiThread = new PurchaseInfoThread(notifyId);
            gpiThread.start();
        }
        else if ("com.android.vending.billing.RESPONSE_CODE".equals(action))
        {
            long requestId = intent.getLongExtra("request_id", -1);
            // A broadcast without a response code is treated as RESULT_ERROR, and one without a
            // request ID is looked up as -1.
            int responseCodeIndex = intent.getIntExtra("response_code", Consts.ResponseCode.RESULT_ERROR.ordinal());
            ResponseCode rc = Consts.ResponseCode.valueOf(responseCodeIndex);
            checkResponseCode(requestId, rc, context);
        }
        else
        {
            Log.e(TAG, "unexpected action: " + action);
        }
    }

    /**
     * Verifies the signed payload, applies each purchase that belongs to this package, and
     * collects notification IDs so they can be confirmed in one batch at the end. A null result
     * means verification failed and nothing is applied. An empty list is taken as a finished
     * restore of unmanaged transactions.
     */
    private void purchaseStateChanged(String signedData, String signature, Context context)
    {
        Log.d(TAG, "purchaseStateChanged()......");
        ArrayList<Security.VerifiedPurchase> purchases;
        purchases = Security.verifyPurchase(signedData, signature);
        if (purchases == null)
        {
            Log.e(TAG, "verify purchase data failed!");
            return;
        }

        if (purchases.isEmpty())
        {
            Log.d(TAG, "restore Unmanaged transactions success!");
            return;
        }

        ArrayList<String> notificationIds = new ArrayList<String>();
        for (Security.VerifiedPurchase vp : purchases)
        {
            // Purchases for other package names are skipped entirely, including their notification
            // IDs.
            if (BillingSender.getPackageName().equals(vp.packageName))
            {
                if (vp.purchaseState.equals(PurchaseState.PURCHASED))
                {
                    // Only a notified purchase updates the license;
                    // a restored purchase does not
                    if( vp.notificationId != null ) {

                        //set AMResponseCode resultOK
                        setAMResponse(context, Consts.ResponseCode.RESULT_OK);

                        // The final false marks a purchase rather than a refund; the REFUNDED
                        // branch passes true for the same product.
                        BillingSender.setProduct(vp.productId, vp.purchaseTime, false);

                        notificationIds.add(vp.notificationId);
                    }
                    else
                    {
                        Log.d(TAG, "restore Managed transactions success!");
                    }
                }
                else if (vp.purchaseState.equals(PurchaseState.REFUNDED))
                {
                    if( vp.notificationId != null ) {
                        // update license
                        BillingSender.setProduct(vp.productId, vp.purchaseTime, true);

                        notificationIds.add(vp.notificationId);
                    }
                    else
                    {
                        Log.e(TAG, "refund notification ID = null !");
                    }
                }
                else if (vp.purchaseState.equals(PurchaseState.CANCELED))
                {
                    Log.d(TAG, "purchaseState = canceled");
                    setAMResponse(context, Consts.ResponseCode.RESULT_USER_CANCELED);

                    if( vp.notificationId != null ) {
                        notificationIds.add(vp.notificationId);
                    }

                    // A canceled order ends the current transaction whether or not it carries a
                    // notification ID.
                    BillingSender.onCanceled();
                    BillingSender.transactionDone();
                }
                else
                {
                    Log.e(TAG, "unknown purchaseState!");
                }
            }
        }

        // The short-circuit keeps ConfirmNotifications from being called with an empty array.
        // handleOrders runs only when there were IDs and confirming them succeeded. For example,
        // one PURCHASED and one CANCELED entry, both with IDs, give a two-element array in a
        // single call.
        if (!notificationIds.isEmpty() && BillingSender.ConfirmNotifications(notificationIds.toArray(new String[notificationIds.size()])))
        {
            BillingSender.handleOrders();
        }
    }

    /**
     * Matches a response to a pending request by its ID; unknown IDs are only logged. The request
     * is removed before the code is examined, so a repeated broadcast for the same ID falls into
     * the unmatched branch.
     */
    private void checkResponseCode(long requestId, ResponseCode rc, Context context)
    {
        Log.d(TAG, "onReceive(): checkResponseCode()......");

        String requestType = BillingSender.getRequestType(requestId);
        if(requestType != null)
        {
            Log.d(TAG, "RequestType = " + requestType + "; ResponseCode = " + rc);
            BillingSender.removeRequest(requestId);

            if( rc == ResponseCode.RESULT_OK )
            {
                Log.d(TAG, "Android Market response : request was sent to the server successfully!");
            }
            else if( rc == ResponseCode.RESULT_USER_CANCELED )
            {
                // A user cancel ends the transaction for any request type and records the code,
                // unlike the error branches below.
                setAMResponse(context, rc);
                BillingSender.onCanceled();
                BillingSender.transactionDone();
                Log.w(TAG, "Android Market response : user pressed the back button on the checkout page instead of buying the item!");
            }
            else if( rc == ResponseCode.RESULT_SERVICE_UNAVAILABLE )
            {
                // Only a failed purchase request closes the transaction; other request types with
                // this code are just logged.
                if( requestType.equals("REQUEST_PURCHASE") )
                {
                    BillingSender.transactionDone();
                }
                Log.w(TAG, "Android Market response : network connection is down!");
            }
            else if( rc == ResponseCode.RESULT_BILLING_UNAVAILABLE )
            {
                // Billing unavailable is only logged: no transaction is ended and no preference is
                // written.
                Log.w(TAG, "Android Market response : in-app billing is not available because user is ineligible for in-app billing!");
            }
            else if( rc == ResponseCode.RESULT_ITEM_UNAVAILABLE )
            {
                if( requestType.equals("REQUEST_PURCHASE") )
                {
                    BillingSender.transactionDone();
                }
                Log.w(TAG, "AAndroid Market response : cannot find the requested item in the application's product list!");
            }
            else if( rc == ResponseCode.RESULT_ERROR )
            {
                if( requestType.equals("REQUEST_PURCHASE") )
                {
                    BillingSender.transactionDone();
                }
                Log.w(TAG, "Android Market response : unexpected server error!");
            }
            else if( rc == ResponseCode.RESULT_DEVELOPER_ERROR )
            {
                if( requestType.equals("REQUEST_PURCHASE") )
                {
                    BillingSender.transactionDone();
                }
                Log.w(TAG, "Android Market response : application has not declared the com.android.vending.BILLING permission!");
                Log.w(TAG, "or application not properly signed, or that you sent a malformed request!");
            }
            else
            {
                Log.w(TAG, "unknown Response Code!");
            }
        }
        else
        {
            Log.d(TAG, "Does not match request ID ! ResponseCode = " + rc);
        }
    }

}
