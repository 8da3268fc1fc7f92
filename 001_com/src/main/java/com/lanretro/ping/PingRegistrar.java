package com.lanretro.ping;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Registers this install with the weekly ping: when no install date was saved (the first-launch
 * wizard saves the date the user agreed), the date of the first ping run is kept as the install
 * date the weekly ping sends.
 */
public final class PingRegistrar {
    public static void register(Context context, PingTarget pt) {
        SharedPreferences prefs = context.getSharedPreferences("norton_ping_weekly_pref",
                Context.MODE_PRIVATE);
        if (prefs.getString("install_date", "").length() == 0) {
            prefs.edit().putString("install_date",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).commit();
        }
    }
}
