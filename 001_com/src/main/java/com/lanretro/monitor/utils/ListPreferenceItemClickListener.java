/*
 * Handles a tap in a list-preference dialog. It records the chosen position on the adapter,
 * refreshes the radio buttons, stores the matching entry value under the adapter's key through
 * SettingsStore and closes the dialog.
 */
package com.lanretro.monitor.utils;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.lanretro.monitor.model.RadioButtonAdapter;

final class ListPreferenceItemClickListener implements AdapterView.OnItemClickListener {

	final ListPreferenceAdapter adapter;
	final Dialog dialog;

	ListPreferenceItemClickListener(final ListPreferenceAdapter adapter, final Dialog dialog) {
		this.adapter = adapter;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View item, final int position, final long id) {
		adapter.mClickedDialogEntryIndex = position;
		((RadioButtonAdapter) parent.getAdapter()).notifyDataSetChanged();
		// The stored value is taken from mEntryValues at the tapped position, so the entry values
		// must line up index by index with the rows the dialog shows.
		SettingsStore.putStringPref(adapter.getContext(), adapter.key, adapter.mEntryValues[adapter.mClickedDialogEntryIndex].toString());
		dialog.dismiss();
	}
}
