package com.lanretro.monitor.utils;

import android.widget.CompoundButton;
import android.widget.EditText;

/** "Unlimited" checked: the value field is emptied and disabled; unchecked: it can be edited. */
final class ToggleEditListener implements CompoundButton.OnCheckedChangeListener {
	final EditTextPreferenceAdapter adapter;
	final EditText editText;

	ToggleEditListener(final EditTextPreferenceAdapter adapter, final EditText editText) {
		this.adapter = adapter;
		this.editText = editText;
	}

	@Override
	public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
		if (isChecked) {
			editText.setText("");
		}
		editText.setEnabled(!isChecked);
	}
}
