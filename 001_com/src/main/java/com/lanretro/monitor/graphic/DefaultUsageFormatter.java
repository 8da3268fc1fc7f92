/*
 * Fallback UsageFormatter for UsageGraphicView: each amount is printed as a decimal integer using
 * the device's default locale and no grouping separators, so 1500 reads "1500".
 */
package com.lanretro.monitor.graphic;

import java.util.Locale;

final class DefaultUsageFormatter implements UsageFormatter {

    final UsageGraphicView view;

    DefaultUsageFormatter(UsageGraphicView view) {
        this.view = view;
    }

    @Override
    public final String formatUsed(long used) {
        return String.format(Locale.getDefault(), "%1$d", used);
    }

    @Override
    public final String formatTotal(long total) {
        return String.format(Locale.getDefault(), "%1$d", total);
    }
}
