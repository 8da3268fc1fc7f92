/*
 * Holds one usage row: package name, usage type and usage value, sorted and drawn by other
 * classes.
 */
package com.lanretro.monitor;

@SuppressWarnings("unused")
final class AppUsageEntry
{
    String packageName;
    int usageType;
    long usageValue;
    final NetworkUsageChartActivity activity;
    AppUsageEntry(NetworkUsageChartActivity activity)
    {
        this.activity = activity;
    }
}
