package com.lanretro.monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanretro.monitor.utils.AppItem;

final class ProfileListAdapter extends BaseAdapter {
	final BatteryProfileListDialog dialog;
	private LayoutInflater inflater;

	ProfileListAdapter(BatteryProfileListDialog dialog, Context context) {
		this.dialog = dialog;
		inflater = LayoutInflater.from(context);
	}

	public final int getCount() {
		return dialog.profiles.size();
	}

	public final Object getItem(int position) {
		return dialog.profiles.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.battery_profile_name_item, null);
		}
		AppItem profile = dialog.profiles.get(position);
		convertView.findViewById(R.id.profile_delete).setVisibility(View.GONE);
		((TextView) convertView.findViewById(R.id.profile_name)).setText(profile.getDisplayName());
		Button checkButton = (Button) convertView.findViewById(R.id.profile_check_btn);
		checkButton.setBackgroundResource(profile.equals(dialog.currentProfile) ? R.drawable.chkbox_checked
				: R.drawable.chkbox_unchecked);
		return convertView;
	}
}
