package com.lanretro.partnerreferral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.monitor.utils.PartnerFilePath;
import com.lanretro.stubs.LocalServer;
import com.lanretro.stubs.ReportHandler;
import com.lanretro.util.SymUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Partner referral: install referrer, partner GET, mirror post to the stats server, retries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PartnerReferralTest {
    private Application app;
    private LocalServer server;
    private final ReportHandler stats = new ReportHandler();
    private final ReportHandler partner = new ReportHandler();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetProcessState();
        server = startServer(0);
        writeFile(new File(Environment.getExternalStorageDirectory(), "symantecnmsaddress.txt"),
                "liveupdate=http://127.0.0.1:1/\npartnerping=" + server.getUrl() + "n/p\n");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void installReferrerSendsPartnerGetWithTokensAndMirrorPost() throws Exception {
        writePartnerXml(server.getPort(), "acme");
        registerAsAppLauncher();

        installReferrer("utm_source=acme&utm_campaign=spring");

        ReportHandler.Report get = partner.next(10);
        assertNotNull("partner GET", get);
        assertEquals("GET", get.method);
        assertEquals("/partner/installation", get.path);
        FingerprintManager.getInstance().initialize(app);
        assertEquals(FingerprintManager.getInstance().getMid().toString(), get.params.get("id"));
        assertEquals("acme", get.params.get("src"));
        assertEquals(Build.MODEL, get.params.get("model"));
        assertEquals("1", get.params.get("v"));

        ReportHandler.Report mirror = stats.next(10);
        assertNotNull("mirror post", mirror);
        assertEquals("POST", mirror.method);
        assertEquals("/n/p", mirror.path);
        assertEquals("12090", mirror.params.get("module"));
        assertEquals("PartnerReferral", mirror.params.get("engine"));
        assertEquals("Acme Partner", mirror.params.get("partner"));
        assertEquals("installation", mirror.params.get("event"));
        assertEquals("acme", mirror.params.get("r_utm_source"));
        assertEquals("spring", mirror.params.get("r_utm_campaign"));
        assertEquals(get.params.get("id"), mirror.params.get("mid"));
        assertEquals(Build.MODEL, mirror.params.get("t_device_model"));

        waitUntilStored(0, 0);
    }

    @Test
    public void partnerMatchIsAPatternThatTheReferrerMatches() throws Exception {
        writePartnerXml(server.getPort(), "acme.*");
        registerAsAppLauncher();

        installReferrer("utm_source=acme-mobile");

        assertEquals("acme-mobile", partner.next(10).params.get("src"));
        waitUntilStored(0, 0);
    }

    @Test
    public void serverDownKeepsTheEventAndTheNextConnectivityChangeSendsIt() throws Exception {
        int port = server.getPort();
        server.stop();
        server = null;
        writePartnerXml(port, "acme");
        registerAsAppLauncher();

        installReferrer("utm_source=acme");
        waitForTasks();
        assertEquals(1, ReferralManager.getEventRecords().size());

        server = startServer(port);
        connectivityChange();

        ReportHandler.Report get = partner.next(10);
        assertNotNull("partner GET on retry", get);
        assertNotNull("mirror post on retry", stats.next(10));
        waitUntilStored(0, 0);
    }

    @Test
    public void repliesDecideWhatIsKept() throws Exception {
        writePartnerXml(server.getPort(), "acme");
        registerAsAppLauncher();

        // a 4xx from the partner drops the event, and nothing is mirrored
        partner.setStatus(404);
        installReferrer("utm_source=acme");
        assertNotNull(partner.next(10));
        waitForTasks();
        assertEquals(0, ReferralManager.getEventRecords().size());
        assertEquals(0, stats.count());

        // a 5xx from the stats server keeps the mirrored request, sent again on the next change
        partner.setStatus(200);
        stats.setStatus(503);
        ReferralManager.reportEvent("activation");
        assertEquals("/partner/activation", partner.next(10).path);
        ReportHandler.Report first = stats.next(10);
        assertEquals("activation", first.params.get("event"));
        waitForTasks();
        List<MirroredRecord> kept = ReferralManager.getRequestRecords();
        assertEquals(1, kept.size());
        assertEquals(first.body, kept.get(0).requestBody);

        stats.setStatus(200);
        connectivityChange();
        assertEquals(first.body, stats.next(10).body);
        waitUntilStored(0, 0);
    }

    private LocalServer startServer(int port) throws IOException {
        return new LocalServer(port).handle("/n/p", stats).handle("/partner/", partner).start();
    }

    /** What AppLauncher.onCreate does for partner referral. */
    private void registerAsAppLauncher() {
        ReferralManager.register(app, PartnerFilePath.getPartnerFilePath(app), 12090);
        String partnerPingServer = SymUtil.readSettingFromFile("partnerping", null);
        if (partnerPingServer != null) {
            ReferralManager.setServerUrl(partnerPingServer);
        }
    }

    private void installReferrer(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connectivityChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void writePartnerXml(int port, String match) throws IOException {
        StringBuilder events = new StringBuilder();
        for (String event : new String[] {"installation", "activation"}) {
            events.append("<event name=\"").append(event).append("\"><method>GET</method>")
                    .append("<scheme>http</scheme><host>127.0.0.1</host><port>").append(port)
                    .append("</port><path>partner/").append(event).append("</path>")
                    .append("<parameter name=\"id\" value=\"%mid%\"/>")
                    .append("<parameter name=\"src\" value=\"%referrer:utm_source%\"/>")
                    .append("<parameter name=\"model\" value=\"%device_model%\"/>")
                    .append("<parameter name=\"v\" value=\"1\"/></event>");
        }
        writeFile(new File(PartnerFilePath.getPartnerFilePath(app)),
                "<partners><partner source=\"%referrer:utm_source%\" match=\"" + match + "\" name=\"Acme Partner\">"
                        + events + "</partner></partners>");
    }

    private static void writeFile(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileWriter out = new FileWriter(file);
        try {
            out.write(text);
        } finally {
            out.close();
        }
    }

    /** The report threads are done once none of them is left. */
    private static void waitForTasks() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().startsWith("Report") && t.isAlive()) {
                    busy = true;
                }
            }
            if (!busy) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("report tasks still running");
    }

    private static void waitUntilStored(int events, int requests) throws InterruptedException {
        waitForTasks();
        assertEquals(events, ReferralManager.getEventRecords().size());
        assertEquals(requests, ReferralManager.getRequestRecords().size());
    }

    /** Static state a new app process starts without. */
    private static void resetProcessState() throws Exception {
        setStatic(ReferralManager.class, "database", null);
        setStatic(ReferralManager.class, "lastReportTime", 0L);
        setStatic(ReportEventTask.class, "running", false);
        setStatic(PartnerConfig.class, "statsUrl", "https://stats.example/n/p");
        PartnerConfig.getPartnerSources().clear();
        Field partners = PartnerConfig.class.getDeclaredField("partners");
        partners.setAccessible(true);
        ((List<?>) partners.get(null)).clear();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
