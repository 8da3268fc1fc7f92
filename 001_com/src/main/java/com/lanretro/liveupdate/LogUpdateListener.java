/*
 * Writes every listener event to the Android log under the LogUtil tag: progress as a percentage
 * with its status text, and info and warnings with a prefix.
 */
package com.lanretro.liveupdate;

import android.util.Log;

public final class LogUpdateListener implements UpdateListener {

    @Override
    public final void onProgress(int completedPercentage, String statusText) {
        Log.i("LogUtil", String.format("current progress %d:%s", completedPercentage, statusText));
    }

    @Override
    public final void onFinished(boolean result) {
        // false comes only from cancelUpdate; every other end of a run reports true.
        if (result) {
            Log.i("LogUtil", "Liveupdate process finished");
        } else {
            Log.i("LogUtil", "Liveupdate process terminated because of cancellation");
        }
    }

    @Override
    public final void onInfo(String msg) {
        Log.i("LogUtil", "Info:" + msg);
    }

    @Override
    public final void onWarning(String msg) {
        Log.w("LogUtil", "Warning:" + msg);
    }
}
