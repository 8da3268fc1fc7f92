package com.lanretro.android.mid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * Gives the machine id (MID) of this device: a UUID made from the device's Android id and build
 * fingerprint, the same for every call on the same device.
 */
public final class FingerprintManager {
    private static final FingerprintManager INSTANCE = new FingerprintManager();

    private UUID mid;

    private FingerprintManager() {
    }

    public static FingerprintManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        if (mid == null) {
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
            mid = UUID.nameUUIDFromBytes((androidId + "|" + Build.FINGERPRINT).getBytes());
        }
    }

    public synchronized UUID getMid() {
        return mid;
    }
}
