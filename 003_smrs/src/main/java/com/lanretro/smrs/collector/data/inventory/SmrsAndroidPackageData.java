/*
 * Column names and content URI for stored package rows; DataWriter puts gzipped package messages
 * in the data column, and the default order is newest time first.
 */
package com.lanretro.smrs.collector.data.inventory;

import android.net.Uri;

import com.lanretro.smrs.collector.data.CollectorContent;

public class SmrsAndroidPackageData implements CollectorContent {

	public final static String _ID = "_id";
	public final static String TIME = "time";
	public final static String DATA = "data";
	public final static String DEFAULT_SORT_ORDER = TIME + " desc";

	public final static Uri CONTENT_PACKAGE_INFO_URI = Uri
			.parse("content://com.lanretro.smrs.collector" + "/"
					+ "packageinfo");
}
