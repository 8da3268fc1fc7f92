package com.lanretro.liveupdate;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Makes signed LiveUpdate files for tests: the test CA (test resources, trusted only on the test
 * classpath, where its certificate stands in for the app's root) issues signer certificates, which
 * sign guard files (.grd) with detached CMS signatures (.sig).
 */
public final class TestSigner {
    public static final long DAY = 24L * 60 * 60 * 1000;

    public final PrivateKey key;
    public final X509Certificate cert;

    public TestSigner(PrivateKey key, X509Certificate cert) {
        this.key = key;
        this.cert = cert;
    }

    /** The test CA whose certificate tests install as the trusted root. */
    public static TestSigner testCa() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(resource("/com/lanretro/liveupdate/testca.pk8")));
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                TestSigner.class.getResourceAsStream("/com/lanretro/liveupdate/security/liveupdate_root.cer"));
        return new TestSigner(key, cert);
    }

    /** A CA of its own that nothing trusts. */
    public static TestSigner otherCa() throws Exception {
        KeyPair pair = newKeyPair();
        return new TestSigner(pair.getPrivate(), certificate(pair, "CN=Other CA", pair.getPrivate(), null,
                new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + 365 * DAY), true));
    }

    /** A signing certificate issued by this CA, valid from notBefore to notAfter. */
    public TestSigner issue(String name, Date notBefore, Date notAfter) throws Exception {
        KeyPair pair = newKeyPair();
        return new TestSigner(pair.getPrivate(), certificate(pair, "CN=" + name, key, cert, notBefore, notAfter, false));
    }

    public TestSigner issue(String name) throws Exception {
        return issue(name, new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + 365 * DAY));
    }

    /** Detached CMS signature of data, carrying this certificate. */
    public byte[] sign(byte[] data) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSigner(key, cert, CMSSignedDataGenerator.DIGEST_SHA256);
        generator.addCertificatesAndCRLs(CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(Collections.singletonList(cert)), "BC"));
        return generator.generate(new CMSProcessableByteArray(data), false, "BC").getEncoded();
    }

    /** Guard text for the application, listing the SHA-1 of each file. */
    public static byte[] guard(String application, File... files) throws Exception {
        StringBuilder text = new StringBuilder("[Package]\nApplication=" + application + "\n[Files]\n");
        for (File file : files) {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(readFile(file));
            text.append(file.getName()).append('=').append(String.format("%040x", new BigInteger(1, digest))).append('\n');
        }
        return text.toString().getBytes("UTF-8");
    }

    public static File write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    public static File zip(File file, Map<String, byte[]> entries) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            out.putNextEntry(new ZipEntry(entry.getKey()));
            out.write(entry.getValue());
            out.closeEntry();
        }
        out.close();
        return file;
    }

    public static void unzip(File file, File folder) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(file));
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            write(new File(folder, entry.getName()), out.toByteArray());
        }
        in.close();
    }

    public static byte[] readFile(File file) throws IOException {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    public static byte[] resource(String resource) throws IOException {
        InputStream in = TestSigner.class.getResourceAsStream(resource);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static X509Certificate certificate(KeyPair pair, String subject, PrivateKey issuerKey,
            X509Certificate issuer, Date notBefore, Date notAfter, boolean ca) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setSubjectDN(new javax.security.auth.x500.X500Principal(subject));
        generator.setIssuerDN(issuer == null ? new javax.security.auth.x500.X500Principal(subject) : issuer.getSubjectX500Principal());
        generator.setNotBefore(notBefore);
        generator.setNotAfter(notAfter);
        generator.setPublicKey(pair.getPublic());
        generator.setSignatureAlgorithm("SHA256WithRSAEncryption");
        generator.addExtension(X509Extensions.KeyUsage, true,
                new KeyUsage(ca ? KeyUsage.keyCertSign : KeyUsage.digitalSignature));
        if (ca) {
            generator.addExtension(X509Extensions.BasicConstraints, true,
                    new org.bouncycastle.asn1.x509.BasicConstraints(true));
        }
        return generator.generate(issuerKey, "BC");
    }
}
