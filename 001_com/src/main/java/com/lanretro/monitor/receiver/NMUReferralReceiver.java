package com.lanretro.monitor.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanretro.partnerreferral.PartnerReferralReceiver;
import com.lanretro.partnerreferral.ReferralManager;

/**
 * <p>This BroadcastReceiver handles the referral intent and reports the installation event.
 */
public class NMUReferralReceiver extends PartnerReferralReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("NMUReferralReceiver", "onReceive()");
        super.onReceive(context, intent);
        ReferralManager.reportEvent("installation");
        Log.d("PartnerTracking", "Partner referral tracking: report - installation");
    }

}
