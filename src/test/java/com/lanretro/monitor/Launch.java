package com.lanretro.monitor;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app: runs {@link LaunchScreenTest} (the launcher under Robolectric, printing what the
 * screen shows) outside surefire. Robolectric leaves a non-daemon main thread, hence System.exit.
 */
public final class Launch {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(LaunchScreenTest.class);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
