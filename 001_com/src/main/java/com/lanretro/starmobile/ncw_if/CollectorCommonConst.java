/*
 * Shared collector constants: time spans in milliseconds, a log tag and the external storage path.
 */
package com.lanretro.starmobile.ncw_if;

public interface CollectorCommonConst {
    // time constants
    static final int MINUTE = 60000;
    /**
     * 60000 * 24 * 60 = 86,400,000 ms.
     */
    static final int DAY = MINUTE * 24 * 60;

    static final String TAG = "Smrs";
    /**
     * Read once from the process environment, and null when EXTERNAL_STORAGE is not set.
     */
    static final String EXT_DIR = System.getenv("EXTERNAL_STORAGE");
}
