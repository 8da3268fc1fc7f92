/*
 * Attribute array for SimpleStorageUsageView with index constants, type at 0 and pie_radius at 1,
 * for reading styled attributes.
 */
package com.lanretro.monitor;

public final class SimpleStorageUsageViewAttributes
{
    public static final int[] SimpleStorageUsageView = { R.attr.type, R.attr.pie_radius };
    public static final int SimpleStorageUsageView_pie_radius = 1;
    public static final int SimpleStorageUsageView_type = 0;

    public SimpleStorageUsageViewAttributes()
    {
    }
}
