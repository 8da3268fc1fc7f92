package com.lanretro.monitor.utils;

import android.app.Dialog;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final EditTextPreferenceAdapter adapter;
	final Dialog dialog;

	CancelClickListener(final EditTextPreferenceAdapter adapter, final Dialog dialog) {
		this.adapter = adapter;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View view) {
		dialog.dismiss();
	}
}
