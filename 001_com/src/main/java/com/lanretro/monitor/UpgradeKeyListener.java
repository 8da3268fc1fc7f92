/*
 * Key handler for the upgrade dialog that consumes no key, so Back and every other key get default
 * handling.
 */
package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class UpgradeKeyListener implements DialogInterface.OnKeyListener {
	final UpgradeClickListener parent;

	UpgradeKeyListener(UpgradeClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final boolean onKey(DialogInterface dlg, int keyCode,
			KeyEvent event) {
		return false;
	}
}
