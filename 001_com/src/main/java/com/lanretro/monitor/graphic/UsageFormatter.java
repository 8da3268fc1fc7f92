package com.lanretro.monitor.graphic;

/**
 * Supplies the text for both used/total pairs drawn by UsageGraphicView.
 */
public interface UsageFormatter {
    /**
     * @return the text shown for the used amount
     */
    String formatUsed(long used);

    /**
     * @return the text shown for the total amount
     */
    String formatTotal(long total);

}
