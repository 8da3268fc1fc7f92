package com.lanretro.liveupdate;

import android.content.Context;

public final class NmuLiveUpdateScheduler {

    // Sets the LiveUpdate alarm for the next scheduled run.
    public static void scheduleNextUpdate(Context context) {
        LiveupdateManager.getInstance().scheduleNextUpdate(context);
    }
}
