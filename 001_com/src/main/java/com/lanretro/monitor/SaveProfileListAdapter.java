/*
 * List adapter that shows the names in the dialog's profileList. It reads the list on every call,
 * so getCount and getView follow the list's current contents. Rows are reused through a
 * ProfileViewHolder kept as each view's tag.
 */
package com.lanretro.monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanretro.monitor.utils.AppItem;

final class SaveProfileListAdapter extends BaseAdapter {
	final BatteryProfileSaveDialog dialog;
	private LayoutInflater inflater;
	private ProfileViewHolder holder;

	public SaveProfileListAdapter(BatteryProfileSaveDialog dialog,
			Context context) {
		this.dialog = dialog;
		inflater = LayoutInflater.from(context);
	}

	public final int getCount() {
		return dialog.profileList.size();
	}

	/**
	 * This returns the name string stored in packageName, not the AppItem itself.
	 */
	public final Object getItem(int position) {
		return ((AppItem) dialog.profileList.get(position)).packageName;
	}

	/**
	 * The position serves as the id, so an id changes when items before it are added or removed.
	 */
	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent) {
		// Fresh rows are inflated and their children looked up once; a reused row brings its
		// holder back through the tag.
		if (convertView == null) {
			// Inflating with a null root means the item layout's root layout params are not
			// applied.
			convertView = inflater.inflate(R.layout.battery_profile_name_item,
					null);
			holder = new ProfileViewHolder(this, (byte) 0);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.profile_delete);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.profile_name);
			holder.checkButton = (Button) convertView
					.findViewById(R.id.profile_check_btn);
			convertView.setTag(holder);
		} else
			holder = (ProfileViewHolder) convertView.getTag();

		// The delete and check buttons are hidden on every bind, new or reused, so rows show only
		// the name.
		holder.deleteButton.setVisibility(View.GONE);
		holder.nameView.setText(((AppItem) dialog.profileList.get(position)).packageName);
		holder.checkButton.setVisibility(View.GONE);
		return convertView;
	}
}
