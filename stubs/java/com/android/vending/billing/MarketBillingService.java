/*
 * Stand-in for the Android Market's in-app billing service (package com.android.vending, bound
 * with com.android.vending.billing.MarketBillingService.BIND), which can't be had. It answers as
 * a store where nothing is paid: billing is supported; a purchase request is accepted and its buy
 * page is left by the user (USER_CANCELED); there is nothing to restore. Only a test's own call to
 * setPurchase makes it notify a purchase, whose data it signs with the key that test hands it:
 * the app's own signature check then decides.
 */
package com.android.vending.billing;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.security.PrivateKey;
import java.security.Signature;

public class MarketBillingService extends Service {
    public static final String MARKET_PACKAGE_NAME = "com.android.vending";
    public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_DEVELOPER_ERROR = 5;

    private static long sRequestId = 0;
    private static int sNotificationCount = 0;

    /** The one purchase a test has set: notified until the app confirms it. */
    private String mNotificationId;
    private String mProductId;
    private String mPackageName;
    private long mPurchaseTime;
    private PrivateKey mSigningKey;

    /**
     * Puts the Market on the phone: the package, at a version with in-app billing, and this
     * service behind the billing bind action.
     */
    public static MarketBillingService install(Application app) {
        PackageInfo market = new PackageInfo();
        market.packageName = MARKET_PACKAGE_NAME;
        market.versionName = "3.4.4";
        Shadows.shadowOf(app.getPackageManager()).installPackage(market);
        MarketBillingService service = Robolectric.buildService(MarketBillingService.class).create().get();
        Intent bind = new Intent(BIND_ACTION).setPackage(MARKET_PACKAGE_NAME);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(MARKET_PACKAGE_NAME, MarketBillingService.class.getName()), service.onBind(bind));
        return service;
    }

    /**
     * A test's purchase of productId by packageName: the store notifies the app, and signs the
     * purchase data it later hands out with signingKey.
     */
    public void setPurchase(String packageName, String productId, PrivateKey signingKey) {
        mNotificationId = "notification-" + (++sNotificationCount);
        mProductId = productId;
        mPackageName = packageName;
        mPurchaseTime = System.currentTimeMillis();
        mSigningKey = signingKey;
        Intent notify = new Intent("com.android.vending.billing.IN_APP_NOTIFY").setPackage(packageName);
        notify.putExtra("notification_id", mNotificationId);
        sendBroadcast(notify);
    }

    private final IMarketBillingService.Stub mBinder = new IMarketBillingService.Stub() {
        @Override
        public Bundle sendBillingRequest(Bundle request) {
            return answer(request);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private synchronized Bundle answer(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        String packageName = request.getString("PACKAGE_NAME");
        Bundle response = new Bundle();
        if (request.getInt("API_VERSION") != 1 || packageName == null) {
            response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return response;
        }
        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            response.putInt("RESPONSE_CODE", RESULT_OK);
            return response;
        }
        long requestId = ++sRequestId;
        response.putLong("REQUEST_ID", requestId);
        if ("REQUEST_PURCHASE".equals(method) && request.getString("ITEM_ID") != null) {
            Intent buyPage = new Intent("com.android.vending.billing.BUY").setPackage(MARKET_PACKAGE_NAME);
            response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(this, 0, buyPage, PendingIntent.FLAG_IMMUTABLE));
            response.putInt("RESPONSE_CODE", RESULT_OK);
            // nothing is paid here: the user leaves the buy page
            sendResponseCode(packageName, requestId, RESULT_USER_CANCELED);
        } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
            response.putInt("RESPONSE_CODE", RESULT_OK);
            sendResponseCode(packageName, requestId, RESULT_OK);
            String[] notifyIds = request.getStringArray("NOTIFY_IDS");
            if (mNotificationId != null && mPackageName.equals(packageName) && notifyIds != null
                    && java.util.Arrays.asList(notifyIds).contains(mNotificationId)) {
                sendPurchaseState(request.getLong("NONCE"));
            }
        } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
            String[] notifyIds = request.getStringArray("NOTIFY_IDS");
            if (notifyIds != null && java.util.Arrays.asList(notifyIds).contains(mNotificationId)) {
                mNotificationId = null;
            }
            response.putInt("RESPONSE_CODE", RESULT_OK);
            sendResponseCode(packageName, requestId, RESULT_OK);
        } else if ("RESTORE_TRANSACTIONS".equals(method)) {
            // nothing was ever bought here, so there is nothing to restore
            response.putInt("RESPONSE_CODE", RESULT_OK);
            sendResponseCode(packageName, requestId, RESULT_OK);
        } else {
            response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
        }
        return response;
    }

    private void sendResponseCode(String packageName, long requestId, int responseCode) {
        Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName);
        intent.putExtra("request_id", requestId);
        intent.putExtra("response_code", responseCode);
        sendBroadcast(intent);
    }

    private void sendPurchaseState(long nonce) {
        try {
            JSONObject order = new JSONObject();
            order.put("notificationId", mNotificationId);
            order.put("orderId", "order-" + mNotificationId);
            order.put("packageName", mPackageName);
            order.put("productId", mProductId);
            order.put("purchaseTime", mPurchaseTime);
            order.put("purchaseState", 0);
            JSONObject data = new JSONObject();
            data.put("nonce", nonce);
            data.put("orders", new JSONArray().put(order));
            String signedData = data.toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(mSigningKey);
            signer.update(signedData.getBytes("UTF-8"));
            Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(mPackageName);
            intent.putExtra("inapp_signed_data", signedData);
            intent.putExtra("inapp_signature", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
            sendBroadcast(intent);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
