package com.lanretro.liveupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

// A class of its own: LiveupdateManager's instance must not have been set up by another test.
@RunWith(RobolectricTestRunner.class)
public class TimeChangedTest {

    @Test
    public void aClockChangeSetsNoAlarmBeforeTheEulaAndReSetsLiveUpdatesAfter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());

        LiveUpdateTest.startLiveUpdate(app);
        alarmManager.cancel(PendingIntent.getBroadcast(app, 0, new Intent(app, LiveupdateManager.class), 0));
        LiveupdateManager.getInstance().setScheduledTime(0);
        assertNull(alarms.peekNextScheduledAlarm());

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("LiveUpdate's alarm was not re-set", alarms.peekNextScheduledAlarm());
        assertEquals(LiveupdateManager.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }
}
