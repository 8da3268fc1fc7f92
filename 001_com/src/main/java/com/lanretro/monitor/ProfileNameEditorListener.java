package com.lanretro.monitor;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class ProfileNameEditorListener implements TextView.OnEditorActionListener {
	final BatteryProfileCreateDialog dialog;

	ProfileNameEditorListener(BatteryProfileCreateDialog dialog) {
		this.dialog = dialog;
	}

	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			InputMethodManager imm = (InputMethodManager) dialog.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(dialog.profileNameField.getWindowToken(), 0);
			return true;
		}
		return false;
	}
}
