package com.lanretro.liveupdate.security;

import com.lanretro.guardverify.GuardException;
import com.lanretro.guardverify.PackageVerifier;
import com.lanretro.liveupdate.util.LiveUpdateDeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Checks downloaded LiveUpdate files against the signed .grd/.sig pairs of the catalog,
 * trusting the root certificate that ships with the app (liveupdate_root.cer beside this class).
 */
public final class SecurityVerifier {
    private static final int OK = 0;
    private static final int ERROR_INIT = 1;
    private static final int ERROR_GUARD = 2;
    private static final int ERROR_NO_GUARD = 3;
    private static final int ERROR_PACKAGE = 4;

    private boolean securityEnabled = true;
    private PackageVerifier verifier = null;

    public void setSecurityEnabled(boolean enabled) {
        securityEnabled = enabled;
    }

    public int init() {
        if (!securityEnabled) {
            return OK;
        }
        try {
            verifier = new PackageVerifier();
            verifier.addCertificate(readRootCertificate());
            return OK;
        } catch (Exception e) {
            LiveUpdateDeviceUtils.logDebug("Cannot load the trusted root certificate: " + e);
            verifier = null;
            return ERROR_INIT;
        }
    }

    public int loadFromDirectory(File dir) {
        if (!securityEnabled) {
            return OK;
        }
        if (verifier == null) {
            return ERROR_INIT;
        }
        File[] files = dir.listFiles();
        int loaded = 0;
        for (int i = 0; files != null && i < files.length; i++) {
            String path = files[i].getPath();
            if (!path.endsWith(".grd")) {
                continue;
            }
            try {
                verifier.addPackageFile(path, path.substring(0, path.length() - 4) + ".sig");
                loaded++;
            } catch (GuardException e) {
                LiveUpdateDeviceUtils.logDebug(e.getMessage());
                return ERROR_GUARD;
            }
        }
        return loaded == 0 ? ERROR_NO_GUARD : OK;
    }

    public int verifyPackage2(File file) {
        if (!securityEnabled) {
            return OK;
        }
        if (verifier == null) {
            return ERROR_INIT;
        }
        try {
            verifier.verifyPackage(file.getPath());
            return OK;
        } catch (GuardException e) {
            LiveUpdateDeviceUtils.logDebug(e.getMessage());
            return ERROR_PACKAGE;
        }
    }

    public void unload() {
        if (verifier != null) {
            verifier.clear();
        }
    }

    private static byte[] readRootCertificate() throws IOException {
        InputStream in = SecurityVerifier.class.getResourceAsStream("liveupdate_root.cer");
        if (in == null) {
            throw new IOException("liveupdate_root.cer not found");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
