/*
 * Feeds the battery usage list from the owning BatteryAppUsageView's appUsageList, one row per
 * BatteryAppUsageItem. Rows are inflated once and then reused through a BatteryAppUsageHolder kept
 * in the row's tag. Each getView call then only fills in the name, the icon, a progress bar and a
 * one-decimal percent value.
 */
package com.lanretro.monitor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

final class BatteryAppUsageAdapter extends BaseAdapter 
{
    private final BatteryAppUsageView view;
    private LayoutInflater inflater;

    public BatteryAppUsageAdapter(final BatteryAppUsageView view) 
    {
        super();
        this.view = view;
        this.inflater = LayoutInflater.from(this.view);
    }

    @Override
    public final View getView(final int index, View view,
            final ViewGroup arg2)
    {
        BatteryAppUsageHolder holder = null;
        // A recycled row already carries its holder, so findViewById runs only when a row is first
        // inflated.
        if (view == null) 
        {
            holder = new BatteryAppUsageHolder(this.view);
            view = 
                inflater.inflate(R.layout.battery_app_usage_list_item_layout,
                    null);

            holder.icon =
                (ImageView) view.findViewById(R.id.battery_app_usage_icon);
            holder.progressBar =
                (ProgressBar) view.findViewById(R.id.usage_progress);
            holder.nameView =
                (TextView) view.findViewById(R.id.battery_app_name);
            holder.valueView =
                (TextView) view.findViewById(R.id.battery_usage_value);
            holder.unitView = 
                (TextView) view.findViewById(R.id.battery_usage_unit);
            view.setTag(holder);
        } else 
        {
            holder = (BatteryAppUsageHolder) view.getTag();
        }
        BatteryAppUsageItem item =
            (BatteryAppUsageItem) this.view.appUsageList.get(index);
        // Type 0 items are looked up by package through the view's name and icon helpers; any
        // other type shows the raw name with the default icon.
        if (item.type == 0) 
        {
            holder.nameView.setText(this.view.getAppName(item.name));
            holder.icon.setImageDrawable(
                this.view.getAppIcon(this.view, item.name));
        } else 
        {
            holder.nameView.setText(item.name);
            holder.icon.setImageDrawable(
                this.view.getResources().getDrawable(R.drawable.default_app_icon));
        }
        // Adding 0.5 before truncating rounds to the nearest whole percent for the bar, so 12.5
        // becomes 13 and 12.4 becomes 12.
        holder.progressBar.setProgress((int) (item.usage + 0.5));
        // The "0.0" pattern always prints one decimal digit, so 7 prints as 7.0 and 12.46 as 12.5.
        DecimalFormat df = new DecimalFormat("0.0");
        holder.valueView.setText(df.format(item.usage));
        holder.unitView.setText(this.view.getResources()
                        .getString(R.string.percent_symbol));
        return view;
    }

    @Override
    public final int getCount() 
    {
        // A null list counts as empty, so no rows are shown.
        return view.appUsageList != null ? view.appUsageList.size() : 0;
    }

    @Override
    public final Object getItem(final int arg0) 
    {
        // getItem returns null and getItemId returns 0 for every position; getView reads
        // appUsageList directly instead.
        return null;
    }

    @Override
    public final long getItemId(final int arg0) 
    {
        return 0;
    }
}
