/*
 * Handles the INSTALL_REFERRER broadcast by passing the intent to a fresh ReferralReceiver, but
 * only while no referral parameters are stored; other actions are ignored.
 */
package com.lanretro.partnerreferral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanretro.util.SymLog;
import com.lanretro.util.receiver.ReferralReceiver;

public class PartnerReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SymLog.verbose("PartnerReferralReceiver", "onReceive()");
        Bundle extras;
        try{
            extras = intent.getExtras();
            if(null != extras){
                // Touches the extras so that a malformed bundle throws here
                extras.containsKey(null);
            }
        } catch (Exception e){
            // Any exception while reading the extras drops the whole broadcast, before the action
            // is even checked.
            return;
        }
        String action = intent.getAction();
        if("com.android.vending.INSTALL_REFERRER".equals(action)) {

            // Once parameters exist, later referrer broadcasts leave them untouched.
            if(ReferralReceiver.retrieveReferralParams(context).isEmpty()) {
                ReferralReceiver receiver = new ReferralReceiver();
                receiver.onReceive(context, intent);
            }
        }
    }
}
