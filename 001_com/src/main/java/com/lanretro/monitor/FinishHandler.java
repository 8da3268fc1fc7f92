/*
 * Finishes the EmptyActivity it holds when it handles a message whose what is 0. Any other message
 * is ignored.
 */
package com.lanretro.monitor;

import android.os.Handler;
import android.os.Message;

final class FinishHandler extends Handler {
	final EmptyActivity activity;

	FinishHandler(EmptyActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public final void handleMessage(Message msg) {
    	if (msg.what == 0) {
    		activity.finish();
    	}    	
    }
}
