/*
 * Maps a sort choice index from 0 to 5 to an ORDER BY clause over app statistics columns. The
 * clauses sort by CPU time, memory, battery, network, start count or label. Any other index
 * returns null.
 */
package com.lanretro.monitor.utils;

public final class AppSortOrder {
	private static boolean initialized = false;
	
	/**
	 * Indexes 1 and 5 first put running apps on top with is_running DESC and only then apply their
	 * second key; index 5 sorts labels with the LOCALIZED collation, so the order follows the
	 * device language.
	 */
	public static String getSortOrder (int pos) {
		String sortOrder = null;
		switch (pos) {
			case 0:
				sortOrder = "local_total_cpu_time DESC";
                break;
			case 1:
                sortOrder = "is_running DESC,local_memory_usage DESC";
                break;
			case 2:
				sortOrder = "local_battery_usage DESC";
                break;
			case 3:
				sortOrder = "local_network_usage DESC";
                break;
			case 4:
				sortOrder = "local_start_count DESC";
                break;
			case 5:
                sortOrder = "is_running DESC,app_label COLLATE LOCALIZED ASC";
                break;
		}
	
		return sortOrder;
	}

	public static void markInitialized(boolean isInitialized) {
		initialized = true;
	}
}
