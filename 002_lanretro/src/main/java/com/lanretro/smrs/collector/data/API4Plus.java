/*
 * Reads a package's first-install and last-update times from PackageInfo by reflection and returns
 * them as a pair, with negative values raised to zero; a lookup or access failure is logged and
 * leaves the unread times at zero.
 */
package com.lanretro.smrs.collector.data;

import android.content.pm.PackageInfo;
import android.util.Log;

public class API4Plus {

    public long[] getInstallInfos(PackageInfo packageInfo) {
        long firstInstallTime = 0;
        long lastUpdateTime = 0;

        try {
            // If this lookup throws, the last-update read below is skipped, so both times stay
            // zero.
            firstInstallTime = (Long) PackageInfo.class.getField("firstInstallTime").get(packageInfo);
            if (firstInstallTime < 0) {
                firstInstallTime = 0;
            }
            lastUpdateTime = (Long) PackageInfo.class.getField("lastUpdateTime").get(packageInfo);
            if (lastUpdateTime < 0) {
                lastUpdateTime = 0;
            }
        } catch (SecurityException e) {
            Log.w("Smrs", "", e);
        } catch (NoSuchFieldException e) {
            Log.w("Smrs", "", e);
        } catch (IllegalArgumentException e) {
            Log.w("Smrs", "", e);
        } catch (IllegalAccessException e) {
            Log.w("Smrs", "", e);
        }
        // Index 0 holds the first-install time and index 1 the last-update time.
        return new long[]{firstInstallTime, lastUpdateTime};
    }
}
