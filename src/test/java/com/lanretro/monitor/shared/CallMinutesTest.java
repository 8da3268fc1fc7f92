package com.lanretro.monitor.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;

import com.lanretro.monitor.service.UpdateService;
import com.lanretro.monitor.utils.OverageNotifier;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Call minutes: the call log copied into the call table, the minutes alert of the plan. */
@RunWith(RobolectricTestRunner.class)
public class CallMinutesTest {

    /** The phone's call log, as the test fills it. */
    public static class CallLogProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table calls (_id integer primary key, new integer, number text, numbertype integer,"
                    + " numberlabel text, duration integer, type integer, name text, date integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("calls", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("calls", null, values)));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ProviderInfo info = new ProviderInfo();
        info.authority = CallLog.AUTHORITY;
        Robolectric.buildContentProvider(CallLogProvider.class).create(info);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("phoneTotal", "10")
                .putString("usage_alert", "0.75").commit();
    }

    private void call(int type, int seconds, long minutesAgo) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, "5550100");
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DURATION, seconds);
        v.put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000L);
        v.put(CallLog.Calls.NEW, 1);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** Starts the update service for the call log as the call observer does, and waits for its alert. */
    private Notification runCallUpdate(int id) throws InterruptedException {
        Intent intent = new Intent(app, UpdateService.class).putExtra("Type", 11);
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
        // the service handles a call log change two seconds after it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Notification n = null;
        for (int i = 0; i < 80 && n == null; i++) {
            Thread.sleep(50);
            n = shadowOf(nm).getNotification(id);
        }
        // let the service finish (it refreshes the widgets after the alert) before the test ends
        for (int i = 0; i < 80 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        return n;
    }

    @Test
    public void callsPastTheAlertLevelNotify() throws Exception {
        call(CallLog.Calls.OUTGOING_TYPE, 300, 60);
        call(CallLog.Calls.INCOMING_TYPE, 200, 30);
        call(CallLog.Calls.MISSED_TYPE, 0, 20);

        // 5 + 4 (rounded up) minutes of the 10 minute plan, past 75 %
        Notification alert = runCallUpdate(3);
        assertNotNull(alert);
        assertEquals("You have used 9 call minutes; 1 left in your plan.", alert.tickerText.toString());
        // each call is stored once
        assertFalse(OverageNotifier.syncCallLog(app.getContentResolver(), app, true));
    }

    @Test
    public void outgoingOnlyRuleCountsOutgoingCalls() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("phoneRule", true).commit();
        call(CallLog.Calls.OUTGOING_TYPE, 300, 60);
        call(CallLog.Calls.INCOMING_TYPE, 200, 30);
        assertNull(runCallUpdate(3));
        call(CallLog.Calls.OUTGOING_TYPE, 170, 10);
        assertNotNull(runCallUpdate(3));
    }
}
