package com.lanretro.smrs.collector.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the collector.settings file delivered with the engine (key=value lines).
 */
public class SettingsUpdate {

    public static Properties loadFromCCSettings(InputStream in) {
        Properties p = new Properties();
        try {
            p.load(in);
        } catch (IOException e) {
            Log.w("Smrs", "read settings fail:" + e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return p;
    }
}
