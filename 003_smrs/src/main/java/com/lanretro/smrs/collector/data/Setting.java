/*
 * Column names and content URI for option/value setting rows, sorted by option name by default.
 */
package com.lanretro.smrs.collector.data;

import android.net.Uri;

public class Setting implements CollectorContent {

	public final static String _ID = "_id";

	public final static String OPTION = "option";
	public final static String VALUE = "value";

	public final static String DEFAULT_SORT_ORDER = OPTION + " asc";

	public final static Uri CONTENT_SETTINGS_URI = Uri
			.parse("content://com.lanretro.smrs.collector" + "/" + "settings");

}
