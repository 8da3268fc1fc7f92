/*
 * Builds SmrsData messages that describe installed packages and the device itself. Package
 * messages come from createPackageInfo, which turns strings such as names, digests, installers,
 * permissions and receiver actions into indexes through StringIndexHelper; unless upload shrinking
 * is on, it also adds activities, permissions, signatures, services and receivers. Receiver
 * actions are looked up in ResolveInfoCache, a static map built lazily on the first lookup and
 * cleared by createPackageInformation and queryAllPackageInformation when they finish, so a whole
 * batch shares one round of broadcast queries. Device messages combine Build fields, system
 * properties, /proc/version, telephony state, hardware features and power profile values.
 */
package com.lanretro.smrs.collector.inventory;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanretro.smrs.collector.CollectorSettings;
import com.lanretro.smrs.collector.data.APILevelAdaptor;
import com.lanretro.smrs.collector.util.CollectorUtils;
import com.lanretro.smrs.model.SmrsData;
import com.lanretro.smrs.model.extra.StringIndexHelper;
import com.lanretro.smrs.util.PowerProfileProxy;
import com.lanretro.smrs.util.SystemPropertiesProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class InventoryGenerator {

    /**
     * Default for system property lookups and the sentinel the baseband logic compares against;
     * also the fallback result of getNetworkTypeDisplayName.
     */
    private static final String UNKNOWN = "Unknown";

    private static final String TAG = "Smrs";
    /**
     * Only features whose names start with this prefix are reported, and the prefix is stripped
     * from them.
     */
    private static final String FEATURE_PREFIX = "android.hardware.";

    /**
     * Expects packageInfo to be loaded with the component flags used by the callers below.
     * newlyCreated picks the change time: the current time, or the APK file's modification time.
     * Optional fields are set only when they are non-null or non-zero, so absent values stay unset
     * in the message.
     */
    public static SmrsData.AppPackage createPackageInfo(PackageInfo packageInfo, Context context, boolean newlyCreated, boolean isLogitem) {
        PackageManager pm = context.getPackageManager();
        SmrsData.AppPackage.Builder builder = SmrsData.AppPackage.newBuilder();
        if (isLogitem) {
            builder.setLogItem(true);
        }
        // Index 0 holds the first install time and index 1 the last update time. Only positive
        // values are written, and a result of any other length is ignored.
        long[] timeInfos = APILevelAdaptor.getInstallInfos(packageInfo);
        if (timeInfos != null && timeInfos.length == 2) {
            if (timeInfos[0] > 0) {
                builder.setFirstInstallTime(timeInfos[0]);
            }
            if (timeInfos[1] > 0) {
                builder.setLastUpdateTime(timeInfos[1]);
            }
        }
        // A two-element result is stored as the digest index and the sfHash index; any other shape
        // skips both fields.
        String[] digests = CollectorUtils.getDigests(packageInfo, context);
        if (digests != null && digests.length == 2) {
            builder.setDigestIndex(StringIndexHelper.getIndex(digests[0], context));
            builder.setSfHashIndex(StringIndexHelper.getIndex(digests[1], context));
        }
        if (packageInfo.applicationInfo != null) {
            if (packageInfo.applicationInfo.flags != 0)
                builder.setFlags(packageInfo.applicationInfo.flags);
        }
        builder.setNameIndex(
                StringIndexHelper.getIndex(packageInfo.packageName, context));
        builder.setVersionCode(packageInfo.versionCode);
        if (packageInfo.versionName != null) {
            builder.setVersionName(packageInfo.versionName);
        }
        if (packageInfo.sharedUserId != null) {
            builder.setShareduserid(packageInfo.sharedUserId);
        }

        // If no installer is recorded, the installer index is left unset.
        String installer = pm.getInstallerPackageName(packageInfo.packageName);
        if (null != installer) {
            builder.setInstallerIndex(StringIndexHelper.getIndex(installer, context));
        }

        // A package reported as new gets the time of the call; otherwise getChangeTime uses the
        // APK's modification time.
        if (newlyCreated) {
            builder.setChangeTime(System.currentTimeMillis());
        } else {
            builder.setChangeTime(getChangeTime(packageInfo));
        }

        // The shrink setting is read again before each component section, so with shrinking on
        // only the summary fields above are sent.
        if (packageInfo.activities != null && !CollectorSettings.isShrinkUploadSize(context)) {
            for (ActivityInfo ai : packageInfo.activities) {
                if (ai != null) {
                    SmrsData.AppPackage.Activity.Builder ab = SmrsData.AppPackage.Activity.newBuilder();

                    // Class names inside the package are shortened by removing the package prefix.
                    // For example, package com.example with activity com.example.ui.Main is stored
                    // as ".ui.Main". Classes from other packages keep their full name.
                    if (ai.name.startsWith(packageInfo.packageName)) {
                        ab.setName(ai.name.substring(packageInfo.packageName.length()));
                    } else {
                        ab.setName(ai.name);
                    }
                    if (ai.flags != 0)
                        ab.setFlags(ai.flags);
                    if (ai.launchMode != 0)
                        ab.setLaunchMode(ai.launchMode);
                    builder.addActivities(ab.build());
                }
            }
        }

        if (packageInfo.requestedPermissions != null && !CollectorSettings.isShrinkUploadSize(context)) {
            // Null entries are skipped, and the index list is added only when at least one
            // permission remains.
            LinkedList<Integer> permissions = new LinkedList<Integer>();
            for (String permission : packageInfo.requestedPermissions) {
                if (permission != null) {
                    int pIndex = StringIndexHelper.getIndex(permission, context);
                    permissions.add(pIndex);
                }
            }
            if (!permissions.isEmpty())
                builder.addAllPermissionIndexes(permissions);
        }

        if (packageInfo.signatures != null && !CollectorSettings.isShrinkUploadSize(context)) {
            LinkedList<String> sigs = new LinkedList<String>();
            for (Signature sig : packageInfo.signatures) {
                if (sig != null) {
                    String strSig = sig.toCharsString();
                    // The character class accepts digits, word characters and '|'. The hex text
                    // from toCharsString passes; a string containing any other character is
                    // dropped. The signatures list is added even when it is empty.
                    if (strSig.matches("[\\d|\\w]+")) {
                        sigs.add(strSig);
                    }
                }
            }
            builder.addAllSignatures(sigs);
        }

        if (packageInfo.services != null  && !CollectorSettings.isShrinkUploadSize(context)) {
            for (ServiceInfo serInfo : packageInfo.services) {
                if (serInfo != null) {
                    SmrsData.AppPackage.Service.Builder service = SmrsData.AppPackage.Service.newBuilder();
                    if (serInfo.name.startsWith(packageInfo.packageName)) {
                        service.setName(serInfo.name.substring(packageInfo.packageName.length()));
                    } else {
                        service.setName(serInfo.name);
                    }
                    // The process is recorded only when it differs from the package name, which is
                    // the default process.
                    if (!packageInfo.packageName.equals(serInfo.processName)) {
                        service.setProcess(serInfo.processName);
                    }
                    builder.addServices(service.build());
                }
            }
        }

        if (packageInfo.receivers != null  && !CollectorSettings.isShrinkUploadSize(context)) {
            for (ActivityInfo ri : packageInfo.receivers) {
                if (ri != null) {
                    SmrsData.AppPackage.Receiver.Builder rb = SmrsData.AppPackage.Receiver.newBuilder();
                    if (ri.name.startsWith(packageInfo.packageName)) {
                        rb.setName(ri.name.substring(packageInfo.packageName.length()));
                    } else {
                        rb.setName(ri.name);
                    }
                    // The first lookup builds the whole cache. A receiver that is not registered
                    // for any of the tracked actions returns null here and gets no action indexes.
                    List<String> actions = ResolveInfoCache.queryActions(ri.name, pm);
                    if (actions != null && !actions.isEmpty())
                        for (String action : actions) {
                            rb.addActionIndexes(StringIndexHelper.getIndex(action, context));
                    }
                    if (!packageInfo.packageName.equals(ri.processName)) {
                        rb.setProcess(ri.processName);
                    }
                    builder.addReceivers(rb.build());
                }
            }
        }

        return builder.build();
    }

    /**
     * File.lastModified returns 0 for a missing file. A null applicationInfo or sourceDir throws
     * inside the try, and the catch then falls back to the current time.
     */
    private static long getChangeTime(PackageInfo packageInfo) {
        long lastModified = 0;
        try {
            File fInfo = new File(packageInfo.applicationInfo.sourceDir);
            lastModified = fInfo.lastModified();
        } catch (Throwable e) {
            lastModified = System.currentTimeMillis();
        }
        return lastModified;
    }

    /**
     * Describes one package, marked as newly created and as a log item. GET_UNINSTALLED_PACKAGES
     * also lets the lookup find packages flagged as uninstalled. NameNotFoundException reaches the
     * caller, and the cleanCache call is then skipped.
     */
    public static SmrsData.AppPackage createPackageInformation(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        int flags = PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS
                | PackageManager.GET_PERMISSIONS
                | PackageManager.GET_SIGNATURES | PackageManager.GET_SERVICES
                | PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_CONFIGURATIONS;
        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo = pm.getPackageInfo(packageName, flags);
        SmrsData.AppPackage pi = createPackageInfo(pInfo, context, true,true);
        ResolveInfoCache.cleanCache();
        return pi;
    }

    /**
     * Each entry in packs is fetched again with the component flags, because the given PackageInfo
     * objects may lack those details. Packages that can no longer be found are logged and skipped,
     * so the result can be shorter than packs. The cache is cleared once, after the whole batch.
     */
    public static List<SmrsData.AppPackage> queryAllPackageInformation(Context context, List<PackageInfo> packs) {
        LinkedList<SmrsData.AppPackage> results = new LinkedList<SmrsData.AppPackage>();
        int flags = PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS
                | PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES
                | PackageManager.GET_SERVICES | PackageManager.GET_CONFIGURATIONS;
        PackageManager pm = context.getPackageManager();
        for (PackageInfo pi : packs) {
            try {
                results.add(createPackageInfo(pm.getPackageInfo(pi.packageName, flags), context, false,false));
            } catch (PackageManager.NameNotFoundException ex) {
                Log.e(TAG, "Unable to access package info:" + pi.packageName,
                        ex);
            }
        }

        // clean the cache
        ResolveInfoCache.cleanCache();

        return results;
    }

    public static SmrsData.DeviceInfo queryDeviceInfo(Context context) {
        return queryDeviceInfo(context, false);
    }
    /**
     * Removes trailing NUL characters and then surrounding whitespace. For example, "Op\0\0" has
     * length 4: n=3 and n=2 are NUL, so trimPos becomes 2, and n=1 is 'p', which stops the loop,
     * giving "Op". The loop stops before index 0, so the first character is never cut by it. A
     * null argument throws NullPointerException.
     */
    public static String TrimNetworkOperName(String operName){
    	int trimPos = operName.length();
    	for (int n=operName.length()-1; n>0; n--){
    		char lastChar = operName.charAt(n);
    		if (lastChar == 0)
    			trimPos = n;
    		else {
    			break;
    		}	
    	}	
    	String newOperName = operName.substring(0,trimPos).trim();
    	return newOperName;
    }
    /**
     * With systemOnly set, only the system and carrier sections are filled; features and the power
     * profile are skipped.
     */
    public static SmrsData.DeviceInfo queryDeviceInfo(Context context, boolean systemOnly) {
        SmrsData.DeviceInfo.Builder builder = SmrsData.DeviceInfo.newBuilder();
        SmrsData.DeviceInfo.System.Builder sb = SmrsData.DeviceInfo.System.newBuilder();
        // The rooted field is written only when it is true.
        boolean rooted = CollectorUtils.isRooted(context);
        if (rooted) {
            sb.setRooted(rooted);
        }
        sb.setModel(Build.MODEL);
        if (Build.BRAND != null) {
            sb.setBrand(Build.BRAND);
        }
        if (Build.CPU_ABI != null) {
            sb.setCpuAbi(Build.CPU_ABI);
        }
        if (Build.DEVICE != null) {
            sb.setDevice(Build.DEVICE);
        }
        if (Build.ID != null) {
            sb.setBuildId(Build.ID);
        }
        if (Build.MANUFACTURER != null) {
            sb.setManufacturer(Build.MANUFACTURER);
        }
        if (Build.PRODUCT != null) {
            sb.setProduct(Build.PRODUCT);
        }
        if (Build.TYPE != null) {
            sb.setBuildType(Build.TYPE);
        }
        sb.setFirmware(Build.VERSION.RELEASE); // android.os.Build.VERSION.RELEASE
        sb.setInternalVersion(Build.DISPLAY);

        // When both baseband properties are known they are joined as "A$$B"; when only one is
        // known it is used alone; otherwise "Unknown" is stored.
        String gsmbb = SystemPropertiesProxy.get("gsm.version.baseband", UNKNOWN);
        String cdmabb = SystemPropertiesProxy.get("gsm.version.baseband.2", UNKNOWN);
        
        if (!gsmbb.equals(UNKNOWN) && !cdmabb.equals(UNKNOWN)) {
            sb.setBaseband(gsmbb + "$$" + cdmabb );
        } else if (!gsmbb.equals(UNKNOWN)) {
            sb.setBaseband( gsmbb );
        } else if (!cdmabb.equals(UNKNOWN)) {
            sb.setBaseband( cdmabb );
        } else {
        	sb.setBaseband(UNKNOWN);
        }

        // getKernelVersion rereads /proc/version on each call. A null result is stored as an empty
        // string.
        if (getKernelVersion () == null) {
            sb.setKernel("");
        }else
        	sb.setKernel(getKernelVersion());

        // The numeric SDK level is stored as the software version.
        sb.setSoftwareVersion(android.os.Build.VERSION.SDK_INT);

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String sNetworkOper ;
        if (tm != null) {
            SmrsData.DeviceInfo.Carrier.Builder cb = SmrsData.DeviceInfo.Carrier.newBuilder();
            cb.setPhoneType(tm.getPhoneType());
            cb.setNetworkType(tm.getNetworkType());
            // The operator code and the operator name are both set only when CheckNetworkOper
            // accepts the code.
            sNetworkOper = CheckNetworkOper(tm.getNetworkOperator());
            if (sNetworkOper != null)
            {
            	cb.setNetworkOperator(sNetworkOper);
            	cb.setNetworkOperatorName(TrimNetworkOperName(tm.getNetworkOperatorName()));
            }	
            // The country and SIM values are passed on as TelephonyManager returns them.
            cb.setNetworkCountryIso(tm.getNetworkCountryIso());
            cb.setSimCountryIso(tm.getSimCountryIso());
            cb.setSimOperator(tm.getSimOperator());
            if (tm.getSimOperatorName() != null) {
                cb.setSimOperatorName(tm.getSimOperatorName());
            }
            if (tm.isNetworkRoaming()) {
                cb.setRoaming(true);
            }
            builder.setCarrier(cb.build());
        }

        builder.setSystem(sb.build());
        if (!systemOnly) {

            // Keeps only names with the android.hardware. prefix, stored without it.
            FeatureInfo[] infos = context.getPackageManager().getSystemAvailableFeatures();
            ArrayList<String> infoStrs = new ArrayList<String>(infos.length);
            for (int i = 0; i < infos.length; i++) {
                if (infos[i].name != null && infos[i].name.startsWith(FEATURE_PREFIX)) {
                    infoStrs.add(infos[i].name.substring(FEATURE_PREFIX.length()));
                }
            }
            builder.addAllFeatures(infoStrs);

            // A profile is added only when there is more than one CPU speed step. For each step i,
            // the cpu.active power and the cpu.speeds value are truncated to int and stored at the
            // same position in two parallel lists.
            PowerProfileProxy px = new PowerProfileProxy(context);
            int numSteps = px.getNumSpeedSteps();
            if (numSteps > 1) {
                SmrsData.DeviceInfo.PowerProfile.Builder pb = SmrsData.DeviceInfo.PowerProfile.newBuilder();
                for (int i = 0; i < numSteps; i++) {
                    int power = (int) px.getAveragePower("cpu.active", i);
                    int speed = (int) px.getAveragePower("cpu.speeds", i);
                    pb.addCpuPowerValues(power);
                    pb.addCpuSpeedSteps(speed);
                }
                builder.setProfile(pb.build());
            }
        }

        return builder.build();
    }

    /**
     * Returns the first line of /proc/version, or null if reading fails.
     */
    public static String getKernelVersion(){
        String verStr = null;
        try {
            /* Get kernel version from /proc/version */
            BufferedReader reader;

            reader = new BufferedReader(new FileReader("/proc/version"), 256);
            try {
                verStr = reader.readLine();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "IO Exception when getting kernel version for Device Info screen", e);
        }
        return verStr;
    }

    

    /**
     * Scans the public TelephonyManager fields whose names start with NETWORK_TYPE_ and compares
     * the string form of each field's value with networkType. If field NETWORK_TYPE_X holds v and
     * networkType equals String.valueOf(v), "X" is returned. The first match in getFields order
     * wins, and with no match the result is "Unknown".
     */
    public static String getNetworkTypeDisplayName(String networkType) {
        String result = UNKNOWN;
        Field[] fields = TelephonyManager.class.getFields();
        for (Field f : fields) {
            String name = f.getName();
            if (name.startsWith("NETWORK_TYPE_")) {
                try {
                    if (networkType.equals(String.valueOf((f.get(null))))) {
                        result = name.substring("NETWORK_TYPE_".length());
                        break;
                    }
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "get IllegalArgumentException:" + e);
                } catch (IllegalAccessException e) {
                    Log.w(TAG, "get IllegalAccessException:" + e);
                }
            }
        }
        return result;
    }

    /**
     * Returns null for a null code, for one of two characters or fewer, or for one containing a
     * non-digit; otherwise returns the input unchanged. For example, "31" and "31a0" give null,
     * while "310260" is returned.
     */
    public static String CheckNetworkOper(String networkOperator){
    	if (networkOperator == null){
    		return null;
    	}	
    	else 
    		if (networkOperator.length() <= 2){
    			return null;
    		}
    		else {	
    			if (networkOperator.matches("\\d+") == false){
    				return null;
    			}	
    		}	
    	return networkOperator;
    }	
    
    /**
     * Maps a receiver class name to the tracked broadcast actions it is registered for. Its
     * contents live between the first queryActions call and the next cleanCache call.
     */
    public static class ResolveInfoCache {
        /**
         * Only these broadcasts are recorded; receivers for any other action get no entries.
         */
        private final static String[] concernedActions = {
                "android.intent.action.BOOT_COMPLETED",
                "android.intent.action.TIME_SET",
                "android.intent.action.MEDIA_MOUNTED",
                "android.net.conn.CONNECTIVITY_CHANGE",
                "android.net.wifi.WIFI_STATE_CHANGED",
                "android.intent.action.PHONE_STATE",
                "android.provider.Telephony.SMS_RECEIVED",
                "android.appwidget.action.APPWIDGET_UPDATE"
        };

        /**
         * Null means the cache has not been built since the last clean.
         */
        private static HashMap<String, List<String>> resolvedInfoCache = null;

        /**
         * Must only run after resolvedInfoCache has been created. For each tracked action it
         * queries the matching receivers and appends the action to the list kept under the
         * receiver's class name, so a list follows the order of concernedActions.
         */
        private static void generateCache(PackageManager pm) {
            for (String action : concernedActions) {
                Intent intent = new Intent(action);
                List<ResolveInfo> infos = pm.queryBroadcastReceivers(intent,
                        PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RESOLVED_FILTER);
                for (ResolveInfo info : infos) {
                    List<String> list = resolvedInfoCache.get(info.activityInfo.name);
                    if (list == null) {
                        list = new ArrayList<String>();
                        resolvedInfoCache.put(info.activityInfo.name, list);
                    }
                    list.add(action);
                }
            }
        }

        /**
         * Builds the cache on the first call after a clean, then answers from the map, returning
         * null for unknown names.
         */
        public static List<String> queryActions(String activityName, PackageManager pm) {
            if (null == resolvedInfoCache) {
                resolvedInfoCache = new HashMap<String, List<String>>();
                generateCache(pm);
            }
            return resolvedInfoCache.get(activityName);
        }

        /**
         * Resetting to null makes the next queryActions rebuild the cache, so receivers installed
         * since then are picked up.
         */
        public static void cleanCache() {
            if (resolvedInfoCache != null) {
                resolvedInfoCache.clear();
            }
            resolvedInfoCache = null;
        }
    }
}
