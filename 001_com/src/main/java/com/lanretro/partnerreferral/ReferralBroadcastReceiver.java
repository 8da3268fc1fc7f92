/*
 * Retries pending reports when connectivity changes or a new partner rule file arrives. For the
 * rule action it first reloads the config and stops if that fails. Then, with a network and at
 * most once per three minutes, it resends stored mirrored requests on their own threads. It also
 * replays stored events through ReferralManager.sendEvent without saving them again.
 */
package com.lanretro.partnerreferral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretro.util.SymLog;

import java.util.ArrayList;

final class ReferralBroadcastReceiver extends BroadcastReceiver{
	@Override
	public final void onReceive(Context ctx, Intent intent) {

		if (intent.getAction().equals("com.lanretro.liveupdate.PARTNER_REFER_RULE_DOWNLOADED")) {
		    SymLog.debug("PartnerReferral", "partner configure updated!");
		    if (!PartnerConfig.reload()) {
	            SymLog.error("PartnerReferral", "partner configure update failed!");
                return;
            }
		}

		if (ReferralManager.isNetworkAvailable(ctx)) {

		    long currentTime = System.currentTimeMillis();
		    // Counts whole three-minute periods since the last pass: 179999 ms gives 0 and is
		    // skipped, 180000 gives 1. A zero lastReportTime marks the first pass, which always
		    // proceeds.
		    long timeInterval = (currentTime - ReferralManager.lastReportTime)/(1000*60*3);
		    if (ReferralManager.lastReportTime != 0 && timeInterval <= 0) {
		        SymLog.debug("PartnerReferral", "interval not reached!");
		        return;
            }
		    // Stamped before anything is sent, so the throttle counts attempts, not successes.
		    ReferralManager.lastReportTime = currentTime;
            SymLog.debug("PartnerReferral", "report interval reached!");

            // send mirrored request
            ArrayList<MirroredRecord> requestList = ReferralManager.getRequestRecords();

            if (requestList != null && !requestList.isEmpty()) {
                SymLog.debug("PartnerReferral", "Send the rest of the Mirrored requests!");
                for (MirroredRecord request : requestList) {
                    new Thread(
                            new ReportMirroredTask(ctx, request),
                            "ReportMirroredTask"
                    ).start();
                }
            }

            // send user events
            ArrayList<EventRecord> eventList = ReferralManager.getEventRecords();

            if (eventList != null && !eventList.isEmpty()) {
                SymLog.debug("PartnerReferral", "Send the rest of the events!");
                for (EventRecord event : eventList) {
                    ReferralManager.sendEvent(null, event, false);
                }
            }
		}
	}
}
