/*
 * Backs the APK list with installer.visibleGroups, one row per AppGroup showing its label, icon
 * and installed version. Icons come from the group, else from the on-disk icon cache. If neither
 * has one, the group's rank is stamped and installer.monitor is notified, so HouseKeeperTask
 * extracts the icon and refreshes the list.
 */
package com.lanretro.monitor;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretro.monitor.apps.PackageData;

import java.io.File;
import java.util.WeakHashMap;

final class ApkListAdapter extends BaseAdapter
{
  /**
   * Maps each inflated row view to its ViewHolder; the weak keys let an entry go once its row view
   * is no longer referenced.
   */
  private final WeakHashMap holders = new WeakHashMap();
  LayoutInflater inflater;
  int layoutRes = R.layout.apk_list_item;
  private Drawable defaultIcon;
  final ApkInstaller installer;

  public ApkListAdapter(ApkInstaller installer, int context)
  {
    this.installer = installer;
    inflater = (LayoutInflater)installer.getSystemService("layout_inflater");
    defaultIcon = installer.getResources().getDrawable(R.drawable.default_app_icon);
  }

  public final int getCount()
  {
    return installer.visibleGroups.size();
  }

  public final Object getItem(int position)
  {
    return installer.visibleGroups.get(position);
  }

  public final long getItemId(int position)
  {
    return position;
  }

  /**
   * Besides redrawing, it stamps lastUpdateTime, so every refresh that goes through this adapter
   * records when the list last changed.
   */
  public final void notifyDataSetChanged()
  {
    super.notifyDataSetChanged();
    installer.lastUpdateTime = System.currentTimeMillis();
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
	      ViewHolder ViewHolder;
	      AppGroup appGroup = (AppGroup)installer.visibleGroups.get(position);
	      if (convertView == null)
	      {
	        convertView = inflater.inflate(layoutRes, parent, false);
	        ViewHolder = new ViewHolder(this);
	        ViewHolder.nameView = ((TextView)convertView.findViewById(R.id.apk_name));
	        ViewHolder.iconView = ((ImageView)convertView.findViewById(R.id.app_icon));
	        ViewHolder.statusView = ((TextView)convertView.findViewById(R.id.apk_installed_status));
	        holders.put(convertView, ViewHolder);
	      }
	      else
	      {
	        ViewHolder = (ViewHolder)holders.get(convertView);
	      }
	      if (appGroup.icon != null)
	      {
	    	  ViewHolder.iconView.setImageDrawable(appGroup.icon);
	      }
	      else
	      {
	    	  // The default icon is set first, so a recycled row never keeps another group's icon
	    	  // when no cached one is found.
	    	  ViewHolder.iconView.setImageDrawable(defaultIcon);
	    	  PackageData data = appGroup.getRepresentative();
	    	  // File.length() gives 0 for a missing or empty file, and in that case the icon cache
	    	  // is not consulted.
	    	  long length = new File(data.file).length();
	    	  String cachedIcon = null;
	    	  if (length > 0L)
	    		  cachedIcon = installer.cacheManager.getIconPath(data.packageName, data.versionCode, length);
	    	  if ((cachedIcon != null) && (cachedIcon.length() > 0))
	    	  {
	    		  ViewHolder.iconView.setImageDrawable(Drawable.createFromPath(cachedIcon));
	    		  appGroup.icon = ViewHolder.iconView.getDrawable();
	    	  }
	    	  else if ((appGroup.rank == 0L) && (installer.listReady))
	    	  {
	    		  // Only a rank of 0 triggers a request, so each group is queued once, and nothing
	    		  // is queued until listReady is set after the scan. The background task serves
	    		  // the highest rank first, so the most recently shown row gets its icon soonest.
	    		  appGroup.rank = System.currentTimeMillis();
	    		  synchronized (installer.monitor)
	    		  {
	    			  installer.monitor.notify();
	    		  }
	    	  }
	      }
	      PackageInfo localPackageInfo = null;
	      try
	      {
	    	  localPackageInfo = installer.getPackageManager().getPackageInfo(appGroup.packageName, 0);
	      }
	      catch (PackageManager.NameNotFoundException localNameNotFoundException)
	      {
	      }
	      // An app that is not installed throws NameNotFoundException, which leaves the status
	      // text blank.
	      if (localPackageInfo == null)
	      {
	    	  ViewHolder.statusView.setText("");
	      }
	      else
	      {
	    	  String version = localPackageInfo.versionName;
	    	  if ((version == null) || (version.equals("")))
	    		  version = "" + localPackageInfo.versionCode;
	    	  ViewHolder.statusView.setText(installer.getString(R.string.app_installed, new Object[] { version }));
	      }
	      int size = appGroup.getPackages().size();
    		// A group holding several packages shows the count, e.g. three packages give "Label
    		// (3)"; a single package shows just the label.
    		String label = appGroup.getLabel() + (size > 1 ? " (" + size + ")" : "");
	      ViewHolder.nameView.setText(label);
	      return convertView;
  }
}
