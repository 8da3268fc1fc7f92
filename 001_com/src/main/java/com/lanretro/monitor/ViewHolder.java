/*
 * Holds one list row's icon, name and status views, so getView need not look them up again.
 */
package com.lanretro.monitor;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder
{
  ImageView iconView;
  TextView nameView;
  TextView statusView;
  final ApkListAdapter adapter;

  ViewHolder(ApkListAdapter adapter)
  {
	this.adapter = adapter;
  }
}
