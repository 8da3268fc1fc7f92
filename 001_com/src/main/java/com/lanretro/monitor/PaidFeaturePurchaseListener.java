/*
 * Purchase button handler for PaidFeatureListView that picks a flow by the configured license
 * type. AM_INAPP shows the license dialog with PaidFeatureDismissRunnable. SAMSUNG_IAB and
 * AMAZON_IAB register the dismiss receiver and reach their billing classes by reflection, keeping
 * the instance in the shared static iabClass and the return value in result. Any other license
 * type does nothing.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.view.View;

import com.lanretro.licensemanager.LicenseConfigLoader;
import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.licensemanager.ReflectionManager;

final class PaidFeaturePurchaseListener implements View.OnClickListener
{

    final PaidFeatureListView view;

    PaidFeaturePurchaseListener( PaidFeatureListView view )
    {

        super();
        this.view = view;
    }


    @Override
    public void onClick( View arg0 )
    {
        if (view.licenseConfigLoader
                .getLicenseType()
                .equalsIgnoreCase(LicenseConfigLoader.LicenseType.AM_INAPP.toString()))
        {
            LicenseManager.getChecker(view).showLicenseDialog(view,
                    new PaidFeatureDismissRunnable(view));
        }
        else if (view.licenseConfigLoader
                .getLicenseType()
                .equalsIgnoreCase(LicenseConfigLoader.LicenseType.SAMSUNG_IAB.toString()))
        {
            PaidFeatureListView.purchasePending = true;
            PaidFeatureListView.registerDismissReceiver(view);
            PaidFeatureListView.iabClass = ReflectionManager
                    .getIABClassInstance("com.lanretro.licensemanager.samsunginappbilling.iab.PlasmaBillingListener");
            PaidFeatureListView.result = ReflectionManager.invokeMethod(PaidFeatureListView.iabClass,
                    "getPlasmaUsageState", new Class[] { Activity.class }, new Object[] { view });
            // Only an explicit false from getPlasmaUsageState leads to
            // requestPurchaseItemInfoList; true, null or a non-Boolean result shows the progress
            // dialog instead.
            if (PaidFeatureListView.result instanceof Boolean
                    && !(Boolean) PaidFeatureListView.result)
            {
                PaidFeatureListView.iabClass = ReflectionManager
                        .getIABClassInstance("com.lanretro.licensemanager.samsunginappbilling.iab.PlasmaBillingSender");
                ReflectionManager.invokeMethod(PaidFeatureListView.iabClass, "requestPurchaseItemInfoList",
                        new Class[] { Activity.class, boolean.class }, new Object[] { view, true });
            }
            else
            {
                // progressDialog is a static field and must already be created here, as in the
                // AMAZON_IAB branch, or this call throws.
                PaidFeatureListView.progressDialog.show();
            }
        }
        else if (view.licenseConfigLoader
                .getLicenseType()
                .equalsIgnoreCase(LicenseConfigLoader.LicenseType.AMAZON_IAB.toString()))
        {
            PaidFeatureListView.registerDismissReceiver(view);
            PaidFeatureListView.progressDialog.show();
            // Gives up waiting for the store after two minutes
            view.handler
                    .sendEmptyMessageDelayed(2, 120000L);
            // The two-minute timeout is posted before the purchase request, so it stays pending
            // even if requestPurchase fails; PaidFeatureHandler ignores it once the dialog is
            // gone.
            PaidFeatureListView.iabClass = ReflectionManager
                    .getIABClassInstance("com.lanretro.licensemanager.amazoninappbilling.iab.AmazonPurchaseManager");
            ReflectionManager.invokeMethod(PaidFeatureListView.iabClass, "requestPurchase", null, null);
        }
    }
}
