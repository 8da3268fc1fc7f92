/*
 * Builds the absolute path of partner.xml inside the app's private files directory and keeps it in
 * a static field, so later calls return the cached string without touching the Context.
 */
package com.lanretro.monitor.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

public final class PartnerFilePath {
    private static String cachedPath = null;

    public static String getPartnerFilePath(Context context) {
        String tempPartnerFilePath = null;

        if (cachedPath != null) {
            tempPartnerFilePath = cachedPath;
        } else {
            File privateDir = context.getFilesDir();

            // A null directory is logged and null is returned; nothing is cached, so the next call
            // tries again.
            if (privateDir == null) {
                Log.e("PartnerTracking", "Can't get APK private path!");
            } else {
                tempPartnerFilePath = privateDir.getAbsolutePath() + File.separator
                    + "partner.xml";
                cachedPath = tempPartnerFilePath;
            }
        }

        return tempPartnerFilePath;
    }
}
