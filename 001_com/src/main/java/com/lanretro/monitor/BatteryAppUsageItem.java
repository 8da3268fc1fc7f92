/*
 * Holds one battery usage row: its type, a name and the usage percent shown by
 * BatteryAppUsageAdapter.
 */
package com.lanretro.monitor;

final class BatteryAppUsageItem 
{
    int type;
    String name;
    double usage;

    private final BatteryAppUsageView view;

    BatteryAppUsageItem(final BatteryAppUsageView view)
    {
        this.view = view;
    }
}
