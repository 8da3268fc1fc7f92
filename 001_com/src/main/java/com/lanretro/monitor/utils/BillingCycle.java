package com.lanretro.monitor.utils;

import android.content.Context;

import java.util.Calendar;

/**
 * The billing cycles of the usage plan, which start on the day of month set as "billingStart".
 */
public final class BillingCycle {

	/**
	 * Returns the start (midnight) of the current billing cycle, or of the one the given number of cycles before.
	 */
	public static long getCycleStartMillis(Context context, int cyclesBack) {
		int startDay = SettingsStore.getBillingStartDay(context);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (calendar.get(Calendar.DAY_OF_MONTH) < Math.min(startDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))) {
			cyclesBack++;
		}
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, -cyclesBack);
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(startDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		return calendar.getTimeInMillis();
	}
}
