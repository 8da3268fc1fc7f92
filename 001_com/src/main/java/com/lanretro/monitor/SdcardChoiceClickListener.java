/*
 * Applies a storage choice: the clicked index goes to MoveToSdcardView.chooseStorage, the view's
 * list is refreshed, and only then is the choice dialog dismissed.
 */
package com.lanretro.monitor;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

final class SdcardChoiceClickListener implements AdapterView.OnItemClickListener {

	final MoveToSdcardView view;
	final Dialog dialog;
	
	SdcardChoiceClickListener(MoveToSdcardView view, Dialog dialog) {
		this.view = view;
		this.dialog = dialog;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int index, long id) {
		view.chooseStorage(index);
		view.refreshList();
		dialog.dismiss();
	}
}
