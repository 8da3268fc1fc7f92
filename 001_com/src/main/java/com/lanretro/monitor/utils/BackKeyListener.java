/*
 * Dismisses the dialog it is attached to when the back key is reported. It returns false so the
 * key event stays unconsumed and the dialog's default handling still runs.
 */
package com.lanretro.monitor.utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	final EditTextPreferenceAdapter adapter;

	BackKeyListener(final EditTextPreferenceAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
		}
		return false;
	}
}
