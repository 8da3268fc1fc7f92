package com.lanretro.monitor.utils;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps the value to at most 6 digits without a leading 0. */
final class DigitLimitWatcher implements TextWatcher {
	final EditTextPreferenceAdapter adapter;

	DigitLimitWatcher(final EditTextPreferenceAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0 && s.charAt(0) == '0') {
			s.delete(0, 1);
		}
		int len = s.length();
		if (len > 6) {
			s.delete(6, len);
		}
	}
}
