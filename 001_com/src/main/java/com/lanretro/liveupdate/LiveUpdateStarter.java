package com.lanretro.liveupdate;

import android.content.Context;

/**
 * This class is responsible to start LiveUpdate deamon
 *
 */
public final class LiveUpdateStarter {
    /**
     * Init runs synchronously; components and listeners are registered later by StartupThread.
     */
    public static void start3(Context param) {
       LiveupdateManager.init(param, null);
       (new StartupThread(param)).start();
    }
}
