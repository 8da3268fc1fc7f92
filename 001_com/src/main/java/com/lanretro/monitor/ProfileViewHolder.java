/*
 * Holder that caches one profile row's name label and its check and delete buttons, so
 * findViewById runs only when a row is first inflated.
 */
package com.lanretro.monitor;

import android.widget.Button;
import android.widget.TextView;

final class ProfileViewHolder {
	final SaveProfileListAdapter adapter;
	Button checkButton;
	Button deleteButton;
	TextView nameView;

	private ProfileViewHolder(SaveProfileListAdapter listAdapter2) {
		adapter = listAdapter2;
	}

	ProfileViewHolder(SaveProfileListAdapter listAdapter2, byte unused) {
		this(listAdapter2);
	}
}
