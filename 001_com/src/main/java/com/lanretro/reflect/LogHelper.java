/*
 * Sends messages to android.util.Log at a chosen priority, after fitting the tag to a fallback and
 * a length limit; logDebug forwards to log at debug level.
 */
package com.lanretro.reflect;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public final class LogHelper {

  private final static DateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SS");
  private static final Pattern EXIT_WITH_UNCAUGHT_PATTERN = Pattern.compile(".*/dalvikvm\\((\\s*\\d+)\\).*exiting\\s+with\\s+uncaught\\s+exception.*");
  private static final Pattern EXIT_DUE_UNCAUGHT_PATTERN = Pattern.compile(".*/dalvikvm\\((\\s*\\d+)\\).*exiting\\s+due\\s+to\\s+uncaught\\s+exception.*");

  public static void logDebug(final Context context, final int uid, final String tagName, final String message) {
    // Logs at debug level with no throwable, so tagName goes through the same tag rules as any
    // call to log.
    log(Log.DEBUG, tagName, message, null);
  }

  public static void log(int logType, final String tagName, String message, Throwable e) {
    String tag;

    // A null tag falls back to "Smrs", and a tag longer than 20 characters is cut to its first 20,
    // so a 25-character tag keeps characters 0 to 19.
    if (tagName == null) {
      tag = "Smrs";
    } else if (tagName.length() > 20) {
      tag = tagName.substring(0, 20);
    } else {
      tag = tagName;
    }

    // Each priority maps to the Log method of the same level, with the throwable passed along only
    // when it is non-null; ASSERT and any unknown value are both written at debug level.
    switch (logType) {
      case Log.VERBOSE:
        if (e != null) {
          Log.v(tag, message, e);
        } else {
          Log.v(tag, message);
        }
        break;
      case Log.DEBUG:
        if (e != null) {
          Log.d(tag, message, e);
        } else {
          Log.d(tag, message);
        }
        break;
      case Log.INFO:
        if (e != null) {
          Log.i(tag, message, e);
        } else {
          Log.i(tag, message);
        }
        break;
      case Log.WARN:
        if (e != null) {
          Log.w(tag, message, e);
        } else {
          Log.w(tag, message);
        }
        break;
      case Log.ERROR:
        if (e != null) {
          Log.e(tag, message, e);
        } else {
          Log.e(tag, message);
        }
        break;
      case Log.ASSERT:
        if (e != null) {
          Log.d(tag, message, e);
        } else {
          Log.d(tag, message);
        }
        break;
      default:
        if (e != null) {
          Log.d(tag, message, e);
        } else {
          Log.d(tag, message);
        }
        break;
    }
  }

}
