/*
 * Comparator that orders AppUsageEntry objects by usageValue for NetworkUsageChartActivity.
 */
package com.lanretro.monitor;

import java.util.Comparator;

final class UsageSortComparator implements Comparator
{

    final NetworkUsageChartActivity activity;

    UsageSortComparator(NetworkUsageChartActivity activity)
    {
        this.activity = activity;
    }

    // Sorts by usage, largest first
    @Override
    public int compare(Object o1, Object o2)
    {
        AppUsageEntry obj = (AppUsageEntry) o1;
        AppUsageEntry obj1 = (AppUsageEntry) o2;
        // Returns -1 when o1 is larger, 1 when it is smaller and 0 when they are equal; values 5
        // and 3 give -1, so 5 sorts first.
        return obj.usageValue <= obj1.usageValue ? obj.usageValue < obj1.usageValue ? 1 : 0 : -1;
    }
}
