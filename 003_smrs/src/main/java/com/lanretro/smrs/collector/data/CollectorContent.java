/*
 * Holds the provider authority and the base content URI built from it.
 */
package com.lanretro.smrs.collector.data;

import android.net.Uri;

public interface CollectorContent {
    public static final String AUTHORITY = "com.lanretro.smrs.collector";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
}
