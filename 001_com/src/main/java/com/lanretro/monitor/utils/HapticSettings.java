package com.lanretro.monitor.utils;

import android.content.Context;
import android.provider.Settings;

/** The system setting for haptic feedback on touch. */
public final class HapticSettings {
    public static boolean isHapticFeedbackOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
    }

    public static void setHapticFeedbackOn(Context context, boolean on) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, on ? 1 : 0);
    }
}
