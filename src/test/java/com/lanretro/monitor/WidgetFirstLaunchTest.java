package com.lanretro.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.lanretro.monitor.receiver.MonitorAppWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WidgetFirstLaunchTest {

    @Test
    public void widgetRunsTheWizardThenItsPendingAction() {
        MonitorAppWidgetProvider.pendingAction = 3;
        WidgetFirstLaunchActivity launcher = Robolectric.buildActivity(WidgetFirstLaunchActivity.class).setup().get();

        ShadowActivity.IntentForResult wizard = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(FirstLaunchWizardScreen.class.getName(), wizard.intent.getComponent().getClassName());
        assertEquals(1, wizard.intent.getIntExtra("launch_from", -1));
        assertEquals(1000, wizard.requestCode);

        shadowOf(launcher).receiveResult(wizard.intent, Activity.RESULT_FIRST_USER, new Intent());
        assertEquals(StartActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void brightnessActivityAppliesTheLevelAndFinishes() {
        final boolean[] finished = new boolean[1];
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished[0] = true;
            }
        }, new IntentFilter("com.lanretro.monitor.BRIGHTNESS_SEEKBAR_FINISH"));

        EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class,
                new Intent(app, EmptyActivity.class).putExtra("brightness", 100)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertTrue(finished[0]);
        assertTrue(empty.isFinishing());
    }
}
