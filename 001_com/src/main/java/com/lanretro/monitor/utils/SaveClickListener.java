package com.lanretro.monitor.utils;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanretro.monitor.R;

/** Saves "unlimited" or the number entered as the preference's value. */
final class SaveClickListener implements View.OnClickListener {
	final EditTextPreferenceAdapter adapter;
	final CheckBox unlimited;
	final EditText editText;
	final Dialog dialog;

	SaveClickListener(final EditTextPreferenceAdapter adapter, final CheckBox unlimited, final EditText editText,
			final Dialog dialog) {
		this.adapter = adapter;
		this.unlimited = unlimited;
		this.editText = editText;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View view) {
		String value;
		if (unlimited.isChecked()) {
			value = adapter.getContext().getResources().getString(R.string.unlimited);
		} else {
			value = editText.getText().toString();
			if (!EditTextPreferenceAdapter.isNumeric(value)) {
				return;
			}
		}
		adapter.mValue = value;
		SettingsStore.putStringPref(adapter.getContext(), adapter.key, value);
		dialog.dismiss();
	}
}
