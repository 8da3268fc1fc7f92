/*
 * Hosts a two-tab screen whose tab at index 0 shows local usage through LocalUsageStats and whose
 * tab at index 1 shows roaming usage through UsageStatsRoaming, each started from an Intent that
 * carries whether roaming was preselected and whether its dialog may show. Tab selection and look
 * depend on license validity and roaming state: a valid license selects the roaming tab while
 * roaming, and without one the local tab is forced, the roaming tab carries an upgrade badge, and
 * choosing it opens PaidFeatureListView instead. The same styling pass runs in onCreate, onResume
 * and onTabChanged. The display width is kept across instance state so a recreation at a different
 * width starts the tabs with dialogShow false. Notifications are cancelled on resume and on each
 * new intent, and a refresh receiver lives from onCreate to onDestroy.
 */
package com.lanretro.monitor;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.ping.PingHelper;

/**
 * <p>
 * {@link Activity} class implementation to render the UI for the Overage
 * protection screen. This class is also responsible to show multiple details
 * about the local usage/roaming usage to the user.
 */
public class OverageProtectionView extends TabBaseView implements
		TabHost.OnTabChangeListener {

	/**
	 * Assigned in onCreate from getTabHost, so updateTabStyles and onTabChanged must not run
	 * before onCreate has set it.
	 */
	TabHost tabHost;
	/**
	 * Screen width at the last creation, saved in onSaveInstanceState; a saved value of 0 makes
	 * onCreate treat the start as fresh.
	 */
	private int lastDisplayWidth = 0;

	/**
	 * Registered at the end of onCreate for the refresh action and unregistered in onDestroy, so
	 * every creation must pair with a destruction.
	 */
	private BroadcastReceiver refreshreceiver = new OverageRefreshReceiver(this);
	
	/**
	 * <p>
	 * Selects the current tab (roaming tab when licensed and roaming) and
	 * applies the styles to all the tabs.
	 * 
	 * @param context
	 *            {@link Context} of the Application
	 * @param tabWidget
	 *            {@link TabWidget} associated with this activity.
	 */
	protected final void updateTabStyles(Context context, TabWidget tabWidget) {
		// if license is valid
		if (LicenseManager.isLicenseValid(context)) {
			// Index 1 is the roaming tab because onCreate adds Local first and Roaming second.
			if (MonitorUtils.isRoaming(context)) {
				tabHost.setCurrentTab(1); // selected tab=roaming tab
			} else {
				tabHost.setCurrentTab(0); // selected tab=local tab
			}

			// set drawables on each tab and padding to each tab
			float desity = getResources().getDisplayMetrics().density;
			for (int i = 0; i < tabWidget.getChildCount(); i++) {
				View view = tabWidget.getChildAt(i);
				view.setBackgroundColor(Color.BLACK);
				// Converts 30 dp to pixels and adds 0.5 to round: density 1.5 gives 45.5,
				// truncated to 45; density 2.0 gives 60.
				view.getLayoutParams().height = (int) (30.0f * desity + 0.5f);

				View tv = view.findViewById(android.R.id.title);
				tv.getLayoutParams().height = (int) (30.0f * desity + 0.5f);

				TextView resTextview = (TextView) view
						.findViewById(android.R.id.title);
				// Clears any badge drawable left from the unlicensed branch, so a license gained
				// while away drops the badge on resume.
				resTextview.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
				MonitorUtils.styleMarqueeText(resTextview);

				// The selected tab gets the highlight text color and tab_down background; every
				// other tab gets white text and tab_up.
				if (tabHost.getCurrentTab() == i) {
					resTextview.setTextColor(getResources().getColor(
							R.color.nortoncolor));
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tab_down));
				} else {
					resTextview.setTextColor(getResources().getColor(
							R.color.white));
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tab_up));
				}

				resTextview.setGravity(Gravity.CENTER_VERTICAL);
			}
		} else {
			// Without a license the local tab is always selected and the roaming tab is dressed as
			// an upgrade prompt.
			tabHost.setCurrentTab(0); // selected tab=local tab
			for (int i = 0; i < tabWidget.getChildCount(); i++) {
				View view = tabWidget.getChildAt(1);
				TextView resTextview = (TextView) view
						.findViewById(android.R.id.title);
				MonitorUtils.styleMarqueeText(resTextview);
				resTextview.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.badge_blue),
						null);
				resTextview.setTextColor(getResources().getColor(R.color.white));
				resTextview.setGravity(Gravity.CENTER_VERTICAL);
				// Landscape is taken as width greater than height, which picks the wide upgrade
				// background.
				if(getDisplayWidth()>getDisplayHeight())
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.overage_roaming_tab_upgrade_land));
				else
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.overage_roaming_tab_upgrade));
					
				}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overage_protection_view_layout);
		super.initializeUI(getString(R.string.overage_protection), false);
		// Captured before lastDisplayWidth is replaced so it can be compared with the width from
		// the previous creation.
		int width=getDisplayWidth();
		// A nonzero saved width means the activity is being recreated, so the old width is kept
		// for the comparison below.
		if (savedInstanceState != null
				&& (savedInstanceState.getInt("lastDisplayWidth", 0) != 0))
			lastDisplayWidth = savedInstanceState.getInt("lastDisplayWidth");
		else
		{
			// Fresh start: both alert-shown flags are reset to false, so the local and roaming
			// alerts may show again in this session.
			lastDisplayWidth = getDisplayWidth();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    	SharedPreferences.Editor editor = prefs.edit();
	    	editor.putBoolean("alertDialogShownLocal", false);
	    	editor.commit();
	    	editor = prefs.edit();
	    	editor.putBoolean("alertDialogShownRoaming", false);
	    	editor.commit();
		}
		
		CrashHandler.install(this);
		// get all the tabs , local tab and roaming tab
		tabHost = getTabHost();
		TabWidget tabWidget = tabHost.getTabWidget();
		boolean roamingFirst = false;
		// Roaming is preselected only when the license is valid and the device is roaming, the
		// same test updateTabStyles uses.
		if (LicenseManager.isLicenseValid(this)) {
			if (MonitorUtils.isRoaming(this)) {
				roamingFirst = true;
			}
		}
		
		// initialize the local tab
		Intent localTabIntent = new Intent();
		localTabIntent.setClass(this, LocalUsageStats.class);
		localTabIntent.putExtra("roamingTabFirst", roamingFirst);
		// True when the width is unchanged, for example on a fresh start where both equal the
		// current width; a recreation going from 480 to 800 pixels wide gives false.
		boolean bShowDialog=width==lastDisplayWidth?true:false;
		localTabIntent.putExtra("dialogShow", bShowDialog);
		tabHost.addTab(tabHost
				.newTabSpec("Local")
				.setIndicator(getResources().getString(R.string.local), null)
				.setContent(localTabIntent));

		// initialize the Roaming tab
		Intent roamingTabIntent = new Intent();
		roamingTabIntent.setClass(this, UsageStatsRoaming.class);
		roamingTabIntent.putExtra("roamingTabFirst", roamingFirst);
		roamingTabIntent.putExtra("dialogShow", bShowDialog);
		// Stores the current width so the next onSaveInstanceState saves it for the following
		// comparison.
		lastDisplayWidth = width;
		tabHost.addTab(tabHost
				.newTabSpec("Roaming")
				.setIndicator(getResources().getString(R.string.roaming), null)
				.setContent(roamingTabIntent));
		// Set before the switch below, so a roaming-first start also passes through onTabChanged
		// and gets restyled there.
		tabHost.setOnTabChangedListener(this);

		if (roamingFirst) {
			tabHost.setCurrentTab(1);
		}

		// set drawables on each tab and padding to each tab
		float desity = getResources().getDisplayMetrics().density;
		// Same styling as the licensed branch of updateTabStyles, applied once here so the tabs
		// look right before onResume.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View view = tabWidget.getChildAt(i);
			view.setBackgroundColor(Color.BLACK);
			view.getLayoutParams().height = (int) (30.0f * desity + 0.5f);

			View tv = view.findViewById(android.R.id.title);
			tv.getLayoutParams().height = (int) (30.0f * desity + 0.5f);

			TextView resTextview = (TextView) view
					.findViewById(android.R.id.title);
			resTextview.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
			MonitorUtils.styleMarqueeText(resTextview);
			if (tabHost.getCurrentTab() == i) {
				resTextview.setTextColor(getResources().getColor(
						R.color.nortoncolor));
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tab_down));
			} else {
				resTextview.setTextColor(getResources().getColor(R.color.white));
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tab_up));
			}

			resTextview.setGravity(Gravity.CENTER_VERTICAL);
		}

		// Set the indicator drawables to a transparent png to avoid the lines
		// in tabs
		MonitorUtils
				.setTabStripDrawables(tabWidget, R.drawable.transparent,
						R.drawable.transparent);
		// back button
		LinearLayout cancelBtn = (LinearLayout) findViewById(R.id.btn_back);
		cancelBtn.setOnClickListener(new OverageStartClickListener(this));
		
		// The unlicensed decoration runs after the general styling so the badge and upgrade
		// background are not overwritten by it.
		if (!LicenseManager.isLicenseValid(this)) {
			for (int i = 0; i < tabWidget.getChildCount(); i++) {
				View view = tabWidget.getChildAt(1);
				TextView resTextview = (TextView) view
						.findViewById(android.R.id.title);
				MonitorUtils.styleMarqueeText(resTextview);
				resTextview.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.badge_blue),
						null);
				resTextview.setTextColor(getResources().getColor(R.color.white));
				resTextview.setGravity(Gravity.CENTER_VERTICAL);
				if(getDisplayWidth()>getDisplayHeight())
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.overage_roaming_tab_upgrade_land));
				else
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.overage_roaming_tab_upgrade));
				
			}
		}
		// Listens for the same refresh action that PaidFeatureListView broadcasts when it closes.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.symantect.monitor.view.refresh.action");
		this.registerReceiver(refreshreceiver, filter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saved so a recreation can tell whether the width changed.
		savedInstanceState.putInt("lastDisplayWidth", lastDisplayWidth);
	}

	/**
	 * Reads the default display, so the value follows the current orientation.
	 */
	private int getDisplayWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}

	private int getDisplayHeight() {
		Display display = getWindowManager().getDefaultDisplay();
		return display.getHeight();
	}

	/**
	 * <p>
	 * Updates the tabs when the tab has changed.
	 * 
	 * @param tabId
	 *            identifier of the selected tab
	 */
	@Override
	public void onTabChanged(String tabId) {
		// An unlicensed pick of the roaming tab is undone and the upgrade screen is opened
		// instead, with from set to overage so it lists the overage features.
		if (tabId.equals("Roaming") && !LicenseManager.isLicenseValid(this)) {
			// Changing the tab from inside the listener calls onTabChanged again with Local, which
			// takes the restyling branch.
			tabHost.setCurrentTab(0);
			// Records upgrade value 2 through PingHelper before the upgrade screen starts.
			PingHelper.setUpgradeVersion(this, 2);
			Intent i = new Intent(this, PaidFeatureListView.class);
			i.putExtra("from","overage");
			
			startActivity(i);
		} else {
			// Unlike updateTabStyles this pass leaves compound drawables and gravity alone, so an
			// existing badge stays in place.
			TabWidget tabWidget = tabHost.getTabWidget();
			float density = getResources().getDisplayMetrics().density;
			for (int i = 0; i < tabWidget.getChildCount(); i++) {
				View view = tabWidget.getChildAt(i);
				view.setBackgroundColor(Color.BLACK);
				view.getLayoutParams().height = (int) (30.0f * density + 0.5f);

				View tv = view.findViewById(android.R.id.title);
				tv.getLayoutParams().height = (int) (30.0f * density + 0.5f);

				TextView resTextview = (TextView) view
						.findViewById(android.R.id.title);
				MonitorUtils.styleMarqueeText(resTextview);

				if (tabHost.getCurrentTab() == i) {
					resTextview.setTextColor(getResources().getColor(
							R.color.nortoncolor));
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tab_down));
				} else {
					resTextview.setTextColor(getResources().getColor(
							R.color.white));
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tab_up));
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshreceiver);
		
		System.gc();
		System.runFinalization();
	}

	/**
	 * <p>
	 * Calls {@link #updateTabStyles(Context, TabWidget)} and cancels the
	 * notifications when the view is resumed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Restyles on each resume because license and roaming state may have changed while the
		// screen was hidden.
		updateTabStyles(this, tabHost.getTabWidget());
		// Uses getIntent, which onNewIntent keeps current through setIntent.
		cancelNotifications(getIntent());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("HouseKeeper", "On new intent called , resetting intent");
		// Replaces the stored intent so later getIntent calls, such as the one in onResume, see
		// the newest launch.
		setIntent(intent);
		cancelNotifications(intent);
	}

	private void cancelNotifications(Intent i) {
		if (i != null) {
			Bundle bundle = i.getExtras();
			NotificationManager notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Without a notificationId extra a fixed set of seven IDs is cancelled; with one, only
			// that ID is cancelled.
			if (bundle == null || !bundle.containsKey("notificationId")) {
				notificationManager.cancel(2);
				notificationManager.cancel(1);
				notificationManager.cancel(7);
				notificationManager.cancel(6);
				notificationManager.cancel(5);
				notificationManager.cancel(3);
				notificationManager.cancel(8);
			} else {
				int alertNotificationId = bundle.getInt("notificationId");
				Log.d("HouseKeeper", "Intent bundle got!Notification ID key got!:"+alertNotificationId+" Canceling it...");
				notificationManager.cancel(alertNotificationId);
				Log.d("HouseKeeper", "Canceling notification with ID="+alertNotificationId);
			}
		}else{
			Log.d("HouseKeeper", "Starting intent is null!");
		}
	}

}
