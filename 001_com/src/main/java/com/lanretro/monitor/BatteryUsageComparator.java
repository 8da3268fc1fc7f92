/*
 * Orders battery usage items by usage from highest to lowest.
 */
package com.lanretro.monitor;

import java.util.Comparator;

final class BatteryUsageComparator implements Comparator 
{
    private final BatteryAppUsageView view;

    BatteryUsageComparator(final BatteryAppUsageView view) 
    {
        this.view = view;
    }

    @Override
    public final int compare(final Object obj1, final Object obj2) 
    {
        BatteryAppUsageItem item1 = (BatteryAppUsageItem) obj1;
        BatteryAppUsageItem item2 = (BatteryAppUsageItem) obj2;
        // The swapped arguments reverse the order: usages 3.0 and 7.5 give a positive result, so
        // 7.5 sorts first.
        return Double.compare(item2.usage, item1.usage);
    }
}
