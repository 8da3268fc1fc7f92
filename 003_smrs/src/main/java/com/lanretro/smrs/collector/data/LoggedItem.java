/*
 * Column names and content URI for the logged-items table of the collector's content provider,
 * sorted by _id ascending by default.
 */
package com.lanretro.smrs.collector.data;

import android.net.Uri;

public class LoggedItem implements CollectorContent {

	public final static String _ID = "_id";

	public final static String COL_PKG_NAME = "package_digest";
	public final static String COL_PKG_CRASH_COUNT = "crash_count";

	public final static String DEFAULT_SORT_ORDER = _ID + " asc";

	public final static Uri CONTENT_LOGGED_ITEMS_URI = Uri
			.parse("content://com.lanretro.smrs.collector" + "/"
					+ "loggeditems");
}
