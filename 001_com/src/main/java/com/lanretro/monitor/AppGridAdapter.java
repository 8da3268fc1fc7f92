package com.lanretro.monitor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressWarnings({ "rawtypes", "unchecked" })
final class AppGridAdapter extends BaseAdapter
{
    final ClearCacheView view;
    LayoutInflater inflater;

    public AppGridAdapter(ClearCacheView view)
    {
        super();
        inflater = LayoutInflater.from(this.view = view);
    }

    @Override
    public int getCount()
    {
        return view.appInfos != null ? view.appInfos.size() : 0;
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
        StorageOptimizationViewHolder holder;
        if (convertView == null)
        {
            holder = new StorageOptimizationViewHolder(view);
            convertView = inflater.inflate(R.layout.clear_cache_grid_item_layout, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.app_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.app_name);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.selected_img);
            holder.summaryView = (TextView) convertView.findViewById(R.id.size);

            convertView.setTag(holder);
        }
        else
        {
            holder = (StorageOptimizationViewHolder) convertView.getTag();
        }

        CacheItem item = view.appInfos.get(position);
        holder.iconView.setImageDrawable(view.loadIcon(item.packageName));
        holder.titleView.setText(item.appName);
        holder.indicatorView.setImageDrawable(item.selected ? view.getResources().getDrawable(R.drawable.chkbox_checked)
                : view.getResources().getDrawable(R.drawable.chkbox_unchecked));
        holder.summaryView.setText(item.sizeText);

        return convertView;
    }
}
