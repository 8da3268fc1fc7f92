/*
 * Collects device, app and usage details and posts them as URL-encoded forms to a statistics
 * endpoint, for three kinds of report: an installation or weekly ping, a one-off conversion ping,
 * and a weekly function-usage ping. Each public send method first needs some connected network and
 * gives up on a roaming connection that is not Wi-Fi. It then checks a marker in a private
 * preferences file so the report is not repeated, and only an HTTP 200 response records that
 * marker. The fill methods build the parameter list from helpers such as the language code, build
 * details, hashed device id and a time-stamped checksum token, plus usage counters that the
 * increment methods raise and that a successful function ping resets. scheduleWeeklyPing sets a
 * daily repeating alarm, and the week string from getPingWeek decides on each run whether a weekly
 * ping is still due.
 */
package com.lanretro.ping;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanretro.memory.BatteryReport;
import com.lanretro.memory.BatteryReporter;
import com.lanretro.batterystats.proxy.BatteryStatsProxy;
import com.lanretro.licensemanager.LicenseConfigLoader;
import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.SdkVersion;
import com.lanretro.monitor.utils.BatteryProfileStore;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.monitor.utils.AppItem;
import com.lanretro.ncwproxy.smrs.collector.Collector;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.CRC32;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Static-only helper; the single piece of shared mutable state is the sku field, and every other
 * value lives in SharedPreferences files read and written by these methods.
 */
public final class PingHelper {

	// server url
	private static final String PRODUCTION_SERVER_URL = "stats.example";
	private static final String QA_SERVER_URL = "stats-qa.example";
	/**
	 * Path appended to either host to form the POST target.
	 */
	private static final String SCRIPT_NAME = "/n/p";
	/**
	 * Default returned by getUpgradeVersion when no upgrade source has been stored with
	 * setUpgradeVersion.
	 */
	private static final int PAID_VERSION_SOURCE_OPTIMIZED = 4;
	// connection and socket timeout in milliseconds
	private static final int TIME_OUT = 30 * 1000;

	/**
	 * One day in milliseconds (24 * 60 * 60 * 1000), used both as the alarm interval and to step
	 * the alarm start time in whole days.
	 */
	private static final long MILLISECONDS_ONE_DAY = 86400000L;

	/**
	 * Value of the "error" parameter when isFirstOne is true; every current caller passes true, so
	 * requests carry this value.
	 */
	private static final String ERROR_NO = "0";
	private static final String ERROR_YES = "1";
	/**
	 * Shared by the "w" flag and by the "t" type of a weekly ping.
	 */
	private static final String WEEKLY = "1";
	/**
	 * Sent as "t" in every installation-style request and also as the "upgrade" flag when
	 * isUpgrade is set.
	 */
	private static final String INSTALL_UPGRADE = "4";

	/**
	 * Overwritten with the license SKU at the start of each fill method and then read back into
	 * the "sku" parameter, so it holds the value of the most recent request.
	 */
	static String sku = "";

	/**
	 * Send Norton ping once after installation. Ping will not send if already
	 * done before.
	 * 
	 * @param context
	 *            current activity context
	 * 
	 */
	public static void sendInstallationPing(Context context, PingTarget pt) {
		// force=false and weekly=false: sends only if the installation success flag is not yet
		// stored.
		runPing(context, pt, false, false, false);
	}

	/**
	 * Clears the ping preferences and sends the installation ping with the
	 * upgrade flag.
	 * 
	 * @param context
	 *            current activity context
	 * 
	 * @param first
	 *            not used
	 * 
	 * @param keepInstallPing
	 *            not used
	 */
	public static void sendWeeklyPingAlways(Context context, PingTarget pt,
			boolean first, boolean keepInstallPing) {
		// The two extra arguments are ignored; force=true wipes the whole ping state file, so the
		// installation flag, the weekly week marker, the conversion flag and the schedule anchor
		// are all lost and the installation ping is sent again with the upgrade flag.
		runPing(context, pt, true, false, true);
	}

	/**
	 * Send Norton ping once a week. Ping will not send if already done in the
	 * current week.
	 * 
	 * @param context
	 *            current activity context
	 * 
	 */
	public static void sendWeeklyPing(Context context, PingTarget pt) {
		// weekly=true: sends only if the stored week string differs from the current getPingWeek()
		// value.
		runPing(context, pt, false, true, false);
	}

	/**
	 * Shared driver for the installation and weekly pings: optional reset, network gate, "already
	 * done" check, one request, and on success a stored marker plus the numeric result (1 for the
	 * QA host, 2 for production).
	 */
	private static void runPing(Context context, PingTarget pt, boolean force,
			boolean weekly, boolean isUpgrade) {
		// Becomes true only when the relevant marker shows the ping is still due.
		boolean handleflag = false;

		// Clearing must happen before the marker check below, otherwise a forced run would find
		// the old marker and skip.
		if (force) {
			Log.i("NortonPing", "norton ping always, clean preference");
			SharedPreferences settings = context.getSharedPreferences(
					"NortonPing", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.clear();
			editor.commit();
		}

		// isNetworkConnected accepts any connected network, not only the active one; the branch
		// after it skips roaming unless the active network is Wi-Fi.
		if (!isNetworkConnected(context)) {
			if (!weekly) {
				Log.i("NortonPing",
						"norton installation ping quit without network");
			} else {
				Log.i("NortonPing",
						"norton weekly ping quit without network");
			}
		} else if (isRoaming(context) && !isOnWifi(context)) {
			if (!weekly) {
				Log.i("NortonPing",
						"norton installation ping quit because roaming mobile network");
			} else {
				Log.i("NortonPing",
						"norton weekly ping quit because roaming mobile network");
			}
		} else {
			Log.i("NortonPing", "norton ping begin:"
					+ (weekly ? "weekly" : "installation"));

			// Same private file the force branch cleared; it holds every marker this class writes
			// except the usage counters.
			SharedPreferences settings = context.getSharedPreferences(
					"NortonPing", Context.MODE_PRIVATE);

			// A weekly ping is due whenever the stored week string is absent (default "") or not
			// equal to the current one; after a month change the string differs even inside the
			// same seven-day week.
			if (weekly) {
				if (Log.isLoggable("NortonPing", Log.DEBUG)) {
					Log.d("NortonPing", "Weekly should ping:"
							+ settings
									.getString(
											"NortonWeeklyPingSuccess",
											"") + "," + getPingWeek());
				}
				if (!settings.getString("NortonWeeklyPingSuccess",
						"").equals(getPingWeek())) {
					handleflag = true;
				} else {
					handleflag = false;
				}
			} else {
				// An installation ping is due until the boolean success flag has been written
				// once.
				if (!settings.getBoolean("NortonPingSuccess",
						false)) {
					handleflag = true;
				} else {
					handleflag = false;
				}
			}

			if (handleflag) {
				// The installation case also goes through pingWeekly, with isFirstWeekly=false, so
				// it sends the weekly parameter set with "w" and "t" of "0" rather than the
				// fillInstallParams set.
				int result = pingWeekly(context, pt, true, weekly, isUpgrade);

				Log.i("NortonPing", "norton ping result:" + result + ","
						+ (weekly ? "weekly" : "installation"));

				// Zero means no 200 response or a parameter build error; nothing is stored, so the
				// next call tries again.
				if (result <= 0) {
				} else {
					// The installation result stores a boolean, the weekly result stores the week
					// string, and each also keeps the numeric result.
					if (!weekly) {
						Log.i("NortonPing",
								"norton installation ping success and save");
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("NortonPingSuccess",
								true);
						editor.putInt("NortonPingResult",
								result);
						editor.commit();
					} else {
						Log.i("NortonPing",
								"norton weekly ping success and save at "
										+ getPingWeek());
						SharedPreferences.Editor editor = settings.edit();
						// getPingWeek is called again here; if the week rolled over during the
						// request, the newer string is what gets stored.
						editor.putString("NortonWeeklyPingSuccess",
								getPingWeek());
						editor.putInt("NortonWeeklyPingResult",
								result);
						editor.commit();
					}
				}
			} else {
				Log.i("NortonPing", "norton ping already finished:"
						+ (weekly ? "weekly" : "installation"));
			}
			Log.i("NortonPing", "norton ping done:"
					+ (weekly ? "weekly" : "installation"));
		}
	}

	/**
	 * Used by sendConversionPing; the three flag arguments are ignored and the request always goes
	 * out with isFirstOne=true, isFirstWeekly=false and isUpgrade=false. Returns 1 after a 200
	 * from the QA host, 2 from production and 0 otherwise.
	 */
	private static int pingInstallation(Context context, PingTarget pt,
			boolean isFirstOne, boolean isFirstWeekly, boolean keepInstallPing) {
		try {
			// Both branches build the full URL from constants, so the encoding and URI exceptions
			// come from the request building inside postInstallRequest.
			if (pt.isQa()) {
				if (postInstallRequest(context, pt, "http://" + QA_SERVER_URL
						+ SCRIPT_NAME, true, false, false)) {
					return 1;
				}
			} else {
				if (postInstallRequest(context, pt, "http://"
						+ PRODUCTION_SERVER_URL + SCRIPT_NAME, true,
						false, false)) {
					return 2;
				}
			}
		} catch (UnsupportedEncodingException e) {
			if (Log.isLoggable("NortonPing", Log.ERROR)) {
				Log.e("NortonPing",
						"Unable to create http post parameters", e);
			}
		} catch (URISyntaxException e) {
			Log.e("NortonPing", "Incorrect URI Syntax", e);
		}
		// Reached when the request failed or an exception was caught; callers treat 0 as "try
		// again later".
		return 0;
	}

	/**
	 * Posts the install-style parameter set once and reports true only for HTTP status 200; any
	 * other status and any protocol or I/O error give false.
	 */
	private static boolean postInstallRequest(Context context, PingTarget pt,
			String server, boolean isFirstOne, boolean isFirstWeekly,
			boolean isUpgrade) throws UnsupportedEncodingException,
			URISyntaxException {
		// A fresh client per call, torn down in the finally block, so no connection outlives the
		// request.
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();

		// Set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT);

		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
		// the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);

		// timeout till get connection from manager
		ConnManagerParams.setTimeout(httpParameters, TIME_OUT);

		// The list is filled in a fixed order; UrlEncodedFormEntity keeps that order in the body.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		fillInstallParams(context, pt, params, isFirstOne, isFirstWeekly,
				server, isUpgrade);

		// Values are form-encoded as UTF-8, so locale and operator names with non-ASCII characters
		// survive.
		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
				HTTP.UTF_8);

		if (Log.isLoggable("NortonPing", Log.VERBOSE)) {
			Log.v("NortonPing", "try conversion ping norton:" + server);
		}
		HttpPost httpPost = new HttpPost(server);
		// The entity's own Content-Type header is copied onto the request.
		httpPost.addHeader(formEntity.getContentType());
		httpPost.setEntity(formEntity);

		if (Log.isLoggable("NortonPing", Log.VERBOSE)) {
			Log.v("NortonPing",
					"ping GET METHOD URL in conversion:"
							+ URIUtils.createURI(
									"http",
									server,
									-1,
									"/n/p",
									URLEncodedUtils.format(params,
											HTTP.UTF_8), null).toString());
		}

		try {
			// Blocking call; with the 30 s connect, socket and pool timeouts set above it can wait
			// for a long time, so callers run on a background thread.
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			// Only exactly 200 counts; redirects and other 2xx codes fall through to the final
			// return false.
			if (statusCode == 200) {
				if (Log.isLoggable("NortonPing", Log.VERBOSE)) {
					Log.v("NortonPing",
							"Successful upgrade ping norton:" + server);
				}
				return true;
			} else {
				if (Log.isLoggable("NortonPing", Log.VERBOSE)) {
					Log.v("NortonPing",
							"Error upgrade ping norton:" + server + ","
									+ String.valueOf(response.getStatusLine()));
				}
			}
		} catch (ClientProtocolException e) {
			if (Log.isLoggable("NortonPing", Log.ERROR)) {
				Log.e("NortonPing", "Error upgrade ping norton" + server,
						e);
			}
			return false;
		} catch (IOException e) {
			if (Log.isLoggable("NortonPing", Log.ERROR)) {
				Log.e("NortonPing", "Error upgrade ping norton:" + server,
						e);
			}
			return false;
		} finally {
			// Runs on success, error and exception alike, releasing the client's connections.
			httpClient.getConnectionManager().shutdown();
		}
		return false;
	}

	/**
	 * Fills the parameters of the conversion ping.
	 */
	private static void fillInstallParams(Context context, PingTarget pt,
			ArrayList<NameValuePair> params, boolean isFirstOne,
			boolean isFirstWeekly, String server, boolean isUpgrade) {
		// Updates the battery values in the collector preferences; this parameter set does not
		// send them, but the refresh still costs a battery report each time.
		refreshBatteryReport(context);

		LicenseConfigLoader licLoader = new LicenseConfigLoader(context);
		// Stored in the static field, which the "sku" parameter below reads.
		sku = licLoader.getSku();

		params.add(new BasicNameValuePair("product", pt
				.getProduct()));

		params.add(new BasicNameValuePair("version",
				getAppVersion(context)));

		params.add(new BasicNameValuePair("language",
				getLanguageCode()));

		params.add(new BasicNameValuePair("module", pt
				.getModule()));

		params.add(new BasicNameValuePair("MID",
				getImeiHash(context)));

		// "0" when isFirstOne is true, otherwise "1".
		params.add(new BasicNameValuePair("error",
				isFirstOne ? ERROR_NO : ERROR_YES));

		params.add(new BasicNameValuePair("w",
				isFirstWeekly ? WEEKLY : "0"));

		// buildZzz mixes the CRC of the full server URL with the current time, so this value
		// changes on every request.
		params.add(new BasicNameValuePair("zzz", buildZzz(server)));

		params.add(new BasicNameValuePair("OS", getOsVersion()));

		params.add(new BasicNameValuePair("sku", sku));

		params.add(new BasicNameValuePair("a",
				getManufacturer()));

		params.add(new BasicNameValuePair("b",
				getBuildInfo()));

		// network and SIM operator
		params.add(new BasicNameValuePair("c",
				getNetworkOperator(context)));

		params.add(new BasicNameValuePair("d",
				getTimeZoneName()));

		// The stored upgrade source is sent only while the license is valid; otherwise "-1".
		String upgradeVersion = LicenseManager.isLicenseValid(context) ? String
				.valueOf(getUpgradeVersion(context)) : "-1";
		params.add(new BasicNameValuePair("e", upgradeVersion));
		// Marks the request type; the weekly set uses "1" or "0" and the function set "2" for the
		// same key.
		params.add(new BasicNameValuePair("t", INSTALL_UPGRADE));
		if (isUpgrade) {
			params.add(new BasicNameValuePair("upgrade", INSTALL_UPGRADE));
		}
		// Builds one space-separated "name:value" line of every parameter for the debug log.
		StringBuilder logString = new StringBuilder();
		for (NameValuePair pair : params) {
			logString.append(pair.getName() + ":" + pair.getValue() + " ");
		}
		Log.d("NortonPing", "LogString: " + logString);

	}

	/**
	 * Runs postWeeklyRequest against the QA or production URL and maps the outcome to 1 (QA
	 * success), 2 (production success) or 0; isFirstOne is ignored and true is always passed.
	 */
	private static int pingWeekly(Context context, PingTarget pt,
			boolean isFirstOne, boolean isFirstWeekly, boolean isUpgrade) {
		try {
			if (pt.isQa()) {
				if (postWeeklyRequest(context, pt, "http://" + QA_SERVER_URL
						+ SCRIPT_NAME, true, isFirstWeekly, isUpgrade)) {
					return 1;
				}
			} else {
				if (postWeeklyRequest(context, pt, "http://"
						+ PRODUCTION_SERVER_URL + SCRIPT_NAME, true,
						isFirstWeekly, isUpgrade)) {
					return 2;
				}
			}
		} catch (UnsupportedEncodingException e) {
			if (Log.isLoggable("NortonPing", Log.ERROR)) {
				Log.e("NortonPing",
						"Unable to create http post parameters", e);
			}
		} catch (URISyntaxException e) {
			Log.e("NortonPing", "Incorrect URI Syntax", e);
		}
		// 0 after a non-200 response, an I/O error inside postWeeklyRequest, or either caught
		// exception here.
		return 0;
	}

	/**
	 * Same request flow as postInstallRequest, but with the weekly parameter set from
	 * fillWeeklyParams.
	 */
	private static boolean postWeeklyRequest(Context context, PingTarget pt,
			String server, boolean isFirstOne, boolean isFirstWeekly,
			boolean isUpgrade) throws UnsupportedEncodingException,
			URISyntaxException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();

		// Set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT);

		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
		// the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);

		// timeout till get connection from manager
		ConnManagerParams.setTimeout(httpParameters, TIME_OUT);

		// The flags are passed through; isFirstWeekly selects the extra weekly fields and the "t"
		// value.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		fillWeeklyParams(context, pt, params, isFirstOne, isFirstWeekly,
				server, isUpgrade);

		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
				HTTP.UTF_8);

		if (Log.isLoggable("NortonPing", Log.VERBOSE)) {
			Log.v("NortonPing", "try ping norton:" + server);
		}
		HttpPost httpPost = new HttpPost(server);
		httpPost.addHeader(formEntity.getContentType());
		httpPost.setEntity(formEntity);

		if (Log.isLoggable("NortonPing", Log.VERBOSE)) {
			Log.v("NortonPing",
					"ping GET METHOD URL:"
							+ URIUtils.createURI(
									"http",
									server,
									-1,
									"/n/p",
									URLEncodedUtils.format(params,
											HTTP.UTF_8), null).toString());
		}

		try {
			// Blocking network call bounded by the 30 s timeouts configured above.
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				if (Log.isLoggable("NortonPing", Log.VERBOSE)) {
					Log.v("NortonPing", "Successful ping norton:" + server);
				}
				return true;
			} else {
				if (Log.isLoggable("NortonPing", Log.VERBOSE)) {
					Log.v("NortonPing",
							"Error ping norton:" + server + ","
									+ String.valueOf(response.getStatusLine()));
				}
			}
		} catch (ClientProtocolException e) {
			if (Log.isLoggable("NortonPing", Log.ERROR)) {
				Log.e("NortonPing", "Error ping norton" + server, e);
			}
			return false;
		} catch (IOException e) {
			if (Log.isLoggable("NortonPing", Log.ERROR)) {
				Log.e("NortonPing", "Error ping norton:" + server, e);
			}
			return false;
		} finally {
			// Always releases the client, whether the request returned, failed or threw.
			httpClient.getConnectionManager().shutdown();
		}
		return false;
	}

	/**
	 * Fills the parameters of the installation and weekly ping.
	 */
	private static void fillWeeklyParams(Context context, PingTarget pt,
			ArrayList<NameValuePair> params, boolean isFirstOne,
			boolean isFirstWeekly, String server, boolean isUpgrade) {
		// Must run before the battery parameters further down are read, because it writes the
		// host, system, time and process values into the collector preferences this method then
		// sends; if the refresh fails, the last stored values or the -1 defaults are sent.
		refreshBatteryReport(context);

		// Replaces the static sku with the current license SKU before it is sent.
		LicenseConfigLoader licLoader = new LicenseConfigLoader(context);
		sku = licLoader.getSku();

		// Product
		String paramProduct = pt.getProduct();
		params.add(new BasicNameValuePair("product", paramProduct));

		// Version
		String paramVersion = getAppVersion(context);
		params.add(new BasicNameValuePair("version", paramVersion));

		// Language
		String paramLanguage = getLanguageCode();
		params.add(new BasicNameValuePair("language",
				paramLanguage));

		// Module
		String paramModule = pt.getModule();
		params.add(new BasicNameValuePair("module", paramModule));

		// MID
		String paramMID = getImeiHash(context);
		params.add(new BasicNameValuePair("MID", paramMID));

		// Error flag
		String paramError = isFirstOne ? ERROR_NO : ERROR_YES;
		params.add(new BasicNameValuePair("error", paramError));

		// Build information
		String paramBuildInfo = getBuildInfo();
		// Build details go under "f" here, while the install and function sets send them under
		// "b".
		params.add(new BasicNameValuePair("f", paramBuildInfo));

		// Weekly
		String paramWeekly = isFirstWeekly ? WEEKLY : "0";
		params.add(new BasicNameValuePair("w", paramWeekly));

		// network and SIM operator
		String paramNetWorkOperator = getNetworkOperator(context);
		// Operator text in the form "network@name|sim@name", or the fallback text when telephony
		// is unavailable.
		params.add(new BasicNameValuePair("m",
				paramNetWorkOperator));

		// Timezone
		String paramTimeZone = getTimeZoneName();
		params.add(new BasicNameValuePair("n",
				paramTimeZone));

		// ZZZ
		String paramZzz = buildZzz(server);
		params.add(new BasicNameValuePair("zzz", paramZzz));

		// OS
		String paramOS = getOsVersion();
		params.add(new BasicNameValuePair("OS", paramOS));

		// SKU
		String paramSKU = sku;
		params.add(new BasicNameValuePair("sku", paramSKU));

		// Is paricipating in SMRS data collection
		boolean smrsWeeklyPingAllowed = PreferenceManager
				.getDefaultSharedPreferences(context).getBoolean(
						"allow_collector", false);
		// Sends whether the user has allowed the collector preference, defaulting to "0" if it was
		// never set.
		String paramIfSmrsOn = smrsWeeklyPingAllowed ? "1" : "0";
		params.add(new BasicNameValuePair("a",
				paramIfSmrsOn));

		// If Battery and Data widgets on desktop are lit
		byte widgetStatus = 0;
		// Both widget switches live in the default preferences of the app.
		SharedPreferences defaultSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean isBatteryWidgetOnDesktopLit = defaultSharedPrefs.getBoolean(
				"is_big_widget_enabled", false);
		boolean isDataWidgetOnDesktopLit = defaultSharedPrefs.getBoolean(
				"is_small_widget_enabled", false);
		// Bit 1 marks the battery widget and bit 2 the data widget, so both lit gives 3, only the
		// data widget 2, and neither 0.
		widgetStatus = isBatteryWidgetOnDesktopLit ? (byte) (widgetStatus | 1)
				: widgetStatus;
		widgetStatus = isDataWidgetOnDesktopLit ? (byte) (widgetStatus | 2)
				: widgetStatus;
		String paramIsWidgetOn = String.valueOf(widgetStatus);
		params.add(new BasicNameValuePair("b",
				paramIsWidgetOn));

		// If the application is installed on external storage
		boolean isOnExternalStorage = false;
		// External install is only examined on API 8 and later, excluding API 11; on other levels
		// "0" is sent.
		if (android.os.Build.VERSION.SDK_INT >= 8
				&& android.os.Build.VERSION.SDK_INT != 11) {
			final ApplicationInfo appInfo = context.getApplicationInfo();
			// A null ApplicationInfo is reported as external storage.
			isOnExternalStorage = appInfo == null
					|| ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0);
		}
		String paramIsOnExternalStorage = isOnExternalStorage ? "1" : "0";
		params.add(new BasicNameValuePair("c",
				paramIsOnExternalStorage));

		// size of the databases directory
		String paramDbSize = String.valueOf(getDirSize(context, context
				.getDatabasePath("database").getParent()));
		// Size in bytes of the directory holding the app's databases, found as the parent of a
		// database path; -1 if that directory cannot be listed.
		params.add(new BasicNameValuePair("d", paramDbSize));

		// size of ncwcollector database
		String paramNcwDbSize = String
				.valueOf(context.getSharedPreferences(
						"ncw_collector",
						Context.MODE_PRIVATE).getLong(
						"ncw_db_size", -1));
		// The collector preference values here and below default to -1 when never written, so -1
		// means "no data" on the server side.
		params.add(new BasicNameValuePair("e",
				paramNcwDbSize));

		// package info count
		String paramPkgInfoCount = String.valueOf(context.getSharedPreferences(
				"ncw_collector", Context.MODE_PRIVATE).getInt(
				"pkg_info_cnt", -1));
		params.add(new BasicNameValuePair("g",
				paramPkgInfoCount));

		// runtime info count
		String paramRuntimeInfoCount = String.valueOf(context
				.getSharedPreferences("ncw_collector",
						Context.MODE_PRIVATE).getInt(
						"runtime_info_cnt", -1));
		params.add(new BasicNameValuePair("h",
				paramRuntimeInfoCount));

		// Manufacturer
		String paramManufacturer = getManufacturer();
		params.add(new BasicNameValuePair("i",
				paramManufacturer));

		// Model
		String paramModel = android.os.Build.MODEL;
		params.add(new BasicNameValuePair("j", paramModel));

		// isRooted
		String paramIsRooted = isRooted() ? "1" : "0";
		params.add(new BasicNameValuePair("k",
				paramIsRooted));

		// Host Battery
		String paramHostBattery = String.valueOf(context.getSharedPreferences(
				"ncw_collector", Context.MODE_PRIVATE).getLong(
				"host_battery", -1));
		// Written by refreshBatteryReport at the top of this method, as a long cast of the report
		// value.
		params.add(new BasicNameValuePair("l",
				paramHostBattery));

		// System Battery
		String paramSystemBattery = String.valueOf(context.getSharedPreferences(
				"ncw_collector", Context.MODE_PRIVATE).getLong(
				"system_battery", -1));
		params.add(new BasicNameValuePair("o",
				paramSystemBattery));

		// Battery Time
		String paramBatteryTime = String.valueOf(context.getSharedPreferences(
				"ncw_collector", Context.MODE_PRIVATE).getLong(
				"battery_time", -1));
		params.add(new BasicNameValuePair("p",
				paramBatteryTime));

		// Battery processes
		String paramBatteryProcs = context.getSharedPreferences(
				"ncw_collector", Context.MODE_PRIVATE)
				.getString("battery_PROCS", "-1");
		// Three process values joined with ";", or "-1" if refreshBatteryReport never stored them.
		params.add(new BasicNameValuePair("q",
				paramBatteryProcs));

		// Weekly
		if (isFirstWeekly) {
			// Upgrade Version
			String upgradeVersion = LicenseManager.isLicenseValid(context) ? String
					.valueOf(getUpgradeVersion(context)) : "-1";
			// Only the weekly variant sends the upgrade source, type "1" and the stored install
			// date; the other variant sends just type "0".
			params.add(new BasicNameValuePair("r", upgradeVersion));

			// Type, indicate what kind of ping to use
			params.add(new BasicNameValuePair("t", WEEKLY));

			// Install Date
			String installDate = context.getSharedPreferences(
					"norton_ping_weekly_pref", Context.MODE_PRIVATE)
					.getString("install_date", "");
			// Whatever string saveInstallDate stored, or an empty value if it was never called.
			params.add(new BasicNameValuePair("u",
					installDate));
		} else {
			// Type, indicate what kind of ping to use
			params.add(new BasicNameValuePair("t", "0"));
		}

		// The weekly set uses the literal "4" here, the same value as INSTALL_UPGRADE.
		if (isUpgrade) {
			params.add(new BasicNameValuePair("upgrade", "4"));
		}

		// Builds one "name:value" line with two-space separators for the debug log.
		StringBuilder logString = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			logString.append(params.get(i).getName() + ":"
					+ params.get(i).getValue() + "  ");
		}
		Log.d("NortonPing", "Logstring:" + logString);
	}

	/**
	 * Returns "networkCode@networkName|simCode@simName" from TelephonyManager, or the fallback
	 * text if the service is missing.
	 */
	public static String getNetworkOperator(Context context) {
		// The fallback is set first so it is still returned when either catch block runs, since
		// the assignment below only happens after the whole string has been built.
		String networkOperator = "Unknown NetowrkOperator";
		try {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			networkOperator = telManager.getNetworkOperator()
					+ "@"
					+ telManager.getNetworkOperatorName()
					+ "|"
					+ telManager.getSimOperator()
					+ "@"
					+ telManager.getSimOperatorName();
		} catch (NullPointerException ne) {
			if (Log.isLoggable("NortonPing", Log.ERROR)) {
				Log.e("NortonPing",
						"Unable to get NetworkOperator: " + ne.getMessage());
			}
			// A null TelephonyManager, for example on a device without telephony, ends up here.
			networkOperator = "Unknown NetowrkOperator";
		} catch (java.lang.NoSuchMethodError e) {
		}
		return networkOperator;
	}

	/**
	 * Long display name of the default time zone in the default locale, so the text depends on the
	 * user's language.
	 */
	public static String getTimeZoneName() {
		TimeZone tz = Calendar.getInstance().getTimeZone();
		return tz.getDisplayName();
	}

	/**
	 * Maps the default locale to a two-part code, preferring the full locale string, then the bare
	 * language, then a composite fallback.
	 */
	public static String getLanguageCode() {
		String language = Locale.getDefault().getLanguage();
		// Locale.toString() gives the full form such as "de_AT" or "en_US_POSIX", which is the
		// first lookup key.
		String variant = Locale.getDefault().toString();
		String languageCode;
		// The table is rebuilt on every call and emptied in the finally block; it is never kept
		// between calls.
		Hashtable<String, String> languageList = new Hashtable<String, String>();

		languageList.put("default", "00.03");
		languageList.put("ar", "01.01");
		languageList.put("cs", "05.01");
		languageList.put("da", "06.01");
		languageList.put("de", "07.01");
		languageList.put("de_AT", "07.03");
		languageList.put("de_CH", "07.02");
		languageList.put("de_DE", "07.01");
		languageList.put("de_LI", "07.05");
		languageList.put("de_LU", "07.04");
		languageList.put("el", "08.01");
		languageList.put("en", "09.01");
		languageList.put("en_AU", "09.03");
		languageList.put("en_BE", "09.0a");
		languageList.put("en_CA", "09.04");
		languageList.put("en_GB", "09.02");
		languageList.put("en_IE", "09.06");
		languageList.put("en_IN", "09.10");
		languageList.put("en_JM", "09.08");
		languageList.put("en_NZ", "09.05");
		languageList.put("en_PH", "09.0d");
		languageList.put("en_SG", "09.12");
		languageList.put("en_TT", "09.0b");
		languageList.put("en_US", "09.01");
		languageList.put("en_US_POSIX", "09.01");
		languageList.put("en_ZA", "09.07");
		languageList.put("en_ZW", "09.0c");
		languageList.put("es", "0a.01");
		languageList.put("es_ES", "0a.01");
		languageList.put("es_US", "0a.15");
		languageList.put("fi", "0b.01");
		languageList.put("fr", "0c.01");
		languageList.put("fr_BE", "0c.02");
		languageList.put("fr_CA", "0c.03");
		languageList.put("fr_CH", "0c.04");
		languageList.put("fr_FR", "0c.01");
		languageList.put("fr_LU", "0c.05");
		languageList.put("fr_MC", "0c.06");
		// The keys "iw" and "in" match the legacy language codes that java.util.Locale reports.
		languageList.put("iw", "0d.01");
		languageList.put("hr", "1a.01");
		languageList.put("hu", "0e.01");
		languageList.put("in", "21.01");
		languageList.put("it", "10.01");
		languageList.put("it_CH", "10.02");
		languageList.put("it_IT", "10.01");
		languageList.put("ja", "11.01");
		languageList.put("ja_JP", "11.01");
		languageList.put("ko", "12.01");
		languageList.put("ko_KR", "12.01");
		languageList.put("nb", "14.01");
		languageList.put("nb_NO", "14.01");
		languageList.put("nl", "13.01");
		languageList.put("nl_BE", "13.02");
		languageList.put("nl_NL", "13.01");
		languageList.put("pl", "15.01");
		languageList.put("pl_PL", "15.01");
		languageList.put("pt", "16.01");
		languageList.put("pt_BR", "16.01");
		languageList.put("pt_PT", "16.02");
		languageList.put("ro", "18.01");
		languageList.put("ru", "19.01");
		languageList.put("ru_RU", "19.01");
		languageList.put("sk", "1b.01");
		languageList.put("sr", "1a.01");
		languageList.put("sv", "1d.01");
		languageList.put("sv_SE", "1d.01");
		languageList.put("th", "1e.01");
		languageList.put("tr", "1f.01");
		languageList.put("tr_TR", "1f.01");
		languageList.put("uk", "22.01");
		languageList.put("zh", "04.02");
		languageList.put("zh_CN", "04.02");
		languageList.put("zh_HANS", "04.02");
		languageList.put("zh_HANS_CN", "04.02");
		languageList.put("zh_HANT", "04.01");
		languageList.put("zh_HANT_TW", "04.01");
		languageList.put("zh_TW", "04.01");

		try {
			// Full locale first: for "de_CH" the specific entry wins over the plain "de" entry.
			if ((languageCode = languageList.get(variant)) != null) {
				return languageCode;
			}
			// Language-only match: a locale "de_BE" has no full entry, so it falls back to the
			// "de" value.
			if ((languageCode = languageList.get(language)) != null) {
				return languageCode;
			}
			languageCode = languageList.get("default");
			// For a locale with no entry at all, such as "xx_YY", the result is the default code
			// followed by "_xx_YY_xx", so the server still receives the raw locale.
			return languageCode + "_" + variant + "_" + language;
		} finally {
			// Runs after the return value has been computed, so clearing the map does not affect
			// the result.
			languageList.clear();
		}
	}

	/**
	 * Codename and release joined by "-"; release builds report the codename "REL", giving values
	 * such as "REL-4.4.2".
	 */
	public static String getOsVersion() {
		return android.os.Build.VERSION.CODENAME + "-"
				+ android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Four android.os.Build fields joined with commas in a fixed order: device, display, host,
	 * product.
	 */
	public static String getBuildInfo() {
		StringBuilder info = new StringBuilder();
		info.append(android.os.Build.DEVICE).append(",");
		info.append(android.os.Build.DISPLAY).append(",");
		info.append(android.os.Build.HOST).append(",");
		info.append(android.os.Build.PRODUCT);
		return info.toString();
	}

	public static String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	/**
	 * Reports true if either of the two su binary paths exists; a missing file or an exception
	 * while checking counts as not rooted.
	 */
	private static boolean isRooted() {
		boolean isRooted = false;
		final String[] permissionPath = {
				"/system/xbin/su",
				"/system/bin/su" };
		for (String path : permissionPath) {
			try {
				// The loop stops at the first path found.
				if (new File(path).exists()) {
					isRooted = true;
					break;
				}
			} catch (Exception e) {
			}
		}
		return isRooted;
	}

	/**
	 * Returns the SHA-1 hash of the device id, prefixed with "IMEI-".
	 * 
	 * @return the hashed device id
	 */
	public static String getImeiHash(Context context) {
		String imeiHash;
		try {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// The device id is read twice; a null id gives the fixed "IMEI-None" value instead of
			// a hash.
			if (telManager.getDeviceId() != null) {
				String imei = telManager.getDeviceId();
				// SHA-1 yields 20 bytes, which toHex turns into 20 two-digit groups joined by
				// colons.
				MessageDigest mDigest = MessageDigest.getInstance("SHA1");
				// The id is turned into bytes with the platform default charset before hashing.
				mDigest.update(imei.getBytes());
				// Result looks like "IMEI-" followed by 59 characters such as "3A:0F:...".
				imeiHash = "IMEI-" + toHex(mDigest.digest());
			} else {
				imeiHash = "IMEI-None";
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e("NortonPing", "Unable to get telephony device id"
					+ e.getMessage());
			// Only the missing-algorithm case is caught here.
			imeiHash = "IMEI-Unknown device";
		}
		return imeiHash;
	}

	/**
	 * Reads the package versionName and normalizes it to four dotted numbers for the "version"
	 * parameter.
	 */
	public static String getAppVersion(Context context) {
		String version = "Unknown Version";
		try {
			// Retrieve the Application's Version Name.
			version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0x80).versionName;
			// Match up the versioning format
			if (version.matches("\\d+\\.\\d+\\.\\d+")) { // Format 1.2.3
				int lastdot = version.indexOf('.');
				version = version.substring(0, lastdot) + ".0"
						+ version.substring(lastdot, version.length());
			} else if (version.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
				/*
				 * Format 1.2.3.4 DO NOTHING
				 */
			} else {
				version = "1.0.0.0";
			}
		} catch (PackageManager.NameNotFoundException ne) {
			Log.e("NortonPing", "Package not found: " + ne.getMessage());
			version = "Unknown Version";
		}
		return version;
	}

	/**
	 * Builds a 17-character token from the CRC32 of the URL and the current Unix time in seconds,
	 * interleaving the hex digits of both behind a leading "0".
	 */
	public static String buildZzz(final String URL) {
		// The CRC depends only on the URL text, so every request to the same host shares those
		// eight digits.
		CRC32 crc32 = new CRC32();
		crc32.update(URL.getBytes());
		long crcresult = crc32.getValue();
		// Seconds since the epoch; "%08x" gives exactly eight hex digits until that value exceeds
		// 32 bits.
		long unixTime = System.currentTimeMillis() / 1000L;
		// Layout by index: 0 is "0"; 1-3 CRC digits 0-2; 4-6 time digits 0-2; 7-8 CRC 3-4; 9-10
		// time 3-4; 11-12 CRC 5-6; 13-15 time 5-7; 16 CRC 7.
		char[] zzz = new char[17];
		zzz[0] = '0';
		// Zero-padded lowercase hex keeps the length fixed at eight, so every charAt index below
		// exists.
		String strcrcresult = String.format("%08x", crcresult);
		String strunixTime = String.format("%08x", unixTime);
		// Example: CRC "1a2b3c4d" and time "5f5e1000" give "01a25f5b3e1c4000d".
		zzz[1] = strcrcresult.charAt(0);
		zzz[2] = strcrcresult.charAt(1);
		zzz[3] = strcrcresult.charAt(2);
		zzz[4] = strunixTime.charAt(0);
		zzz[5] = strunixTime.charAt(1);
		zzz[6] = strunixTime.charAt(2);
		zzz[7] = strcrcresult.charAt(3);
		zzz[8] = strcrcresult.charAt(4);
		zzz[9] = strunixTime.charAt(3);
		zzz[10] = strunixTime.charAt(4);
		zzz[11] = strcrcresult.charAt(5);
		zzz[12] = strcrcresult.charAt(6);
		zzz[13] = strunixTime.charAt(5);
		zzz[14] = strunixTime.charAt(6);
		zzz[15] = strunixTime.charAt(7);
		zzz[16] = strcrcresult.charAt(7);
		// Each of the 16 digits is used exactly once, so the token can be split back into both
		// values.
		return new String(zzz);
	}

	/**
	 * Returns "year,month,weekIndex", where the week index counts whole weeks since a local-time
	 * base of 5 January 1970 and the month is zero-based.
	 */
	private static String getPingWeek() {
		Calendar base = Calendar.getInstance();
		// 5 January 1970 was a Monday, so week boundaries fall on Mondays; set() leaves the
		// millisecond field at its current value.
		base.set(1970, 0, 5, 0, 0, 0);
		Calendar now = Calendar.getInstance();
		if (Log.isLoggable("NortonPing", Log.DEBUG)) {
			Log.d("NortonPing",
					"getPingWeek:" + base.getTime().toString() + ","
							+ now.getTime().toString());
		}
		long diff = now.getTime().getTime() - base.getTime().getTime();
		// Milliseconds to whole days, then whole weeks: a difference of 15 days gives week 2, and
		// 20 days still gives week 2.
		long pingWeek = (diff / 1000 / 24 / 60 / 60) / 7;
		// Including the year and month means the string also changes on the first of each month,
		// not only at week boundaries.
		return now.get(Calendar.YEAR) + "," + now.get(Calendar.MONTH) + ","
				+ pingWeek;
	}

	/**
	 * Registers a daily repeating wake-up alarm that broadcasts to the ping receiver, aligned to
	 * the time of day first recorded under ScheduleStartTime.
	 */
	public static void scheduleWeeklyPing(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NortonPingReceiver.class);
		// Request code 0 with no flags gives the same PendingIntent on each call, so calling this
		// again replaces the earlier alarm instead of adding another.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		SharedPreferences settings = context.getSharedPreferences(
				"NortonPing", Context.MODE_PRIVATE);
		// 0 means no anchor has been recorded yet.
		long startTime = settings.getLong("ScheduleStartTime",
				0);
		// First run, or the clock now reads earlier than the anchor: store now as the new anchor
		// and fire first one day later.
		if (startTime == 0 || date.getTime() < startTime) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("ScheduleStartTime", date.getTime());
			editor.commit();
			startTime = date.getTime() + MILLISECONDS_ONE_DAY;
		} else {
			// Number of whole days since the anchor; the next firing is placed on the next
			// multiple of a day from it.
			long intervalDay = (date.getTime() - startTime)
					/ MILLISECONDS_ONE_DAY;
			// Exactly on a day boundary, fire now; otherwise round up, for example anchor at 10:00
			// on day 0 and now 15:00 on day 3 gives intervalDay 3 and a start of 10:00 on day 4.
			if ((date.getTime() - startTime) % MILLISECONDS_ONE_DAY == 0) {
				startTime = date.getTime();
			} else {
				startTime = startTime + (intervalDay + 1)
						* MILLISECONDS_ONE_DAY;
			}
		}
		// The alarm fires daily; the week check in runPing then keeps the weekly ping to once per
		// week string.
		am.setRepeating(AlarmManager.RTC_WAKEUP, startTime,
				MILLISECONDS_ONE_DAY, pi);
		if (Log.isLoggable("NortonPing", Log.DEBUG)) {
			Log.d("NortonPing", "norton ping weekly schedule registered");
		}
	}

	/**
	 * Sends the conversion ping only while the conversion flag in the ping state file is true, and
	 * clears that flag after a successful request.
	 */
	public static void sendConversionPing(Context context, PingTarget pt) {

		if (!isNetworkConnected(context)) {
			Log.i("NortonPing", "norton conversion ping quit without network");
		} else if (isRoaming(context) && !isOnWifi(context)) {
			Log.i("NortonPing",
					"norton conversion ping quit because roaming mobile network");
		} else {
			int result = 0;
			SharedPreferences settings = context.getSharedPreferences(
					"NortonPing", Context.MODE_PRIVATE);
			// This class never sets the flag to true; it defaults to false, so without an outside
			// write the method only logs.
			boolean isNowConverting = settings.getBoolean(
					"NortonConversionPing", false);
			if (isNowConverting) {
				// Uses the install parameter set, which carries the "t" value "4".
				result = pingInstallation(context, pt, true, false, false);
				Log.i("NortonPing", "norton conversion ping result:" + result);
				// Any failure leaves the flag true, so the next call retries.
				if (result > 0) {
					SharedPreferences.Editor editor = settings.edit();
					if (editor != null) {
						editor.putBoolean("NortonConversionPing", false);
						editor.putInt("NortonConversionPingResult",
								result);
						editor.commit();
					}
				}
			} else {
				Log.i("NortonPing",
						"norton conversion ping already finished:");
			}
			Log.i("NortonPing", "norton conversion ping done:");
		}
	}

	/**
	 * Weekly function-usage ping with its own week marker, independent of the ordinary weekly
	 * ping, so each is sent at most once per week string.
	 */
	public static void sendFunctionWeeklyPing(Context context, PingTarget pt) {

		if (!isNetworkConnected(context)) {
			Log.i("NortonPing", "norton function ping quit without network");
		} else if (isRoaming(context) && !isOnWifi(context)) {
			Log.i("NortonPing",
					"norton function ping quit because roaming mobile network");
		} else {
			Log.i("NortonPing", "norton function ping begin:"
					+ (true ? "weekly" : "installation"));
			SharedPreferences settings = context.getSharedPreferences(
					"NortonPing", Context.MODE_PRIVATE);
			boolean handleflag;
			if (Log.isLoggable("NortonPing", Log.DEBUG)) {
				Log.d("NortonPing",
						"Weekly should ping:"
								+ settings
										.getString(
												"NortonFunctionWeeklyPingSuccess",
												"") + "," + getPingWeek());
			}
			// Same rule as the weekly ping: due whenever the stored string differs from
			// getPingWeek(), including an empty value before the first success.
			if (!settings.getString("NortonFunctionWeeklyPingSuccess",
					"").equals(getPingWeek())) {
				handleflag = true;
			} else {
				handleflag = false;
			}
			if (handleflag) {
				// The usage counters are reset inside postFunctionRequest on a 200, before the
				// marker is stored here.
				int result = pingFunction(context, pt, true, true, false);
				Log.i("NortonPing", "norton function ping result:" + result
						+ "," + (true ? "weekly" : "installation"));
				// On failure nothing is stored and the counters keep growing until a later
				// success.
				if (result <= 0) {
				} else {
					Log.i("NortonPing",
							"norton function ping weekly success and save at "
									+ getPingWeek());
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(
							"NortonFunctionWeeklyPingSuccess",
							getPingWeek());
					editor.putInt("NortonFunctionWeeklyPingResult",
							result);
					editor.commit();
				}
			} else {
				Log.i("NortonPing", "norton function ping already finished:"
						+ (true ? "weekly" : "installation"));
			}
			Log.i("NortonPing", "norton function ping done:"
					+ (true ? "weekly" : "installation"));
		}
	}

	/**
	 * Runs postFunctionRequest against the QA or production URL and returns 1, 2 or 0 in the same
	 * way as pingWeekly; isFirstOne is always sent as true.
	 */
	private static int pingFunction(Context context, PingTarget pt,
			boolean isFirstOne, boolean isFirstWeekly, boolean isUpgrade) {
		try {
			if (pt.isQa()) {
				if (postFunctionRequest(context, pt, "http://" + QA_SERVER_URL
						+ SCRIPT_NAME, true, isFirstWeekly, isUpgrade)) {
					return 1;
				}
			} else {
				if (postFunctionRequest(context, pt, "http://"
						+ PRODUCTION_SERVER_URL + SCRIPT_NAME, true,
						isFirstWeekly, isUpgrade)) {
					return 2;
				}
			}
		} catch (UnsupportedEncodingException e) {
			if (Log.isLoggable("NortonPing", Log.ERROR)) {
				Log.e("NortonPing",
						"Unable to create http post parameters", e);
			}
		} catch (URISyntaxException e) {
			if (Log.isLoggable("NortonPing", Log.ERROR)) {
				Log.e("NortonPing",
						"Unable to create http post parameters", e);
			}
		}
		// 0 on a non-200 response, a caught I/O error, or a parameter build exception.
		return 0;
	}

	/**
	 * Posts the function-usage set; on a 200 it also zeroes the five counters that
	 * fillFunctionParams just read, so each report covers the events since the last successful
	 * one.
	 */
	private static boolean postFunctionRequest(Context context, PingTarget pt,
			String server, boolean isFirstOne, boolean isFirstWeekly,
			boolean isUpgrade) throws UnsupportedEncodingException,
			URISyntaxException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();

		// Set the timeout in milliseconds until a connection is established
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT);

		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
		// the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);

		// timeout till get connection from manager
		ConnManagerParams.setTimeout(httpParameters, TIME_OUT);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// This fill method takes the list as its last argument, unlike the other two.
		fillFunctionParams(context, pt, isFirstOne, isFirstWeekly, server,
				isUpgrade, params);
		// Only set to true after a 200 and the counter reset; every other path returns false.
		boolean success = false;

		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
				HTTP.UTF_8);

		if (Log.isLoggable("NortonPing", Log.VERBOSE)) {
			Log.v("NortonPing", "try ping norton:" + server);
		}
		HttpPost httpPost = new HttpPost(server);
		httpPost.addHeader(formEntity.getContentType());
		httpPost.setEntity(formEntity);

		if (Log.isLoggable("NortonPing", Log.VERBOSE)) {
			Log.v("NortonPing",
					"ping GET METHOD URL:"
							+ URIUtils.createURI(
									"http",
									server,
									-1,
									"/n/p",
									URLEncodedUtils.format(params,
											HTTP.UTF_8), null).toString());
		}

		try {
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				if (Log.isLoggable("NortonPing", Log.VERBOSE)) {
					Log.v("NortonPing",
							"Successful module usage ping norton:" + server);
				}
				// reset module usage count
				context.getSharedPreferences(
						"norton_function_ping_weekly_pref",
						Context.MODE_PRIVATE).edit()
						.putInt("times_of_change_battery_profile", 0)
						.commit();
				// Each counter is reset with its own edit and commit; the latest profile name is
				// not reset.
				context.getSharedPreferences(
						"norton_function_ping_weekly_pref",
						Context.MODE_PRIVATE).edit()
						.putInt("times_of_plugin_to_charger", 0)
						.commit();
				context.getSharedPreferences(
						"norton_function_ping_weekly_pref",
						Context.MODE_PRIVATE).edit()
						.putInt("times_of_manual_kill_all", 0).commit();
				context.getSharedPreferences(
						"norton_function_ping_weekly_pref",
						Context.MODE_PRIVATE).edit()
						.putInt("times_of_auto_kill_all", 0).commit();
				context.getSharedPreferences(
						"norton_function_ping_weekly_pref",
						Context.MODE_PRIVATE).edit()
						.putInt("times_of_overage_alert_happened", 0)
						.commit();
				// reset done
				success = true;
			} else {
				if (Log.isLoggable("NortonPing", Log.VERBOSE)) {
					Log.v("NortonPing",
							"Error module usage ping norton:" + server + ","
									+ String.valueOf(response.getStatusLine()));
				}
			}
		} catch (ClientProtocolException e) {
			if (Log.isLoggable("NortonPing", Log.ERROR)) {
				Log.e("NortonPing", "Error module usage ping norton"
						+ server, e);
			}
		} catch (IOException e) {
			if (Log.isLoggable("NortonPing", Log.ERROR)) {
				Log.e("NortonPing", "Error module usage ping norton:"
						+ server, e);
			}
		}
		// Called after the try blocks, so it runs on success and on the caught exceptions alike.
		httpClient.getConnectionManager().shutdown();
		return success;
	}

	/**
	 * Fills the parameters of the function ping.
	 */
	private static void fillFunctionParams(Context context, PingTarget pt,
			boolean isFirstOne, boolean isFirstWeekly, String server,
			boolean isUpgrade, ArrayList<NameValuePair> params) {
		params.ensureCapacity(params.size());
		// Updates the static sku from the license loader, as the other fill methods do; no battery
		// refresh is done for this set.
		LicenseConfigLoader licLoader = new LicenseConfigLoader(context);
		sku = licLoader.getSku();

		// Product
		String paramProduct = pt.getProduct();
		params.add(new BasicNameValuePair("product", paramProduct));

		// Version
		String paramVersion = getAppVersion(context);
		params.add(new BasicNameValuePair("version", paramVersion));

		// Language
		String paramLanguage = getLanguageCode();
		params.add(new BasicNameValuePair("language",
				paramLanguage));

		// Module
		String paramModule = pt.getModule();
		params.add(new BasicNameValuePair("module", paramModule));

		// MID
		String paramMID = getImeiHash(context);
		params.add(new BasicNameValuePair("MID", paramMID));

		// Error flag
		String paramError = isFirstOne ? ERROR_NO : ERROR_YES;
		params.add(new BasicNameValuePair("error", paramError));

		// Weekly
		String paramWeekly = isFirstWeekly ? WEEKLY : "0";
		params.add(new BasicNameValuePair("w", paramWeekly));

		// ZZZ
		String paramZzz = buildZzz(server);
		params.add(new BasicNameValuePair("zzz", paramZzz));

		// OS
		String paramOS = getOsVersion();
		params.add(new BasicNameValuePair("OS", paramOS));

		// SKU
		String paramSKU = sku;
		params.add(new BasicNameValuePair("sku", paramSKU));

		// Manufacturer
		String paramManufacturer = getManufacturer();
		params.add(new BasicNameValuePair("a",
				paramManufacturer));

		// BUILD INFORMATION
		String paramBuildInfo = getBuildInfo();
		params.add(new BasicNameValuePair("b",
				paramBuildInfo));

		// network and SIM operator
		String paramNetWorkOperator = getNetworkOperator(context);
		params.add(new BasicNameValuePair("c",
				paramNetWorkOperator));

		// Timezone
		String paramTimeZone = getTimeZoneName();
		params.add(new BasicNameValuePair("d",
				paramTimeZone));

		// Upgrade Version
		String upgradeVersion = LicenseManager.isLicenseValid(context) ? String
				.valueOf(getUpgradeVersion(context)) : "-1";
		params.add(new BasicNameValuePair("e", upgradeVersion));

		// Times of change battery profile
		String paramTimesOfChangeBatteryProfile = String
				.valueOf(context.getSharedPreferences(
						"norton_function_ping_weekly_pref", Context.MODE_PRIVATE)
						.getInt("times_of_change_battery_profile", 0));
		params.add(new BasicNameValuePair(
				"f",
				paramTimesOfChangeBatteryProfile));

		// Latest battery profile name
		String paramChangeBatteryProfileName = context.getSharedPreferences(
				"norton_function_ping_weekly_pref", Context.MODE_PRIVATE)
				.getString("latest_battery_profile_name", "");
		params.add(new BasicNameValuePair(
				"g",
				paramChangeBatteryProfileName));

		// Count of custom battery profiles
		int countOfCustomBatteryProfile = 0;
		// Counts the rows of the battery profile provider that have is_custom_profile = 1; only
		// the row count is used.
		Cursor cursor = context.getContentResolver().query(
				BatteryProfileStore.CONTENT_URI,
				new String[] { "_id ", "profile_name", "is_custom_profile" },
				"is_custom_profile = 1", null,
				" _id DESC");

		// A null cursor, for example when the provider is unavailable, is reported as zero custom
		// profiles.
		if (cursor == null) {
			countOfCustomBatteryProfile = 0;
		} else {
			countOfCustomBatteryProfile = cursor.getCount();
			if (cursor != null) {
				cursor.close();
			}
		}

		params.add(new BasicNameValuePair(
				"h",
				String.valueOf(countOfCustomBatteryProfile)));
		// Low battery alert level
		String paramAlertAt = SettingsStore.getLowBatteryAlertLevel(context);

		// The stored level "1" is sent as "-1"; every other stored value is sent unchanged.
		if (paramAlertAt.equals("1")) {
			paramAlertAt = "-1";
		}
		params.add(new BasicNameValuePair("i",
				paramAlertAt));

		// Battery profile used by the trigger
		String paramBatteryMode = MonitorUtils.toSavingsLabel(MonitorUtils
				.getLocalizedProfile(context,
						SettingsStore.getTriggerBatteryProfile(context)).packageName);
		// Label derived from the package name of the localized trigger battery profile.
		params.add(new BasicNameValuePair(
				"j",
				paramBatteryMode));

		// Plugin to charge count
		String paramPluginToChargeCount = String.valueOf(context
				.getSharedPreferences("norton_function_ping_weekly_pref",
						Context.MODE_PRIVATE).getInt(
						"times_of_plugin_to_charger", 0));
		params.add(new BasicNameValuePair("k",
				paramPluginToChargeCount));

		// Manual kill all count
		String paramManualKillAllCount = String.valueOf(context
				.getSharedPreferences("norton_function_ping_weekly_pref",
						Context.MODE_PRIVATE).getInt(
						"times_of_manual_kill_all", 0));
		params.add(new BasicNameValuePair("l",
				paramManualKillAllCount));

		// Auto kill all count
		String paramAutoKillAllCount = String.valueOf(context.getSharedPreferences(
				"norton_function_ping_weekly_pref", Context.MODE_PRIVATE).getInt(
				"times_of_auto_kill_all", 0));
		params.add(new BasicNameValuePair("m",
				paramAutoKillAllCount));
		// Auto kill all setting
		params.add(new BasicNameValuePair("n",
				String.valueOf(SettingsStore.getAutoKillSetting(context))));

		// Times of overage alert happened
		String paramTimesOfOverageAlertHappened = String.valueOf(context
				.getSharedPreferences("norton_function_ping_weekly_pref",
						Context.MODE_PRIVATE).getInt(
						"times_of_overage_alert_happened", 0));
		params.add(new BasicNameValuePair(
				"o",
				paramTimesOfOverageAlertHappened));

		// Count of data traffic alert
		int dataUsageAlertCount = 0;

		// Counts how many of the seven usage limits (phone, SMS, mobile and Wi-Fi, plus three
		// roaming ones) are set above zero, giving 0 to 7.
		if (SettingsStore.getPhoneTotal(context) > 0) {
			dataUsageAlertCount++;
		}
		if (SettingsStore.getSmsTotal(context) > 0) {
			dataUsageAlertCount++;
		}
		if (SettingsStore.getMobileTotal(context) > 0) {
			dataUsageAlertCount++;
		}
		if (SettingsStore.getWifiTotal(context) > 0) {
			dataUsageAlertCount++;
		}
		if (SettingsStore.getPhoneRoamTotal(context) > 0) {
			dataUsageAlertCount++;
		}
		if (SettingsStore.getSmsRoamTotal(context) > 0) {
			dataUsageAlertCount++;
		}
		if (SettingsStore.getMobileRoamTotal(context) > 0) {
			dataUsageAlertCount++;
		}

		params.add(new BasicNameValuePair(
				"p",
				String.valueOf(dataUsageAlertCount)));

		// Sequence number kept by the collector, sent under "q".
		long continuousWeeklyPingCount = Collector.getSequenceNumber(context);
		params.add(new BasicNameValuePair(
				"q", String
						.valueOf(continuousWeeklyPingCount)));

		// Type "2" marks the function ping, against "1" or "0" for the weekly ping and "4" for
		// install-style pings.
		params.add(new BasicNameValuePair("t", "2"));

		if (isUpgrade) {
			params.add(new BasicNameValuePair("upgrade", "4"));
		}

		StringBuilder logString = new StringBuilder();
		for (NameValuePair pair : params) {
			logString.append(pair.getName() + ":" + pair.getValue() + " ");
		}
		Log.d("NortonPing", "LogString: " + logString);
	}

	/**
	 * Reports the TelephonyManager roaming state; a missing telephony service is treated as not
	 * roaming.
	 */
	public static boolean isRoaming(Context context) {
		boolean isRoaming = false;
		try {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			isRoaming = telManager.isNetworkRoaming();
		} catch (NullPointerException ne) {
		}
		return isRoaming;
	}

	/**
	 * True if any network the ConnectivityManager knows is in the CONNECTED state, even if it is
	 * not the active one.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityMgr != null) {
			NetworkInfo[] info = connectivityMgr.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// The first connected entry ends the scan; an empty or null array gives false.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * True only when the active network is Wi-Fi; runPing uses this to allow pings while the phone
	 * is roaming but on Wi-Fi.
	 */
	public static boolean isOnWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * get the size of a directory(in bytes)
	 * 
	 * @param context
	 *            current context
	 * @param dirPath
	 *            the pathname of the directory
	 * @return the size of the directory or -1 if the directory does not exists
	 */
	private static long getDirSize(Context context, String dirPath) {
		// Recursively adds up file lengths under the directory; a null path or a directory that
		// cannot be listed returns -1.
		if (dirPath != null) {
			File dir = new File(dirPath);
			File[] files = dir.listFiles();
			if (files != null) {
				long size = 0;
				for (File file : files) {
					if (file.isDirectory()) {
						// Subdirectories are walked depth first and their totals added to this
						// level.
						size += getDirSize(context, file.getPath());
					} else {
						size += file.length();
					}
				}
				return size;
			}
		}
		return -1;
	}

	/**
	 * Builds a battery report and copies its host, system, time and three process values into the
	 * collector preferences for fillWeeklyParams to send; every failure is swallowed, leaving the
	 * previous values in place.
	 */
	private static void refreshBatteryReport(Context context) {
		try {
			BatteryReport batteryReport;
			try {
				// The proxy is created for the API level reported by SdkVersion.
				BatteryStatsProxy proxy = new BatteryStatsProxy(
						SdkVersion.getInstance(context).getLevel());
				BatteryReporter generator = new BatteryReporter();
				batteryReport = generator.generateReport(context, proxy);

				SharedPreferences pref = context.getSharedPreferences(
						"ncw_collector", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				// Each report value is cast to long before storing, so any fractional part is
				// dropped.
				editor.putLong("host_battery",
						(long) generator.report.hostBattery);
				editor.putLong("system_battery",
						(long) generator.report.systemBattery);
				editor.putLong("battery_time",
						(long) generator.report.batteryTime);
				// Joined as "A;B;C", for example "12;3;0".
				String combinedProcStr = (long) generator.report.procA + ";"
						+ (long) generator.report.procB + ";"
						+ (long) generator.report.procC;
				editor.putString("battery_PROCS", combinedProcStr);
				editor.commit();
			} catch (RemoteException ee) {
				// A remote failure skips both the preference writes and the cleanup below.
				return;
			}

			// Empties and drops the entry list once the needed totals are stored, so the report's
			// entries are not held.
			if (batteryReport.entries != null) {
				batteryReport.entries.clear();
				batteryReport.entries = null;
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Stores the date string that the weekly ping sends as "u"; the value is passed through as
	 * given.
	 */
	public static void saveInstallDate(Context context, String Date) {
		context.getSharedPreferences("norton_ping_weekly_pref",
				Context.MODE_PRIVATE).edit()
				.putString("install_date", Date).commit();
	}

	// sends the pings that are due
	public static void reportLaunch(Context context) {
		// Starts the ping service, which decides which pings are due.
		context.startService(new Intent(context, NortonPingService.class));
	}

	/**
	 * Turns bytes into uppercase two-digit hex pairs joined by ":", for example {0x0a, (byte)
	 * 0xff} gives "0A:FF".
	 */
	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF stops negative bytes from turning into sign-extended values such
			// as "ffffffff".
			String s = Integer.toHexString(bytes[i] & 0xFF);
			// Single-digit values are zero-padded so each byte takes exactly two characters.
			if (s.length() == 1) {
				sb.append("0").append(s);
			} else {
				sb.append(s);
			}

			// No colon after the last byte.
			if (i < bytes.length - 1) {
				sb.append(":");
			}
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * Stores the upgrade source that the pings later send under "e" or "r" while the license is
	 * valid.
	 */
	public static void setUpgradeVersion(Context context, int readPortFromFile) {
		context.getSharedPreferences("norton_ping_weekly_pref",
				Context.MODE_PRIVATE).edit()
				.putInt("upgrade_to_paid_version_from", readPortFromFile)
				.commit();
	}

	/**
	 * Returns the stored upgrade source, or PAID_VERSION_SOURCE_OPTIMIZED if none has been stored.
	 */
	public static int getUpgradeVersion(Context context) {
		return context.getSharedPreferences("norton_ping_weekly_pref",
				Context.MODE_PRIVATE).getInt("upgrade_to_paid_version_from",
				PAID_VERSION_SOURCE_OPTIMIZED);
	}

	// Functions of function ping
	public static void incrementBatteryProfileCount(Context context) {
		// Counters in this section live in their own preferences file; fillFunctionParams sends
		// them and postFunctionRequest zeroes them after a 200.
		SharedPreferences settings = context.getSharedPreferences(
				"norton_function_ping_weekly_pref", Context.MODE_PRIVATE);
		int existedValue = settings.getInt(
				"times_of_change_battery_profile", 0);
		// Read-then-write in two separate calls: the stored value plus one, starting from 0 when
		// absent.
		context.getSharedPreferences("norton_function_ping_weekly_pref",
				Context.MODE_PRIVATE).edit()
				.putInt("times_of_change_battery_profile", existedValue + 1)
				.commit();
	}

	/**
	 * Sent as "g" by the function ping; unlike the counters it is kept after a successful ping.
	 */
	public static void setLatestBatteryProfileName(Context context, String name) {
		context.getSharedPreferences("norton_function_ping_weekly_pref",
				Context.MODE_PRIVATE).edit()
				.putString("latest_battery_profile_name", name).commit();
	}

	/**
	 * Same trigger profile that fillFunctionParams turns into the "j" label.
	 */
	public static AppItem getBatteryProfile(Context context) {
		return SettingsStore.getTriggerBatteryProfile(context);
	}

	/**
	 * Adds one to the charger plug-in counter sent as "k".
	 */
	public static void incrementPluginCount(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"norton_function_ping_weekly_pref", Context.MODE_PRIVATE);
		int existedValue = settings
				.getInt("times_of_plugin_to_charger", 0);
		context.getSharedPreferences("norton_function_ping_weekly_pref",
				Context.MODE_PRIVATE).edit()
				.putInt("times_of_plugin_to_charger", existedValue + 1)
				.commit();
	}

	/**
	 * Adds one to the manual kill-all counter sent as "l".
	 */
	public static void incrementManualKillCount(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"norton_function_ping_weekly_pref", Context.MODE_PRIVATE);
		int existedValue = settings.getInt("times_of_manual_kill_all", 0);
		context.getSharedPreferences("norton_function_ping_weekly_pref",
				Context.MODE_PRIVATE).edit()
				.putInt("times_of_manual_kill_all", existedValue + 1)
				.commit();
	}

	/**
	 * Adds one to the automatic kill-all counter sent as "m".
	 */
	public static void incrementAutoKillCount(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"norton_function_ping_weekly_pref", Context.MODE_PRIVATE);
		int existedValue = settings.getInt("times_of_auto_kill_all", 0);
		context.getSharedPreferences("norton_function_ping_weekly_pref",
				Context.MODE_PRIVATE).edit()
				.putInt("times_of_auto_kill_all", existedValue + 1).commit();
	}

	/**
	 * Adds one to the overage alert counter sent as "o".
	 */
	public static void incrementOverageAlertCount(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"norton_function_ping_weekly_pref", Context.MODE_PRIVATE);
		int existedValue = settings.getInt(
				"times_of_overage_alert_happened", 0);
		context.getSharedPreferences("norton_function_ping_weekly_pref",
				Context.MODE_PRIVATE).edit()
				.putInt("times_of_overage_alert_happened", existedValue + 1)
				.commit();
	}
}
