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
import com.lanretro.monitor.utils.RunningProcessList;

final class CpuBreakdownAdapter extends BaseAdapter {

    final CpuUsageChartActivity activity;
    final LayoutInflater inflater;

    CpuBreakdownAdapter(CpuUsageChartActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cpu_app_usage_list_item_layout, null);
        }
        RunningProcessList app = activity.processGroups.get(position);
        ActivityManager.RunningAppProcessInfo rpi = app.get(0);

        Button killButton = (Button) convertView.findViewById(R.id.end_running_btn);
        killButton.setOnClickListener(activity);
        killButton.setTag(rpi);

        String label = rpi.processName;
        Drawable drawable = null;
        try {
            if (rpi.pkgList.length > 1) {
                drawable = activity.getResources().getDrawable(R.drawable.default_app_icon);
            } else {
                PackageInfo pi = activity.getPackageManager().getPackageInfo(rpi.pkgList[0], PackageManager.GET_META_DATA);
                label = AppInfoCache.getInstance(activity).getLabel(activity, pi.applicationInfo.packageName);
                drawable = AppInfoCache.getInstance(activity).getIcon(activity, pi.applicationInfo.packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((ImageView) convertView.findViewById(R.id.cpu_app_usage_icon)).setImageDrawable(drawable);
        ((TextView) convertView.findViewById(R.id.cpu_app_name)).setText(label);
        long usage = activity.getCpuUsage(app);
        ((TextView) convertView.findViewById(R.id.app_cpu_usage_value)).setText(String.valueOf(usage));
        ((TextView) convertView.findViewById(R.id.app_cpu_usage_unit)).setText(" "
                + activity.getString(R.string.percent_symbol));
        ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.usage_progress);
        progress.setMax(100);
        progress.setProgress((int) usage);
        ((TextView) convertView.findViewById(R.id.app_exclude_view)).setText(activity.isExcluded(rpi.pkgList[0])
                ? activity.getString(R.string.app_excluded) : "");
        return convertView;
    }

    @Override
    public final int getCount() {
        return activity.processGroups != null && activity.dataLoaded ? activity.processGroups.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return activity.processGroups != null ? activity.processGroups.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }
}
