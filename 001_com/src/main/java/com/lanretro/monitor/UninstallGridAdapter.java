/*
 * Supplies the uninstaller list's rows from the view's appItems and reads that list on every call,
 * so each call reflects what the list holds at that moment. Row views are recycled through a view
 * holder kept in each row's tag.
 */
package com.lanretro.monitor;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * List adapter showing each application's icon, name, selection state and size
 */
final class UninstallGridAdapter extends BaseAdapter {
    final UninstallAppView owner;
    LayoutInflater inflater;

    public UninstallGridAdapter(UninstallAppView appView) {
        owner = appView;
        inflater = LayoutInflater.from(appView);
    }

    public final int getCount() {
        // A null list reports zero rows, so getView is asked for no positions.
        return owner.appItems != null ? owner.appItems.size() : 0;
    }

    public final Object getItem(int position) {
        // getItem returns null and every id is 0, so rows must be read from appItems by position.
        return null;
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        StorageOptimizationViewHolder holder;
        // A new row is inflated and its four child views are looked up once and cached in a holder
        // set as its tag. A recycled row reuses that holder and skips the lookups.
        if (convertView == null) {
            holder = new StorageOptimizationViewHolder(owner);
            convertView = inflater.inflate(R.layout.clear_cache_grid_item_layout, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.app_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.app_name);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.selected_img);
            holder.summaryView = (TextView) convertView.findViewById(R.id.size);
            convertView.setTag(holder);
        } else {
            holder = (StorageOptimizationViewHolder) convertView.getTag();
        }
        AppItem info = owner.appItems.get(position);
        Drawable icon = owner.getAppIcon(info.packageName);
        holder.iconView.setImageDrawable(icon);
        holder.titleView.setText(info.label);
        // The checkbox image is set from the item's selected flag on every bind, so a recycled row
        // never shows a previous item's state.
        Drawable imgDrawable = info.selected ? owner.getResources().getDrawable(
                R.drawable.chkbox_checked) : owner.getResources().getDrawable(
                R.drawable.chkbox_unchecked);
        holder.indicatorView.setImageDrawable(imgDrawable);
        holder.summaryView.setText(info.sizeText);
        return convertView;
    }
}
