package com.lanretro.monitor.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;

/** The ringer's vibrate setting and the "vibrate when ringing" system setting. */
public final class VibrateHelper {
    /** @return AudioManager.VIBRATE_SETTING_OFF, _ON or _ONLY_SILENT */
    public static int getVibrateState(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
    }

    public static void setVibrateState(Context context, int state) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, state);
    }

    /** @return whether the device has a vibrator, when asked to check */
    public static boolean canVibrate(Context context, boolean check) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        return check && vibrator != null && vibrator.hasVibrator();
    }

    public static boolean shouldVibrate(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);
    }

    public static boolean isVibrateOnRing(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "vibrate_when_ringing", 0) == 1;
    }

    public static void setVibrateOnRing(Context context, boolean on) {
        Settings.System.putInt(context.getContentResolver(), "vibrate_when_ringing", on ? 1 : 0);
    }
}
