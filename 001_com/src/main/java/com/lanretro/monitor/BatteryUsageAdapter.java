/*
 * List adapter that draws the rows of activity.usageEntries. Each row shows an icon, a name, a
 * formatted usage value with its unit, and a progress bar scaled against activity.maxUsage. Rows
 * are recycled through a BatteryUsageViewHolder stored as the view tag. getItem and getItemId
 * return placeholders, so row data is read from the activity's list by position.
 */
package com.lanretro.monitor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanretro.monitor.apps.AppInfoCache;
import com.lanretro.monitor.utils.MonitorUtils;

final class BatteryUsageAdapter extends BaseAdapter
{
    final NetworkUsageChartActivity activity;
    LayoutInflater inflater;

    public BatteryUsageAdapter(final NetworkUsageChartActivity activity)
    {
        super();
        inflater = LayoutInflater.from(this.activity = activity);
    }

    @Override
    public int getCount()
    {
        // A null entry list yields zero rows instead of a crash.
        return activity.usageEntries != null ? activity.usageEntries.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        BatteryUsageViewHolder holder;
        // A row is inflated and its child views cached in a new holder only when there is no
        // recycled view; otherwise the holder is read back from the tag.
        if (convertView == null)
        {
            holder = new BatteryUsageViewHolder(activity);
            convertView = inflater.inflate(R.layout.battery_app_usage_list_item_layout, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.battery_app_usage_icon);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.usage_progress);
            holder.nameView = (TextView) convertView.findViewById(R.id.battery_app_name);
            holder.valueView = (TextView) convertView.findViewById(R.id.battery_usage_value);
            holder.unitView = (TextView) convertView.findViewById(R.id.battery_usage_unit);
            convertView.setTag(holder);
        }
        else
        {
            holder = (BatteryUsageViewHolder) convertView.getTag();
        }

        AppUsageEntry appUsageEntry = (AppUsageEntry) activity.usageEntries.get(position);
        // Usage type 0 takes its icon and label from AppInfoCache by package name; any other type
        // shows the raw packageName text and the default icon.
        if (appUsageEntry.usageType == 0)
        {
            holder.iconView.setImageDrawable(AppInfoCache.getInstance(activity).getIcon(activity,
                    appUsageEntry.packageName));
            holder.nameView.setText(AppInfoCache.getInstance(activity).getLabel(activity, appUsageEntry.packageName));
        }
        else
        {
            holder.nameView.setText(appUsageEntry.packageName);
            holder.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_app_icon));
        }
        // formatSizeParts returns the number at index 0 and the unit at index 1, and the unit gets
        // a leading space so the two views read as one value.
        String[] sizeParts = MonitorUtils.formatSizeParts(activity.getApplicationContext(), appUsageEntry.usageValue, 1);
        holder.valueView.setText(sizeParts[0]);
        holder.unitView.setText(" " + sizeParts[1]);
        // Progress is the share of maxUsage, rounded to nearest: usage 37 of max 80 gives 46.25 +
        // 0.5, truncated to 46. If both values are 0, the result is NaN and the int cast yields 0.
        holder.progressBar.setProgress((int) ((double) appUsageEntry.usageValue / (double) activity.maxUsage * 100.0D + 0.5D));
        return convertView;
    }
}
