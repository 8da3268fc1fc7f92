/*
 * Orders process groups by summed memory, largest first: groups of 300 and 200 bytes compare as
 * -1, so the 300 group sorts ahead. The sums are recomputed through the activity on every
 * comparison.
 */
package com.lanretro.monitor;

import com.lanretro.monitor.utils.RunningProcessList;

import java.util.Comparator;

final class MemoryUsageComparator implements Comparator {

	final MemoryUsageChartActivity activity;
	MemoryUsageComparator(MemoryUsageChartActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final int compare(Object lhs, Object rhs) {
		RunningProcessList rpl1 = (RunningProcessList)lhs;
		RunningProcessList rpl2 = (RunningProcessList)rhs;
		long u1 = activity.sumGroupMemory(rpl1);
		long u2 = activity.sumGroupMemory(rpl2);
		if (u1 > u2) {
			return -1;
		} else if (u1 < u2) {
			return 1;
		}
		return 0;
	}

}
