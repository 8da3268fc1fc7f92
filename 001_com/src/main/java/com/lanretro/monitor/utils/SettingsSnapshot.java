package com.lanretro.monitor.utils;

/**
 * The device settings a battery profile holds (one column of the battery profile table each).
 */
public final class SettingsSnapshot {
    public boolean wifiOn;
    public boolean mobileDataOn;
    public boolean bluetoothOn;
    public int ringerVibrateType;
    public boolean vibrateOnRing;
    public boolean hapticFeedbackOn;
    public boolean autoSyncOn;
    public boolean orientationOn;
    public int screenTimeout;
    public boolean autoBrightnessOn;
    public int brightness;
    public boolean silentModeOn;
    public int ringerVolume;
    public int mediaVolume;
    public boolean killBgAppsOn;
    public boolean isDefault;
}
