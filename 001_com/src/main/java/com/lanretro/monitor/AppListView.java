/*
 * Activity that lists installed apps from a content provider table, marks which have live
 * processes, and offers per-app actions through popup menus. The list loads in an AsyncTask that
 * rebuilds the static package-to-process map and then reopens the cursor. refreshList, the
 * show-all toggle and the broadcast receiver repeat that order (process map, then
 * AppStorageAdapter.loadItems, then the cursor) so the stored running state matches the map. The
 * cursor, filterFlag and the map are shared by the count bar, the item menu and performMenuAction,
 * which reads the tapped row by its list position. Backups copy the app's package file to a chosen
 * mount point in a second AsyncTask.
 */
package com.lanretro.monitor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretro.monitor.apps.AppActions;
import com.lanretro.monitor.model.RadioButtonAdapter;
import com.lanretro.monitor.surfaceview.graphic.SimpleStorageUsageView;
import com.lanretro.monitor.utils.AppIconCache;
import com.lanretro.monitor.utils.AppSortOrder;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.InstalledAppsUtils;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.MountPoints;
import com.lanretro.monitor.utils.RateLimiter;
import com.lanretro.monitor.utils.RunningProcessList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as its own click listener for the kill button and the show-all row (onClick), and for
 * list rows (onItemClick).
 */
public class AppListView extends Activity 
	implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * Static so refreshRunningProcesses can fill it from any context. Keyed by package name, so a
	 * process with several packages appears under each of them. onDestroy clears and nulls it, and
	 * onCreate or refreshRunningProcesses recreate it.
	 */
	public static HashMap<String, RunningProcessList> processInfoMap = null;
	
	/**
	 * Request codes for activities started for a result; onActivityResult checks killRequestCode,
	 * and menu action 0 starts the details screen with detailsRequestCode.
	 */
	private final int detailsRequestCode = 1;
	private final int killRequestCode = 2;
	
	/**
	 * Per-activity icon cache, filled lazily by loadIcon and dropped in onDestroy.
	 */
	private HashMap<String, Drawable> iconCache = null;
	
	ListView listView = null;
	int filterFlag; //determines which apps are initially shown
	/**
	 * Index of the chosen backup location in the location dialog; reset to 0 each time that dialog
	 * opens.
	 */
	int selectedIndex = 0;
	/**
	 * Stays false until the first LoadAppListTask finishes, so taps on the show-all row before an
	 * adapter exists are ignored.
	 */
	boolean showAllEnabled = false;
	
	/** Holds menu item names and action code*/
	Map<String, Integer> menuCodes = new HashMap<String, Integer>();
	
	/**
	 * Toasts guarded by tryAcquire are skipped when it returns false; the other toasts in this
	 * class bypass it.
	 */
	RateLimiter toastGate = new RateLimiter();
	
	/** Tells whether the application is currently showing
	 *  the "app quit" confirmation dialog */
	int killAlertShowing = 0;
	
	/**
	 * Code passed to AppSortOrder.getSortOrder whenever the cursor is reopened, and forwarded to
	 * the details screen.
	 */
	int sortType;
	
	/**
	 * Cursor over the installed-apps table for the current filter. onItemClick and
	 * performMenuAction address rows by list position, so its row order must match the adapter's.
	 */
	Cursor cursor;
	/**
	 * Rebuilds the list for the install, remove and refresh actions registered in onCreate; it is
	 * unregistered and nulled in onDestroy.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			refreshList();
		}
	};
	
	/**
	 * Reused across item menus; only its items change per tap.
	 */
	private RadioButtonAdapter menuAdapter = null;
	/**
	 * Adapter for the backup-location list, created on first use.
	 */
	RadioButtonAdapter copyAdapter = null;
	/**
	 * Latest item-menu dialog; RadioButtonClickListener dismisses it before running the chosen
	 * action.
	 */
	Dialog menuDialog = null;
	/**
	 * Shorter screen side in pixels; popups are this width minus dialogPadding.
	 */
	int dialogWidth = 0;
	private int dialogMaxHeight = 0; 
	int dialogPadding = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
               
        setContentView(R.layout.app_list);
        
        CrashHandler.install(this);
        
        int screenWidth  = MonitorUtils.getScreenWidth(this);
        int screenHeight = MonitorUtils.getScreenHeight(this);
        
        float density = getResources().getDisplayMetrics().density; 
        
		// Using the shorter side keeps popups the same width in portrait and landscape; for a
		// 720x1280 screen it is 720 in both.
		dialogWidth = (screenWidth <= screenHeight) ? screenWidth : screenHeight;
		// Converts 270 dp and 40 dp to pixels. At density 2.0 these are 540 and 80 (40 * 2.0 + 0.5
		// truncates to 80), so popups are 720 - 80 = 640 px wide.
		dialogMaxHeight = (int) (270 * density);
		dialogPadding = (int)(40 * density + 0.5f);

        
        // Restores the filter saved by onSaveInstanceState, so recreation keeps the show-all
        // choice.
        if (savedInstanceState == null) {
        	filterFlag = 0; //initially show third-party apps only
        } else {
        	filterFlag = savedInstanceState.getInt("filter_flag");
        }
                
        // Created only if absent, so a map already filled by refreshRunningProcesses is kept.
        if (processInfoMap == null) {
        	processInfoMap = new HashMap<String, RunningProcessList>();
        }
        
        iconCache = new HashMap<String, Drawable>();
        
        //default sort order
	    sortType = 5;
        
        // set up listview
        listView = (ListView) findViewById(R.id.app_list_view);
        listView.setOnItemClickListener(this);
         
        // Map the items to the menu name and code for later retrieval
    	menuCodes.put(getString(R.string.app_view), 0);
    	// Keys are the displayed labels because RadioButtonClickListener gets back only the chosen
    	// label. onItemClick must build its menu from these same strings.
    	menuCodes.put(getString(R.string.app_open), 1);
    	menuCodes.put(getString(R.string.app_list_menu_quit), 2);
    	menuCodes.put(getString(R.string.app_exclude), 3);
    	menuCodes.put(getString(R.string.app_include), 4);
    	menuCodes.put(getString(R.string.app_uninstall), 5);
    	menuCodes.put(getString(R.string.move_to_sdcard), 6);
    	menuCodes.put(getString(R.string.move_to_phone), 7);
    	menuCodes.put(getString(R.string.app_backup), 8);

        //load the app list in the background
        updateCountBar();
        // Until this task sets the cursor it is null, so the updateCountBar call above counts
        // nothing and broadcasts a total of 0.
        new LoadAppListTask().execute();
        updateStorageViews();
        
        InstalledAppsUtils.syncInstalledApps(this);
        
        if (InstalledAppsUtils.checkLocaleChanged(this)) {
            // locale has changed, requery package manager for app labels
        	InstalledAppsUtils.requestAppsInfoRefresh(this);
        }
        
        LinearLayout showAllLayout = (LinearLayout) findViewById(R.id.show_all_layout);
        showAllLayout.setOnClickListener(this);
        
        // Custom actions let other parts of the app trigger refreshList; the receiver stays
        // registered from here until onDestroy.
        final IntentFilter updateFilter = new IntentFilter("com.lanretro.monitor.app.installed");
        updateFilter.addAction("com.lanretro.monitor.app.removed");
        updateFilter.addAction("com.lanretro.monitor.app.refreshlistview");
        
		registerReceiver(updateReceiver, updateFilter);
    }

	/**
	 * Starts the storage usage view and fills the free and total labels from the data partition,
	 * formatted by MonitorUtils.formatSizeThousands.
	 */
	private void updateStorageViews() {
    	SimpleStorageUsageView storageUsageView =
    		(SimpleStorageUsageView)findViewById(R.id.simple_internal_storage_usage_view);
		storageUsageView.start();
		TextView freeTextView = (TextView) findViewById(R.id.internal_storage_free_size_view);
		freeTextView.setText(MonitorUtils.formatSizeThousands(this, 
				(long) MonitorUtils.getDataPartitionFree(), true));
		TextView totalTextView = (TextView) findViewById(R.id.total_internal_storage_size_view);
		totalTextView.setText(MonitorUtils.formatSizeThousands(this, 
				(long) MonitorUtils.getDataPartitionSize(), true));
	}
	
	/**
	 * Fill running processes map, keyed by package name.
	 * Note: "running" actually means that a process associated with the app
	 * exists in memory, even if it's just a cache process
	 */
    static void refreshRunningProcesses(Context context) {
        // onDestroy sets the static map to null, so it is recreated here on demand.
        if (processInfoMap == null) {
        	processInfoMap = new HashMap<String, RunningProcessList>();
        }
        
        // Rebuilt from scratch on every call, so packages whose processes have gone drop out.
        processInfoMap.clear();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> apps = am.getRunningAppProcesses();

		for (RunningAppProcessInfo app: apps) {
			// Null entries and entries without a package list are skipped.
			if (app == null || app.pkgList == null) {
				continue;
			}
			
			//since there can be multiple package names for the same process,
			//we register the running process in the map using all package names
			for (int i = 0; i < app.pkgList.length; ++i) {
				// Several processes of one package build up in the same list; for example,
				// processes a and b that both list package p give p -> [a, b].
				if (!processInfoMap.containsKey(app.pkgList[i])) {
					RunningProcessList runningProcList = new RunningProcessList();
					runningProcList.add(app);
					processInfoMap.put(app.pkgList[i], runningProcList);
				} else {
					processInfoMap.get(app.pkgList[i]).add(app);
				} 
			}
		}
    }
    
    /**
     * Reopens the cursor over the installed apps table for the given filter.
     * @param filterType 0 for third-party apps only, 1 for all apps
     */
    void reloadCursor(int filterType) {
    	// loadAppData reads processInfoMap, so callers refresh the map first; LoadAppListTask and
    	// the show-all toggle both do.
    	loadAppData();
	    final String sortOrder = AppSortOrder.getSortOrder(sortType);
	    		
		//first make sure that it's closed before reopening it
		if (cursor != null) {
			// Managing stops before the close so the activity no longer requeries or deactivates
			// the old cursor.
			stopManagingCursor(cursor);
			cursor.close();		
		}
	
	    //show only third-party apps 
	    if (filterType == 0) {
		    cursor = getContentResolver().query(
		    		InstalledAppsUtils.INSTALLED_APPS_URI, 
		    		null,
		    		"install_type=0",
		    		null,
		    		sortOrder);
	    }		
	    //show all apps
	    else if (filterType == 1){
		    cursor = getContentResolver().query(
		    		InstalledAppsUtils.INSTALLED_APPS_URI, 
		    		null,
		    		"install_type=0 OR install_type=1",
		    		null,
		    		sortOrder);
	    }
	    
		if (cursor != null) {
			// A managed cursor follows the activity's lifecycle.
			startManagingCursor(cursor);
		}

	    cursor.moveToFirst();
    }
    
    //runs a background task to refresh the app list
    private class LoadAppListTask extends AsyncTask<Void, Void, Void> {
    	/**
    	 * Modal progress dialog shown while the list loads.
    	 */
    	ProgressDialog pd = null;
    	
		protected void onPreExecute() {
			//hide button to prevent concurrent error
	        Button showAllButton = (Button) findViewById(R.id.btn_show_all);
	        // Hidden so the show-all toggle cannot reload the cursor while doInBackground is still
	        // using it.
	        showAllButton.setVisibility(Button.INVISIBLE);
            
	        //show progress dialog
			pd = new ProgressDialog(AppListView.this);
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
    	
		@Override
		protected Void doInBackground(Void... args) {
			// Runs off the UI thread. It rebuilds the process map and then the cursor, in that
			// order, because reloadCursor's loadAppData reads the map.
			refreshRunningProcesses(AppListView.this);
			reloadCursor(filterFlag);	
			return null;
		}
		
		protected void onPostExecute(Void result) {
	        //set application adapter for the list
	        AppListAdapter listAdapter = new AppListAdapter(AppListView.this, AppListView.this, R.layout.app_list_item, cursor);
	        listView.setAdapter(listAdapter);
	        
	        //update count bar at the bottom of the screen
	        updateCountBar();
	        
	        // From now on the show-all row toggles the filter.
	        showAllEnabled = true;
	        
	        pd.dismiss();
	        
	        //show button to prevent concurrent error
	        Button showAllButton = (Button) findViewById(R.id.btn_show_all);
	        showAllButton.setVisibility(Button.VISIBLE);
		}
    }
	
    private void loadAppData() {
    	// Hands the current process map to the shared AppStorageAdapter instance.
    	AppStorageAdapter storage = AppStorageAdapter.getInstance(this);
    	storage.loadItems(this, processInfoMap);
	}

	/**
     * Updates the count bar with the number of excluded and running apps
     * and broadcasts the number of listed apps.
     */
	final void updateCountBar() {
    	// Both counts are recomputed from scratch on each call.
    	int totalCount = 0;
    	int runningCount = 0;
    	
    	// Third-party view: counts distinct process names among the listed rows whose is_running
    	// column is 1.
    	if (filterFlag == 0) {
    		if (cursor != null && cursor.isClosed() == false) {
		    	Set<String> countedProcesses = new HashSet<String>(); 
		    	
		    	// Walks every row and leaves the cursor past the last one; other readers
		    	// reposition it with moveToPosition.
		    	cursor.moveToFirst();
		    	
		    	for (int i = 0; i < cursor.getCount(); ++i) {
		    		boolean isRunning = cursor.getInt(cursor.getColumnIndex("is_running")) == 1;
		    		String pkgName = cursor.getString(cursor.getColumnIndex("pkg_name"));
		    		
					// Rows with no entry in the map have no process and are skipped.
					if (processInfoMap.get(pkgName) == null) {
						cursor.moveToNext();
						continue;
					}
					
					// Only the package's first process is used, cut at ':' so sub-processes share
					// their base name; for example, pkg:remote becomes pkg. A ':' at index 0 is
					// kept.
					String procName = processInfoMap.get(pkgName).get(0).processName;
					int index = procName.indexOf(':');
					
					if (index > 0) {
						procName = procName.substring(0, index);
					}
					
		    		if (isRunning) {
						// The set stops two packages that share one process from being counted
						// twice.
						if (countedProcesses.contains(procName) == false) {
							++runningCount;
							countedProcesses.add(procName);
						} 
		    		}
		    		
		    		cursor.moveToNext();
		    	}
		    }
    	} else if (filterFlag == 1) {		
    		// All-apps view: counts come from ActivityManager rather than from the cursor rows.
    		runningCount = countRunningProcesses();
    	}
    	
    	TextView countbar = (TextView) findViewById(R.id.app_list_running_and_exclude_number_bar);
    	
    	// Priority order: the locale-change message first, then a loading message until the
    	// matching table is initialised, then the excluded and running counts.
    	if (filterFlag == 0) {
    		if (InstalledAppsUtils.checkLocaleChanged(this)) {
    			countbar.setText(this.getResources().getString(R.string.app_list_change_locale));
    		} else if (InstalledAppsUtils.isInstalledAppsTableInited(this) == false) {
    			countbar.setText(this.getResources().getString(R.string.app_list_is_loading));
    		} else {
    			countbar.setText(this.getResources().getString(R.string.app_list_running_and_exclude_apps, 
    				countExcluded(), runningCount));
    		}
    	} else if (filterFlag == 1){
    		if (InstalledAppsUtils.checkLocaleChanged(this)) {
    			countbar.setText(this.getResources().getString(R.string.app_list_change_locale));
    		} else if (InstalledAppsUtils.isSysAppsTableInited(this) == false) {
    			countbar.setText(this.getResources().getString(R.string.app_list_is_loading));
    		} else {
    			countbar.setText(this.getResources().getString(R.string.app_list_running_and_exclude_apps, 
    				countExcluded(), runningCount));
    		}
    	}
    	
    	//notify LinearLayout divider that list has been updated   	
    	if(cursor == null || cursor.isClosed()) {
    		totalCount = 0;
    	}else {
    		totalCount = cursor.getCount();
    	}
    	// Broadcasts the number of rows in the current cursor, or 0 when it is missing or closed,
    	// so other views can show the app count.
    	Intent i = new Intent("com.lanretro.monitor.update_app_number_text");
    	i.putExtra("app_number", totalCount);
    	sendBroadcast(i);	
    }
    
    
    /*****************************************************************
     * Activity methods
     ****************************************************************/
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	// Saved so onCreate can restore the filter after the activity is recreated.
    	outState.putInt("filter_flag", filterFlag);
    }
    
    /**Refreshes and displays the apps currently on the screen.
     * Uses the cursor for the current list to make sure that they are synced.*/
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Refreshes only once an open cursor exists; before LoadAppListTask sets one, resuming
    	// does nothing.
    	if (cursor != null && cursor.isClosed() == false) {
    		refreshList(); 
    	}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// Unregistered first so no broadcast calls refreshList during teardown.
    	if (updateReceiver != null) {
    		unregisterReceiver(updateReceiver);
    		updateReceiver = null;
    	}
    	
    	AppSortOrder.markInitialized(true);
    	
    	// Clears the static map shared with refreshRunningProcesses; the next call or onCreate
    	// recreates it.
    	if (AppListView.processInfoMap != null) {
    		AppListView.processInfoMap.clear();
    		AppListView.processInfoMap = null;
    	}
    	
    	if (cursor != null && cursor.isClosed() == false) {
    		cursor.close();
    	}
    	
    	cursor = null;
    	
    	if (iconCache != null) {
    		iconCache.clear();
    		iconCache = null;
    	}
    	
    	toastGate = null;
    	
		SimpleStorageUsageView usageView = 
			(SimpleStorageUsageView)findViewById(R.id.simple_internal_storage_usage_view);
		
		usageView.recycleBitmaps();
    	
        System.gc();
        System.runFinalization();
    }

	/**
	 * Returns the "is_excluded" value stored for a package, or 0 if the
	 * package is not in the table. Closes the cursor it opens.
	 * 
	 * @param packageName
	 * @return 0, 1 or 2
	 */
    int getExcludedState(String packageName) {
		// Stays 0 when the query returns null or no rows, so unknown packages count as not
		// excluded.
		int internalState = 0;
		Cursor temp = null;
		
		try {
			// Queries only the two needed columns and matches the row by exact package name.
			temp = this.getContentResolver().query(
					InstalledAppsUtils.INSTALLED_APPS_URI, new String[] {
							"pkg_name", "is_excluded" },
					"pkg_name='" + packageName + '\'', null, null);

			if (temp == null || temp.getCount() == 0) {
				internalState = 0;
			} else {
				temp.moveToFirst();
				internalState = temp.getInt(temp.getColumnIndex("is_excluded"));
			}
		} finally {
			// The finally block closes the cursor even when reading it throws.
			if (temp != null) {
				temp.close();
			}
		}

		return internalState;
	}
    
	/**
	 * Find the application info for the application
	 * @param packageName
	 * @return ApplicationInfo, or null if it doesn't exist
	 */
	final ApplicationInfo findAppInfo(String packageName) {
		PackageManager pm = this.getPackageManager();
		PackageInfo pinfo = null;
		
		try {
			// Only applicationInfo is used from the result. A NameNotFoundException means the
			// package is gone and yields null.
			pinfo = pm.getPackageInfo(packageName, 
				PackageManager.GET_PERMISSIONS | 
				PackageManager.GET_META_DATA);
		} catch (NameNotFoundException nfe) {
			return null;
		}
		
		return pinfo.applicationInfo;
	}
	
    public void onClick(View view) {
    	switch (view.getId()) {
	    	case R.id.end_running_btn:
	    		// The button's tag carries the package name. The concatenation turns it into a
	    		// string, so a null tag gives "null".
	    		final String packageName = "" + view.getTag();
	    		
	    		PackageManager pm = this.getPackageManager();
	    		ApplicationInfo info = findAppInfo(packageName);
	    		
	    		// An app that is no longer installed triggers a list refresh instead of a dialog.
	    		if (info == null) {
	    			refreshList();
	    			break;
	    		}
	    		
	    		final String label = info.loadLabel(pm).toString();
	    		

	    		Cursor temp = getContentResolver().query(
	    				InstalledAppsUtils.INSTALLED_APPS_URI, 
	    				new String[] { "is_excluded", "pkg_name" },
	    				"pkg_name='" + packageName + '\'', 
	    				null, 
	    				null);
	    		int internalState = 0;
	    		
	    		temp.moveToFirst();
	    		internalState = temp.getInt(temp.getColumnIndex("is_excluded"));
	    		
	    		if (temp != null) {
	    			temp.close();
	    		}
	    		// Any non-zero is_excluded value blocks the confirmation and shows a rate-limited
	    		// notice instead.
	    		if (internalState != 0) {
	    			if(toastGate.tryAcquire()){
	    				Toast.makeText(this, R.string.app_list_exclude_alert, Toast.LENGTH_SHORT).show();
	    			}
	    			break;
	    		}
	    		
	    		// killAlertShowing stops a second tap from stacking another confirmation; OK,
	    		// Cancel and any key event reset it to 0.
	    		if(killAlertShowing == 0){
		    		killAlertShowing = 1;
		    		final CheckBoxDialog killDialog = new CheckBoxDialog(this);
		    		killDialog.show();
		    		killDialog.setTitleText(this.getResources().getString(R.string.app_list_kill_alert, label));
		    		killDialog.showAlertIcon(android.R.drawable.ic_dialog_alert);
		    		killDialog.hideContent();
		    		killDialog.hideCheckBox();
			    	// OK passes the package to AppActions.openAppDetails, then refreshes the list
			    	// and clears the guard.
			    	killDialog.setOkButton( R.string.btn_ok, new View.OnClickListener() {
				                public void onClick(View view) {
				                	AppActions.openAppDetails(packageName, AppListView.this);
		            				refreshList();
		            				killDialog.dismiss();
		            				killAlertShowing = 0;
	            				}
	            	});
			    	killDialog.setCancelButton( R.string.btn_cancel, new View.OnClickListener() {
			                public void onClick(View view) {
			                	killDialog.dismiss();
			                	killAlertShowing = 0;
		            			}
		            		});
		    		killDialog.setOnKeyListener(new Dialog.OnKeyListener() {

						/** When the backkey is pressed
						 * it should cancel and not dim the screen a third time. */
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							// Returning false lets the dialog still handle the key itself, for
							// example back to cancel.
							killAlertShowing = 0;
							return false;
						}
		    			
		    		});
	    		}
	    	    break;
	    	case R.id.show_all_layout:
	        	//show apps with system signature --> "true"
	        	if(showAllEnabled == true){
		    		Button showAllButton = (Button) findViewById(R.id.btn_show_all);
		    		
		    		// Toggles between 0 (third-party) and 1 (all) and swaps the checkbox drawable
		    		// to match.
		    		if (filterFlag == 0) {
		    			filterFlag = 1;
		    			showAllButton.setBackgroundResource(R.drawable.chkbox_checked);
		    		} else {
		    			filterFlag = 0;
		    			showAllButton.setBackgroundResource(R.drawable.chkbox_unchecked);
		    		}	    	
		    		
		    		// Same order as LoadAppListTask but on the UI thread: map, then cursor, then
		    		// the new cursor goes into the existing adapter.
		    		refreshRunningProcesses(this);
		    		reloadCursor(filterFlag);
		    		AppListAdapter adapter = (AppListAdapter)listView.getAdapter();
		    		adapter.changeCursor(cursor);

		    		updateCountBar();	
	        	} 
	        	break;
        }
        
    }
        
    /**
     * Refreshes the running processes, the cursor, the count bar and
     * the storage views
     */
    final void refreshList() {
		// Order matters. The map comes first because loadAppData reads it, then the requery lets
		// the cursor see table updates, then the count bar and list views read the cursor.
		refreshRunningProcesses(this);
		
		loadAppData();
		
		if (cursor != null) {
			cursor.requery();
		}
				    
	    updateCountBar();
	    
	    // The adapter may not exist yet if LoadAppListTask has not finished.
	    if (listView != null 
	    		&& listView.getAdapter() != null) {
	    	AppListAdapter adapter 
	    		= (AppListAdapter) listView.getAdapter();
	    	
	    	adapter.notifyDataSetChanged();
	    }
	    
	    updateStorageViews();
    }
    
    /**
     * This event is raised when the list item (other than button) is clicked.
     */
    public void onItemClick(final AdapterView<?> parent, final View view,
    		final int position, final long id) {
		// Menu labels in display order; their positions become the menu rows.
		final List<String> items = new ArrayList<String>(8);
	
		// The cursor position equals the list position, so this row is the tapped app.
		cursor.moveToPosition(position);
		final String packageName = cursor.getString(cursor.getColumnIndex("pkg_name"));
		final String label = cursor.getString(cursor.getColumnIndex("app_label"));

		ApplicationInfo info = findAppInfo(packageName);
				
		// Assert app exists
		if (info == null) {			
			refreshList();
			return;
		}
		
		//always add the "view" and "open" actions
		items.add(this.getString(R.string.app_view));
		items.add(this.getString(R.string.app_open));
		
		// The quit entry appears only for rows whose is_running column is 1.
		boolean isRunning = cursor.getInt(cursor.getColumnIndex("is_running")) == 1;   			
		
		if (isRunning) {
			items.add(getString(R.string.app_list_menu_quit));
		}
		
		// Exclusion state is read fresh from the table rather than from the cursor row.
		int internalState = getExcludedState(packageName);
		
		//other states offer neither exclude nor include
		if (internalState == 0) {
			items.add(getString(R.string.app_exclude));
		} else if (internalState == 1) {
			items.add(getString(R.string.app_include));
		}
		
		items.add(getString(R.string.app_uninstall));
		
		
		// Move entries are offered only when AppStorageAdapter.getSdkVersion() is 8 to 10
		// inclusive. An app with FLAG_EXTERNAL_STORAGE gets "move to phone"; otherwise "move to
		// sdcard" needs AppActions.canMoveToSdCard and at least one mount point. For example, a
		// running, non-excluded internal app on version 9 with one mount point gets seven entries:
		// view, open, quit, exclude, uninstall, move to sdcard and backup.
		if (AppStorageAdapter.getSdkVersion() >= 8 
				&& AppStorageAdapter.getSdkVersion() <= 10) {
			
			if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0) {
				if (AppActions.canMoveToSdCard(packageName, this) 
						&& MountPoints.getAllMountPoints().size() != 0) {
					items.add(getString(R.string.move_to_sdcard));
				}
			} else {
				items.add(getString(R.string.move_to_phone));
			}
		}
		
		items.add(getString(R.string.app_backup));

		// Convert ArrayList.toArray() to a generic string array
		String[] bItems = new String[items.size()];
		
		// One adapter is reused, but a new Dialog is built on every tap.
		if (menuAdapter == null) {
			menuAdapter = new RadioButtonAdapter(AppListView.this);
		}
		
		menuAdapter.setItems(items.toArray(bItems));
		menuAdapter.disableRadio(false);
		menuDialog = new Dialog(AppListView.this);
		
		LinearLayout dialogLayout = null;
		
		//Kindle Fire uses special compatibility layout if running pre-Honeycomb
		if (MonitorUtils.isAmazonDevice() == true 
				&& AppStorageAdapter.getSdkVersion() < 11) {
        	dialogLayout = (LinearLayout) LayoutInflater.from(AppListView.this)
	    				   .inflate(R.layout.popup_dialog_radio_button_layout_kindle, null); 
        } else {
	    	dialogLayout = (LinearLayout) LayoutInflater.from(AppListView.this)
	    				   .inflate(R.layout.popup_dialog_radio_button_layout, null);
	    }
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
            ((dialogWidth - dialogPadding), LinearLayout.LayoutParams.WRAP_CONTENT);  
		
		// Android requires window features to be requested before setContentView adds content.
		menuDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		if (dialogLayout != null) {
			menuDialog.setContentView(dialogLayout, params);
		}		
		menuDialog.show();
				
    	//show the app icon
		ImageView imageView = (ImageView) menuDialog.findViewById(R.id.icon);
		imageView.setVisibility(ImageView.VISIBLE);
		// The icon comes from loadIcon's cache, so repeated menus for one app reuse the same
		// drawable.
		imageView.setImageDrawable(loadIcon(this, packageName));		
		
		//set title above radio button list	    	
		TextView dialogTitleView = (TextView)menuDialog.findViewById(R.id.popUpDialogTitle);
    	dialogTitleView.setText(label);
	    	
    	ListView lv = (ListView) menuDialog.findViewById(R.id.data_list);
    	lv.setAdapter(menuAdapter);
    	
    	//the listener maps the chosen menu item to its action for this list position
		final AdapterView.OnItemClickListener itemListener = 
			new RadioButtonClickListener(items, position);
    	
    	lv.setOnItemClickListener(itemListener);
    }
    
    /** Runs the menu action chosen in the item dialog */
    private class RadioButtonClickListener implements AdapterView.OnItemClickListener {
    	/**
    	 * Labels in the order shown, so a menu row position maps back to its label and then
    	 * through menuCodes to an action code.
    	 */
    	private final List<String> items;
    	/**
    	 * Cursor position of the app the menu was opened for.
    	 */
    	private final int appPosition;
    	
    	RadioButtonClickListener(List<String> items, int appPosition) {
    		this.items = items;
    		this.appPosition = appPosition;
    	}
    	
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		// The menu closes before the action runs, so actions that open their own dialogs are
    		// not stacked over it.
    		menuDialog.dismiss();
    		performMenuAction(menuCodes.get(items.get(position)), appPosition);
    	}
    }
    
    /**
     * Performs a menu action on the app at the given list position.
     * @param action action code from menuCodes
     * @param position position of the app in the cursor
     */
    void performMenuAction(int action, int position) {
    	// Guards against a cursor that shrank after the menu opened; for example, position 5 with
    	// 3 rows only refreshes the list.
    	if (position > cursor.getCount() - 1 || position < 0) {
    		refreshList();
    		return;
    	}
    	
    	cursor.moveToPosition(position);
    	final String packageName = cursor.getString(cursor.getColumnIndex("pkg_name"));
    	String label = cursor.getString(cursor.getColumnIndex("app_label"));
    	// May be null if the package was removed; only the exclude and include actions read it.
    	ApplicationInfo info = findAppInfo(packageName);
    	
    	switch (action) {
    		case 0: {
    			cursor.moveToPosition(position);
    			String detailsPackage = cursor.getString(cursor.getColumnIndex("pkg_name"));
    			boolean isRunning = cursor.getInt(cursor.getColumnIndex("is_running")) == 1;
    			int excludedState = cursor.getInt(cursor.getColumnIndex("is_excluded"));
    			// States 1 and 2 both count as excluded for the details screen.
    			boolean isExcluded = excludedState == 1 || excludedState == 2;
    			
    			Intent intent = new Intent(this, AppDetailsView.class);
    			Bundle extras = new Bundle();
    			extras.putString("app_packagename", detailsPackage);
    			extras.putInt("app_list_position", position);
    			extras.putBoolean("app_is_running", isRunning);
    			extras.putBoolean("app_is_exclude", isExcluded);
    			extras.putInt("filter_type", filterFlag);
    			extras.putInt("sort_type", sortType);
    			intent.putExtras(extras);
    			// Results come back through onActivityResult, which refreshes on result code 1.
    			startActivityForResult(intent, detailsRequestCode);
    			break;
    		}
    		case 1:
    			// The toast appears only when the launch fails and the rate limiter allows it.
    			if (!AppActions.launchApp(packageName, this) && toastGate.tryAcquire()) {
    				Toast.makeText(this, R.string.process_can_not_open, Toast.LENGTH_SHORT).show();
    			}
    			break;
    		case 2:
    			// Same confirmation as the kill button but without the killAlertShowing guard.
    			// Excluded apps get the rate-limited notice instead.
    			if (getExcludedState(packageName) == 0) {
    				final CheckBoxDialog killDialog = new CheckBoxDialog(this);
    				killDialog.show();
    				killDialog.setTitleText(getResources().getString(R.string.app_list_kill_alert, label));
    				killDialog.showAlertIcon(android.R.drawable.ic_dialog_alert);
    				killDialog.hideContent();
    				killDialog.hideCheckBox();
    				killDialog.setOkButton(R.string.btn_ok, new View.OnClickListener() {
    					public void onClick(View view) {
    						AppActions.openAppDetails(packageName, AppListView.this);
    						refreshList();
    						killDialog.dismiss();
    					}
    				});
    				killDialog.setCancelButton(R.string.btn_cancel, new View.OnClickListener() {
    					public void onClick(View view) {
    						killDialog.dismiss();
    					}
    				});
    				killDialog.setOnKeyListener(new Dialog.OnKeyListener() {
    					@Override
    					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    						return false;
    					}
    				});
    				break;
    			}
    			if (toastGate.tryAcquire()) {
    				Toast.makeText(this, R.string.app_list_exclude_alert, Toast.LENGTH_SHORT).show();
    			}
    			break;
    		case 3: {
    			// Every package sharing this app's uid is marked, so all packages in one shared
    			// uid get the same exclusion state.
    			String[] sharedPackages = getPackageManager().getPackagesForUid(info.uid);
    			
    			// need at least 1MiB of free internal storage
    			if (MonitorUtils.getInternalStorageSize()[1] <= 1048576L) {
    				// Element 1 of getInternalStorageSize is compared with 1048576 bytes; for
    				// example, 900000 bytes free stops here with a toast and no update.
    				Toast.makeText(this,
    						getString(R.string.exclude_failed,
    								getString(R.string.no_enough_internal_storage)),
    						Toast.LENGTH_SHORT).show();
    				break;
    			}
    			
    			ContentValues values = new ContentValues();
    			values.put("is_excluded", Integer.valueOf(1));
    			// When getPackagesForUid returns null, only this package's row is updated.
    			if (sharedPackages != null) {
    				for (String sharedPackage : sharedPackages) {
    					getContentResolver().update(InstalledAppsUtils.INSTALLED_APPS_URI, values,
    							"pkg_name='" + sharedPackage + "'", null);
    				}
    			} else {
    				getContentResolver().update(InstalledAppsUtils.INSTALLED_APPS_URI, values,
    						"pkg_name='" + packageName + "'", null);
    			}
    			// refreshAll rebuilds the map and the count bar; the requery then brings the new
    			// is_excluded values into the list.
    			refreshAll();
    			cursor.requery();
    			break;
    		}
    		case 4: {
    			// Include sets is_excluded back to 0 for every package sharing the uid, with no
    			// storage check.
    			String[] sharedPackages = getPackageManager().getPackagesForUid(info.uid);
    			ContentValues values = new ContentValues();
    			values.put("is_excluded", Integer.valueOf(0));
    			for (String sharedPackage : sharedPackages) {
    				getContentResolver().update(InstalledAppsUtils.INSTALLED_APPS_URI, values,
    						"pkg_name='" + sharedPackage + "'", null);
    			}
    			refreshAll();
    			cursor.requery();
    			break;
    		}
    		case 5:
    			AppActions.uninstallApp(packageName, this);
    			break;
    		case 6:
    		case 7:
    			// Both move actions open the app's details screen through
    			// AppActions.openAppDetails instead of moving the package here.
    			AppActions.openAppDetails(packageName, this);
    			break;
    		case 8:
    			// Backup needs external storage in the "mounted" state; otherwise the toast after
    			// the try block reports it.
    			if (Environment.getExternalStorageState().equals("mounted")) {
    				try {
    					final ApplicationInfo appInfo = getPackageManager().getApplicationInfo(packageName,
    							PackageManager.GET_META_DATA);
    					// Only packages whose public and private source paths match are copied;
    					// others get the copy-failure toast.
    					if (appInfo != null && appInfo.publicSourceDir != null
    							&& appInfo.publicSourceDir.equals(appInfo.sourceDir)) {
    						List mountPointList = MountPoints.getAllMountPoints();
    						final String[] mountPoints = new String[mountPointList.size()];
    						mountPointList.toArray(mountPoints);
    						
    						// A single mount point is used directly, without asking.
    						if (mountPoints.length == 1) {
    							copyApp(packageName, mountPoints[0], appInfo);
    							break;
    						}
    						
    						//let the user choose the backup location
    						if (copyAdapter == null) {
    							copyAdapter = new RadioButtonAdapter(this);
    						}
    						// Resets the choice so the dialog starts on the first mount point.
    						selectedIndex = 0;
    						copyAdapter.setSelectedIndex(selectedIndex);
    						copyAdapter.setItems(mountPoints);
    						
    						final Dialog locationDialog = new Dialog(this);
    						LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this)
    								.inflate(R.layout.popup_dialog_radio_button_layout, null);
    						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    								dialogWidth - dialogPadding, LinearLayout.LayoutParams.WRAP_CONTENT);
    						locationDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    						locationDialog.setContentView(dialogLayout, params);
    						// Not cancelable, so it closes only through OK or Cancel.
    						locationDialog.setCancelable(false);
    						locationDialog.show();
    						((TextView) locationDialog.findViewById(R.id.popUpDialogTitle))
    								.setText(R.string.app_list_copy_title);
    						
    						ListView locationList;
    						// With three or fewer locations, the alternate list view is shown and
    						// the default one hidden.
    						if (mountPoints.length <= 3) {
    							((ListView) locationDialog.findViewById(R.id.data_list)).setVisibility(View.GONE);
    							locationList = (ListView) locationDialog.findViewById(R.id.data_list_gone);
    							locationList.setVisibility(View.VISIBLE);
    						} else {
    							locationList = (ListView) locationDialog.findViewById(R.id.data_list);
    						}
    						locationList.setAdapter(copyAdapter);
    						locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    								selectedIndex = position;
    								copyAdapter.setSelectedIndex(position);
    							}
    						});
    						((LinearLayout) locationDialog.findViewById(R.id.popup_button_layout))
    								.setVisibility(View.VISIBLE);
    						((Button) locationDialog.findViewById(R.id.ok_btn)).setOnClickListener(
    								new View.OnClickListener() {
    									public void onClick(View view) {
    										// Copies to the location tapped last, or to the first
    										// one if none was tapped.
    										copyApp(packageName, mountPoints[selectedIndex], appInfo);
    										locationDialog.dismiss();
    									}
    								});
    						((Button) locationDialog.findViewById(R.id.cancel_btn)).setOnClickListener(
    								new View.OnClickListener() {
    									public void onClick(View view) {
    										locationDialog.dismiss();
    									}
    								});
    						locationDialog.setOnKeyListener(new Dialog.OnKeyListener() {
    							@Override
    							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    								return false;
    							}
    						});
    						break;
    					}
    					Toast.makeText(this, getString(R.string.app_copy_failure, packageName),
    							Toast.LENGTH_SHORT).show();
    					break;
    				} catch (NameNotFoundException e) {
    					e.printStackTrace();
    					// The package disappeared between the menu and the backup; the exception
    					// message goes into the failure toast.
    					Toast.makeText(this, getString(R.string.app_copy_failure, e.getLocalizedMessage()),
    							Toast.LENGTH_SHORT).show();
    					break;
    				} catch (IndexOutOfBoundsException e) {
    					// Index and null failures in this block are only logged, with no toast.
    					Log.e("AppListView", "Unable to find Index" + e.getMessage());
    					break;
    				} catch (NullPointerException e) {
    					Log.e("AppListView", "Object is null: " + e.getMessage());
    					break;
    				}
    			}
    			// Reached only when external storage is not mounted, since every path through the
    			// try block breaks.
    			Toast.makeText(this, R.string.sd_card_need_mounted, Toast.LENGTH_SHORT).show();
    			break;
    		default:
    			break;
    	}
    }
    
	/**
	 * Returns the number of excluded apps depending on flag
	 * @return number of excluded apps.
	 */
	private int countExcluded() {
		
		Cursor excludedAppsCursor = null;
		int excluded = 0;
		
		// With no open list cursor, the count bar shows 0 excluded.
		if(cursor == null || cursor.isClosed() == true){
			return 0;
		}
		
		// Using same criteria as for listView
		if (filterFlag == 0) {
			// Uses the same install_type filter as reloadCursor and counts rows whose is_excluded
			// is 1 or 2.
			excludedAppsCursor = getContentResolver().query(
					InstalledAppsUtils.INSTALLED_APPS_URI, 
					new String[] { "is_excluded" },
					"(is_excluded=1 OR is_excluded=2) AND install_type=0",
					null, null);		
		} else if (filterFlag == 1) {
			excludedAppsCursor = getContentResolver().query(
					InstalledAppsUtils.INSTALLED_APPS_URI, 
					new String[] { "is_excluded" },
					"(is_excluded=1 OR is_excluded=2) AND (install_type=0 OR install_type=1)",
					null, null);
		} 
		
		if(excludedAppsCursor != null && excludedAppsCursor.isClosed() == false){
			excludedAppsCursor.moveToFirst();
			// The count is the number of matching rows; the cursor is closed right after.
			excluded = excludedAppsCursor.getCount();
			excludedAppsCursor.close();
		}
		
		return excluded;
    }
    
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Dialog id 1 is shown only for a RESULT_OK reply to killRequestCode.
    	if(requestCode == killRequestCode){
    		if (resultCode == RESULT_OK) {
    			showDialog(1);
    		}
    	}
    	// Whatever the request code, result code 1 (distinct from RESULT_OK, which is -1) rebuilds
    	// the map, count bar and cursor, then announces the change through
    	// AppActions.notifyRunningAppChange.
    	switch (resultCode) {
    		case 1:
    			refreshAll();
    			cursor.requery();
    			AppActions.notifyRunningAppChange(this);
    			break;
    		default:
    			break;
    	}
    }
    
    /**
     * Refreshes the running processes and the count bar.
     * */
    final void refreshAll() {
    	// Lighter than refreshList: no loadAppData, requery, adapter notify or storage update, so
    	// callers requery the cursor themselves.
    	refreshRunningProcesses(this);
    	updateCountBar();
    }
    
    // counts running processes when all apps are shown
    private int countRunningProcesses() {
    	int count = 0;
    	ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> apps = am.getRunningAppProcesses();
		// Holds first package names already counted.
		Set<String> procNames = new HashSet<String>(apps.size());
		
		for (RunningAppProcessInfo app: apps) {
			
			// Processes are keyed by their first package name, not by process name.
			String procName = app.pkgList[0];
			
			// A process is counted when it lists several packages or when its first package is
			// new. For example, A[p1], B[p1], C[p2, p3] counts A and C, giving 2.
			if (app.pkgList.length > 1 || 
					procNames.contains(procName) == false) {
				procNames.add(procName);
				++count;
			}
		}
		
		return count;
    }
    
 /*********************************************************
	 * Drawable management
	 *********************************************************/
	    
    /**
     * Loads the app icon if it doesn't exist in the cache.
     *
     * @param packageName
     * @return icon
     */
    Drawable loadIcon(Context context, String packageName) {
    	
    	// Uses containsKey rather than a null check, so a null icon is cached too and not fetched
    	// again.
    	if (iconCache.containsKey(packageName) == false) {
    		iconCache.put(packageName, 
    						AppIconCache.getAppIcon(context, packageName));
    	}
    	
    	return iconCache.get(packageName);
    }
        
    /** Tells whether an app is installed on the sdcard */
	final boolean isOnSdcard(String packageName) {
		PackageManager pm = getPackageManager();
		boolean ret = false;
		
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			// Above SDK 7 the FLAG_EXTERNAL_STORAGE bit decides; older versions check whether
			// sourceDir starts with "/sdcard". A missing package returns false.
			if (Build.VERSION.SDK_INT > 7) {
				ret = (pi.applicationInfo.flags & 
					ApplicationInfo.FLAG_EXTERNAL_STORAGE) 
					!= 0 ;
			} else {
				ret = pi.applicationInfo.sourceDir.startsWith("/sdcard");
			}
		} catch (NameNotFoundException e) { }
		
		return ret;
	}
	
	/**
	 * Checks if the destination has enough available space for a backup and creates
	 * a warning Toast if it doesn't.
	 * 
	 * @param destinationSize Object containing destination storage free space
	 * @param packageFile Object containing current package file
	 */
	private void warnIfLowSpace(long[] destinationSize, File packageFile) {
		// Warn user if there may be insufficient space 
		// remaining once backup is complete
		if (destinationSize.length > 1
				&& destinationSize[1] <= (1024 * 1024 + 2 * packageFile.length())) { // +1MiB
			// Only warns; the copy still goes ahead. Element 1 is the free space, compared with 1
			// MiB plus twice the package size. For example, a 10 MiB package warns at 22020096
			// bytes (21 MiB) or less free, and an array of length 1 or less never warns.
			Toast.makeText(
					AppListView.this, getString(R.string.app_copy_failure,
							getString(R.string.no_enough_space)),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	final void copyApp(String packageName, final String destinationDir, ApplicationInfo info) {
		
		PackageInfo package_ = null;
		try {
			package_ = this.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
		} catch (NameNotFoundException e1) {
			// A missing package ends the backup silently after logging the stack trace.
			e1.printStackTrace();
			return;
		}
		
		// The backup name is label_version.apk passed through stripInvalidFileChars; for example,
		// label Notes and version 2.1 give Notes_2.1.apk before stripping.
		final String destinationFileName = MonitorUtils.stripInvalidFileChars(
				 package_.applicationInfo.loadLabel(getPackageManager()) 
				+ "_" + package_.versionName 
				+ ".apk");
		// Files go into a myApps folder under the chosen mount point.
		final String myAppDir = destinationDir + File.separator + "myApps";
		
		final File destinationPackage = new File(myAppDir + File.separator + destinationFileName);
		
		// Space is measured at the mount point root, not at the myApps folder.
		long[] storageSize = MonitorUtils.getStorageSize(destinationDir);
		
			// Check if file exists
			if (destinationPackage.exists()) {
				//Prompt larger alert dialog
				
				warnIfLowSpace(storageSize, destinationPackage);
				
				// Existing file: the space warning above uses the existing backup's size, then the
				// user is asked before it is copied over.
				final String sourcePath = info.publicSourceDir;
				
				final CheckBoxDialog copyDialog = new CheckBoxDialog(this);
				copyDialog.show();
				copyDialog.setTitleText(this.getResources().getString(R.string.duplicate_file_alert));
	    		copyDialog.showAlertIcon(android.R.drawable.ic_dialog_alert);
	    		copyDialog.hideContent();
	    		copyDialog.hideCheckBox();
		    	copyDialog.setOkButton( R.string.btn_ok, new View.OnClickListener() {
			                public void onClick(View view) {	
				                // OK starts the copy with the argument order CopyAppTask expects:
				                // source, folder, file name, mount point.
				                new CopyAppTask().execute(
				                		sourcePath, 
				                		myAppDir, 
				                		destinationFileName, 
				                		destinationDir);
				                copyDialog.dismiss();
			                }
        				});
		    	copyDialog.setCancelButton( R.string.btn_cancel, new View.OnClickListener() {
			                public void onClick(View view) {
			                	copyDialog.dismiss();
		            			}
		            		});
		    	copyDialog.setOnKeyListener(new Dialog.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return false;
					}
	    			
	    		});
				
			} else {
				//First check if we have read privilges to the file.
				File publicSourceFile = new File(info.publicSourceDir);

				// File never existed in the first place return
				if (publicSourceFile.exists() == false) { 
					// A source path that does not exist ends the backup with a notice.
					Toast.makeText(AppListView.this, 
							R.string.copy_protected_notice, 
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// New file: the space warning uses the source package's size, then the copy starts
				// without asking.
				warnIfLowSpace(storageSize, publicSourceFile);
				
				new CopyAppTask().execute(
						info.publicSourceDir, 
						myAppDir, 
						destinationFileName, 
						destinationDir);	
		}
	}
	
	/***************************************************************/
	/** 
	 * The <code>CopyAppTask</code> class copies an app from an internal 
	 * location to an external location and shows a toast at completion.*/
	/***************************************************************/
	private class CopyAppTask extends AsyncTask<String, Void, Void> {
		/**
		 * These fields are set in doInBackground and read in onPostExecute, which AsyncTask runs
		 * after it.
		 */
		private ProgressDialog progressDialog;
		private String destinationDir;
		private String copyFileName;
		private java.io.IOException copyError;
		
		@Override
		protected void onPreExecute() {
	        //show progress dialog
			progressDialog = new ProgressDialog(AppListView.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(String... args) {
			String sourceFile = args[0];
			String targetDir = args[1];
			// The file name and mount point are kept for the completion toast.
			this.copyFileName = args[2];
			this.destinationDir = args[3];
			
			File targetDirFile = new File(targetDir);
					
			//Create the target directory, if necessary
			if (targetDirFile.exists() == false) { 
				Log.w("Copy", "Creating " + targetDir);
				// Creates the myApps folder and any missing parent folders.
				targetDirFile.mkdirs();
			} 
					
			try {
				MonitorUtils.copyFile(sourceFile, targetDir, copyFileName);
			} catch (java.io.IOException e) {
				e.printStackTrace();
				// The error is kept for onPostExecute because toasts must be shown on the UI
				// thread.
				copyError = e;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// On failure, the toast shows the exception message and the dialog is dismissed early.
			if (copyError != null) {
				Toast.makeText(AppListView.this, getString(R.string.app_copy_failure,
						copyError.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				return;
			}
			java.util.Date date = new java.util.Date();
			
			// The success message combines the current time, the file name and the mount point
			// root.
			String alertTitle = getString(R.string.app_backup_text,
				date.toString(),
				copyFileName,
				destinationDir);
			
			Toast toast = Toast.makeText(AppListView.this, alertTitle, 
					Toast.LENGTH_SHORT);
			toast.show();
			
			progressDialog.dismiss();
		}
	}
}
