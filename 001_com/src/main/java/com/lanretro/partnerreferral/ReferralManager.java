/*
 * Public entry point tying the package together. register stores the application context, loads
 * PartnerConfig, opens ReferralDatabase and subscribes ReferralBroadcastReceiver. reportEvent
 * saves the event when referral parameters exist and starts a ReportEventTask for the first
 * matching partner source. Events and mirrored bodies stay in the database until a report task
 * gets a 2xx or 4xx reply, and the receiver replays what remains. The static synchronized methods
 * share the class lock.
 */
package com.lanretro.partnerreferral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanretro.util.SymLog;
import com.lanretro.util.receiver.ReferralReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ReferralManager {
    /**
     * Set by register; sendEvent needs it, so register must run first.
     */
    private static Context context;

    /**
     * Created by the first register and reused by later calls.
     */
    private static ReferralDatabase database;
    private static BroadcastReceiver receiver = new ReferralBroadcastReceiver();

    /**
     * Time in millis of the receiver's last report pass; 0 means none yet.
     */
    static long lastReportTime = 0;

    /**
     * True only when an active network exists and is connected.
     */
    static boolean isNetworkAvailable(Context appCtx) {
        ConnectivityManager connect =
                (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connect.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }

        return info.isConnected();
    }

    /**
     * register PartnerReferral API
     * @param appCtx app context
     * @param configPath parter configure file full path
     * @param appModuleId app module id
     * @return successful or not
     */
	public static boolean register(Context appCtx, String configPath, int appModuleId) {
	    // The application context is kept because it lives as long as the process, unlike the
	    // caller's context.
	    context = appCtx.getApplicationContext();
	    TokenReplacer.setContext(appCtx);

	    // The result is returned only after the database and receiver are set up, so a failed load
	    // still leaves a later rule download able to reload.
	    boolean ok = PartnerConfig.configure(configPath, appModuleId);

	    if (database == null) {
	        database = new ReferralDatabase(context);
	        // Opening here runs onCreate when the file does not yet exist, so both tables are
	        // ready before the first insert.
	        database.getWritableDatabase();
        }

	    SymLog.debug("PartnerReferral", "register Network Broadcast Receiver !");
	    // Connectivity changes and rule downloads both wake the receiver.
	    IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.lanretro.liveupdate.PARTNER_REFER_RULE_DOWNLOADED");
	    context.registerReceiver(receiver, intentFilter);

	    return ok;
	}

	/**
     * Override the stats server url
     * @param statsServer stats server url
     */
	public static void setServerUrl(String statsServer) {
	    PartnerConfig.setStatsUrl(statsServer);
	}

	/**
	 * Report user behaviors manually (e.g. install event)
	 * @param event user behaviors
	 * @return successful or not
	 */
    public static synchronized boolean reportEvent(String event) {
        return sendEvent(event, null, true);
	}

    /**
     * Report user behaviors manually or automatically
     * @param event user behaviors
     * @param saveFirst true = save event into db, false = do not save
     * @param eventRecod the retrieved record from db
     * @return successful or not
     */
    static synchronized boolean sendEvent(String event, EventRecord eventRecod, boolean saveFirst) {
        // Returns false only when referral lookup fails, saving fails or no partner sources are
        // loaded. An empty referral map, no network, a matching source or no match all return
        // true. A saved event stays in the table until a report task deletes it.
        boolean ok = false;

        Map<String, String> partnerMatch =
                ReferralReceiver.retrieveReferralParams(context);

        if (partnerMatch == null) {
            SymLog.warn("PartnerReferral", "retrieve Referral failed!");
        } else if (partnerMatch.isEmpty()) {
            SymLog.info("PartnerReferral",
                    "do not receive any Referral from Google Play!");
            // With no referral there is nothing to attribute, so no row is written even with
            // saveFirst.
            ok = true;
        } else {
            EventRecord eventRec = eventRecod;

            if (saveFirst) {
                // With saveFirst false the caller passes an already stored record, as the receiver
                // does when replaying.
                eventRec = saveEvent(event);
            }

            if (eventRec != null) {
                SymLog.debug("PartnerReferral",
                        "report event : " + eventRec.eventName);

                List<PartnerSource> partnerSrcs = PartnerConfig.getPartnerSources();
                if (partnerSrcs != null && !partnerSrcs.isEmpty()) {
                    // Without a network the saved event waits for the receiver's next pass.
                    if (isNetworkAvailable(context)) {
                        ok = true; // Assume good
                        Partner partner = null;
                        for (PartnerSource partnerSrc : partnerSrcs) {
                            // The first source whose key is present and whose pattern matches the
                            // value decides the outcome. Later sources are not tried, even when
                            // findPartner returns null.
                            if (partnerMatch.containsKey(partnerSrc.sourceKey)) {
                                String partnerStr =
                                        partnerMatch.get(partnerSrc.sourceKey);
                                if (partnerStr.matches(partnerSrc.matchPattern)) {
                                    partner = PartnerConfig.findPartner(partnerStr);
                                    if (partner != null) {
                                        new Thread(
                                                new ReportEventTask(context, eventRec, partner),
                                                "ReportEventTask"
                                        ).start();
                                    } else {
                                        SymLog.info("PartnerReferral",
                                                "do not find partner: " + partnerStr);
                                    }
                                    return ok;
                                }
                            }
                        }

                        SymLog.info("PartnerReferral", "partner do not match!");
                    } else {
                        SymLog.debug("PartnerReferral", "Network Not Available!");
                        ok = true;
                    }
                } else {
                    SymLog.warn("PartnerReferral", "retrieve Partner configure failed!");
                }
            }
        }
        return ok;
    }

    /**
     * get all saved events
     * @return event list
     */
    static ArrayList<EventRecord> getEventRecords() {
        // Reads all stored events newest first. Any exception yields null rather than a partial
        // list, and callers check for that.
        Cursor cursor;
        ArrayList<EventRecord> eventList = new ArrayList<EventRecord>();

        try {
            cursor = database.queryEvents();
            while (cursor.moveToNext()) {
                EventRecord ev = new EventRecord();
                ev.id = cursor.getInt(0);
                ev.eventName = cursor.getString(1);
                eventList.add(ev);
            }
            cursor.close();
        } catch (Exception e) {
            SymLog.error("PartnerReferral", "get Event Record Error : " + e);
            eventList = null;
        }
        return eventList;
    }

    /**
     * Called by ReportEventTask after a 2xx or 4xx reply.
     */
    static synchronized void deleteEvent(EventRecord eventRec) {
        database.deleteEvent(eventRec.id);
    }

    private static synchronized EventRecord saveEvent(String event) {
        EventRecord eventRec = new EventRecord();
        eventRec.id = database.insertEvent(event);
        // -1 is SQLiteDatabase.insert's failure value; returning null makes sendEvent return
        // false.
        if (eventRec.id == -1L) {
            SymLog.error("PartnerReferral", "save events error!");
            return null;
        } else {
            eventRec.eventName = event;
        }

        return eventRec;
    }

    static synchronized void deleteRequest(MirroredRecord mirrRec) {
        database.deleteRequest(mirrRec.id);
    }

    /**
     * Returns a record holding the new row id, or null if the insert fails.
     */
    static synchronized MirroredRecord saveRequest(String reqBody) {
        MirroredRecord mirrRec = new MirroredRecord();
        mirrRec.id = database.insertRequest(reqBody);
        if (mirrRec.id == -1L) {
            SymLog.error("PartnerReferral", "save events error!");
            return null;
        } else {
            mirrRec.requestBody = reqBody;
        }

        return mirrRec;
    }

    /**
     * get saved mirrored requests
     * @return mirrored request list
     */
    static ArrayList<MirroredRecord> getRequestRecords() {
        // Same as getEventRecords but over the request table.
        Cursor cursor;
        ArrayList<MirroredRecord> requestList = new ArrayList<MirroredRecord>();

        try {
            cursor = database.queryRequests();
            while (cursor.moveToNext()) {
                MirroredRecord reqRec = new MirroredRecord();
                reqRec.id = cursor.getInt(0);
                reqRec.requestBody = cursor.getString(1);
                requestList.add(reqRec);
            }
            cursor.close();
        } catch (Exception e) {
            SymLog.error("PartnerReferral", "get Event Record Error : " + e);
            requestList = null;
        }
        return requestList;
    }
}
