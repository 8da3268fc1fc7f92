/*
 * Formats call minutes for a progress display. The used count is plain digits, and the total
 * appends the phone_mins unit string, so 300 becomes "300", a space, then that unit.
 */
package com.lanretro.monitor;

import com.lanretro.monitor.graphic.ProgressFormatter;

final class UsageTextFormatter implements ProgressFormatter 
{
    private final BaseUsageStats stats;

    UsageTextFormatter(final BaseUsageStats stats)
    {
        this.stats = stats;
    }

    @Override
    public final String formatUsed(final long total)
    {
        return String.valueOf(total);
    }

    @Override
    public final String formatTotal(final long total) 
    {
        return total 
            + " " + stats.getResources().getString(R.string.phone_mins);
    }
}
