package com.lanretro.guardverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.lanretro.liveupdate.TestSigner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageVerifierTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private TestSigner ca;
    private PackageVerifier verifier;
    private File tri;
    private File zip;

    @Before
    public void setUp() throws Exception {
        ca = TestSigner.testCa();
        verifier = new PackageVerifier();
        verifier.addCertificate(ca.cert.getEncoded());
        tri = TestSigner.write(temp.newFile("liveupdt.tri"), "[Item1]\nItemSeqData=5\n".getBytes("UTF-8"));
        zip = TestSigner.write(temp.newFile("package.zip"), "package".getBytes("UTF-8"));
    }

    private String[] signedGuard(TestSigner signer, byte[] guard) throws Exception {
        File grd = TestSigner.write(temp.newFile(), guard);
        File sig = TestSigner.write(temp.newFile(), signer.sign(guard));
        return new String[] {grd.getPath(), sig.getPath()};
    }

    @Test
    public void filesListedInAGuardSignedUnderTheTrustedRootVerify() throws Exception {
        String[] pair = signedGuard(ca.issue("LiveUpdate signer"), TestSigner.guard("Lanretro Monitor", tri, zip));
        verifier.addPackageFile(pair[0], pair[1]);

        assertEquals("Lanretro Monitor", verifier.verifyPackage(tri.getPath()));
        assertEquals("Lanretro Monitor", verifier.verifyPackage(zip.getPath()));
    }

    @Test
    public void guardsThatAreNotSignedUnderTheTrustedRootAreRefused() throws Exception {
        byte[] guard = TestSigner.guard("Lanretro Monitor", tri);

        String[] foreign = signedGuard(TestSigner.otherCa().issue("Other signer"), guard);
        assertRefused(foreign, VerificationException.class);

        long now = System.currentTimeMillis();
        TestSigner expired = ca.issue("Expired signer", new Date(now - 10 * TestSigner.DAY), new Date(now - TestSigner.DAY));
        assertRefused(signedGuard(expired, guard), VerificationException.class);

        String[] changed = signedGuard(ca.issue("LiveUpdate signer"), guard);
        TestSigner.write(new File(changed[0]), TestSigner.guard("Lanretro Monitor", tri, zip));
        assertRefused(changed, SignatureFormatException.class);
    }

    @Test
    public void filesChangedOrNotListedAreRefused() throws Exception {
        String[] pair = signedGuard(ca.issue("LiveUpdate signer"), TestSigner.guard("Lanretro Monitor", tri));
        verifier.addPackageFile(pair[0], pair[1]);

        try {
            verifier.verifyPackage(zip.getPath());
            fail("a file the guard does not list verified");
        } catch (UnknownPackageException expected) {
        }
        TestSigner.write(tri, "[Item1]\nItemSeqData=6\n".getBytes("UTF-8"));
        try {
            verifier.verifyPackage(tri.getPath());
            fail("a changed file verified");
        } catch (InvalidPackageException expected) {
        }
    }

    private void assertRefused(String[] pair, Class<? extends GuardException> type) throws Exception {
        try {
            verifier.addPackageFile(pair[0], pair[1]);
            fail("guard accepted, expected " + type.getSimpleName());
        } catch (GuardException e) {
            assertEquals(type, e.getClass());
        }
    }
}
