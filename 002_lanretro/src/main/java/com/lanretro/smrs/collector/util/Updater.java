/*
 * Applies recognised keys from a Properties object to collector settings. update stores the
 * Properties in a field and checks each known key in turn. getProperty loads the key's cleaned-up
 * text into the shared value field, and parseNumber turns that field into a long. parseNumber has
 * to follow a getProperty call that returned true, because it reads whatever value that call left
 * behind.
 */
package com.lanretro.smrs.collector.util;

import android.content.Context;
import android.util.Log;

import com.lanretro.smrs.collector.CollectorSettings;

import java.util.Properties;

public class Updater {

    private static final String KEY_THROTTLE_END = "ThrottleEndRange";
    private static final String KEY_THROTTLE_START = "ThrottleStartRange";
    private static final String KEY_FULL_STATIC_UPLOAD_INTERVAL = "StaticUploadInterval";
    private static final String KEY_APK_THROTTLE_PERCENT = "ApkSubmitThrottlePercentage";
    private static final String KEY_MIN_VERSION = "MinimumVersion";
    private Properties p;
    /**
     * Holds the text from the most recent getProperty call, or null if that key was absent.
     */
    private String value = null;

    /**
     * Trims the text and strips one pair of surrounding quotes, so a padded "42" becomes 42 and a
     * bare "" becomes an empty string.
     */
    private boolean getProperty(String key) {
        boolean found = false;
        value = null;

        if (p.containsKey(key)) {
            value = p.getProperty(key);
            value = value.trim();

            if (value.equals("\"\"")) {
                value = "";
            } else if (value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            found = true;
        }

        return found;
    }

    /**
     * Parses only all-digit text. Inputs such as -5, 3.5, an empty string, or digits too large for
     * a long all give -1.
     */
    private long parseNumber() {
        long number = -1;
        if (value.matches("\\d+")) {
            try {
                number = Long.parseLong(value);
            } catch (NumberFormatException ignore) {
                // NO-OP
            }
        }
        return number;
    }

    public boolean update(Context c, final Properties props) {
        p = props;

        if (getProperty(KEY_MIN_VERSION)) {
            /*
             * When having the number parsed then persist it for later trip.
             */
            CollectorSettings.setMinVersion(c, parseNumber());
        }

        if (getProperty(KEY_THROTTLE_START)) {
            CollectorSettings.setThrottleStart(c, parseNumber());
        }

        if (getProperty(KEY_THROTTLE_END)) {
            CollectorSettings.setThrottleEnd(c, parseNumber());
        }

        if (getProperty(KEY_FULL_STATIC_UPLOAD_INTERVAL) == true) {
        }

        if (getProperty(KEY_APK_THROTTLE_PERCENT)) {
            CollectorSettings.setThrottleApkPercentage(c, parseNumber());
        }

        // A throttled device is only logged here, and only in debug mode. It does not change the
        // returned result.
        if (CollectorSettings.isDebug(c)) {
            if (CollectorSettings.isThrottled(c)) {
                Log.d("Smrs", "Oops, this devcice has been throttled!");
            }
        }

        return true;
    }
}
