/*
 * Formats data amounts for a progress display. Both the used and the total value go through
 * MonitorUtils.formatSizeDecimal with stats, so they share one size format.
 */
package com.lanretro.monitor;

import com.lanretro.monitor.graphic.ProgressFormatter;
import com.lanretro.monitor.utils.MonitorUtils;

final class UsageValueFormatter implements ProgressFormatter 
{
    private final BaseUsageStats stats;

    UsageValueFormatter(final BaseUsageStats stats) 
    {
        this.stats = stats;
    }

    private String formatValue(final long total) 
    {
        return MonitorUtils.formatSizeDecimal(stats, total);
    }

    @Override
    public final String formatUsed(final long total) 
    {
        return formatValue(total);
    }

    @Override
    public final String formatTotal(final long total) 
    {
        return formatValue(total);
    }
}
