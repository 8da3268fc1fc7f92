package com.lanretro.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.service.CollectorService;
import com.lanretro.ping.NortonPingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    private static Intent wizardIntent(int launchFrom) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstLaunchWizardScreen.class);
        intent.putExtra("launch_from", launchFrom);
        return intent;
    }

    @Test
    public void firstStartOpensTheWizardAndFinishes() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(FirstLaunchWizardScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("launch_from", -1));
        assertTrue(start.isFinishing());
    }

    @Test
    public void agreeLeadsThroughTheIntroToTheHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<FirstLaunchWizardScreen> wizardCtl = Robolectric.buildActivity(FirstLaunchWizardScreen.class, wizardIntent(0)).setup();
        FirstLaunchWizardScreen wizard = wizardCtl.get();
        ((CheckBox) wizard.findViewById(R.id.allow_collector_check_box)).setChecked(true);
        wizard.findViewById(R.id.first_launch_wizard_agree_btn).performClick();

        assertTrue(LicenseManager.isEulaAccepted(app));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("allow_collector", false));
        Set<String> services = new HashSet<String>();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.contains(CollectorService.class.getName()));
        assertTrue(services.contains(NortonPingService.class.getName()));

        ShadowActivity.IntentForResult intro = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(SplashActivity.class.getName(), intro.intent.getComponent().getClassName());
        assertEquals(2000, intro.requestCode);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intro.intent).setup().get();
        ViewPager pager = (ViewPager) splash.findViewById(R.id.splash_view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.page_indicator_orange, shadowOf(((ImageView) splash.findViewById(R.id.dots_4)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.page_indicator_grey, shadowOf(((ImageView) splash.findViewById(R.id.dots)).getDrawable()).getCreatedFromResId());

        splash.findViewById(R.id.close_btn).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(1, shadowOf(splash).getResultCode());
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());

        shadowOf(wizard).receiveResult(intro.intent, 1, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wizard.isFinishing());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, home).setup().get();
        assertFalse(start.isFinishing());
        assertNotNull(start.findViewById(R.id.kill_all_apps_btn));
    }

    @Test
    public void wizardLinksOpenTheLicenceAndThePrivacyPolicy() {
        FirstLaunchWizardScreen wizard = Robolectric.buildActivity(FirstLaunchWizardScreen.class, wizardIntent(0)).setup().get();

        wizard.findViewById(R.id.first_wizard_link_text).performClick();
        assertEquals(EulaDisplayView.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        wizard.findViewById(R.id.privacy_policy_link_text).performClick();
        assertEquals(PrivacyPolicyDisplayView.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LicenseManager.isEulaAccepted(wizard));
    }

    @Test
    public void backOnTheWizardQuitsWithoutAccepting() {
        FirstLaunchWizardScreen wizard = Robolectric.buildActivity(FirstLaunchWizardScreen.class, wizardIntent(0)).setup().get();

        wizard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(wizard.isFinishing());
        assertFalse(LicenseManager.isEulaAccepted(wizard));
    }

    @Test
    public void introFromTheWidgetReturnsToTheWidgetWithoutOpeningHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("launch_from", 1)).setup().get();
        splash.findViewById(R.id.close_btn).performClick();
        assertEquals(2, shadowOf(splash).getResultCode());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        FirstLaunchWizardScreen wizard = Robolectric.buildActivity(FirstLaunchWizardScreen.class, wizardIntent(1)).setup().get();
        wizard.findViewById(R.id.first_launch_wizard_agree_btn).performClick();
        ShadowActivity.IntentForResult intro = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(1, intro.intent.getIntExtra("launch_from", -1));
        shadowOf(wizard).receiveResult(intro.intent, 2, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(wizard).getResultCode());
        assertTrue(wizard.isFinishing());
    }
}
