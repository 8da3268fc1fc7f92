/*
 * Message handler for PaidFeatureListView's purchase flow. Message 1 polls the reflected billing
 * class every 500 ms while an AM_INAPP purchase runs and the progress dialog is showing, then
 * closes the dialog and the screen. Message 2 is posted two minutes after an AMAZON_IAB purchase
 * starts; it closes them with a no-response toast. Other message codes are ignored.
 */
package com.lanretro.monitor;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanretro.licensemanager.LicenseConfigLoader;
import com.lanretro.licensemanager.ReflectionManager;

final class PaidFeatureHandler extends Handler
{

	final PaidFeatureListView view;

	PaidFeatureHandler( PaidFeatureListView view )
    {
	    super();
	    this.view = view;
    }


	@Override
    public void handleMessage( final Message msg )
	{
		switch (msg.what)
        {
		case 1:
			// For any other license type message 1 is dropped, so polling stops without closing
			// anything.
			if (view.licenseConfigLoader
                    .getLicenseType()
                    .equalsIgnoreCase(LicenseConfigLoader.LicenseType.AM_INAPP.toString()))
            {
	            PaidFeatureListView.result = ReflectionManager.invokeSingletonMethod(
	                    PaidFeatureListView.iabClass, "isLastPurchaseRunning", new Class[] {}, null);
	            // Poll again while the purchase is still running
	            if (PaidFeatureListView.result instanceof Boolean && (Boolean) PaidFeatureListView.result
	                    && PaidFeatureListView.progressDialog != null
	                    && PaidFeatureListView.progressDialog.isShowing())
	            {
	            	view.handler.sendEmptyMessageDelayed(1, 500);
	            }
	            else
	            {
	            	// Polling ends on any result that is not true, including null or a non-Boolean
	            	// return, or once the dialog is gone or hidden.
	            	PaidFeatureListView.dismissProgressDialog(view);
	            	view.finish();
	            }
            }

			break;
		case 2:
			// The timeout acts only while the dialog is still showing; if the dialog was already
			// closed, the delayed message does nothing.
			if (view.licenseConfigLoader
                    .getLicenseType()
                    .equalsIgnoreCase(LicenseConfigLoader.LicenseType.AMAZON_IAB.toString())
                    && PaidFeatureListView.progressDialog != null && PaidFeatureListView.progressDialog.isShowing())
            {
				PaidFeatureListView.dismissProgressDialog(view);
                Toast.makeText(view, view.getText(R.string.amazon_no_response), Toast.LENGTH_LONG).show();
                view.finish();
            }
			break;
		default:
		    break;
		}
	}
}
