/*
 * Reads and writes the app's settings through Android SharedPreferences. User settings, alert
 * levels, alert timestamps and battery-profile selections live in the default preference file.
 * Traffic counters and some timestamps live in named private files ("network", "alarms",
 * "auto_kill_last_trigger_time", "server_check_time"), reached through getNetworkLong and
 * setNetworkLong or opened directly. Several readers write a default back when a key is missing,
 * so a read can change storage. The migrate methods turn legacy keys into current ones and delete
 * the old keys. Each write is committed synchronously with commit(), so callers on the main thread
 * block on disk I/O.
 */
package com.lanretro.monitor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanretro.monitor.ApkInstaller;
import com.lanretro.monitor.AppDetailsView;
import com.lanretro.monitor.AppListView;
import com.lanretro.monitor.BatteryAppUsageView;
import com.lanretro.monitor.DeviceInfoView;
import com.lanretro.monitor.OverageProtectionView;
import com.lanretro.monitor.R;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class SettingsStore {
  /**
   * Key names for the sleep saver start and stop times, read and written by
   * getSleepSaverStartTime, setSleepSaverStartTime, getSleepSaverStopTime and
   * setSleepSaverStopTime; the fields are public and not final, so any reassignment changes which
   * key those methods use.
   */
  public static String sleepSaverStartKey = "sleep_saver_start_time";
  public static String sleepSaverStopKey = "sleep_saver_stop_time";

  /**
   * Module identifiers: the simple class names of six view or installer classes, followed by five
   * literal names for entries that have no class in this list.
   */
  public static String[] moduleNames = { AppListView.class.getSimpleName(), AppDetailsView.class.getSimpleName(),
      DeviceInfoView.class.getSimpleName(), OverageProtectionView.class.getSimpleName(),
      ApkInstaller.class.getSimpleName(), BatteryAppUsageView.class.getSimpleName(), "KillAppAction",
      "MoveToSdcardAction", "ClearCacheAction", "UninstallAppAction", "NortonBanner" };

  // Names of the built-in battery profiles
  public static final List<String> standardProfileNames = Arrays.asList(new String[] { "Least Usage", "Less Usage",
      "Standard Usage", "None", "Last" });

  // Migration Methods

  /**
   * Used to ensure settings will be from the current version after upgrading
   */
  static public boolean migrateLegacyAlertSettings(Context mContext) {
    // Returns true only when the legacy "alertOn" key existed, so a caller can tell whether a
    // migration happened on this launch.
    boolean didMigrate = false;

    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    if (settings.contains("alertOn")) {
      boolean alertOn = settings.getBoolean("alertOn", false);
      // A disabled legacy alert becomes the "-1" sentinel, which isUsageAlertEnabled reads as off;
      // an enabled one copies the old "alertLevel" string, or "0.85" if that key is absent.
      if (!alertOn) {
        settings.edit().putString("usage_alert", "-1").commit();
      } else {
        String alertPercent = settings.getString("alertLevel", "0.85");
        settings.edit().putString("usage_alert", alertPercent).commit();
      }
      // Both legacy keys are removed after the new value is written, so a second call finds no
      // "alertOn" and returns false without touching "usage_alert".
      settings.edit().remove("alertOn").commit();
      settings.edit().remove("alertLevel").commit();
      didMigrate = true;
    }
    return didMigrate;
  }

  static public boolean isUsageAlertEnabled(Context mContext) {
    // readDoubleSetting stores "0.75" when the key is missing, so a first call returns true and
    // leaves a default behind; only a stored value that parses to -1 ("-1" or "-1.0") turns the
    // alert off.
    return readDoubleSetting(mContext, "usage_alert", "0.75") != -1;
  }

  static public boolean isRoamingUsageAlertEnabled(Context mContext) {
    // Same sentinel rule as isUsageAlertEnabled, applied to the roaming key; a missing key gets
    // "0.75" written and counts as enabled.
    return readDoubleSetting(mContext, "roamingUsageAlert", "0.75") != -1;
  }

  static public boolean isBatteryDefaultPromptShown(Context mContext) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    return settings.getBoolean("BATTERY_DEFAULT_PROMPT_SHOWN", false);
  }

  static public void setBatteryDefaultPromptShown(Context mContext, boolean isShown) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean("BATTERY_DEFAULT_PROMPT_SHOWN", true);
    editor.commit();
  }

  static public int getBillingStartDay(Context ctx) {
    // Billing start day; a missing or empty value is stored as "1" and returned, and a value equal
    // to the localized "unlimited" string yields 0.
    return readIntSetting(ctx, "billingStart", "1");
  }

  static public int getPhoneTotal(Context ctx) {
    // The phone, SMS and roaming totals below all go through readIntSetting with default "0", so
    // an unset or "unlimited" total reads as 0.
    return readIntSetting(ctx, "phoneTotal", "0");
  }

  static public int getSmsTotal(Context ctx) {
    return readIntSetting(ctx, "smsTotal", "0");
  }

  static public int getPhoneRoamTotal(Context ctx) {
    return readIntSetting(ctx, "phoneRoamTotal", "0");
  }

  static public int getSmsRoamTotal(Context ctx) {
    return readIntSetting(ctx, "smsRoamTotal", "0");
  }

  static public long getMobileTotal(Context ctx) {
    // Mobile, roaming mobile and wifi totals are kept as strings and parsed to long by
    // readLongSetting, which also maps the localized "unlimited" string to 0.
    return readLongSetting(ctx, "mobileTotal", "0");
  }

  static public long getMobileRoamTotal(Context ctx) {
    return readLongSetting(ctx, "mobileRoamTotal", "0");
  }

  static public long getWifiTotal(Context ctx) {
    return readLongSetting(ctx, "wifiTotal", String.valueOf(0L));
  }

  public static String getStringPref(Context context, String key) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // The "usage_alert" value is rewritten from "-1" to "-1.0" before it is returned, so callers
    // comparing strings always see the same disabled form that readDoubleSetting and
    // getUsageAlertLevel also produce; both forms parse to -1.
    if (key.equals("usage_alert")) {
      if (settings.contains(key)
          && settings.getString(key, "0.75").equals("-1")) {
        settings.edit().putString(key, "-1.0").commit();
      }
    }
    // A key that does not exist comes back as the empty string, not null.
    return settings.getString(key, "");
  }

  public static void putStringPref(Context context, String key, String value) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putString(key, value).commit();
  }

  public static void setMobileLastOn(Context context, boolean on) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putBoolean("is_mobile_last_on", on).commit();
  }

  public static void setWifiFileExist(Context context, boolean on) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putBoolean("is_wifi_file_exist", on).commit();
  }

  public static void setTotalReceive(Context context, long total) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putLong("total_receive", total).commit();
  }

  public static void setTotalSend(Context context, long total) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putLong("total_send", total).commit();
  }

  static public boolean isPhoneRuleEnabled(Context ctx) {
    // The four rule flags go through readBooleanSetting, which writes false the first time a key
    // is missing, so the key exists after the first read.
    return readBooleanSetting(ctx, "phoneRule", false);
  }

  static public boolean isSmsRuleEnabled(Context ctx) {
    return readBooleanSetting(ctx, "smsRule", false);
  }

  static public boolean isRoamingPhoneRuleEnabled(Context ctx) {
    return readBooleanSetting(ctx, "roamingPhoneRule", false);
  }

  static public boolean isRoamingSmsRuleEnabled(Context ctx) {
    return readBooleanSetting(ctx, "roamingSmsRule", false);
  }

  static public long getLastSmsAlertTime(Context mContext) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    // Alert timestamps default to -1 when no alert has been recorded; a caller can treat -1 as
    // "never alerted".
    return (settings.getLong("lastSMSAlert", -1));
  }

  static public void setLastSmsAlertTime(Context mContext, long lastSmsAlertTime) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong("lastSMSAlert", lastSmsAlertTime);
    editor.commit();
  }

  static public long getLastRoamingSmsAlertTime(Context mContext) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    return (settings.getLong("lastRoamingSMSAlert", -1));
  }

  static public void setLastRoamingSmsAlertTime(Context mContext, long lastRoamingSmsAlertTime) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong("lastRoamingSMSAlert", lastRoamingSmsAlertTime);
    editor.commit();
  }

  static public long getLastMobileAlertTime(Context mContext) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    return (settings.getLong("lastMobileAlert", -1));
  }

  static public boolean isMobileLastOn(Context mContext) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    return (settings.getBoolean("is_mobile_last_on", false));
  }

  static public boolean isWifiFileExist(Context mContext) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    return (settings.getBoolean("is_wifi_file_exist", false));
  }

  static public long getTotalReceive(Context mContext) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    return (settings.getLong("total_receive", 0));
  }

  static public long getTotalSend(Context mContext) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    return (settings.getLong("total_send", 0));
  }

  static public void setLastMobileAlertTime(Context mContext, long lastMobileAlertTime) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong("lastMobileAlert", lastMobileAlertTime);
    editor.commit();
  }

  static public long getLastRoamingMobileAlertTime(Context mContext) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    return (settings.getLong("lastRoamingMobileAlert", -1));
  }

  static public void setLastRoamingMobileAlertTime(Context mContext, long lastRoamingMobileAlertTime) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong("lastRoamingMobileAlert", lastRoamingMobileAlertTime);
    editor.commit();
  }

  static public long getLastWifiAlertTime(Context mContext) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    return (settings.getLong("lastWIFIAlert", -1));
  }

  static public void setLastWifiAlertTime(Context mContext, long lastWifiAlertTime) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong("lastWIFIAlert", lastWifiAlertTime);
    editor.commit();
  }

  static public long getLastPhoneAlertTime(Context mContext) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    return (settings.getLong("lastPhoneAlert", -1));
  }

  static public void setLastPhoneAlertTime(Context mContext, long lastPhoneAlertTime) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong("lastPhoneAlert", lastPhoneAlertTime);
    editor.commit();
  }

  static public long getLastRoamingPhoneAlertTime(Context mContext) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    return (settings.getLong("lastRoamingPhoneAlert", -1));
  }

  static public void setLastRoamingPhoneAlertTime(Context mContext, long lastRoamingPhoneAlertTime) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong("lastRoamingPhoneAlert", lastRoamingPhoneAlertTime);
    editor.commit();
  }

  static public boolean isLocalPlanSetting(Context mContext) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    // Plan-setting flags default to true when the key has never been written.
    return (settings.getBoolean("localPlanSetting", true));
  }

  static public boolean isRoamingPlanSetting(Context mContext) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    return (settings.getBoolean("roamingPlanSetting", true));
  }

  static public boolean isLocalPlanSelected(Context mContext) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    // The plan counts as selected only when the stored string is exactly "1"; the default is "1",
    // so an unset key reads as selected and any other string, such as "0", reads as not selected.
    return (("1".equals(settings.getString("localPlanSet", "1"))));
  }

  static public void setLocalPlanSet(Context mContext, String localPlanSet) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString("localPlanSet", localPlanSet);
    editor.commit();
  }

  static public boolean isRoamingPlanSelected(Context mContext) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    return (("1".equals(settings.getString("roamingPlanSet", "1"))));
  }

  static public void setRoamingPlanSet(Context mContext, String roamingPlanSet) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString("roamingPlanSet", roamingPlanSet);
    editor.commit();
  }

  /**
   * Reads an integer held as a string preference. An empty or missing value is replaced on disk by
   * defaultValue, which is then parsed. A value equal to the localized "unlimited" resource string
   * returns 0, and any other value is parsed with NumberFormatUtils.parseInt. Example: key
   * "billingStart" missing, default "1": "1" is stored and 1 returned. If the key holds a
   * non-string type, SharedPreferences.getString throws ClassCastException.
   */
  private static int readIntSetting(Context mContext, String prefKey, String defaultValue) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    int retval = 0;
    if (settings.getString(prefKey, "").equals("")) {
      SharedPreferences.Editor editor = settings.edit();
      editor.putString(prefKey, defaultValue);
      editor.commit();
      retval = NumberFormatUtils.parseInt(defaultValue);
    } else {
      // The "unlimited" check compares against the current locale's resource string, so a value
      // saved under another language is not matched here and goes to parseInt.
      if (!settings.getString(prefKey, "").equals(
              mContext.getResources().getString(R.string.unlimited))) {
        retval = NumberFormatUtils.parseInt(settings.getString(prefKey, defaultValue));
      }
    }
    return retval;
  }

  /**
   * Parallel to readIntSetting, for long values; when the stored value is empty or missing it
   * writes defaultValue back and returns retval as initialized.
   */
  private static long readLongSetting(Context mContext, String prefKey, String defaultValue) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    long retval = 0;
    if (settings.getString(prefKey, "").equals("")) {
      SharedPreferences.Editor editor = settings.edit();
      editor.putString(prefKey, defaultValue);
      editor.commit();
    } else {
      if (!settings.getString(prefKey, "").equals(
              mContext.getResources().getString(R.string.unlimited))) {
        retval = NumberFormatUtils.parseLong(settings.getString(prefKey, defaultValue));
      }
    }
    return retval;
  }

  /**
   * Parses with Locale.US, so stored strings are expected to use a dot as the decimal separator,
   * unlike getUsageAlertLevel, which parses with the caller's locale. A missing key gets
   * defaultValue written first. Unlike readIntSetting this checks contains(), so an empty string
   * that is present is passed to parseDouble as it stands.
   */
  private static double readDoubleSetting(Context mContext, String prefKey, String defaultValue) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    if (!settings.contains(prefKey)) {
      SharedPreferences.Editor editor = settings.edit();
      editor.putString(prefKey, defaultValue);
      editor.commit();
    } else if (prefKey.equals("usage_alert")) {
      if (settings.getString(prefKey, "0.75").equals("-1")) {
        settings.edit().putString(prefKey, "-1.0").commit();
      }
    }
    return NumberFormatUtils.parseDouble(settings.getString(prefKey, defaultValue), Locale.US);
  }

  /**
   * Writes defaultValue on first access so the key exists afterwards; later calls return the
   * stored flag whatever defaultValue they pass.
   */
  private static boolean readBooleanSetting(Context mContext, String prefKey, boolean defaultValue) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    if (!settings.contains(prefKey)) {
      SharedPreferences.Editor editor = settings.edit();
      editor.putBoolean(prefKey, defaultValue);
      editor.commit();
    }
    // The primitive from getBoolean is boxed by Boolean.valueOf and unboxed again on return, so
    // the result equals the stored flag.
    return Boolean.valueOf(settings.getBoolean(prefKey, defaultValue));

  }

  public static void setLastNetStat(Context ctx, long lastNetStat) {
    // Network counters live in the separate private "network" file, not the default preferences,
    // so clearing the default settings leaves them in place.
    setNetworkLong(ctx, "network", "lastNetStat", lastNetStat);
  }

  public static long getLastNetStat(Context ctx) {
    // The last net stat and boot time default to 0, while the traffic and call-time values below
    // default to -1, so the two groups use different "not yet recorded" sentinels.
    return getNetworkLong(ctx, "network", "lastNetStat", 0);
  }

  public static void setLastWifiSent(Context ctx, long lastWifiSent) {
    setNetworkLong(ctx, "network", "lastWifiSent", lastWifiSent);
  }

  public static long getLastWifiSent(Context ctx) {
    return getNetworkLong(ctx, "network", "lastWifiSent", -1);
  }

  public static void setLastWifiRecv(Context ctx, long lastWifiRecv) {
    setNetworkLong(ctx, "network", "lastWifiRecv", lastWifiRecv);
  }

  public static long getLastWifiRecv(Context ctx) {
    return getNetworkLong(ctx, "network", "lastWifiRecv", -1);
  }

  public static void setLastDataSent(Context ctx, long lastDataSent) {
    setNetworkLong(ctx, "network", "lastDataSent", lastDataSent);
  }

  public static long getLastDataSent(Context ctx) {
    return getNetworkLong(ctx, "network", "lastDataSent", -1);
  }

  public static void setLastDataRecv(Context ctx, long lastDataRecv) {
    setNetworkLong(ctx, "network", "lastDataRecv", lastDataRecv);
  }

  public static long getLastDataRecv(Context ctx) {
    return getNetworkLong(ctx, "network", "lastDataRecv", -1);
  }

  public static void setLastWimaxSent(Context ctx, long lastWimaxSent) {
    setNetworkLong(ctx, "network", "lastWimaxSent", lastWimaxSent);
  }

  public static long getLastWimaxSent(Context ctx) {
    return getNetworkLong(ctx, "network", "lastWimaxSent", -1);
  }

  public static void setLastWimaxRecv(Context ctx, long lastWimaxRecv) {
    setNetworkLong(ctx, "network", "lastWimaxRecv", lastWimaxRecv);
  }

  public static long getLastWimaxRecv(Context ctx) {
    return getNetworkLong(ctx, "network", "lastWimaxRecv", -1);
  }

  public static void setBootTime(Context ctx, long bootTime) {
    setNetworkLong(ctx, "network", "bootTime", bootTime);
  }

  public static long getBootTime(Context ctx) {
    return getNetworkLong(ctx, "network", "bootTime", 0);
  }

  public static long getLastCdmaCallTime(Context ctx) {
    return getNetworkLong(ctx, "network", "lastCDMACallTime", -1);
  }

  public static void setLastCdmaCallTime(Context ctx, long lastCdmaCallTime) {
    setNetworkLong(ctx, "network", "lastCDMACallTime", lastCdmaCallTime);
  }

  public static long getLastCdmaEndCallTime(Context ctx) {
    return getNetworkLong(ctx, "network", "lastCDMAEndCallTime", -1);
  }

  public static void setLastCdmaEndCallTime(Context ctx, long lastCdmaCallTime) {
    setNetworkLong(ctx, "network", "lastCDMAEndCallTime", lastCdmaCallTime);
  }

  public static long getLastAlarmSet(Context ctx) {
    // Alarm timestamps use their own "alarms" file under the item key "lastSet"; the auto-kill
    // trigger time reuses the same item key in a different file, so the two never collide.
    return getNetworkLong(ctx, "alarms", "lastSet", -1);
  }

  public static void setLastAlarmSet(Context ctx, long lastSet) {
    setNetworkLong(ctx, "alarms", "lastSet", lastSet);
  }

  /**
   * Opens the named private preference file preferencesKey and reads itemKey as a long, returning
   * defaultValue when the key is absent.
   */
  private static long getNetworkLong(Context mContext, String preferencesKey, String itemKey,
      long defaultValue) {
    SharedPreferences settings = mContext.getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
    return settings.getLong(itemKey, defaultValue);
  }

  /**
   * Writes a single long into the named private file preferencesKey and commits at once;
   * getNetworkLong reads it back with the same two keys.
   */
  private static void setNetworkLong(Context mContext, String preferencesKey, String itemKey,
      long value) {
    SharedPreferences settings = mContext.getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong(itemKey, value);
    editor.commit();
  }

  /**
   * The missing-key default of "0.75" is stored before parsing, and a stored "-1" is normalized to
   * "-1.0". The string is then parsed with the caller's locale, so a locale using a comma decimal
   * separator may read "0.75" differently from the Locale.US parse in readDoubleSetting.
   */
  static public double getUsageAlertLevel(Context mContext, Locale locale) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    if (!settings.contains("usage_alert")) {
      SharedPreferences.Editor editor = settings.edit();
      editor.putString("usage_alert", "0.75");
      editor.commit();
    } else if (settings.getString("usage_alert", "0.75").equals("-1")) {
      settings.edit().putString("usage_alert", "-1.0").commit();
    }
    return NumberFormatUtils.parseDouble(settings.getString("usage_alert", "0.75"), locale);
  }

  static public double getRoamingUsageAlertLevel(Context ctx, Locale locale) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
    // Checks for an empty string rather than contains(), so both a missing key and an empty stored
    // value are replaced with "0.75".
    if (settings.getString("roamingUsageAlert", "").equals("")) {
      SharedPreferences.Editor editor = settings.edit();
      editor.putString("roamingUsageAlert", "0.75");
      editor.commit();
    }
    return NumberFormatUtils.parseDouble(settings.getString("roamingUsageAlert", "0.75"), locale);
  }

  /**
   * Fixed values, not read from preferences: an alert interval of one day and a data retention of
   * six months.
   */
  public static int getAlertIntervalDays() {
    return 1;
  }

  public static int getDataRetentionMonths() {
    return 6;
  }

  public static boolean isDevModeEnabled(Context ctx) {
    // A null context returns false instead of opening preferences.
    if (ctx != null) {
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
      return settings.getBoolean("devMode", false);
    } else {
      return false;
    }
  }
  
  public static boolean isRoamingAlertOn(Context ctx) {
    // Defaults to true and writes that default on first read through readBooleanSetting.
    return readBooleanSetting(ctx, "roamingAlertOn", true);
  }

  /**
   * A stored time later than the current clock is clamped to now and written back. Example: stored
   * 2000, now 1500 gives a stored and returned 1500, so elapsed-time checks never see a negative
   * interval after the clock is set back. A never-set value stays -1.
   */
  public static long getLastRoamingAlertTime(Context ctx) {
    long retval = getNetworkLong(ctx, "network", "lastRoamingAlert", -1);
    long nowTime = System.currentTimeMillis();
    if (retval > nowTime) {
      setLastRoamingAlertTime(ctx, nowTime);
      retval = nowTime;
    }
    return retval;
  }

  public static void setLastRoamingAlertTime(Context ctx, long lastRoamingAlertTime) {
    setNetworkLong(ctx, "network", "lastRoamingAlert", lastRoamingAlertTime);
  }

  /**
   * Get the slots configured for the panels; the third slot is always -1.
   */
  public static int[] getPanelSlots(Context ctx) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
    // Panel values are stored as strings and parsed; the first panel defaults to 1, the second and
    // fourth to 0.
    return new int[] { NumberFormatUtils.parseInt(settings.getString("panel_1", "1")),
        NumberFormatUtils.parseInt(settings.getString("panel_2", "0")), -1,
        NumberFormatUtils.parseInt(settings.getString("panel_4", "0")) };
  }
  
  /**
   * Checking also claims the slot: when it returns true it records the current time, so a second
   * call within the day returns false. The default last time of 0 makes the first call return
   * true.
   */
  public static boolean shouldShowStorageAlert(Context ctx) {
    boolean shouldShowAlert = false;
    // Notify no more than once a day
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
    long lastTime = settings.getLong("last_storage_alert_time", 0);
    long curTime = new Date().getTime();
    // 3600*24*1000 is 86,400,000 ms, one day. A negative difference means the clock moved before
    // the stored time, and that also allows the alert and resets the stored time. Example: last
    // 1000, now 500 gives -500 and true.
    if (curTime - lastTime >= (3600*24*1000) || (curTime - lastTime) < 0L) {
      shouldShowAlert = true;
      settings.edit().putLong("last_storage_alert_time", curTime).commit();
    }
    return shouldShowAlert;
  }
  
  public static boolean isInternalStorageAlertEnabled(Context ctx) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
    // "-1" in "internal_storage_alert" means the storage alert is off; the default "85" counts as
    // on.
    return NumberFormatUtils.parseInt(settings.getString("internal_storage_alert", "85")) != -1;
  }
  
  public static boolean migrateStorageAlertSetting(Context mContext) {
    boolean didMigrate = false;

    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    // Returns true only when the legacy flag existed. A disabled legacy flag is written as the
    // "-1" sentinel; an enabled one leaves "internal_storage_alert" as it is, so its default or
    // stored level remains. The legacy key is removed in both cases.
    if (settings.contains("enable_storage_alert")) {
      boolean isEnabled = settings.getBoolean("enable_storage_alert", true);
      if (!isEnabled) {
        settings.edit().putString("internal_storage_alert", "-1").commit();
      }
      settings.edit().remove("enable_storage_alert").commit();
      didMigrate = true;
    }
    return didMigrate;
  }
  
  public static int getInternalStorageAlertLevel(Context ctx) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
    // Returns the stored level parsed as int, -1 when disabled and 85 when never set.
    return NumberFormatUtils.parseInt(settings.getString("internal_storage_alert", "85"));
  }
  
  public static void setBigWidgetEnabled(Context context, boolean on) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putBoolean("is_big_widget_enabled", on).commit();
  }
  
  public static void setSmallWidgetEnabled(Context context, boolean on) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putBoolean("is_small_widget_enabled", on).commit();
  }
  
  /**
   * Reads the saved profile name, id and type and builds an AppItem, then hands it to
   * MonitorUtils.getProfileWithSummary for the returned item. The type default, used only when
   * "current_custom_profile" is absent, is 0 for a built-in profile name and 1 for any other name,
   * including a null name.
   */
  public static AppItem getCurrentBatteryProfile(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    String packageName = settings.getString("current_battery_profile_name_new", null);
    int profileId = settings.getInt("current_battery_profile_id", -1);
    int type;
    if (standardProfileNames.contains(packageName)) {
      type = settings.getInt("current_custom_profile", 0);
    } else {
      type = settings.getInt("current_custom_profile", 1);
    }
    AppItem item = new AppItem(profileId, packageName, type);
    // With no saved name and no saved id, the name "Undefined", id -1 and type 0 are written so
    // later reads find stored values. Each commit on the shared editor writes whatever is pending
    // at that point.
    if (packageName == null && profileId == -1) {
      item.packageName = "Undefined";
      SharedPreferences.Editor editor = settings.edit();
      editor.putString("current_battery_profile_name_new", item.packageName).commit();
      editor.putInt("current_battery_profile_id", profileId).commit();
      editor.putInt("current_custom_profile", 0).commit();
    }
    return MonitorUtils.getProfileWithSummary(context, item);
  }

  public static AppItem getLastBatteryProfile(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // Unlike getCurrentBatteryProfile, a missing record is not written back here: the item is
    // built with a null name, id -1 and type 0 and passed on as it is.
    String packageName = settings.getString("last_battery_profile_name", null);
    int profileId = settings.getInt("last_battery_profile_id", -1);
    int type = settings.getInt("last_custom_profile", 0);
    AppItem item = new AppItem(profileId, packageName, type);
    return MonitorUtils.getProfileWithSummary(context, item);
  }  
  
  /**
   * Stores the fields of the item returned by MonitorUtils.getLocalizedProfile, not the passed
   * item's fields directly. The three writes share one editor and are committed one by one, so a
   * failure between commits can leave the name, id and type from different saves.
   */
  public static void setCurrentBatteryProfile(Context context, AppItem item) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    AppItem oldItem = item ;
    oldItem = MonitorUtils.getLocalizedProfile(context, oldItem);
    editor.putString("current_battery_profile_name_new", oldItem.packageName).commit();
    editor.putInt("current_battery_profile_id", oldItem.uid).commit();
    editor.putInt("current_custom_profile", oldItem.type).commit();
  }

  /**
   * Same localize-then-store sequence as setCurrentBatteryProfile, under the "last_" keys read by
   * getLastBatteryProfile.
   */
  public static void setLastBatteryProfile(Context context, AppItem item) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    AppItem oldItem = item;
    oldItem = MonitorUtils.getLocalizedProfile(context, oldItem);
    editor.putString("last_battery_profile_name", oldItem.packageName).commit();
    editor.putInt("last_battery_profile_id", oldItem.uid).commit();
    editor.putInt("last_custom_profile", oldItem.type).commit();
  }

  /**
   * Same localize-then-store sequence, under the sleep saver keys read by getSleepSaverProfile.
   */
  public static void setSleepSaverProfile(Context context, AppItem item) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    AppItem oldItem = item;
    oldItem = MonitorUtils.getLocalizedProfile(context, oldItem);
    editor.putString("sleep_saver_profile_name", oldItem.packageName).commit();
    editor.putInt("sleep_saver_profile_id", oldItem.uid).commit();
    editor.putInt("sleep_custom_profile", oldItem.type).commit();
  }
  
  public static AppItem getSleepSaverProfile(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // A missing saved record gives a null name, id -1 and type 0; nothing is written back.
    String packageName = settings.getString("sleep_saver_profile_name", null);
    int profileId = settings.getInt("sleep_saver_profile_id", -1);
    int type = settings.getInt("sleep_custom_profile", 0);
    AppItem item = new AppItem(profileId, packageName, type);
    return MonitorUtils.getProfileWithSummary(context, item);
  }

  /**
   * Same localize-then-store sequence, under the temp sleep keys read by getTempSleepProfile.
   */
  public static void setTempSleepProfile(Context context, AppItem item) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    AppItem oldItem = item ;
    oldItem = MonitorUtils.getLocalizedProfile(context, oldItem);
    editor.putString("temp_sleep_profile_name", oldItem.packageName).commit();
    editor.putInt("temp_sleep_profile_id", oldItem.uid).commit();
    editor.putInt("temp_sleep_custom_profile", oldItem.type).commit();
  }

  public static AppItem getTempSleepProfile(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // The default name comes from MonitorUtils.getNoneProfile, so an unset temp sleep profile
    // reads as that profile's name rather than null.
    String packageName = settings.getString("temp_sleep_profile_name",
        MonitorUtils.getNoneProfile(context).packageName);
    int profileId = settings.getInt("temp_sleep_profile_id", -1);
    int type = settings.getInt("temp_sleep_custom_profile", 0);
    AppItem item = new AppItem(profileId, packageName, type);
    return MonitorUtils.getProfileWithSummary(context, item);
  }

  /**
   * The profile id getters and setters below each store one int; every getter returns -1 when its
   * id was never stored.
   */
  public static void setSleepProfileId(Context context, int id) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putInt("sleep_profile_id", id).commit();
  }

  public static int getSleepProfileId(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    return settings.getInt("sleep_profile_id", -1);
  }

  public static void setStandardProfileId(Context context, int id) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putInt("standard_profile_id", id).commit();
  }

  public static int getStandardProfileId(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    return settings.getInt("standard_profile_id", -1);
  }

  public static void setLeastProfileId(Context context, int id) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putInt("least_profile_id", id).commit();
  }

  public static int getLeastProfileId(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    return settings.getInt("least_profile_id", -1);
  }

  public static void setLessProfileId(Context context, int id) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putInt("less_profile_id", id).commit();
  }

  public static int getLessProfileId(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    return settings.getInt("less_profile_id", -1);
  }

  public static void setLastProfileId(Context context, int id) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putInt("last_profile_id", id).commit();
  }

  public static int getLastProfileId(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    return settings.getInt("last_profile_id", -1);
  }
  
  public static void setTempProfileId(Context context, int id) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putInt("temp_profile_id", id).commit();
  }

  public static int getTempProfileId(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    return settings.getInt("temp_profile_id", -1);
  }

  public static void setBatteryLevel(Context context, int level) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putInt("battery_level", level).commit();
  }
  
  public static void setLastAlertBatteryLevel(Context context, int level) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putInt("last_alert_battery_level", level).commit();
  }

  public static boolean isBatteryAlertEnabled(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // The battery alert is on by default; migrateBatteryAlertSetting and setBatteryAlertEnabled
    // are the only writers in this class that turn it off.
    return settings.getBoolean("is_battery_alert", true);
  }

  public static void setBatteryAlertEnabled(Context context, boolean enable) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putBoolean("is_battery_alert", enable).commit();
  }
  
  public static boolean isSleepModeOn(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    return settings.getBoolean("sleep_mode_status", false);
  }

  public static void setSleepModeStatus(Context context, boolean enable) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putBoolean("sleep_mode_status", enable).commit();
  }

  public static void setSleepScheduled(Context context, boolean schedule) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putBoolean("is_sleep_schedule", schedule).commit();
  }

  public static boolean isSleepScheduled(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    return settings.getBoolean("is_sleep_schedule", false);
  }

  public static long getSleepSaverStartTime(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // Start and stop times default to 0 when no schedule has been stored.
    return settings.getLong(sleepSaverStartKey, 0);
  }

  public static void setSleepSaverStartTime(Context context, long time) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putLong(sleepSaverStartKey, time).commit();
  }

  public static long getSleepSaverStopTime(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    return settings.getLong(sleepSaverStopKey, 0);
  }

  public static void setSleepSaverStopTime(Context context, long time) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putLong(sleepSaverStopKey, time).commit();
  }

  public static boolean isPhoneActive(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    return settings.getBoolean("phone_active_status", false);
  }
  
  public static void setPhoneActive(Context context, boolean enable) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putBoolean("phone_active_status", enable).commit();
  }
  
  public static AppItem getTriggerBatteryProfile(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // The default name "None" is in standardProfileNames, so with nothing stored the type default
    // is 0. A stored custom name defaults to type 1 if its type key is missing.
    String packageName = settings.getString("battery_trigger_profile_name", "None");
    int profileId = settings.getInt("battery_trigger_profile_id", -1);
    int type;
    if (standardProfileNames.contains(packageName)) {
      type = settings.getInt("trigger_custom_profile", 0);
    } else {
      type = settings.getInt("trigger_custom_profile", 1);
    }
    return MonitorUtils.getProfileWithSummary(context, new AppItem(profileId, packageName,
        type));
  }
  
  public static boolean isDatabaseInitialized(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    return settings.getBoolean("is_init_database", false);
  }
  
  /**
   * Same localize-then-store sequence as setCurrentBatteryProfile, under the trigger keys read by
   * getTriggerBatteryProfile.
   */
  public static void setTriggerBatteryProfile(Context context, AppItem item) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = settings.edit();
    AppItem oldItem = item;
    oldItem = MonitorUtils.getLocalizedProfile(context, oldItem);
    editor.putString("battery_trigger_profile_name", oldItem.packageName).commit();
    editor.putInt("battery_trigger_profile_id", oldItem.uid).commit();
    editor.putInt("trigger_custom_profile", oldItem.type).commit();
  }
  
  public static void setDatabaseInitialized(Context context, boolean enable) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putBoolean("is_init_database", enable).commit();
  }
  
  public static String getLowBatteryAlertLevel(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // The level is kept as a string; migrateBatteryAlertSetting writes only values found in
    // R.array.low_battery_alert_levels_values, or "30".
    return settings.getString("low_battery_alert", "30");
  }

  public static void setLowBatteryAlertLevel(Context context, String level) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putString("low_battery_alert", level).commit();
  }
  
  public static int getBatteryLevel(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    return settings.getInt("battery_level", -1);
  }

  public static int getLastAlertBatteryLevel(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // Defaults to 100 when no alert level has been recorded.
    return settings.getInt("last_alert_battery_level", 100);
  }
  
  /**
   * Converts the legacy "enable_battery_alert" and "low_battery_alert_level" keys. When the legacy
   * alert was on, its level, or "40" if missing, is kept only if it matches an entry of
   * R.array.low_battery_alert_levels_values, otherwise "30" is stored. Example: legacy level "40"
   * absent from the array gives "30". When it was off, only the alert flag is cleared and no level
   * is copied. Returns true only when the legacy flag existed.
   */
  public static boolean migrateBatteryAlertSetting(Context mContext) {
    boolean didMigrate = false;
    final String ENABLE_BATTERY_ALERT = "enable_battery_alert";
    final String LOW_BATTERY_ALERT_LEVEL = "low_battery_alert_level";

    boolean validLevel = false;

    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    if (settings.contains(ENABLE_BATTERY_ALERT)) {
      boolean isBatteryAlert = settings.getBoolean(ENABLE_BATTERY_ALERT, true);
      if (isBatteryAlert) {
        String level = settings.getString(LOW_BATTERY_ALERT_LEVEL, "40");
        // The resource array is fetched again on each loop pass; the loop stops at the first exact
        // string match.
        for (int i = 0; i < mContext.getResources().getStringArray(R.array.low_battery_alert_levels_values).length; i++) {
          if (mContext.getResources().getStringArray(R.array.low_battery_alert_levels_values)[i].equals(level)) {
            validLevel = true;
            break;
          }
        }
        if (validLevel) {
          setLowBatteryAlertLevel(mContext, level);
        } else {
          setLowBatteryAlertLevel(mContext, "30");
        }
      } else {
        setBatteryAlertEnabled(mContext, false);
      }
      // Both legacy keys are removed whichever branch ran, so the migration runs once.
      settings.edit().remove(ENABLE_BATTERY_ALERT).commit();
      settings.edit().remove(LOW_BATTERY_ALERT_LEVEL).commit();
      didMigrate = true;
    }
    return didMigrate;
  }
  
  public static void setShouldShowConfirmation(Context context, boolean show) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putBoolean("should_show_confirmation", show).commit();
  }

  public static boolean shouldShowConfirmation(Context context) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // Confirmation is shown by default until setShouldShowConfirmation stores false.
    return settings.getBoolean("should_show_confirmation", true);
  }
  
  public static int getAlertSoundProfileIndex(Context context) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // The index is stored as a string and parsed; getAlertSoundProfileName uses it directly into
    // R.array.alert_sound_profiles, so a stored index must be within that array's range or the
    // lookup throws.
    return NumberFormatUtils.parseInt(settings.getString("alert_sound_profile", "0"));
  }
  
  public static String getAlertSoundProfileName(Context context) {
    int index = getAlertSoundProfileIndex(context);
    String[] alertProfiles = context.getResources().getStringArray(R.array.alert_sound_profiles);    
    return alertProfiles[index];
  }

  public static int getPerformanceDisplayIndex(Context context) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // The preference key is itself a string resource, R.string.performance_disp, so this reads
    // whatever key that resource names; the parsed index must fit R.array.performance_options for
    // getPerformanceDisplayName.
    return NumberFormatUtils.parseInt(settings.getString(context.getResources().getString(R.string.performance_disp), "0"));
  }
  
  public static String getPerformanceDisplayName(Context context) {
    int index = getPerformanceDisplayIndex(context);
    String[] perfOptions = context.getResources().getStringArray(R.array.performance_options);    
    return perfOptions[index];
  }
  
  public static int getOverageDisplayIndex(Context context) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // Same pattern with R.string.overage_disp as the key; the parsed index must fit
    // R.array.overage_options for getOverageDisplayName.
    return NumberFormatUtils.parseInt(settings.getString(context.getResources().getString(R.string.overage_disp), "0"));
  }
  
  public static String getOverageDisplayName(Context context) {
    int index = getOverageDisplayIndex(context);
    String[] perfOptions = context.getResources().getStringArray(R.array.overage_options);    
    return perfOptions[index];
  }
  
  public static int getAutoKillSetting(Context context) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // A value of "-1", also the default, means auto-kill is off; isAutoKillEnabled relies on that
    // sentinel.
    int percent = NumberFormatUtils.parseInt(settings.getString("auto_kill", "-1"));
    return percent;
  }

  public static void setAutoKill(Context context, String killVal) {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    settings.edit().putString("auto_kill", killVal).commit();
  }
  
  public static boolean isAutoKillEnabled(Context context) {
    int percent = getAutoKillSetting(context);
    return (percent != -1);
  }

  public static void setAutoKillLastTriggerTime(Context ctx, long time) {
    // Kept in its own private file "auto_kill_last_trigger_time" under "lastSet"; -1 means it has
    // never triggered.
    setNetworkLong(ctx, "auto_kill_last_trigger_time", "lastSet", time);
  }

  public static long getAutoKillLastTriggerTime(Context ctx) {
    return getNetworkLong(ctx, "auto_kill_last_trigger_time", "lastSet", -1);
  }

  public static boolean isNetUpdateRoaming(Context context) {
    SharedPreferences settings = context.getSharedPreferences("network", Context.MODE_PRIVATE);
    return settings.getBoolean("lastNetUpdateRoaming", false);
  }
  
  public static void setNetUpdateRoaming(Context context, boolean isRoaming) {
    // Mode 0 is the value of Context.MODE_PRIVATE, so this opens the same "network" file that
    // isNetUpdateRoaming reads.
    SharedPreferences settings = context.getSharedPreferences(
        "network", 0);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean("lastNetUpdateRoaming", isRoaming);
    editor.commit();
  }
  
  public static void setServerTime(Context context, long serverTime) {
    // The server time is kept in its own "server_check_time" file; getServerTime returns 0 until
    // it is first set.
    SharedPreferences settings = context.getSharedPreferences("server_check_time", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    if (editor != null) {
      editor.putLong("server_time", serverTime);
      editor.commit();
    }
  }
  
  public static long getServerTime(Context context) {
    SharedPreferences settings = context.getSharedPreferences("server_check_time", Context.MODE_PRIVATE);
    return settings.getLong("server_time", 0);
  }
}
