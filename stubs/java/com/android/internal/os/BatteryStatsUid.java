/*
 * Part of the stand-in for the platform's battery statistics (see BatteryStatsImpl): a uid's record,
 * of the platform's type the app's proxies reflect on. It knows the uid's processes (BatteryStatsProc);
 * each other member answers 0, null or nothing.
 */
package com.android.internal.os;

import android.os.BatteryStats;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.util.SparseIntArray;

public final class BatteryStatsUid extends BatteryStats.Uid {
    final int uid;
    final ArrayMap<String, BatteryStatsProc> processes = new ArrayMap<String, BatteryStatsProc>();

    BatteryStatsUid(int uid) {
        this.uid = uid;
    }

    public ArrayMap<String, ? extends BatteryStats.Uid.Wakelock> getWakelockStats() { return null; }
    public BatteryStats.Timer getMulticastWakelockStats() { return null; }
    public ArrayMap<String, ? extends BatteryStats.Timer> getSyncStats() { return null; }
    public ArrayMap<String, ? extends BatteryStats.Timer> getJobStats() { return null; }
    public ArrayMap<String, SparseIntArray> getJobCompletionStats() { return null; }
    public BatteryStats.Timer getAggregatedPartialWakelockTimer() { return null; }
    public SparseArray<? extends BatteryStats.Uid.Sensor> getSensorStats() { return null; }
    public SparseArray<? extends BatteryStats.Uid.Pid> getPidStats() { return null; }
    public ArrayMap<String, ? extends BatteryStats.Uid.Proc> getProcessStats() { return processes; }
    public ArrayMap<String, ? extends BatteryStats.Uid.Pkg> getPackageStats() { return null; }
    public double getProportionalSystemServiceUsage() { return 0; }
    public BatteryStats.ControllerActivityCounter getWifiControllerActivity() { return null; }
    public BatteryStats.ControllerActivityCounter getBluetoothControllerActivity() { return null; }
    public BatteryStats.ControllerActivityCounter getModemControllerActivity() { return null; }
    public int getUid() { return uid; }
    public void noteWifiRunningLocked(long a) { }
    public void noteWifiStoppedLocked(long a) { }
    public void noteFullWifiLockAcquiredLocked(long a) { }
    public void noteFullWifiLockReleasedLocked(long a) { }
    public void noteWifiScanStartedLocked(long a) { }
    public void noteWifiScanStoppedLocked(long a) { }
    public void noteWifiBatchedScanStartedLocked(int a, long b) { }
    public void noteWifiBatchedScanStoppedLocked(long a) { }
    public void noteWifiMulticastEnabledLocked(long a) { }
    public void noteWifiMulticastDisabledLocked(long a) { }
    public void noteActivityResumedLocked(long a) { }
    public void noteActivityPausedLocked(long a) { }
    public long getWifiRunningTime(long a, int b) { return 0; }
    public long getFullWifiLockTime(long a, int b) { return 0; }
    public long getWifiScanTime(long a, int b) { return 0; }
    public int getWifiScanCount(int a) { return 0; }
    public BatteryStats.Timer getWifiScanTimer() { return null; }
    public int getWifiScanBackgroundCount(int a) { return 0; }
    public long getWifiScanActualTime(long a) { return 0; }
    public long getWifiScanBackgroundTime(long a) { return 0; }
    public BatteryStats.Timer getWifiScanBackgroundTimer() { return null; }
    public long getWifiBatchedScanTime(int a, long b, int c) { return 0; }
    public int getWifiBatchedScanCount(int a, int b) { return 0; }
    public long getWifiMulticastTime(long a, int b) { return 0; }
    public BatteryStats.Timer getAudioTurnedOnTimer() { return null; }
    public BatteryStats.Timer getVideoTurnedOnTimer() { return null; }
    public BatteryStats.Timer getFlashlightTurnedOnTimer() { return null; }
    public BatteryStats.Timer getCameraTurnedOnTimer() { return null; }
    public BatteryStats.Timer getForegroundActivityTimer() { return null; }
    public BatteryStats.Timer getForegroundServiceTimer() { return null; }
    public BatteryStats.Timer getBluetoothScanTimer() { return null; }
    public BatteryStats.Timer getBluetoothScanBackgroundTimer() { return null; }
    public BatteryStats.Timer getBluetoothUnoptimizedScanTimer() { return null; }
    public BatteryStats.Timer getBluetoothUnoptimizedScanBackgroundTimer() { return null; }
    public BatteryStats.Counter getBluetoothScanResultCounter() { return null; }
    public BatteryStats.Counter getBluetoothScanResultBgCounter() { return null; }
    public long[] getCpuFreqTimes(int a) { return null; }
    public long[] getScreenOffCpuFreqTimes(int a) { return null; }
    public long getCpuActiveTime() { return 0; }
    public long getCpuActiveTime(int a) { return 0; }
    public long[] getCpuClusterTimes() { return null; }
    public boolean getCpuFreqTimes(long[] a, int b) { return false; }
    public boolean getScreenOffCpuFreqTimes(long[] a, int b) { return false; }
    public long getProcessStateTime(int a, long b, int c) { return 0; }
    public BatteryStats.Timer getProcessStateTimer(int a) { return null; }
    public BatteryStats.Timer getVibratorOnTimer() { return null; }
    public void noteUserActivityLocked(int a) { }
    public boolean hasUserActivity() { return false; }
    public int getUserActivityCount(int a, int b) { return 0; }
    public boolean hasNetworkActivity() { return false; }
    public long getNetworkActivityBytes(int a, int b) { return 0; }
    public long getNetworkActivityPackets(int a, int b) { return 0; }
    public long getMobileRadioActiveTime(int a) { return 0; }
    public long getMobileRadioActiveTimeInProcessState(int a) { return 0; }
    public int getMobileRadioActiveCount(int a) { return 0; }
    public long getUserCpuTimeUs(int a) { return 0; }
    public long getSystemCpuTimeUs(int a) { return 0; }
    public long getTimeAtCpuSpeed(int a, int b, int c) { return 0; }
    public long getMobileRadioApWakeupCount(int a) { return 0; }
    public long getWifiRadioApWakeupCount(int a) { return 0; }
    public void getDeferredJobsCheckinLineLocked(StringBuilder a, int b) { }
    public void getDeferredJobsLineLocked(StringBuilder a, int b) { }
    public long getBluetoothEnergyConsumptionUC() { return 0; }
    public long getBluetoothEnergyConsumptionUC(int a) { return 0; }
    public long getCpuEnergyConsumptionUC() { return 0; }
    public long getCpuEnergyConsumptionUC(int a) { return 0; }
    public long getGnssEnergyConsumptionUC() { return 0; }
    public long getMobileRadioEnergyConsumptionUC() { return 0; }
    public long getMobileRadioEnergyConsumptionUC(int a) { return 0; }
    public long getScreenOnEnergyConsumptionUC() { return 0; }
    public long getWifiEnergyConsumptionUC() { return 0; }
    public long getWifiEnergyConsumptionUC(int a) { return 0; }
    public long getCameraEnergyConsumptionUC() { return 0; }
    public long[] getCustomEnergyConsumerBatteryConsumptionUC() { return null; }
}
