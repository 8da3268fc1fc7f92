/*
 * Fallback ProgressFormatter for CustomizedProgressBarView: each amount becomes a plain decimal
 * string, so 2048 reads "2048" and -5 reads "-5".
 */
package com.lanretro.monitor.graphic;

final class DefaultProgressFormatter implements ProgressFormatter {

    final CustomizedProgressBarView view;

    DefaultProgressFormatter(final CustomizedProgressBarView view) {
        this.view = view;
    }

    @Override
    public final String formatUsed(final long used) {
        return String.valueOf(used);
    }

    @Override
    public final String formatTotal(final long total) {
        return String.valueOf(total);
    }
}
