/*
 * Shows a live CPU chart above a list of running processes grouped by package, and lets the user
 * exclude or include a package through a popup or end a process through a confirm dialog. Each
 * onResume reloads processes from ActivityManager, groups them in updateGroups, sorts them with
 * CpuUsageComparator, and starts both the CpuUsageView and a fresh CpuUsageTask; onPause stops
 * both. CPU figures come from readCpuUsageFromTop, which fills cpuUsageByPid keyed by pid, and
 * getCpuUsage sums them per group. Exclusion state is stored in the installed-apps content
 * provider and mirrored in AppInfoCache.excludedPackages, which applyAction reloads after each
 * write.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretro.monitor.apps.AppInfoCache;
import com.lanretro.monitor.model.RadioButtonAdapter;
import com.lanretro.monitor.surfaceview.graphic.CpuUsageView;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.InstalledAppsUtils;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.NumberFormatUtils;
import com.lanretro.monitor.utils.RateLimiter;
import com.lanretro.monitor.utils.RunningProcessList;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CpuUsageChartActivity extends Activity implements OnClickListener,
		OnItemClickListener {

	/**
	 * Replaced by a new task on every onResume; its running flag is cleared in onPause and
	 * onDestroy.
	 */
	protected CpuUsageTask cpuUsageTask = null;
	/**
	 * Monitor notified in onDestroy, after destroyed is set, so one thread waiting on it, if any,
	 * wakes and can see the flags.
	 */
	protected Object lock = new Object();
	protected ActivityManager activityManager;
	protected ListView breakdownList = null;
	/**
	 * Latest snapshot from getRunningAppProcesses; updateGroups requires it to be non-null, and
	 * clearData sets it back to null.
	 */
	protected List<RunningAppProcessInfo> runningProcesses;
	/**
	 * The toast for excluded apps is shown only when tryAcquire grants it, so rapid taps do not
	 * queue a toast each.
	 */
	protected RateLimiter clickThrottle = new RateLimiter();;

	protected boolean dataLoaded = false;

	/**
	 * One RunningProcessList per package, or per pid for processes hosting several packages;
	 * onItemClick indexes it directly by list position.
	 */
	protected List<RunningProcessList> processGroups = null;

	protected boolean destroyed = false;
	/**
	 * 0 means no kill dialog is open; onClick sets it to 1 before showing one, so further taps
	 * open no second dialog.
	 */
	int killDialogShowing = 0;

	protected BroadcastReceiver refreshReceiver = new RunningAppReceiver(this);
	/**
	 * Keyed by the localized popup labels; the values 3 and 4 are the action codes handled by
	 * applyAction.
	 */
	Map<String, Integer> actionCodes = new HashMap<String, Integer>();
	private RadioButtonAdapter popupAdapter = null;

	Dialog popupDialog = null;

	/**
	 * Shorter screen side in pixels; the popup is this wide minus popupPadding.
	 */
	private int minScreenSide = 0;
	private int iconSize = 0;
	private int popupPadding = 0;

	/**
	 * Pid as text mapped to its CPU figure as text with the percent symbol stripped;
	 * readCpuUsageFromTop only adds or overwrites entries.
	 */
	Map<String, String> cpuUsageByPid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int screenWidth = MonitorUtils.getScreenWidth(this);
		int screenHeight = MonitorUtils.getScreenHeight(this);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float f = metrics.density;
		// Taking the shorter side keeps the popup inside the screen in either orientation, e.g.
		// 1920x1080 gives 1080.
		if (screenWidth > screenHeight) {
			minScreenSide = screenHeight;
		} else {
			minScreenSide = screenWidth;
		}
		// Converts dp to pixels: at density 2.0 the icon is 180 px, and at density 1.5 the padding
		// is (int)(60 + 0.5) = 60 px.
		iconSize = (int) (f * 90f);
		popupPadding = (int) (f * 40 + 0.5f);

		setContentView(R.layout.cpu_usage_chart_view_layout);

		CrashHandler.install(this);
		activityManager = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
		this.cpuUsageByPid = new HashMap<String, String>();

		CrashHandler.install(this);
		actionCodes.put(getString(R.string.app_exclude), 3);
		actionCodes.put(getString(R.string.app_include), 4);

		TextView cpuStatusBar = (TextView) findViewById(R.id.running_and_exclude_number_bar);
		// Placeholder until updateRunningCount writes the running and excluded counts.
		cpuStatusBar.setText(R.string.progress_dialog_msg_waiting);

		breakdownList = (ListView) findViewById(R.id.cpu_breakdown_list);
		breakdownList.setAdapter(new CpuBreakdownAdapter(this));
		breakdownList.setOnItemClickListener(this);

		IntentFilter filter = new IntentFilter("com.lanretro.monitor.RUNNING_APP_CHANGE");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		this.registerReceiver(this.refreshReceiver, filter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver twice throws IllegalArgumentException, so the field is nulled
		// after the first call.
		if (this.refreshReceiver != null){
			unregisterReceiver(refreshReceiver);			
			refreshReceiver = null;
		}
		CpuUsageView cpuView = (CpuUsageView) findViewById(R.id.cpu_usage_view);
		cpuView.setPause(false);
		cpuView.stop();
		// Set before the notify below so a woken waiter observes the destroyed state.
		destroyed = true;

		if (cpuUsageTask != null) {
			cpuUsageTask.running = false;
		}
		// notify must be called while holding lock's monitor, or it throws
		// IllegalMonitorStateException.
		synchronized (lock) {
			lock.notify();
		}
		clickThrottle = null;
		if (actionCodes != null) {
			actionCodes.clear();
			actionCodes = null;
		}
		System.gc();
		System.runFinalization();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The process list is rebuilt on every resume, so it reflects changes made while paused.
		refreshProcesses();

		CpuUsageView cpuView = (CpuUsageView) findViewById(R.id.cpu_usage_view);
		cpuView.setPause(false);
		cpuView.start();

		// An AsyncTask instance can be executed only once, so each resume needs a new task.
		cpuUsageTask = new CpuUsageTask(this, (byte) 0);
		cpuUsageTask.running = true;

		// From Honeycomb on, execute() runs tasks one after another on a single thread; the thread
		// pool lets this task run beside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			cpuUsageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[0]);
		} else {
			cpuUsageTask.execute(new Void[0]);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume always runs before onPause and assigns cpuUsageTask, so it is non-null here.
		cpuUsageTask.running = false;

		CpuUsageView cpuView = (CpuUsageView) findViewById(R.id.cpu_usage_view);
		cpuView.setPause(true);
		cpuView.stop();
	}

	/**
	 * Groups by first package name: processes with one package merge under that name, while a
	 * process with several packages gets its own "pkg:pid" key. Example: pids 10 and 11 of com.a
	 * form one group of two, and pid 12 with packages {com.b, com.c} becomes group "com.b:12". The
	 * result follows HashMap order, so sortGroups must run afterwards.
	 */
	protected final void updateGroups() {
		Map<String, RunningProcessList> processesByPackage = new HashMap<String, RunningProcessList>(
				this.runningProcesses.size());

		for (int i = 0; i < runningProcesses.size(); i++) {
			RunningAppProcessInfo appinfo = this.runningProcesses.get(i);
			String pkgName = appinfo.pkgList[0];
			// A single-package process joins an existing group only when one exists; otherwise, or
			// when the process hosts several packages, a new group starts.
			if (appinfo.pkgList.length <= 1
					&& processesByPackage.containsKey(pkgName)) {
				processesByPackage.get(pkgName).add(appinfo);
			} else {
				RunningProcessList processList = new RunningProcessList();
				processList.add(appinfo);
				processesByPackage.put(appinfo.pkgList.length <= 1 ? pkgName
						: pkgName + ":" + appinfo.pid, processList);
			}
		}

		// The previous list is emptied before being replaced by a new one.
		if (processGroups != null) {
			processGroups.clear();
		}
		processGroups = new ArrayList<RunningProcessList>(
				processesByPackage.values());
		processesByPackage.clear();
	}

	protected final void sortGroups() {
		// Only runningProcesses is checked; processGroups is valid because updateGroups runs first
		// in refreshProcesses.
		if (this.runningProcesses == null)
			return;
		Collections.sort(processGroups, new CpuUsageComparator(this));
	}

	/**
	 * Sums the CPU figures of the group's pids; pids missing from the map add nothing. Example:
	 * pids 10 and 11 mapped to "3" and "5" give 8. Returns -1 when the map is null.
	 */
	protected final long getCpuUsage(RunningProcessList running) {
		if (cpuUsageByPid == null)
			return -1;

		int cpuUsage = 0;
		for (int i = 0; i < running.size(); i++) {
			String id = String.valueOf(running.get(i).pid);
			if (cpuUsageByPid.containsKey(id)) {
				cpuUsage += NumberFormatUtils.parseInt(String
						.valueOf(cpuUsageByPid.get(id)));
			}
		}
		return cpuUsage;
	}

	protected final boolean isExcluded(String pkgName) {
		// Treats every package as not excluded while the cached set is null, as it briefly is
		// during a reload in applyAction.
		return (AppInfoCache.getInstance(this).excludedPackages != null) ? AppInfoCache
				.getInstance(this).excludedPackages.contains(pkgName) : false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.end_running_btn:
			// Expects the button's tag to hold the RunningAppProcessInfo of its row; exclusion is
			// judged by the first package only.
			ActivityManager.RunningAppProcessInfo process = (ActivityManager.RunningAppProcessInfo) view
					.getTag();
			boolean excluded = isExcluded(process.pkgList[0]);

			String appName = new String();
			if (process.pkgList.length > 1) {
				/*
				 * If contains many apps in one process, use the process name as
				 * app name
				 */
				appName = process.processName;
			} else {
				// Any lookup failure, such as an uninstalled package, falls back to the process
				// name.
				try {
					PackageInfo packageInfo = this.getPackageManager()
							.getPackageInfo(process.pkgList[0],
									PackageManager.GET_META_DATA);
					appName = AppInfoCache.getInstance(this).getLabel(this,
							packageInfo.applicationInfo.packageName);
				} catch (Exception e) {
					appName = process.processName;
				}
			}

			// Excluded packages cannot be ended; tapping only shows the throttled toast.
			if (excluded) {
				if (clickThrottle.tryAcquire()) {
					Toast.makeText(this, R.string.app_list_exclude_alert,
							Toast.LENGTH_SHORT).show();
				}
				return;
			}

			if (killDialogShowing == 0) {
				killDialogShowing = 1;

				CheckBoxDialog dialog = new CheckBoxDialog(this);
				dialog.show();
				dialog.setTitleText(getResources().getString(
						R.string.app_list_kill_alert, appName));
				dialog.showAlertIcon(android.R.drawable.ic_dialog_alert);
				dialog.hideContent();
				dialog.hideCheckBox();
				// The confirm listener receives the process and the dialog; cancel receives the
				// dialog.
				dialog.setOkButton(R.string.btn_ok, new KillConfirmListener(
						this, process, dialog));
				dialog.setCancelButton(R.string.btn_cancel,
						new KillCancelListener(this, dialog));
				dialog.setOnKeyListener(new KillKeyListener(this));
			}
		}

	}

	protected final void refreshProcesses() {
		// Order matters: fetch, group, sort, then notify the adapter that reads processGroups.
		runningProcesses = activityManager.getRunningAppProcesses();
		updateGroups();
		sortGroups();
		notifyAdapterChanged();
	}

	protected final void notifyAdapterChanged() {
		// Does nothing until onCreate has attached the adapter.
		if (this.breakdownList == null
				|| this.breakdownList.getAdapter() == null) {
			return;
		}
		((CpuBreakdownAdapter) this.breakdownList.getAdapter())
				.notifyDataSetChanged();
	}

	protected final void clearData() {
		if (runningProcesses != null) {
			runningProcesses.clear();
			runningProcesses = null;
		}

		if (processGroups != null) {
			// Each group is emptied before the outer list is dropped, and dataLoaded is reset.
			for (int i = 0; i < processGroups.size(); i++) {
				RunningProcessList list = processGroups.get(i);
				list.clear();
			}
			processGroups.clear();
			processGroups = null;
		}
		dataLoaded = false;
		System.gc();
		System.runFinalization();
	}

	/**
	 * The running count is the number of groups; the excluded count is distinct excluded
	 * first-package names. Example: three processes of excluded com.a count as one. The format
	 * receives {excluded, running}.
	 */
	protected final void updateRunningCount() {
		int numServices = processGroups != null ? processGroups.size() : 0;
		TextView cpuStatusBar = (TextView) findViewById(R.id.running_and_exclude_number_bar);
		Resources resource = getResources();
		Object[] objects = new Object[2];

		Set<String> run_exclude_app = new HashSet<String>();
		int excluded = 0;
		if (runningProcesses != null) {
			for (int i = 0; i < runningProcesses.size(); i++) {
				ActivityManager.RunningAppProcessInfo processInfo = runningProcesses
						.get(i);
				String pkgName = processInfo.pkgList[0];
				// The set ensures each package is looked up and counted once.
				if (!run_exclude_app.contains(pkgName)) {
					if (isExcluded(pkgName)) {
						excluded++;
						run_exclude_app.add(pkgName);
					}
				}

			}
		}
		run_exclude_app.clear();
		objects[0] = excluded;
		objects[1] = numServices;

		cpuStatusBar.setText(resource.getString(
				R.string.app_list_running_and_exclude_apps, objects));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<String> items = new ArrayList<String>(8);
		RunningProcessList running = processGroups.get(position);

		ActivityManager.RunningAppProcessInfo runningProcessInfo = running
				.get(0);
		String appName = "";
		Drawable appIcon = null;
		try {
			// One package: label and icon come from AppInfoCache; several packages: process name
			// and default icon. On NameNotFoundException the title stays empty and the icon null.
			if (runningProcessInfo.pkgList.length <= 1) {
				PackageInfo packageInfo = this.getPackageManager()
						.getPackageInfo(runningProcessInfo.pkgList[0],
								PackageManager.GET_META_DATA);
				appName = AppInfoCache.getInstance(this).getLabel(this,
						packageInfo.applicationInfo.packageName);
				appIcon = AppInfoCache.getInstance(this).getIcon(this,
						packageInfo.applicationInfo.packageName);

			} else {
				appName = runningProcessInfo.processName;
				appIcon = getResources().getDrawable(R.drawable.default_app_icon);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// Flag 0 offers exclude; 1 or 2 offer include; any other value leaves the popup list
		// empty.
		int excludedvalue = getExcludedFlag(runningProcessInfo.pkgList[0]);

		if (excludedvalue == 0) {
			items.add(getString(R.string.app_exclude));
		} else if (excludedvalue == 1 || excludedvalue == 2) {
			items.add(getString(R.string.app_include));
		}

		String[] itemsArr = new String[items.size()];

		// One adapter is reused across popups; only its items change.
		if (popupAdapter == null) {
			popupAdapter = new RadioButtonAdapter(this);
		}
		popupAdapter.setItems(items.toArray(itemsArr));
		popupAdapter.disableRadio(false);

		popupDialog = new Dialog(this);

		LinearLayout view1 = null;
		if (MonitorUtils.isAmazonDevice() && SdkVersion.getSdkVersion() < 11) {
			// Kindle devices below API 11 use a dedicated layout
			view1 = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.popup_dialog_radio_button_layout_kindle, null);
		} else {
			view1 = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.popup_dialog_radio_button_layout, null);
		}
		// Popup width, e.g. 1080 - 60 = 1020 px, height sized to content.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				minScreenSide - popupPadding, LinearLayout.LayoutParams.WRAP_CONTENT);

		// requestFeature must precede setContentView, or the platform throws
		// AndroidRuntimeException.
		popupDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		if (view1 != null) {
			popupDialog.setContentView(view1, params1);
		}
		popupDialog.show();
		ImageView icon = (ImageView) popupDialog.findViewById(R.id.icon);
		icon.setVisibility(View.VISIBLE);
		icon.setImageDrawable(appIcon);

		TextView TitleView = (TextView) popupDialog.findViewById(R.id.popUpDialogTitle);
		TitleView.setText(appName);

		// The data_list view is hidden and data_list_gone shows the action items.
		ListView listView = (ListView) popupDialog.findViewById(R.id.data_list);
		listView.setVisibility(View.GONE);
		listView = (ListView) popupDialog.findViewById(R.id.data_list_gone);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(popupAdapter);
		// The listener gets the item labels, the group and the flag, which reach applyAction.
		listView.setOnItemClickListener(new PopupItemClickListener(this, items,
				running, excludedvalue));

	}

	/**
	 * Reads is_excluded of the first provider row for pkgName; returns 0 when the cursor is null
	 * or empty. The finally block closes the cursor on every path, including the returns.
	 */
	private int getExcludedFlag(String pkgName) {
		Cursor cursor = null;
		try {
			cursor = this.getContentResolver()
					.query(InstalledAppsUtils.INSTALLED_APPS_URI,
							new String[] { "pkg_name", "is_excluded" },
							"pkg_name=?", new String[] { pkgName }, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				return cursor.getInt(cursor
						.getColumnIndex("is_excluded"));
			} else {
				return 0;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/*
	 * Applies an exclude (3) or include (4) action chosen in the popup to all
	 * packages sharing the uid of the group's first process.
	 */
	void applyAction(int action, RunningProcessList processList, int excludedFlag) {
		ActivityManager.RunningAppProcessInfo processInfo = processList.get(0);
		// Every package sharing the uid is updated, so apps that share a uid change together; a
		// null result writes no rows.
		String[] packages = getPackageManager().getPackagesForUid(processInfo.uid);
		switch (action) {
		case 3: {
			// refuse when internal storage is 1 MB or less
			if (MonitorUtils.getInternalStorageSize()[1] <= 1048576L) {
				Toast.makeText(this, getString(R.string.exclude_failed,
						getString(R.string.no_enough_internal_storage)),
						Toast.LENGTH_SHORT).show();
				break;
			}
			ContentValues values = new ContentValues();
			values.put("is_excluded", Integer.valueOf(1));
			if (packages != null) {
				for (int i = 0; i < packages.length; i++) {
					getContentResolver().update(InstalledAppsUtils.INSTALLED_APPS_URI,
							values, "pkg_name=?", new String[] { packages[i] });
				}
			}
			// The cache is dropped and reloaded from the provider so isExcluded, the count bar and
			// the list reflect the write.
			AppInfoCache.getInstance(this).excludedPackages.clear();
			AppInfoCache.getInstance(this).excludedPackages = null;
			AppInfoCache.getInstance(this).loadExcludedPackages(this);
			updateRunningCount();
			notifyAdapterChanged();
			break;
		}
		case 4: {
			// Flag 2 cannot be included; only a toast is shown and nothing is written.
			if (excludedFlag == 2) {
				Toast.makeText(this, R.string.can_not_include,
						Toast.LENGTH_SHORT).show();
				break;
			}
			ContentValues values = new ContentValues();
			values.put("is_excluded", Integer.valueOf(0));
			if (packages != null) {
				for (int i = 0; i < packages.length; i++) {
					getContentResolver().update(InstalledAppsUtils.INSTALLED_APPS_URI,
							values, "pkg_name=?", new String[] { packages[i] });
				}
			}
			AppInfoCache.getInstance(this).excludedPackages.clear();
			AppInfoCache.getInstance(this).excludedPackages = null;
			AppInfoCache.getInstance(this).loadExcludedPackages(this);
			updateRunningCount();
			notifyAdapterChanged();
			break;
		}
		default:
			break;
		}
	}

	/*
	 * Runs "top" once and fills cpuUsageByPid with the CPU percentage of each
	 * pid, using the PID and CPU% columns named in the header row.
	 */
	void readCpuUsageFromTop() {
		LineNumberReader reader = null;
		InputStreamReader streamReader = null;
		try {
			Process process = Runtime.getRuntime().exec("top -n 1");
			streamReader = new InputStreamReader(process.getInputStream());
			reader = new LineNumberReader(streamReader);
			// Both indexes stay 0 when no header line is found.
			int pidColumn = 0;
			int cpuColumn = 0;
			String line;
			// Skips lines until one containing "cpu%" or "pid" in any case, records the column
			// indexes from that line, then stops. Example: "PID PR CPU% S" gives pidColumn 0 and
			// cpuColumn 2.
			while ((line = reader.readLine()) != null) {
				String header = line.trim();
				if (!header.toLowerCase().contains("cpu%")
						&& !header.toLowerCase().contains("pid")) {
					continue;
				}
				String[] columns = header.split("\\s+");
				for (int i = 0; i < columns.length; i++) {
					if (columns[i].toLowerCase().equals("pid")) {
						pidColumn = i;
					}
					if (columns[i].toLowerCase().equals("cpu%")) {
						cpuColumn = i;
					}
				}
				break;
			}
			// Reads the remaining lines, skipping blank ones and those starting with "user" or
			// "pid". Example: "123 0 5% S" stores "123" -> "5".
			while ((line = reader.readLine()) != null) {
				String row = line.trim();
				if (!row.equals("") && !row.toLowerCase().startsWith("user")
						&& !row.toLowerCase().startsWith("pid")) {
					String[] columns = line.trim().split("\\s+");
					// Rows too short to hold both columns are skipped.
					if (pidColumn >= 0 && pidColumn < columns.length
							&& cpuColumn >= 0 && cpuColumn < columns.length) {
						try {
							cpuUsageByPid.put(columns[pidColumn],
									columns[cpuColumn].replace(getResources()
											.getString(R.string.percent_symbol), ""));
						} catch (ArrayIndexOutOfBoundsException e) {
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both readers are closed in finally, whether parsing succeeded or threw.
			if (streamReader != null) {
				try {
					streamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
