/*
 * Dismisses the list-preference dialog when the Back key is pressed.
 */
package com.lanretro.monitor.utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ListPreferenceKeyListener implements DialogInterface.OnKeyListener {

	final ListPreferenceAdapter adapter;

	ListPreferenceKeyListener(final ListPreferenceAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
		}

		// Returning false leaves every key unconsumed, Back included, so the dialog's own key
		// handling still runs after the dismiss.
		return false;
	}

}
