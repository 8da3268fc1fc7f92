/*
 * Helpers around a native daemon named smrsd and its files in the app-private "smrs_bin"
 * directory. They check whether the daemon runs, signal it by broadcast, kill it, and locate or
 * delete its rule, lock and binary files. Process checks and kills run the shell ps command, match
 * its lines against PS_LINE_PATTERN and release the process streams through Destroy.
 * processLoggedLine turns a logged text line into a LoggedAppActivityInfo crash record, using
 * getLoggedTime to give the year-less timestamp a year.
 */
package com.lanretro.smrs.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lanretro.util.CommonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmrsUtils {
	private static final String DAEMON_NAME = "smrsd";

	/**
	 * notifyCloseSmrsd sends this value as the version; the field is public and not final, so
	 * assigning it changes what that call sends.
	 */
	public static long MAX_VERSION_NUMBER = 99999999;

	public static void notifyCloseSmrsd(Context ctx){
		notifyNewVersion(ctx, MAX_VERSION_NUMBER);
	}

	public static void notifyNewVersion(Context ctx, long ver)
	{
		// The package name is sent in EncodePackage form, and only receivers holding the named
		// permission get the broadcast.
		Intent intent = new Intent("com.lanretro.ncw.smrsd.control");
		intent.putExtra("package", SmrsUtils.EncodePackage(ctx.getPackageName()));
		intent.putExtra("version", ver);
		ctx.sendBroadcast(intent, "com.lanretro.starmoblie.permission.receive_ctrl");
	}

	/**
	 * ctx, level and tag are ignored; only the message reaches CommonUtil.logi.
	 */
	public static void log(Context ctx, int level,  String tag, String msg){
		CommonUtil.logi(msg);
	}

	public static void log(Context ctx, int level,  String tag, String msg, Throwable t)
	{
		CommonUtil.logi(msg, t);
	}

	public static boolean isSmrsdRunning(Context ctx){
		Process p = null;

		try
		{
			// Waits for ps to exit before reading its output; only an exit status of 0 leads to
			// scanning, and the first line containing "smrsd" returns true.
			p = Runtime.getRuntime().exec("ps smrsd");
			int result = p.waitFor();

			if (result == 0)
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

				for(;;)
				{
					String line = reader.readLine();
					if (line == null)
						break;

					line = line.trim();
					if( line.contains("smrsd")){
						return true;
					}
				}

				reader.close();
			}
		} catch (IOException e)
		{
			CommonUtil.logi("", e);
		}catch (InterruptedException e)
		{
			CommonUtil.logi("", e);
		}finally{
			if(p != null){
				try{
					// Destroy only closes the process streams; errors from it are swallowed.
					SmrsUtils.Destroy(p);
				}catch(Exception e){
				}
			}
		}

		return false;
	}

	public static void killSmrsd(Context context){
		Process p = null;
		try
		{
			String lockfile = getLockfilePath(context);

			File f = new File(lockfile);

			// The ps output is copied into memory before waitFor, so the whole listing is read
			// before the exit status is checked.
			p = Runtime.getRuntime().exec("ps");
			BufferedReader psReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			StringWriter psOut = new StringWriter();
			for (String l; (l = psReader.readLine()) != null; )
				psOut.write(l + "\n");
			int result = p.waitFor();

			if (result == 0)
			{
				BufferedReader reader = new BufferedReader(new StringReader(psOut.toString()));

				for(;;)
				{
					String line = reader.readLine();
					if (line == null)
						break;

					line = line.trim();
					Matcher matcher = PS_LINE_PATTERN.matcher(line);
					if (matcher.matches())
					{
						int pid = Integer.parseInt(matcher.group(1));
						String processName = matcher.group(3);
						// Matches by substring, so any process whose name contains "smrsd" is
						// killed, as is any whose name contains "/system/bin/logcat".
						if (processName.contains("smrsd") || processName.contains("/system/bin/logcat"))
						{
							android.os.Process.killProcess(pid);
							CommonUtil.logi("Kill"+processName + " with PID=" + pid);
						}
					}
				}

				reader.close();
			}

			// The lock file is deleted after the scan whether or not any process was killed.
			f.delete();

		}catch (IOException e)
		{
			CommonUtil.logi("get exception:" + e);
		}catch (InterruptedException e)
		{
			CommonUtil.logi("get exception:" + e);
		}finally
		{
			if (p != null)
			{
				try
				{
					SmrsUtils.Destroy(p);
				}catch (Exception e)
				{
				}
			}
		}
	}

	public static void killAppProc(Context context){
		Process p = null;

		try
		{
			String lockfile = getLockfilePath(context);
			File f = new File(lockfile);

			p = Runtime.getRuntime().exec("ps");
			// Here ps is waited on first and its output is read afterwards, unlike killSmrsd.
			int result = p.waitFor();

			if (result == 0)
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

				for(;;)
				{
					String line = reader.readLine();
					if (line == null)
						break;

					line = line.trim();
					Matcher matcher = PS_LINE_PATTERN.matcher(line);
					if (matcher.matches())
					{
						int pid = Integer.parseInt(matcher.group(1));
						String processName = matcher.group(3);
						// Kills every listed process whose last column contains "app_process".
						if (processName.contains("app_process") )
						{
							android.os.Process.killProcess(pid);
							CommonUtil.logi("Kill"+processName + " with PID=" + pid);
						}
					}
				}

				reader.close();
			}

			f.delete();

		}catch (IOException e)
		{
			CommonUtil.logi("", e);
		}catch (InterruptedException e)
		{
			CommonUtil.logi("", e);
		}finally
		{
			if (p != null)
			{
				try
				{
					SmrsUtils.Destroy(p);
				}catch (Exception e)
				{
				}
			}
		}
	}
	/**
	 * These paths all resolve inside the directory from getSmrsBinPath, which getDir creates when
	 * absent.
	 */
	public static String getRulefilePath(Context context) throws IOException{
		File bin_path = getSmrsBinPath(context);
		return new File(bin_path,  "smrs_rules.dat").getPath();
	}

	public static String getLockfilePath(Context context) throws IOException{
		File bin_path = getSmrsBinPath(context);
		return new File(bin_path,  "smrsd.lock").getPath();
	}

	public static String getSmrsdPath(Context context) throws IOException{
		File bin_path = getSmrsBinPath(context);
		return new File(bin_path,  "smrsd").getPath();
	}

	private static File getSmrsBinPath(Context context) throws IOException
	{
		return context.getDir("smrs_bin",  Context.MODE_PRIVATE);
	}

	/**
	 * Filled in by processLoggedLine; TriggeredBy holds one of the constants below, and
	 * processLoggedLine sets only CRASH.
	 */
	public static class LoggedAppActivityInfo{
		public long			Pid;

		public long			LoggedTime;

		public int			TriggeredBy;
		public String		PackageName;
		public boolean		NewLaunch;

		public final static int ACTIVITY = 0;
		public final static int RECEIVER = 1;
		public final static int CONTENT_PROVIDER = 2;
		public final static int SERVICE = 3;
		public final static int CRASH = 4;
	}

	/**
	 * Group 1 captures the pid inside "dalvikvm(...)", possibly with leading spaces, which the
	 * caller trims.
	 */
	private static final String Expr_exiting_uncaught_get_pid = ".*/dalvikvm\\((\\s*\\d+)\\).*exiting\\s+with\\s+uncaught\\s+exception.*";
	private static final String Expr_exiting_uncaught_get_pid2 = ".*/dalvikvm\\((\\s*\\d+)\\).*exiting\\s+due\\s+to\\s+uncaught\\s+exception.*";

	private static final Pattern Pattern_Exiting_Uncaught = Pattern.compile(Expr_exiting_uncaught_get_pid);
	private static final Pattern Pattern_Exiting_Uncaught2 = Pattern.compile(Expr_exiting_uncaught_get_pid2);

	/**
	 * The format has no year field, so getLoggedTime supplies one.
	 */
	private static final DateFormat LOGGED_ITEM_DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SS");

	// Example logged lines:
	//[12-03 14:07:23.47 1858/1877 D/Pid:     1858 UID: 10040 triggered start of Activity0]
	//[pid=22631 tid=22631 >>> comms.twitter.android <<<          // %02d-%02d %02d:%02d:%02d.%d
	//[12-04 04:52:50.08  1834  1846 E/dalvikvm:     exiting with uncaught exception (group=0x409f7df8)
	//[12-04 04:52:50.08  1834  1846 E/dalvikvm:     exiting due to uncaught exception (group=0x409f7df8)

	public static boolean processLoggedLine(Context ctx, String line, LoggedAppActivityInfo info)
	{
		// Returns true only for a line carrying an uncaught-exception message; every other line,
		// or any exception, yields false.
		if (info == null)
			return false;

		try
		{
			// The timestamp is taken from the first two whitespace tokens, e.g. "12-04
			// 04:52:50.08", or the next two when a pid= token leads; lines with fewer than three
			// tokens are rejected.
			String[] tiems = line.split("\\s+") ;
			if(tiems.length < 3){
				return false ;
			} 
			
			
			String stamp_str ;
			
			// a leading pid= token moves the timestamp one token to the right
			
			if(tiems[0].startsWith("pid=") ){
				stamp_str = tiems[1] + " " + tiems[2] ;
			}else{
				stamp_str = tiems[0] + " " + tiems[1] ;
			}

			info.PackageName = null;
			// When "UID:" appears after the start, everything after it must parse as a single
			// integer and map to exactly one package, otherwise the line is rejected.
			int idx = line.indexOf("UID:");
			if (idx > 0)
			{
				try
				{
					String uid = line.substring(idx + 4).trim();
					int nUid = Integer.parseInt(uid);

					PackageManager pm = ctx.getPackageManager();
					String[] pkgs = pm.getPackagesForUid(nUid);

					if (pkgs == null || pkgs.length != 1)
						return false;
					info.PackageName = pkgs[0];
				}catch (Exception e)
				{
					CommonUtil.logi("", e);
					return false;
				}
			}

			Matcher m = Pattern_Exiting_Uncaught.matcher(line);
			Matcher m2 = Pattern_Exiting_Uncaught2.matcher(line);
			// Either wording of the message yields a CRASH record; e.g. "E/dalvikvm( 1834):
			// exiting with uncaught exception" gives Pid 1834. A timestamp that fails to parse
			// throws into the catch below, returning false with some fields already set.
			if (m.find())
			{
				String spid = m.group(1).trim();
				long nPid = Long.parseLong(spid);

				info.TriggeredBy = LoggedAppActivityInfo.CRASH;
				info.Pid  = nPid;
				info.LoggedTime = getLoggedTime(stamp_str);
			}else if (m2.find())
			{
				String spid = m2.group(1).trim();
				long nPid = Long.parseLong(spid);

				info.TriggeredBy = LoggedAppActivityInfo.CRASH;
				info.Pid  = nPid;
				info.LoggedTime = getLoggedTime(stamp_str);

			}else{
				return false;
			}

			return true;

		}catch (Throwable t)
		{
		}

		return false;
	}

	/**
	 * Parses month, day and time, then applies the current year; if that lands in the future the
	 * previous year is used, e.g. "12-31 23:00:00.00" read on 1 January becomes 31 December of
	 * last year.
	 */
	private static long getLoggedTime(String item) throws ParseException{
		Date date = LOGGED_ITEM_DATE_FORMAT.parse(item);

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);

		c.setTime(date);
		c.set(Calendar.YEAR, year);

		if (c.getTimeInMillis() > Calendar.getInstance().getTimeInMillis())
			c.set(Calendar.YEAR, year - 1);

		return c.getTimeInMillis();
	}

	/**
	 * Returns the full printed stack trace of e as a string.
	 */
	public static String getStackTrace(Throwable e){
		Writer 		result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);

		String stacktrace = result.toString();
		printWriter.close();

		return stacktrace;
	}

	/**
	 * Deletes each file directly inside the smrs_bin directory; any failure, including a null
	 * listing, is silently ignored.
	 */
	public static void removeSmrsd(Context context){
		try{
			File path = getSmrsBinPath(context);
			File[] allfiles = path.listFiles();
			for (File f:allfiles) {
				f.delete();
			}
		}catch (Throwable t) {	}
	}

	public static File getLogItemDir(Context context){
		return context.getDir("log_item", Context.MODE_PRIVATE);
	}

	/**
	 * Each character except '.' becomes the char whose code is 219 minus its own, e.g. code 100
	 * becomes 119; applying it twice restores the input since 219 - (219 - c) = c.
	 */
	public static String EncodePackage( String pkg)
	{
		StringBuffer sb = new StringBuffer();
		for (int nindex = 0; nindex < pkg.length(); ++nindex)
		{
			char c = pkg.charAt(nindex);
			if (c != '.')
				c = (char)(219 - c);

			sb.append(c);
		}

		return sb.toString();
	}

	/**
	 * Matches a ps row as a first token, a number (group 1, used as pid), a second number (group
	 * 2), any further tokens, and the last token as the name (group 3); e.g. "root 1858 1 1234 500
	 * S /data/smrsd" gives pid 1858 and name "/data/smrsd".
	 */
	private static final Pattern PS_LINE_PATTERN = Pattern.compile("\\S+\\s+([0-9]+)\\s+([0-9]+)\\s+(?:\\S+\\s+)*(\\S+)$");

    /**
     * Closes the process's input and output streams, ignoring errors.
     */
    private static void Destroy(Process p)
    {
        InputStream is = p.getInputStream();
        OutputStream os = p.getOutputStream();

        if (is != null)
        {
            try
            {
                is.close();
            }catch (IOException e)
            {
            }
        }

        if (os != null)
        {
            try
            {
                os.close();
            }catch (IOException e)
            {
            }
        }
    }
}
