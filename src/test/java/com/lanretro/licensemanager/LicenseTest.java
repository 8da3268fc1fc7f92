package com.lanretro.licensemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.vending.billing.MarketBillingService;
import com.lanretro.licensemanager.aminappbilling.iab.BillingSender;
import com.lanretro.licensemanager.ui.LicenseInfo;
import com.lanretro.licensemanager.ui.UnableToBillingUI;
import com.lanretro.monitor.PaidFeatureListView;
import com.lanretro.monitor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        freshStore(app);
    }

    /** No checker or Market connection left from an earlier test; this device's id; background data on. */
    private static void freshStore(Application app) throws Exception {
        setStatic(LicenseManager.class, "sChecker", null);
        setStatic(BillingSender.class, "mService", null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
    }

    /** Licenses the app as a purchase does: the Market notifies a purchase signed with the key of the test's own config. */
    public static void licenseByPurchase(Application app) throws Exception {
        freshStore(app);
        KeyPair store = newKeyPair();
        Context context = withConfig(app, "license_type=AM_INAPP\nsku=TEST\npublic_key="
                + Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP) + "\n");
        MarketBillingService market = MarketBillingService.install(app);
        LicenseManager.getChecker(context);
        idle();

        market.setPurchase(app.getPackageName(), "monitor_upgrade", store.getPrivate());
        awaitPurchaseInformation();
    }

    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /** The app as a test builds it, with the test's own licence config in place of raw/config. */
    private static Context withConfig(Application app, String config) {
        final byte[] bytes = config.getBytes();
        Resources base = app.getResources();
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return id == R.raw.config ? new ByteArrayInputStream(bytes) : super.openRawResource(id);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers the Market's notice, lets the app's purchase-information thread ask, delivers the answer. */
    private static void awaitPurchaseInformation() throws InterruptedException {
        idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("PurchaseInfoThread")) {
                thread.join(10000);
            }
        }
        idle();
    }

    private Intent lastSent(String action) {
        Intent found = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                found = sent;
            }
        }
        assertNotNull(action, found);
        return found;
    }

    @Test
    public void freshInstallIsFreeAndUnlicensedEvenOnceTheEulaIsAccepted() {
        assertFalse(LicenseManager.isEulaAccepted(app));
        LicenseManager.setEulaAccepted(app, true);
        assertTrue(LicenseManager.isEulaAccepted(app));

        assertFalse(LicenseManager.isLicenseValid(app));
        assertEquals("UNKNOWN", LicenseManager.getChecker(app).getLicenseStatus());
        assertEquals("free", LicenseManager.getLicenseType(app, "new_license_type"));
    }

    @Test
    public void withoutTheMarketUpgradeExplainsWhyAndCloses() {
        PaidFeatureListView view = Robolectric.buildActivity(PaidFeatureListView.class).setup().get();
        view.findViewById(R.id.upgrade).performClick();

        ShadowActivity.IntentForResult started = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(UnableToBillingUI.class.getName(), started.intent.getComponent().getClassName());
        UnableToBillingUI screen = Robolectric.buildActivity(UnableToBillingUI.class, started.intent).setup().get();
        assertEquals(app.getString(R.string.billing_market_not_install_error),
                ((TextView) screen.findViewById(R.id.cause_problem)).getText().toString());
        screen.findViewById(R.id.cancel).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(view).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
        assertTrue(view.isFinishing());
        assertFalse(LicenseManager.isLicenseValid(app));
    }

    @Test
    public void upgradeAsksTheMarketWhichAnswersUnpaid() {
        MarketBillingService.install(app);
        LicenseManager.getChecker(app);
        idle();
        PaidFeatureListView view = Robolectric.buildActivity(PaidFeatureListView.class).setup().get();

        view.findViewById(R.id.upgrade).performClick();
        idle();

        assertEquals(app.getString(R.string.subscription_canceled_txt), ShadowToast.getTextOfLatestToast());
        assertTrue(view.isFinishing());
        assertFalse(LicenseManager.isLicenseValid(app));
        assertTrue(BillingSender.getPurchaseEnable());
    }

    @Test
    public void purchaseNotSignedWithTheConfigsKeyLeavesTheLicenceInvalid() throws Exception {
        MarketBillingService market = MarketBillingService.install(app);
        LicenseManager.getChecker(app);
        idle();

        market.setPurchase(app.getPackageName(), "monitor_upgrade", newKeyPair().getPrivate());
        awaitPurchaseInformation();

        assertNotNull(lastSent("com.android.vending.billing.PURCHASE_STATE_CHANGED").getStringExtra("inapp_signature"));
        assertFalse(LicenseManager.isLicenseValid(app));
        assertEquals("free", LicenseManager.getLicenseType(app, "new_license_type"));
    }

    @Test
    public void signedPurchaseLicensesThisDeviceOnlyOnce() throws Exception {
        licenseByPurchase(app);

        assertTrue(LicenseManager.isLicenseValid(app));
        assertEquals("purchased", LicenseManager.getLicenseType(app, "new_license_type"));
        assertEquals(app.getString(R.string.subscription_success_txt), ShadowToast.getTextOfLatestToast());

        // the same signed data again: its nonce was used up, nothing changes
        Intent replay = lastSent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
        app.sendBroadcast(replay);
        idle();
        assertEquals("free", LicenseManager.getLicenseType(app, "old_license_type"));

        PaidFeatureListView view = Robolectric.buildActivity(PaidFeatureListView.class).setup().get();
        view.findViewById(R.id.upgrade).performClick();
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(LicenseInfo.class.getName(), info.getComponent().getClassName());
        LicenseInfo screen = Robolectric.buildActivity(LicenseInfo.class, info).setup().get();
        assertEquals("Perpetual", ((TextView) screen.findViewById(R.id.license_valid_until)).getText().toString());
        assertNotNull(info.getStringExtra("key_start"));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        assertFalse(LicenseManager.isLicenseValid(app));
    }
}
