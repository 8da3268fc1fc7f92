package com.lanretro.monitor.utils;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/** Hides the keyboard when the value is entered. */
final class KeyboardHider implements TextView.OnEditorActionListener {
	final EditTextPreferenceAdapter adapter;
	final EditText editText;

	KeyboardHider(final EditTextPreferenceAdapter adapter, final EditText editText) {
		this.adapter = adapter;
		this.editText = editText;
	}

	@Override
	public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
		InputMethodManager imm = (InputMethodManager) adapter.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		return true;
	}
}
