package com.lanretro.monitor.graphic;

/**
 * Supplies the text for CustomizedProgressBarView's used and total values. The view installs a
 * default on its first draw if none is set.
 */
public interface ProgressFormatter {
    /**
     * @param used the used data
     * @return the text shown for the used data
     */
    String formatUsed(long used);

    /**
     * @param total the total of the plan
     * @return the text shown for the total of the plan
     */
    String formatTotal(long total);


}
