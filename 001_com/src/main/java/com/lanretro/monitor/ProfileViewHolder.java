package com.lanretro.monitor;

import android.widget.Button;
import android.widget.TextView;

final class ProfileViewHolder {
	final ProfileListAdapter2 adapter;
	Button checkButton;
	Button deleteButton;
	TextView nameView;

	private ProfileViewHolder(ProfileListAdapter2 listAdapter2) {
		adapter = listAdapter2;
	}

	ProfileViewHolder(ProfileListAdapter2 listAdapter2, byte unused) {
		this(listAdapter2);
	}
}
