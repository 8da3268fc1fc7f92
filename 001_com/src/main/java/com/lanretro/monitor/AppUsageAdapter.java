/*
 * Builds one list row per process group of a MemoryUsageChartActivity. Each row shows an icon, a
 * label, the group's summed memory with its unit, a progress bar scaled to
 * activity.maxAppMemoryMb, and an excluded marker. The adapter keeps no data of its own: it reads
 * activity.processGroups, which the activity's refresh task rebuilds, and it reports no rows until
 * activity.loaded is set. The kill button in every row sends its clicks to the activity.
 */
package com.lanretro.monitor;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanretro.monitor.apps.AppInfoCache;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.RunningProcessList;

final class AppUsageAdapter extends BaseAdapter {

	final MemoryUsageChartActivity activity;
	LayoutInflater inflater;
	public AppUsageAdapter(MemoryUsageChartActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Drawable drawable = null;
		
		AppUsageViewHolder holder;
		if (convertView == null) {
			holder = new AppUsageViewHolder(activity);
			convertView = inflater.inflate(R.layout.cpu_app_usage_list_item_layout, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.cpu_app_usage_icon);
			holder.nameView = (TextView)convertView.findViewById(R.id.cpu_app_name);
			holder.usageValue = (TextView)convertView.findViewById(R.id.app_cpu_usage_value);
			holder.usageUnit = (TextView)convertView.findViewById(R.id.app_cpu_usage_unit);
			holder.progress = (ProgressBar)convertView.findViewById(R.id.usage_progress);
			holder.killButton = (Button)convertView.findViewById(R.id.end_running_btn);
			holder.excludeView = (TextView)convertView.findViewById(R.id.app_exclude_view);
			
			convertView.setTag(holder);
		} else {
			holder = (AppUsageViewHolder)convertView.getTag();
		}
		// The group's first process stands for the whole group for the label, the icon, the kill
		// target and the exclusion check.
		RunningProcessList app = activity.processGroups.get(position);
		ActivityManager.RunningAppProcessInfo rpi = app.get(0);
		
		holder.killButton.setOnClickListener(activity);
		// The process is carried on the button's tag because the one activity listener serves
		// every row.
		holder.killButton.setTag(rpi);
		
		PackageManager pm = activity.getPackageManager();
		String label = new String();
		PackageInfo pi;
		try {
			// A process that hosts several packages has no single app to name, so it shows its
			// process name and the default icon. Otherwise the label and icon come from
			// AppInfoCache for its one package. If the package lookup fails, the label stays empty
			// and the icon is cleared.
			if (rpi.pkgList.length > 1) {
				label = rpi.processName;
				drawable = activity.getResources().getDrawable(R.drawable.default_app_icon);
			} else {
				pi = pm.getPackageInfo(rpi.pkgList[0], PackageManager.GET_META_DATA);
				label = AppInfoCache.getInstance(activity).getLabel(activity, pi.applicationInfo.packageName);			
				drawable = AppInfoCache.getInstance(activity).getIcon(activity, pi.applicationInfo.packageName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		holder.icon.setImageDrawable(drawable);
		holder.nameView.setText(label);
		long usage = activity.sumGroupMemory(app);
		String[] sizeAndUnit = MonitorUtils.formatSizeParts(activity, usage, 1);
		holder.usageValue.setText(sizeAndUnit[0]);
		holder.usageUnit.setText(" " + sizeAndUnit[1]);
		holder.progress.setMax((int)activity.maxAppMemoryMb);
		// Converts bytes to whole megabytes, truncated: 52,428,800 bytes gives 50.
		holder.progress.setProgress((int)(usage / (1024 * 1024)));
		String exclude = new String();
		if (activity.isExcluded(rpi.pkgList[0])) {
			exclude = activity.getResources().getString(R.string.app_excluded);
		}
		holder.excludeView.setText(exclude);
		
		return convertView;
	}

	@Override
	public final int getCount() {
		// Returns zero until the first refresh marks the activity loaded.
		if (activity.processGroups != null) {
			if (activity.loaded) {
				return activity.processGroups.size();
			}
		}
		return 0;
	}

	@Override
	public final Object getItem(int position) {
		if (activity.processGroups != null) {
			return activity.processGroups.get(position);
		}
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

}
