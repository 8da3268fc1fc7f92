/*
 * Item-click handler for a list shown in a dialog. It passes the clicked position to the owner's
 * dispatchAction, refreshes the owner's adapter, then closes the dialog.
 */
package com.lanretro.monitor;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

final class CacheItemClickListener implements AdapterView.OnItemClickListener {
	final ClearCacheView owner;
	final Dialog dialog;

	CacheItemClickListener(ClearCacheView view, Dialog dialog) {
		owner = view;
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		owner.dispatchAction(position);
		// The refresh runs after dispatchAction so the list shows the action's result before the
		// dialog goes away.
		owner.notifyAdapterChanged();
		dialog.dismiss();
	}
}
