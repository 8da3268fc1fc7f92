/*
 * Installs itself as the process-wide default uncaught exception handler and ends the process on a
 * crash. install must run with a Context so that getInstance can capture the application context
 * and version code in static fields, which uncaughtException reads later. When developer mode is
 * on in SettingsStore, it writes a private bugReport file before exiting. That file holds thread
 * details, the stack trace, locale, time zone and the last 500 logcat lines. Otherwise it only
 * logs the formatted report and kills its own process.
 */
package com.lanretro.monitor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Default uncaught exception handler that logs the crash and kills the process.
 */
final public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * The version code as text, or NA when the app's own package cannot be looked up; once it is
	 * non-null, getInstance stops repeating the lookup.
	 */
	public static String appVersion = null;

	/**
	 * The handler that was the default before this one; it is left unset when that handler was
	 * already a CrashHandler, so the handler cannot refer to itself.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static Context context = null;
	static CrashHandler instance = null;
	private static String reportUrl = "http://203.0.113.10/unhandler.jsp";
	
	public static void install(Context context) {
		Thread.setDefaultUncaughtExceptionHandler(getInstance(context));
	}
	
	/**
	 * Lazily creates the single instance; the context and version are captured only while
	 * appVersion is still null and a Context is given, so a later call with another Context
	 * changes neither.
	 */
	private static CrashHandler getInstance(Context context) {
		if (CrashHandler.appVersion == null && context != null) {
			if(CrashHandler.context == null){
				CrashHandler.context = context.getApplicationContext();
			}
			try {
				// An int version code such as 42 becomes the string "42".
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, PackageManager.GET_META_DATA);
				CrashHandler.appVersion = pi.versionCode + "";
			}catch (PackageManager.NameNotFoundException e) {
				CrashHandler.appVersion = "NA";
			}
		}
		return instance != null ? instance: (instance = new CrashHandler());
	}
	
	private CrashHandler(){
		//remember the previous default uncaught exception handler
		Thread.UncaughtExceptionHandler uncatchExpHander = Thread.getDefaultUncaughtExceptionHandler();
		if(!(uncatchExpHander instanceof CrashHandler)){
			defaultHandler = uncatchExpHander;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// in dev mode, write the stack trace and recent logcat output to a bug report file
		if (context!=null && SettingsStore.isDevModeEnabled(context)) {
			ex.printStackTrace();
			FileOutputStream trace = null;
			try {
				trace = context.openFileOutput("bugReport", Context.MODE_PRIVATE);
				PrintWriter log = new PrintWriter(trace);
				if (null != thread) {
					log.write("Thread Info-> Name:" + thread.getName() + ",ID:" + thread.getId() + ",Priority:" + thread.getPriority() + "\r\n");
				}
				log.write(formatCrashReport(ex));
				log.write("\r\n\r\nRecent logcat lines:\r\n");
				ProcessBuilder mProcessBuilder = new ProcessBuilder();
				// Runs logcat in threadtime format with -t 500, so it prints the most recent 500
				// lines and exits, which lets the read loop end; stderr is merged so logcat errors
				// land in the report too.
				Process mProcess = mProcessBuilder.command("/system/bin/logcat", "-v", "threadtime", "-t", "500").redirectErrorStream(true).start();

				BufferedReader br = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
				String line = null;
				while((line=br.readLine()) != null) {
					log.write(line + "\r\n");
				}
				br.close();
				mProcess.destroy();
				log.flush();
				log.close();
				Log.d("HouseKeeper", "Bug report writing done!");
			} catch (Throwable t) {
				t.printStackTrace();
			}
			// Exits even when writing failed, so in developer mode the log-and-kill path below
			// never runs.
			System.exit(10);
		}
		
		try {
			Log.d("HouseKeeper", formatCrashReport(ex));
			String token = reportUrl;
			// 退出程序
			android.os.Process.killProcess(android.os.Process.myPid());
			// Reached only if killProcess has not already ended the process; it uses the same exit
			// status 10 as the developer-mode path.
			System.exit(10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the stack trace followed by the default locale, the time zone display name or NA, and
	 * a fixed tag line, with CRLF line breaks to match the bug report file.
	 */
	private static String formatCrashReport(Throwable ex) {
		final StringWriter result = new StringWriter();
		PrintWriter printWriter = null;
		
		try{
			printWriter = new PrintWriter(result);
			ex.printStackTrace(printWriter);
			TimeZone tz = TimeZone.getDefault();
			printWriter.print("\r\nLocale:" + Locale.getDefault() + "\r\nTimeZone:" + (tz != null ? tz.getDisplayName() : "NA") + "\r\nTag:trunk_1.0.2");
			return result.toString();
		}finally{
			printWriter.close();
		}
	}
}
