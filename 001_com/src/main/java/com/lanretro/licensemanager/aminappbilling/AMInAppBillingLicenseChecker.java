/*
 * Builds the in-app billing license check and drives the purchase flow from the license dialog.
 * The constructor's steps depend on each other: it loads the product list from resource arrays,
 * creates the license holder, creates the controller around that holder, and opens billing,
 * keeping the open result. showLicenseDialog either shows the current license info, or, when
 * billing opened and is supported, registers the caller for a refresh and buys the first product.
 * When billing cannot be used, it opens a screen explaining the response code instead. Validity,
 * status and the stored order are read from the shared license holder.
 */
package com.lanretro.licensemanager.aminappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanretro.licensemanager.BaseLicenseChecker;
import com.lanretro.licensemanager.Consts;
import com.lanretro.licensemanager.aminappbilling.AMProducts.ProductItem;
import com.lanretro.licensemanager.aminappbilling.iab.BillingSender;
import com.lanretro.licensemanager.ui.LicenseInfo;
import com.lanretro.licensemanager.ui.UnableToBillingUI;
import com.lanretro.monitor.R;

public class AMInAppBillingLicenseChecker extends BaseLicenseChecker {
    private final static String TAG = "AndroidMarketInAppBillingLicenseChecker";
    /**
     * Set once in the constructor; every purchase attempt in showLicenseDialog checks it first.
     */
    private Consts.ResponseCode mOpenResult;
    /**
     * Written only by showLicenseDialog.
     */
    private Consts.ResponseCode mIsBillingable;

    public AMInAppBillingLicenseChecker(Context pContext) {
        super(pContext);
        initProductList();
        // The holder must exist before the controller, because the controller receives the
        // holder's instance, and the controller must exist before initBillingModule is called on
        // it.
        AMLicenseHolder.generateLicenseHolder(pContext);
        AMBillingLicenseController.generateController(pContext, AMLicenseHolder.getInstance());
        mOpenResult =  AMBillingLicenseController.getInstance().initBillingModule();
    }

    /**
     * Initialize the ProductList based on the resource definitions.
     */
    private void initProductList()
    {
        // The three arrays are read in parallel by index.
        final String[] productIds = mCtx.getResources().getStringArray(R.array.product_id);
        final String[] productTitle = mCtx.getResources().getStringArray(R.array.product_title);
        final int scriptionDays[] = mCtx.getResources().getIntArray(R.array.product_subscription);

        // Make sure the productIds list and the productTitle lists are the same size.
        if(productIds.length != productTitle.length) {
            Log.e(TAG, "Configuration error in product list: the number of product ids is not equal" +
                    " to the number of product titles and descriptions.");
            // On a mismatch the product array is left unchanged and the constructor still goes on
            // to open billing.
            return;
        }

        AMProducts.mProducts = new ProductItem[productIds.length];
        // Initialize the product list. The price is not known here and starts at 0.
        for(int i = 0; i < productIds.length; ++i) {
            // Description is null and price 0. For example, ids {a, b}, titles {A, B} and days
            // {30, 365} give two items, the first being a with title A and 30 days.
            AMProducts.mProducts[i] = new ProductItem(productIds[i], 0, productTitle[i], null, scriptionDays[i]);
        }
    }

    @Override
    public boolean isLicenseValid() {
        return AMLicenseHolder.getInstance().isLicenseValid();
    }

    @Override
    public void showLicenseDialog(Activity activity, Runnable pRefreshRunnable) {
        // A valid license shows the info screen with the holder's subscription date as start and a
        // fixed Perpetual expiry; no billing call is made.
        if (isLicenseValid()) {
            Intent intent = new Intent();
            intent.setClass(mCtx, LicenseInfo.class);
            // NEW_TASK is needed because the screen is started from mCtx, which may not be an
            // activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String currPurchaseState = AMLicenseHolder.getInstance().getSubscriptionDate();
            intent.putExtra("key_start", currPurchaseState);
            intent.putExtra("key_expire", "Perpetual");
            mCtx.startActivity(intent);
        } else {
            // Support is checked only when billing opened with RESULT_OK in the constructor;
            // otherwise the open error is explained.
            if (mOpenResult.compareTo(Consts.ResponseCode.RESULT_OK) == 0) {
                        mIsBillingable = AMBillingLicenseController.getInstance().doBillingableCheck();
                        // A concurrent-transaction result does nothing here: no purchase starts
                        // and no error screen opens.
                        if (mIsBillingable.compareTo(Consts.ResponseCode.RESULT_CONCURRENT_TRANSACTION_ERROR) != 0) {
                            if (mIsBillingable.compareTo(Consts.ResponseCode.RESULT_OK) == 0) {
                                // The caller and its runnable are stored before the purchase so
                                // the controller can refresh this screen when the outcome arrives.
                                AMBillingLicenseController.getInstance().setParentActivityAndReflush(activity, pRefreshRunnable);
                                // The first configured product is purchased.
                                ProductItem productId = AMProducts.mProducts[0];
                                Log.i("HouseKeeper", "productId:" + productId.productId);
                                BillingSender.Purchase(productId, activity);
                            } else {
                                // Any other support result is explained on the unable-to-bill
                                // screen.
                                showUnableBillingDialog(mIsBillingable, activity);
                            }
                        }
            } else {
                showUnableBillingDialog(mOpenResult, activity);
            }
        }
    }

    private void showUnableBillingDialog(Consts.ResponseCode responseCode, Activity activity) {
        Intent intent = new Intent();
        intent.setClass(mCtx, UnableToBillingUI.class);
        intent.putExtra(UnableToBillingUI.REASON_KEY, getProblemCause(activity, responseCode));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 2 identifies this screen's result to the calling activity.
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Maps each billing response code to a message resource; any code without its own case,
     * RESULT_OK included, gets the unknown-error text. Texts come from the given activity's
     * resources.
     */
    public static CharSequence getProblemCause(Activity activity, Consts.ResponseCode responseCode) {
        CharSequence problemCause = null;
        switch (responseCode) {
            case RESULT_BILLING_UNAVAILABLE:
                problemCause = activity.getResources().getText(R.string.billing_unavailable);
                break;
            case RESULT_DEVELOPER_ERROR:
                problemCause = activity.getResources().getText(R.string.billing_developer_error);
                break;
            case RESULT_SERVICE_UNAVAILABLE:
                problemCause = activity.getResources().getText(R.string.billing_service_unavailable);
                break;
            case RESULT_RECEIVE_INTENT_ERROR:
                problemCause = activity.getResources().getText(R.string.billing_receive_intent_error);
                break;
            case RESULT_MARKET_NOT_INSTALL_ERROR:
                problemCause = activity.getResources().getText(R.string.billing_market_not_install_error);
                break;
            case RESULT_DONUT_MARKET_VERSION_ERROR:
                problemCause = activity.getResources().getText(R.string.billing_donut_market_version_error);
                break;
            case RESULT_HONEYCOMB_MARKET_VERSION_ERROR:
                problemCause = activity.getResources().getText(R.string.billing_honeycomb_market_version_error);
                break;
            case RESULT_BIND_MARKET_SERVICE_ERROR:
                problemCause = activity.getResources().getText(R.string.billing_bind_market_service_error);
                break;
            case RESULT_ANDROID_VERSION_ERROR:
                problemCause = activity.getResources().getText(R.string.billing_android_version_error);
                break;
            case RESULT_BACKGROUND_DATA_ERROR:
                problemCause = activity.getResources().getText(R.string.billing_background_data_error);
                break;
            case RESULT_DEVICE_ID_ERROR:
                problemCause = activity.getResources().getText(R.string.billing_device_id_error);
                break;
            case RESULT_ERROR:
                problemCause = activity.getResources().getText(R.string.billing_error);
                break;
            default:
                problemCause = activity.getResources().getText(R.string.billing_unknown_error);
                break;
        }
        return problemCause;
    }

    @Override
    public String getLicenseStatus() {
        // Only two values are possible: ACTIVE for a valid license and UNKNOWN otherwise.
        String status = "UNKNOWN";
        if(isLicenseValid()) {
            status = "ACTIVE";
        }
        return status;
    }

    public boolean isSupportAMInAppBilling() {
        // Unlike showLicenseDialog, a concurrent-transaction result counts as supported here, and
        // the constructor's open result is not consulted.
        Consts.ResponseCode mIsBillingable = AMBillingLicenseController.getInstance().doBillingableCheck();
        if (mIsBillingable.compareTo(Consts.ResponseCode.RESULT_CONCURRENT_TRANSACTION_ERROR) == 0 ||
                mIsBillingable.compareTo(Consts.ResponseCode.RESULT_OK) == 0) {
            return true;
        } else {
            Log.v(TAG, String.format("isSupportAMInAppBilling(): not support AM in app billing, reason: %s", mIsBillingable.toString()));
            return false;
        }
    }

    public String getPurchase() {
        // Returns whatever order the holder has stored.
        return AMLicenseHolder.getInstance().readOrder();
    }

}
