/*
 * Click handler that opens StartActivity and then finishes the OverageProtectionView.
 */
package com.lanretro.monitor;

import android.content.Intent;
import android.view.View;

final class OverageStartClickListener implements View.OnClickListener {

	final OverageProtectionView view;

	OverageStartClickListener(OverageProtectionView view)
	{
		super();
		this.view = view;
	}


	@Override
	public void onClick(View v)
	{
		final Intent monitorIntent=new Intent(view, StartActivity.class);
        // NEW_TASK with CLEAR_TOP brings an existing StartActivity forward and removes the
        // activities above it in its task.
        monitorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
        		Intent.FLAG_ACTIVITY_CLEAR_TOP);
        view.startActivity(monitorIntent);
        view.finish();
	}

}
