/*
 * Integer codes; the dex collector loader passes TOTAL_LOAD_TIME to each CollectorException it
 * builds.
 */
package com.lanretro.ncwproxy.wrapper;

public class CollectorLoadSetting {
	public static final int NUM_HANGS = (1);
	public static final int NUM_ABANDONED_THREADS = (2);
	public static final int TOTAL_LOAD_TIME = (3);
}
