package com.lanretro.monitor.utils;

/**
 * Column indexes of the battery profile table in a cursor.
 */
public final class ColumnIndexes {
    public int wifiOnIndex;
    public int mobileDataOnIndex;
    public int bluetoothOnIndex;
    public int ringerVibrateTypeIndex;
    public int hapticFeedbackOnIndex;
    public int autoSyncOnIndex;
    public int orientationOnIndex;
    public int screenTimeoutIndex;
    public int autoBrightnessOnIndex;
    public int brightnessIndex;
    public int silentModeOnIndex;
    public int ringerVolumeIndex;
    public int mediaVolumeIndex;
    public int killBgAppsOnIndex;
}
