package com.lanretro.monitor.utils;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/** Lets only digits into the value field. */
final class NumericKeyListener extends NumberKeyListener {
	final EditTextPreferenceAdapter adapter;

	NumericKeyListener(final EditTextPreferenceAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected char[] getAcceptedChars() {
		return new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER;
	}
}
